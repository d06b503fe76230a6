/*
 * Shows a paged list of hot activities with pull-to-refresh and load-more, and opens an item's
 * link in a web page when its row is tapped. setupList wires the list and the loading view, then
 * makes the first loadHots call. loadHots requests page pageIndex of size pageSize, or shows the
 * no-network state. hotsHandler merges each response into hotsList according to loadMode, pushes
 * it to HotsAdapter and advances pageIndex after a non-empty page. onRefresh and onLoadMore set
 * loadMode and trigger the next request, and onItemClick reads from the same hotsList.
 */
package com.lornera.duilu.activity.product;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lornera.duilu.R;
import com.lornera.duilu.activity.base.BaseActivity;
import com.lornera.duilu.adapter.HotsAdapter;
import com.lornera.duilu.api.ApiClient;
import com.lornera.duilu.network.ResponseCallback;
import com.lornera.duilu.model.HotsBean;
import com.lornera.duilu.model.HttpResponse;
import com.lornera.duilu.ui.CommonLoadingView;
import com.lornera.duilu.ui.TitleView;
import com.lornera.duilu.ui.XListView;
import com.lornera.duilu.utils.IntentHelper;
import com.lornera.duilu.utils.CollectionUtils;
import com.lornera.duilu.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

public class HotsListActivity extends BaseActivity implements
        AdapterView.OnItemClickListener, XListView.OnLoadListener {

    private TitleView titleView;

    private XListView listView;

    private HotsAdapter adapter;

    private CommonLoadingView loadingView;

    /**
     * Next page to request, starting at 1; it is raised only after a page with items and reset by
     * onRefresh.
     */
    private int pageIndex = 1;

    private int pageSize = 10;
    /**
     * Holds every loaded item in display order; the adapter is given this list, and onItemClick
     * indexes into it.
     */
    private List<HotsBean> hotsList = new ArrayList<HotsBean>();
    // "0" = refresh, "1" = load more
    private String loadMode = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hots_list);
        initViews();
        setupList();
    }

    private void initViews() {
        titleView = (TitleView) findViewById(R.id.rl_title);
        titleView.setTitle(getTitleText());

        listView = (XListView) findViewById(R.id.lv_product);
        loadingView = (CommonLoadingView) findViewById(R.id.common_loading_view);
        loadingView.showLoading();
    }

    public String getTitleText() {
        return "热点活动";
    }

    private void setupList() {
        // A retry repeats the request with the current pageIndex and loadMode.
        loadingView.setOnRetryListener(new CommonLoadingView.OnRetryListener() {
            @Override
            public void onRetry() {
                loadHots();
            }
        });

        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.setRefreshTime();
        listView.setOnLoadListener(HotsListActivity.this, 1);
        listView.setOnItemClickListener(this);

        adapter = new HotsAdapter(this);
        listView.setAdapter(adapter);

        loadHots();
    }

    private void loadHots() {
        if (NetworkUtils.isNetworkAvailable()) {
            ApiClient.getHotsList(pageIndex, pageSize, hotsHandler);
        } else {
            loadingView.showNoNetwork();
        }

    }

    ResponseCallback hotsHandler = new ResponseCallback() {
        @Override
        public void onSuccess(int statusCode, HttpResponse json) {

            JSONObject mObject = json.data;
            // Both pull indicators are stopped first so they end even when data is null, which
            // leaves the list unchanged.
            listView.stopRefresh();
            listView.stopLoadMore();
            if (mObject != null) {
                JSONArray array = mObject.getJSONArray("list");

                if (CollectionUtils.isNotEmpty(array)) {
                    List<HotsBean> list = JSONObject.parseArray(array.toJSONString(), HotsBean.class);
                    // Refresh clears the old items before the new page is added.
                    if (loadMode.equals("0")) {
                        hotsList.clear();
                    } else if (loadMode.equals("1")) {
                        if (list != null && list.size() <= 0) {
                            showToast("没有更多数据");
                        }
                    }
                    hotsList.addAll(list);
                    adapter.setData(hotsList);
                    listView.hideFooter();

                    // After the first page loads, pageIndex becomes 2, so the next load-more
                    // requests page 2.
                    pageIndex++;

                    loadingView.showContent();
                } else {
                    // An empty refresh clears the list. An empty page with nothing shown means
                    // there are no activities at all; otherwise the end has been reached and
                    // load-more is switched off.
                    if (loadMode.equals("0")) {
                        hotsList.clear();
                        adapter.setData(hotsList);
                    }
                    if (hotsList == null || hotsList.size() == 0) {
                        loadingView.showEmpty(getEmptyText());
                    } else {
                        listView.setPullLoadEnable(false);
                        listView.hideFooter();
                    }
                }
            }
        }

        @Override
        public void onFailure(int statusCode, Throwable e, String msg) {
            listView.stopRefresh();
            listView.stopLoadMore();
            // A failure leaves hotsList and pageIndex unchanged, so a retry requests the same page
            // again.
            loadingView.showError(statusCode);
        }
    };

    public String getEmptyText() {
        return "暂无热点活动";
    }

    @Override
    public void onRefresh(int id) {
        // Refresh starts again from page 1 and turns load-more back on, because an earlier empty
        // page may have switched it off.
        resetPageIndex();
        listView.setPullLoadEnable(true);
        loadHots();
        // loadMode is set after loadHots is called; hotsHandler reads it only when the response is
        // handled.
        loadMode = "0";
    }

    @Override
    public void onLoadMore(int id) {
        loadHots();
        loadMode = "1";
        showToast("加载更多");
    }

    private void resetPageIndex() {
        this.pageIndex = 1;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The row id l is used as the position in hotsList, and only clicks whose view id is
        // ll_main_hots_item open a page.
        int index = (int) l;
        switch (view.getId()) {
            case R.id.ll_main_hots_item: {
                HotsBean hotsBean = hotsList.get(index);
                IntentHelper.openWebPage(HotsListActivity.this, hotsBean.getLinkUrl(), null);
                break;
            }
        }
    }
}
