/*
 * A serializable hot-event record, with a getter and setter per field. Each hots_* JSON key is
 * read into a shorter field name through @JSONField, and link_url holds the link the event opens.
 */
package com.lornera.duilu.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.lornera.duilu.interfaces.DontObfuscateInterface;

import java.io.Serializable;

/**
 * 热点活动: a hot event of HotsListActivity, opened by its link.
 */
public class HotsBean implements DontObfuscateInterface, Serializable {

    /**
     * Read from "hots_id".
     */
    @JSONField(name = "hots_id")
    private String id;
    @JSONField(name = "hots_title")
    private String title;
    @JSONField(name = "hots_img")
    private String imgUrl;
    /**
     * Kept as the raw string from "hots_time", with no parsing.
     */
    @JSONField(name = "hots_time")
    private String time;
    /**
     * The key keeps its plain name, link_url, without the hots_ prefix.
     */
    @JSONField(name = "link_url")
    private String linkUrl;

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

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }
}
