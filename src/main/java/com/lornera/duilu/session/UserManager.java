package com.lornera.duilu.session;

import android.net.Uri;
import android.text.TextUtils;

import com.lornera.duilu.base.AccountsManager;
import com.lornera.duilu.model.UserBean;
import com.lornera.duilu.rongyun.RongInstance;

import io.rong.imlib.model.UserInfo;

/**
 * 用户管理类
 */
public final class UserManager {

    /**
     * Single shared instance, created on first getInstance(); every caller reads and writes the
     * same user object.
     */
    private static UserManager instance = null;

    /**
     * 单例模式：限制类的实例化数量
     */
    public static UserManager getInstance() {
        // The second null check inside the lock stops two threads that both passed the first check
        // from each creating an instance.
        if (instance == null) {
            synchronized (UserManager.class) {
                if (instance == null) {
                    instance = new UserManager();
                }
            }
        }
        return instance;
    }

    /**
     * The user is kept by AccountsManager; this class hands its callers the same user.
     */
    private UserManager() {
        UserBean user = getUser();
        // An empty user id means nothing was saved or the user logged out, so there is nothing to
        // push to RongInstance.
        if ( !TextUtils.isEmpty(user.getUserId()) ) {
            // 刷新用户信息
            UserInfo userInfo = new UserInfo(user.getUserId(),user.getUserName(), Uri.parse(user.getImageUrl()));
            RongInstance.getInstance().refreshUserInfo(userInfo);
        }
    }

    /**
     * 保存用户(由AccountsManager保存到SharedPreferences)
     */
    public synchronized void saveUser(UserBean u) {
        // A null argument is ignored and leaves the current state unchanged.
        if(u != null) {
            AccountsManager.getInstance().saveUser(u);

            // Update info.
            if ( !TextUtils.isEmpty(u.getUserId()) ) {
                UserInfo userInfo = new UserInfo(u.getUserId(), u.getUserName(), Uri.parse(u.getImageUrl()));
                RongInstance.getInstance().refreshUserInfo(userInfo);
            }
        }
    }

    /**
     * 获取用户信息
     */
    public UserBean getUser() {
        return AccountsManager.getInstance().getUser();
    }

    /**
     * 检测登陆用户的Token是否存在
     */
    public boolean isLoggedIn() {
        return AccountsManager.getInstance().isLoggedIn();
    }

    /**
     * 登出,并且清除SharedPreferences中缓存的登陆信息(手机号保留)
     */
    public void logout() {
        AccountsManager.getInstance().logout();
    }

    /**
     * 获取token
     */
    public String getToken() {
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

    /**
     * 是否有权限
     */
    public boolean hasValidRole() {
        String role = "";
        boolean isValid  = false;
        UserBean user = getUser();
        role = user.getUserRole();
        // Only roles "1", "2" and "3" count. Any other value, empty or null, does not.
        if ("1".equals(role) || "2".equals(role) || "3".equals(role)) {
            isValid = true;
        }
        return isValid;
    }

    public String getUserRole2() {
        return getUser().getUserRole();
    }
}
