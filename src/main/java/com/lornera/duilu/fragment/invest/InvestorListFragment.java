/*
 * Shows a paged list of investors from ApiClient and loads the next page when the user stops
 * scrolling with the footer row in view. onViewCreated builds the list, footer and loading view,
 * then requests page 1. The callback replaces the adapter's data on page 1 and appends it on later
 * pages. A page shorter than pageSize sets noMoreData, after which scrolling to the bottom only
 * shows a throttled hint. Taps on a row lead to login, identity choice or the investor's detail,
 * depending on the account state.
 */
package com.lornera.duilu.fragment.invest;

import android.content.Intent;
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
import com.umeng.analytics.MobclickAgent;
import com.lornera.duilu.R;
import com.lornera.duilu.activity.setting.personal.IdentityChoiceActivity;
import com.lornera.duilu.adapter.InvestorAdapter;
import com.lornera.duilu.api.ApiClient;
import com.lornera.duilu.network.ResponseCallback;
import com.lornera.duilu.base.AccountsManager;
import com.lornera.duilu.fragment.base.BaseFragment;
import com.lornera.duilu.model.HttpResponse;
import com.lornera.duilu.model.Investor;
import com.lornera.duilu.ui.CommonLoadingView;
import com.lornera.duilu.utils.AppUtils;
import com.lornera.duilu.utils.IntentHelper;
import com.lornera.duilu.utils.CollectionUtils;

import java.util.List;

@Deprecated
public class InvestorListFragment extends BaseFragment implements AbsListView.OnScrollListener,
        AdapterView.OnItemClickListener, CommonLoadingView.OnRetryListener {

    private ListView listView;
    private InvestorAdapter investorAdapter;

    private CommonLoadingView loadingView;

    private View footerView;
    /**
     * True while a next-page request is pending; onScrollStateChanged sets it and checks it so
     * that repeated idle events at the bottom don't start a second request for the same page.
     */
    private boolean loading;
    /**
     * Zero-based list position of the last visible row. The footer sits at position getCount(), so
     * equality with the adapter count means the footer is on screen: with 10 items, first visible
     * 5 and 6 visible rows gives 5 + 6 - 1 = 10.
     */
    private int lastVisibleIndex;
    /**
     * Set once a page returns fewer rows than pageSize; afterwards reaching the bottom shows a
     * hint instead of requesting more.
     */
    private boolean noMoreData;
    /**
     * Page 1 has special handling: its data replaces the adapter contents, and an empty first page
     * shows the no-data view instead of a hint.
     */
    private int pageNum = 1;
    private int pageSize = 10;

    /**
     * Time in milliseconds of the last "no more" toast, used to show it at most once every 5
     * seconds.
     */
    private long lastHintTime;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_investor_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        loadInvestors();
    }

    private void initViews(View view) {
        listView = (ListView) view.findViewById(R.id.listView);
        loadingView = (CommonLoadingView) view.findViewById(R.id.common_loading_view);
        // The loading state stays until the first response switches it to content, no-data or
        // error.
        loadingView.showLoading();
        loadingView.setOnRetryListener(this);

        // The footer is added before setAdapter; on older Android versions ListView only accepted
        // footers added before an adapter was set.
        footerView = LayoutInflater.from(appContext).inflate(R.layout.list_view_refresh_footer, null);
        listView.addFooterView(footerView);

        investorAdapter = new InvestorAdapter(appContext);
        listView.setAdapter(investorAdapter);

        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(this);
    }

    private void loadInvestors() {
        ApiClient.getInvestorList(pageNum, pageSize, new ResponseCallback() {
            @Override
            public void onSuccess(int statusCode, HttpResponse response) {
                JSONObject obj = response.data;
                if (obj != null) {
                    JSONArray array = obj.getJSONArray("list");
                    if (CollectionUtils.isNotEmpty(array)) {
                        // The array is serialized back to a string and parsed again to get typed
                        // Investor objects.
                        List<Investor> list = JSONObject.parseArray(array.toJSONString(), Investor.class);
                        if (pageNum == 1) {
                            investorAdapter.setData(list);
                        } else {
                            investorAdapter.addData(list);
                        }
                        // A short page marks the end of the data. For example, pageSize 10 and
                        // page 1 returning 4 rows hides the footer at once. On a later short page
                        // the footer stays until the next idle scroll reaches showLoadMoreHint.
                        if (list.size() < pageSize) {
                            if (pageNum == 1) {
                                footerView.setVisibility(View.GONE);
                            }
                            noMoreData = true;
                        }
                        loading = false;
                        loadingView.showContent();
                    } else {
                        // A response with no rows means the list is empty on page 1, or means the
                        // previous page was the last one on later pages.
                        if (pageNum == 1) {
                            loadingView.showNoData();
                        } else {
                            showLoadMoreHint();
                        }
                    }

                } else {
                    if (pageNum == 1) {
                        loadingView.showNoData();
                    } else {
                        showLoadMoreHint();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable e, String msg) {
                // The error view is shown even for a failed later page; onRetry then requests the
                // same pageNum again.
                loadingView.showError(statusCode);
            }
        });
    }

    private void showLoadMoreHint() {
        loading = false;
        footerView.setVisibility(View.GONE);
        long ctime = System.currentTimeMillis();
        // Throttles the toast: a second hint within 5000 ms of the last one is skipped, although
        // the footer is still hidden.
        if (ctime - lastHintTime > 5 * 1000) {
            lastHintTime = System.currentTimeMillis();
            showToastResId(R.string.has_load_more);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row id, not the position, is used as the adapter index.
        int index = (int) id;
        // Checks run in order: a logged-out user goes to login, and a logged-in user without a
        // role goes to identity choice. Only then does a tap on the investor item view open the
        // detail page.
        if (AccountsManager.getInstance().isLoggedIn()) {
            if (AccountsManager.getInstance().hasUserRole()) {
                if (view.getId() == R.id.itemview_investorlist) {
                    MobclickAgent.onEvent(appContext, "200501");
                    Investor investor = (Investor) investorAdapter.getItem(index);
                    IntentHelper.openUserDetail(appContext, investor.getInvestor_id(), investor.getUser_type());
                }
            } else {
                startActivity(new Intent(appContext, IdentityChoiceActivity.class));
            }
        } else {
            IntentHelper.openLogin(appContext);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        //判断滚动到底部
        int itemsLastIndex = investorAdapter.getCount();
        // All of these must hold: the list has items, scrolling has stopped and the footer is the
        // last visible row.
        if (itemsLastIndex > 0 && scrollState == SCROLL_STATE_IDLE
                && lastVisibleIndex == itemsLastIndex && !loading) {//加载更多功能的代码
            if (noMoreData) {
                showLoadMoreHint();
            } else if (!AppUtils.isNetworkAvailable(appContext)) {
                Toast.makeText(getActivity(), "网络异常!", Toast.LENGTH_SHORT).show();
            } else {
                loading = true;
                // pageNum moves forward before the request, so the callback sees the new page
                // number and appends rather than replaces.
                pageNum++;
                loadInvestors();
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        //计算最后可见条目的索引
        lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
    }

    @Override
    public void onRetry() {
        // Re-requests the current pageNum, which after a failed load-more is the page that failed.
        loadInvestors();
    }
}
