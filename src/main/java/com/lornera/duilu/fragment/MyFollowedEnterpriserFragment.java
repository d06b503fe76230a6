/*
 * Configures the shared list fragment to show followed users: rows are parsed as Investor and
 * rendered by InvestorAdapter. Each page is fetched through ApiRequests.getMyFollowedUsers, and
 * tapping a row opens that user's detail page.
 */
package com.lornera.duilu.fragment;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.lornera.duilu.R;
import com.lornera.duilu.adapter.CommonListAdapter;
import com.lornera.duilu.adapter.InvestorAdapter;
import com.lornera.duilu.fragment.base.CommonListFragment;
import com.lornera.duilu.network.ApiRequests;
import com.lornera.duilu.model.Investor;
import com.lornera.duilu.utils.IntentHelper;

public class MyFollowedEnterpriserFragment extends CommonListFragment {

    @Override
    public String getPageTag() {
        return "MyFollowedEnterpriserFragment";
    }

    @Override
    public CommonListAdapter createAdapter() {
        return new InvestorAdapter(getActivity().getApplicationContext());
    }

    @Override
    public Class getItemClass() {
        return Investor.class;
    }

    @Override
    public String getRequestUrl() {
        return "1";
    }

    @Override
    public void requestData(int page, int size, String type, AsyncHttpResponseHandler handler) {
        // Unlike the fans list, this request forwards the type argument to the server along with
        // the page and size.
        ApiRequests.getMyFollowedUsers(page,size,type,handler);
    }

    @Override
    public void onItemSelected(Object object) {
        // Items that are null or not Investor are ignored. The detail page is opened with the
        // application context from the base class.
        if(object!=null && object instanceof Investor){
            Investor investor = (Investor)object ;
            IntentHelper.openUserDetail(appContext, investor.getInvestor_id());
        }
    }

    @Override
    public String getEmptyMessage() {
        // Text shown when the followed list comes back empty.
        return getString(R.string.my_follow_enterprise_no_data);
    }
}
