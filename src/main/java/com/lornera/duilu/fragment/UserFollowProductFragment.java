/*
 * Lists the products a given user follows inside a CommonListFragment: ProductAdapter rows,
 * Product as the item type, and a paged request for the user id taken from the arguments. Tapping
 * a Product row opens its product detail, and no empty-state text is supplied.
 */
package com.lornera.duilu.fragment;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.lornera.duilu.adapter.AbstractListAdapter;
import com.lornera.duilu.adapter.ProductAdapter;
import com.lornera.duilu.model.Product;
import com.lornera.duilu.network.ApiRequests;
import com.lornera.duilu.utils.IntentHelper;

/**
 * 用户关注的产品
 */
public class UserFollowProductFragment extends CommonListFragment {

    public UserFollowProductFragment() {
    }

    @Override
    public String getTitle() {
        return "UserFollowProductFragment";
    }

    @Override
    public AbstractListAdapter createAdapter() {
        // The adapter uses the application context, so this must run while the fragment is
        // attached.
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
    public String getEmptyMessage() {
        return null;
    }

    @Override
    public void requestData(int page, int size, String type, AsyncHttpResponseHandler handler) {
        // The caller must put "user_id" in the fragment arguments, and the type argument is not
        // sent.
        String user_id = getArguments().getString("user_id");
        ApiRequests.getUserFollowedProducts(page, size, user_id, handler);
    }

    @Override
    public void onItemClicked(Object object) {
        if (object != null && object instanceof Product) {
            Product product = (Product) object;
            IntentHelper.openProductDetail(context, product.getProduct_id());
        }
    }
}
