/*
 * Draws a friend-request message as a chat bubble whose background and title follow the message
 * direction, with the request text underneath. An incoming request from someone not yet a friend
 * gets an accept button that calls RongApi.addFriend; on success it sends an agreement system
 * message, records the sender as a friend, hides the button and, when the host is a
 * ConversationActivity, removes its mask and reports the acceptance. newView builds the holder
 * that bindView later reads from the view's tag, and the conversation-list summary is a fixed
 * string.
 */
package com.lornera.duilu.rongyun.message;

import android.app.Activity;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lornera.duilu.R;
import com.lornera.duilu.rongyun.ChatFrequencyListener;
import com.lornera.duilu.rongyun.RongApi;
import com.lornera.duilu.rongyun.RongInstance;
import com.lornera.duilu.rongyun.SystemMsgManager;
import com.lornera.duilu.rongyun.activity.ConversationActivity;
import com.lornera.duilu.base.AccountsManager;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Message;

/**
 * The annotation ties this provider to DeAddFriendRequestMessage and asks the chat list to show
 * the sender's portrait beside an uncentered bubble.
 */
@ProviderTag(messageContent = DeAddFriendRequestMessage.class, showPortrait = true, centerInHorizontal = false, showProgress = true)
public class AddFriendMessageProvider extends IContainerItemProvider.MessageProvider<DeAddFriendRequestMessage> {

    /**
     * Filled once per inflated view in newView and reused on every later bind of that view.
     */
    class AddFriendViewHolder {
        RelativeLayout background;
        TextView titleView;
        TextView msgView;
        Button acceptButton;
    }

    /**
     * Each framework callback forwards to a public method with the same arguments.
     */
    @Override
    public void bindView(View v, int position, DeAddFriendRequestMessage content, UIMessage message) {
        bindAddFriendView(v, position, content, message);
    }

    @Override
    public Spannable getContentSummary(DeAddFriendRequestMessage data) {
        return buildSummary(data);
    }

    @Override
    public void onItemClick(View v, int position, DeAddFriendRequestMessage content, UIMessage message) {
        handleItemClick(v, position, content, message);
    }

    @Override
    public void onItemLongClick(View v, int position, DeAddFriendRequestMessage content, UIMessage message) {
        handleItemLongClick(v, position, content, message);

    }

    public void bindAddFriendView(View v, int position, DeAddFriendRequestMessage content, UIMessage message) {

        // The tag must be the AddFriendViewHolder attached in newView; a view from elsewhere would
        // fail this cast.
        AddFriendViewHolder holder = (AddFriendViewHolder) v.getTag();

        if (content != null) {
            if (message.getMessageDirection() == Message.MessageDirection.SEND) {
                holder.background.setBackgroundResource(R.drawable.im_send_background);
                final String tipsStr = v.getContext().getResources().getString(R.string.send_chat_request);
                holder.titleView.setText(tipsStr);
            } else {
                holder.background.setBackgroundResource(R.drawable.im_receive_background);
                final String receiveStr = v.getContext().getResources().getString(R.string.receive_chat_request);
                holder.titleView.setText(receiveStr);
            }
            // Fake bold thickens the stroke of the current font instead of switching to a bold
            // typeface.
            holder.titleView.getPaint().setFakeBoldText(true);
            // Empty text is cleared explicitly so a recycled view does not keep the previous
            // message's text.
            if (!TextUtils.isEmpty(content.getContent())) {
                holder.msgView.setText(content.getContent());
            } else {
                holder.msgView.setText("");
            }
            // Captured by the click listener below so the request it accepts is this message's
            // sender.
            final String sendUserId = message.getSenderUserId();
            // Received requests from non-friends can be accepted directly
            if (message.getMessageDirection() == Message.MessageDirection.RECEIVE
                    && !RongInstance.getInstance().isFriend(sendUserId)) {
                holder.acceptButton.setVisibility(View.VISIBLE);
                holder.acceptButton.setGravity(Gravity.CENTER);
                // A fresh listener per bind replaces whatever listener the recycled button had.
                holder.acceptButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(final View v) {
                        // The outcome is reported through ChatFrequencyListener. onFailure
                        // only shows a short toast. onSuccess performs the acceptance.
                        RongApi.addFriend(sendUserId, new ChatFrequencyListener() {

                            @Override
                            public void onFailure(String errmsg) {
                                Toast.makeText(v.getContext(), "网络异常", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onSuccess(String errmsg) {
                                if (v == null) {
                                    return;
                                }

                                // The agreement text is formatted with the current user's name
                                // from AccountsManager.
                                String needSend = v.getContext().getString(R.string.agree_friend_system_msg,
                                        AccountsManager.getInstance().getUser().getUserName());
                                // Sends the text from the current user to the requester; the last
                                // argument is passed as null.
                                SystemMsgManager.getInstance().sendFriendAgree(needSend,
                                        AccountsManager.getInstance().getUserId(), sendUserId, null);
                                // Recording the friend locally makes isFriend true for this
                                // sender, so later binds of its requests hide the button.
                                RongInstance.getInstance().addFriend(sendUserId);
                                holder.acceptButton.setVisibility(View.GONE);
                                // Only a ConversationActivity host has its mask dismissed and is
                                // told the request was accepted.
                                Activity activity = (Activity) v.getContext();
                                if (activity instanceof ConversationActivity) {
                                    ((ConversationActivity) activity).dismissMask();
                                    ((ConversationActivity) activity).onFriendRequestAccepted();
                                }
                            }
                        });
                    }
                });
            } else {
                // Hiding the button and dropping its listener stops a recycled view from offering
                // acceptance for an earlier row.
                holder.acceptButton.setVisibility(View.GONE);
                holder.acceptButton.setOnClickListener(null);
            }
        }
    }

    /**
     * The summary is the same fixed text for every request; data is not read.
     */
    public Spannable buildSummary(DeAddFriendRequestMessage data) {
        Spannable spannable = new SpannableString("约谈请求消息");
        return spannable;
    }

    /**
     * Taps on the bubble do nothing; handleItemLongClick is likewise empty.
     */
    public void handleItemClick(View v, int position, DeAddFriendRequestMessage content, UIMessage message) {

    }

    public void handleItemLongClick(View v, int position, DeAddFriendRequestMessage content, UIMessage message) {

    }

    @Override
    public View newView(final Context context, ViewGroup group) {
        // Inflating with a null parent leaves the root's XML layout params unapplied.
        View view = LayoutInflater.from(context).inflate(R.layout.custom_add_friend_message, null);
        AddFriendViewHolder holder = new AddFriendViewHolder();
        holder.background = (RelativeLayout) view.findViewById(R.id.add_friend_background);
        holder.titleView = (TextView) view.findViewById(R.id.title);
        holder.msgView = (TextView) view.findViewById(R.id.msg);
        holder.acceptButton = (Button) view.findViewById(R.id.accept);
        view.setTag(holder);
        return view;
    }
}
