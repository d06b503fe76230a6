/*
 * Lists the products a foundation has invested in, paged through CommonListFragment. Each request
 * passes the "fid" and "queryType" values from the fragment's arguments along with the page and
 * size. A tapped row opens that product's detail screen.
 */
package com.lornera.duilu.fragment.foundation;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.lornera.duilu.adapter.CommonListAdapter;
import com.lornera.duilu.adapter.ProductListAdapter2;
import com.lornera.duilu.api.ApiClient;
import com.lornera.duilu.fragment.base.CommonListFragment;
import com.lornera.duilu.model.Product;
import com.lornera.duilu.utils.IntentHelper;

/**
 * 基金会参投的产品Fragment
 */
public class FoundationInvestProductsFragment extends CommonListFragment {
    @Override
    public String getPageTag() {
        return "FoundationInvestProductsFragment";
    }

    @Override
    public CommonListAdapter createAdapter() {
        return new ProductListAdapter2(getActivity().getApplicationContext());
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
    public void onItemSelected(Object item) {
        // Rows that are null or not a Product are ignored.
        if (item != null && item instanceof Product) {
            Product product = (Product) item;
            IntentHelper.openProductDetail(appContext, product);
        }
    }

    @Override
    public String getEmptyMessage() {
        return null;
    }

    @Override
    public void requestData(int page, int size, String type, AsyncHttpResponseHandler handler) {
        // Both values are read again on every page request. An arguments bundle is required, and a
        // missing key is passed on as null; the type argument is not used.
        String fid = getArguments().getString("fid");
        String queryType = getArguments().getString("queryType");
        ApiClient.getFoundationInvestProducts(fid, queryType, page, size, handler);
    }
}
