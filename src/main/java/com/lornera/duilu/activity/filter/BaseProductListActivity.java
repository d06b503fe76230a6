/*
 * Shows a paged, pull-to-refresh product list whose query is decided by a subclass. onCreate binds
 * the list and loading views, calls readIntent so the subclass can pick up its parameters, and
 * then requests the first page through requestPage. Every response comes back to responseHandler.
 * It merges the items into the shared products list, refills the adapter from that list and
 * advances page. onRefresh sets page back to 1 and onLoadMore keeps it, while loadMode tells the
 * handler whether to clear or append. The loading view covers the list until data arrives, and its
 * reload action reruns the same request.
 */
package com.lornera.duilu.activity.filter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lornera.duilu.R;
import com.lornera.duilu.activity.BaseActivity;
import com.lornera.duilu.adapter.ProductAdapter;
import com.lornera.duilu.network.ResponseCallback;
import com.lornera.duilu.model.HttpResponse;
import com.lornera.duilu.model.Product;
import com.lornera.duilu.ui.CommonLoadingView;
import com.lornera.duilu.ui.XListView;
import com.lornera.duilu.utils.CollectionUtils;
import com.lornera.duilu.utils.NetworkUtils;
import com.lornera.duilu.utils.IntentHelper;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseProductListActivity extends BaseActivity implements
        AdapterView.OnItemClickListener, XListView.XListViewListener {
    private XListView listView;
    private ProductAdapter adapter;
    private CommonLoadingView loadingView;
    /**
     * Next page to request: starts at 1, goes up by one after each non-empty page and returns to 1
     * on refresh.
     */
    private int page = 1;
    private int pageSize = 10;
    /**
     * All products loaded so far across pages; the adapter is always refilled from this whole
     * list, not from a single page.
     */
    private List<Product> products = new ArrayList<Product>();

    // "0": 刷新, "1": 加载更多
    private String loadMode = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter_list);
        // findViews must run first because setupViews uses the listView and loadingView it
        // assigns.
        findViews();
        setupViews();
    }

    private void findViews() {
        listView = (XListView) findViewById(R.id.lv_product);
        loadingView = (CommonLoadingView) findViewById(R.id.common_loading_view);
        // 展示“正在加载”UI
        loadingView.showLoading();
    }

    private void setupViews() {
        loadingView.setRefreshListener(new CommonLoadingView.RefreshListener() {
            @Override
            public void onReload() {
                loadData();
            }
        });

        // Both pull directions are turned on here; pull-load is switched off later once a page
        // comes back empty while the list already has items.
        listView.setPullLoadEnabled(true);
        listView.setPullRefreshEnabled(true);
        listView.setRefreshTime();
        listView.setListener(this, 1);
        listView.setOnItemClickListener(this);
        adapter = new ProductAdapter(this);
        listView.setAdapter(adapter);

        Intent intent = getIntent();
        // The subclass reads its Intent before loadData so requestPage already has its query
        // parameters for the first request.
        readIntent(intent);

        loadData();
    }


    private void loadData() {
        // When offline, no request is made and the net-error view is shown; its reload action
        // calls loadData again.
        if (NetworkUtils.isNetworkAvailable()) {
            requestPage(page, pageSize, responseHandler);
        } else {
            loadingView.showNetError();
        }
    }

    ResponseCallback responseHandler = new ResponseCallback() {
        @Override
        public void onSuccess(int statusCode, HttpResponse response) {
            JSONObject object = response.data;
            // A null data object leaves every view as it was.
            if (object != null) {
                JSONArray array = object.getJSONArray("list");
                listView.stopRefresh();
                listView.stopLoadMore();

                if (CollectionUtils.isNotEmpty(array)) {
                    List<Product> tmplist = JSONObject.parseArray(array.toJSONString(), Product.class);
                    // Mode "0" clears first so a refresh replaces the list; any other mode appends
                    // to what is already there.
                    if (loadMode.equals("0")) {
                        products.clear();
                    } else if (loadMode.equals("1")) {
                        if (tmplist != null && tmplist.size() <= 0) {
                            showToast("没有更多数据");
                        }
                    }

                    products.addAll(tmplist);
                    adapter.replaceAll(products);
                    listView.hideFooter();
                    // page advances only after a non-empty page, e.g. page 1 returns items and the
                    // next request asks for page 2.
                    page++;
                    loadingView.hide();
                } else {
                    // An empty page with nothing loaded shows the subclass's empty tip; an empty
                    // page after earlier items is taken as the end of the list, so pull-load is
                    // disabled.
                    if (products == null || products.size() == 0) {
                        loadingView.showTips(getEmptyTip());
                    } else {
                        listView.setPullLoadEnabled(false);
                        listView.hideFooter();
                    }
                }
            }
        }

        @Override
        public void onFailure(int statusCode, Throwable error, String content) {
            // Both indicators are stopped so the list is not left spinning, then the error view
            // shows the status code.
            listView.stopRefresh();
            listView.stopLoadMore();
            loadingView.showError(statusCode);
        }

    };

    @Override
    public void onRefresh(int id) {
        // page goes back to 1 before the request so the refresh fetches the first page.
        resetPage();
        loadData();
        loadMode = "0";
    }

    @Override
    public void onLoadMore(int id) {
        loadData();
        loadMode = "1";
        showToast("加载更多");
    }

    private void resetPage() {
        page = 1;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (view.getId() == R.id.itemview_productlist) {
            // The adapter index is one less than the list position, so position 1 maps to adapter
            // item 0.
            Product product = (Product) adapter.getItem(position - 1);
            IntentHelper.openProductDetail(this, product.getProduct_id());
        }
    }

    /**
     * Called once from setupViews, before the first request.
     */
    public abstract void readIntent(Intent intent);

    /**
     * Must report its result to the given callback; the page number is 1-based.
     */
    public abstract void requestPage(int page, int size, ResponseCallback callback);

    /**
     * Text shown when the first response holds no items.
     */
    public abstract String getEmptyTip();

}
