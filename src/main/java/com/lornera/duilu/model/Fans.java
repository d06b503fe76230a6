/*
 * A serializable list entry for a user, with a getter and setter per field. All four fields take
 * camelCase names and map back to the snake_case JSON keys through @JSONField, the same keys
 * BaseMember reads.
 */
package com.lornera.duilu.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.lornera.duilu.interfaces.DontObfuscateInterface;

import java.io.Serializable;

/**
 * 粉丝/关注人列表的一项(粉丝、项目跟投人、基金成员)。
 */
public class Fans implements DontObfuscateInterface, Serializable {

    /**
     * Read from "user_id". BaseMember leaves that key unrenamed.
     */
    @JSONField(name = "user_id")
    private String userId;
    @JSONField(name = "user_name")
    private String userName;
    /**
     * The avatar URL from "user_avatar".
     */
    @JSONField(name = "user_avatar")
    private String userImage;
    /**
     * Kept as a string, exactly as the key gives it.
     */
    @JSONField(name = "user_type")
    private String userType;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserImage() {
        return userImage;
    }

    public void setUserImage(String userImage) {
        this.userImage = userImage;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }
}
