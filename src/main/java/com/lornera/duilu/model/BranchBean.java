/*
 * Carries one branch record parsed from JSON by fastjson, with each field bound to a snake_case
 * key through @JSONField. It is Serializable, so a whole instance can be passed as an Intent
 * extra; that is how MemberDetailListActivity receives it.
 */
package com.lornera.duilu.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.lornera.duilu.interfaces.DontObfuscateInterface;

import java.io.Serializable;

public class BranchBean implements DontObfuscateInterface, Serializable {
    /**
     * Type codes compared with branchType. MemberDetailListActivity shows its share menu only when
     * branchType equals GROUP_U_PLUS_TYPE (7) or GROUP_TYPE (9).
     */
    public static final int GROUP_ZHISLAND_TYPE = 6;
    public static final int GROUP_U_PLUS_TYPE = 7;
    public static final int GROUP_TYPE = 9;

    /**
     * An empty or null id makes MemberDetailListActivity show a toast instead of its member list.
     */
    @JSONField(name = "branch_id")
    private String branchId;
    @JSONField(name = "branch_name")
    private String branchName;
    /**
     * An int, so a response without branch_type leaves 0, which matches none of the type
     * constants.
     */
    @JSONField(name = "branch_type")
    private int branchType;
    @JSONField(name = "branch_img")
    private String branchImg;
    /**
     * Opened by MemberDetailListActivity.openIntroPage together with shareText.
     */
    @JSONField(name = "branch_intro_url")
    private String branchIntroUrl;
    @JSONField(name = "share_text")
    private String shareText;

    public String getBranchIntroUrl() {
        return branchIntroUrl;
    }

    public void setBranchIntroUrl(String branchIntroUrl) {
        this.branchIntroUrl = branchIntroUrl;
    }

    public String getShareText() {
        return shareText;
    }

    public void setShareText(String shareText) {
        this.shareText = shareText;
    }

    public String getBranchId() {
        return branchId;
    }

    public void setBranchId(String branchId) {
        this.branchId = branchId;
    }

    public String getBranchName() {
        return branchName;
    }

    public void setBranchName(String branchName) {
        this.branchName = branchName;
    }

    public int getBranchType() {
        return branchType;
    }

    public void setBranchType(int branchType) {
        this.branchType = branchType;
    }

    public String getBranchImg() {
        return branchImg;
    }

    public void setBranchImg(String branchImg) {
        this.branchImg = branchImg;
    }

    @Override
    public String toString() {
        return "BranchBean{" +
                "branchId='" + branchId + '\'' +
                ", branchName='" + branchName + '\'' +
                ", branchType=" + branchType +
                ", branchImg='" + branchImg + '\'' +
                ", branchIntroUrl='" + branchIntroUrl + '\'' +
                ", shareText='" + shareText + '\'' +
                '}';
    }
}
