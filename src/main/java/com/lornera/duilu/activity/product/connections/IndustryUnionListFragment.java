/*
 * Shows a scrollable list of branches, either industry unions or regional institutions, chosen by
 * the flag the host activity sets before the view is created. onViewCreated sizes the scroll
 * container and calls loadData. loadData maps the flag to an endpoint, cache key and branch type,
 * renders any cached list when offline, and then requests page 1 with size 20. The response is
 * cached as JSON in preferences and rendered as tappable rows that open the member detail list for
 * that branch. The class also answers the scroll container's edge queries.
 */
package com.lornera.duilu.activity.product.connections;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.lornera.duilu.R;
import com.lornera.duilu.api.ApiClient;
import com.lornera.duilu.network.ApiUrls;
import com.lornera.duilu.network.ResponseCallback;
import com.lornera.duilu.fragment.base.BaseFragment;
import com.lornera.duilu.model.BranchBean;
import com.lornera.duilu.model.HttpResponse;
import com.lornera.duilu.rongyun.activity.MemberDetailListActivity;
import com.lornera.duilu.ui.PureScrollableLinearLayout;
import com.lornera.duilu.utils.AppUtils;
import com.lornera.duilu.utils.CollectionUtils;
import com.lornera.duilu.utils.NetworkUtils;
import com.lornera.duilu.utils.PrefsUtils;

import java.util.List;

public class IndustryUnionListFragment extends BaseFragment implements
		PureScrollableLinearLayout.PureScrollListener {

	private PureScrollableLinearLayout scrollLayout;
	private LinearLayout memberListLayout;

	private FragmentActivity activity;

	private ImageLoader imageLoader;
	/**
	 * One options object is reused for every branch icon: images are cached on disk and in memory,
	 * one placeholder covers loading, empty URL and failure, and bitmaps use RGB_565.
	 */
	DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
			.cacheOnDisk(true).cacheInMemory(true)
			.showImageForEmptyUri(R.drawable.default_170)
			.showImageOnFail(R.drawable.default_170)
			.showImageOnLoading(R.drawable.default_170)
			.displayer(new SimpleBitmapDisplayer())
			.bitmapConfig(Bitmap.Config.RGB_565).build();

	private List<BranchBean> branches;
	/**
	 * Set by setFlag before the view exists; loadData reads it once the view is created.
	 */
	private String flag;
	private String apiUrl;
	private String cacheKey;
	private String branchType;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
		imageLoader = ImageLoader.getInstance();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_industry_union, container,
				false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initViews(view);
	}

	private void initViews(View view) {
		memberListLayout = (LinearLayout) view.findViewById(R.id.vip_member_list);
		scrollLayout = (PureScrollableLinearLayout) view.findViewById(R.id.main_container);

		scrollLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, getScrollHeight()));
		// The scroll range is 64.8dp; isTopReached and isBottomReached compare the scroll offset
		// against it.
		scrollLayout.setMaxScrollDistance(AppUtils.dpToPx(appContext, 64.8f));
		scrollLayout.setScrollListener(this);
		
	
		loadData();
	}
	
	public void setFlag(String mFlag) {
		flag = mFlag;
	}

	private void loadData() {
		// Only these two flags set apiUrl, cacheKey and branchType; any other flag leaves all
		// three unset.
		if (TextUtils.equals("industry_union", flag)) {
			apiUrl = ApiUrls.INDUSTRY_UNION_LIST;
			cacheKey = "industry_union_falg";
			branchType = "";
		} else if (TextUtils.equals("regional_institution", flag)) {
			apiUrl = ApiUrls.REGIONAL_INSTITUTION_LIST;
			cacheKey = "regional_institution_falg";
			branchType = "1";
		}

		// 网络不可用时读取缓存数据
		if (!NetworkUtils.isNetworkAvailable()) {
			String temp = PrefsUtils.getString(cacheKey, "");
			if (!TextUtils.isEmpty(temp)) {
				branches = JSONObject.parseArray(temp, BranchBean.class);
				renderBranches();
			}
		}
		// The request is sent even when offline, so a cached list rendered above is replaced if a
		// non-empty response arrives later.
		ApiClient.getBranchList(apiUrl, new BranchListHandler(), branchType, 1, 20);
	}

	//行业联盟  区域机构
	class BranchListHandler extends ResponseCallback {

		@Override
		public void onSuccess(int statusCode, HttpResponse response) {
			JSONObject responseObj = response.data;
			if (responseObj != null) {
				JSONArray listObj = responseObj.getJSONArray("list");
				final String temp = listObj.toJSONString();
				// The raw list is stored before the emptiness check, so an empty response also
				// overwrites the cache and the next offline load renders nothing.
				PrefsUtils.putString(cacheKey, temp);
				if (CollectionUtils.isNotEmpty(listObj)) {
					branches = JSONObject.parseArray(listObj.toJSONString(), BranchBean.class);
					renderBranches();
				}
			}
		}

		@Override
		public void onFailure(int statusCode, Throwable error, String msg) {
		}
	};

	/**
	 * Existing children of memberListLayout are removed first, then rows are appended.
	 */
	private void renderBranches() {
		memberListLayout.removeAllViews();
		if (branches != null && branches.size() > 0) {
			for (int i = 0; i < branches.size(); i++) {
				final BranchBean branch = branches.get(i);
				View view = LayoutInflater.from(appContext).inflate(
						R.layout.fragment_friends_member_list_item, null);
				LinearLayout clickItem = (LinearLayout) view
						.findViewById(R.id.vip_member_item);
				ImageView iconView = (ImageView) view
						.findViewById(R.id.vip_member_item_icon);
				TextView nameView = (TextView) view
						.findViewById(R.id.vip_member_item_text);

				imageLoader.displayImage(branch.getBranchImg(), iconView,
						displayOptions);
				nameView.setText(branch.getBranchName());
				// Each row captures its own branch in the listener and passes it as the
				// serializable extra branch to MemberDetailListActivity.
				clickItem.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent listIntent = new Intent(appContext,
								MemberDetailListActivity.class);
						final Bundle bundle = new Bundle();
						bundle.putSerializable("branch", branch);
						listIntent.putExtras(bundle);
						startActivity(listIntent);
					}
				});

				memberListLayout.addView(view);
			}
		}
	}

	/**
	 * Screen height minus the status bar, 50dp and 46dp. For example, a 1920px screen with a 75px
	 * status bar at density 3 gives 1920 - 75 - 150 - 138 = 1557px.
	 */
	private int getScrollHeight() {
		return AppUtils.getScreenHeight(appContext)
				- AppUtils.getStatusBarHeight(appContext)
				- AppUtils.dpToPx(appContext, 50.0f)
				- AppUtils.dpToPx(appContext, 46.0f);
	}

	/**
	 * Because getScrollableList returns null here, the last line decides: it returns false when
	 * max - scrollY is under 259.2dp, and otherwise whether scrollY is below max. For example, at
	 * density 3 with max 194px and scrollY 0, 194 is less than 777, so the result is false.
	 */
	@Override
	public boolean isTopReached() {
		int scrollY = scrollLayout.getScrollY();
		boolean reached = scrollY < scrollLayout.getMaxScrollDistance();
		ListView listView = getScrollableList();
		if (listView != null && listView.getChildAt(0) != null) {
			return reached;
		}
		return scrollLayout.getMaxScrollDistance() - scrollY < AppUtils
				.dpToPx(appContext, 259.2f) ? false : reached;
	}

	/**
	 * With no list, this is true only while scrollY lies strictly between 0 and the max; with a
	 * max of 194px it is false at 0 and at 194, and true at 100.
	 */
	@Override
	public boolean isBottomReached() {
		int scrollY = scrollLayout.getScrollY();
		boolean reached = scrollY > 0
				&& scrollY < scrollLayout.getMaxScrollDistance();
		ListView listView = getScrollableList();
		if (listView != null && listView.getFirstVisiblePosition() == 0
				&& listView.getChildAt(0) != null
				&& listView.getChildAt(0).getTop() == listView.getPaddingTop()) {
			return true;
		}
		return reached;
	}

	/**
	 * No inner list is given, so the list branches of both edge checks are skipped.
	 */
	@Override
	public ListView getScrollableList() {
		return null;
	}

	@Override
	public ViewPager getViewPager() {
		return null;
	}

	@Override
	public void onScrollOffsetChanged(int deltaY) {
	}
}
