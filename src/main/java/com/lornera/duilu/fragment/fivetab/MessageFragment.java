package com.lornera.duilu.fragment.fivetab;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lornera.duilu.R;
import com.lornera.duilu.observer.MainThreadObservable;
import com.lornera.duilu.observer.UiObserver;
import com.lornera.duilu.contacts.ContactsActivity;
import com.lornera.duilu.db.SystemMsgControl;
import com.lornera.duilu.fragment.base.BaseFragment;
import com.lornera.duilu.rongyun.activity.SystemMsgActivity;
import com.lornera.duilu.ui.PureScrollableLinearLayout;
import com.lornera.duilu.ui.TitleView;
import com.lornera.duilu.utils.AppUtils;
import com.lornera.duilu.utils.LogUtils;
import com.lornera.duilu.utils.ReflectUtils;

import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationListFragment;
import io.rong.imlib.RongIMClient;

import java.util.Observable;

/**
 * Messages tab. A system message row with an unread badge sits above a RongIM conversation list.
 * The container scrolls by at most 64.8 dp, and the ScrollDelegate callbacks tell it where the
 * inner list is.
 */
public class MessageFragment extends BaseFragment implements PureScrollableLinearLayout.PureScrollListener, TitleView.OnTitleClickListener {

    private TitleView titleView;
    private PureScrollableLinearLayout mainContainer;
    private LinearLayout systemMsgLayout;
    private ConversationListFragment conversationListFragment = null;
    UiObserver systemMsgObserver;
    private TextView unreadMsgText;
    private Handler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created in onCreate on the main thread, so the posted add and remove runnables run
        // there.
        handler = new Handler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_messages, container, false);
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //注册系统消息监听
        registerSystemMsgObserver();
        // The observer is registered on every view creation and removed in onDestroyView.
        initViews(view);
    }


    /**
     * 初始化
     */
    private void initViews(View view) {
        titleView = (TitleView) view.findViewById(R.id.titleView);
        titleView.setOnTitleClickListener(this);

        mainContainer = (PureScrollableLinearLayout) view.findViewById(R.id.main_container);
        // The height is the screen minus the status bar, 50 dp and 46 dp. At 3 px per dp, a 1920
        // px screen with a 75 px status bar gives 1920 - 75 - 150 - 138 = 1557 px.
        mainContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, calculateContentHeight()));
        mainContainer.setMaxScrollDistance(AppUtils.dip2px(appContext, 64.8f));
        mainContainer.setScrollListener(this);

        systemMsgLayout = (LinearLayout) view.findViewById(R.id.system_msg);
        unreadMsgText = (TextView) view.findViewById(R.id.unread_message);

        systemMsgLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SystemMsgActivity.class);
                getActivity().startActivity(intent);
            }
        });

        // Fills the badge now. Later changes arrive through the observer.
        refreshUnreadCount();
        addConversationList();
    }


    /**
     * toggle时再次添加会话列表
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            if (conversationListFragment == null
                    && RongIM.getInstance().getRongIMClient() != null
                    && RongIM.getInstance().getRongIMClient().getCurrentConnectionStatus()
                    == RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED) {
                addConversationList();
            }
        }
    }

    /**
     * 添加会话列表
     */
    public void addConversationList() {
        // Runs after 100 ms. The null check is repeated inside so two quick calls add only one
        // list.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                LogUtils.log("FriendsFragment", "addConversationList");
                if (conversationListFragment == null && RongIM.getInstance().getRongIMClient() != null) {
                    conversationListFragment = new ConversationListFragment();
                    conversationListFragment.setUri(Uri.parse(""));

                    // The list is added through the activity's fragment manager into
                    // R.id.im_conversation_list. commitAllowingStateLoss avoids the exception a
                    // plain commit throws after state is saved.
                    FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                    ft.add(R.id.im_conversation_list, conversationListFragment);
                    ft.commitAllowingStateLoss();
                }

            }
        }, 100);
    }

    /**
     * 移除会话列表
     */
    public void removeConversationList() {
        // Runs after 1000 ms. Clearing the field lets a later addConversationList create a new
        // list.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                LogUtils.log("FriendsFragment", "removeConversationList");
                if (conversationListFragment != null) {
                    FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                    ft.remove(conversationListFragment);
                    conversationListFragment = null;
                    ft.commitAllowingStateLoss();
                }

            }
        }, 1000);
    }

    private void registerSystemMsgObserver() {
        SystemMsgControl control = SystemMsgControl.getInstance(getActivity());
        // An existing observer is reused rather than replaced.
        if (systemMsgObserver == null) {
            systemMsgObserver = new UiObserver() {
                @Override
                public void update(Observable observable, Object data) {
                    refreshUnreadCount();
                }
            };
        }
        MainThreadObservable systemMsgObservable = control.getObservable().getObservable();
        systemMsgObservable.addObserver(systemMsgObserver);
    }

    private void unregisterSystemMsgObserver() {
        SystemMsgControl control = SystemMsgControl.getInstance(getActivity());
        if (systemMsgObserver != null) {
            control.getObservable().getObservable().deleteObserver(systemMsgObserver);
            // Cleared so the next registration builds a fresh observer.
            systemMsgObserver = null;
        }
    }

    private void refreshUnreadCount() {
        int count = SystemMsgControl.getInstance(getActivity()).getUnreadCount();
        if (count > 0) {
            // The badge is capped, so 150 unread shows "99". Zero or fewer hides it.
            if (count <= 99) {
                unreadMsgText.setText(String.valueOf(count));
            } else {
                unreadMsgText.setText("99");
            }

            unreadMsgText.setVisibility(View.VISIBLE);
        } else {
            unreadMsgText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unregisterSystemMsgObserver();
    }

    private int calculateContentHeight() {
        return AppUtils.getScreenHeight(appContext)
                - AppUtils.getStatusBarHeight(appContext)
                - AppUtils.dip2px(appContext, 50)
                - AppUtils.dip2px(appContext, 46);
    }

    @Override
    public boolean isTopReached() {
        int scrollyDistance = mainContainer.getScrollY();
        // With the maximum of 64.8 dp set in initViews, the maximum minus a non-negative scrollY
        // is at most 64.8 dp, below 259.2 dp. So a missing or empty list always gives false.
        boolean yes = scrollyDistance < mainContainer.getMaxScrollDistance();

        ListView listView = getScrollableList();
        if (listView == null || listView.getChildAt(0) == null) {
            if ((mainContainer.getMaxScrollDistance() - scrollyDistance) < AppUtils.dip2px(appContext, 259.2f)) {
                return false;
            }
        }

        return yes;
    }

    @Override
    public boolean isBottomReached() {
        int scrollyDistance = mainContainer.getScrollY();
        boolean yes = scrollyDistance > 0 && scrollyDistance < mainContainer.getMaxScrollDistance();

        ListView listView = getScrollableList();

        // A list whose first row sits at its top padding counts as at the top, whatever scrollY
        // is.
        if (listView != null && listView.getFirstVisiblePosition() == 0 && listView.getChildAt(0) != null && listView.getChildAt(0).getTop() == listView.getPaddingTop()) {
            return true;
        }


        return yes;
    }

    @Override
    public ListView getScrollableList() {
        ListView listView = null;
        try {
            // Reads the field "mList" of ConversationListFragment by reflection. Any exception is
            // swallowed and null is returned.
            listView = (ListView) ReflectUtils.getFieldValue(conversationListFragment, null, "mList");

        } catch (Exception e) {
            e.printStackTrace();
        }
        return listView;
    }

    @Override
    public ViewPager getViewPager() {
        // This layout has no ViewPager.
        return null;
    }

    @Override
    public void onScrollOffsetChanged(int newOffset) {

    }

    @Override
    public void onTitleClick(View v) {
        switch (v.getId()) {
            case R.id.titleView_rightmenu_layout:
                Intent  intent = new Intent(appContext, ContactsActivity.class);
                startActivity(intent);
                break;
        }
    }
}
