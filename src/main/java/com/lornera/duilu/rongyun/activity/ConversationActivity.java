/*
 * Hosts the RongIM private chat screen: onCreate adds a ConversationFragment, reads targetId and
 * title from the launch Uri, sets the title, registers a receiver for friend-request acceptance
 * and records a chat-count analytics event. When the peer is not a friend, the keyboard starts
 * hidden, and once the window has focus a bottom popup mask is shown. The receiver or onDestroy
 * later removes that mask. targetId is shared by the receiver, the focus check and the frequency
 * counter.
 */
package com.lornera.duilu.rongyun.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.umeng.analytics.MobclickAgent;
import com.lornera.duilu.R;
import com.lornera.duilu.activity.base.BaseActivity;
import com.lornera.duilu.rongyun.ChatFrequencyManager;
import com.lornera.duilu.rongyun.RongInstance;
import com.lornera.duilu.ui.TitleView;
import com.lornera.duilu.utils.AppUtils;

import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationFragment;

/**
 * 单聊界面
 */
public class ConversationActivity extends BaseActivity {
    PopupWindow maskPopup;
    TitleView titleView;
    String targetId;
    private ConversationFragment conversationFragment = null;
    private BroadcastReceiver friendRequestReceiver = null;
    private int maskHeight = 50;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rongyun_conversation);
        // With no RongIM client the activity finishes at once and leaves the fragment, title and
        // receiver unset, so friendRequestReceiver stays null.
        if (RongIM.getInstance().getRongIMClient() == null) {
            finish();
        } else {
            conversationFragment = new ConversationFragment();
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.im_conversation, conversationFragment);
            // commitAllowingStateLoss lets the fragment be added even after state has been saved,
            // at the cost of the transaction not being kept across a restore.
            ft.commitAllowingStateLoss();
            titleView  = (TitleView) findViewById(R.id.titleView);
            Intent intent = this.getIntent();
            // targetId and title come from query parameters of the launch Uri; without a Uri
            // targetId stays null and the title keeps its layout value.
            if (intent != null && intent.getData() != null) {
                targetId = intent.getData().getQueryParameter("targetId");
                String title = intent.getData().getQueryParameter("title");
                // 非好友时隐藏软键盘
                if (!RongInstance.getInstance().isFriend(targetId)) {
                    this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                }

                // An explicit title wins; otherwise the name RongInstance holds for targetId is
                // used, and an empty lookup leaves the title unchanged.
                if (TextUtils.isEmpty(title)) {
                    String targetName = RongInstance.getInstance().getUserName(targetId);
                    if (!TextUtils.isEmpty(targetName)) titleView.setTitle(targetName);
                } else {
                    titleView.setTitle(title);
                }
            }
            friendRequestReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String userId = intent.getStringExtra("userid_data");
                    // Only broadcasts whose "userid_data" extra matches this chat's targetId lift
                    // the mask; TextUtils.equals also treats two nulls as equal.
                    if(TextUtils.equals(targetId, userId)) {
                        dismissMask();
                        onFriendRequestAccepted();
                    }
                }
            };
            IntentFilter intentFilter = new IntentFilter("receive_agree_friend_request_action");
            // Registered only on the connected path; onDestroy unregisters it.
            this.registerReceiver(friendRequestReceiver, intentFilter);
            /**
             * 统计某个用户聊天频率
             */
            int c = ChatFrequencyManager.getInstance().getFrequency(targetId);
            MobclickAgent.onEventValue(this, "300200", null, c+1);
            ChatFrequencyManager.getInstance().incrementFrequency(targetId);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Waiting for window focus means the window is attached, which PopupWindow.showAtLocation
        // needs. Focus returns after dialogs and other activities close, so this runs repeatedly
        // and relies on showMask's isShowing guard.
        if(hasFocus) {
            // 非好友时在底部显示提示遮罩
            if(!RongInstance.getInstance().isFriend(targetId)) {
                showMask(this, titleView);
            }
        }
    }

    private void showMask(Context context, View parent) {
        // A new popup is inflated on each call unless the current one is still visible.
        if (maskPopup != null && maskPopup.isShowing()) return;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.conversation_mask_layout, null, true);
        // Full width and maskHeight dp tall (50 dp, converted to pixels by AppUtils.dp2px).
        // Passing false makes the popup non-focusable, so input stays with the chat.
        maskPopup = new PopupWindow(v, LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.dp2px(this, maskHeight), false);
        maskPopup.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Does nothing when no popup exists or it is already hidden, so the receiver and onDestroy can
     * both call it.
     */
    public void dismissMask() {
        if (maskPopup != null && maskPopup.isShowing()) maskPopup.dismiss();
    }

    public void onFriendRequestAccepted() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers the early-finish path, where no receiver was registered.
        // Dismissing the popup here keeps it from outliving the activity's window.
        if (friendRequestReceiver != null) this.unregisterReceiver(friendRequestReceiver);
        dismissMask();
    }
}
