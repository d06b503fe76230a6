/*
 * Builds the product screen: a title bar, a banner carousel and a ViewPager holding one
 * ProductListFragment per entry of product_list_types, all inside a ScrollableLinearLayout whose
 * header collapses by up to 164dp and supports pull-to-refresh. Banners are first drawn from a
 * preferences cache, then replaced by a network request that also rewrites that cache. A pull
 * refresh re-requests banners and refreshes only the visible page, and the refresh indicator stops
 * when a page sends the products-loaded local broadcast. The scroll callbacks answer top and
 * bottom questions from the layout's scroll offset and the current page's ListView.
 */
package com.lornera.duilu.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.umeng.analytics.MobclickAgent;
import com.lornera.duilu.R;
import com.lornera.duilu.activity.other.PubActivity;
import com.lornera.duilu.activity.filter.FilterActivity;
import com.lornera.duilu.adapter.TitledFragmentAdapter;
import com.lornera.duilu.model.BannerImg;
import com.lornera.duilu.model.HttpResponse;
import com.lornera.duilu.network.ApiRequests;
import com.lornera.duilu.network.ResponseCallback;
import com.lornera.duilu.session.UserManager;
import com.lornera.duilu.ui.BannerView;
import com.lornera.duilu.ui.ScrollableLinearLayout;
import com.lornera.duilu.ui.TitleView;
import com.lornera.duilu.ui.ViewPagerIndicator;
import com.lornera.duilu.utils.AppUtils;
import com.lornera.duilu.utils.CollectionUtils;
import com.lornera.duilu.utils.IntentHelper;
import com.lornera.duilu.utils.PrefsUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 产品Fragment
 */
public class ProductFragment extends BaseFragment implements BannerView.BannerClickListener,
        ScrollableLinearLayout.ScrollCallback, ScrollableLinearLayout.OnRefreshListener,
        TitleView.OnMenuClickListener, ViewPagerIndicator.OnTabSelectedListener {
    private TitleView titleView;
    private BannerView bannerView;
    private ScrollableLinearLayout scrollLayout;
    /**
     * Page fragments are reached through instantiateItem on this adapter at the pager's current
     * index.
     */
    private TitledFragmentAdapter pagerAdapter;
    private ViewPager viewPager;
    /**
     * Shared by loadBanners, requestBanners and onBannerClick; a click position indexes this list,
     * so it has to hold the same records whose images were last given to bannerView.
     */
    private List<BannerImg> bannerList;

    public ProductFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_product, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        // initViews has already drawn any cached banners, so this request only refreshes them from
        // the network.
        requestBanners();
        // Registered after initViews because the receiver calls scrollLayout.onRefreshComplete().
        registerReceiver2();

        MobclickAgent.onEvent(context, "100100");
    }

    private void initViews(View view) {
        scrollLayout = (ScrollableLinearLayout) view.findViewById(R.id.main_container);
        // Gives the container a fixed height computed by calcListHeight instead of letting it wrap
        // its content.
        scrollLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                calcListHeight()));
        // isAtTop and isAtBottom compare getScrollY against this distance.
        scrollLayout.setMaxScrollDistance(AppUtils.dpToPx(context, 164));
        scrollLayout.setScrollCallback(this);
        // Makes this fragment the target of pull-to-refresh, so onRefresh is called on a pull.
        scrollLayout.setRefreshListener(this, 21);

        titleView = (TitleView) view.findViewById(R.id.titleView);
        titleView.setOnMenuClickListener(this);

        bannerView = (BannerView) view.findViewById(R.id.main_banner_view);
        bannerView.setBannerClickListener(this);
        // Shows cached banners right away, before requestBanners answers.
        loadBanners();

        ViewPagerIndicator viewPagerIndicator = (ViewPagerIndicator) view.findViewById(R.id.vp_indicator);
        // Icon pairs are matched to tabs in order: the recommend icons to the first tab and the
        // interest icons to the second.
        ViewPagerIndicator.TabIcons[] drawables = createIndicatorDrawables();
        viewPagerIndicator.setTabIcons(drawables);

        viewPager = (ViewPager) view.findViewById(R.id.product_list_viewpager);
        List<Fragment> fragmentList = createFragmentList();
        // The child fragment manager ties the page fragments to this fragment's lifecycle.
        pagerAdapter = new TitledFragmentAdapter(getChildFragmentManager(), context, fragmentList);
        pagerAdapter.setTitles(getResources().getStringArray(R.array.product_list_titles));
        viewPager.setAdapter(pagerAdapter);
        // The indicator is linked after the adapter is set, and tab selections come back to
        // onTabSelected.
        viewPagerIndicator.setViewPager(viewPager);
        viewPagerIndicator.setIndicatorListener(this);
    }

    private ViewPagerIndicator.TabIcons[] createIndicatorDrawables() {
        ViewPagerIndicator.TabIcons textDrawable = new ViewPagerIndicator.TabIcons();
        textDrawable.unselectedIcon = R.drawable.recommend_normal;
        textDrawable.selectedIcon = R.drawable.recommend_selected;

        ViewPagerIndicator.TabIcons textDrawable1 = new ViewPagerIndicator.TabIcons();
        textDrawable1.unselectedIcon = R.drawable.interest_normal;
        textDrawable1.selectedIcon = R.drawable.interest_selected;

        ViewPagerIndicator.TabIcons[] drawables = {textDrawable, textDrawable1};
        return drawables;
    }

    private List<Fragment> createFragmentList() {
        // Each type string becomes the "type" argument that ProductListFragment reads in
        // onViewCreated. The array order decides the page order; for example, a two-entry array
        // gives pages at positions 0 and 1.
        String[] types = context.getResources().getStringArray(R.array.product_list_types);
        List<Fragment> fragmentList = new ArrayList<>();

        for (String type : types) {
            ProductListFragment fragment = new ProductListFragment();
            Bundle bundle = new Bundle();
            bundle.putString("type", type);
            fragment.setArguments(bundle);
            fragmentList.add(fragment);
        }

        return fragmentList;
    }

    private void loadBanners() {
        // The cache holds the raw JSON array text written by requestBanners. A null or empty value
        // leaves the banner view as it is.
        String cache = PrefsUtils.getString("banner_img_list", null);

        if (!TextUtils.isEmpty(cache)) {
            JSONArray jsonArray = JSON.parseArray(cache);
            // Turns the parsed array back into text and maps it onto BannerImg objects.
            bannerList = JSONObject.parseArray(jsonArray.toJSONString(), BannerImg.class);
            List<String> imgUrlList = new ArrayList<>();

            for (BannerImg img : bannerList) {
                // Only the scroll image URL goes to the view, while bannerList keeps the full
                // records for click handling.
                imgUrlList.add(img.getScroll_img());
            }

            bannerView.setImages(imgUrlList);
        }
    }

    private void requestBanners() {
        // Asks for the first page of banners with a page size of 10.
        ApiRequests.getRollList(1, 10, new ResponseCallback() {
            @Override
            public void onSuccess(int statusCode, HttpResponse response) {
                JSONObject jsonObject = response.data;

                if (jsonObject != null) {
                    JSONArray jsonArray = jsonObject.getJSONArray("list");

                    // A missing or empty list keeps the banners and cache already in place.
                    if (CollectionUtils.isNotEmpty(jsonArray)) {
                        bannerList = JSONObject.parseArray(jsonArray.toJSONString(), BannerImg.class);
                        List<String> imgUrlList = new ArrayList<>();

                        for (BannerImg img : bannerList) {
                            imgUrlList.add(img.getScroll_img());
                        }

                        bannerView.setImages(imgUrlList);
                        // The cache is written only after a non-empty success, so the next
                        // loadBanners shows this set.
                        PrefsUtils.putString("banner_img_list", jsonArray.toJSONString());
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable throwable, String msg) {
                showToast(msg);
            }
        });
    }

    @Override
    public boolean isAtTop() {
        // True while the header is not fully collapsed. For example, with 164dp equal to 492px at
        // 3x density, a scrollY of 400 counts as at top and 492 does not.
        return scrollLayout.getScrollY() < scrollLayout.getMaxScrollDistance();
    }

    @Override
    public boolean isAtBottom() {
        int scrollY = scrollLayout.getScrollY();
        // Starts true only while the header is partly collapsed, that is 0 < scrollY < max.
        boolean atBottom = scrollY > 0 && scrollY < scrollLayout.getMaxScrollDistance();

        int index = viewPager.getCurrentItem();

        if (index >= 0) {
            Fragment fragment = (Fragment) pagerAdapter.instantiateItem(viewPager, index);

            if (fragment instanceof ProductListFragment) {
                ProductListFragment commonFragment = (ProductListFragment) fragment;
                ListView listView = commonFragment.getListView();

                // Also becomes true when the current page's list is at its very top: the first
                // item is visible and its top sits at the list's top padding. A list with no child
                // views does not qualify.
                if (listView != null && listView.getFirstVisiblePosition() == 0 &&
                        (listView.getChildAt(0) != null && listView.getChildAt(0).getTop() == listView.getPaddingTop())) {
                    atBottom = true;
                }
            }
        }

        return atBottom;
    }

    @Override
    public ListView getListView() {
        // Returns null when the current page is not a ProductListFragment, and the page's own
        // field is null until its views are created.
        int index = viewPager.getCurrentItem();

        if (index >= 0) {
            Fragment fragment = (Fragment) pagerAdapter.instantiateItem(viewPager, index);

            if (fragment instanceof ProductListFragment) {
                ProductListFragment commonFragment = (ProductListFragment) fragment;

                return commonFragment.getListView();
            }
        }

        return null;
    }

    @Override
    public ViewPager getViewPager() {
        return viewPager;
    }

    @Override
    public void onScrolled(int scrollY) {

    }

    @Override
    public void onTabSelected(int position) {
        // Tab positions follow the order of product_list_types, and each selection logs its own
        // analytics event.
        if (position == 0) {
            MobclickAgent.onEvent(context, "100100");
        } else if (position == 1) {
            MobclickAgent.onEvent(context, "100200");

            // Login state is read at selection time. When logged out, the login screen opens and
            // the pager is sent back to the first tab.
            if (!UserManager.getInstance().isLoggedIn()) {
                IntentHelper.openLogin(context);

                // bannerView is used only as a view to post on, and after 1000 ms the pager
                // returns to position 0.
                bannerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        viewPager.setCurrentItem(0);
                    }
                }, 1000);
            }
        }
    }

    @Override
    public void onBannerClick(int position) {
        MobclickAgent.onEvent(context, "100400");
        // position indexes bannerList, which holds the records behind the images last set, whether
        // cached or fresh.
        BannerImg img = bannerList.get(position);

        if (img != null) {
            // Type 0 opens a product detail by id and type 1 opens link_url in a web view; any
            // other type does nothing.
            if (img.getType() == 0) {
                IntentHelper.openProductDetail(context, img.getProduct_id());
            } else if (img.getType() == 1) {
                IntentHelper.openWebView(context, img.getLink_url(), null);
            }
        }
    }

    private int calcListHeight() {
        // Screen height minus the status bar, 50dp and 46dp. For example, a 1920px screen with a
        // 72px status bar at 3x density gives 1920 - 72 - 150 - 138 = 1560px.
        return AppUtils.getScreenHeight(context) - AppUtils.getStatusBarHeight(context) -
                AppUtils.dpToPx(context, 50) - AppUtils.dpToPx(context, 46);
    }

    @Override
    public void onMenuClick(View view) { //菜单项响应点击事件
        // Each menu logs an analytics event and then starts its activity, and other view ids are
        // ignored.
        switch (view.getId()) {
            case R.id.titleview_leftmenu_layout: //左边菜单项
                MobclickAgent.onEvent(context, "500000");
                startActivity(new Intent(context, PubActivity.class));
                break;

            case R.id.titleView_rightmenu_layout://右边菜单项，跳转至筛选界面
                MobclickAgent.onEvent(context, "600000");
                startActivity(new Intent(context, FilterActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the receiver registered in onViewCreated.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(productsReceiver);
    }

    @Override
    public void onRefresh() {
        // Banners and the visible page reload side by side, and only the page's products-loaded
        // broadcast ends the refresh indicator.
        requestBanners();
        int index = viewPager.getCurrentItem();

        if (index >= 0) {
            // Only the visible page is refreshed, and the other pages keep their data.
            ProductListFragment fragment = (ProductListFragment) pagerAdapter.instantiateItem(viewPager, index);
            fragment.onRefresh();
        }
    }

    private void registerReceiver2() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.lornera.duilu.load.products.success");
        LocalBroadcastManager.getInstance(context).registerReceiver(productsReceiver, filter);
    }

    /**
     * Gets the local broadcast sent by ProductListFragment.sendProductsLoaded after a first page
     * loads or comes back empty, or after the interest list fails with status 20071.
     */
    private BroadcastReceiver productsReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.lornera.duilu.load.products.success".equals(action)) {
                scrollLayout.onRefreshComplete();
            }
        }
    };
}
