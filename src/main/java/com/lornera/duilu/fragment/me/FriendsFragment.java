/*
 * Builds a messaging screen with three parts: a column of VIP branch entries, a system-message row
 * with an unread badge, and an embedded RongIM ConversationListFragment. All three sit inside a
 * PureScrollableLinearLayout. onViewCreated registers a system-message observer and then builds
 * the views. The VIP list is shown from a preferences cache when offline and is always requested
 * from the server. The conversation fragment is added 100 ms later through the handler.
 * onHiddenChanged retries whichever of the two parts is still missing, and onDestroyView cancels
 * the pending post and removes the observer. The outer layout's scroll callbacks compare its
 * scroll offset with the inner conversation ListView, which is read by reflection, to decide which
 * one moves.
 */
package com.lornera.duilu.fragment.me;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.lornera.duilu.R;
import com.lornera.duilu.api.ApiClient;
import com.lornera.duilu.network.ResponseCallback;
import com.lornera.duilu.contacts.ContactsActivity;
import com.lornera.duilu.db.SystemMsgControl;
import com.lornera.duilu.fragment.base.BaseFragment;
import com.lornera.duilu.model.BranchBean;
import com.lornera.duilu.model.HttpResponse;
import com.lornera.duilu.observer.MainThreadObservable;
import com.lornera.duilu.observer.UiObserver;
import com.lornera.duilu.rongyun.activity.MemberDetailListActivity;
import com.lornera.duilu.rongyun.activity.SystemMsgActivity;
import com.lornera.duilu.ui.PureScrollableLinearLayout;
import com.lornera.duilu.ui.TitleView;
import com.lornera.duilu.utils.AppUtils;
import com.lornera.duilu.utils.CollectionUtils;
import com.lornera.duilu.utils.LogUtils;
import com.lornera.duilu.utils.NetworkUtils;
import com.lornera.duilu.utils.PrefsUtils;
import com.lornera.duilu.utils.ReflectUtils;

import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationListFragment;
import io.rong.imlib.RongIMClient;

import java.util.List;
import java.util.Observable;

public class FriendsFragment extends BaseFragment implements
        PureScrollableLinearLayout.PureScrollListener, TitleView.OnTitleClickListener {

    private TitleView titleView;
    private ConversationListFragment conversationFragment = null;
    private PureScrollableLinearLayout scrollLayout;
    private LinearLayout vipMemberLayout;
    private LinearLayout systemMsgLayout;
    private TextView unreadCountView;
    /**
     * Created once and added to SystemMsgControl's observable. onDestroyView removes it and sets
     * it to null, so the next onViewCreated registers a fresh one.
     */
    UiObserver systemMsgObserver;
    /**
     * Created in onCreate, which runs on the main thread, so the delayed conversation-list
     * runnable also runs there.
     */
    private Handler handler;
    /**
     * Null or empty means no VIP data has been shown yet, which makes onHiddenChanged request it
     * again.
     */
    private List<BranchBean> branchList;
    private ImageLoader imageLoader;

    /**
     * Uses the same placeholder for an empty URI, a failed load and a pending load. RGB_565 stores
     * 2 bytes per pixel instead of the 4 bytes of ARGB_8888.
     */
    DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
            .cacheOnDisk(true).cacheInMemory(true)
            .showImageForEmptyUri(R.drawable.default_170)
            .showImageOnFail(R.drawable.default_170)
            .showImageOnLoading(R.drawable.default_170)
            .displayer(new SimpleBitmapDisplayer())
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler();
        imageLoader = ImageLoader.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_friends, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The observer is registered before initViews, which sets the initial badge; later changes
        // arrive through the observer.
        registerSystemMsgObserver();
        initViews(view);
    }

    private void initViews(View view) {
        titleView = (TitleView) view.findViewById(R.id.titleView);
        titleView.setOnTitleClickListener(this);

        scrollLayout = (PureScrollableLinearLayout) view.findViewById(R.id.main_container);
        // The height is computed from the screen rather than left to the layout XML; see
        // getScrollHeight.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, getScrollHeight());
        scrollLayout.setLayoutParams(params);
        // The initial scroll range is one row height of 64.8 dp; showVipList widens it once
        // branches are loaded.
        scrollLayout.setMaxScrollDistance(AppUtils.dip2px(appContext, 64.8f));
        scrollLayout.setScrollListener(this);

        vipMemberLayout = (LinearLayout) view.findViewById(R.id.vip_member_list);
        systemMsgLayout = (LinearLayout) view.findViewById(R.id.system_msg);
        unreadCountView = (TextView) view.findViewById(R.id.unread_message);

        systemMsgLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SystemMsgActivity.class);
                getActivity().startActivity(intent);
            }
        });

        updateUnreadCount();
        loadVipList();
        addConversationList();
    }

    private void loadVipList() {
        //先从本地读取
        if (!NetworkUtils.isNetworkAvailable()){
            String cacheJson = PrefsUtils.getString("FriendsFragment_vip_list","");
            if(!TextUtils.isEmpty(cacheJson)) {
                branchList = JSONObject.parseArray(cacheJson, BranchBean.class);
                showVipList();
            }
        }
        ApiClient.getVipBranchList(new ResponseCallback() {
            @Override
            public void onSuccess(int statusCode, HttpResponse response) {
                JSONObject obj = response.data;
                if (obj != null) {
                    JSONArray array = obj.getJSONArray("list");
                    // The list is cached before the emptiness check, so an empty server list
                    // replaces the cached entries with "[]". Parsing "[]" later yields an empty
                    // list, which showVipList ignores.
                    String jsonString = array.toJSONString();
                    PrefsUtils.putString("FriendsFragment_vip_list", jsonString);
                    if(CollectionUtils.isNotEmpty(array)) {
                        branchList = JSONObject.parseArray(array.toJSONString(), BranchBean.class);
                        showVipList();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable error, String response) {
            }
        });
    }

    private void showVipList(){
        if(branchList!=null && branchList.size()>0) {
            // Clears previously added entries so a reload doesn't duplicate them.
            vipMemberLayout.removeAllViews();
            for (int i=0;i<branchList.size();i++){
                // Declared final so each click listener captures its own branch.
                final BranchBean branch=branchList.get(i);
                View view = LayoutInflater.from(appContext).inflate(R.layout.fragment_friends_member_list_item, null);
                LinearLayout clickItem=(LinearLayout)view.findViewById(R.id.vip_member_item);
                ImageView imageView=(ImageView)view.findViewById(R.id.vip_member_item_icon);
                TextView textView=(TextView)view.findViewById(R.id.vip_member_item_text);
                imageLoader.displayImage(branch.getBranchImg(),imageView,displayOptions);
                textView.setText(branch.getBranchName());
                vipMemberLayout.addView(view);

                clickItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(appContext, MemberDetailListActivity.class);
                        Bundle bundle = new Bundle();
                        // The branch is passed as a Serializable extra under the key "branch".
                        bundle.putSerializable("branch", branch);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                });
            }
            // The scroll range grows with the branch count: 64.8 dp × (count + 1). For example, 3
            // branches give 259.2 dp, the same threshold isTopReached compares against.
            scrollLayout.setMaxScrollDistance(AppUtils.dip2px(appContext, 64.8f*(branchList.size()+1)));
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // The conversation list is added here only if it is still missing and the IM client
            // exists and reports CONNECTED.
            if (conversationFragment == null && RongIM.getInstance().getRongIMClient() != null
                    && RongIM.getInstance().getRongIMClient().getCurrentConnectionStatus() ==
                    RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED) {
                addConversationList();
            }
            if(branchList==null || branchList.size()==0){
                loadVipList();
            }
        }
    }

    public void addConversationList() {
        // The 100 ms delay defers the fragment transaction. The null checks are repeated inside
        // the runnable because state may change before it runs. commitAllowingStateLoss avoids the
        // exception a plain commit throws after the activity has saved its state.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                LogUtils.debug("FriendsFragment", "addConversationList");
                if (conversationFragment == null && RongIM.getInstance().getRongIMClient() != null) {
                    conversationFragment = new ConversationListFragment();
                    conversationFragment.setUri(Uri.parse(""));
                    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                    transaction.add(R.id.im_conversation_list, conversationFragment);
                    transaction.commitAllowingStateLoss();
                }
            }
        }, 100);
    }

    private void registerSystemMsgObserver() {
        SystemMsgControl systemMsgControl = SystemMsgControl.getInstance(getActivity());
        // Reuses the existing observer if one survives, rather than creating a second one.
        if (systemMsgObserver == null) {
            systemMsgObserver = new UiObserver() {
                @Override
                public void update(Observable observable, Object data) {
                    updateUnreadCount();
                }
            };
        }
        MainThreadObservable systemMsgObservable = systemMsgControl.getObservable().getObservable();
        systemMsgObservable.addObserver(systemMsgObserver);
    }

    private void unregisterSystemMsgObserver() {
        SystemMsgControl systemMsgControl = SystemMsgControl.getInstance(getActivity());
        if (systemMsgObserver != null) {
            systemMsgControl.getObservable().getObservable().deleteObserver(systemMsgObserver);
            systemMsgObserver = null;
        }
    }

    private void updateUnreadCount() {
        int unReadSystemMsgCount = SystemMsgControl.getInstance(getActivity()).getUnreadCount();
        if (unReadSystemMsgCount > 0) {
            // Counts above 99 are shown as "99"; for example, 150 unread messages display "99".
            if (unReadSystemMsgCount <= 99) {
                unreadCountView.setText(String.valueOf(unReadSystemMsgCount));
            } else {
                unreadCountView.setText("99");
            }
            unreadCountView.setVisibility(View.VISIBLE);
        } else {
            unreadCountView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the pending conversation-list runnable so it can't run after the view is
        // destroyed, when getActivity may be null.
        handler.removeCallbacksAndMessages(null);
        unregisterSystemMsgObserver();
    }

    private int getScrollHeight() {
        // The screen height minus the status bar and two fixed bars of 50 dp and 46 dp gives the
        // height of the scrollable container.
        return AppUtils.getScreenHeight(appContext) - AppUtils.getStatusBarHeight(appContext)
                - AppUtils.dip2px(appContext, 50.0f)
                - AppUtils.dip2px(appContext, 46.0f);
    }

    @Override
    public boolean isTopReached() {
        int scrollY = scrollLayout.getScrollY();
        // True while the outer layout can still scroll toward its maximum. It becomes false when
        // the conversation list has no rows and less than 259.2 dp of range remains. For example,
        // with a 324 dp range and scrollY at 100 dp, the remaining 224 dp blocks further
        // scrolling.
        boolean ret = scrollY < scrollLayout.getMaxScrollDistance();
        ListView listView = getScrollableList();
        //当屏幕全部放下系统消息和会话列表才允许滑动
        if ((listView == null || listView.getChildAt(0) == null)
                && scrollLayout.getMaxScrollDistance() - scrollY < AppUtils.dip2px(appContext, 259.2f))
            ret = false;
        return ret;
    }

    @Override
    public boolean isBottomReached() {
        int scrollY = scrollLayout.getScrollY();
        // True while the outer layout is between its ends. It is also true when the inner list
        // shows its first row flush with its top padding, so the outer layout can take the gesture
        // back.
        boolean ret = scrollY > 0 && scrollY < scrollLayout.getMaxScrollDistance();
        ListView listView = getScrollableList();
        if (listView != null && listView.getFirstVisiblePosition() == 0 && listView.getChildAt(0) != null
                && listView.getChildAt(0).getTop() == listView.getPaddingTop())
            ret = true;
        return ret;
    }

    @Override
    public void onScrollOffsetChanged(int scrollOffset) {
    }

    @Override
    public ListView getScrollableList() {
        ListView listView = null;
        try {
            // Reads the conversation fragment's "mList" field by reflection. Any exception is
            // printed and swallowed, and null is returned, so callers must handle a missing list.
            listView = (ListView) ReflectUtils.getFieldValue(conversationFragment, null, "mList");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return listView;
    }

    @Override
    public ViewPager getViewPager() {
        // This layout has no pager for the scroll layout to coordinate with.
        return null;
    }

    @Override
    public void onTitleClick(View menuView) {
        // Only the right menu of the title bar responds; it opens the contacts screen.
        if (menuView.getId() == R.id.titleView_rightmenu_layout) {
            Intent intent = new Intent(appContext, ContactsActivity.class);
            startActivity(intent);
        }
    }
}
