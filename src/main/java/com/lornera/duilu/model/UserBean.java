/*
 * Holds the signed-in account as one flat set of Strings with getters and setters. No field is
 * checked or defaulted, so any one may still be null. Flags such as isAuth, isVipAuth, isUPlus and
 * wxBindMobile are text, not booleans, so they must be compared as Strings. No serialVersionUID is
 * declared, so Java serialization derives one from the class shape. Adding or removing a field
 * changes that value, and copies written before the change then fail to load with
 * InvalidClassException.
 */
package com.lornera.duilu.model;

import com.lornera.duilu.interfaces.DontObfuscateInterface;

import java.io.Serializable;

/**
 * 登录用户(帐号)信息，由UserParser从接口数据填充，AccountsManager保存。
 */
public class UserBean implements DontObfuscateInterface, Serializable {

    /**
     * token is an ordinary field, so it goes wherever the bean is passed or serialized, together
     * with the profile.
     */
    private String token;
    /**
     * userId is a String here while the local User table keeps an int, so moving between them
     * needs a parse that throws NumberFormatException on non-numeric text.
     */
    private String userId;
    private String userName;
    private String mobile;
    private String mail;
    private String imageUrl;
    private String userSignature;
    private String userCompany;
    private String userPosition;
    private String userIntroduction;
    /**
     * userRole is also a String; no set of allowed values is enforced here.
     */
    private String userRole;
    private String userCard;
    private String isAuth;
    private String wxBindMobile;
    /**
     * vipLevel is text too, so levels compared as Strings order "10" before "9" unless they are
     * parsed first.
     */
    private String vipLevel;
    private String isUPlus;
    /**
     * sex and birthday are Strings, unlike User's int sex, and no format is enforced for either.
     */
    private String sex;
    private String birthday;
    private String isVipAuth;
    /**
     * address and addressMail are independent fields; nothing keeps them in step.
     */
    private String address;
    private String addressMail;
    /**
     * The front and back card images are separate from userCard, so setting one leaves the others
     * as they were.
     */
    private String userCardFront;
    private String userCardBack;
    private String userGoodPlusPosition;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getMail() {
        return mail;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getUserSignature() {
        return userSignature;
    }

    public void setUserSignature(String userSignature) {
        this.userSignature = userSignature;
    }

    public String getUserCompany() {
        return userCompany;
    }

    public void setUserCompany(String userCompany) {
        this.userCompany = userCompany;
    }

    public String getUserPosition() {
        return userPosition;
    }

    public void setUserPosition(String userPosition) {
        this.userPosition = userPosition;
    }

    public String getUserIntroduction() {
        return userIntroduction;
    }

    public void setUserIntroduction(String userIntroduction) {
        this.userIntroduction = userIntroduction;
    }

    public String getUserRole() {
        return userRole;
    }

    public void setUserRole(String userRole) {
        this.userRole = userRole;
    }

    public String getUserCard() {
        return userCard;
    }

    public void setUserCard(String userCard) {
        this.userCard = userCard;
    }

    public String getIsAuth() {
        return isAuth;
    }

    public void setIsAuth(String isAuth) {
        this.isAuth = isAuth;
    }

    public String getWxBindMobile() {
        return wxBindMobile;
    }

    public void setWxBindMobile(String wxBindMobile) {
        this.wxBindMobile = wxBindMobile;
    }

    public String getVipLevel() {
        return vipLevel;
    }

    public void setVipLevel(String vipLevel) {
        this.vipLevel = vipLevel;
    }

    public String getIsUPlus() {
        return isUPlus;
    }

    public void setIsUPlus(String isUPlus) {
        this.isUPlus = isUPlus;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getIsVipAuth() {
        return isVipAuth;
    }

    public void setIsVipAuth(String isVipAuth) {
        this.isVipAuth = isVipAuth;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAddressMail() {
        return addressMail;
    }

    public void setAddressMail(String addressMail) {
        this.addressMail = addressMail;
    }

    public String getUserCardFront() {
        return userCardFront;
    }

    public void setUserCardFront(String userCardFront) {
        this.userCardFront = userCardFront;
    }

    public String getUserCardBack() {
        return userCardBack;
    }

    public void setUserCardBack(String userCardBack) {
        this.userCardBack = userCardBack;
    }

    public String getUserGoodPlusPosition() {
        return userGoodPlusPosition;
    }

    public void setUserGoodPlusPosition(String userGoodPlusPosition) {
        this.userGoodPlusPosition = userGoodPlusPosition;
    }
}
