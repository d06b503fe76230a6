/*
 * Shows one type of product list, chosen by the "type" argument, in a ListView that loads pages of
 * pageSize items through ApiClient and asks for the next page when the user scrolls onto the
 * footer. The pageIndex, loadingMore and noMoreData fields are shared between the scroll listener
 * and the network callbacks. A scroll to the end sets loadingMore and advances the page, and the
 * callback then clears it, steps the page back on failure, or marks the end of the data. For the
 * interest type, a header view takes the place of the list when the user is logged out or has set
 * no interests. Local broadcasts, registered in onViewCreated, trigger reloads, header changes and
 * in-place fan count updates.
 */
package com.lornera.duilu.fragment.product;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;
import com.lornera.duilu.MainApplication;
import com.lornera.duilu.R;
import com.lornera.duilu.adapter.ProductListAdapter2;
import com.lornera.duilu.api.ApiClient;
import com.lornera.duilu.network.ResponseCallback;
import com.lornera.duilu.base.AccountsManager;
import com.lornera.duilu.fragment.base.BaseFragment;
import com.lornera.duilu.model.HttpResponse;
import com.lornera.duilu.model.Product;
import com.lornera.duilu.ui.CommonLoadingView;
import com.lornera.duilu.utils.AppUtils;
import com.lornera.duilu.utils.IntentHelper;
import com.lornera.duilu.utils.CollectionUtils;
import com.lornera.duilu.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class ProductListFragment extends BaseFragment implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener, CommonLoadingView.OnRetryListener {

	protected static final String TAG = "ProductListFragment";

	private CommonLoadingView loadingView;

	private ListView listView;

	private View footerView;
	private View headerView;

	private String type;
	/**
	 * Items requested per page; a page shorter than this is taken as the last one.
	 */
	private int pageSize = 10;
	/**
	 * One-based number of the page last requested; page 1 replaces the adapter data, while later
	 * pages are appended to it.
	 */
	private int pageIndex = 1;
	/**
	 * Set when a next-page request is sent and cleared on each outcome, so a second idle scroll at
	 * the end does not send a duplicate request.
	 */
	private boolean loadingMore;
	private boolean noMoreData;
	/**
	 * List position of the last visible row, written by onScroll and compared in
	 * onScrollStateChanged.
	 */
	private int lastVisibleIndex;

	private ProductListAdapter2 adapter;

	private boolean initialized;

	/**
	 * Time in milliseconds of the last "no more data" toast, used to throttle that toast.
	 */
	private long lastHintTime;

	/*  数据刷新广播接收 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		// Each action is checked on its own: login, logout and set-interest only act on the
		// interest list, while a fans update applies to a list of any type.
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			LogUtils.debug(TAG,"shouldReLoad = "+shouldReload());
			if ("com.lornera.duilu.action.LOGIN_SUCCESS".equals(action)&&isInterestType()) {
				// After login the prompt header is removed and onRetry restarts paging from page
				// 1.
				resetHeaderAndShowFooter();
				onRetry();
			}

			if ("com.lornera.duilu.action.EXIT_ACCOUNT".equals(action)&&isInterestType()) {
				showLoginHeader();
			}

			if (appContext.getString(R.string.action_product_fans_update).equals(action)) {
				String product_id = intent.getStringExtra("product_id");
				int count = intent.getIntExtra("count", 0);
				updateFansCount(product_id, count);
			}

			if(appContext.getString(R.string.action_set_interest_success).equals(action)&&isInterestType()){
				onRetry();
			}
		}
	};

	public ProductListFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_product_list, container, false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// The fragment expects arguments carrying a "type" string; without arguments
		// getArguments() returns null and this line throws.
		type = getArguments().getString("type");

		initViews(view);

		// Only a logged-out interest list skips the request; it shows the login header with no
		// loading footer and counts as initialized.
		if (!isLoginRequired()) {
			resetLoadState();
			loadProducts();
		} else {
			//如果没有登录，则不需要处于加载状态
			footerView.setVisibility(View.GONE);
			showLoginHeader();
			initialized = true;
		}

		// Registered here and unregistered in onDestroyView; these two must stay paired.
		registerReceiver2();
	}

	private void initViews(View view) {
		listView = (ListView) view.findViewById(R.id.listView);

		// The footer is inflated without a parent and added before setAdapter, which older
		// platform versions require for footer views.
		footerView = LayoutInflater.from(appContext).inflate(R.layout.product_fragment_loading_footer, null);
		loadingView = (CommonLoadingView) footerView.findViewById(R.id.common_loading_view);
		loadingView.setOnRetryListener(this);
		loadingView.showLoading();
		listView.addFooterView(footerView);
		adapter = new ProductListAdapter2(appContext);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(this);
	}

	private void loadProducts() {
		ApiClient.getProductList(pageIndex, pageSize, type, (AsyncHttpResponseHandler) new ResponseCallback() {

			@Override
			public void onSuccess(int statusCode, HttpResponse response) {

				// The products come from the "list" array of response.data; a missing or empty
				// array takes the else branch.
				JSONArray array = response.data.getJSONArray("list");
				if (CollectionUtils.isNotEmpty(array)) {
					List<Product> productList = JSONObject.parseArray(array.toJSONString(), Product.class);
					// The first page replaces the list and, for the interest type, drops any
					// prompt header; only this branch sends the success broadcast.
					if (pageIndex == 1) {
						if (isInterestType()) {
							clearHeaderAndShowFooter();
						}
						adapter.setData(productList);
						sendLoadSuccessBroadcast();

					} else {
						adapter.addData(productList);
					}
					// Example: with pageSize 10, a page of 7 items sets noMoreData; on page 1 the
					// footer is also hidden, because every item already fits on screen in that one
					// page.
					if (productList.size() < pageSize) {
						//因为返回的数目不够完整，所以直接在这个地方
						//设置footerView为GONE状态
						if (pageIndex == 1) {
							footerView.setVisibility(View.GONE);
						}
						noMoreData = true;
					}
					// Clearing the flag lets the next scroll to the end fetch a further page or
					// show the end hint.
					loadingMore = false;
					//刷新底部加载样式
					setupLoadingFooter();
				} else {
					// An empty first page shows the empty message in the footer and still sends
					// the success broadcast; an empty later page only reports that nothing more
					// exists.
					if (pageIndex == 1) {
						loadingView.showEmpty(appContext.getString(R.string.interest_list_no_data));
						adapter.setData(new ArrayList<Product>());
						clearHeaderAndShowFooter();
						sendLoadSuccessBroadcast();
					} else {
						showNoMoreHint();
					}

				}
			}

			@Override
			public void onFailure(int statusCode, Throwable throwable, String msg) {
				// Status 20071 on the interest list shows the not-set-interest header instead of
				// an error, a logged-out interest list just hides the footer, and any other
				// failure shows the error with retry in the footer.
				LogUtils.debug(TAG, "statusCode="+statusCode);
				// A failed later page is asked for again by the next scroll to the end.
				if (pageIndex > 1) {
					pageIndex--;
				}
				loadingMore = false;
				if (isInterestType() && statusCode == 20071) {
					showNotSetInterestHeader();
					sendLoadSuccessBroadcast();
				} else if (isInterestType() && !AccountsManager.getInstance().isLoggedIn()) {
					footerView.setVisibility(View.GONE);
					sendLoadSuccessBroadcast();
				} else {
					loadingView.showError(statusCode);
				}
			}
		});
	}

	/**
	 * Sent once the first page has settled into data, an empty list or a header state, but never
	 * after later pages or a shown error.
	 */
	private void sendLoadSuccessBroadcast() {
		LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(appContext);
		lbm.sendBroadcast(new Intent("com.lornera.duilu.load.products.success"));
	}

	/**
	 * Clears the list, swaps any existing header for a login prompt and hides the footer; removing
	 * the old header first keeps at most one header attached.
	 */
	private void showLoginHeader() {
		adapter.setData(new ArrayList<Product>());
		if (listView.getHeaderViewsCount() > 0 && headerView != null) {
			listView.removeHeaderView(headerView);
		}
		headerView = LayoutInflater.from(appContext).inflate(R.layout.headview_start_login, null);
		headerView.findViewById(R.id.start_login_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				IntentHelper.openLogin(appContext);
			}
		});
		listView.addHeaderView(headerView);
		footerView.setVisibility(View.GONE);
	}

	private void resetHeaderAndShowFooter() {
		if (listView.getHeaderViewsCount() > 0 && headerView != null) {
			listView.removeHeaderView(headerView);
		}
		footerView.setVisibility(View.VISIBLE);
	}

	/**
	 * Same swap as the login header, but the button opens the interest settings screen.
	 */
	private void showNotSetInterestHeader() {
		adapter.setData(new ArrayList<Product>());
		if (listView.getHeaderViewsCount() > 0 && headerView != null) {
			listView.removeHeaderView(headerView);
		}
		headerView = LayoutInflater.from(appContext).inflate(R.layout.headerview_not_set_interest, null);
		headerView.findViewById(R.id.set_interest_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				IntentHelper.startSetInterest(appContext);
			}
		});
		listView.addHeaderView(headerView);
		footerView.setVisibility(View.GONE);

	}

	private void clearHeaderAndShowFooter() {
		if (listView.getHeaderViewsCount() > 0 && headerView != null) {
			listView.removeHeaderView(headerView);
		}
		footerView.setVisibility(View.VISIBLE);

	}

	public ListView getListView() {
		return listView;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// The row id, cast to int, is the index used on the adapter; only clicks on product rows
		// open details, after logging the analytics event for this list type.
		int id2 = (int) id;
		if (view.getId() == R.id.itemview_productlist) {
			if (isRecommendType()) {
				MobclickAgent.onEvent(appContext, "100101");
			} else if (isLatestType()) {
				MobclickAgent.onEvent(appContext, "100501");
			} else if (isInterestType()) {
				MobclickAgent.onEvent(appContext, "100201");
			}

			Product product = (Product) adapter.getItem(id2);

			IntentHelper.openProductDetail(appContext, product);
		}
	}


	private void showNoMoreHint() {
		loadingMore = false;
		footerView.setVisibility(View.GONE);

		//每隔一段时间显示一次
		long ctime = System.currentTimeMillis();
		// Example: a hint at 0 ms, another scroll to the end at 3000 ms gives no toast, and one at
		// 6000 ms shows it again.
		if (ctime - lastHintTime > 5000) {
			lastHintTime = System.currentTimeMillis();
			showToastResId(R.string.has_load_more);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView absListView, int scrollState) {
		// The footer sits right after the last item, so with 10 items and no header,
		// lastVisibleIndex equals 10 only when the footer is visible; a load starts only when
		// scrolling stops there.
		int itemsLastIndex = adapter.getCount();
		if (itemsLastIndex > 0 && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && lastVisibleIndex == itemsLastIndex) {
			//如果是自动加载,可以在这里放置异步加载数据的代码

			if (!loadingMore) {
				if (noMoreData) {
					showNoMoreHint();
				} else {
					// When offline the page is not advanced, so the same page is asked for on the
					// next scroll.
					if (AppUtils.isNetworkAvailable(appContext)) {
						loadingMore = true;
						pageIndex++;
						loadProducts();
					} else {
						Toast.makeText(getActivity(), "网络异常!", Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	}

	@Override
	public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Example: first visible row 5 and 6 rows visible give a last visible index of 10.
		lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
	}

	private void registerReceiver2() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.lornera.duilu.action.LOGIN_SUCCESS");
		filter.addAction("com.lornera.duilu.action.EXIT_ACCOUNT");
		filter.addAction(appContext.getString(R.string.action_product_fans_update));
		filter.addAction(appContext.getString(R.string.action_set_interest_success));
		LocalBroadcastManager.getInstance(appContext).registerReceiver(receiver, filter);
	}

	@Override
	public void onDestroyView() {
		LocalBroadcastManager.getInstance(appContext).unregisterReceiver(receiver);
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		//销毁广播接收类
		LocalBroadcastManager.getInstance(appContext).unregisterReceiver(receiver);
	}

	/**
	 * True only for the interest list while no account is logged in.
	 */
	private boolean isLoginRequired() {
		return isInterestType() && !AccountsManager.getInstance().isLoggedIn();

	}

	private boolean isRecommendType() {
		return MainApplication.getInstance().getString(R.string.list_type_recommend).equals(type);
	}

	private boolean isLatestType() {
		return MainApplication.getInstance().getString(R.string.list_type_latest).equals(type);
	}

	private boolean isInterestType() {
		return MainApplication.getInstance().getString(R.string.list_type_interest).equals(type);

	}

	private boolean shouldReload() {
		return isInterestType() && initialized;
	}

	/**
	 * Matches by product id, updates only the first match, and redraws that row only if it is on
	 * screen.
	 */
	private void updateFansCount(String product_id, int count) {

		List<Product> list = adapter.getData();
		for (Product product : list) {
			if (product_id.equals(product.getProduct_id())) {
				product.setFansCount(count);
				refreshItemView(product);
				break;
			}
		}

	}

	/**
	 * 刷新某一个View的状态
	 * 只有当其在当前的可视列表中可见时
	 */
	private void refreshItemView(Object target) {
		// Rows are compared by identity over the visible range; the child index is the position
		// minus the first visible one, and getView rebinds that existing row view in place, while
		// off-screen rows pick up the change when they are bound again.
		if (listView != null) {
			int start = listView.getFirstVisiblePosition();
			int last = listView.getLastVisiblePosition();
			for (int i = start; i <= last; i++) {
				if (target == listView.getItemAtPosition(i)) {
					View view = listView.getChildAt(i - start);
					listView.getAdapter().getView(i, view, listView);
					return;
				}
			}
		}
	}

	@Override
	public void onRetry() {
		// Called by the footer retry button and by broadcasts; resetting to page 1 makes the
		// response replace the list.
		resetLoadState();
		loadProducts();
	}


	/**
	 * Puts paging back to page 1 with the footer visible and in its loading state.
	 */
	private void resetLoadState() {
		loadingMore = false;
		noMoreData = false;
		pageIndex = 1;
		lastVisibleIndex = 0;
		if (footerView != null) {
			footerView.setVisibility(View.VISIBLE);
		}
		if (loadingView != null) {
			loadingView.showLoading();
		}
	}

	/**
	 * Replaces the content of the footer's loading layout with the refresh-footer layout on the
	 * main background color, and fixes the footer height at 100 dp converted to pixels.
	 */
	private void setupLoadingFooter() {
		LinearLayout loadingLayout = (LinearLayout) loadingView.findViewById(R.id.loading_layout);
		loadingLayout.removeAllViews();
		loadingLayout.setBackgroundColor(appContext.getResources().getColor(R.color.main_back_ground));
		LayoutInflater.from(appContext).inflate(R.layout.list_view_refresh_footer, loadingLayout);
		loadingView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.dip2px(appContext, 100.0F)));
	}
}
