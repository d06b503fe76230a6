package com.lornera.duilu.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lornera.duilu.R;
import com.lornera.duilu.db.SystemMsgControl;
import com.lornera.duilu.observer.MainThreadObservable;
import com.lornera.duilu.observer.UiObserver;
import com.lornera.duilu.rongyun.activity.SystemMsgActivity;
import com.lornera.duilu.utils.LogUtils;

import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationListFragment;
import io.rong.imlib.RongIMClient;

import java.util.Observable;

/**
 * Shows a system-message entry with an unread badge, plus an embedded conversation list added as a
 * child fragment transaction.
 */
public class FriendsFragment extends BaseFragment {

    UiObserver systemMsgObserver;
    private Handler handler;
    private LinearLayout systemMsgLayout;
    private TextView unreadBadge;
    private ConversationListFragment conversationList = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_friends, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registered before the badge is first filled in initViews, so an update arriving in
        // between is not lost.
        observeSystemMsg();
        initViews(view);
    }

    private void initViews(View view) {
        systemMsgLayout = (LinearLayout) view.findViewById(R.id.system_msg);
        unreadBadge = (TextView) view.findViewById(R.id.unread_message);
        systemMsgLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), SystemMsgActivity.class);
                getActivity().startActivity(intent);
            }
        });
        refreshUnreadBadge();
        addConversationList();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When the fragment becomes visible, the list is added only if it is missing and the
        // client reports CONNECTED.
        if (!hidden)
            if (conversationList == null) {
                if (RongIM.getInstance().getRongIMClient() != null && RongIM.getInstance().getRongIMClient().getCurrentConnectionStatus() == RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED) {
                    addConversationList();
                }
            }
    }

    /**
     * Checked again when the 100 ms delay fires, so several posts still add at most one list.
     * Committing with state loss allowed avoids an exception after the state has been saved.
     */
    public void addConversationList() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                LogUtils.d("FriendsFragment", "addConversationList");
                if (conversationList == null && RongIM.getInstance().getRongIMClient() != null) {
                    conversationList = new ConversationListFragment();
                    Uri uri = Uri.parse("");
                    conversationList.setUri(uri);
                    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                    transaction.add(R.id.im_conversation_list, conversationList);
                    transaction.commitAllowingStateLoss();
                }
            }
        }, 100);
    }

    /**
     * Nulling the field after removal lets a later addConversationList create a fresh list.
     */
    public void removeConversationList() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                LogUtils.d("FriendsFragment", "removeConversationList");
                if (conversationList != null) {
                    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                    transaction.remove(conversationList);
                    transaction.commitAllowingStateLoss();
                    conversationList = null;
                }
            }
        }, 1000);
    }

    private void observeSystemMsg() {
        SystemMsgControl systemMsgControl = SystemMsgControl.getInstance(getActivity());
        // Reused while the field is set. unobserveSystemMsg clears it, so the next observe builds
        // a new one.
        if (systemMsgObserver == null) {
            systemMsgObserver = new UiObserver() {
                @Override
                public void update(Observable observable, Object data) {
                    // Each notification re-reads the unread count from SystemMsgControl.
                    refreshUnreadBadge();
                }
            };
        }
        MainThreadObservable systemMsgObservable = systemMsgControl.getObservable().getObservable();
        systemMsgObservable.addObserver(systemMsgObserver);
    }

    /**
     * Paired with onDestroyView, so a destroyed view's badge is never updated.
     */
    private void unobserveSystemMsg() {
        SystemMsgControl systemMsgControl = SystemMsgControl.getInstance(getActivity());
        if (systemMsgObserver != null) {
            systemMsgControl.getObservable().getObservable().deleteObserver(systemMsgObserver);
            systemMsgObserver = null;
        }
    }

    private void refreshUnreadBadge() {
        int unReadSystemMsgCount = SystemMsgControl.getInstance(getActivity())
                .getUnreadCount();
        if (unReadSystemMsgCount > 0) {
            // Counts above 99 are capped and shown as "99".
            if (unReadSystemMsgCount <= 99) {
                unreadBadge.setText(String.valueOf(unReadSystemMsgCount));
            } else {
                unreadBadge.setText("99");
            }
            unreadBadge.setVisibility(View.VISIBLE);
        } else {
            unreadBadge.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unobserveSystemMsg();
    }
}
