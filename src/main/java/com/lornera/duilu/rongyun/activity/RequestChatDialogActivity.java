/*
 * Lets the user send a chat-invitation request to a target user. onCreate reads targetId,
 * targetName and targetImage from intent extras, then initViews registers the target as RongIM
 * UserInfo, shows the avatar and name, and wires the cancel and send buttons. Sending non-empty
 * text sets RESULT_OK, sends a DeAddFriendRequestMessage as a private message and finishes without
 * waiting. The send callback then clears the conversation's unread status and shows a success or
 * failure toast.
 */
package com.lornera.duilu.rongyun.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.lornera.duilu.R;
import com.lornera.duilu.activity.base.BaseActivity;
import com.lornera.duilu.rongyun.RongInstance;
import com.lornera.duilu.rongyun.message.DeAddFriendRequestMessage;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

/**
 * 约谈请求发送
 */
public class RequestChatDialogActivity extends BaseActivity {
    private String targetId;
    private String targetName;
    private String targetImage;
    private ImageView avatarView;
    private TextView nameView;
    private EditText inputView;
    private ImageButton cancelButton;
    private Button sendButton;
    private ImageLoader imageLoader;
    /**
     * The avatar is cached in memory and on disk and decoded as RGB_565, which uses two bytes per
     * pixel against four for ARGB_8888. The default head icon shows while loading, on failure and
     * for an empty Uri.
     */
    private DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
            .cacheOnDisk(true).cacheInMemory(true)
            .showImageForEmptyUri(R.drawable.userhead_default_icon)
            .showImageOnFail(R.drawable.userhead_default_icon)
            .showImageOnLoading(R.drawable.userhead_default_icon)
            .displayer(new SimpleBitmapDisplayer()).bitmapConfig(Bitmap.Config.RGB_565).build();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.request_chat_dialog);
        Intent intent = this.getIntent();
        // The three extras are read unchecked and shared by initViews and the send callback.
        targetId = intent.getStringExtra("targetId");
        targetName = intent.getStringExtra("targetName");
        targetImage = intent.getStringExtra("targetImage");
        imageLoader = ImageLoader.getInstance();
        initViews();
    }

    private void initViews() {
        avatarView = (ImageView) findViewById(R.id.image);
        nameView = (TextView) findViewById(R.id.name);
        inputView = (EditText) findViewById(R.id.input);
        cancelButton = (ImageButton) findViewById(R.id.cancel);
        sendButton = (Button) findViewById(R.id.send);
        // Registers the target with RongInstance, the same holder ConversationActivity queries
        // through getUserName for its fallback title.
        UserInfo userInfo = new UserInfo(targetId, targetName, Uri.parse(targetImage));
        RongInstance.getInstance().saveUserInfo(userInfo);
        imageLoader.displayImage(targetImage, avatarView, displayOptions);
        nameView.setText(targetName);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String input = inputView.getText().toString();
                // Empty input only shows a prompt and keeps the dialog open; whitespace-only text
                // counts as non-empty because TextUtils.isEmpty does not trim.
                if(TextUtils.isEmpty(input)) {
                    Toast.makeText(RequestChatDialogActivity.this, "请输入约谈意向信息", Toast.LENGTH_SHORT).show();
                } else {
                    // RESULT_OK is set before the asynchronous send, so it means a send was
                    // attempted, not that it succeeded. Only an exception thrown synchronously in
                    // sendAddFriendRequest replaces it with RESULT_CANCELED before finish runs.
                    setResult(RESULT_OK);
                    sendAddFriendRequest(input);
                    finish();
                }
            }
        });
    }

    private void sendAddFriendRequest(String input) {
        try {
            // When there is no client, the method returns without sending or showing a toast.
            if (RongIM.getInstance().getRongIMClient() != null) {
                DeAddFriendRequestMessage requestMessage = new DeAddFriendRequestMessage(input);
                // Sends to targetId as a PRIVATE conversation; the two empty strings fill the push
                // content and push data parameters.
                RongIM.getInstance().getRongIMClient().sendMessage(Conversation.ConversationType.PRIVATE, targetId, requestMessage, "", "", new RongIMClient.SendMessageCallback() {
                    @Override
                    public void onSuccess(Object o) {
                        // The callback's Object is cast to the Integer message id, which
                        // handleSent does not use.
                        handleSent((Integer) o);
                    }

                    public void handleSent(Integer id) {
                        RongIM.getInstance().getRongIMClient().clearMessagesUnreadStatus(Conversation.ConversationType.PRIVATE, targetId);
                        showSendSuccess();
                    }

                    @Override
                    public void onError(Integer integer, RongIMClient.ErrorCode errorCode) {
                        // Every error code leads to the same failure toast; the code itself is not
                        // inspected.
                        showSendFailed();
                    }
                });
            }
        } catch (Exception e) {
            // Exceptions while building or sending cancel the result and show the failure toast.
            e.printStackTrace();
            setResult(RESULT_CANCELED);
            showSendFailed();
        }
    }

    private void showSendFailed() {
        Toast.makeText(this, "约谈请求发送失败", Toast.LENGTH_SHORT).show();
    }

    private void showSendSuccess() {
        Toast.makeText(this, "约谈请求发送成功", Toast.LENGTH_SHORT).show();
    }
}
