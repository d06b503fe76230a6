/*
 * Lists followed users of one type, fetched page by page through ApiClient.getMyFollowedByType.
 * InvestmentMixAdapter renders them and they are parsed as Investor items. Tapping a row opens
 * that user's detail page from its investor id and user type.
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

public class MyFollowedInnovatorFragment extends CommonListFragment {

    @Override
    public String getPageTag() {
        return "MyFollowedInnovatorFragment";
    }

    @Override
    public CommonListAdapter createAdapter() {
        InvestmentMixAdapter adapter = new InvestmentMixAdapter(getActivity().getApplicationContext());
        return adapter;
    }

    @Override
    public Class getItemClass() {
        return Investor.class;
    }

    @Override
    public String getRequestUrl() {
        // Returns the fixed value "3", whereas the other followed-list fragments here return null.
        return "3";
    }

    @Override
    public void requestData(int pageIndex, int pageSize, String pageTag, AsyncHttpResponseHandler httpCallback) {
        // Unlike MyFollowedInvestorFragment, this passes the pageTag argument to the API call
        // along with the page index and size.
        ApiClient.getMyFollowedByType(pageIndex, pageSize, pageTag, httpCallback);
    }

    @Override
    public void onItemSelected(Object data) {
        if (data != null && data instanceof Investor) {
            Investor investor = (Investor)data;
            IntentHelper.openUserDetail(appContext, investor.getInvestor_id(), investor.getUser_type());
        }
    }

    @Override
    public String getEmptyMessage() {
        return appContext.getString(R.string.my_follow_Innovator_no_data);
    }
}
