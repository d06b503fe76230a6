/*
 * Part of the backend stand-in (see Backend): the projects tab, filter and search calls. Banners,
 * the home config, the project lists per tab type and page (the interest list follows the
 * signed-in user's "preferences" {user_id, tag_sector, tag_stage, tag_area}), themes and their
 * projects, hot events, success cases, the filter options, filtering and keyword search over the
 * projects, hot words and the person search over "users". Projects are the shared list
 * "products" (data/products.json; tag_sector, tag_stage and tag_area hold the filter option
 * values, is_recommend and create_time order the tabs); the rest is in data/home.json. Picture
 * and page names are answered as the addresses they are served under.
 */
package com.lornera.duilu.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class ProductEndpoints {

    /** The filter categories, in the order of the filter list and the preferences. */
    private static final String[] TAGS = {"tag_sector", "tag_stage", "tag_area"};

    static void register(Backend backend) {
        Store store = backend.store;

        backend.on("main", "main_roll_ex", call -> {
            JSONArray banners = new JSONArray();
            for (Object row : store.list("banners")) {
                JSONObject banner = (JSONObject) ((JSONObject) row).clone();
                banner.put("scroll_img", fileUrl(backend, banner.getString("scroll_img")));
                banner.put("link_url", fileUrl(backend, banner.getString("link_url")));
                banners.add(banner);
            }
            return page(call, banners);
        });

        backend.on("main", "home_config", call -> (JSONObject) store.db.getJSONObject("home_config").clone());

        backend.on("main", "product_list", call -> {
            String type = call.param("tab_type");
            List<JSONObject> rows = new ArrayList<>();
            if ("interest".equals(type)) {
                JSONObject preference = store.find("preferences", "user_id", call.requireUser());
                if (preference == null || !isSet(preference)) {
                    throw new Backend.Refusal(20071, "您还没有设置投资偏好");
                }
                for (JSONObject product : products(store)) {
                    if (matches(product, preference)) {
                        rows.add(product);
                    }
                }
            } else if ("latest".equals(type)) {
                rows.addAll(products(store));
                rows.sort((a, b) -> b.getString("create_time").compareTo(a.getString("create_time")));
            } else if ("recommend".equals(type)) {
                for (JSONObject product : products(store)) {
                    if ("1".equals(product.getString("is_recommend"))) {
                        rows.add(product);
                    }
                }
            } else if ("financing".equals(type)) {
                for (JSONObject product : products(store)) {
                    if ("1".equals(product.getString("is_investable"))) {
                        rows.add(product);
                    }
                }
            } else {
                throw new Backend.Refusal(1, "未知的列表类型");
            }
            return page(call, listRows(backend, rows));
        });

        backend.on("main", "thematic_list", call -> {
            JSONArray themes = new JSONArray();
            for (Object row : store.list("themes")) {
                JSONObject theme = (JSONObject) ((JSONObject) row).clone();
                theme.remove("product_ids");
                theme.put("subject_img", fileUrl(backend, theme.getString("subject_img")));
                themes.add(theme);
            }
            return page(call, themes);
        });

        backend.on("main", "thematic_product_list", call -> {
            JSONObject theme = store.require("themes", "subject_id", call.param("subject_id"), "专题不存在");
            List<JSONObject> rows = new ArrayList<>();
            for (Object id : theme.getJSONArray("product_ids")) {
                JSONObject product = store.find("products", "product_id", (String) id);
                if (product != null) {
                    rows.add(product);
                }
            }
            JSONObject data = page(call, listRows(backend, rows));
            data.put("subject_title", theme.getString("subject_title"));
            data.put("share_text", theme.getString("share_text"));
            data.put("share_img", fileUrl(backend, theme.getString("share_img")));
            data.put("share_url", theme.getString("share_url"));
            return data;
        });

        backend.on("main", "hots_list", call -> {
            JSONArray hots = new JSONArray();
            for (Object row : store.list("hots")) {
                JSONObject item = (JSONObject) ((JSONObject) row).clone();
                item.put("hots_img", fileUrl(backend, item.getString("hots_img")));
                item.put("link_url", fileUrl(backend, item.getString("link_url")));
                hots.add(item);
            }
            return page(call, hots);
        });

        backend.on("main", "success_case_list", call -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject product : products(store)) {
                if ("1".equals(product.getString("is_invest_success"))) {
                    rows.add(product);
                }
            }
            return page(call, listRows(backend, rows));
        });

        backend.on("search", "get_filter_list", call -> {
            JSONObject data = new JSONObject();
            data.put("list", store.list("filters").clone());
            return data;
        });

        // Each category's value ("0", empty or "null" for all) must match the project's, and the
        // demand, in 万, must lie within tag_investment "1:min:max" when it is given.
        backend.on("search", "filter_product_list", call -> {
            List<JSONObject> rows = new ArrayList<>();
            String[] range = call.param("tag_investment").split(":");
            for (JSONObject product : products(store)) {
                boolean match = true;
                for (String tag : TAGS) {
                    String value = call.param(tag);
                    if (!value.isEmpty() && !"0".equals(value) && !"null".equals(value)
                            && !value.equals(product.getString(tag))) {
                        match = false;
                    }
                }
                if (match && range.length == 3) {
                    double demand = product.getDoubleValue("demand_money") / 10000;
                    match = demand >= Double.parseDouble(range[1]) && demand <= Double.parseDouble(range[2]);
                }
                if (match) {
                    rows.add(product);
                }
            }
            return page(call, listRows(backend, rows));
        });

        backend.on("search", "filter_by_keyword", call -> {
            String keyword = call.param("keyword").trim();
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject product : products(store)) {
                if (!keyword.isEmpty() && (contains(product, "product_title", keyword)
                        || contains(product, "product_summary", keyword)
                        || contains(product, "company_name", keyword))) {
                    rows.add(product);
                }
            }
            return page(call, listRows(backend, rows));
        });

        backend.on("search", "get_hotwords", call -> {
            JSONObject data = new JSONObject();
            data.put("list", store.db.getJSONObject("hotwords")
                    .getJSONArray("1".equals(call.param("type")) ? "person" : "project").clone());
            return data;
        });

        backend.on("search", "search_person", call -> {
            String keyword = call.param("keyword").trim();
            JSONArray rows = new JSONArray();
            for (Object row : store.list("users")) {
                JSONObject user = (JSONObject) row;
                if (!keyword.isEmpty() && (contains(user, "user_name", keyword)
                        || contains(user, "user_company", keyword)
                        || contains(user, "user_position", keyword))) {
                    rows.add(PeopleEndpoints.investor(user));
                }
            }
            return page(call, rows);
        });
    }

    private static List<JSONObject> products(Store store) {
        List<JSONObject> products = new ArrayList<>();
        for (Object row : store.list("products")) {
            products.add((JSONObject) row);
        }
        return products;
    }

    private static boolean isSet(JSONObject preference) {
        for (String tag : TAGS) {
            JSONArray values = preference.getJSONArray(tag);
            if (values != null && !values.isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /** Every category the user chose values in must hold the project's value ("0" is all). */
    private static boolean matches(JSONObject product, JSONObject preference) {
        for (String tag : TAGS) {
            JSONArray values = preference.getJSONArray(tag);
            if (values != null && !values.isEmpty() && !values.contains("0")
                    && !values.contains(product.getString(tag))) {
                return false;
            }
        }
        return true;
    }

    private static boolean contains(JSONObject row, String field, String keyword) {
        String value = row.getString(field);
        return value != null && value.contains(keyword);
    }

    /** Projects as list rows (model.Product's list fields), logos as served addresses. */
    private static JSONArray listRows(Backend backend, List<JSONObject> products) {
        JSONArray rows = new JSONArray();
        for (JSONObject product : products) {
            JSONObject row = new JSONObject(true);
            for (String field : new String[]{"product_id", "product_title", "product_summary",
                    "company_name", "province", "city", "belong_stage", "financing_stage",
                    "demand_money", "demand_currency", "chat_count", "fans_count", "browse_count",
                    "is_invest_success", "is_investable", "is_invest_finish", "product_label"}) {
                row.put(field, product.get(field));
            }
            row.put("product_logo", fileUrl(backend, product.getString("product_logo")));
            rows.add(row);
        }
        return rows;
    }

    private static JSONObject page(Backend.Call call, List<?> rows) {
        JSONArray all = new JSONArray();
        all.addAll(rows);
        return Store.page(all, call.intParam("page", 1), call.intParam("size", 10));
    }

    /** A picture or page name from the data files as the address it is served under. */
    private static String fileUrl(Backend backend, String name) {
        return name == null || name.isEmpty() || name.startsWith("http") ? name : backend.fileUrl(name);
    }
}
