/*
 * Shows a paged, pull-to-refresh list of topic collections and opens a topic's product list when a
 * row is tapped. onCreate binds the views, then initList wires the listeners and adapter and
 * issues the first request. Refresh and load-more both call loadData with the shared pageNum. The
 * shared handler merges each page into items according to loadType and then advances pageNum. The
 * loading view covers the list until the first page arrives, and it shows the no-network, empty or
 * error state when there is nothing to display.
 */
package com.lornera.duilu.activity.product;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lornera.duilu.R;
import com.lornera.duilu.activity.base.BaseActivity;
import com.lornera.duilu.adapter.ThemacticListAdapter;
import com.lornera.duilu.api.ApiClient;
import com.lornera.duilu.network.ResponseCallback;
import com.lornera.duilu.model.HttpResponse;
import com.lornera.duilu.model.ThemacticBean;
import com.lornera.duilu.ui.CommonLoadingView;
import com.lornera.duilu.ui.TitleView;
import com.lornera.duilu.ui.XListView;
import com.lornera.duilu.utils.IntentHelper;
import com.lornera.duilu.utils.CollectionUtils;
import com.lornera.duilu.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

public class ThemacticListActivity extends BaseActivity implements AdapterView.OnItemClickListener, XListView.OnLoadListener {

    private TitleView titleView;
    private XListView listView;
    private CommonLoadingView loadingView;

    /**
     * Next page to request: it starts at 1, a refresh resets it, and it advances only after a
     * non-empty page is merged.
     */
    private int pageNum = 1;
    private int pageSize = 10;
    /**
     * Backing list for the adapter, and the list that onItemClick indexes into.
     */
    private List<ThemacticBean> items = new ArrayList<ThemacticBean>();
    private ThemacticListAdapter adapter;
    private String loadType = "0";// 默认刷新, 1 加载更多

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_themactic_list);

        initViews();
        initList();
    }

    private void initViews() {
        titleView = (TitleView) findViewById(R.id.rl_title);
        titleView.setTitleText(getTitleText());
        listView = (XListView) findViewById(R.id.lv_product);

        loadingView = (CommonLoadingView) findViewById(R.id.common_loading_view);
        // The loading view stays up until the handler calls showContent, showEmpty or showError.
        loadingView.showLoading();
    }
    /**
     * The title text shown in titleView.
     */
    public String getTitleText() {
        return "专题锦集";
    }
    private void initList() {
        loadingView.setOnRetryListener(new CommonLoadingView.OnRetryListener() {
            @Override
            public void onRetry() {
                loadData();
            }
        });

        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.setRefreshTime();
        listView.setOnLoadListener(this, 1);// 添加拉动监听
        listView.setOnItemClickListener(this);// 内容点击

        // 设置Adapter
        adapter = new ThemacticListAdapter(this);
        listView.setAdapter(adapter);
        loadData();
    }

    /**
     * Without a network the request is skipped and the no-network state is shown; the retry
     * listener calls back here.
     */
    private void loadData() {
        if(NetworkUtils.isNetworkAvailable()){
            ApiClient.getThematicList(pageNum, pageSize, handler);
        }else{
            loadingView.showNoNetwork();
        }
    }
    public String getEmptyMessage() {
        return "暂无锦集数据";
    }

    /**
     * Pull-to-refresh restarts at page 1 and re-enables load-more, which the handler's empty-page
     * branch switches off once the end is reached.
     */
    @Override
    public void onRefresh(int id) {
        resetPage();//下拉刷新从第一页开始
        listView.setPullLoadEnable(true);
        loadData();
        loadType="0";
    }

    @Override
    public void onLoadMore(int id) {
        loadData();
        loadType="1";
        showToast("加载更多");
    }

    private void resetPage() {
        pageNum = 1;
    }

    /**
     * Shared callback for every list request. When data is present, both pull indicators are
     * stopped first. A non-empty page is appended, after clearing on refresh. An empty page clears
     * on refresh and then shows either the empty view or the end of the list.
     */
    ResponseCallback handler = new ResponseCallback() {
        @Override
        public void onSuccess(int statusCode, HttpResponse response) {
            final JSONObject mObject = response.data;
            if (mObject != null) {
                JSONArray pList = mObject.getJSONArray("list");
                listView.stopRefresh();
                listView.stopLoadMore();

                if(CollectionUtils.isNotEmpty(pList)){
                    List<ThemacticBean> result = JSONObject.parseArray(pList.toJSONString(), ThemacticBean.class);

                    //下拉刷新需要清除之前的持有的数据
                    if(loadType.equals("0")) {
                        items.clear();
                    }else if(loadType.equals("1")){
                        if(result!=null&&result.size()<=0){
                            showToast("没有更多数据");
                        }
                    }

                    items.addAll(result);
                    adapter.setData(items);
                    listView.hideFooter();//隐藏底部
                    // The page advances here and not in loadData, so a failed or empty request
                    // asks for the same page again next time.
                    pageNum++;
                    loadingView.showContent();
                }else{// 空数据
                    // An empty refresh clears the items. An empty page with no items yet shows the
                    // empty view. Otherwise the end has been reached, so pull-load is switched off.
                    if (loadType.equals("0")) {
                        items.clear();
                        adapter.setData(items);
                    }
                    if (items == null || items.size() == 0) {// 数据总数为0，清空状态下
                        loadingView.showEmpty(getEmptyMessage());
                    } else {
                        listView.setPullLoadEnable(false);//到底拉线
                        listView.hideFooter();
                    }
                }
            }
        }
        @Override
        public void onFailure(int statusCode, Throwable error, String msg) {
            listView.stopRefresh();
            listView.stopLoadMore();
            // When items are already shown the list stays visible; only an empty screen switches
            // to the error view.
            if (items.isEmpty()) {
                loadingView.showError(statusCode);
            }
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        int viewId = view.getId();
        int index = (int) id;

        // Only clicks whose row view carries the itemview_themacticlist id open the topic, passing
        // its id and title to the thematic product list.
        switch (viewId) {
            case R.id.itemview_themacticlist:

                final ThemacticBean themacticBean = items.get(index);
                IntentHelper.toThematicProductList(this, themacticBean.getId(), themacticBean.getTitle());
                break;
        }
    }
}
