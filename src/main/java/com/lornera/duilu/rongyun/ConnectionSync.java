/*
 * A lazily created singleton. sync() installs a receive listener and a user info provider on
 * RongIM, and the listener takes only messages whose content is a DeAppSystemMessage.
 */
package com.lornera.duilu.rongyun;

import com.lornera.duilu.rongyun.message.DeAppSystemMessage;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

/**
 * Run once the chat connection is made: system messages that arrive go to SystemMsgManager, and
 * the chat screens get the users' names from RongInstance's cache, else from the server.
 */
public class ConnectionSync {

    /**
     * volatile with the double null check lets threads see a fully built instance without taking
     * the lock; the second check stops two threads that both saw null from creating two.
     */
    private static volatile ConnectionSync instance;

    public static ConnectionSync getInstance() {
        if (instance == null) {
            synchronized (ConnectionSync.class) {
                if (instance == null)
                    instance = new ConnectionSync();
            }
        }
        return instance;
    }

    public void sync() {
        RongIM.setOnReceiveMessageListener(new RongIMClient.OnReceiveMessageListener() {
            @Override
            public boolean onReceived(Message message, int left) {
                if (message.getContent() instanceof DeAppSystemMessage) {
                    SystemMsgManager.getInstance().onReceiveSystemMessage((DeAppSystemMessage) message.getContent());
                    return true;
                }
                return false;
            }
        });
        RongIM.setUserInfoProvider(new RongIM.UserInfoProvider() {
            @Override
            public UserInfo getUserInfo(String userId) {
                UserInfo userInfo = RongInstance.getInstance().getUserInfo(userId);
                // On a cache miss this falls back to RongApi.fetchUserInfo; the true passed below
                // asks RongIM to cache what the provider returns.
                return userInfo != null ? userInfo : RongApi.fetchUserInfo(userId);
            }
        }, true);
    }
}
