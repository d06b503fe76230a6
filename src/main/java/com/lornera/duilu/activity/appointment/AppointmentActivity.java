/*
 * Shows the user's appointments in a list that refreshes on pull-down and loads more on pull-up,
 * and opens a product's detail page when an entry is tapped. onCreate binds the views, shows the
 * loading view and asks for page 1. Pull-down, pull-up and the loading view's retry all go through
 * loadData, which requests the current page from ApiClient and hands the reply to requestCallback.
 * The callback reads the shared page, loadMode and appointments fields, merges the parsed entries
 * into appointments and passes that list to the adapter. onItemClick indexes into the same list.
 */
package com.lornera.duilu.activity.appointment;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lornera.duilu.R;
import com.lornera.duilu.activity.base.BaseActivity;
import com.lornera.duilu.adapter.AppointmentAdapter;
import com.lornera.duilu.api.ApiClient;
import com.lornera.duilu.network.ResponseCallback;
import com.lornera.duilu.model.AppointmentBean;
import com.lornera.duilu.model.HttpResponse;
import com.lornera.duilu.ui.CommonLoadingView;
import com.lornera.duilu.ui.TitleView;
import com.lornera.duilu.ui.XListView;
import com.lornera.duilu.utils.IntentHelper;
import com.lornera.duilu.utils.CollectionUtils;
import com.lornera.duilu.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

public class AppointmentActivity extends BaseActivity implements AdapterView.OnItemClickListener, XListView.OnLoadListener {

    private XListView listView;
    private CommonLoadingView loadingView;
    private TitleView titleView;
    /**
     * Page number sent with the next request; it goes up by one after each non-empty reply and is
     * set back to 1 on pull-down.
     */
    private int page = 1;// 默认为第一页
    private int pageSize = 10;
    private AppointmentAdapter adapter;
    /**
     * Entries gathered across all loaded pages; this one list is passed to the adapter and indexed
     * on item click.
     */
    private List<AppointmentBean> appointments = new ArrayList<AppointmentBean>();
    private String loadMode = "0";// 0-刷新；1-加载更多

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.appointment_layout);
        initViews();
        // initViews must run first, since initListView uses listView and loadingView and ends by
        // sending the first request.
        initListView();
    }

    private void initViews() {
        titleView = (TitleView) findViewById(R.id.rl_title);
        titleView.setTitle(getPageTitle());
        listView = (XListView) findViewById(R.id.lv_product);
        loadingView = (CommonLoadingView) findViewById(R.id.common_loading_view);
        loadingView.showLoading();
    }

    public String getPageTitle() {
        return "我的约见";
    }

    private void initListView() {
        loadingView.setOnRetryListener(new CommonLoadingView.OnRetryListener() {
            @Override
            public void onRetry() {
                loadData();
            }
        });
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.setRefreshTime();
        listView.setOnLoadListener(this, 1);
        listView.setOnItemClickListener(this);
        adapter = new AppointmentAdapter(this);
        listView.setAdapter(adapter);
        loadData();
    }

    private void loadData() {
        // With no connection no request is sent and the no-network state is shown; the retry
        // listener calls loadData again.
        if (NetworkUtils.isConnected()) {
            ApiClient.getAppointments(page, pageSize, requestCallback);
        } else {
            loadingView.showNoNetwork();
        }
    }

    public String getEmptyHint() {
        return "暂无约见数据";
    }

    /*** -------------------------------XListView事件-------------------- **/
    @Override
    public void onRefresh(int id) {
        resetPage();
        // Pull-up is turned back on because an earlier empty page may have switched it off in the
        // callback.
        listView.setPullLoadEnable(true);
        loadData();
        loadMode = "0";
    }

    @Override
    public void onLoadMore(int id) {
        loadData();
        loadMode = "1";
    }

    /**
     * 下拉刷新时将页数重置为1
     */
    private void resetPage() {
        page = 1;
    }

    /*** --------------------------------Http请求回调---------------------- **/
    ResponseCallback requestCallback = new ResponseCallback() {
        @Override
        public void onSuccess(int statusCode, HttpResponse response) {
            // When data is null the reply is dropped, and neither the list nor the refresh
            // indicators are touched.
            JSONObject mObject = response.data;
            JSONArray array;
            if (mObject != null) {
                array = mObject.getJSONArray("list");
                listView.stopRefresh();
                listView.stopLoadMore();
                // Example: a load-more reply with 10 entries for page 2 is added after the 10
                // already shown, giving 20, and page becomes 3.
                if (CollectionUtils.isNotEmpty(array)) {
                    List<AppointmentBean> list = JSONObject.parseArray(
                            array.toJSONString(),
                            AppointmentBean.class);
                    // On refresh, old entries are cleared before the new page is added.
                    if (loadMode.equals("0")) {
                        appointments.clear();
                    } else if (loadMode.equals("1")) {
                        if (list != null && list.size() <= 0) {
                            showToast("没有更多数据");
                        }
                    }
                    appointments.addAll(list);
                    adapter.setData(appointments);
                    listView.hideFooter();
                    // page only advances on a non-empty reply, so after an empty page the same
                    // number is asked for again.
                    page++;
                    loadingView.hide();
                } else {
                    // An empty refresh clears the list. An empty page with nothing shown yet gives
                    // the empty hint. Otherwise the end has been reached and pull-up loading is
                    // switched off.
                    if (loadMode.equals("0")) {
                        appointments.clear();
                        adapter.setData(appointments);
                    }
                    if (appointments == null || appointments.size() == 0)
                        loadingView.showEmpty(getEmptyHint());
                    else {
                        listView.setPullLoadEnable(false);
                        listView.hideFooter();
                    }
                }
            }
        }

        @Override
        public void onFailure(int statusCode, Throwable throwable, String msg) {
            listView.stopRefresh();
            listView.stopLoadMore();
            // With entries already listed a failure only stops the indicators and keeps them on
            // screen; the error state is shown only when the list is empty.
            if (appointments.size() == 0) {
                loadingView.showError(statusCode);
            }
        }
    };

    /*** --------------------------------ListView事件----------------------------- **/

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The index into appointments comes from the row id, not from position, so the adapter's
        // ids have to match indexes in appointments.
        int i = (int) id;
        if (view.getId() == R.id.itemview_appointment) {
            AppointmentBean bean = appointments.get(i);
            IntentHelper.openProductDetail(AppointmentActivity.this, bean.getProductId());
        }
    }
}
