/*
 * Configures a CommonListFragment to list the products the current user follows: ProductAdapter
 * rows, Product as the item type, one followed-products request per page and its own empty-state
 * message. Tapping a Product row opens that product's detail screen, and any other object is
 * ignored.
 */
package com.lornera.duilu.fragment;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.lornera.duilu.R;
import com.lornera.duilu.adapter.AbstractListAdapter;
import com.lornera.duilu.adapter.ProductAdapter;
import com.lornera.duilu.model.Product;
import com.lornera.duilu.network.ApiRequests;
import com.lornera.duilu.utils.IntentHelper;

/**
 * 我关注的产品Fragment
 */
public class MyFollowedProductFragment extends CommonListFragment {


    public MyFollowedProductFragment() {
    }

    @Override
    public String getTitle() {
        return "MyFollowedProductFragment";
    }

    @Override
    public AbstractListAdapter createAdapter() {
        // The application context is used for the adapter, so getActivity() must be non-null when
        // this runs.
        return new ProductAdapter(getActivity().getApplicationContext());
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
    public void requestData(int page, int size, String type, AsyncHttpResponseHandler handler) {
        // The type argument is dropped, so only page and size reach the followed-products request.
        ApiRequests.getMyFollowedProducts(page, size, handler);
    }

    @Override
    public void onItemClicked(Object object) {
        if (object != null && object instanceof Product) {
            Product product = (Product) object;
            IntentHelper.openProductDetail(context, product.getProduct_id());
        }
    }

    @Override
    public String getEmptyMessage() {
        return getString(R.string.my_follow_product_no_data);
    }
}
