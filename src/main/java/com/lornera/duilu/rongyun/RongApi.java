/*
 * Wraps the app server calls behind the chat layer: fetching and caching a per-user chat token,
 * pulling one user's name and avatar, rebuilding the friend list, and posting friend and product
 * requests. Tokens are cached through PrefsUtils under a key built from the user id. Both token
 * requests store any non-empty token before passing it to the listener. Friend and user data from
 * the server go into the RongInstance singleton, which keeps them in memory and persists them.
 */
package com.lornera.duilu.rongyun;

import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.RequestParams;
import com.lornera.duilu.model.HttpResponse;
import com.lornera.duilu.network.ApiUrls;
import com.lornera.duilu.network.HttpRequests;
import com.lornera.duilu.network.ResponseCallback;
import com.lornera.duilu.utils.PrefsUtils;

import io.rong.imlib.model.UserInfo;

/**
 * Static server helpers. Results come back through ChatFrequencyListener: onSuccess carries a
 * token or "", and onFailure carries the error text. Any listener may be null.
 */
public class RongApi {

    /**
     * Reads the token cached by saveRongToken; for userId "42" the key is "userid_42". An empty or
     * null id returns "" without reading preferences, and a missing entry also yields "", so
     * callers test the result with TextUtils.isEmpty.
     */
    public static String getRongToken(String userId) {
        if (TextUtils.isEmpty(userId))
            return "";

        return PrefsUtils.getString("userid_" + userId, "");
    }

    /**
     * Stores only when both id and token are non-empty, so an empty server value never overwrites
     * a token already cached for that user.
     */
    public static void saveRongToken(String userId, String rongyunToken) {
        if (TextUtils.isEmpty(userId) == false && TextUtils.isEmpty(rongyunToken) == false) {
            PrefsUtils.putString("userid_" + userId, rongyunToken);
        }
    }

    /**
     * Posts is_new=0 through doPost. A non-empty rongyun_token is cached before onSuccess fires,
     * so a later getRongToken for the same user finds it.
     */
    public static void requestRongToken(final String userId, final ChatFrequencyListener rongCallBack) {
        String getTokenUrl = ApiUrls.ycTokenUrl;
        RequestParams params = new RequestParams();
        params.add("is_new", "0");
        HttpRequests.doPost(getTokenUrl, params, new ResponseCallback() {
            @Override
            public void onSuccess(int statusCode, HttpResponse response) {
                // response.data is a fastjson object whose getString returns null for an absent
                // key, which the isEmpty check treats like an empty token.
                String rongyunToken = response.data.getString("rongyun_token");
                if (!TextUtils.isEmpty(rongyunToken)) {
                    saveRongToken(userId, rongyunToken);
                    if (rongCallBack != null) {
                        rongCallBack.onSuccess(rongyunToken);
                    }
                    return;
                }
                // A reply without a token is reported as onFailure with empty text, while
                // transport failures below pass the server's response text instead.
                if (rongCallBack != null) {
                    rongCallBack.onFailure("");
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable error, String response) {
                if (rongCallBack != null) {
                    rongCallBack.onFailure(response);
                }
            }
        });
    }

    /**
     * Same flow as requestRongToken but sends is_new=1 through doSyncPost; RongInstance calls it
     * when the chat service rejects a token, and the token it returns replaces the cached one.
     */
    public static void requestNewRongToken(final String userId, final ChatFrequencyListener rongCallBack) {
        String getTokenUrl = ApiUrls.ycTokenUrl;
        RequestParams params = new RequestParams();
        params.add("is_new", "1");
        HttpRequests.doSyncPost(getTokenUrl, params, new ResponseCallback() {
            @Override
            public void onSuccess(int statusCode, HttpResponse response) {
                String rongyunToken = response.data.getString("rongyun_token");
                if (!TextUtils.isEmpty(rongyunToken)) {
                    saveRongToken(userId, rongyunToken);
                    if (rongCallBack != null) {
                        rongCallBack.onSuccess(rongyunToken);
                    }
                    return;
                }
                if (rongCallBack != null) {
                    rongCallBack.onFailure("");
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable error, String response) {
                if (rongCallBack != null) {
                    rongCallBack.onFailure(response);
                }
            }
        });
    }

    /**
     * The returned object starts with the given id, an empty name and an empty portrait Uri. On
     * success the callback fills that same object in place and saves it into RongInstance; on
     * failure it stays the empty placeholder and nothing is saved.
     */
    public static UserInfo fetchUserInfo(final String relateUserId) {
        final UserInfo userInfo = new UserInfo(relateUserId, "", Uri.parse(""));
        String url = ApiUrls.friendInfoUrl;
        RequestParams requestParams = new RequestParams();
        requestParams.add("related_user_id", relateUserId);
        HttpRequests.doSyncPost(url, requestParams, new ResponseCallback() {
            @Override
            public void onSuccess(int statusCode, HttpResponse response) {
                String name = response.data.getString("user_name");
                String uri = response.data.getString("user_avatar");
                // Null fields become "" so setName and Uri.parse always receive a string.
                name = (name == null ? "" : name);
                uri = (uri == null ? "" : uri);
                userInfo.setName(name);
                userInfo.setPortraitUri(Uri.parse(uri));
                RongInstance.getInstance().saveUserInfo(userInfo);
            }

            @Override
            public void onFailure(int statusCode, Throwable error, String response) {
            }
        });

        return userInfo;
    }

    /**
     * Replaces the local friend list with the server's list and refreshes each friend's cached
     * name and avatar. onSuccess("") is sent even when "list" is missing, in which case the local
     * friend list ends up empty.
     */
    public static void syncFriends(final ChatFrequencyListener rongCallBack) {
        String url = ApiUrls.friendInfoListUrl;
        HttpRequests.doPost(url, null, new ResponseCallback() {
            @Override
            public void onSuccess(int statusCode, HttpResponse response) {
                // Clearing before adding drops friends the server no longer returns; the clear and
                // each add queue their own preference write in RongInstance.
                RongInstance.getInstance().clearFriends();

                JSONArray jsonArray = response.data.getJSONArray("list");
                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.size(); i++) {
                        // An entry that is not a JSON object is logged and skipped without
                        // stopping the rest of the list.
                        try {
                            JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                            String relateUserId = jsonObject.getString("user_id");
                            String relateUserName = jsonObject.getString("user_name");
                            String relateUserAvatar = jsonObject.getString("user_avatar");
                            // Entries with an empty user_id are skipped; three entries where one
                            // lacks user_id leave two friends.
                            if (TextUtils.isEmpty(relateUserId) == false) {
                                relateUserName = (relateUserName == null ? "" : relateUserName);
                                relateUserAvatar = (relateUserAvatar == null ? "" : relateUserAvatar);
                                UserInfo userInfo = new UserInfo(relateUserId, relateUserName, Uri.parse(relateUserAvatar));
                                RongInstance.getInstance().addFriend(relateUserId);
                                RongInstance.getInstance().saveUserInfo(userInfo);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                if (rongCallBack != null) {
                    rongCallBack.onSuccess("");
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable error, String response) {
                if (rongCallBack != null) {
                    rongCallBack.onFailure(response);
                }
            }
        });
    }

    /**
     * Only posts the request; the local friend list is not touched here and changes on the next
     * syncFriends.
     */
    public static void addFriend(String relateUserId, final ChatFrequencyListener rongCallBack) {
        String url = ApiUrls.addFriendUrl;
        RequestParams requestParams = new RequestParams();
        requestParams.add("related_user_id", relateUserId);
        HttpRequests.doPost(url, requestParams, new ResponseCallback() {
            @Override
            public void onSuccess(int statusCode, HttpResponse response) {
                if (rongCallBack != null) {
                    rongCallBack.onSuccess("");
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable error, String response) {
                if (rongCallBack != null) {
                    rongCallBack.onFailure(response);
                }
            }
        });
    }

    /**
     * Posts the user and product ids to the chat endpoint; the listener gets onSuccess("") or the
     * failure text, and nothing is read from the reply.
     */
    public static void recommendProduct(String userID, String pID, final ChatFrequencyListener rongCallBack) {
        String url = ApiUrls.addChatUrl;
        RequestParams requestParams = new RequestParams();
        requestParams.add("user_id", userID);
        requestParams.add("product_id", pID);
        HttpRequests.doPost(url, requestParams, new ResponseCallback() {
            @Override
            public void onSuccess(int statusCode, HttpResponse response) {
                if (rongCallBack != null) {
                    rongCallBack.onSuccess("");
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable error, String response) {
                if (rongCallBack != null) {
                    rongCallBack.onFailure(response);
                }
            }
        });
    }
}
