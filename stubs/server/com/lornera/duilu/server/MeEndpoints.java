/*
 * Part of the backend stand-in (see Backend): the Me tab's calls. Behaviour counts, my followed
 * products and users, my fans, my leading and following investments, the VIP branches and the VIP
 * pages, the version check with its package download (files/), the agreement pages (files/) and
 * feedback. Reads the shared lists "users", "products", "branches", "product_follows"
 * {user_id, product_id}, "user_follows" {user_id, target_id}, "investments" {user_id, product_id,
 * is_leader} and "chats" {from, to}; its own data (app_version, vip_levels) is in data/me.json.
 */
package com.lornera.duilu.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MeEndpoints {

    /** The package check_update offers, served from files/. */
    static final String PACKAGE_FILE = "duilu-update.apk";

    static void register(Backend backend) {
        Store store = backend.store;

        backend.on("member", "my_behavior_count", call -> {
            String me = call.requireUser();
            JSONObject data = new JSONObject();
            data.put("chat_count", count(store.list("chats"), "from", me)
                    + count(store.list("chats"), "to", me));
            data.put("follow_count", count(store.list("product_follows"), "user_id", me)
                    + count(store.list("user_follows"), "user_id", me));
            data.put("fans_count", count(store.list("user_follows"), "target_id", me));
            return data;
        });

        backend.on("interact", "my_followed_product", call ->
                page(call, followedProducts(store, call.requireUser())));
        backend.on("member", "get_user_followed_product_list", call ->
                page(call, followedProducts(store, call.param("user_id"))));

        backend.on("member", "my_followed_user_list", call -> {
            String me = call.requireUser();
            String type = call.param("user_type");
            JSONArray users = new JSONArray();
            for (Object row : store.list("user_follows")) {
                JSONObject follow = (JSONObject) row;
                if (me.equals(follow.getString("user_id"))) {
                    JSONObject user = store.find("users", "user_id", follow.getString("target_id"));
                    if (user != null && (type.isEmpty() || type.equals(user.getString("user_role")))) {
                        users.add(PeopleEndpoints.investor(user));
                    }
                }
            }
            return page(call, users);
        });

        backend.on("interact", "my_fans", call -> {
            String me = call.requireUser();
            JSONArray fans = new JSONArray();
            for (Object row : store.list("user_follows")) {
                JSONObject follow = (JSONObject) row;
                if (me.equals(follow.getString("target_id"))) {
                    JSONObject user = store.find("users", "user_id", follow.getString("user_id"));
                    if (user != null) {
                        fans.add(PeopleEndpoints.investor(user));
                    }
                }
            }
            return page(call, fans);
        });

        // Leading: the projects the user invested in first (is_leader). Following: the projects
        // the user joined after a lead.
        backend.on("investment", "my_leading_invest_list",
                call -> page(call, investedProducts(store, call.requireUser(), true)));
        backend.on("investment", "my_following_invest_list",
                call -> page(call, investedProducts(store, call.requireUser(), false)));

        // The VIP groups among the shared branches (model.BranchBean types 6, 7 and 9).
        backend.on("branch", "vip_branch_list", call -> {
            JSONArray branches = new JSONArray();
            for (Object row : store.list("branches")) {
                int type = ((JSONObject) row).getIntValue("branch_type");
                if (type == 6 || type == 7 || type == 9) {
                    branches.add(row);
                }
            }
            JSONObject data = new JSONObject();
            data.put("list", branches);
            return data;
        });

        // The VIP pages: the signed-in user comes as user_id and token in the address.
        backend.on("vip", "vip_page", call -> {
            JSONObject user = store.find("users", "user_id",
                    store.userForToken(call.param("user_id"), call.param("token")));
            JSONObject data = new JSONObject();
            data.put("title", "会员特权");
            data.put("levels", store.list("vip_levels"));
            data.put("vip_level", user == null ? "0" : user.getString("vip_level"));
            return data;
        });
        backend.on("vip", "vip_share", call -> {
            JSONObject user = store.find("users", "user_id", call.param("user_id"));
            JSONObject data = new JSONObject();
            data.put("title", "对路汇");
            data.put("inviter", user == null ? "" : user.getString("user_name"));
            return data;
        });
        backend.on("vip", "vip_guest_share", call -> {
            JSONObject data = new JSONObject();
            data.put("title", "对路汇");
            return data;
        });

        backend.on("version", "check_update", call -> {
            JSONObject version = store.db.getJSONObject("app_version");
            byte[] apk = store.file(PACKAGE_FILE);
            String url = backend.fileUrl(PACKAGE_FILE);
            JSONObject data = new JSONObject();
            data.put("version_code", version.getIntValue("version_code"));
            data.put("update_message", version.getString("update_message"));
            data.put("mode", version.getIntValue("mode"));
            data.put("url", url);
            data.put("url_md5", md5(url));
            data.put("app_size", apk == null ? 0 : apk.length);
            return data;
        });

        backend.on("main", "agreement_page_url", call -> agreement("files/user_protocol.html"));
        backend.on("main", "investment_agreement_page_url",
                call -> agreement("files/investment_protocol.html"));

        Backend.Endpoint feedback = call -> {
            String message = call.param("message").trim();
            if (message.isEmpty()) {
                throw new Backend.Refusal(1, "反馈内容不能为空");
            }
            JSONObject row = new JSONObject();
            row.put("user_id", call.userId());
            row.put("message", message);
            row.put("time", System.currentTimeMillis() / 1000);
            store.list("feedback").add(row);
            return null;
        };
        backend.on("main", "send_feedback", feedback);
        backend.on("member", "send_feedback", feedback);
    }

    private static JSONArray investedProducts(Store store, String userId, boolean leading) {
        JSONArray products = new JSONArray();
        for (Object row : store.list("investments")) {
            JSONObject investment = (JSONObject) row;
            if (userId.equals(investment.getString("user_id"))
                    && investment.getBooleanValue("is_leader") == leading) {
                JSONObject product = store.find("products", "product_id", investment.getString("product_id"));
                if (product != null) {
                    products.add(product);
                }
            }
        }
        return products;
    }

    private static JSONArray followedProducts(Store store, String userId) {
        JSONArray products = new JSONArray();
        for (Object row : store.list("product_follows")) {
            JSONObject follow = (JSONObject) row;
            if (userId.equals(follow.getString("user_id"))) {
                JSONObject product = store.find("products", "product_id", follow.getString("product_id"));
                if (product != null) {
                    products.add(product);
                }
            }
        }
        return products;
    }

    private static JSONObject page(Backend.Call call, JSONArray rows) {
        return Store.page(rows, call.intParam("page", 1), call.intParam("size", 10));
    }

    private static int count(JSONArray rows, String field, String value) {
        int n = 0;
        for (Object row : rows) {
            if (value.equals(((JSONObject) row).getString(field))) {
                n++;
            }
        }
        return n;
    }

    private static JSONObject agreement(String url) {
        JSONObject data = new JSONObject();
        data.put("agreement_url", url);
        return data;
    }

    /** Lower-case hex md5 of the address, as the app checks url_md5. */
    static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
