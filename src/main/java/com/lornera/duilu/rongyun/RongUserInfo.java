package com.lornera.duilu.rongyun;

/**
 * A chat user as the contacts screens show them: id, name, avatar and the profile fields the
 * account keeps (role, VIP level, U+ flag, company, position).
 */
public class RongUserInfo {

    private String userId;
    private String userName;
    private String imageUrl;
    private String userRole;
    private String vipLevel;
    private String isUPlus;
    private String company;
    private String position;

    public RongUserInfo(String userId, String userName, String imageUrl, String userRole,
                        String vipLevel, String isUPlus, String company, String position) {
        this.userId = userId;
        this.userName = userName;
        this.imageUrl = imageUrl;
        this.userRole = userRole;
        this.vipLevel = vipLevel;
        this.isUPlus = isUPlus;
        this.company = company;
        this.position = position;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getUserRole() {
        return userRole;
    }

    public String getVipLevel() {
        return vipLevel;
    }

    public String getIsUPlus() {
        return isUPlus;
    }

    public String getCompany() {
        return company;
    }

    public String getPosition() {
        return position;
    }
}
