package com.lornera.duilu.model;

import java.io.Serializable;

/**
 * One uploaded phone contact as the server matched it: the contact's id on the phone and name,
 * whether the number belongs to a registered user ("1") or not ("0"), that user, and the friend
 * status: "0" may be added, "1" added, "2" waiting for verification, "3" asks to be accepted.
 */
public class MobileFriendNetBean implements Serializable {

    private String id;
    private String name;
    private String status;
    private String isRegistered;
    private MobileUserDetail userDetail;

    public static class MobileUserDetail implements Serializable {

        private String userId;
        private String userName;
        private String userVatar;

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

        public String getUserVatar() {
            return userVatar;
        }

        public void setUserVatar(String userVatar) {
            this.userVatar = userVatar;
        }
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getIsRegistered() {
        return isRegistered;
    }

    public void setIsRegistered(String isRegistered) {
        this.isRegistered = isRegistered;
    }

    public MobileUserDetail getUserDetail() {
        return userDetail;
    }

    public void setUserDetail(MobileUserDetail userDetail) {
        this.userDetail = userDetail;
    }
}
