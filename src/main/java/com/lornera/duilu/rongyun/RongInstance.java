/*
 * Holds the app-wide chat state as a lazily built singleton: the friend ids, a map from user id to
 * name and avatar, and the callback of a pending location request. The constructor reloads friends
 * and user infos from the "userinfos" preferences, and each change made through its save methods
 * is written back by one background thread in the order made. connect resyncs friends from the
 * server, then connects to the chat service with the cached token, fetching one when none is
 * stored and a fresh one when the service rejects it. It also registers the custom message types
 * and their display templates.
 */
package com.lornera.duilu.rongyun;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import com.lornera.duilu.MainApplication;
import com.lornera.duilu.base.AccountsManager;
import com.lornera.duilu.rongyun.activity.SOSOLocationActivity;
import com.lornera.duilu.rongyun.message.AddFriendMessageProvider;
import com.lornera.duilu.rongyun.message.DeAddFriendRequestMessage;
import com.lornera.duilu.rongyun.message.DeAppSystemMessage;
import com.lornera.duilu.rongyun.message.DeRecommendProjectMessage;
import com.lornera.duilu.rongyun.message.RecommendProjectMessageProvider;
import com.lornera.duilu.utils.LogUtils;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 融云
 */
public class RongInstance {

    /**
     * Set by SosoLocationProvider each time a location is requested; only the latest callback is
     * kept.
     */
    private RongIM.LocationProvider.LocationCallback locationCallback;
    /**
     * volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile RongInstance instance;

    private Context context;
    private SharedPreferences prefs;
    /**
     * A list rather than a set, so isFriend is a linear search and addFriend checks for duplicates
     * itself.
     */
    private ArrayList<String> friendIds = new ArrayList<String>();
    /**
     * Keyed by user id; a later save for the same id replaces the earlier entry.
     */
    private HashMap<String, UserInfo> userInfoMap = new HashMap<String, UserInfo>();

    /**
     * One worker thread for every preference write, keeping the writes in submission order.
     */
    private ExecutorService executor = null;

    /**
     * Reached only through getInstance; it uses the application context, so the singleton holds no
     * Activity.
     */
    private RongInstance() {
        // 设置地理位置提供者
        RongIM.setLocationProvider(new SosoLocationProvider());

        context = MainApplication.getContext();
        executor = Executors.newSingleThreadExecutor();
        prefs = context.getSharedPreferences("userinfos", Context.MODE_PRIVATE);

        // userinfo
        String infoString = prefs.getString("relation_userinfos", "");
        // An empty stored string makes the JSONArray constructor throw, which on first run is
        // caught here and leaves the map empty.
        try {
            JSONArray jsonArray = new JSONArray(infoString);
            if (jsonArray != null && jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Per-entry catch: an entry missing "id" is skipped while the rest still load;
                    // missing name or uri fall back to "" through optString.
                    try {
                        JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                        String userId = jsonObject.getString("id");
                        String userName = jsonObject.optString("name");
                        String userImageUri = jsonObject.optString("uri");
                        UserInfo userInfo = new UserInfo(userId, userName, Uri.parse(userImageUri));
                        userInfoMap.put(userId, userInfo);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // friend
        String friendString = prefs.getString("friend_ids", "");
        try {
            JSONArray jsonArray = new JSONArray(friendString);
            if (jsonArray != null && jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    friendIds.add(jsonArray.getString(i));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The lock is taken only while the instance is still null, and the second check stops two
     * threads from both building one.
     */
    public static RongInstance getInstance() {
        if (instance == null) {
            synchronized (RongInstance.class) {
                if (instance == null)
                    instance = new RongInstance();
            }
        }
        return instance;
    }

    /**
     * 连接融云服务器
     */
    public void connect() {
        // Runs on every call, before and regardless of the login check, with no listener, so its
        // result is not awaited.
        RongApi.syncFriends(null);

        Boolean isLogin = AccountsManager.getInstance().isLoggedIn();
        final String userId = AccountsManager.getInstance().getUserId();
        if (isLogin && !TextUtils.isEmpty(userId)) {
            // A cached token connects at once; without one the server is asked first and the
            // connect happens in its success callback.
            final String rongyunToken = RongApi.getRongToken(userId);
            if (!TextUtils.isEmpty(rongyunToken)) {
                connectWithToken(userId, rongyunToken);
            } else {
                requestRongToken(userId);
            }
        }
    }

    private void requestRongToken(final String userId) {
        LogUtils.log("RongInstance", "getRongyunToken: userId = " + userId);
        RongApi.requestRongToken(userId, new ChatFrequencyListener() {
            @Override
            public void onSuccess(String rongyunToken) {
                connectWithToken(userId, rongyunToken);
            }

            @Override
            public void onFailure(String errMsg) {
                LogUtils.log("RongInstance", "getTokenFromServer failure");
            }
        });
    }

    /**
     * On a rejected token this asks the server for a new one and calls itself again with it, after
     * RongApi has cached it. The userId used inside onTokenIncorrect is this method's parameter,
     * not the one onSuccess receives.
     */
    private void connectWithToken(final String userId, final String rongyunToken) {
        LogUtils.log("RongInstance", "connectToRongCloud: userId = " + userId);
        RongIM.connect(rongyunToken, new RongIMClient.ConnectCallback() {
            @Override
            public void onSuccess(String userId) {
                LogUtils.log("RongInstance", "RongIM connect : onSuccess");
                ConnectionSync.getInstance().sync();
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                LogUtils.log("RongInstance", "RongIM connect : onError");
            }

            @Override
            public void onTokenIncorrect() {
                LogUtils.log("RongInstance", "RongIM connect : onTokenIncorrect");
                RongApi.requestNewRongToken(userId, new ChatFrequencyListener() {
                    @Override
                    public void onSuccess(String rongyunToken) {
                        connectWithToken(userId, rongyunToken);
                    }

                    @Override
                    public void onFailure(String errMsg) {
                        LogUtils.log("RongInstance", "getNewTokenFromServer failure");
                    }
                });
            }
        });
    }

    /**
     * 自定义消息类型注册
     */
    public void registerMessageTypes() {
        // 消息类。
        try {
            // One try covers all five registrations, so an exception in one skips every
            // registration after it.
            RongIM.registerMessageType(DeAddFriendRequestMessage.class);
            RongIM.registerMessageType(DeRecommendProjectMessage.class);
            RongIM.registerMessageType(DeAppSystemMessage.class);

            // 消息展示
            RongIM.registerMessageTemplate(new AddFriendMessageProvider());
            RongIM.registerMessageTemplate(new RecommendProjectMessageProvider());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*********romim 好友管理**********/

    public boolean isFriend(String relateUserId) {
        return friendIds.contains(relateUserId);
    }

    /**
     * Does nothing for an id already present, so repeated adds neither duplicate the entry nor
     * queue another write.
     */
    public void addFriend(String relateUserId) {
        if (isFriend(relateUserId) == false) {
            friendIds.add(relateUserId);
            saveFriendIds();
        }
    }

    /**
     * Returns a copy, so callers can change it without affecting the stored list.
     */
    public ArrayList<String> getFriendIds() {
        return new ArrayList<String>(friendIds);
    }

    public void clearFriends() {
        friendIds.clear();
        saveFriendIds();
    }

    /**
     * Called by addFriend and clearFriends; a syncFriends returning three friends queues four
     * writes, the empty list and then one per add, and the last one stores all three.
     */
    public void saveFriendIds() {
        // Writes go through the single-thread executor, so they run in submission order and
        // commit() blocks that thread, not the caller. The list is copied when the task is
        // submitted, so it stores the state at that moment.
        final JSONArray snapshot = new JSONArray(friendIds);
        executor.submit(new Runnable() {
            @Override
            public void run() {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("friend_ids", snapshot.toString());
                editor.commit();
            }
        });
    }

    /*********userinfos**********/

    public void saveUserInfo(UserInfo userInfo) {
        // An empty id is ignored. The whole map is copied after the update, and the task rewrites
        // every stored entry, not just the changed one.
        if (TextUtils.isEmpty(userInfo.getUserId()) == false) {
            userInfoMap.put(userInfo.getUserId(), userInfo);
            final HashMap<String, UserInfo> snapshot = new HashMap<String, UserInfo>(userInfoMap);

            executor.submit(new Runnable() {
                @Override
                public void run() {
                    JSONArray jsonArray = new JSONArray();
                    Set<String> keys = snapshot.keySet();
                    Iterator<String> iterator = keys.iterator();
                    while (iterator.hasNext()) {
                        UserInfo userInfo = snapshot.get(iterator.next());
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("id", userInfo.getUserId());
                            jsonObject.put("name", userInfo.getName());
                            // The portrait goes in as a Uri object; the constructor reads this
                            // field back with Uri.parse.
                            jsonObject.put("uri", userInfo.getPortraitUri());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        jsonArray.put(jsonObject);
                    }

                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("relation_userinfos", jsonArray.toString());
                    editor.commit();
                }
            });
        }
    }

    public void refreshUserInfo(UserInfo userInfo) {
        saveUserInfo(userInfo);
    }

    /**
     * A copy of the keys, so later saves do not change the returned set.
     */
    public Set<String> getUserIds() {
        return new HashSet<String>(userInfoMap.keySet());
    }

    public UserInfo getUserInfo(String relateId) {
        return userInfoMap.get(relateId);
    }

    /**
     * Returns null when the id has no cached entry, and "" for an entry built from a missing
     * server name.
     */
    public String getUserName(String relateId) {
        String relateName = null;
        UserInfo info = getUserInfo(relateId);
        if (info != null) {
            relateName = info.getName();
        }
        return relateName;
    }

    /*********sosolocation**********/

    class SosoLocationProvider implements RongIM.LocationProvider {
        /**
         * Keeps the callback on the singleton and opens SOSOLocationActivity;
         * FLAG_ACTIVITY_NEW_TASK is needed because the given context may not be an Activity.
         */
        @Override
        public void onStartLocation(Context context, RongIM.LocationProvider.LocationCallback locationCallback) {
            RongInstance.getInstance().setLocationCallback(locationCallback);
            Intent intent = new Intent(context, SOSOLocationActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public RongIM.LocationProvider.LocationCallback getLocationCallback() {
        return locationCallback;
    }

    public void setLocationCallback(RongIM.LocationProvider.LocationCallback locationCallback) {
        this.locationCallback = locationCallback;
    }
}
