/*
 * Abstract paged list screen with pull-to-refresh, load-more on scroll, and empty and error
 * states; subclasses supply the request call, URL, item class, adapter, empty message and
 * item-click handling. The first load runs from onViewCreated. Scrolling to the footer increments
 * the page and requests the next one, and the response callback either replaces the adapter data
 * (page 1) or appends to it. Pull-to-refresh and retry both go through resetState and then
 * loadData. The fields page, noMoreData and loadingMore are shared between the scroll listener and
 * the response callback, and resetState needs initViews to have run first because it touches the
 * footer.
 */
package com.lornera.duilu.fragment.base;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.lornera.duilu.R;
import com.lornera.duilu.adapter.CommonListAdapter;
import com.lornera.duilu.network.ResponseCallback;
import com.lornera.duilu.model.HttpResponse;
import com.lornera.duilu.ui.CommonLoadingView;
import com.lornera.duilu.utils.AppUtils;
import com.lornera.duilu.utils.CollectionUtils;

import java.util.List;

/**
 * 通用的列表Fragment,该列表带下拉刷新、上拉加载更多、空状态、错误异常处理
 */
public abstract class CommonListFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        AbsListView.OnScrollListener, AdapterView.OnItemClickListener, CommonLoadingView.OnRetryListener {

    private CommonListAdapter adapter;

    private String pageTag;

    private ListView listView;
    /**
     * 当前页
     */
    private int page = 1;
    /**
     * Items requested per page; a page returning fewer marks the end, e.g. 7 items against 10 sets
     * noMoreData.
     */
    private int pageSize = 10;
    private boolean noMoreData;
    /**
     * Set while a next-page request is outstanding so repeated idle scroll events at the bottom do
     * not request the same page twice.
     */
    private boolean loadingMore;

    private SwipeRefreshLayout refreshLayout;
    private CommonLoadingView loadingView;
    /**
     * Adapter-side position of the last visible row, updated by onScroll and read by
     * onScrollStateChanged.
     */
    private int lastVisibleIndex;
    private View footerView;
    /**
     * 最后一次toast时间,用于控制toast间隔
     */
    private long lastToastTime;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        pageTag = getPageTag();
        return inflater.inflate(R.layout.fragment_common_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initViews(view);
        // The first load starts from page 1 with a fresh paging state.
        resetState();
        loadData();
    }

    /**
     * Creates the adapter and wires the refresh layout, loading view, footer and list listeners;
     * addFooterView comes before setAdapter, which older platform versions require.
     */
    private void initViews(View view) {
        adapter = createAdapter();

        listView = (ListView) view.findViewById(R.id.listView);

        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh_container);
        refreshLayout.setColorSchemeResources(R.color.main_red);
        refreshLayout.setSize(SwipeRefreshLayout.LARGE);
        refreshLayout.setOnRefreshListener(this);

        loadingView = (CommonLoadingView) view.findViewById(R.id.common_loading_view);
        loadingView.setOnRetryListener(this);

        //加载更多
        footerView = LayoutInflater.from(appContext).inflate(R.layout.list_view_refresh_footer, null);
        listView.addFooterView(footerView);
        listView.setAdapter(adapter);

        //事件
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(this);
    }

    private void loadData() {
        // Captures the page this request is for, so the callback can compare it with the page
        // value current when the response arrives.
        final int requestPage = page;
        requestData(page, pageSize, getRequestUrl(), new ResponseCallback() {

            @Override
            public void onSuccess(int statusCode, HttpResponse response) {
                // A response for a page that is no longer current is dropped.
                if (requestPage != page) {
                    return;
                }
                JSONObject jsonData = response.data;
                if (jsonData != null) {
                    JSONArray data = jsonData.getJSONArray("list");
                    if (CollectionUtils.isNotEmpty(data)) {
                        List dataList = JSONObject.parseArray(data.toJSONString(), getItemClass());

                        // Page 1 replaces the list; while the refresh spinner is showing it is
                        // cleared after a 1500 ms delay rather than at once.
                        if (page == 1) {
                            if (refreshLayout.isRefreshing()) {
                                refreshLayout.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        refreshLayout.setRefreshing(false);
                                    }
                                }, 1500);

                            }
                            adapter.setData(dataList);
                        } else {
                            adapter.addData(dataList);
                        }
                        //数据不足,不再加载更多
                        if (dataList.size() < pageSize) {
                            //第一页就数据不足,则隐藏加载更多提示
                            if (page == 1) {
                                footerView.setVisibility(View.GONE);
                            }
                            noMoreData = true;
                        }
                        loadingMore = false;
                        loadingView.showContent();
                    } else {
                        if (page == 1) {
                            refreshLayout.setRefreshing(false);
                            loadingView.showEmpty(getEmptyMessage());
                        } else {
                            showLoadMoreHint();
                        }
                    }
                } else {
                    // A response without a data object is handled like an empty list.
                    if (page == 1) {
                        refreshLayout.setRefreshing(false);
                        loadingView.showEmpty(getEmptyMessage());
                    } else {
                        showLoadMoreHint();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable throwable, String msg) {
                // A failure on any page stops the spinner and switches the whole screen to the
                // error view with the status code; its retry leads to onRetry.
                refreshLayout.setRefreshing(false);
                loadingView.showError(statusCode);
            }
        });
    }

    /**
     * 请求数据
     */
    public abstract void requestData(int page, int pageSize, String requestUrl, AsyncHttpResponseHandler callback);

    /**
     * 获得请求接口
     */
    public abstract String getRequestUrl();

    /**
     * 获得Item类型
     */
    public abstract Class getItemClass();

    /**
     * 创建adapter
     */
    public abstract CommonListAdapter createAdapter();


    /**
     * Ends a load-more attempt, hides the footer, and toasts the has-loaded-all hint at most once
     * per 5000 ms, e.g. hints at 0 and 6000 ms both show, but one at 3000 ms is skipped.
     */
    private void showLoadMoreHint() {
        loadingMore = false;
        footerView.setVisibility(View.GONE);
        long ctime = System.currentTimeMillis();
        if ((ctime - lastToastTime) > 5000) {
            lastToastTime = System.currentTimeMillis();
            showToastResId(R.string.has_load_more);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        // The footer follows all adapter rows, so its list position equals adapter.getCount();
        // with 10 items the footer sits at 10, and onScroll reporting first 5 and 6 visible gives
        // lastVisibleIndex 10, meaning the footer is on screen.
        final int itemsLastIndex = adapter.getCount();
        if (itemsLastIndex > 0 && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            if (lastVisibleIndex == itemsLastIndex && !loadingMore) {
                if (noMoreData) {
                    showLoadMoreHint();
                } else {
                    if (AppUtils.isNetworkAvailable(appContext)) {
                        loadingMore = true;
                        // The page is incremented before loadData, so the request asks for the
                        // next page and the callback sees the same value.
                        page++;
                        loadData();
                    } else {
                        Toast.makeText(getActivity(), "网络异常!", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // For example, firstVisibleItem 3 with 5 visible rows gives index 7.
        lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
    }

    /**
     * 选中Item回调
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Uses the row id, not the position, for the bounds check; rows whose id falls outside
        // 0..count-1 do not reach onItemSelected.
        int index = (int) id;
        if (index >= 0 && index < adapter.getCount()) {
            Object item = adapter.getItem(position);
            onItemSelected(item);
        }
    }

    public abstract void onItemSelected(Object item);

    @Override
    public void onRetry() {
        // Restarts from page 1; pull-to-refresh uses the same path through onRefresh.
        resetState();
        loadData();
    }

    /**
     * Makes the footer visible again, since an earlier short page or empty next page may have
     * hidden it.
     */
    public void resetState() {
        page = 1;
        noMoreData = false;
        loadingMore = false;
        footerView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onRefresh() {
        onRetry();
    }

    /**
     * 空状态提示
     */
    public abstract String getEmptyMessage();

    public abstract String getPageTag();

}
