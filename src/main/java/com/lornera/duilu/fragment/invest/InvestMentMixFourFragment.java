/*
 * Shows a single mixed list of funds, institutions and investors with pull-to-refresh, a loading
 * view and scroll-triggered paging, without using CommonListFragment. Every load first fetches the
 * fund and institution lists and then, inside that callback, the requested investor page. On page
 * 1 the three are merged into investorsAll; on later pages only investors are appended. The page,
 * loadingMore and noMoreData fields are shared by the scroll listener, the response callbacks and
 * resetPaging, and refresh and retry both go through resetPaging. Tapping a row opens the
 * investor, and the title's right menu opens search for logged-in users.
 */
package com.lornera.duilu.fragment.invest;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.umeng.analytics.MobclickAgent;
import com.lornera.duilu.R;
import com.lornera.duilu.adapter.InvestmentMixAdapter;
import com.lornera.duilu.api.ApiClient;
import com.lornera.duilu.network.ResponseCallback;
import com.lornera.duilu.base.AccountsManager;
import com.lornera.duilu.fragment.base.BaseFragment;
import com.lornera.duilu.model.HttpResponse;
import com.lornera.duilu.model.Investor;
import com.lornera.duilu.search.SearchActivity;
import com.lornera.duilu.ui.CommonLoadingView;
import com.lornera.duilu.ui.TitleView;
import com.lornera.duilu.utils.AppUtils;
import com.lornera.duilu.utils.IntentHelper;
import com.lornera.duilu.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 投资界Fragment
 */
public class InvestMentMixFourFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener, CommonLoadingView.OnRetryListener, TitleView.OnTitleClickListener {

    private SwipeRefreshLayout refreshLayout;
    private ListView listView;
    private CommonLoadingView loadingView;
    /**
     * Page to load next. It starts at 1, is incremented before each load-more and is put back to 1
     * by resetPaging.
     */
    private int page = 1;
    /**
     * An investor page with fewer rows than this marks the end of the data.
     */
    private int pageSize = 10;
    private InvestmentMixAdapter adapter;
    /**
     * Time of the last "no more" toast in milliseconds, used to keep repeats at least 5000 ms
     * apart.
     */
    private long lastHintTime;
    /**
     * True while a next-page request is outstanding, so further scroll events do not start
     * another.
     */
    private boolean loadingMore;
    /**
     * Set once a page returns fewer than pageSize investors; after that, scrolling to the end only
     * shows the hint.
     */
    private boolean noMoreData;
    private View footerView;
    /**
     * Adapter position of the last visible row, kept current by onScroll and read when scrolling
     * stops.
     */
    private int lastVisibleIndex;
    private String tag;
    /**
     * On page 1 the list is rebuilt in a fixed order: fund entries, institution entries, then
     * investors. fundInvestors and instInvestors stay null until a response has a non-empty fund
     * or institution list.
     */
    List<Investor> investorsAll = new ArrayList<>();
    List<Investor> fundInvestors ;
    List<Investor> instInvestors ;

    public String getPageTag() {
        return null;
    }

    /**
     * Stores the adapter in the field as well as returning it, because the response callbacks call
     * setFundCount, setInstCount, setData and addData on it.
     */
    public InvestmentMixAdapter createAdapter() {
        adapter = new InvestmentMixAdapter(getActivity().getApplicationContext());
        adapter.setMixMode(true);
        return adapter;
    }

    public String getSubtitle() {
        return null;
    }

    public void loadData(final int page, final int size) {
        // The fund and institution lists are always requested as page 1 with 10 entries each,
        // whatever page is being loaded. They are therefore fetched again on every load-more, even
        // though only page 1 merges them.
        ApiClient.getFundAndInstList(1, 10, 1, 10, new ResponseCallback() {
            @Override
            public void onSuccess(int statusCode, HttpResponse response) {
                JSONObject res = response.data;
                if (res != null) {
                    // Assumes a "list" object under data. Each array is parsed only when
                    // non-empty, so an empty array keeps the previous fund or institution list and
                    // its count.
                    JSONObject investorJson = res.getJSONObject("list");
                    JSONArray jsonArrayFund = investorJson.getJSONArray("fund_list");
                    JSONArray jsonArrayInst = investorJson.getJSONArray("inst_list");

                    if (CollectionUtils.isNotEmpty(jsonArrayFund)) {
                        fundInvestors = JSONObject.parseArray(jsonArrayFund.toJSONString(), Investor.class);
                        adapter.setFundCount(fundInvestors.size());

                    }
                    if (CollectionUtils.isNotEmpty(jsonArrayInst)) {
                        instInvestors = JSONObject.parseArray(jsonArrayInst.toJSONString(), Investor.class);
                       adapter.setInstCount(instInvestors.size());

                    }

                }
                // The investor request starts only after the first request succeeds, and it runs
                // even when that response's data was null. If the first request fails, only the
                // error is shown.
                ApiClient.getInvestorList(page, size, new ResponseCallback() {
                    @Override
                    public void onSuccess(int statusCode, HttpResponse response) {
                        JSONObject res = response.data;
                        if (res != null) {
                            JSONArray jsonArray = res.getJSONArray("list");
                            if (CollectionUtils.isNotEmpty(jsonArray)) {
                                // The branches below read the page field when the response
                                // arrives, not the page argument of the request. A refresh that
                                // resets paging while a request is pending therefore changes which
                                // branch runs.
                                List<Investor> investors = JSONObject.parseArray(jsonArray.toJSONString(), Investor.class);
                                // 是第一页,清空之前数据
                                if (InvestMentMixFourFragment.this.page == 1) {
                                    // A pull-to-refresh spinner is hidden 1500 ms later rather
                                    // than at once.
                                    if (refreshLayout.isRefreshing()) {
                                        refreshLayout.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                refreshLayout.setRefreshing(false);
                                            }
                                        }, 1500);
                                    }
                                    // The list is rebuilt in place, so the adapter is handed the
                                    // same list object each time.
                                    investorsAll.clear();
                                    if (fundInvestors != null) {
                                        investorsAll.addAll(fundInvestors);
                                    }
                                    if (instInvestors != null) {
                                        investorsAll.addAll(instInvestors);
                                    }
                                    investorsAll.addAll(investors);
                                    adapter.setData(investorsAll);

                                } else {
                                    adapter.addData(investors);
                                }
                                // Example: with pageSize 10, a page of 7 investors sets
                                // noMoreData. On page 1 the footer is also hidden, since a short
                                // first page leaves nothing more to load.
                                if (investors.size() < InvestMentMixFourFragment.this.pageSize) {
                                    if (InvestMentMixFourFragment.this.page == 1) { // 第一页数量不足一页,隐藏底部
                                        footerView.setVisibility(View.GONE);
                                    }
                                    noMoreData = true;
                                }

                                // Cleared here only when rows arrive; the later-page empty branch
                                // and the null branch clear it through showNoMoreHint.
                                loadingMore = false;
                                loadingView.showContent();
                            } else if (InvestMentMixFourFragment.this.page == 1) {
                                // An empty first page shows the empty state, with getSubtitle()
                                // giving null as its message.
                                loadingView.showEmpty(getSubtitle());
                            } else {
                                showNoMoreHint();
                            }
                        } else {
                            // A null data object is treated as the end of the list on any page,
                            // page 1 included.
                            showNoMoreHint();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Throwable throwable, String res) {
                        // 加载失败
                        loadingView.showError(statusCode);
                    }
                });

            }

            @Override
            public void onFailure(int statusCode, Throwable throwable, String res) {
                // 加载失败
                loadingView.showError(statusCode);
            }
        });
    }

    /**
     * Rows with an investor id open that user's page with the row's user type. Rows without an id
     * and with user type "6" open a web page for logged-in users, or the login screen otherwise.
     * Any other row does nothing.
     */
    public void openInvestor(Object item) {
        if (item instanceof Investor) {
            Investor investor = (Investor) item;
            String investorId = investor.getInvestor_id();
            if (!TextUtils.isEmpty(investorId)) {
                // 进入到投资人主页
                IntentHelper.openUserDetail(appContext, investorId, investor.getUser_type());
            } else if ("6".equals(investor.getUser_type())) {
                if (AccountsManager.getInstance().isLoggedIn()) {
                    IntentHelper.openWebPage(appContext, "http://app.example/?c=main&m=pofund", "", false, null);
                } else {
                    IntentHelper.openLogin(appContext);
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        tag = getPageTag();
        return inflater.inflate(R.layout.fragment_common_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        // Loads whatever page the field holds, which is 1 unless paging has already advanced on
        // this instance.
        loadFirstPage(); // 加载第一页
    }

    private void initViews(View view) {
        // The adapter is created before it is attached below and before any response can reach the
        // field.
        adapter = createAdapter();
        TitleView titleView = (TitleView) view.findViewById(R.id.titleView);
        titleView.setVisibility(View.VISIBLE);
        titleView.setTitle(getString(R.string.investor_list_fragment_title));
        titleView.setOnTitleClickListener(this);
        listView = (ListView) view.findViewById(R.id.listView);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh_container);
        refreshLayout.setColorSchemeResources(R.color.main_red);
        refreshLayout.setSize(SwipeRefreshLayout.LARGE);
        refreshLayout.setOnRefreshListener(this);
        loadingView = (CommonLoadingView) view.findViewById(R.id.common_loading_view);
        loadingView.setOnRetryListener(this);
        // The footer sits after the last adapter row, at position adapter.getCount(). Reaching
        // that position drives paging in onScrollStateChanged.
        footerView = LayoutInflater.from(appContext).inflate(R.layout.list_view_refresh_footer, null);
        listView.addFooterView(footerView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(this);
    }

    /**
     * Loads the page currently held in the page field, not always page 1; load-more increments
     * page before calling it.
     */
    private void loadFirstPage() {
        loadData(page, pageSize);
    }

    private void showNoMoreHint() {
        loadingMore = false;
        footerView.setVisibility(View.GONE);
        long ctime = System.currentTimeMillis();
        // The toast is limited to one per 5000 ms, but the footer is hidden and loadingMore is
        // cleared on every call.
        if (ctime - lastHintTime > 5000) { // 避免多次弹出内容相同的toast
            lastHintTime = System.currentTimeMillis();
            showToastResId(R.string.has_load_more);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView listView, int scrollState) {
        // The row count equals the footer's position, because the footer follows the last row.
        int itemsLastIndex = adapter.getCount();
        if (itemsLastIndex > 0) {
            // Example: with 10 rows the footer is at position 10. If rows 3 to 10 are visible,
            // onScroll stored 3 + 8 - 1 = 10, so stopping the scroll there requests the next page.
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && lastVisibleIndex == itemsLastIndex && !loadingMore) {
                if (noMoreData) {
                    showNoMoreHint();
                } else if (AppUtils.isNetworkAvailable(appContext)) {
                    loadingMore = true;
                    page++;
                    loadFirstPage();
                } else {
                    Toast.makeText(getActivity(), "网络异常!", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public void onScroll(AbsListView listView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The footer row gets id -1 from ListView's header/footer wrapper, so the range check
        // drops footer taps before getItem is called.
        int index = (int) id;
        if (index >= 0 && index < adapter.getCount()) {
            Object item = adapter.getItem(position);
            openInvestor(item);
        }
    }

    @Override
    public void onRetry() {
        // Refresh and retry both land here. resetPaging restores page 1 and shows the footer
        // again, and a successful page 1 replaces the whole list.
        resetPaging();
        loadFirstPage(); // 加载第一页
    }

    public void resetPaging() {
        page = 1;
        noMoreData = false;
        loadingMore = false;
        // The footer may have been hidden by a short first page or by the no-more hint.
        footerView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onRefresh() {
        onRetry();
    }

    @Override
    public void onTitleClick(View v) {
        switch (v.getId()) {
            // Search needs a login, so logged-out users are sent to the login screen instead. The
            // intent marks the search source as "person".
            case R.id.titleView_rightmenu_layout:
                if (AccountsManager.getInstance().isLoggedIn()) {
                    MobclickAgent.onEvent(appContext, "200400");//个人搜索
                    Intent intent = new Intent(appContext, SearchActivity.class);
                    intent.putExtra("source", "person");
                    startActivity(intent);
                } else {
                    IntentHelper.openLogin(appContext);
                }
                break;
        }
    }
}
