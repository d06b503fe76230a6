/*
 * Plain serializable record of one user profile: ten public String fields with no accessors or
 * logic, read and written directly by callers.
 */
package com.lornera.duilu.model;

import com.lornera.duilu.interfaces.DontObfuscateInterface;

import java.io.Serializable;

public class WXUserBean implements DontObfuscateInterface, Serializable {

    public String openid;
    public String nickname;
    public String sex;
    public String language;
    public String city;
    public String province;
    public String country;
    public String headimgurl;
    public String privilege;

    public String unionid;

}
