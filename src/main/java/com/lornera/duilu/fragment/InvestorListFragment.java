/*
 * Shows a paged list of users of the kind named by the "type" argument, fetching pageSize rows per
 * request. onViewCreated reads the type, wires the list and its footer, and requests page 1.
 * Scrolling until the footer is visible at idle requests the next page, and the callback replaces
 * or appends the adapter contents depending on page. The shared fields page, loading and
 * noMoreData link the scroll listener to the network callback, so a scroll does not start another
 * page request while one is pending and paging stops after a short page. Taps open a user's detail
 * only for logged-in users with a valid role; otherwise they lead to login or identity choice.
 */
package com.lornera.duilu.fragment;

import android.content.Intent;
import android.os.Bundle;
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
import com.lornera.duilu.session.UserManager;
import com.lornera.duilu.activity.setting.IdentityChoiceActivity;
import com.lornera.duilu.adapter.InvestorAdapter;
import com.lornera.duilu.network.ApiRequests;
import com.lornera.duilu.network.ResponseCallback;
import com.lornera.duilu.model.HttpResponse;
import com.lornera.duilu.model.Investor;
import com.lornera.duilu.ui.CommonLoadingView;
import com.lornera.duilu.utils.AppUtils;
import com.lornera.duilu.utils.CollectionUtils;
import com.lornera.duilu.utils.IntentHelper;

import java.util.List;

/**
 * 业务精英列表
 */
public class InvestorListFragment extends BaseFragment implements
		AbsListView.OnScrollListener, AdapterView.OnItemClickListener,CommonLoadingView.RefreshListener{

	private ListView listView;
	private InvestorAdapter adapter;
	private CommonLoadingView loadingView;
	private String type;

	/**
	 * Pages are numbered from 1. Page 1 replaces the adapter contents and any higher page appends
	 * to them.
	 */
	private int page = 1;
	private int pageSize = 10;
	private View footerView;
	/**
	 * Set just before a scroll-triggered request and cleared by the callback. While it is true,
	 * further scroll loads are blocked.
	 */
	private boolean loading;
	/**
	 * The adapter position of the last visible row, footer included. It is updated in onScroll and
	 * compared in onScrollStateChanged.
	 */
	private int lastVisibleItem;
	/**
	 * Set once a page returns fewer than pageSize rows. After that, scrolling to the bottom only
	 * shows the end-of-list toast.
	 */
	private boolean noMoreData;
	/**
	 * Time of the last "no more" toast, used to show it at most once every five seconds.
	 */
	private long lastToastTime;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_investor_list, container,
				false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The fragment must be created with arguments holding "type". That value is passed as the
		// list filter on every request.
		type = getArguments().getString("type");
		initViews(view);
		loadInvestors();
	}

	private void initViews(View view) {
		listView = (ListView) view.findViewById(R.id.listView);
		loadingView = (CommonLoadingView) view
				.findViewById(R.id.common_loading_view);
		loadingView.showLoading();
		loadingView.setRefreshListener(this);
		// The footer is inflated without a parent and added before setAdapter, because older
		// ListView versions accept footers only before an adapter is set.
		footerView = LayoutInflater.from(context).inflate(
				R.layout.list_view_refresh_footer, null);
		listView.addFooterView(footerView);
		adapter = new InvestorAdapter(context);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(this);
	}

	private void loadInvestors() {
        ApiRequests.getInvestorList(page,pageSize,type,new ResponseCallback(){

            @Override
            public void onSuccess(int statusCode, HttpResponse response){
                JSONObject obj = response.data;
                if(obj!=null)
                {
                    JSONArray array = obj.getJSONArray("list");
                    if (CollectionUtils.isNotEmpty(array))
                    {
                        List<Investor> list = JSONObject.parseArray(array.toJSONString(), Investor.class);
                        // A page-1 response also covers onRefresh, so stale rows are replaced
                        // rather than duplicated.
                        if (page == 1) {
                            adapter.replaceAll(list);
                        } else {
                            adapter.appendAll(list);
                        }
                        // A short page means the server has no more rows. For example, 7 rows
                        // against a pageSize of 10 ends paging, and on page 1 the footer is hidden
                        // because nothing further will load.
                        if (list.size() < pageSize) {
                            if (page == 1) {
                                footerView.setVisibility(View.GONE);
                            }
                            noMoreData = true;
                        }
                        loading = false;
                        loadingView.hide();
                    }
                    else
                    {
                        // An empty or missing list on page 1 means the list has no data at all. On
                        // a later page it means the end was reached exactly on a page boundary.
                        if (page == 1)
                        {
                            loadingView.showNoData();
                        } else {
                            showNoMoreData();
                        }
                    }
                }
                else
                {
                    if (page == 1) {
                        loadingView.showNoData();
                    } else {
                        showNoMoreData();
                    }
                }
            }
            @Override
            public void onFailure(int statusCode, Throwable error, String content){
                // Undoes the increment made in onScrollStateChanged, so the next scroll or refresh
                // asks for the same page again. The error view is shown for every page.
                if (page > 1) {
                    loading = false;
                    page = page - 1;
                }
                loadingView.showError(statusCode);
            }
        });
	}

	/**
	 * Ends the current load, hides the footer and shows the "loaded all" toast at most once every
	 * five seconds.
	 */
	private void showNoMoreData() {
		loading = false;
		footerView.setVisibility(View.GONE);
		long ctime = System.currentTimeMillis();
		// For example, a second call 3000 ms after the last toast shows nothing, while a call 6000
		// ms after it shows the toast again.
		if (ctime - lastToastTime > 5 * 1000) {
			lastToastTime = System.currentTimeMillis();
			showToastRes(R.string.has_load_more);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Logs a separate analytics event for each of the two known types. Other types log
		// nothing.
		if (TextUtils.equals(type, "enterpriser")) {
			MobclickAgent.onEvent(context, "200101");
		} else if (TextUtils.equals(type, "investor")) {
			MobclickAgent.onEvent(context, "200201");
		}
		// Detail is opened only for a logged-in user with a valid role. A user without a role is
		// sent to identity choice, and a user who is not logged in is sent to login.
		if (UserManager.getInstance().isLoggedIn()) {
			if (UserManager.getInstance().hasValidRole()) {
				// Only rows built from the investor item layout match this id, so taps on the
				// footer are ignored.
				if (view.getId() == R.id.itemview_investorlist) {
					Investor investor = (Investor) adapter.getItem(position);
					IntentHelper.openUserDetail(context, investor.getInvestor_id());
				}
			} else {
				startActivity(new Intent(context, IdentityChoiceActivity.class));
			}

		} else {
			IntentHelper.openLogin(context);
		}

	}

	@Override
	public void onScrollStateChanged(AbsListView absListView, int scrollState) {
		// getCount excludes the footer, so it equals the footer's position. For example, with 10
		// rows the footer sits at position 10, and the load starts when lastVisibleItem reaches 10
		// with the list idle.
		int itemsLastIndex = adapter.getCount();
		if (itemsLastIndex > 0
				&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& lastVisibleItem == itemsLastIndex) {
			if (!loading) {
				if (noMoreData) {
					showNoMoreData();
				} else {
					if (AppUtils.isNetworkAvailable(context)) {
						loading = true;
						// The page is advanced before the request so the callback appends.
						// onFailure rolls it back.
						page = page + 1;
                        loadInvestors();
					} else {
						Toast.makeText(getActivity(), "网络异常!", Toast.LENGTH_SHORT)
								.show();
					}
				}
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// For example, first visible 3 with 8 visible rows gives 3 + 8 - 1 = 10.
		lastVisibleItem = firstVisibleItem + visibleItemCount - 1;
	}

	@Override
	public void onRefresh() {
		// Called from the loading view's retry. It requests the current page, which onFailure has
		// already rolled back.
		loadInvestors();
	}
}
