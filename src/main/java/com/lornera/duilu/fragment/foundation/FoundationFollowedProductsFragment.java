/*
 * Lists the products a foundation follows as a paged list built on CommonListFragment. The
 * foundation id comes from the fragment's arguments under "fid", and each page request goes to
 * ApiClient with the page and size it is given. Tapping a row opens that product's detail screen.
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
 * 基金会关注的产品Fragment
 */
public class FoundationFollowedProductsFragment extends CommonListFragment {
    @Override
    public String getPageTag() {
        return "FoundationFollowedProductsFragment";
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
        // The instanceof test already rejects null, so anything that is not a Product is ignored.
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
        // The fragment must be created with an arguments bundle, or getArguments() returns null
        // and this throws; a missing "fid" is passed on as null. The type argument is not used.
        String fid = getArguments().getString("fid");
        ApiClient.getFoundationFollowedProducts(fid, page, size, handler);
    }
}
