/*
 * Part of the backend stand-in (see Backend): member/user_detail (network.ApiRequests.getUserDetail,
 * the investor page), one row of "users" in the shape of model.Investor with the profile
 * PeopleEndpoints adds and is_followed for the signed-in user; an unknown user is refused.
 */
package com.lornera.duilu.server;

import com.alibaba.fastjson.JSONObject;

public class NetworkEndpoints {

    static void register(Backend backend) {
        Store store = backend.store;

        backend.on("member", "user_detail", call -> {
            JSONObject user = store.require("users", "user_id", call.param("user_id"), "用户不存在");
            JSONObject data = PeopleEndpoints.investor(user);
            PeopleEndpoints.addProfile(store, user, data);
            String me = call.userId();
            boolean followed = false;
            for (Object row : store.list("user_follows")) {
                JSONObject follow = (JSONObject) row;
                followed |= me != null && me.equals(follow.getString("user_id"))
                        && user.getString("user_id").equals(follow.getString("target_id"));
            }
            data.put("is_followed", followed ? "1" : "0");
            return data;
        });
    }
}
