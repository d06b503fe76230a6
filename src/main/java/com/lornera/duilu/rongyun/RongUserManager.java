package com.lornera.duilu.rongyun;

import android.net.Uri;
import android.text.TextUtils;

import io.rong.imlib.model.UserInfo;

import java.util.HashMap;
import java.util.HashSet;

/**
 * The chat users and friends as the contacts screens read them. Friends and the users' names and
 * avatars are the ones RongInstance keeps (synced from the server); profile fields set here
 * (setUserInfo) are kept beside them for this run.
 */
public class RongUserManager {

    private static volatile RongUserManager instance;

    private final HashMap<String, RongUserInfo> profiles = new HashMap<String, RongUserInfo>();

    public static RongUserManager getInstance() {
        if (instance == null) {
            synchronized (RongUserManager.class) {
                if (instance == null)
                    instance = new RongUserManager();
            }
        }
        return instance;
    }

    public void setUserInfo(RongUserInfo userInfo) {
        if (!TextUtils.isEmpty(userInfo.getUserId())) {
            profiles.put(userInfo.getUserId(), userInfo);
            String imageUrl = userInfo.getImageUrl() == null ? "" : userInfo.getImageUrl();
            RongInstance.getInstance().saveUserInfo(new UserInfo(userInfo.getUserId(),
                    userInfo.getUserName(), Uri.parse(imageUrl)));
        }
    }

    /** The user's info, or null when the user is unknown. */
    public RongUserInfo getUserInfo(String userId) {
        UserInfo info = RongInstance.getInstance().getUserInfo(userId);
        RongUserInfo profile = profiles.get(userId);
        if (info == null) {
            return profile;
        }
        String imageUrl = info.getPortraitUri() == null ? "" : info.getPortraitUri().toString();
        if (profile == null) {
            return new RongUserInfo(userId, info.getName(), imageUrl, "", "", "", "", "");
        }
        return new RongUserInfo(userId, info.getName(), imageUrl, profile.getUserRole(),
                profile.getVipLevel(), profile.getIsUPlus(), profile.getCompany(), profile.getPosition());
    }

    public boolean hasUserInfo(String userId) {
        return getUserInfo(userId) != null;
    }

    /** Only friends can be chatted with directly. */
    public boolean canChatWith(String userId) {
        return isFriend(userId);
    }

    public boolean isFriend(String userId) {
        return RongInstance.getInstance().isFriend(userId);
    }

    public HashSet<String> getFriendIds() {
        return new HashSet<String>(RongInstance.getInstance().getFriendIds());
    }

    /** Every user whose info is known. */
    public HashSet<String> getUserIds() {
        HashSet<String> ids = new HashSet<String>(RongInstance.getInstance().getUserIds());
        ids.addAll(profiles.keySet());
        return ids;
    }
}
