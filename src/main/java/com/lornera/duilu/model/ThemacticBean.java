/*
 * Holds one theme in a list as fastjson reads it. Each field is bound to a subject_ key by its
 * annotation, so the Java names can change freely while the keys must keep matching the server.
 */
package com.lornera.duilu.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.lornera.duilu.interfaces.DontObfuscateInterface;

import java.io.Serializable;

/**
 * 专题: one theme of ThemacticListActivity; its id opens the theme's projects.
 */
public class ThemacticBean implements DontObfuscateInterface, Serializable {

    /**
     * id is kept as a String, so no numeric parsing or range applies to it here.
     */
    @JSONField(name = "subject_id")
    private String id;
    @JSONField(name = "subject_title")
    private String title;
    @JSONField(name = "subject_img")
    private String imgUrl;
    @JSONField(name = "subject_desc")
    private String desc;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
