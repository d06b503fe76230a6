/*
 * A serializable fund member, with a getter and setter per field. The three annotated fields are
 * read from the JSON keys named in @JSONField, while user_id keeps the key's own name as its field
 * name.
 */
package com.lornera.duilu.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.lornera.duilu.interfaces.DontObfuscateInterface;

import java.io.Serializable;

/**
 * 基金/机构成员(Foundation.fund_members的一项)。
 */
public class BaseMember implements DontObfuscateInterface, Serializable {

    private String user_id;
    @JSONField(name = "user_type")
    private String userType;
    @JSONField(name = "user_name")
    private String name;
    /**
     * Avatar URL, read from "user_avatar" into a field named headImg.
     */
    @JSONField(name = "user_avatar")
    private String headImg;

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHeadImg() {
        return headImg;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }
}
