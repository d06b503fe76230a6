/*
 * Base for paged product-list screens. Subclasses supply the title, the request, the intent
 * parsing, the empty message, the share content and a hook on the raw response, while this class
 * owns the list view, the loading view, paging and the share panel. onCreate binds views, parses
 * the intent, sets up the title and loads a page. Refresh resets to page 1 and load-more asks for
 * the next page. Both feed the shared responseCallback, which uses loadMode to replace or append
 * products and advances pageIndex after each non-empty page.
 */
package com.lornera.duilu.activity.product;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;
import com.lornera.duilu.R;
import com.lornera.duilu.activity.base.BaseActivity;
import com.lornera.duilu.adapter.ProductListAdapter2;
import com.lornera.duilu.adapter.SharePanelAdapter;
import com.lornera.duilu.network.ResponseCallback;
import com.lornera.duilu.model.HttpResponse;
import com.lornera.duilu.model.Product;
import com.lornera.duilu.model.ShareBean;
import com.lornera.duilu.ui.CommonLoadingView;
import com.lornera.duilu.ui.SharePanelDialog;
import com.lornera.duilu.ui.TitleView;
import com.lornera.duilu.ui.XListView;
import com.lornera.duilu.utils.IntentHelper;
import com.lornera.duilu.utils.CollectionUtils;
import com.lornera.duilu.utils.NetworkUtils;
import com.lornera.duilu.utils.PrefsUtils;
import com.lornera.duilu.utils.ShareUtils;

import java.util.ArrayList;
import java.util.List;

/*
 * 产品列表的基类Activity
 */
public abstract  class BaseProductListActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        TitleView.OnTitleClickListener, XListView.OnLoadListener {

    private TitleView titleView;
    private XListView listView;
    private ProductListAdapter2 adapter;
    private CommonLoadingView loadingView;
    /**
     * Next page to request, counted from 1; refresh resets it and only a non-empty page advances
     * it.
     */
    private int pageIndex = 1;
    private int pageSize = 10;
    private SharePanelDialog shareDialog;
    /**
     * Products gathered across pages; the adapter is handed this same list after each page.
     */
    private List<Product> products = new ArrayList<>();
    /**
     * "0" replaces the list (first load or refresh) and "1" appends to it (load more);
     * responseCallback reads it.
     */
    private String loadMode = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter_list);

        bindViews();
        setupViews();
    }

    private void bindViews() {
        titleView = (TitleView) findViewById(R.id.rl_title);
        listView = (XListView) findViewById(R.id.lv_product);
        loadingView = (CommonLoadingView) findViewById(R.id.common_loading_view);
        // The loading state stays up until the first non-empty page, an empty result, an error or
        // no network replaces it.
        loadingView.showLoading();
    }

    private void setupViews() {
        loadingView.setOnRetryListener(new CommonLoadingView.OnRetryListener() {
            @Override
            public void onRetry() {
                // Retry asks for the current pageIndex again and does not reset it.
                loadData();
            }
        });

        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.setRefreshTime();
        listView.setOnLoadListener(this, 1);
        listView.setOnItemClickListener(this);
        adapter = new ProductListAdapter2(this);
        listView.setAdapter(adapter);

        Intent intent = getIntent();
        // parseIntent runs before the title and tint hooks, so those hooks can use the parsed
        // extras. getTitleText supplies the title.
        parseIntent(intent);

        titleView.setTitle(getTitleText());  //设置标题
        titleView.setOnTitleClickListener(this);
        titleView.setStatusBarTintEnabled(needsStatusBarTint());
        titleView.setRightMenuVisible(true);

        loadData();
    }

    //加载数据
    private void loadData() {
        if (NetworkUtils.isNetworkAvailable()) {
            // Without a network no request is sent and the no-network state is shown.
            requestProducts(pageIndex, pageSize, responseCallback);
        } else {
            loadingView.showNoNetwork();
        }
    }

    // 下拉刷新
    @Override
    public void onRefresh(int id) {
        // Returns to page 1 and turns load-more back on, since an empty load-more page may have
        // turned it off.
        resetPageIndex();
        listView.setPullLoadEnable(true);
        loadData();
        loadMode = "0";
    }

    // 加载更多
    @Override
    public void onLoadMore(int id) {
        // pageIndex already points past the last page loaded, so this asks for the next one.
        loadData();
        loadMode = "1";
        showToast("加载更多");
    }

    private void resetPageIndex() {
        pageIndex = 1;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        int index = (int) l;
        switch (view.getId()) {
            // Only clicks on a product row open the detail screen.
            case R.id.itemview_productlist:
                Product product = (Product) adapter.getItem(index);
                IntentHelper.openProductDetail(this, product);
                break;
        }
    }

    @Override
    public void onTitleClick(View view) {
        switch (view.getId()) {
            case R.id.titleView_rightmenu_layout:
                showShareDialog();
                break;
        }
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////分享模块////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////////////////////////

    private void prepareShare() {
        //分享平台
        List<SharePanelAdapter.ShareMedia> medias = ShareUtils.getShareMedias(this, true);
        //分享内容
        shareDialog = new SharePanelDialog(this, R.style.dialog, medias, buildShareBean(), 4);
    }

    private void showShareDialog() {
        // The panel is rebuilt on every tap, so buildShareBean can use data loaded after the
        // screen opened.
        prepareShare();
        if (shareDialog != null) {
            //重置
            PrefsUtils.putString("WX_OPERATE_KEY", "share");
            shareDialog.show();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //根据requestCode获取对应的SsoHandler
        UMSocialService mController = UMServiceFactory.getUMSocialService("com.lornera.duilu.share");
        // Sign-in flows of the social SDK return here; a request code without a handler gives null
        // and is ignored.
        UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    //标题
    public abstract String getTitleText();

    //请求产品列表
    public abstract void requestProducts(int pageIndex, int pageSize, ResponseCallback httpCallback);

    //解析对应的Intent信息
    public abstract void parseIntent(Intent intent);

    //是否需要改变状态栏颜色
    public abstract boolean needsStatusBarTint();

    //返回的是数据为空的提示语
    public abstract  String getEmptyMessage();

    //创建ShareBean对象
    public abstract ShareBean buildShareBean();

    protected abstract void handleResponse(JSONObject mObject);

    /**
     * Shared by the first load, retry, refresh and load-more, all of which go through loadData.
     */
    ResponseCallback responseCallback = new ResponseCallback() {
        @Override
        public void onSuccess(int statusCode, HttpResponse response) {
            JSONObject mObject = response.data;
            // A response without a data object is ignored.
            if (mObject != null) {
                JSONArray array = mObject.getJSONArray("list");

                // The subclass gets the whole data object before the list is handled, even when
                // the list is empty.
                handleResponse(mObject);//回调对应的处理代码

                listView.stopRefresh();//停止加载
                listView.stopLoadMore();
                // Example: a refresh (mode "0") returning 10 items clears products, adds 10 and
                // moves pageIndex to 2; a load-more returning 10 more appends to make 20 and moves
                // pageIndex to 3.
                if (CollectionUtils.isNotEmpty(array)) {
                    List<Product> list = JSONObject.parseArray(array.toJSONString(), Product.class);
                    if ((loadMode).equals("0")) {
                        products.clear();

                    }else if ((loadMode).equals("1")&&(list!=null&&list.size()<=0)) {
                        showToast("没有更多数据");
                    }

                    products.addAll(list);
                    adapter.setData(products);
                    listView.hideFooter();
                    pageIndex++;
                    loadingView.hide();
                } else {
                    // An empty load-more page after earlier data turns off load-more. An empty first
                    // or refreshed page shows the subclass's empty message instead.
                    if (products != null && products.size() != 0 && (loadMode).equals("1")) {
                        listView.setPullLoadEnable(false);
                        listView.hideFooter();
                    } else {
                        // This branch also drops earlier items when a refresh comes back empty.
                        products.clear();
                        adapter.setData(products);
                        loadingView.showEmpty(getEmptyMessage());
                    }
                }
            }
        }

        @Override
        public void onFailure(int statusCode, Throwable e, String msg) {
            // A failed request leaves products and pageIndex unchanged, so a retry asks for the
            // same page.
            listView.stopRefresh();
            listView.stopLoadMore();
            loadingView.showError(statusCode);
        }
    };
}
