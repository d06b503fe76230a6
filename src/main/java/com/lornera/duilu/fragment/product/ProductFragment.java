/*
 * Builds the product home screen: a title bar, a banner carousel, an entry grid and a tabbed
 * ViewPager of product lists, all inside a ScrollableLinearLayout that collapses the header before
 * the lists scroll. onViewCreated sets up the views, then loadData fetches the banners and the
 * home configuration, and a local broadcast receiver ends pull-to-refresh. Banners appear first
 * from a cached JSON string in PrefsUtils and are then replaced by the server list, which is
 * cached again. The home config can switch on a financing tab set, after which initTabs rebuilds
 * the pager.
 */
package com.lornera.duilu.fragment.product;

import android.app.Activity;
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
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.umeng.analytics.MobclickAgent;
import com.lornera.duilu.R;
import com.lornera.duilu.activity.filter.FilterActivity;
import com.lornera.duilu.activity.main.MainActivity;
import com.lornera.duilu.activity.product.ThemacticListActivity;
import com.lornera.duilu.adapter.ProductGridAdapter;
import com.lornera.duilu.adapter.TitledFragmentAdapter;
import com.lornera.duilu.api.ApiClient;
import com.lornera.duilu.network.ResponseCallback;
import com.lornera.duilu.fragment.base.BaseFragment;
import com.lornera.duilu.model.BannerImg;
import com.lornera.duilu.model.HttpResponse;
import com.lornera.duilu.ui.BannerView;
import com.lornera.duilu.ui.ScrollableLinearLayout;
import com.lornera.duilu.ui.TitleView;
import com.lornera.duilu.ui.ViewPagerIndicator;
import com.lornera.duilu.utils.AppUtils;
import com.lornera.duilu.utils.IntentHelper;
import com.lornera.duilu.utils.CollectionUtils;
import com.lornera.duilu.utils.PrefsUtils;

import java.util.ArrayList;
import java.util.List;

public class ProductFragment extends BaseFragment implements AdapterView.OnItemClickListener,
        BannerView.BannerClickListener, ScrollableLinearLayout.ScrollCallback,
        ScrollableLinearLayout.OnRefreshListener, TitleView.OnTitleClickListener,
        ViewPagerIndicator.OnPageChangeListener{

    //viewContainer
    private ScrollableLinearLayout scrollLayout;
    // titleview
    private TitleView titleView;
    // banner view
    private BannerView bannerView;
    // grid view and view pager
    private GridView gridView;
    private ViewPagerIndicator indicator;
    private ViewPager viewPager;
    private TitledFragmentAdapter pagerAdapter;

    /**
     * Parsed banners, kept in the same order as the images given to bannerView. onBannerClick
     * indexes into this list by position, and it stays null until a cached or fetched list has
     * been parsed.
     */
    private List<BannerImg> bannerImgs;

    private MainActivity mainActivity;
    private String productType;

    private ProductGridAdapter gridAdapter;
    /**
     * Chooses which tab set ProductFragments supplies. It starts false, and the shown code only
     * ever sets it to true, once, from the home config.
     */
    private boolean hasFinancing = false;

    /**
     * Listens for the local products-loaded broadcast and ends the pull-to-refresh animation. It
     * is registered in onViewCreated and unregistered in onDestroy.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.lornera.duilu.load.products.success".equals(action)) {
                scrollLayout.onRefreshComplete();
            }
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a MainActivity; any other activity makes this cast throw
        // ClassCastException. onBannerClick uses this reference.
        this.mainActivity = (MainActivity)activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_product, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        // The views are built before loadData so that the network callbacks find bannerView and
        // gridAdapter ready. The receiver is registered afterwards to catch the end of loading.
        initViews(view);
        loadData();
        registerRefreshReceiver();

        MobclickAgent.onEvent(appContext, "100100");
    }

    private void initViews(View view) {

        scrollLayout = (ScrollableLinearLayout) view.findViewById(R.id.main_container);
        // The container is sized to the screen minus the status bar, header and indicator heights
        // computed in computeContainerHeight.
        scrollLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, computeContainerHeight()));
        // 计算出scrollLayout滚动到顶部时的高度(因为ListView上面的结构是固定的，所以可以计算出来)
        scrollLayout.setMaxScrollDistance(AppUtils.getScreenWidth(appContext) / 2 + AppUtils.dp2px(appContext, 95));
        // The max distance set above is the banner height plus 95dp. For example, a 1080px-wide
        // screen at 3 pixels per dp gives 540 + 285 = 825px.
        scrollLayout.setScrollCallback(this);
        scrollLayout.setRefreshListener(this, 21);

        //titleView
        titleView = (TitleView) view.findViewById(R.id.titleView);
        titleView.setOnTitleClickListener(this);

        // banner view
        bannerView = (BannerView)view.findViewById(R.id.main_banner_view);
        int screenWidth = AppUtils.getScreenWidth(appContext);
        // The banner is half as tall as it is wide, which matches the half-width term in the max
        // scroll distance.
        LinearLayout.LayoutParams bannerParams = new LinearLayout.LayoutParams(screenWidth, screenWidth / 2);
        bannerView.setLayoutParams(bannerParams);
        bannerView.setBannerClickListener(this);
        loadBanners();

        // grid view
        gridView = (GridView)view.findViewById(R.id.main_gridview);
        gridAdapter = new ProductGridAdapter(productType, appContext);
        gridView.setAdapter(gridAdapter);
        gridView.setOnItemClickListener(this);

        // view pager indicator
        indicator = (ViewPagerIndicator)view.findViewById(R.id.vp_indicator);
        viewPager = (ViewPager) view.findViewById(R.id.product_list_viewpager);

       // The first tab set is built with hasFinancing false, and the home config may rebuild it
       // later.
       initTabs();
    }



    private void initTabs(){
        // Tab icons, child fragments and titles all come from ProductFragments for the same
        // hasFinancing value, so the three stay aligned by index.
        ViewPagerIndicator.TabIcons[] textDrawables = ProductFragments.getInstance().getTabs(hasFinancing);
        indicator.setTabIcons(textDrawables);

        List<Fragment> fragments = ProductFragments.getInstance().getFragments(appContext, hasFinancing);
        pagerAdapter = new TitledFragmentAdapter(getChildFragmentManager(), fragments);
        pagerAdapter.setTitles(ProductFragments.getInstance().getPageTitles(hasFinancing));
        viewPager.setAdapter(pagerAdapter);
        indicator.setViewPager(viewPager);
        indicator.setOnPageChangeListener(this);
    }


    private void loadBanners() {
        // 先加载banner缓存，后面更新
        String json = PrefsUtils.getString("banner_img_list", null);
        // A missing or empty cache leaves bannerImgs null and the banner empty until the network
        // result arrives.
        if (!TextUtils.isEmpty(json)) {
            JSONArray jsonArray = JSON.parseArray(json);
            bannerImgs = JSONObject.parseArray(jsonArray.toJSONString(), BannerImg.class);
            List<String> imgurls = new ArrayList<String>();
            for(BannerImg bannerImg : bannerImgs) {
                imgurls.add(bannerImg.getScroll_img());
            }
            bannerView.setImages(imgurls);
        }
    }

    private void loadData(){
        // Requests page 1 of banners with a page size of 10. The fetched list replaces the cached
        // one only when it is non-empty, so an empty response keeps the old banners.
        ApiClient.getBanners(1, 10, new ResponseCallback() {
            @Override
            public void onSuccess(int statusCode, HttpResponse response) {
                JSONObject data = response.data;
                if (data != null) {
                    JSONArray jsonArray = data.getJSONArray("list");
                    if (CollectionUtils.isNotEmpty(jsonArray)) {
                        bannerImgs = JSONObject.parseArray(jsonArray.toJSONString(), BannerImg.class);
                        List<String> imgurls = new ArrayList<String>();
                        for(BannerImg bannerImg : bannerImgs) {
                            imgurls.add(bannerImg.getScroll_img());
                        }
                        bannerView.setImages(imgurls);

                        // 缓存图片信息
                        PrefsUtils.putString("banner_img_list", jsonArray.toJSONString());
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable e, String msg) {
                showToast(msg);
            }
        });

        ApiClient.getHomeConfig(new ResponseCallback() {
            @Override
            public void onSuccess(final int statusCode, final HttpResponse response) {
                JSONObject data = response.data;
                if (data == null) {
                    return;
                }
                String theme_type = data.getString("theme_type");
                // Only theme type "1" is passed to the grid adapter; any other value leaves its
                // current theme unchanged.
                if("1".equals(theme_type))
                {
                    gridAdapter.setThemeType(theme_type);
                }

                // The hasFinancing check means the tabs are rebuilt at most once, even though
                // every pull-to-refresh calls loadData again.
                if(!hasFinancing && "1".equals(data.getString("with_financing_product")))
                {
                    hasFinancing = true;
                    initTabs();
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable e, String msg) {

            }
        });
    }

    @Override
    public boolean isAtTop() {
        // True while the header is not fully collapsed, that is, while scrollY is below the max
        // distance. With an 825px max, scrollY 800 gives true and 825 gives false.
        return scrollLayout.getScrollY() < scrollLayout.getMaxScrollDistance();
    }

    @Override
    public boolean isAtBottom() {
        int currentY = scrollLayout.getScrollY();

        // True only while the header is partly scrolled, strictly between 0 and the max distance.
        boolean isInCeil =  currentY > 0 && currentY < scrollLayout.getMaxScrollDistance();

        int currentItem = viewPager.getCurrentItem();
        if (currentItem >= 0) {
            // Asks the pager adapter for the fragment of the current page so that its ListView can
            // be inspected.
            Fragment selectItem = (Fragment) pagerAdapter.instantiateItem(viewPager, currentItem);
            if (selectItem instanceof ProductListFragment) {
                ProductListFragment commonFragment = (ProductListFragment) selectItem;
                ListView listView = commonFragment.getListView();
                if (listView != null) {
                    // Returns true when the current page's list shows its first row flush with the
                    // top padding, meaning the list is scrolled to its start. Otherwise the
                    // partial-scroll result above decides.
                    if (listView.getFirstVisiblePosition() == 0 &&
                            listView.getChildAt(0) != null &&
                            listView.getChildAt(0).getTop() == listView.getPaddingTop()) {

                        return true;
                    }
                }
            }
        }

        return isInCeil;
    }

    @Override
    public ListView getListView() {
        int currentItem = viewPager.getCurrentItem();
        if (currentItem >= 0) {
            Fragment selectItem = (Fragment) pagerAdapter.instantiateItem(viewPager, currentItem);
            if (selectItem instanceof ProductListFragment) {
                ProductListFragment commonFragment = (ProductListFragment) selectItem;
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
    public void onPageSelected(int position) {
        // Pages 0 to 2 each log their own analytics event; later pages log nothing.
        if(position == 0){
            MobclickAgent.onEvent(appContext, "100100");
        }else if(position == 1){
            MobclickAgent.onEvent(appContext, "100500");
        }else if(position == 2){
            MobclickAgent.onEvent(appContext, "100200");
        }

    }

    @Override
    public void onBannerClick(int position) {
        MobclickAgent.onEvent(appContext, "100400");
        // The position indexes bannerImgs directly, so the banner list and the image list must
        // have the same order and size.
        BannerImg bannerImg = bannerImgs.get(position);
        if (bannerImg != null) {
            // Type 0 opens a product, 1 a web page, 3 the diary list and 4 a user detail. Type 2
            // calls the host activity's needsStatusBarTint, and other types do nothing.
            if (bannerImg.getType() == 0) {
                IntentHelper.openProductDetail(appContext, bannerImg.getProduct_id());
            } else if (bannerImg.getType() == 1) {
                IntentHelper.openWebPage(appContext, bannerImg.getLink_url(), null);
            } else if (bannerImg.getType() == 2) {
                mainActivity.needsStatusBarTint();
            } else if (bannerImg.getType() == 3) {
                IntentHelper.openDiaryList(appContext);
            } else if (bannerImg.getType() == 4) {
                IntentHelper.openUserDetail(appContext, bannerImg.getMeta_id(), bannerImg.getMeta_type());
            }
        }
    }


    private int computeContainerHeight() {
        int screenHeight = AppUtils.getScreenHeight(appContext);
        int statusBarHeight = AppUtils.getStatusBarHeight(appContext);
        int headerHeight = AppUtils.dp2px(appContext, 50);
        int indicatorHeight = AppUtils.dp2px(appContext, 46);

        // For example, a 1920px screen with a 60px status bar at 3 pixels per dp gives 1920 - 60 -
        // 150 - 138 = 1572px.
        int containerHeight = screenHeight - statusBarHeight - headerHeight - indicatorHeight;
        return containerHeight;
    }

    @Override
    public void onTitleClick(View v) {
        // The left menu opens the user center and the right menu opens FilterActivity, each after
        // logging its own analytics event. Other ids are ignored.
        switch (v.getId()) {
            case R.id.titleview_leftmenu_layout:
                MobclickAgent.onEvent(appContext, "500000");
                IntentHelper.openUserCenter(appContext);
                break;
            case R.id.titleView_rightmenu_layout: // 筛选
                MobclickAgent.onEvent(appContext, "600000");
                startActivity(new Intent(appContext, FilterActivity.class));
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

        LocalBroadcastManager.getInstance(appContext).unregisterReceiver(refreshReceiver);
    }

    @Override
    public void onRefresh() {
        // Refresh reloads the banners and the home config and retries the current page's list. The
        // spinner stops when the products-loaded broadcast reaches refreshReceiver.
        loadData();
        int currentItem = viewPager.getCurrentItem();
        if (currentItem >= 0) {
            // This cast requires the current page to be a ProductListFragment.
            ProductListFragment productListFragment = (ProductListFragment) pagerAdapter
                    .instantiateItem(viewPager, currentItem);
            productListFragment.onRetry();
        }
    }


    private void registerRefreshReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.lornera.duilu.load.products.success");

        LocalBroadcastManager.getInstance(appContext).registerReceiver(refreshReceiver,filter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Grid positions 0 to 3 each open a fixed entry, and positions 0 and 1 also log analytics
        // events. Other positions do nothing.
        switch (position){
            case 0:
                Intent intent = new Intent(appContext,ThemacticListActivity.class);
                startActivity(intent);
                MobclickAgent.onEvent(appContext, "100600");

                break;
            case 1:
                IntentHelper.openDiaryList(appContext);
                MobclickAgent.onEvent(appContext, "100700");
                break;
            case 2:
                IntentHelper.openGridEntryTwo(appContext);
                break;
            case 3:
                IntentHelper.openGridEntryThree(appContext);
                break;
        }
    }
}
