/*
 * Supplies a paged investor list to the shared list fragment, using the flag and investorType that
 * the host activity sets before loading. createAdapter and requestData both branch on flag: it
 * chooses the adapter style and the endpoint, while investorType is sent with every request.
 * Tapping a row opens the investor's detail, or a login or web page for some entries.
 */
package com.lornera.duilu.activity.product.connections;

import android.text.TextUtils;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.lornera.duilu.adapter.CommonListAdapter;
import com.lornera.duilu.adapter.InvestmentMixAdapter;
import com.lornera.duilu.api.ApiClient;
import com.lornera.duilu.network.ApiUrls;
import com.lornera.duilu.base.AccountsManager;
import com.lornera.duilu.fragment.base.CommonListFragment;
import com.lornera.duilu.model.Investor;
import com.lornera.duilu.utils.IntentHelper;

public class InvstorListFragment extends CommonListFragment {


	/**
	 * 基金类型
	 */
	private String investorType;

	/**
	 * 来源标志，决定请求的接口地址
	 */
	private String flag;

	@Override
	public CommonListAdapter createAdapter() {
		
		InvestmentMixAdapter adapter = new InvestmentMixAdapter(getActivity().getApplicationContext());
		// Only flag 1 turns on the adapter's alternate style.
		if(TextUtils.equals(flag, "1")){
			adapter.setAlternateStyle(true);
		}
		return adapter;
	}

	@Override
	public Class getItemClass() {
		return Investor.class;
	}
	
	@Override
	public String getRequestUrl() {
		return null;
	}

	@Override
	public String getEmptyMessage() {
		return "暂无基金";
	}

	@Override
	public String getPageTag() {
		return getClass().getSimpleName();
	}

	@Override
	public void requestData(int pageNum, int pageSize, String cachekey,
			AsyncHttpResponseHandler handler) {
		String apiUrl="";
		// Flags 1 and 4 share the investor endpoint, while 2 and -1 each have their own; any other
		// flag, null included, sends an empty URL.
		if(TextUtils.equals(flag, "1")||TextUtils.equals(flag, "4")){
			apiUrl = ApiUrls.INVESTOR_LIST;
		}else if(TextUtils.equals(flag, "2")){
			apiUrl = ApiUrls.OFFICE_FUND_LIST;
		}else if(TextUtils.equals(flag, "-1")){
			apiUrl = ApiUrls.OFFICE_FINANCE_LIST;
		}
		ApiClient.getInvestorList(pageNum, pageSize, investorType,apiUrl, handler);
	}

	@Override
	public void onItemSelected(Object item) {
		if (item != null && item instanceof Investor) {
			Investor investor = (Investor) item;
			String investorId = investor.getInvestor_id();
			// Entries with an id open the user detail. Entries without one act only when their
			// user type is 6, sending a logged-out user to login and a logged-in user to a fixed
			// web page.
			if (!TextUtils.isEmpty(investorId)) {
				IntentHelper.openUserDetail(appContext, investorId,investor.getUser_type());
			}else{
				if("6".equals(investor.getUser_type())){
					if (!AccountsManager.getInstance().isLoggedIn()) {
			            // 转入登录页
						IntentHelper.openLogin(appContext);
			        } else {
						IntentHelper.openWebPage(appContext, "http://app.example/?c=main&m=pofund", "", false, null);
			        }
				}
			}
		}
	}
	
	public void setType(String mType) {
		investorType = mType;
	}
	public void setFlag(String mFlag) {
		flag = mFlag;
	}
}
