/*
 * Paged list screen in which subclasses supply the URL, item class, adapter and request call, and
 * this class drives loading. loadData requests page pageIndex of pageSize items and parses the
 * response's data.list into getItemClass objects, replacing the adapter content for page 1 and
 * appending for later pages. Scrolling to the footer while idle increments pageIndex and loads the
 * next page, guarded by loadingMore and stopped by noMoreData, which is set when a page comes back
 * shorter than pageSize or empty. The CommonLoadingView shows empty, error and retry states, and
 * its refresh callback reloads the current page.
 */
package com.lornera.duilu.fragment;

import android.os.Bundle;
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
import com.lornera.duilu.adapter.AbstractListAdapter;
import com.lornera.duilu.network.ResponseCallback;
import com.lornera.duilu.model.HttpResponse;
import com.lornera.duilu.ui.CommonLoadingView;
import com.lornera.duilu.utils.AppUtils;
import com.lornera.duilu.utils.CollectionUtils;

import java.util.List;

public abstract class CommonListFragment extends BaseFragment implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener, CommonLoadingView.RefreshListener {

    private int pageIndex = 1;
    private int pageSize = 10;
    private String title;
    private int lastVisiblePosition;
    private boolean loadingMore;
    private boolean noMoreData;
    private ListView listView;
    private View footerView;
    private CommonLoadingView loadingView;
    private AbstractListAdapter adapter;
    private long lastToastTime;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        title = getTitle();
        return inflater.inflate(R.layout.fragment_common_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        loadData();
    }

    private void initViews(View view) {
        adapter = createAdapter();
        listView = (ListView) view.findViewById(R.id.listView);
        loadingView = (CommonLoadingView) view.findViewById(R.id.common_loading_view);
        loadingView.setRefreshListener(this);
        footerView = LayoutInflater.from(context).inflate(R.layout.list_view_refresh_footer, null);
        // The footer is an extra list row after the adapter items, at position adapter.getCount().
        listView.addFooterView(footerView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(this);
    }

    private void loadData() {
        requestData(pageIndex, pageSize, getRequestUrl(), new ResponseCallback() {
            @Override
            public void onSuccess(int statusCode, HttpResponse response) {
                JSONObject data = response.data;
                if (data != null) {
                    JSONArray listArray = data.getJSONArray("list");
                    if (CollectionUtils.isNotEmpty(listArray)) {
                        // Round trips through a JSON string so the library can build typed
                        // getItemClass instances.
                        List<Object> list = JSONObject.parseArray(listArray.toJSONString(), getItemClass());
                        if (pageIndex == 1) {
                            adapter.replaceAll(list);
                        } else {
                            adapter.appendAll(list);
                        }
                        // A short page ends paging, e.g. with pageSize 10 a first page of 7 hides
                        // the footer at once, while a later page of 7 keeps it until
                        // showNoMoreHint runs.
                        if (list.size() < pageSize) {
                            if (pageIndex == 1) {
                                footerView.setVisibility(View.GONE);
                            }
                            noMoreData = true;
                        }
                        // Clearing loadingMore re-enables the scroll trigger for the next page.
                        loadingMore = false;
                        loadingView.hide();
                    } else {
                        if (pageIndex == 1) {
                            loadingView.showTips(getEmptyMessage());
                        } else {
                            noMoreData = true;
                            showNoMoreHint();
                        }
                    }
                } else {
                    // Missing data shows the empty message on page 1, but only the hint on later
                    // pages, where noMoreData is left unchanged.
                    if (pageIndex == 1) {
                        loadingView.showTips(getEmptyMessage());
                    } else {
                        showNoMoreHint();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable throwable, String errorMsg) {
                loadingView.showError(statusCode);
            }
        });
    }

    private void showNoMoreHint() {
        loadingMore = false;
        footerView.setVisibility(View.GONE);
        long ctime = System.currentTimeMillis();
        // Throttles the toast to one per 5000 ms, e.g. reaching the end at 0 s and again at 3 s
        // shows it once.
        if (ctime - lastToastTime > 5000) {
            lastToastTime = System.currentTimeMillis();
            showToastRes(R.string.has_load_more);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        // getCount excludes the footer, so it equals the footer's position, e.g. 10 items put the
        // footer at 10 and the trigger fires when that row is last on screen.
        int itemsLastIndex = adapter.getCount();
        if (itemsLastIndex > 0 && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && lastVisiblePosition == itemsLastIndex && !loadingMore) {
            if (noMoreData) {
                showNoMoreHint();
            } else if (AppUtils.isNetworkAvailable(context)) {
                loadingMore = true;
                pageIndex++;
                loadData();
            } else {
                Toast.makeText(getActivity(), "网络异常!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // E.g. firstVisibleItem 5 with 6 visible rows gives 10.
        lastVisiblePosition = firstVisibleItem + visibleItemCount - 1;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Filters out the footer row, whose position equals adapter.getCount().
        if (position >= 0 && position < adapter.getCount()) {
            Object item = adapter.getItem(position);
            onItemClicked(item);
        }
    }

    @Override
    public void onRefresh() {
        loadData();
    }

    public abstract void onItemClicked(Object item);

    public abstract String getTitle();

    public abstract String getRequestUrl();

    public abstract Class getItemClass();

    public abstract AbstractListAdapter createAdapter();

    /**
     * loadData passes a ResponseCallback as the handler, so implementations must deliver the
     * response through it.
     */
    public abstract void requestData(int pageIndex, int pageSize, String url, AsyncHttpResponseHandler responseHandler);

    public abstract String getEmptyMessage();

}
