/*
 * Lists the investors of one product, whose id comes from the fragment's arguments. They are
 * fetched page by page through ApiClient.getProductInvestors and rendered as Fans rows by
 * FansAdapter. Tapping a row opens that user's detail page.
 */
package com.lornera.duilu.fragment.product;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.lornera.duilu.adapter.CommonListAdapter;
import com.lornera.duilu.adapter.FansAdapter;
import com.lornera.duilu.api.ApiClient;
import com.lornera.duilu.fragment.base.CommonListFragment;
import com.lornera.duilu.model.Fans;
import com.lornera.duilu.utils.IntentHelper;

public class ProductInvestorsFragment extends CommonListFragment {

    @Override
    public String getPageTag() {
        return "ProductInvestorsFragment";
    }

    @Override
    public CommonListAdapter createAdapter() {
        FansAdapter adapter = new FansAdapter(getActivity().getApplicationContext());
        return adapter;
    }

    @Override
    public Class getItemClass() {
        return Fans.class;
    }

    @Override
    public String getRequestUrl() {
        return null;
    }

    @Override
    public String getEmptyMessage() {
        return null;
    }

    @Override
    public void requestData(int pageIndex, int pageSize, String pageTag, AsyncHttpResponseHandler httpCallback) {
        // An arguments Bundle must be set before the first request. Without one, getArguments()
        // returns null and this line throws, and a missing "product_id" entry yields a null id.
        String productId = getArguments().getString("product_id");

        ApiClient.getProductInvestors(productId, pageIndex, pageSize, httpCallback);
    }

    @Override
    public void onItemSelected(Object data) {
        if (data != null && data instanceof Fans) {
            Fans fans = (Fans)data;
            IntentHelper.openUserDetail(appContext, fans.getUserId(), fans.getUserType());
        }
    }
}
