/*
 * Supplies CommonProductFragment with the investments the user leads: requestData forwards paging
 * to ApiClient and ignores queryBy, and getEmptyMessage reads a string resource.
 */
package com.lornera.duilu.fragment.invest;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.lornera.duilu.R;
import com.lornera.duilu.api.ApiClient;

public class MyLeadingInvestFragment extends CommonProductFragment {

    @Override
    public String getPageTag() {
        return "MyLeadingInvestFragment";
    }

    @Override
    public void requestData(int pageNum, int pageSize, String queryBy, AsyncHttpResponseHandler handler) {
        ApiClient.getMyLeadingInvestList(pageNum, pageSize, handler);
    }

    @Override
    public String getEmptyMessage() {
        return appContext.getString(R.string.my_lead_invest_product_no_data);
    }
}
