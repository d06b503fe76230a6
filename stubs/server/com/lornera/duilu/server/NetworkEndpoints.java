/*
 * Part of the backend stand-in (see Backend): the calls the network layer's test runs, named after
 * their real c/m so the product and investor areas can extend them here rather than register them
 * twice. main/product_list (network.ApiRequests.getProductList) and main/hots_list
 * (api.ApiClient.getHotsList) page the shared "products" list, the hots ordered by browse_count;
 * member/user_detail (ApiRequests.getUserDetail) answers one row of "users" in the shape of
 * model.Investor, or refuses an unknown user.
 */
package com.lornera.duilu.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class NetworkEndpoints {

    static void register(Backend backend) {
        Store store = backend.store;

        backend.on("main", "product_list", call ->
                Store.page(store.list("products"), call.intParam("page", 1), call.intParam("size", 10)));

        backend.on("main", "hots_list", call -> {
            List<Object> rows = new ArrayList<>(store.list("products"));
            rows.sort((a, b) -> Integer.compare(((JSONObject) b).getIntValue("browse_count"),
                    ((JSONObject) a).getIntValue("browse_count")));
            return Store.page(new JSONArray(rows), call.intParam("page", 1), call.intParam("size", 10));
        });

        backend.on("member", "user_detail", call -> {
            JSONObject user = store.require("users", "user_id", call.param("user_id"), "用户不存在");
            JSONObject data = new JSONObject();
            data.put("user_id", user.getString("user_id"));
            data.put("user_name", user.getString("user_name"));
            data.put("user_avatar", user.getString("image_url"));
            data.put("user_type", user.getString("user_role"));
            data.put("company_name", user.getString("user_company"));
            data.put("company_position", user.getString("user_position"));
            data.put("personal_profile", user.getString("user_introduction"));
            data.put("signature", user.getString("user_signature"));
            String me = call.userId();
            boolean followed = false;
            for (Object row : store.list("user_follows")) {
                JSONObject follow = (JSONObject) row;
                followed |= me != null && me.equals(follow.getString("user_id"))
                        && user.getString("user_id").equals(follow.getString("target_id"));
            }
            data.put("is_followed", followed ? "1" : "0");
            PeopleEndpoints.addProfile(store, user, data);
            return data;
        });
    }
}
