/*
 * Stand-in for RongCloud IM kit's io.rong.imkit.widget.provider.IContainerItemProvider: the view
 * template through which the kit's screens show one kind of message (the app registers its own).
 */
package io.rong.imkit.widget.provider;

import android.content.Context;
import android.text.Spannable;
import android.view.View;
import android.view.ViewGroup;

import io.rong.imkit.model.UIMessage;
import io.rong.imlib.model.MessageContent;

public interface IContainerItemProvider {

    View newView(Context context, ViewGroup group);

    abstract class MessageProvider<T extends MessageContent> implements IContainerItemProvider {

        public abstract void bindView(View v, int position, T content, UIMessage message);

        /** The one-line summary the conversation list shows for the message. */
        public abstract Spannable getContentSummary(T data);

        public abstract void onItemClick(View v, int position, T content, UIMessage message);

        public abstract void onItemLongClick(View v, int position, T content, UIMessage message);
    }
}
