package com.lornera.duilu.model;

import java.io.Serializable;
import java.util.List;

/**
 * One phone contact as it is uploaded for matching: the contact's id on the phone, the name and
 * the mobile numbers.
 */
public class MobileFriendBean implements Serializable {

    private String id;
    private String name;
    private List<String> mobile;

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

    public List<String> getMobile() {
        return mobile;
    }

    public void setMobile(List<String> mobile) {
        this.mobile = mobile;
    }
}
