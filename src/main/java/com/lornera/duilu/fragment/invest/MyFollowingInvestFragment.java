/*
 * Supplies CommonProductFragment with the investments the user follows: requestData forwards
 * paging to ApiClient and ignores queryBy, and getEmptyMessage reads a string resource.
 */
package com.lornera.duilu.fragment.invest;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.lornera.duilu.R;
import com.lornera.duilu.api.ApiClient;

public class MyFollowingInvestFragment extends CommonProductFragment {

    @Override
    public String getPageTag() {
        return "MyFollowingInvestFragment";
    }

    @Override
    public void requestData(int pageNum, int pageSize, String queryBy, AsyncHttpResponseHandler handler) {
        ApiClient.getMyFollowingInvestList(pageNum, pageSize, handler);
    }

    @Override
    public String getEmptyMessage() {
        return appContext.getString(R.string.my_follow_invest_product_no_data);
    }
}
