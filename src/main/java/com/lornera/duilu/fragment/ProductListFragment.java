/*
 * Shows one paged product list, chosen by the "type" argument, with a footer loading view that
 * also shows error and tip states. Loading starts at page 1 and moves on when scrolling stops with
 * the footer as the last visible row. Page 1 replaces the adapter contents and sends a local
 * broadcast that ProductFragment uses to end its pull refresh. The loading and noMoreData flags
 * gate further requests, and onRefresh resets them before reloading. Local broadcasts for login,
 * interest setup and fans-count changes either reload the interest list or update one visible row
 * in place.
 */
package com.lornera.duilu.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.umeng.analytics.MobclickAgent;
import com.lornera.duilu.MainApplication;
import com.lornera.duilu.R;
import com.lornera.duilu.adapter.ProductAdapter;
import com.lornera.duilu.model.HttpResponse;
import com.lornera.duilu.model.Product;
import com.lornera.duilu.network.ApiRequests;
import com.lornera.duilu.network.ResponseCallback;
import com.lornera.duilu.session.UserManager;
import com.lornera.duilu.ui.CommonLoadingView;
import com.lornera.duilu.utils.AppUtils;
import com.lornera.duilu.utils.CollectionUtils;
import com.lornera.duilu.utils.LogUtils;
import com.lornera.duilu.utils.IntentHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 产品列表Fragment
 */
public class ProductListFragment extends BaseFragment implements AbsListView.OnScrollListener,
        AdapterView.OnItemClickListener, CommonLoadingView.RefreshListener {
    private ListView listView;
    private ProductAdapter adapter;

    private CommonLoadingView loadingView;
    /**
     * A 1-based page number, raised before a next-page load and lowered again if that load fails.
     */
    private int page = 1;
    /**
     * Also the full-page test: a page with fewer items than this marks the end of the data.
     */
    private int pageSize = 10;

    /**
     * loading stops overlapping next-page requests, noMoreData turns a scroll to the end into a
     * tip, and shouldReload is set when a logged-out interest list is skipped.
     */
    private boolean loading, noMoreData, shouldReload;
    /**
     * Time of the last "loaded all" toast, used for the 5-second limit.
     */
    private long lastToastTime;
    /**
     * Position of the last visible row, counting the footer, as set by onScroll.
     */
    private int lastVisibleIndex;
    private View footerView, headerView;
    private String listType;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_product_list, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Read before initViews and loadProducts because isInterestList and the request both
        // depend on it.
        listType = getArguments().getString("type");
        initViews(view);

        // A logged-out interest list is not loaded here. It loads later through onRefresh
        // when the login broadcast arrives.
        if (!isInterestNotLoggedIn()) {
            loadProducts();
        } else {
            shouldReload = true;
        }

        registerReceiver3();
    }

    private void initViews(View view) {
        listView = (ListView) view.findViewById(R.id.listView);
        // The footer holds the loading view used for the spinner, error and tip states, and it is
        // added before setAdapter, which older Android versions require.
        footerView = LayoutInflater.from(context).inflate(R.layout.product_fragment_loading_footer, null);
        loadingView = (CommonLoadingView) footerView.findViewById(R.id.common_loading_view);
        loadingView.setRefreshListener(this);
        loadingView.showLoading();
        listView.addFooterView(footerView);

        adapter = new ProductAdapter(context);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(this);
    }

    private void loadProducts() {
        ApiRequests.getProductList(page, pageSize, listType, new ResponseCallback() {
            @Override
            public void onSuccess(int statusCode, HttpResponse response) {
                JSONArray array = response.data.getJSONArray("list");

                if (CollectionUtils.isNotEmpty(array)) {
                    List<Product> productList = JSONObject.parseArray(array.toJSONString(), Product.class);

                    // The first page replaces the contents and drops the not-set-interest header,
                    // while later pages are appended.
                    if (page == 1) {
                        if (isInterestList()) {
                            hideNotSetInterest();
                        }

                        adapter.replaceAll(productList);
                        // Tells ProductFragment the first page arrived so it can end its pull
                        // refresh.
                        sendProductsLoaded();
                    } else {
                        adapter.appendAll(productList);
                    }

                    // A short page ends paging. For example, 7 items with pageSize 10 sets
                    // noMoreData, and if that was page 1 the footer is hidden because nothing more
                    // can load.
                    if (productList.size() < pageSize) {
                        if (page == 1) {
                            footerView.setVisibility(View.GONE);
                        }

                        noMoreData = true;
                    }

                    // Also cleared in showLoadMoreTip, resetState and on failure.
                    loading = false;
                    setupLoadingFooter();
                } else {
                    // An empty first page shows the no-data tip and clears the list, while an
                    // empty later page counts as reaching the end.
                    if (page == 1) {
                        loadingView.showTips(context.getString(R.string.interest_list_no_data));
                        adapter.replaceAll(new ArrayList<Product>());
                        hideNotSetInterest();
                        sendProductsLoaded();
                    } else {
                        showLoadMoreTip();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable throwable, String msg) {
                LogUtils.debug("ProductListFragment", "statusCode=" + statusCode);
                // A failed later page is asked for again by the next scroll to the end.
                if (page > 1) {
                    page--;
                }
                loading = false;

                // For the interest list, status 20071 shows the set-interest header and still
                // sends the loaded broadcast. Any other failure shows the error in the footer.
                if (isInterestList() && statusCode == 20071) {
                    showNotSetInterest();
                    sendProductsLoaded();
                } else {
                    loadingView.showError(statusCode);
                }
            }
        });
    }

    private void sendProductsLoaded() {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.lornera.duilu.load.products.success"));
    }

    /**
     * The header is added only when none is counted, so repeated 20071 failures do not stack
     * headers, and the footer stays hidden while it shows.
     */
    private void showNotSetInterest() {
        adapter.replaceAll(new ArrayList<Product>());

        if (listView.getHeaderViewsCount() == 0) {
            headerView = LayoutInflater.from(context).inflate(R.layout.headerview_not_set_interest, null);
            headerView.findViewById(R.id.set_interest_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IntentHelper.openInterestSetting(context);
                }
            });

            listView.addHeaderView(headerView);
            footerView.setVisibility(View.GONE);
        }
    }

    private void hideNotSetInterest() {
        if (headerView != null) {
            listView.removeHeaderView(headerView);
        }

        // The footer is made visible again even when no header was shown.
        footerView.setVisibility(View.VISIBLE);
    }

    /**
     * ProductFragment reads this to decide its top and bottom scroll state and to pick the list it
     * exposes.
     */
    public ListView getListView() {
        return listView;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Only product rows respond, because header and footer views carry other ids.
        if (view.getId() == R.id.itemview_productlist) {
            if (isRecommendList()) {
                MobclickAgent.onEvent(context, "100101");
            } else if (isInterestList()) {
                MobclickAgent.onEvent(context, "100201");
            }

            Product product = (Product) adapter.getItem(position);
            IntentHelper.openProductDetail(context, product.getProduct_id());
        }
    }

    private void showLoadMoreTip() {
        loading = false;
        footerView.setVisibility(View.GONE);
        long ctime = System.currentTimeMillis();

        // The toast shows at most once per 5000 ms. For example, calls at t=0 and t=3000 give one
        // toast, and a call at t=6000 gives another.
        if (ctime - lastToastTime > 5000) {
            lastToastTime = System.currentTimeMillis();
            showToastRes(R.string.has_load_more);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        // Holds the item count, not a last index. With 10 items the rows are 0..9 and the footer
        // is position 10, so lastVisibleIndex == 10 means the footer is in view.
        int itemsLastIndex = adapter.getCount();

        if (itemsLastIndex > 0 && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE &&
                lastVisibleIndex == itemsLastIndex && !loading) {
            if (noMoreData) {
                showLoadMoreTip();
            } else {
                if (AppUtils.isNetworkAvailable(context)) {
                    // loading is set before page++ so a second idle event cannot start another
                    // request, and a failed load lowers page again.
                    loading = true;
                    page++;
                    loadProducts();
                } else {
                    Toast.makeText(getActivity(), "网络异常!", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Counts header and footer positions, because firstVisibleItem comes from the ListView
        // itself.
        lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
    }

    private void registerReceiver3() {
        IntentFilter filter = new IntentFilter();
        // The login action is a literal string, and the other two actions come from string
        // resources; eventReceiver compares them the same way.
        filter.addAction("com.lornera.duilu.action.LOGIN_SUCCESS");
        filter.addAction(getString(R.string.action_product_fans_update));
        filter.addAction(getString(R.string.action_set_interest_success));
        LocalBroadcastManager.getInstance(context).registerReceiver(eventReceiver, filter);
    }

    private BroadcastReceiver eventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtils.debug("ProductListFragment", "shouldReLoad = " + shouldReloadList());

            // Login and a finished interest setup reload only the interest list, starting again
            // from page 1.
            if ("com.lornera.duilu.action.LOGIN_SUCCESS".equals(action) && isInterestList()) {
                onRefresh();
            }

            if (getString(R.string.action_product_fans_update).equals(action)) {
                String product_id = intent.getStringExtra("product_id");
                // count defaults to 0 when the extra is missing.
                int count = intent.getIntExtra("count", 0);
                updateFansCount(product_id, count);
            }

            if (getString(R.string.action_set_interest_success).equals(action) && isInterestList()) {
                onRefresh();
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the receiver registered in onViewCreated.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(eventReceiver);
    }

    private boolean isInterestNotLoggedIn() {
        return isInterestList() && !UserManager.getInstance().isLoggedIn();
    }

    private boolean isRecommendList() {
        // listType is compared with a resource string, so these checks hold only when the entries
        // of product_list_types equal list_type_recommend or list_type_interest.
        return MainApplication.getInstance().getString(R.string.list_type_recommend).equals(listType);
    }

    private boolean isInterestList() {
        return MainApplication.getInstance().getString(R.string.list_type_interest).equals(listType);
    }

    private boolean shouldReloadList() {
        return isInterestList() && shouldReload;
    }

    private void updateFansCount(String product_id, int count) {
        List<Product> list = adapter.getProducts();
        // Only the first product with a matching id is updated, and product_id must be non-null
        // because equals is called on it.
        for (Product product : list) {
            if (product_id.equals(product.getProduct_id())) {
                product.setFansCount(count);
                refreshItemView(product);
                break;
            }
        }
    }

    /**
     * 局部刷新ListView某个条目
     */
    private void refreshItemView(Object object) {
        if (listView != null) {
            // Only visible positions are scanned, so a product off screen shows the new count when
            // its row is next bound.
            int start = listView.getFirstVisiblePosition();
            int last = listView.getLastVisiblePosition();

            for (int i = start; i <= last; i++) {
                // This is an identity comparison, so the row must hold the same Product object
                // that was changed in updateFansCount.
                if (object == listView.getItemAtPosition(i)) {
                    View view = listView.getChildAt(i - start);
                    // i - start turns the list position into a child index, and getView rebinds
                    // that existing child in place without notifying the adapter.
                    listView.getAdapter().getView(i, view, listView);
                    break;
                }
            }
        }
    }

    @Override
    public void onRefresh() {
        // Called by the loading view's refresh listener, by the login and interest broadcasts and
        // by ProductFragment's pull refresh, and it always restarts from page 1.
        resetState();
        loadProducts();
    }

    private void resetState() {
        loading = false;
        noMoreData = false;
        page = 1;
        // Clearing the index stops a stale value from starting a load before the next scroll.
        lastVisibleIndex = 0;

        if (footerView != null) {
            footerView.setVisibility(View.VISIBLE);
        }
        if (loadingView != null) {
            loadingView.showLoading();
        }
    }

    /**
     * Replaces the loading layout's children with the list-end footer layout and fixes the loading
     * view at 100dp. This runs after every non-empty page, and removeAllViews stops repeated
     * inflation from stacking.
     */
    private void setupLoadingFooter() {
        LinearLayout loadingLayout = (LinearLayout) loadingView.findViewById(R.id.loading_layout);
        loadingLayout.removeAllViews();
        loadingLayout.setBackgroundColor(context.getResources().getColor(R.color.main_back_ground));
        LayoutInflater.from(context).inflate(R.layout.list_view_refresh_footer, loadingLayout);
        loadingView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                AppUtils.dpToPx(context, 100)));
    }
}
