/*
 * Part of the backend stand-in (see Backend): the project detail calls — the detail with the
 * signed-in user's state, invest (checked against the demand and recorded for the project and the
 * user), follow and unfollow (the project's fans_count follows), the project's follow investors,
 * and meeting appointments (submit, my list). Reads and changes the shared lists "products"
 * (data/products.json; picture names are served from files/), "users", "product_follows"
 * {user_id, product_id} and "investments" {user_id, product_id, invest_type, invest_money,
 * follow_investor_count, message, is_leader}; appointments are kept in "appointments". Region
 * names come from the app's own province/city list (src/main/res/raw/cities.json).
 */
package com.lornera.duilu.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;

public class DetailEndpoints {

    static void register(Backend backend) {
        Store store = backend.store;

        backend.on("main", "product_detail_ex", call ->
                detail(backend, store, requireProduct(call), call.userId()));

        backend.on("interact", "invest_ex", call -> invest(call, store));

        backend.on("interact", "follow_product", call -> {
            String me = call.requireUser();
            JSONObject product = requireProduct(call);
            if (followRow(store, me, product) != null) {
                throw new Backend.Refusal(30001, "您已关注该项目");
            }
            JSONObject follow = new JSONObject();
            follow.put("user_id", me);
            follow.put("product_id", product.getString("product_id"));
            store.list("product_follows").add(follow);
            product.put("fans_count", product.getIntValue("fans_count") + 1);
            return new JSONObject();
        });

        backend.on("interact", "unfollow_product", call -> {
            String me = call.requireUser();
            JSONObject product = requireProduct(call);
            JSONObject follow = followRow(store, me, product);
            if (follow == null) {
                throw new Backend.Refusal(30002, "您尚未关注该项目");
            }
            store.list("product_follows").remove(follow);
            product.put("fans_count", Math.max(0, product.getIntValue("fans_count") - 1));
            return new JSONObject();
        });

        // The follow investors (those who joined a lead), as Fans rows.
        backend.on("main", "product_follow_investor_list", call -> {
            JSONObject product = requireProduct(call);
            JSONArray rows = new JSONArray();
            for (JSONObject investment : investments(store, product)) {
                if (!investment.getBooleanValue("is_leader")) {
                    JSONObject user = store.find("users", "user_id", investment.getString("user_id"));
                    JSONObject fan = new JSONObject();
                    fan.put("user_id", investment.getString("user_id"));
                    fan.put("user_name", user == null ? "" : user.getString("user_name"));
                    fan.put("user_avatar", user == null ? "" : user.getString("image_url"));
                    fan.put("user_type", user == null ? "" : user.getString("user_role"));
                    rows.add(fan);
                }
            }
            return Store.page(rows, call.intParam("page", 1), call.intParam("size", 10));
        });

        backend.on("appointment", "submit_appointment", call -> {
            String me = call.requireUser();
            JSONObject product = requireProduct(call);
            String provinceCode = call.param("province_code");
            String cityCode = call.param("city_code");
            String time = call.param("appointment_time");
            String address = call.param("address").trim();
            if (provinceCode.isEmpty() || cityCode.isEmpty() || time.isEmpty() || address.isEmpty()) {
                throw new Backend.Refusal(40001, "约见城市、时间和地址不能为空");
            }
            try {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                format.setLenient(false);
                format.parse(time);
            } catch (ParseException e) {
                throw new Backend.Refusal(40002, "约见时间格式不正确");
            }
            JSONArray appointments = store.list("appointments");
            JSONObject appointment = new JSONObject();
            appointment.put("appointment_id", String.valueOf(appointments.size() + 1));
            appointment.put("user_id", me);
            appointment.put("product_id", product.getString("product_id"));
            appointment.put("province_code", provinceCode);
            appointment.put("city_code", cityCode);
            String[] names = regionNames(provinceCode, cityCode);
            appointment.put("province", names[0]);
            appointment.put("city", names[1]);
            appointment.put("address", address);
            appointment.put("appointment_time", time);
            appointments.add(appointment);
            call.message = "预约已提交";
            return new JSONObject();
        });

        // Newest first.
        backend.on("appointment", "appointment_list", call -> {
            String me = call.requireUser();
            JSONArray rows = new JSONArray();
            for (Object row : store.list("appointments")) {
                JSONObject appointment = (JSONObject) row;
                if (me.equals(appointment.getString("user_id"))) {
                    JSONObject product = store.find("products", "product_id",
                            appointment.getString("product_id"));
                    JSONObject item = (JSONObject) appointment.clone();
                    item.remove("user_id");
                    item.put("product_title", product == null ? "" : product.getString("product_title"));
                    item.put("product_logo", product == null ? "" : fileUrl(backend, product.getString("product_logo")));
                    rows.add(0, item);
                }
            }
            return Store.page(rows, call.intParam("page", 1), call.intParam("size", 10));
        });
    }

    private static JSONObject requireProduct(Backend.Call call) {
        return call.store.require("products", "product_id", call.param("product_id"), "项目不存在");
    }

    private static JSONObject followRow(Store store, String userId, JSONObject product) {
        for (Object row : store.list("product_follows")) {
            JSONObject follow = (JSONObject) row;
            if (userId.equals(follow.getString("user_id"))
                    && product.getString("product_id").equals(follow.getString("product_id"))) {
                return follow;
            }
        }
        return null;
    }

    private static java.util.List<JSONObject> investments(Store store, JSONObject product) {
        java.util.List<JSONObject> rows = new java.util.ArrayList<>();
        for (Object row : store.list("investments")) {
            JSONObject investment = (JSONObject) row;
            if (product.getString("product_id").equals(investment.getString("product_id"))) {
                rows.add(investment);
            }
        }
        return rows;
    }

    /**
     * Type "1" (alone) must bring exactly the demand; type "2" from the first investor leads a
     * joint investment with part of the demand and a number of follow places (1 to 98); type "2"
     * once a lead exists follows it, within the places left. No investment may exceed what is
     * still open of the demand.
     */
    private static JSONObject invest(Backend.Call call, Store store) {
        String me = call.requireUser();
        JSONObject product = requireProduct(call);
        if (me.equals(product.getString("contact_user_id"))) {
            throw new Backend.Refusal(31001, "不能投资自己的项目");
        }
        if ("1".equals(product.getString("is_invest_finish"))
                || !"1".equals(product.getString("is_investable"))) {
            throw new Backend.Refusal(31002, "该项目暂不接受投资");
        }
        java.util.List<JSONObject> investments = investments(store, product);
        JSONObject lead = null;
        int followers = 0;
        for (JSONObject investment : investments) {
            if (me.equals(investment.getString("user_id"))) {
                throw new Backend.Refusal(31003, "您已投资过该项目");
            }
            if (investment.getBooleanValue("is_leader")) {
                lead = investment;
            } else {
                followers++;
            }
        }
        String type = call.param("invest_type");
        BigDecimal money = decimal(call.param("invest_money"));
        BigDecimal demand = product.getBigDecimal("demand_money");
        BigDecimal open = demand.subtract(decimal(product.getString("invested_money")));
        if (money.signum() < 0 || money.compareTo(open) > 0) {
            throw new Backend.Refusal(31004, "投资金额超出项目的融资需求");
        }
        int count = call.intParam("follow_investor_count", 0);
        if (lead == null) {
            if ("1".equals(type)) {
                if (money.compareTo(demand) != 0) {
                    throw new Backend.Refusal(31005, "独投金额须等于融资金额");
                }
            } else if ("2".equals(type)) {
                if (money.signum() <= 0 || money.compareTo(demand) >= 0 || count < 1 || count > 98) {
                    throw new Backend.Refusal(31006, "合投金额须小于融资金额，跟投人数须在1到98之间");
                }
            } else {
                throw new Backend.Refusal(31007, "投资方式不正确");
            }
        } else {
            if (!"2".equals(type)) {
                throw new Backend.Refusal(31008, "该项目已有领投人，只能跟投");
            }
            if (followers >= lead.getIntValue("follow_investor_count")) {
                throw new Backend.Refusal(31009, "该项目的跟投名额已满");
            }
        }
        boolean leading = lead == null;
        JSONObject investment = new JSONObject();
        investment.put("user_id", me);
        investment.put("product_id", product.getString("product_id"));
        investment.put("invest_type", type);
        investment.put("invest_money", money);
        investment.put("follow_investor_count", leading ? count : 0);
        investment.put("message", call.param("message"));
        investment.put("is_leader", leading);
        store.list("investments").add(investment);

        BigDecimal invested = demand.subtract(open).add(money);
        product.put("invested_money", invested);
        if (leading) {
            product.put("lead_investor_id", me);
        }
        if (invested.compareTo(demand) >= 0) {
            product.put("is_invest_finish", "1");
            product.put("is_invest_success", "1");
        }
        JSONObject data = new JSONObject();
        data.put("is_single_investor", leading && "1".equals(type) ? "1" : "0");
        data.put("is_leading_investor", leading ? "1" : "0");
        return data;
    }

    private static BigDecimal decimal(String value) {
        try {
            return value == null || value.isEmpty() ? BigDecimal.ZERO : new BigDecimal(value);
        } catch (NumberFormatException e) {
            throw new Backend.Refusal(31010, "投资金额不正确");
        }
    }

    /** The project as the detail screen reads it, with the asking user's follow and invest state. */
    private static JSONObject detail(Backend backend, Store store, JSONObject product, String me) {
        JSONObject data = (JSONObject) product.clone();
        data.remove("contact_user_id");
        data.put("product_logo", fileUrl(backend, product.getString("product_logo")));
        data.put("product_img", images(backend, product.getJSONArray("product_img")));
        data.put("bp_img", images(backend, product.getJSONArray("bp_img")));

        JSONObject leadInfo = new JSONObject();
        JSONArray leadList = new JSONArray();
        JSONObject followInfo = new JSONObject();
        JSONArray followList = new JSONArray();
        BigDecimal followMoney = BigDecimal.ZERO;
        String everInvested = "0";
        for (JSONObject investment : investments(store, product)) {
            JSONObject member = member(store, investment.getString("user_id"));
            if (investment.getBooleanValue("is_leader")) {
                leadList.add(member);
                leadInfo.put("invest_money", investment.getBigDecimal("invest_money"));
                leadInfo.put("is_single_investor", "1".equals(investment.getString("invest_type")) ? "1" : "0");
                followInfo.put("investor_limit", investment.getString("follow_investor_count"));
            } else {
                followList.add(member);
                followMoney = followMoney.add(investment.getBigDecimal("invest_money"));
            }
            if (investment.getString("user_id").equals(me)) {
                everInvested = "1".equals(investment.getString("invest_type")) ? "1" : "2";
            }
        }
        leadInfo.put("investor_count", leadList.size());
        leadInfo.put("investor_list", leadList);
        followInfo.put("invest_money", followMoney);
        followInfo.put("investor_count", followList.size());
        followInfo.put("investor_list", followList);
        if (!followInfo.containsKey("investor_limit")) {
            followInfo.put("investor_limit", "0");
        }
        data.put("lead_investor_info", leadInfo);
        data.put("follow_investor_info", followInfo);
        data.put("ever_invested", everInvested);
        data.put("is_lead_investor", me != null && me.equals(product.getString("lead_investor_id")) ? "1" : "0");
        data.put("ever_followed", me != null && followRow(store, me, product) != null ? "1" : "0");
        JSONObject contact = member(store, product.getString("contact_user_id"));
        data.put("contact_info", contact);
        return data;
    }

    /** A user as a team member row (the investor and contact rows have the same shape). */
    private static JSONObject member(Store store, String userId) {
        JSONObject user = store.find("users", "user_id", userId);
        JSONObject member = new JSONObject();
        member.put("user_id", userId);
        member.put("user_name", user == null ? "" : user.getString("user_name"));
        member.put("user_avatar", user == null ? "" : user.getString("image_url"));
        member.put("company_position", user == null ? "" : user.getString("user_position"));
        member.put("is_clickable", user == null ? "0" : "1");
        return member;
    }

    private static JSONArray images(Backend backend, JSONArray names) {
        JSONArray images = new JSONArray();
        if (names != null) {
            for (Object row : names) {
                JSONObject image = (JSONObject) ((JSONObject) row).clone();
                image.put("origin", fileUrl(backend, image.getString("origin")));
                image.put("thumbnail", fileUrl(backend, image.getString("thumbnail")));
                images.add(image);
            }
        }
        return images;
    }

    /** A picture name from the data files as the address it is served under; full addresses stay. */
    private static String fileUrl(Backend backend, String name) {
        return name == null || name.isEmpty() || name.startsWith("http") ? name : backend.fileUrl(name);
    }

    /** The province and city names for the codes, from the app's list; unknown codes stay codes. */
    static String[] regionNames(String provinceCode, String cityCode) {
        String[] names = {provinceCode, cityCode};
        try {
            JSONArray provinces = JSON.parseArray(new String(Files.readAllBytes(
                    new File("src/main/res/raw/cities.json").toPath()), StandardCharsets.UTF_8));
            for (Object p : provinces) {
                JSONObject province = (JSONObject) p;
                if (provinceCode.equals(province.getString("code"))) {
                    names[0] = province.getString("name");
                    for (Object c : province.getJSONArray("cities")) {
                        if (cityCode.equals(((JSONObject) c).getString("code"))) {
                            names[1] = ((JSONObject) c).getString("name");
                        }
                    }
                }
            }
        } catch (IOException e) {
            // Without the list the codes are shown as they are.
        }
        return names;
    }
}
