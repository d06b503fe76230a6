/*
 * Models one user or fund profile that fastjson binds from JSON: identity and profile text, a
 * member list, three product lists, and string flags for follow and membership status. The nested
 * ProductItem type describes each entry of the three product lists. Fields are plain holders with
 * accessors; nothing is computed or validated here, and any list missing from the response stays
 * null.
 */
package com.lornera.duilu.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.lornera.duilu.interfaces.DontObfuscateInterface;

import java.io.Serializable;
import java.util.List;

public class Foundation implements DontObfuscateInterface, Serializable {
    /**
     * Expected string values of isFollowed. As strings they need an exact equals match, and a
     * missing is_followed key leaves the field null, which is neither value.
     */
    public static final String FOLLOWED_YES = "1";
    public static final String FOLLOWED_NO = "0";

    /**
     * Filled from the JSON key user_id.
     */
    @JSONField(name = "user_id")
    private String fid;
    @JSONField(name = "user_type")
    private String userType;
    @JSONField(name = "fund_members")
    private List<BaseMember> memberList;
    @JSONField(name = "user_name")
    private String name;
    @JSONField(name = "user_avatar")
    private String logoImg;
    @JSONField(name = "personal_profile")
    private String summery;
    private String description;
    /**
     * A string flag like isFollowed, not a boolean.
     */
    @JSONField(name = "is_fund_member")
    private String isFundMember;

    @JSONField(name = "leading_invest_product_list")
    private List<ProductItem> leadInvestingProducts;//正在领投的项目
    @JSONField(name = "successed_invest_product_list")
    private List<ProductItem> everInvestedProducts;//曾经领投的项目
    @JSONField(name = "followed_product_list")
    private List<ProductItem> followedProducts;//正在跟投的项目
    @JSONField(name = "is_followed")
    private String isFollowed;

    public String getFid() {
        return fid;
    }

    public void setFid(String fid) {
        this.fid = fid;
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

    public String getLogoImg() {
        return logoImg;
    }

    public void setLogoImg(String logoImg) {
        this.logoImg = logoImg;
    }

    public String getSummery() {
        return summery;
    }

    public void setSummery(String summery) {
        this.summery = summery;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List<BaseMember> getMemberList() {
        return memberList;
    }

    public void setMemberList(List<BaseMember> memberList) {
        this.memberList = memberList;
    }

    public List<ProductItem> getLeadInvestingProducts() {
        return leadInvestingProducts;
    }

    public void setLeadInvestingProducts(List<ProductItem> leadInvestingProducts) {
        this.leadInvestingProducts = leadInvestingProducts;
    }

    public List<ProductItem> getEverInvestedProducts() {
        return everInvestedProducts;
    }

    public void setEverInvestedProducts(List<ProductItem> everInvestedProducts) {
        this.everInvestedProducts = everInvestedProducts;
    }

    public List<ProductItem> getFollowedProducts() {
        return followedProducts;
    }

    public void setFollowedProducts(List<ProductItem> followedProducts) {
        this.followedProducts = followedProducts;
    }

    public String getIsFollowed() {
        return isFollowed;
    }

    public void setIsFollowed(String isFollowed) {
        this.isFollowed = isFollowed;
    }

    public String getIsFundMember() {
        return isFundMember;
    }

    public void setIsFundMember(String isFundMember) {
        this.isFundMember = isFundMember;
    }

    /**
     * One entry of the three product lists. Its fields are public and have no accessors, so
     * fastjson binds them directly and callers read them directly.
     */
    public static class ProductItem implements DontObfuscateInterface, Serializable {
        @JSONField(name = "product_id")
        public String product_id;
        @JSONField(name = "product_logo")
        public String logoImg;
        @JSONField(name = "product_title")
        public String name;
        /**
         * Parsed as a float, so a missing invest_amount leaves 0, and a float keeps only about
         * seven significant digits.
         */
        @JSONField(name = "invest_amount")
        public float amount;
        /**
         * Another string flag rather than a boolean.
         */
        @JSONField(name = "is_clickable")
        public String isClickable;
    }
}
