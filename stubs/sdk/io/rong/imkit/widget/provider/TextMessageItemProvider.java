/*
 * Stand-in for RongCloud IM kit's own view template of a text message (io.rong.message.TextMessage):
 * the text in a bubble, on the right for what the user sent and on the left for what arrived. The
 * kit registers it itself.
 */
package io.rong.imkit.widget.provider;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

/**
 * The kit's provider offers actions such as copy and delete on a long press, but in this stub both
 * the click and the long press do nothing.
 */
@ProviderTag(messageContent = TextMessage.class)
public class TextMessageItemProvider extends IContainerItemProvider.MessageProvider<TextMessage> {

    @Override
    public View newView(Context context, ViewGroup group) {
        int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
        FrameLayout row = new FrameLayout(context);
        row.setPadding(padding, padding / 2, padding, padding / 2);
        TextView bubble = new TextView(context);
        bubble.setPadding(padding, padding, padding, padding);
        bubble.setTextSize(16);
        bubble.setTextColor(Color.parseColor("#333333"));
        row.addView(bubble, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return row;
    }

    @Override
    public void bindView(View v, int position, TextMessage content, UIMessage message) {
        TextView bubble = (TextView) ((ViewGroup) v).getChildAt(0);
        boolean sent = message.getMessageDirection() == Message.MessageDirection.SEND;
        ((FrameLayout.LayoutParams) bubble.getLayoutParams()).gravity = sent ? Gravity.RIGHT : Gravity.LEFT;
        bubble.setBackgroundColor(Color.parseColor(sent ? "#A0E75A" : "#FFFFFF"));
        bubble.setText(content.getContent());
    }

    @Override
    public Spannable getContentSummary(TextMessage data) {
        return new SpannableString(data.getContent());
    }

    @Override
    public void onItemClick(View v, int position, TextMessage content, UIMessage message) {
    }

    @Override
    public void onItemLongClick(View v, int position, TextMessage content, UIMessage message) {
    }
}
