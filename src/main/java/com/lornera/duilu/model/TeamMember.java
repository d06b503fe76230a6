/*
 * Maps one team member from the server's JSON through fastjson. The annotations bind the API keys
 * to shorter field names, so renaming a field keeps the JSON key, while changing a name inside an
 * annotation breaks the binding. Subclasses inherit these five fields and bindings.
 */
package com.lornera.duilu.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.lornera.duilu.interfaces.DontObfuscateInterface;

import java.io.Serializable;

/**
 * 项目团队成员(也是跟投人、联系人的基类)。is_clickable为"1"时可点击进入用户页。
 */
public class TeamMember implements DontObfuscateInterface, Serializable {

    /**
     * user_id carries no annotation, so it binds under its own name; isClickable stays a String
     * and is compared as text, not as a boolean.
     */
    private String user_id;
    @JSONField(name = "user_name")
    private String name;
    @JSONField(name = "user_avatar")
    private String headImg;
    @JSONField(name = "company_position")
    private String post;
    @JSONField(name = "is_clickable")
    private String isClickable;

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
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

    public String getPost() {
        return post;
    }

    public void setPost(String post) {
        this.post = post;
    }

    public String getIsClickable() {
        return isClickable;
    }

    public void setIsClickable(String isClickable) {
        this.isClickable = isClickable;
    }
}
