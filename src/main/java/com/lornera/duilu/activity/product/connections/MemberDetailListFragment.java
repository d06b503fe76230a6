/*
 * Supplies a branch's member list to the shared list fragment and reports the branch name to the
 * host activity. The host must implement MemberDetailCallback, which onAttach checks, and must
 * call setBranchType and setBranchId before the list loads. requestData wraps the base handler:
 * each successful response first updates the title from branch_name and is then passed on
 * unchanged, and failures are forwarded as they are.
 */
package com.lornera.duilu.activity.product.connections;

import android.app.Activity;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.lornera.duilu.R;
import com.lornera.duilu.adapter.BranchMemberListAdapter;
import com.lornera.duilu.adapter.CommonListAdapter;
import com.lornera.duilu.adapter.InvestmentMixAdapter;
import com.lornera.duilu.api.ApiClient;
import com.lornera.duilu.network.ResponseCallback;
import com.lornera.duilu.fragment.base.CommonListFragment;
import com.lornera.duilu.model.HttpResponse;
import com.lornera.duilu.model.Investor;
import com.lornera.duilu.utils.IntentHelper;

public class MemberDetailListFragment extends CommonListFragment {

	private MemberDetailCallback listener;
	private int branchType;
	private String branchId;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast fails at attach time, so a host without the callback throws here rather than on
		// the first response.
		try {
			listener = (MemberDetailCallback) getActivity();// 绑定
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ "must implement OnChangeTitleListener");
		}
	}

	public void setBranchType(int mBranchType) {
		branchType = mBranchType;
	}

	public void setBranchId(String mBranchId) {
		branchId = mBranchId;
	}
	
	@Override
	public String getPageTag() {
		return "MemberDetailListFragment";
	}

	@Override
	public CommonListAdapter createAdapter() {
		CommonListAdapter<Investor> adapter;
		// Branch type 6 uses the investment mix adapter. Every other type, including the default 0
		// when setBranchType was never called, gets the branch member adapter with that type.
		if (branchType == 6) {
			adapter = new InvestmentMixAdapter(getActivity()
					.getApplicationContext());
		} else {
			adapter = new BranchMemberListAdapter(getActivity()
					.getApplicationContext(), branchType);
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
		return appContext.getString(R.string.member_detail_no_data);
	}

	@Override
	public void requestData(int pageNum, int pageSize, String cachekey,
			AsyncHttpResponseHandler handler) {
		ResponseCallback newHandler= new ResponseCallback(){
			@Override
			public void onSuccess(int statusCode, HttpResponse response) {
				final JSONObject responseObj = response.data;
				if(responseObj!=null){
					final String branchName = responseObj.getString("branch_name");
					// An empty or missing branch_name leaves the title as it is.
					if (!TextUtils.isEmpty(branchName)) {
						listener.onTitleChanged(branchName);
					}
				}
				// The base handler is cast to ResponseCallback. Any other handler type throws
				// ClassCastException here.
				if (handler != null) {
					((ResponseCallback) handler).onSuccess(statusCode, response);
				}
			}
			
			@Override
			public void onFailure(int statusCode, Throwable error, String msg) {
				if (handler != null) {
					((ResponseCallback) handler).onFailure(statusCode, error, msg);
				}
			}
		};
		ApiClient.getBranchMembers(branchId, pageNum, pageSize, newHandler);
	}

	@Override
	public void onItemSelected(Object item) {
		if (item != null && item instanceof Investor) {
			Investor investor=(Investor)item;
			// Unlike the investor list, this opens the detail even when the investor id is empty.
			IntentHelper.openUserDetail(appContext, investor.getInvestor_id(),investor.getUser_type());
		}
	}
	

}
