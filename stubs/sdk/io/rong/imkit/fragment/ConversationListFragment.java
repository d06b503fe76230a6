/*
 * Stand-in for RongCloud IM kit's io.rong.imkit.fragment.ConversationListFragment: lists the
 * connected user's conversations (the latest first) as the service (ImServer) holds them: the
 * other user's name from the app's user info provider, the unread count and the summary the app's
 * message provider gives for the latest message. A tap opens the conversation.
 */
package io.rong.imkit.fragment;

import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import io.rong.imkit.RongIM;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ConversationListFragment extends Fragment {

    static class Row {
        String targetId;
        String title;
        CharSequence summary;
        int unread;
    }

    private static final ExecutorService userInfoLoader = Executors.newSingleThreadExecutor();

    private ListView mList;
    private Uri uri;
    private final List<Row> rows = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return rows.size();
        }

        @Override
        public Object getItem(int position) {
            return rows.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LinearLayout layout = (LinearLayout) convertView;
            if (layout == null) {
                layout = new LinearLayout(parent.getContext());
                layout.setOrientation(LinearLayout.VERTICAL);
                int padding = (int) (12 * parent.getResources().getDisplayMetrics().density);
                layout.setPadding(padding, padding, padding, padding);
                TextView title = new TextView(parent.getContext());
                title.setTextSize(16);
                title.setTextColor(Color.parseColor("#333333"));
                title.setTypeface(Typeface.DEFAULT_BOLD);
                TextView summary = new TextView(parent.getContext());
                summary.setTextSize(14);
                summary.setTextColor(Color.parseColor("#888888"));
                layout.addView(title);
                layout.addView(summary);
            }
            Row row = rows.get(position);
            ((TextView) layout.getChildAt(0)).setText(row.unread > 0
                    ? row.title + " (" + row.unread + ")" : row.title);
            ((TextView) layout.getChildAt(1)).setText(row.summary);
            return layout;
        }
    };

    /**
     * This stub keeps the uri but never reads it, so the list always shows private conversations.
     * In the RongCloud kit, the uri's query parameters choose which conversation types are listed
     * and whether each type is aggregated.
     */
    public void setUri(Uri uri) {
        this.uri = uri;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mList = new ListView(getActivity());
        mList.setAdapter(adapter);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                RongIM.getInstance().startPrivateChat(getActivity(), rows.get(position).targetId, "");
            }
        });
        return mList;
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    @SuppressWarnings("unchecked")
    private void refresh() {
        rows.clear();
        RongIMClient client = RongIM.getInstance().getRongIMClient();
        if (client != null) {
            for (String targetId : client.getConversationTargetIds()) {
                Row row = new Row();
                row.targetId = targetId;
                row.title = targetId;
                row.summary = "";
                row.unread = client.getUnreadCount(Conversation.ConversationType.PRIVATE, targetId);
                for (Message message : client.getHistoryMessages(Conversation.ConversationType.PRIVATE, targetId)) {
                    IContainerItemProvider.MessageProvider provider =
                            RongIM.getMessageTemplate(message.getContent().getClass());
                    if (provider != null) {
                        row.summary = provider.getContentSummary(message.getContent());
                    }
                }
                rows.add(row);
            }
        }
        adapter.notifyDataSetChanged();
        final List<Row> named = new ArrayList<>(rows);
        // The app's user info provider may ask its server, so names are looked up off the main
        // thread.
        userInfoLoader.execute(new Runnable() {
            @Override
            public void run() {
                for (final Row row : named) {
                    final UserInfo info = RongIM.getUserInfo(row.targetId);
                    if (info != null && info.getName() != null && info.getName().length() > 0) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                row.title = info.getName();
                                adapter.notifyDataSetChanged();
                            }
                        });
                    }
                }
            }
        });
    }
}
