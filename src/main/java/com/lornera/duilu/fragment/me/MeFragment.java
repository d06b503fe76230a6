/*
 * Builds the "me" tab as a ListView whose header holds the user card and whose rows are menu
 * entries that open other screens. The header holds a two-page ViewPager with dot indicators,
 * three count tiles and badge icons. Setup runs in lifecycle order: onAttach keeps the host
 * activity as a tab switcher, onViewCreated binds views and builds the menu, and onActivityCreated
 * builds the pager pages, shows cached counts and then requests fresh ones. onResume rebinds the
 * current user, rebuilds the menu, reloads the blurred avatar background when the image URL has
 * changed and updates the badges. Counts are cached in preferences under keys built from the user
 * id, so a later start can show the last known values.
 */
package com.lornera.duilu.fragment.me;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;
import com.lornera.duilu.R;
import com.lornera.duilu.activity.aboutus.AboutUsActivity;
import com.lornera.duilu.activity.aboutus.FeedBackActivity;
import com.lornera.duilu.activity.appointment.AppointmentActivity;
import com.lornera.duilu.activity.filter.FilterLoader;
import com.lornera.duilu.activity.mydo.MyFansActivity;
import com.lornera.duilu.activity.mydo.MyFollowedActivity;
import com.lornera.duilu.activity.mydo.MyInvestActivity;
import com.lornera.duilu.activity.setting.authenticated.AuthenticatedUserNoMemberActivity;
import com.lornera.duilu.activity.setting.personal.PersonalSettingActivity;
import com.lornera.duilu.activity.setting.personal.PreferenceActivity;
import com.lornera.duilu.adapter.SharePanelAdapter;
import com.lornera.duilu.api.ApiClient;
import com.lornera.duilu.network.ResponseCallback;
import com.lornera.duilu.base.AccountsManager;
import com.lornera.duilu.fragment.base.BaseFragment;
import com.lornera.duilu.fragment.userinfo.BasePage;
import com.lornera.duilu.fragment.userinfo.UserContactPage;
import com.lornera.duilu.fragment.userinfo.UserProfilePage;
import com.lornera.duilu.interfaces.MeTabRefreshListener;
import com.lornera.duilu.model.HttpResponse;
import com.lornera.duilu.model.MenuItem;
import com.lornera.duilu.model.ShareBean;
import com.lornera.duilu.model.UserBean;
import com.lornera.duilu.ui.SharePanelDialog;
import com.lornera.duilu.ui.TitleView;
import com.lornera.duilu.utils.BitmapUtils;
import com.lornera.duilu.utils.IntentHelper;
import com.lornera.duilu.utils.PrefsUtils;
import com.lornera.duilu.utils.ShareUtils;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

public class MeFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, TitleView.OnTitleClickListener {

    private TitleView titleView;
    private ViewPager viewPager;  //用户头像viewpage
    /**
     * Inflated on its own in bindViews and added as the list header; onResume looks up the badge
     * views inside it.
     */
    private View headerView;

    private ViewGroup pointGroup;
    /**
     * Scratch reference reused by setPointCount for each dot it creates.
     */
    private ImageView pointView = null;
    /**
     * One dot per pager page, sized by setPointCount; onPageSelected indexes it by the page
     * position modulo its length.
     */
    private ImageView[] pointViews = null;

    private ListView listView;
    /**
     * The same list instance is handed to MenuAdapter, so refreshMenuItems refills it in place and
     * the adapter sees the change after notifyDataSetChanged.
     */
    private List<MenuItem> menuItems;
    private MenuAdapter menuAdapter;

    private RelativeLayout interviewLayout;

    private TextView interviewNumber;
    private TextView concernNumber;
    private TextView fansNumber;

    /**
     * URL of the image whose blurred copy is the current pager background; null means none, so the
     * next onResume or refreshAvatar loads it.
     */
    private String avatarUrl = null;
    /**
     * The blurred bitmap set as background, recycled and cleared in onDestroyView.
     */
    private Bitmap avatarBitmap = null;
    /**
     * Set in bindViews and read there only for the header flag; initPages and onResume read the
     * user again from AccountsManager.
     */
    private UserBean user;

    private RelativeLayout concernLayout;
    private RelativeLayout fansLayout;


    private ImageLoader imageLoader;
    private Activity activity;
    /**
     * The host activity cast in onAttach; the interview tile uses it to switch to tab 3.
     */
    private MeTabRefreshListener tabSwitcher;
    /**
     * Created in initPages; onResume and refreshAvatar call bindUser on it, so both must run after
     * onActivityCreated.
     */
    private UserProfilePage interviewPage;
    private UserContactPage concernPage;

    /**
     * Cleared and refilled by initPages and shared with MePagerAdapter, which reads pages from it
     * by position.
     */
    List<BasePage> pages = new ArrayList<>();

    /**
     * The menu entries are built once in initMenuItems; refreshMenuItems chooses which of them
     * appear and in what order.
     */
    private MenuItem preferenceItem;
    private MenuItem vipItem;
    private MenuItem authItem;
    private MenuItem investItem;
    private MenuItem appointmentItem;
    private MenuItem recommendItem;
    private MenuItem feedbackItem;
    private MenuItem aboutUsItem;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before any view exists, so the filter refresh starts while the layout is still
        // being inflated.
        setupFilter();
    }

    /**
     * Sets the filter callback and refreshes the filters. It runs on create and again before the
     * preference screen opens; FilterLoader fetches at most once a minute.
     */
    private void setupFilter() {
        // The callback body is empty, so this fragment takes no action when the filters update.
        FilterLoader.getInstance().setCallback(new FilterLoader.FilterCallback() {
            @Override
            public void onFilterUpdated() {

            }
        });
        FilterLoader.getInstance().refreshIfExpired();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        try {
            // Casting at attach time makes a host that lacks MeTabRefreshListener fail at once
            // with a ClassCastException, not later on a tile click.
            tabSwitcher = (MeTabRefreshListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement SwitchToInterviewInterface");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_me, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must come first: it sets listView and headerView, which the lines below use.
        bindViews(view);

        // initMenuItems creates the empty list, refreshMenuItems fills it, and the adapter then
        // wraps that same instance.
        initMenuItems();
        refreshMenuItems();
        menuAdapter = new MenuAdapter(menuItems);

        // The header is added before setAdapter, as older ListView versions require. It takes list
        // position 0, so menu rows start at position 1, which is why onItemClick reads the row id
        // instead of the position.
        listView.addHeaderView(headerView);
        listView.setAdapter(menuAdapter);
        listView.setOnItemClickListener(this);
    }

    /**
     * Each entry takes an icon, a title, a key and a divider flag; the key strings match the cases
     * in handleMenuClick, and every entry passes false for the divider.
     */
    private void initMenuItems() {
        preferenceItem = new MenuItem(R.drawable.my_preference_imge, "偏好设置", "preference_setting", false);
        vipItem = new MenuItem(R.drawable.me_vip, "会员特权", "go_vip", false);
        authItem = new MenuItem(R.drawable.my_vipimprove, "成为认证用户", "authenticated", false);
        investItem = new MenuItem(R.drawable.my_invest, "我的投资", "my_invest", false);
        appointmentItem = new MenuItem(R.drawable.my_appointment, "我的约见", "my_appointment", false);

        recommendItem = new MenuItem(R.drawable.my_recommend_imge, "推荐给朋友", "recommend_to_friend", false);
        feedbackItem = new MenuItem(R.drawable.my_feedback_imge, "意见反馈", "suggestions", false);
        aboutUsItem = new MenuItem(R.drawable.about_us_imge, "关于我们", "about_us", false);

        menuItems = new ArrayList<>();

    }


    /**
     * Rebuilds the visible menu from the fixed entries. The invest row is added only for users who
     * pass isRoleOneOrTwo, giving eight rows instead of seven, and the other rows keep their order
     * either way.
     */
    private void refreshMenuItems() {
        menuItems.clear();

        menuItems.add(preferenceItem);
        menuItems.add(vipItem);
        menuItems.add(authItem);
        if (AccountsManager.getInstance().isRoleOneOrTwo()) {
            menuItems.add(investItem);
        }
        menuItems.add(appointmentItem);


        menuItems.add(recommendItem);
        menuItems.add(feedbackItem);
        menuItems.add(aboutUsItem);
    }

    private void bindViews(View view) {
        imageLoader = ImageLoader.getInstance();
        titleView = (TitleView) view.findViewById(R.id.titleView);
        titleView.setOnTitleClickListener(this);

        // Inflated without a parent because the ListView becomes its parent when it is added as a
        // header.
        headerView = LayoutInflater.from(appContext).inflate(R.layout.preference_header, null);
        viewPager = (ViewPager) headerView.findViewById(R.id.userinfo_viewpage);
        pointGroup = (ViewGroup) headerView.findViewById(R.id.point_group);

        user = AccountsManager.getInstance().getUser();
        // The flag is a string; an empty value skips the parse, and the layout is shown only when
        // it parses to 1. Nothing here hides it again.
        if (!TextUtils.isEmpty(user.getIsUPlus()) && Integer.parseInt(user.getIsUPlus()) == 1) {
            headerView.findViewById(R.id.right_layout).setVisibility(View.VISIBLE);
        }

        interviewLayout = (RelativeLayout) headerView.findViewById(R.id.rl_interview);
        interviewNumber = (TextView) headerView.findViewById(R.id.tv_interview_number);
        concernLayout = (RelativeLayout) headerView.findViewById(R.id.rl_concern);
        concernNumber = (TextView) headerView.findViewById(R.id.tv_concern_number);
        fansLayout = (RelativeLayout) headerView.findViewById(R.id.rl_fans);
        fansNumber = (TextView) headerView.findViewById(R.id.tv_fans_number);
        listView = (ListView) view.findViewById(R.id.listview);

        // All three tiles share this fragment as their listener, and onClick tells them apart by
        // view id.
        interviewLayout.setOnClickListener(this);
        concernLayout.setOnClickListener(this);
        fansLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The interview tile switches the host to tab 3 instead of starting an activity; the
            // other two tiles open list screens. Each logs its own analytics event first.
            case R.id.rl_interview:
                MobclickAgent.onEvent(appContext, "400100");
                tabSwitcher.switchToTab(3);
                break;
            case R.id.rl_concern:
                MobclickAgent.onEvent(appContext, "400200");
                Intent followedInt = new Intent(appContext, MyFollowedActivity.class);
                startActivity(followedInt);

                break;
            case R.id.rl_fans:
                MobclickAgent.onEvent(appContext, "400300");
                Intent fansInt = new Intent(appContext, MyFansActivity.class);
                startActivity(fansInt);

                break;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onViewCreated, so viewPager and pointGroup are already bound when initPages
        // uses them.
        initPages();
    }

    private void initPages() {
        // Clearing first keeps a repeated call from adding the pages twice.
        pages.clear();
        interviewPage = new UserProfilePage(activity);
        concernPage = new UserContactPage(activity);
        // This local user shadows the field of the same name.
        UserBean user = AccountsManager.getInstance().getUser();
        interviewPage.bindUser(user);
        concernPage.bindUser(user);
        pages.add(interviewPage);
        pages.add(concernPage);
        // Sizes the dot array to 2 before the page listener can index into it.
        setPointCount(pages.size());

        viewPager.setOnPageChangeListener(new PageChangeListener());
        viewPager.setAdapter(new MePagerAdapter(pages));

        // show the cached counts until the request returns
        String userId = user.getUserId();
        // Keys look like "42_chat_count" for user id 42, and a missing key reads as 0. With an
        // empty id the tiles keep their layout text until the request returns.
        if (!TextUtils.isEmpty(userId)) {
            int chatCount = PrefsUtils.getInt(userId + "_chat_count", 0);
            int followCount = PrefsUtils.getInt(userId + "_follow_count", 0);
            int fansCount = PrefsUtils.getInt(userId + "_fans_count", 0);
            showStats(chatCount, followCount, fansCount);
        }

        // The request runs even when cached values were shown; statsCallback overwrites both the
        // tiles and the cache.
        loadStats();

    }

    private void loadStats() {
        // The response is handled by statsCallback; onHiddenChanged calls this again when the tab
        // is shown.
        ApiClient.getUserCounts(statsCallback);
    }

    @Override
    public void onTitleClick(View v) {
        // Opens personal settings and passes the extra key and value exactly as spelled here.
        MobclickAgent.onEvent(appContext, "400800");
        Intent m = new Intent(appContext, PersonalSettingActivity.class);
        m.putExtra("authenticatedFalg", "shezhi");
        startActivity(m);
    }


    /**
     * Each BasePage keeps a single view. That view is both the page object and the key
     * isViewFromObject compares by identity, so add and remove act on the same instance.
     */
    private class MePagerAdapter extends PagerAdapter {
        private List<BasePage> pages;

        public MePagerAdapter(List<BasePage> list) {
            this.pages = list;
        }

        @Override
        public int getCount() {
            // A null list counts as zero pages.
            return pages == null ? 0 : pages.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The page's single root view is added and also returned as the page object, which
            // isViewFromObject then matches by identity.
            container.addView(pages.get(position).getRootView(), 0);
            return pages.get(position).getRootView();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same root view that instantiateItem added for this position.
            container.removeView(pages.get(position).getRootView());
        }
    }

    private final class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int position) {
            // The modulo keeps the index inside the dot array: with two dots, position 1 stays 1
            // and a position of 2 would wrap to 0.
            position = position % pointViews.length;

            // The selected dot is marked first, then the loop resets every other dot to the normal
            // image.
            pointViews[position].setBackgroundResource(R.drawable.point_enable);
            for (int i = 0; i < pointViews.length; i++) {
                if (position != i) {
                    pointViews[i].setBackgroundResource(R.drawable.point_normal);
                }
            }
        }
    }

    public void setPointCount(int count) {
        // Old dots are removed so a repeated call does not stack a second set.
        pointGroup.removeAllViews();
        pointViews = new ImageView[count];

        for (int i = 0; i < count; i++) {
            pointView = new ImageView(appContext);
            // LayoutParams sizes and margins are in pixels, so each dot is 22 by 22 px with these
            // margins at every screen density.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(22,
                    22);
            layoutParams.topMargin = 7;
            layoutParams.bottomMargin = 7;
            layoutParams.leftMargin = 20;
            pointView.setLayoutParams(layoutParams);
            pointViews[i] = pointView;

            // The first dot starts enabled because the ViewPager opens on page 0 and
            // onPageSelected has not fired yet.
            if (i == 0) {
                pointViews[i].setBackgroundResource(R.drawable.point_enable);
            } else {
                pointViews[i].setBackgroundResource(R.drawable.point_normal);
            }
            pointGroup.addView(pointViews[i]);
        }

    }



    ResponseCallback statsCallback = new ResponseCallback() {

        @Override
        public void onSuccess(int statusCode, HttpResponse response) {
            // fastjson's getIntValue returns 0 for a missing or null key, so an absent count shows
            // as 0.
            JSONObject data = response.data;
            int chatCount = data.getIntValue("chat_count");
            int followCount = data.getIntValue("follow_count");
            int fansCount = data.getIntValue("fans_count");

            showStats(chatCount, followCount, fansCount);

            // The keys match those read in initPages, so the next start shows these values before
            // its own request returns.
            String userId = AccountsManager.getInstance().getUserId();
            PrefsUtils.putInt(userId + "_chat_count", chatCount);
            PrefsUtils.putInt(userId + "_follow_count", followCount);
            PrefsUtils.putInt(userId + "_fans_count", fansCount);
        }

        @Override
        public void onFailure(int statusCode, Throwable error, String errorMessage) {
        }
    };

    private void showStats(int chatCount, int followCount, int fansCount) {
        interviewNumber.setText(String.valueOf(chatCount));
        concernNumber.setText(String.valueOf(followCount));
        fansNumber.setText(String.valueOf(fansCount));
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Counts are fetched again only when the fragment becomes visible, not when it is hidden.
        if (!hidden) {
            loadStats();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The menu is rebuilt on each resume because the role check that decides the invest row
        // can change while other screens are open.
        refreshMenu();
        UserBean user = AccountsManager.getInstance().getUser();
        // Relies on initPages having created both pages.
        interviewPage.bindUser(user);
        concernPage.bindUser(user);
        final String imageUrl = user.getImageUrl();
        // TextUtils.equals treats two nulls as equal. On the first resume avatarUrl is null, so
        // any non-null URL triggers a load.
        if (!TextUtils.equals(imageUrl, avatarUrl)) {
            imageLoader.loadImage(imageUrl, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String arg0, View arg1) {

                }

                @Override
                public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
                }

                @Override
                public void onLoadingComplete(String arg0, View arg1, Bitmap bitmap) {

                    // avatarUrl is updated only after a bitmap arrives, so a failed or empty load
                    // leaves it unchanged and the next resume tries again.
                    if (bitmap != null) {
                        Bitmap blur = BitmapUtils.createBackground(bitmap, 100, 200, 200);

                        SoftReference<Bitmap> sr = new SoftReference<>(blur);
                        // A temporary ImageView turns the bitmap into a Drawable, which is then
                        // set as the pager background.
                        ImageView imageView = new ImageView(appContext);
                        imageView.setImageBitmap(sr.get());
                        viewPager.setBackgroundDrawable(imageView.getDrawable());
                        avatarUrl = imageUrl;
                        avatarBitmap = blur;
                    }
                }

                @Override
                public void onLoadingCancelled(String arg0, View arg1) {

                }
            });
        }


        // Looked up in the header each time instead of kept as fields; both helpers switch on the
        // string value.
        ImageView right_vip_img = (ImageView) headerView.findViewById(R.id.right_vip_img);
        String vipLevel = user.getVipLevel();
        setVipIcon(vipLevel, right_vip_img);

        ImageView right_identity = (ImageView) headerView.findViewById(R.id.right_identity);
        String userRole = user.getUserRole();
        setIdentityIcon(userRole, right_identity);

        // Set both ways on each resume so the badge follows changes to the account state.
        if (AccountsManager.getInstance().isVipAuth()) {
            headerView.findViewById(R.id.auth_img).setVisibility(View.VISIBLE);
        } else {
            headerView.findViewById(R.id.auth_img).setVisibility(View.GONE);
        }
        if (AccountsManager.getInstance().isUPlus()) {
            headerView.findViewById(R.id.right_uplus_img).setVisibility(View.VISIBLE);
        } else {
            headerView.findViewById(R.id.right_uplus_img).setVisibility(View.GONE);
        }
    }


    private void setIdentityIcon(String userRole, ImageView right_identity) {
        // Maps role "1", "2" and "3" to one of three identity drawables; "0" and any other value
        // hide the icon.
        switch (userRole) {
            case "0":
                right_identity.setVisibility(View.GONE);
                break;
            case "1":
                right_identity.setVisibility(View.VISIBLE);
                right_identity.setImageResource(R.drawable.me_identity_qi);
                break;
            case "2":
                right_identity.setVisibility(View.VISIBLE);
                right_identity.setImageResource(R.drawable.me_identity_tou);
                break;
            case "3":
                right_identity.setVisibility(View.VISIBLE);
                right_identity.setImageResource(R.drawable.me_identity_chuang);
                break;
            default:
                right_identity.setVisibility(View.GONE);
                break;
        }
    }

    private void setVipIcon(String vipLevel, ImageView right_vip_img) {
        // Maps level "1" through "4" to the red, silver, gold and diamond drawables; for example
        // "3" shows the gold one. "0" and any other value hide the icon.
        switch (vipLevel) {
            case "0":
                right_vip_img.setVisibility(View.GONE);
                break;
            case "1":
                right_vip_img.setVisibility(View.VISIBLE);
                right_vip_img.setImageResource(R.drawable.me_vip_ext_red);
                break;
            case "2":
                right_vip_img.setVisibility(View.VISIBLE);
                right_vip_img.setImageResource(R.drawable.me_vip_ext_silver);
                break;
            case "3":
                right_vip_img.setVisibility(View.VISIBLE);
                right_vip_img.setImageResource(R.drawable.me_vip_ext_gold);
                break;
            case "4":
                right_vip_img.setVisibility(View.VISIBLE);
                right_vip_img.setImageResource(R.drawable.me_vip_ext_diamond);
                break;
            default:
                right_vip_img.setVisibility(View.GONE);
                break;
        }
    }

    private void refreshMenu() {
        // notifyDataSetChanged is needed because the list was changed in place and the adapter
        // holds the same instance.
        refreshMenuItems();
        menuAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> aerView, View view, int i, long l) {
        // Uses the row id rather than the position. Header rows report an id of -1, and menu rows
        // report their adapter position, so ListView position 1 gives id 0, which is the
        // preference entry.
        int index = (int) l;
        // the list header has no menu item behind it
        if (index < 0) {
            return;
        }
        String menuId = menuItems.get(index).getName();

        handleMenuClick(menuId);
    }

    private void handleMenuClick(String menuId) {
        // Unknown keys match no case and do nothing. The invest, authenticated and appointment
        // cases open their screens without logging an event.
        switch (menuId) {
            case "suggestions":
                MobclickAgent.onEvent(appContext, "400600");
                Intent feedbackInt = new Intent(appContext, FeedBackActivity.class);
                startActivity(feedbackInt);
                break;
            case "about_us":
                MobclickAgent.onEvent(appContext, "400700");
                Intent aboutusInt = new Intent(appContext, AboutUsActivity.class);
                startActivity(aboutusInt);
                break;
            case "recommend_to_friend":
                MobclickAgent.onEvent(appContext, "400500");
                shareApp();
                break;
            case "preference_setting":
                // Refreshes the filters before the preference screen opens.
                setupFilter();

                MobclickAgent.onEvent(appContext, "400400");
                Intent prefInt = new Intent(appContext, PreferenceActivity.class);
                startActivity(prefInt);
                break;

            case "my_invest":
                Intent myInt = new Intent(appContext, MyInvestActivity.class);
                startActivity(myInt);
                break;
            case "authenticated":
                Intent authInt = new Intent(appContext, AuthenticatedUserNoMemberActivity.class);
                startActivity(authInt);
                break;
            case "go_vip":
                MobclickAgent.onEvent(appContext, "400900");
                IntentHelper.openVip(appContext);
                break;
            case "my_appointment":
                Intent appointmentInt = new Intent(appContext, AppointmentActivity.class);
                startActivity(appointmentInt);
                break;
        }
    }


    private void shareApp() {

        // The share targets come from ShareUtils; the bean supplies the title, text, image and
        // target URL shown in the panel.
        List<SharePanelAdapter.ShareMedia> activityMedias = ShareUtils.getShareMedias(appContext);
        ShareBean shareBean = new ShareBean();
        shareBean.setTitle("对路--中国第一社交投资和创新加速平台");
        shareBean.setContent("上对路，领投跟投创新项目。交朋友、谈创新，与明星企业家做合伙人！");
        shareBean.setImgRes(R.drawable.icon_share);
        shareBean.setTargetUrl("http://api.share-host.example/?c=main&m=duilu_dl");
        // The dialog is built with getActivity() because a dialog needs an Activity context to
        // show its window.
        final SharePanelDialog shareDialog = new SharePanelDialog(getActivity(), R.style.dialog, activityMedias, shareBean);
        shareDialog.show();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the URL makes a recreated view load the background again, since its new
        // ViewPager has none.
        avatarUrl = null;
        // Recycled only if still live, then cleared so a later call does not touch it again.
        if (avatarBitmap != null && !avatarBitmap.isRecycled()) {
            avatarBitmap.recycle();
            avatarBitmap = null;
        }
    }


    /**
     * Public entry that repeats the avatar step of onResume but rebinds only the profile page;
     * like onResume, it needs initPages to have run.
     */
    public void refreshAvatar() {
        UserBean user = AccountsManager.getInstance().getUser();
        interviewPage.bindUser(user);
        final String imageUrl = user.getImageUrl();
        if (!TextUtils.equals(imageUrl, avatarUrl)) {
            imageLoader.loadImage(imageUrl, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String arg0, View arg1) {

                }

                @Override
                public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
                }

                @Override
                public void onLoadingComplete(String arg0, View arg1, Bitmap bitmap) {

                    if (bitmap != null) {
                        Bitmap blur = BitmapUtils.createBackground(bitmap, 100, 200, 200);

                        SoftReference<Bitmap> sr = new SoftReference<>(blur);
                        ImageView imageView = new ImageView(appContext);
                        imageView.setImageBitmap(sr.get());
                        viewPager.setBackgroundDrawable(imageView.getDrawable());
                        avatarUrl = imageUrl;
                        avatarBitmap = blur;
                    }
                }

                @Override
                public void onLoadingCancelled(String arg0, View arg1) {

                }
            });
        }
    }

    private class MenuAdapter extends BaseAdapter {

        /**
         * The same list as menuItems, so refreshMenuItems changes what this adapter shows.
         */
        private List<MenuItem> items;

        public MenuAdapter(List<MenuItem> preferences) {
            items = preferences;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id equals the position, and onItemClick relies on this to index menuItems
            // without the header offset.
            return position;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // Rows are inflated once and cached through a ViewHolder in the tag; recycled rows
            // skip findViewById.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(getActivity(), R.layout.item_preference_list, null);
                holder.icon = (ImageView) convertView.findViewById(R.id.preference_image);
                holder.title = (TextView) convertView.findViewById(R.id.preference_text);
                holder.divider = convertView.findViewById(R.id.view_round);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            MenuItem bean = items.get(position);
            holder.icon.setImageResource(bean.getIconRes());
            holder.title.setText(bean.getTitle());
            // Visibility is set both ways because a recycled row may keep the state of its
            // previous item.
            if (bean.isShowRound()) {
                holder.divider.setVisibility(View.VISIBLE);
            } else {
                holder.divider.setVisibility(View.GONE);
            }

            return convertView;
        }

    }

    /**
     * Holds a row's three child views so getView can rebind a recycled row without looking them up
     * again.
     */
    private class ViewHolder {
        public ImageView icon;
        public TextView title;
        public View divider;
    }
}
