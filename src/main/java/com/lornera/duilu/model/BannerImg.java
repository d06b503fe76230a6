/*
 * A serializable banner record, with a getter and setter per field. The image is always shown, and
 * type decides which of the remaining fields the banner points to.
 */
package com.lornera.duilu.model;

import com.lornera.duilu.interfaces.DontObfuscateInterface;

import java.io.Serializable;

/**
 * 首页轮播图。字段名即接口字段名。type: 0项目(product_id) 1网页(link_url) 2 3日记 4用户页(meta_id, meta_type)
 */
public class BannerImg implements DontObfuscateInterface, Serializable {

    /**
     * Image of the banner.
     */
    private String scroll_img;
    /**
     * An int, so a type that is never set reads as 0, the product case.
     */
    private int type;
    private String product_id;
    private String link_url;
    /**
     * meta_id and meta_type are used together for the user-page type, and both are kept as
     * strings.
     */
    private String meta_id;
    private String meta_type;

    public String getScroll_img() {
        return scroll_img;
    }

    public void setScroll_img(String scroll_img) {
        this.scroll_img = scroll_img;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getProduct_id() {
        return product_id;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public String getLink_url() {
        return link_url;
    }

    public void setLink_url(String link_url) {
        this.link_url = link_url;
    }

    public String getMeta_id() {
        return meta_id;
    }

    public void setMeta_id(String meta_id) {
        this.meta_id = meta_id;
    }

    public String getMeta_type() {
        return meta_type;
    }

    public void setMeta_type(String meta_type) {
        this.meta_type = meta_type;
    }
}
