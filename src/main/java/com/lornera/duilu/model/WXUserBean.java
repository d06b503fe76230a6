package com.lornera.duilu.model;

import com.lornera.duilu.interfaces.DontObfuscateInterface;

import java.io.Serializable;

public class WXUserBean implements DontObfuscateInterface, Serializable {

    /**
     * No annotations: each incoming key must match the field name exactly.
     */
    private String openid;
    private String nickname;
    private String sex;
    private String language;
    private String city;
    private String province;
    private String country;
    private String headimgurl;
    private String privilege;

    private String unionid;

}
