/*
 * Supplies what a CommonListFragment needs to show the investors the current user follows: an
 * InvestorAdapter for rows, Investor as the item type, one followed-users request per page and an
 * empty-state string. Tapping an Investor row opens that investor's user detail screen.
 */
package com.lornera.duilu.fragment;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.lornera.duilu.R;
import com.lornera.duilu.adapter.AbstractListAdapter;
import com.lornera.duilu.adapter.InvestorAdapter;
import com.lornera.duilu.model.Investor;
import com.lornera.duilu.network.ApiRequests;
import com.lornera.duilu.utils.IntentHelper;

/**
 * 我关注的投资者Fragment
 */
public class MyFollowedInvestorFragment extends CommonListFragment {

    public MyFollowedInvestorFragment() {
    }

    @Override
    public String getTitle() {
        return "MyFollowedInvestorFragment";
    }

    @Override
    public AbstractListAdapter createAdapter() {
        // The adapter gets the application context rather than the activity, so this must run
        // while the fragment is attached or getActivity() is null.
        return new InvestorAdapter(getActivity().getApplicationContext());
    }

    @Override
    public Class getItemClass() {
        return Investor.class;
    }

    @Override
    public String getRequestUrl() {
        return "2";
    }

    @Override
    public void requestData(int page, int size, String type, AsyncHttpResponseHandler handler) {
        // page, size and type are passed on unchanged, and results reach the caller's handler.
        ApiRequests.getMyFollowedUsers(page, size, type, handler);
    }

    @Override
    public void onItemClicked(Object object) {
        // The instanceof test also rejects null, so nulls and non-Investor items are both ignored.
        if (object != null && object instanceof Investor) {
            Investor investor = (Investor) object;
            IntentHelper.openUserDetail(context, investor.getInvestor_id());
        }
    }

    @Override
    public String getEmptyMessage() {
        return getString(R.string.my_follow_investor_no_data);
    }
}
