/*
 * Part of the backend stand-in (see Backend): people, foundations and branches. Investor lists by
 * type and page, the fund and institution lists, foundations (list, detail, members, invested and
 * followed projects), following users and foundations, branch lists and their members. Users are
 * the rows of "users" (data/users.json; user_role 1 企业家, 2 投资人, 3 创业家, 4 基金/机构 with
 * fund_kind "fund" or "inst"); data/people.json holds "foundations" {user_id, members,
 * lead_investing, ever_invested}, "branches", "branch_members" {branch_id, user_id} and seeds the
 * shared "product_follows" {user_id, product_id}. Follows are the shared "user_follows"
 * {user_id, target_id}, so the Me tab's counts follow them.
 */
package com.lornera.duilu.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class PeopleEndpoints {

    static void register(Backend backend) {
        Store store = backend.store;

        // type "" lists investors; "0" the lead funds and "1" the institutions (ConnectionsFragment).
        backend.on("investment", "investor_list", call -> {
            String type = call.param("type");
            JSONArray rows = "0".equals(type) ? foundations(store, "fund")
                    : "1".equals(type) ? foundations(store, "inst") : usersOfRole(store, "2");
            return page(call, rows);
        });
        // type "1" 企业家, "2" 投资人; the finance list holds the 创业家 (type "-1").
        backend.on("investment", "office_fund_list", call -> page(call, usersOfRole(store, call.param("type"))));
        backend.on("investment", "office_finance_list", call -> page(call, usersOfRole(store, "3")));
        backend.on("investment", "fund_and_inst_list", call -> {
            JSONObject lists = new JSONObject();
            lists.put("fund_list", Store.page(foundations(store, "fund"), call.intParam("fund_page", 1),
                    call.intParam("fund_size", 10)).getJSONArray("list"));
            lists.put("inst_list", Store.page(foundations(store, "inst"), call.intParam("inst_page", 1),
                    call.intParam("inst_size", 10)).getJSONArray("list"));
            JSONObject data = new JSONObject();
            data.put("list", lists);
            return data;
        });

        backend.on("foundation", "foundation_list", call -> page(call, foundations(store, null)));
        backend.on("foundation", "foundation_detail", call -> {
            JSONObject user = requireFoundation(store, call.param("fid"));
            JSONObject foundation = store.find("foundations", "user_id", user.getString("user_id"));
            JSONObject data = investor(user);
            String me = call.userId();
            JSONArray members = new JSONArray();
            for (JSONObject member : members(store, foundation)) {
                JSONObject row = new JSONObject();
                row.put("user_id", member.getString("user_id"));
                row.put("user_type", member.getString("user_role"));
                row.put("user_name", member.getString("user_name"));
                row.put("user_avatar", member.getString("image_url"));
                members.add(row);
            }
            data.put("fund_members", members);
            data.put("is_fund_member", foundation != null && me != null
                    && foundation.getJSONArray("members").contains(me) ? "1" : "0");
            data.put("leading_invest_product_list", productItems(store, foundation, "lead_investing"));
            data.put("successed_invest_product_list", productItems(store, foundation, "ever_invested"));
            JSONArray followed = new JSONArray();
            for (Object product : followedProducts(store, user.getString("user_id"))) {
                followed.add(productItem((JSONObject) product, 0));
            }
            data.put("followed_product_list", followed);
            data.put("is_followed", isFollowing(store, me, user.getString("user_id")) ? "1" : "0");
            return data;
        });
        backend.on("foundation", "foundation_member_list", call -> {
            JSONObject user = requireFoundation(store, call.param("fid"));
            JSONArray rows = new JSONArray();
            for (JSONObject member : members(store, store.find("foundations", "user_id", user.getString("user_id")))) {
                rows.add(investor(member));
            }
            return page(call, rows);
        });
        // query_type "0": the projects it leads now; "1": those it invested in before.
        backend.on("foundation", "foundation_invest_product_list", call -> {
            JSONObject user = requireFoundation(store, call.param("fid"));
            JSONObject foundation = store.find("foundations", "user_id", user.getString("user_id"));
            JSONArray rows = new JSONArray();
            if (foundation != null) {
                String list = "0".equals(call.param("query_type")) ? "lead_investing" : "ever_invested";
                for (Object item : foundation.getJSONArray(list)) {
                    JSONObject product = store.find("products", "product_id",
                            ((JSONObject) item).getString("product_id"));
                    if (product != null) {
                        rows.add(product);
                    }
                }
            }
            return page(call, rows);
        });
        backend.on("foundation", "foundation_followed_product_list", call ->
                page(call, followedProducts(store, requireFoundation(store, call.param("fid")).getString("user_id"))));

        backend.on("interact", "follow_user", call -> follow(call, call.param("follow_id")));
        backend.on("interact", "unfollow_user", call -> unfollow(call, call.param("unfollow_id")));
        backend.on("interact", "follow_foundation", call ->
                follow(call, requireFoundation(store, call.param("fid")).getString("user_id")));
        backend.on("interact", "unfollow_foundation", call ->
                unfollow(call, requireFoundation(store, call.param("fid")).getString("user_id")));

        backend.on("branch", "branch_list", call -> {
            JSONObject data = new JSONObject();
            data.put("uplus", branches(store, "uplus"));
            data.put("league", branches(store, "league"));
            return data;
        });
        backend.on("branch", "industry_union_list", call -> page(call, branches(store, "industry_union")));
        backend.on("branch", "regional_institution_list", call ->
                page(call, branches(store, "regional_institution")));
        backend.on("branch", "branch_member_list", call -> {
            String branchId = call.param("branch_id");
            JSONObject branch = store.find("branches", "branch_id", branchId);
            if (branch == null) {
                branch = store.require("vip_branches", "branch_id", branchId, "会员机构不存在");
            }
            JSONArray rows = new JSONArray();
            for (Object row : store.list("branch_members")) {
                JSONObject member = (JSONObject) row;
                JSONObject user = branchId.equals(member.getString("branch_id"))
                        ? store.find("users", "user_id", member.getString("user_id")) : null;
                if (user != null) {
                    rows.add(investor(user));
                }
            }
            JSONObject data = page(call, rows);
            data.put("branch_name", branch.getString("branch_name"));
            return data;
        });
    }

    /** What member/user_detail adds to a user for model.Investor: company, tags, followed projects. */
    static void addProfile(Store store, JSONObject user, JSONObject data) {
        for (String field : new String[]{"company_logo", "company_profile", "tag_area", "tag_sector",
                "province", "city"}) {
            data.put(field, user.getString(field));
        }
        JSONArray followed = new JSONArray();
        for (Object row : followedProducts(store, user.getString("user_id"))) {
            JSONObject product = (JSONObject) row;
            JSONObject item = new JSONObject();
            item.put("product_id", product.getString("product_id"));
            item.put("product_logo", product.getString("product_logo"));
            item.put("product_title", product.getString("product_title"));
            followed.add(item);
        }
        data.put("followed_product_list", followed);
    }

    /** A user row in the shape of model.Investor (and model.Foundation). */
    static JSONObject investor(JSONObject user) {
        JSONObject data = new JSONObject(true);
        data.put("user_id", user.getString("user_id"));
        data.put("user_name", user.getString("user_name"));
        data.put("user_avatar", user.getString("image_url"));
        data.put("user_type", user.getString("user_role"));
        data.put("company_name", user.getString("user_company"));
        data.put("company_position", user.getString("user_position"));
        data.put("personal_profile", user.getString("user_introduction"));
        data.put("signature", user.getString("user_signature"));
        data.put("tag_area", user.getString("tag_area"));
        data.put("tag_sector", user.getString("tag_sector"));
        return data;
    }

    private static JSONObject follow(Backend.Call call, String targetId) {
        String me = call.requireUser();
        call.store.require("users", "user_id", targetId, "用户不存在");
        if (me.equals(targetId)) {
            throw new Backend.Refusal(1, "不能关注自己");
        }
        if (isFollowing(call.store, me, targetId)) {
            throw new Backend.Refusal(1, "已经关注过了");
        }
        JSONObject row = new JSONObject();
        row.put("user_id", me);
        row.put("target_id", targetId);
        call.store.list("user_follows").add(row);
        return null;
    }

    private static JSONObject unfollow(Backend.Call call, String targetId) {
        String me = call.requireUser();
        boolean removed = call.store.list("user_follows").removeIf(row ->
                me.equals(((JSONObject) row).getString("user_id"))
                        && targetId.equals(((JSONObject) row).getString("target_id")));
        if (!removed) {
            throw new Backend.Refusal(1, "尚未关注");
        }
        return null;
    }

    private static boolean isFollowing(Store store, String userId, String targetId) {
        for (Object row : store.list("user_follows")) {
            JSONObject follow = (JSONObject) row;
            if (userId != null && userId.equals(follow.getString("user_id"))
                    && targetId.equals(follow.getString("target_id"))) {
                return true;
            }
        }
        return false;
    }

    private static JSONArray usersOfRole(Store store, String role) {
        JSONArray rows = new JSONArray();
        for (Object row : store.list("users")) {
            if (role.equals(((JSONObject) row).getString("user_role"))) {
                rows.add(investor((JSONObject) row));
            }
        }
        return rows;
    }

    /** Users of role 4 of the given kind (null: all of them). */
    private static JSONArray foundations(Store store, String kind) {
        JSONArray rows = new JSONArray();
        for (Object row : store.list("users")) {
            JSONObject user = (JSONObject) row;
            if ("4".equals(user.getString("user_role"))
                    && (kind == null || kind.equals(user.getString("fund_kind")))) {
                rows.add(investor(user));
            }
        }
        return rows;
    }

    private static JSONObject requireFoundation(Store store, String fid) {
        JSONObject user = store.find("users", "user_id", fid);
        if (user == null || !"4".equals(user.getString("user_role"))) {
            throw new Backend.Refusal(1, "基金不存在");
        }
        return user;
    }

    private static java.util.List<JSONObject> members(Store store, JSONObject foundation) {
        java.util.List<JSONObject> members = new java.util.ArrayList<>();
        if (foundation != null) {
            for (Object id : foundation.getJSONArray("members")) {
                JSONObject user = store.find("users", "user_id", (String) id);
                if (user != null) {
                    members.add(user);
                }
            }
        }
        return members;
    }

    private static JSONArray productItems(Store store, JSONObject foundation, String list) {
        JSONArray items = new JSONArray();
        if (foundation != null) {
            for (Object row : foundation.getJSONArray(list)) {
                JSONObject invest = (JSONObject) row;
                JSONObject product = store.find("products", "product_id", invest.getString("product_id"));
                if (product != null) {
                    items.add(productItem(product, invest.getFloatValue("invest_amount")));
                }
            }
        }
        return items;
    }

    /** A project in the shape of model.Foundation.ProductItem. */
    private static JSONObject productItem(JSONObject product, float amount) {
        JSONObject item = new JSONObject();
        item.put("product_id", product.getString("product_id"));
        item.put("product_logo", product.getString("product_logo"));
        item.put("product_title", product.getString("product_title"));
        item.put("invest_amount", amount);
        item.put("is_clickable", "1");
        return item;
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

    private static JSONArray branches(Store store, String group) {
        JSONArray rows = new JSONArray();
        for (Object row : store.list("branches")) {
            if (group.equals(((JSONObject) row).getString("group"))) {
                rows.add(row);
            }
        }
        return rows;
    }

    private static JSONObject page(Backend.Call call, JSONArray rows) {
        return Store.page(rows, call.intParam("page", 1), call.intParam("size", 10));
    }
}
