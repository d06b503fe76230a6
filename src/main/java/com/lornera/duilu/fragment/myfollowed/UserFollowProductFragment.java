/*
 * Lists the products followed by one user, whose id is read from the fragment's arguments. Rows
 * are Product items rendered by ProductListAdapter2, and a tap opens product detail for the tapped
 * Product. No empty-list message is supplied.
 */
package com.lornera.duilu.fragment.myfollowed;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.lornera.duilu.adapter.CommonListAdapter;
import com.lornera.duilu.adapter.ProductListAdapter2;
import com.lornera.duilu.api.ApiClient;
import com.lornera.duilu.fragment.base.CommonListFragment;
import com.lornera.duilu.model.Product;
import com.lornera.duilu.utils.IntentHelper;

public class UserFollowProductFragment extends CommonListFragment {

    @Override
    public String getPageTag() {
        return "UserFollowProductFragment";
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
    public String getEmptyMessage() {
        return null;
    }

    @Override
    public void requestData(int pageIndex, int pageSize, String pageTag, AsyncHttpResponseHandler httpCallback) {
        // The fragment must be created with an arguments Bundle. Without one, getArguments()
        // returns null and this line throws. A Bundle without a "user_id" entry sends a null id to
        // the request.
        String userId = getArguments().getString("user_id");
        ApiClient.getUserFollowedProducts(pageIndex, pageSize, userId, httpCallback);
    }

    @Override
    public void onItemSelected(Object data) {
        if (data != null && data instanceof Product) {
            Product product = (Product) data;
            IntentHelper.openProductDetail(appContext, product);
        }
    }
}
