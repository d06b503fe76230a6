/*
 * Process-wide holder of the signed-in user, kept in the "user_2_1" SharedPreferences file with
 * each string field encrypted and then Base64-encoded. The singleton reads the stored fields on
 * first access, and saveUser writes them. Whenever a user id is present, both pass the id, name
 * and image URI to RongInstance. isLoggedIn checks the stored flag against a non-empty token and
 * user id. logout wipes the file but keeps the wxBindMobile value, and only saveUser is
 * synchronized.
 */
package com.lornera.duilu.session;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import com.lornera.duilu.MainApplication;
import com.lornera.duilu.model.UserBean;
import com.lornera.duilu.rongyun.RongInstance;
import com.lornera.duilu.utils.Base64Utils;
import com.lornera.duilu.utils.CryptoUtils;

import io.rong.imlib.model.UserInfo;

import java.io.UnsupportedEncodingException;

/**
 * 用户管理类
 */
public final class UserManager {

    /**
     * volatile makes the double-checked locking below work: no thread can see the reference before
     * the constructor finishes.
     */
    private static volatile UserManager instance = null;

    private Context context;
    private boolean loggedIn = false;
    private UserBean user;

    /**
     * 单例模式：限制类的实例化数量
     */
    public static UserManager getInstance() {
        // The outer check avoids taking the lock once the instance exists; the inner one stops two
        // threads that both passed the outer check from each creating one.
        if (instance == null) {
            synchronized (UserManager.class) {
                if (instance == null) {
                    instance = new UserManager();
                }
            }
        }
        return instance;
    }

    private UserManager() {
        user = new UserBean();
        // Needs MainApplication to be set up already; the application context keeps the singleton
        // from holding an activity.
        context = MainApplication.getInstance().getApplicationContext();
        loadFromPrefs();

        if ( !TextUtils.isEmpty(user.getUserId()) ) {
            // 刷新用户信息
            UserInfo userInfo = new UserInfo(user.getUserId(),user.getUserName(), Uri.parse(user.getImageUrl()));
            RongInstance.getInstance().refreshUserInfo(userInfo);
        }
    }

    /**
     * 加载
     */
    private void loadFromPrefs(){
        // Mode 0 is MODE_PRIVATE. Missing keys default to "", which decrypt passes through as "",
        // so a fresh install gives a user with all fields empty and loggedIn false.
        SharedPreferences spf = context.getSharedPreferences("user_2_1", 0);
        loggedIn=spf.getBoolean("isLogin",false);
        user.setToken(decrypt(spf.getString("token", "")));
        user.setUserId(decrypt(spf.getString("userId", "")));
        user.setUserName(decrypt(spf.getString("userName", "")));
        user.setMobile(decrypt(spf.getString("mobile", "")));
        user.setMail(decrypt(spf.getString("mail", "")));
        user.setImageUrl(decrypt(spf.getString("imageUrl", "")));
        user.setUserSignature(decrypt(spf.getString("userSignature", "")));
        user.setUserCompany(decrypt(spf.getString("userCompany", "")));
        user.setUserPosition(decrypt(spf.getString("userPosition", "")));
        user.setUserIntroduction(decrypt(spf.getString("userIntroduction", "")));
        user.setUserRole(decrypt(spf.getString("userRole", "")));
        user.setUserCard(decrypt(spf.getString("userCard", "")));
        user.setIsAuth(decrypt(spf.getString("isAuth", "")));
        user.setWxBindMobile(decrypt(spf.getString("wxBindMobile", "")));
    }

    /**
     * 保存用户对象到SharedPreferences
     */
    public synchronized void saveUser(UserBean u) {
        // A null argument changes nothing, neither memory nor the file.
        if(u != null) {
            loggedIn = true;
            // Keeps the caller's object itself, so later changes the caller makes show through
            // getUser but are not saved until saveUser runs again.
            this.user = u;
            SharedPreferences spf = context.getSharedPreferences("user_2_1", 0);
            SharedPreferences.Editor editor = spf.edit();
            editor.putBoolean("isLogin",true);
            editor.putString("token", encrypt(u.getToken()));
            editor.putString("userId", encrypt(u.getUserId()));
            editor.putString("userName", encrypt(u.getUserName()));
            editor.putString("mobile", encrypt(u.getMobile()));
            editor.putString("mail", encrypt(u.getMail()));
            editor.putString("imageUrl", encrypt(u.getImageUrl()));
            editor.putString("userSignature", encrypt(u.getUserSignature()));
            editor.putString("userCompany", encrypt(u.getUserCompany()));
            editor.putString("userPosition", encrypt(u.getUserPosition()));
            editor.putString("userIntroduction", encrypt(u.getUserIntroduction()));
            editor.putString("userRole", encrypt(u.getUserRole()));
            editor.putString("userCard", encrypt(u.getUserCard()));
            editor.putString("isAuth", encrypt(u.getIsAuth()));
            editor.putString("wxBindMobile", encrypt(u.getWxBindMobile()));

            // commit writes synchronously on the calling thread.
            editor.commit();

            // Update info.
            if ( !TextUtils.isEmpty(user.getUserId()) ) {
                UserInfo userInfo = new UserInfo(user.getUserId(), user.getUserName(), Uri.parse(user.getImageUrl()));
                RongInstance.getInstance().refreshUserInfo(userInfo);
            }
        }
    }

    /**
     * 获取用户信息
     */
    public UserBean getUser() {
        return user;
    }

    /**
     * 检测登陆用户的Token是否存在
     */
    public boolean isLoggedIn() {
        // The stored flag alone is not enough. E.g. with the flag true and the token "", this
        // returns false and leaves loggedIn false in memory until the next saveUser.
        if ( loggedIn &&
                (user == null || TextUtils.isEmpty(user.getToken()) || TextUtils.isEmpty(user.getUserId())
                )
                ) {
            // Token或用户ID为空时视为未登录
            loggedIn = false;
        }

        return loggedIn;
    }

    /**
     * 登出,并且清除SharedPreferences中缓存的登陆信息
     */
    public void logout() {
        // The number is read before the wipe and is the only key written back. After a restart
        // loadFromPrefs restores just that field, and isLogin is false.
        String phoneNumber = getUser().getWxBindMobile();

        context.getSharedPreferences("user_2_1", 0)
                .edit().clear().putString("wxBindMobile",encrypt(phoneNumber)).commit();

        loggedIn = false;
        // Clears the existing bean in place, so any code holding the object from getUser also sees
        // empty fields.
        clearUserFields(phoneNumber);
        user.setWxBindMobile(phoneNumber);
    }

    /**
     * 获取token
     */
    public String getToken() {
        // user is set in the constructor and saveUser never assigns null, so this returns the
        // stored token, or "" after logout.
        String token = "";
        UserBean user = getUser();
        if (user != null) {
            token = user.getToken();
        }
        return token;
    }

    public String getUserId() {
        String userId = "";
        UserBean user = getUser();
        if (user != null) {
            userId = user.getUserId();
        }

        return  userId;
    }

    private void clearUserFields(String phoneNumber) {
        user.setToken("");
        user.setUserId("");
        user.setUserName("");
        user.setMobile("");
        user.setMail("");
        user.setImageUrl("");
        user.setUserSignature("");
        user.setUserCompany("");
        user.setUserPosition("");
        user.setUserIntroduction("");
        user.setUserRole("");
        user.setUserCard("");
        user.setIsAuth("");
        user.setWxBindMobile(phoneNumber);
    }

    private String encrypt(String param) {
        String newParam = "";
        // Null or empty input is stored as "" without encrypting. Any exception is printed and
        // also yields "", so that field is saved empty; the text is turned into bytes with the
        // platform default charset.
        if(!TextUtils.isEmpty(param))
            try {
                newParam = Base64Utils.encode(
                                CryptoUtils.encrypt(
                                        "PLACEHOLDER_KEY_",
                                        "PLACEHOLDER_KEY_",
                                        param.getBytes()), "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        return newParam;
    }

    private String decrypt(String param) {
        String newParam = "";
        if(!TextUtils.isEmpty(param))
            try {
                // A value that fails to decode or decrypt reads back as "". An empty token or user
                // id then makes isLoggedIn report false.
                newParam = new String(CryptoUtils.decrypt(
                        "PLACEHOLDER_KEY_",
                        "PLACEHOLDER_KEY_", Base64Utils.decode(param.getBytes())));
            } catch (Exception e) {
                e.printStackTrace();
            }
        return  newParam;
    }

    /**
     * 是否有权限
     */
    public boolean hasValidRole() {
        String role = "";
        boolean isValid  = false;
        UserBean user = getUser();
        role = user.getUserRole();
        // Only the exact strings "1", "2" and "3" count; null, "" or any other role gives false.
        if ("1".equals(role) || "2".equals(role) || "3".equals(role)) {
            isValid = true;
        }
        return isValid;
    }

    public String getUserRole2() {
        // Returns the raw role string, with none of the filtering hasValidRole applies.
        return getUser().getUserRole();
    }
}
