/*
 * Copies a user's profile fields from a JSON object into a UserBean, one string key for each
 * setter. It fills the given bean in place and returns nothing, so callers pass in the bean they
 * want updated. Every value is read with getString, so an absent key sets that field to null.
 * Flag-like values such as is_auth and vip_level stay the strings that were sent.
 */
package com.lornera.duilu.activity.parser;

import com.alibaba.fastjson.JSONObject;
import com.lornera.duilu.model.UserBean;

/**
 * 用户解析
 */
public final class UserParser {
    /**
     * 统一用户属性填充
     */
    public static void fillUser(JSONObject object, UserBean user) {
        user.setToken(object.getString("token"));
        user.setUserId(object.getString("user_id"));
        user.setUserName(object.getString("user_name"));
        user.setMobile(object.getString("mobile"));
        user.setMail(object.getString("mail"));
        user.setImageUrl(object.getString("image_url"));
        user.setUserSignature(object.getString("user_signature"));
        user.setUserCompany(object.getString("user_company"));
        user.setUserPosition(object.getString("user_position"));
        user.setUserIntroduction(object.getString("user_introduction"));
        user.setUserRole(object.getString("user_role"));
        user.setUserCard(object.getString("user_card"));
        user.setWxBindMobile(object.getString("wx_bind_mobile"));
        user.setIsAuth(object.getString("is_auth"));
        user.setVipLevel(object.getString("vip_level"));
        user.setIsUPlus(object.getString("is_uplus"));
        // Several keys differ from their setter names: "user_sex" feeds setSex, "birth_date" feeds
        // setBirthday, "residence_address" feeds setAddressMail and "u_title" feeds
        // setUserGoodPlusPosition.
        user.setSex(object.getString("user_sex"));
        user.setBirthday(object.getString("birth_date"));
        user.setIsVipAuth(object.getString("is_vip_auth"));
        user.setAddress(object.getString("address"));
        user.setAddressMail(object.getString("residence_address"));
        user.setUserCardFront(object.getString("user_card_front"));
        user.setUserCardBack(object.getString("user_card_back"));
        user.setUserGoodPlusPosition(object.getString("u_title"));
    }
}
