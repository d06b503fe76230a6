/*
 * Counts how many times the current user has chatted with each target, kept in the private
 * SharedPreferences file "ChatFrequency". The key is the user id, "_" and the target id. The
 * lazily created singleton reads the application context once. getFrequency reads a count and
 * incrementFrequency writes one.
 */
package com.lornera.duilu.rongyun;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.lornera.duilu.MainApplication;
import com.lornera.duilu.base.AccountsManager;

/**
 * 聊天频率管理
 */

public class ChatFrequencyManager {

    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed
     * instance.
     */
    private static volatile ChatFrequencyManager instance;

    private SharedPreferences preferences;
    private Context context;

    private ChatFrequencyManager() {
        this.context = MainApplication.getContext();
        preferences = context.getSharedPreferences("ChatFrequency", Context.MODE_PRIVATE);
    }


    public static ChatFrequencyManager getInstance() {
        if (instance == null) {
            synchronized (ChatFrequencyManager.class) {
                if (instance == null)
                    instance = new ChatFrequencyManager();
            }
        }
        return instance;
    }

    /**
     * Returns 0 for an empty or null targetId, or when no count is stored. For example, user "u1"
     * and target "t9" read key "u1_t9".
     */
    public int getFrequency(String targetId) {
        int frequency = 0;
        if (!TextUtils.isEmpty(targetId)) {
            String curUid = AccountsManager.getInstance().getUserId();
            frequency = preferences.getInt(curUid + "_" + targetId, 0);
        }
        return frequency;
    }

    /**
     * Reads, adds one and writes back, so "u1_t9" at 2 becomes 3. An empty targetId does nothing.
     */
    public void incrementFrequency(String targetId) {
        if (!TextUtils.isEmpty(targetId)) {
            String curUid = AccountsManager.getInstance().getUserId();
            int curFrequency = preferences.getInt(curUid + "_" + targetId, 0);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt(curUid + "_" + targetId, ++curFrequency);
            // commit writes synchronously, and its boolean result is ignored.
            editor.commit();
        }
    }

}
