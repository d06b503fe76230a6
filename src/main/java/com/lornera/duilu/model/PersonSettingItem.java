/*
 * Holds one row of the personal profile list. The constructor sets every field, and only the
 * content can change afterwards through setContent, so a row keeps its title, both flags, id and
 * key for as long as it exists.
 */
package com.lornera.duilu.model;

/**
 * 个人资料列表的一行：标题、内容、是否显示箭头(可编辑)、是否显示红点(必填)、
 * id(也是编辑页的请求码)和key(决定点击打开哪个编辑页)
 */
public class PersonSettingItem {

    private String title;
    private String content;
    private boolean arrowVisible;
    private boolean redRoundVisible;
    private int id;
    private String key;

    public PersonSettingItem(String title, String content, boolean arrowVisible, boolean redRoundVisible,
                             int id, String key) {
        this.title = title;
        this.content = content;
        this.arrowVisible = arrowVisible;
        this.redRoundVisible = redRoundVisible;
        this.id = id;
        this.key = key;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    /**
     * The only setter: it replaces the shown text, for example after an edit, while the id and key
     * stay as constructed.
     */
    public void setContent(String content) {
        this.content = content;
    }

    public boolean isArrowVisible() {
        return arrowVisible;
    }

    public boolean isRedRoundVisible() {
        return redRoundVisible;
    }

    public int getId() {
        return id;
    }

    public String getKey() {
        return key;
    }
}
