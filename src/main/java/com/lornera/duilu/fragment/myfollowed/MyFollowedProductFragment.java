/*
 * Lists followed products fetched page by page from ApiClient.getMyFollowedProducts, rendered by
 * ProductListAdapter2 as Product items. Tapping a row passes the whole Product object to
 * IntentHelper.openProductDetail.
 */
package com.lornera.duilu.fragment.myfollowed;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.lornera.duilu.R;
import com.lornera.duilu.adapter.CommonListAdapter;
import com.lornera.duilu.adapter.ProductListAdapter2;
import com.lornera.duilu.api.ApiClient;
import com.lornera.duilu.fragment.base.CommonListFragment;
import com.lornera.duilu.model.Product;
import com.lornera.duilu.utils.IntentHelper;

public class MyFollowedProductFragment extends CommonListFragment {

    @Override
    public String getPageTag() {
        return "MyFollowedProductFragment";
    }

    @Override
    public CommonListAdapter createAdapter() {
        ProductListAdapter2 adapter = new ProductListAdapter2(getActivity().getApplicationContext());
        return adapter;
    }

    @Override
    public Class getItemClass() {
        return Product.class;
    }

    @Override
    public String getRequestUrl() {
        return null;
    }

    @Override
    public void requestData(int pageIndex, int pageSize, String pageTag, AsyncHttpResponseHandler httpCallback) {
        // pageTag is ignored; only the page index and size go to the request, and the callback
        // supplied by the base class receives the response.
        ApiClient.getMyFollowedProducts(pageIndex, pageSize, httpCallback);
    }

    @Override
    public void onItemSelected(Object data) {
        if (data != null && data instanceof Product) {
            Product product = (Product)data;
            IntentHelper.openProductDetail(appContext, product);
        }
    }

    @Override
    public String getEmptyMessage() {
        // The text shown for an empty list comes from a string resource, read through appContext.
        return appContext.getString(R.string.my_follow_product_no_data);
    }
}
