/*
 * Stand-in for RongCloud IM kit's io.rong.imkit.fragment.ConversationFragment: shows the messages
 * of the conversation its activity's rong:// intent names (the targetId query parameter), oldest
 * first, each through the app's registered message provider (newView, bindView, clicks), and
 * marks them read. Messages of a type without a provider are left out. At its bottom the kit's
 * input bar: a text field and a send button that sends the text as a TextMessage; an empty text is
 * not sent.
 */
package io.rong.imkit.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import io.rong.imkit.RongIM;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public class ConversationFragment extends Fragment {

    private ListView mList;
    private String targetId;
    private final List<UIMessage> messages = new ArrayList<>();
    private final List<IContainerItemProvider.MessageProvider> providers = new ArrayList<>();

    private final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public Object getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return messages.get(position).getMessageId();
        }

        @Override
        public int getViewTypeCount() {
            return Math.max(1, providers.size());
        }

        @Override
        public int getItemViewType(int position) {
            return providers.indexOf(providerOf(messages.get(position)));
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            UIMessage message = messages.get(position);
            IContainerItemProvider.MessageProvider provider = providerOf(message);
            View view = convertView != null ? convertView : provider.newView(getActivity(), parent);
            provider.bindView(view, position, message.getContent(), message);
            return view;
        }
    };

    private static IContainerItemProvider.MessageProvider providerOf(Message message) {
        return RongIM.getMessageTemplate(message.getContent().getClass());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Uri data = getActivity().getIntent().getData();
        targetId = data == null ? null : data.getQueryParameter("targetId");
        mList = new ListView(getActivity());
        mList.setDivider(null);
        mList.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        mList.setAdapter(adapter);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                UIMessage message = messages.get(position);
                providerOf(message).onItemClick(view, position, message.getContent(), message);
            }
        });
        mList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                UIMessage message = messages.get(position);
                providerOf(message).onItemLongClick(view, position, message.getContent(), message);
                return true;
            }
        });
        final EditText input = new EditText(getActivity());
        input.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        Button send = new Button(getActivity());
        send.setText("发送");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = input.getText().toString();
                RongIMClient client = RongIM.getInstance().getRongIMClient();
                if (text.trim().isEmpty() || client == null || targetId == null) {
                    return;
                }
                client.sendMessage(Conversation.ConversationType.PRIVATE, targetId, TextMessage.obtain(text),
                        null, null, new RongIMClient.SendMessageCallback() {
                            @Override
                            public void onSuccess(Integer messageId) {
                                input.setText("");
                                load();
                            }

                            // A failed send is ignored in this stub: the text stays in the field
                            // and nothing appears in the list, whereas the RongCloud kit shows the
                            // message with a failed mark from which it can be resent.
                            @Override
                            public void onError(Integer messageId, RongIMClient.ErrorCode errorCode) {
                            }
                        });
            }
        });
        LinearLayout bar = new LinearLayout(getActivity());
        bar.addView(input);
        bar.addView(send);
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(mList);
        root.addView(bar);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        load();
    }

    private void load() {
        messages.clear();
        RongIMClient client = RongIM.getInstance().getRongIMClient();
        if (client != null && targetId != null) {
            // This stub reads the whole history on every resume and after every send, whereas the
            // RongCloud kit loads earlier messages page by page as the list is scrolled up.
            for (Message message : client.getHistoryMessages(Conversation.ConversationType.PRIVATE, targetId)) {
                IContainerItemProvider.MessageProvider provider = providerOf(message);
                if (provider != null) {
                    if (!providers.contains(provider)) {
                        providers.add(provider);
                    }
                    messages.add(new UIMessage(message));
                }
            }
            client.clearMessagesUnreadStatus(Conversation.ConversationType.PRIVATE, targetId);
        }
        // The view type count may not change once the list has its adapter.
        mList.setAdapter(adapter);
    }
}
