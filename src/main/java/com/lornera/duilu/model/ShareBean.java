/*
 * Carries what one share needs, filled by setters and read by getters. Nothing is checked or
 * defaulted here, so every String stays null and imgRes stays 0 until set. Being Serializable, the
 * whole bean travels as one object, the in-app fields included, whenever it is serialized.
 */
package com.lornera.duilu.model;

import com.lornera.duilu.interfaces.DontObfuscateInterface;

import java.io.Serializable;

/**
 * 分享内容：标题、文字、跳转链接、图片(imgUrl优先于本地图片imgRes)；
 * tag/role/messageType供站内分享(推荐给好友)使用。
 */
public class ShareBean implements DontObfuscateInterface, Serializable {

    private String title;
    private String content;
    /**
     * targetUrl is passed through exactly as given; no encoding or check happens in this class.
     */
    private String targetUrl;
    private String imgUrl;
    /**
     * imgRes holds an Android resource id as a plain int, so it reads 0 when no local image was
     * set.
     */
    private int imgRes;
    private String tag;
    private String role;
    private String messageType;
    private String contentType;
    private String wxCircleContent;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public int getImgRes() {
        return imgRes;
    }

    public void setImgRes(int imgRes) {
        this.imgRes = imgRes;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getMessageType() {
        return messageType;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void setWxCircleContent(String wxCircleContent) {
        this.wxCircleContent = wxCircleContent;
    }
}
