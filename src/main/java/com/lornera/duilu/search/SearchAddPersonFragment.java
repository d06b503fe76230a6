/*
 * Lists people who can be added, as Investor items shown by InvestmentMixAdapter.
 * CommonListFragment asks requestData for each page, and requestData sends the stored keyword
 * through ApiClient.searchPersonsToAdd. Tapping a row opens that user's detail screen.
 */
package com.lornera.duilu.search;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.lornera.duilu.R;
import com.lornera.duilu.adapter.CommonListAdapter;
import com.lornera.duilu.adapter.InvestmentMixAdapter;
import com.lornera.duilu.api.ApiClient;
import com.lornera.duilu.fragment.base.CommonListFragment;
import com.lornera.duilu.model.Investor;
import com.lornera.duilu.utils.IntentHelper;

public class SearchAddPersonFragment extends CommonListFragment {

    public SearchAddPersonFragment(){}

    /**
     * Returns the current keyword. requestData reads it at request time, so a setKeyword call
     * before the next load changes the query.
     */
    public String loadData() {
        return keyword;
    }
    private String keyword = "";
    /**
     * A null key is ignored, so keyword is never null; it stays "" until a non-null key is set.
     */
    public void setKeyword(String key) {
        if(key != null)
            this.keyword = key;
    }

    @Override
    public String getPageTag() {
        return "SearchAddPersonFragment";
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
        return null;
    }

    @Override
    public String getEmptyMessage() {
        return appContext.getString(R.string.search_no_data);
    }

    @Override
    public void requestData(int page, int size, String type,
                            AsyncHttpResponseHandler handler) {
        ApiClient.searchPersonsToAdd(page, size, loadData(), handler);
    }

    @Override
    public void onItemSelected(Object item) {
        if(item != null && item instanceof Investor) {
            Investor investor = (Investor) item;
            // The detail screen gets both the investor id and the user type taken from the tapped
            // row; items that are not Investor objects are ignored.
            IntentHelper.openUserDetail(appContext, investor.getInvestor_id(), investor.getUser_type());
        }
    }


}
