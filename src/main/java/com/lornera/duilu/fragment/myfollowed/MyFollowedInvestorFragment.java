/*
 * Lists followed investors fetched page by page from ApiClient.getMyFollowedInvestors, shown with
 * InvestmentMixAdapter and parsed as Investor items. A tap opens the user detail for the item's
 * investor id and user type.
 */
package com.lornera.duilu.fragment.myfollowed;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.lornera.duilu.R;
import com.lornera.duilu.adapter.CommonListAdapter;
import com.lornera.duilu.adapter.InvestmentMixAdapter;
import com.lornera.duilu.api.ApiClient;
import com.lornera.duilu.fragment.base.CommonListFragment;
import com.lornera.duilu.model.Investor;
import com.lornera.duilu.utils.IntentHelper;

public class MyFollowedInvestorFragment extends CommonListFragment {

    @Override
    public String getPageTag() {
        return "MyFollowedInvestorFragment";
    }

    @Override
    public CommonListAdapter createAdapter() {
        // This uses the host activity's application context, so it must run only while the
        // fragment is attached; otherwise getActivity() returns null and this line throws.
        InvestmentMixAdapter adapter = new InvestmentMixAdapter(getActivity().getApplicationContext());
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
    public void requestData(int pageIndex, int pageSize, String pageTag, AsyncHttpResponseHandler httpCallback) {
        ApiClient.getMyFollowedInvestors(pageIndex, pageSize, httpCallback);
    }

    @Override
    public void onItemSelected(Object data) {
        // Rows that are not Investor objects, or are null, are skipped without any navigation.
        if (data != null && data instanceof Investor) {
            Investor investor = (Investor)data;
            IntentHelper.openUserDetail(appContext, investor.getInvestor_id(), investor.getUser_type());
        }
    }

    @Override
    public String getEmptyMessage() {
        return appContext.getString(R.string.my_follow_investor_no_data);
    }
}
