/*
 * Draws a project-recommendation message as a chat bubble holding an image loaded from the
 * message's URL, a direction-dependent title and background, and the recommendation summary. For
 * an incoming recommendation from someone not yet a friend, an accept button calls
 * RongApi.addFriend, and success runs the same sequence used for friend requests: send an
 * agreement system message, record the friendship, hide the button and notify a hosting
 * ConversationActivity. newView builds the holder that bindView reads from the view's tag; the
 * list summary is fixed text.
 */
package com.lornera.duilu.rongyun.message;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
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
 * The annotation binds this provider to DeRecommendProjectMessage content with the sender's
 * portrait shown and the bubble not centered.
 */
@ProviderTag(messageContent = DeRecommendProjectMessage.class, showPortrait = true, centerInHorizontal = false, showProgress = true)
public class RecommendProjectMessageProvider extends IContainerItemProvider.MessageProvider<DeRecommendProjectMessage> {

    /**
     * Holds one bubble's child views, looked up once in newView.
     */
    class RecommendProjectViewHolder {
        LinearLayout background;
        TextView titleView;
        ImageView image;
        TextView contentView;
        Button acceptButton;
    }

    /**
     * Framework callbacks forward to public methods taking identical arguments.
     */
    @Override
    public void bindView(View v, int position, DeRecommendProjectMessage content, UIMessage message) {
        bindRecommendView(v, position, content, message);
    }

    @Override
    public Spannable getContentSummary(DeRecommendProjectMessage data) {
        return buildSummary(data);
    }

    @Override
    public void onItemClick(View v, int position, DeRecommendProjectMessage content, UIMessage message) {
        handleItemClick(v, position, content, message);
    }

    @Override
    public void onItemLongClick(View v, int position, DeRecommendProjectMessage content, UIMessage message) {
        handleItemLongClick(v, position, content, message);

    }

    /**
     * Fetched from ImageLoader.getInstance on first bind and kept for later binds.
     */
    private ImageLoader imageLoader;
    /**
     * One options object serves every bind: images are cached in memory and on disk, default_170
     * stands in while loading, on failure and for an empty URL, and RGB_565 uses 2 bytes per pixel
     * instead of ARGB_8888's 4, so a 200 by 200 bitmap takes 80,000 bytes rather than 160,000.
     */
    private DisplayImageOptions displayOptions = new DisplayImageOptions.Builder().cacheOnDisk(true).cacheInMemory(true)
            .showImageForEmptyUri(R.drawable.default_170).showImageOnFail(R.drawable.default_170)
            .showImageOnLoading(R.drawable.default_170).displayer(new SimpleBitmapDisplayer())
            .bitmapConfig(Bitmap.Config.RGB_565).build();

    @Override
    public View newView(Context context, ViewGroup group) {
        // The root is inflated without a parent, so its XML layout params are not applied.
        View view = LayoutInflater.from(context).inflate(R.layout.custom_recommend_project_message, null);
        RecommendProjectViewHolder holder = new RecommendProjectViewHolder();

        holder.background = (LinearLayout) view.findViewById(R.id.recommend_project_background);
        holder.titleView = (TextView) view.findViewById(R.id.title);
        holder.image = (ImageView) view.findViewById(R.id.image);
        holder.contentView = (TextView) view.findViewById(R.id.content);
        holder.acceptButton = (Button) view.findViewById(R.id.accept);
        view.setTag(holder);
        return view;
    }

    public void bindRecommendView(View v, int position, DeRecommendProjectMessage content, UIMessage message) {

        // Requires the RecommendProjectViewHolder tag set in newView.
        RecommendProjectViewHolder holder = (RecommendProjectViewHolder) v.getTag();

        if (content != null) {
            // The singleton is fetched lazily; displayImage below needs it to have been configured
            // with ImageLoader.init before use.
            if (imageLoader == null) {
                imageLoader = ImageLoader.getInstance();
            }
            // Called on every bind so a recycled ImageView gets this message's image or the
            // placeholder.
            imageLoader.displayImage(content.getImageUrl(), holder.image, displayOptions);
            if (message.getMessageDirection() == Message.MessageDirection.SEND) {
                holder.background.setBackgroundResource(R.drawable.im_send_background);
                final String tipsStr = v.getContext().getResources().getString(R.string.send_recommend_project_tips);
                holder.titleView.setText(tipsStr);
            } else {
                holder.background.setBackgroundResource(R.drawable.im_receive_background);
                // The incoming title inserts content.getName() into its format string.
                final String receiveStr = v.getContext().getResources()
                        .getString(R.string.receive_recommend_project_tips, content.getName());
                holder.titleView.setText(receiveStr);
            }
            // The summary is written only when non-empty; otherwise the text view keeps whatever
            // it showed before.
            if (!TextUtils.isEmpty(content.getSummary())) {
                holder.contentView.setText(content.getSummary());
            }
            final String sendUserId = message.getSenderUserId();
            // Resetting to hidden first means every case except an acceptable incoming
            // recommendation leaves the button hidden.
            holder.acceptButton.setVisibility(View.GONE);
            // Received recommendations from non-friends can be accepted directly
            if (message.getMessageDirection() == Message.MessageDirection.RECEIVE
                    && !RongInstance.getInstance().isFriend(sendUserId)) {
                holder.acceptButton.setVisibility(View.VISIBLE);
                // Each qualifying bind installs a new listener for this message's sender.
                holder.acceptButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(final View v) {
                        // onFailure only shows a short toast. onSuccess sends the
                        // agree message, records the sender as a friend, hides the button and
                        // refreshes the hosting conversation.
                        RongApi.addFriend(sendUserId, new ChatFrequencyListener() {

                            @Override
                            public void onFailure(String errmsg) {
                                // The failure message is a fixed short toast; errmsg is not shown.
                                Toast.makeText(v.getContext(), "网络异常", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onSuccess(String errmsg) {
                                if (v == null) {
                                    return;
                                }

                                // Formats the agreement text with the current user's name.
                                String needSend = v.getContext().getString(R.string.agree_friend_system_msg,
                                        AccountsManager.getInstance().getUser().getUserName());
                                // Sends it from the current user to the recommender, with null as
                                // the final argument.
                                SystemMsgManager.getInstance().sendFriendAgree(needSend,
                                        AccountsManager.getInstance().getUserId(), sendUserId, null);
                                // Once recorded, isFriend is true for this sender, so later binds
                                // of its messages leave the button hidden.
                                RongInstance.getInstance().addFriend(sendUserId);
                                holder.acceptButton.setVisibility(View.GONE);
                                // Hosts other than ConversationActivity get no callback beyond the
                                // hidden button.
                                Activity activity = (Activity) v.getContext();
                                if (activity instanceof ConversationActivity) {
                                    ((ConversationActivity) activity).dismissMask();
                                    ((ConversationActivity) activity).onFriendRequestAccepted();
                                }
                            }

                        });

                    }
                });
            }
        }
    }

    /**
     * Every recommendation has the same fixed summary; data is not read.
     */
    public Spannable buildSummary(DeRecommendProjectMessage data) {
        Spannable spannable = new SpannableString("项目推荐消息");
        return spannable;
    }

    /**
     * Bubble taps and long presses both have empty handlers.
     */
    public void handleItemClick(View v, int position, DeRecommendProjectMessage content, UIMessage message) {

    }

    public void handleItemLongClick(View v, int position, DeRecommendProjectMessage content, UIMessage message) {

    }
}
