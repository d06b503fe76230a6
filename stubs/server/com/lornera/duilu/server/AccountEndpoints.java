/*
 * Part of the backend stand-in (see Backend): the account calls — mobile check, SMS codes,
 * register, password reset, login (stored password, token from Store.issueToken), WeChat open id
 * check and login, the chat token, profile changes (a city's codes also kept as its text in
 * "address"), role, picture upload, VIP authentication and investment preferences. Users are the
 * rows of the shared list "users" (data/users.json) with the fields the app's UserParser reads plus
 * "mobile", "password" and "openid"; preferences are kept in the list "preferences" {user_id,
 * tag_sector, tag_stage, tag_area}. SMS codes are random, kept in Store.smsCodes and logged.
 */
package com.lornera.duilu.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import io.rong.imlib.ImServer;

import java.security.SecureRandom;
import java.util.Arrays;

public class AccountEndpoints {

    /** The fields the app reads for a signed-in user (UserParser), with a new user's values. */
    private static final String[][] USER_FIELDS = {
            {"user_name", ""}, {"mobile", ""}, {"mail", ""}, {"image_url", ""},
            {"user_signature", ""}, {"user_company", ""}, {"user_position", ""},
            {"user_introduction", ""}, {"user_role", "0"}, {"user_card", ""}, {"is_auth", "0"},
            {"wx_bind_mobile", ""}, {"vip_level", "0"}, {"is_uplus", "0"}, {"user_sex", ""},
            {"birth_date", ""}, {"is_vip_auth", "0"}, {"address", ""}, {"residence_address", ""},
            {"user_card_front", ""}, {"user_card_back", ""}, {"u_title", ""}};

    /** Profile fields modify_user takes as they come. */
    private static final String[] PLAIN_FIELDS = {"user_name", "user_signature", "user_company",
            "user_position", "mail", "user_introduction", "residence_address", "u_title", "user_sex",
            "birth_date", "residence_province", "residence_city"};

    /** Fields modify_user takes as a stored picture's path and keeps as its address. */
    private static final String[] PICTURE_FIELDS = {"image_url", "user_card_front", "user_card_back"};

    private static final String[] PREFERENCE_TAGS = {"tag_sector", "tag_stage", "tag_area"};

    private static final SecureRandom random = new SecureRandom();
    private static int uploads = 0;

    static void register(final Backend backend) {
        backend.on("member", "check_mobile_reg", call -> {
            String mobile = requireMobile(call);
            boolean registered = call.store.find("users", "mobile", mobile) != null;
            // type "0": registration, the number must be new; "1": password reset, it must exist.
            if ("0".equals(call.param("type")) && registered) {
                throw new Backend.Refusal(20011, "该手机号已注册");
            }
            if ("1".equals(call.param("type")) && !registered) {
                throw new Backend.Refusal(20012, "该手机号尚未注册");
            }
            return new JSONObject();
        });
        backend.on("member", "get_sms_code", call -> {
            String mobile = requireMobile(call);
            String code = String.format("%06d", random.nextInt(1000000));
            call.store.smsCodes.put(mobile, code);
            System.out.println("[backend stand-in] SMS code for " + mobile + ": " + code);
            return new JSONObject();
        });
        backend.on("member", "check_sms_code", call -> {
            checkCode(call);
            return new JSONObject();
        });
        backend.on("member", "register", call -> {
            String mobile = checkCode(call);
            if (call.store.find("users", "mobile", mobile) != null) {
                throw new Backend.Refusal(20011, "该手机号已注册");
            }
            JSONObject user = newUser(call.store, mobile);
            user.put("password", requirePassword(call));
            return signIn(call.store, user);
        });
        backend.on("member", "forget_pwd", call -> {
            String mobile = checkCode(call);
            JSONObject user = call.store.require("users", "mobile", mobile, "该手机号尚未注册");
            user.put("password", requirePassword(call));
            return signIn(call.store, user);
        });
        backend.on("member", "login", call -> {
            JSONObject user = call.store.find("users", "mobile", call.param("mobile"));
            if (user == null) {
                throw new Backend.Refusal(20021, "该手机号尚未注册");
            }
            if (!call.param("password").equals(user.getString("password"))) {
                throw new Backend.Refusal(20022, "密码错误");
            }
            return signIn(call.store, user);
        });
        backend.on("member", "check_openid", call -> {
            JSONObject user = call.store.find("users", "openid", call.param("openid"));
            if (user == null || call.param("openid").isEmpty()) {
                throw new Backend.Refusal(20051, "需要绑定手机号");
            }
            return signIn(call.store, user);
        });
        backend.on("member", "login_wx", call -> {
            String mobile = checkCode(call);
            if (call.param("openid").isEmpty()) {
                throw new Backend.Refusal(20052, "缺少微信授权");
            }
            JSONObject user = call.store.find("users", "mobile", mobile);
            if (user == null) {
                user = newUser(call.store, mobile);
            }
            user.put("openid", call.param("openid"));
            user.put("wx_bind_mobile", mobile);
            return signIn(call.store, user);
        });
        backend.on("im", "get_yc_token", call -> {
            JSONObject data = new JSONObject();
            data.put("rongyun_token", ImServer.getToken(call.requireUser(), "1".equals(call.param("is_new"))));
            return data;
        });
        backend.on("member", "modify_user", call -> {
            JSONObject user = me(call);
            for (String field : PLAIN_FIELDS) {
                if (call.params.containsKey(field)) {
                    user.put(field, call.param(field));
                }
            }
            for (String field : PICTURE_FIELDS) {
                if (call.params.containsKey(field)) {
                    String path = call.param(field);
                    user.put(field, path.contains("://") || path.isEmpty() ? path : backend.fileUrl(path));
                }
            }
            // The city's text, as the app reads it back, from the codes sent.
            if (call.params.containsKey("residence_city")) {
                String[] names = DetailEndpoints.regionNames(call.param("residence_province"), call.param("residence_city"));
                user.put("address", names[0] + " " + names[1]);
            }
            return account(user);
        });
        backend.on("member", "choose_user_type", call -> {
            JSONObject user = me(call);
            String type = call.param("user_type");
            if (!Arrays.asList("1", "2", "3").contains(type)) {
                throw new Backend.Refusal(20031, "请选择身份");
            }
            user.put("user_role", type);
            if (!call.param("user_name").isEmpty()) {
                user.put("user_name", call.param("user_name"));
            }
            if (!call.param("user_card_path").isEmpty()) {
                user.put("user_card", call.param("user_card_path"));
            }
            return account(user);
        });
        backend.on("image_manager", "upload_pic", call -> {
            call.requireUser();
            byte[] content = call.files.get("file");
            if (content == null || content.length == 0) {
                throw new Backend.Refusal(20041, "请选择图片");
            }
            String name = "upload_" + (++uploads) + ".jpg";
            call.store.putFile(name, content);
            JSONObject data = new JSONObject();
            data.put("image_url", backend.fileUrl(name));
            data.put("image_path", name);
            return data;
        });
        backend.on("member", "vip_auth", call -> {
            JSONObject user = me(call);
            // Fills the row's missing fields, so that the review state below is kept in the row.
            account(user);
            if (!"1".equals(user.getString("is_vip_auth"))) {
                boolean complete = true;
                for (String field : new String[]{"user_name", "user_company", "user_position",
                        "wx_bind_mobile", "mail"}) {
                    complete &= !user.getString(field).isEmpty();
                }
                complete &= !(user.getString("user_card_front").isEmpty()
                        && user.getString("user_card_back").isEmpty());
                if (!complete) {
                    throw new Backend.Refusal(20061, "个人信息不完整，不能认证");
                }
                // Sent for review: "3" until someone approves it.
                user.put("is_vip_auth", "3");
            }
            JSONObject data = new JSONObject();
            data.put("is_vip_auth", user.getString("is_vip_auth"));
            return data;
        });
        backend.on("member", "get_user_preference", call -> {
            JSONObject preference = preference(call.store, call.requireUser());
            JSONObject list = new JSONObject();
            boolean set = false;
            for (String tag : PREFERENCE_TAGS) {
                list.put(tag, preference.getJSONArray(tag));
                set |= !preference.getJSONArray(tag).isEmpty();
            }
            list.put("is_set", set ? "1" : "0");
            JSONObject data = new JSONObject();
            data.put("list", list);
            return data;
        });
        backend.on("member", "set_user_preference", call -> {
            JSONObject preference = preference(call.store, call.requireUser());
            for (String tag : PREFERENCE_TAGS) {
                if (call.params.containsKey(tag)) {
                    // "-2" clears the category; otherwise the values are joined with ':'.
                    String value = call.param(tag);
                    JSONArray values = new JSONArray();
                    if (!"-2".equals(value) && !value.isEmpty()) {
                        values.addAll(Arrays.asList(value.split(":")));
                    }
                    preference.put(tag, values);
                }
            }
            return new JSONObject();
        });
    }

    private static String requireMobile(Backend.Call call) {
        String mobile = call.param("mobile");
        if (!mobile.matches("1\\d{10}")) {
            throw new Backend.Refusal(20001, "手机号格式不正确");
        }
        return mobile;
    }

    private static String requirePassword(Backend.Call call) {
        String password = call.param("password");
        if (password.isEmpty()) {
            throw new Backend.Refusal(20003, "密码不能为空");
        }
        return password;
    }

    /** The mobile of a call whose captcha matches the last code sent to it. */
    private static String checkCode(Backend.Call call) {
        String mobile = requireMobile(call);
        String code = call.store.smsCodes.get(mobile);
        if (code == null || !code.equals(call.param("captcha"))) {
            throw new Backend.Refusal(20002, "验证码错误");
        }
        return mobile;
    }

    private static JSONObject me(Backend.Call call) {
        return call.store.require("users", "user_id", call.requireUser(), "用户不存在");
    }

    private static JSONObject newUser(Store store, String mobile) {
        int max = 0;
        for (Object row : store.list("users")) {
            try {
                max = Math.max(max, Integer.parseInt(((JSONObject) row).getString("user_id")));
            } catch (NumberFormatException ignored) {
                // ids that are not numbers take no part in numbering
            }
        }
        JSONObject user = new JSONObject(true);
        user.put("user_id", String.valueOf(max + 1));
        for (String[] field : USER_FIELDS) {
            user.put(field[0], field[1]);
        }
        user.put("mobile", mobile);
        user.put("wx_bind_mobile", mobile);
        store.list("users").add(user);
        return user;
    }

    /** The user row with every field the app reads filled in (rows from other data may lack some). */
    private static JSONObject account(JSONObject user) {
        for (String[] field : USER_FIELDS) {
            if (user.getString(field[0]) == null) {
                user.put(field[0], field[1]);
            }
        }
        JSONObject data = new JSONObject(true);
        data.putAll(user);
        data.remove("password");
        data.remove("openid");
        return data;
    }

    private static JSONObject signIn(Store store, JSONObject user) {
        JSONObject data = account(user);
        data.put("token", store.issueToken(user.getString("user_id")));
        return data;
    }

    private static JSONObject preference(Store store, String userId) {
        JSONObject preference = store.find("preferences", "user_id", userId);
        if (preference == null) {
            preference = new JSONObject();
            preference.put("user_id", userId);
            for (String tag : PREFERENCE_TAGS) {
                preference.put(tag, new JSONArray());
            }
            store.list("preferences").add(preference);
        }
        return preference;
    }
}
