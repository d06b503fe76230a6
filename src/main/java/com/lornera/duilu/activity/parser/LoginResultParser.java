/*
 * Callers get a map to check rather than a null. On failure the map holds only the flag, so the
 * user entry should be read only after the flag is "0". An object without user_id counts as failed
 * whatever other fields it has.
 */
package com.lornera.duilu.activity.parser;

import com.alibaba.fastjson.JSONObject;
import com.lornera.duilu.model.UserBean;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录接口返回数据的解析：flag为"-1"时数据不可用(没有数据或没有用户id)，
 * 否则flag为"0"，user为填充好的用户
 */
public final class LoginResultParser {

    public static Map<String, Object> parse(JSONObject object) {
        Map<String, Object> result = new HashMap<String, Object>();
        if (object == null || object.getString("user_id") == null) {
            result.put("flag", "-1");
            return result;
        }
        UserBean user = new UserBean();
        UserParser.fillUser(object, user);
        result.put("flag", "0");
        result.put("user", user);
        return result;
    }
}
