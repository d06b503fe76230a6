/*
 * Mutable pair of a display title and its text content. DeviceInfoBeans fills it through the
 * setters, or it can be filled through the two-argument constructor.
 */
package com.lornera.duilu.activity.setting.deviceinfo;

/**
 * 应用信息模型
 *
 */
public class InfoItemBean {
    private String title;
    private String content;

    public InfoItemBean(){

    }

    public InfoItemBean(String title, String content){
        this.title = title;
        this.content = content;
    }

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

    @Override
    public String toString() {
        // Text for logging; a null field prints as "null".
        return "AppInformationBean [title=" + title + ", content=" + content
                + "]";
    }
}
