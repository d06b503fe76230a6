/*
 * Lists the investors who follow one product inside a CommonListFragment: FansAdapter rows, Fans
 * as the item type, and a paged request keyed by a product id from the arguments. Tapping a Fans
 * row opens that user's detail screen.
 */
package com.lornera.duilu.fragment;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.lornera.duilu.adapter.AbstractListAdapter;
import com.lornera.duilu.adapter.FansAdapter;
import com.lornera.duilu.model.Fans;
import com.lornera.duilu.network.ApiRequests;
import com.lornera.duilu.utils.IntentHelper;

/**
 * 关注产品的投资者
 */
public class ProductInvestorsFragment extends CommonListFragment {

    public ProductInvestorsFragment() {
    }

    @Override
    public String getTitle() {
        return "ProductInvestorsFragment";
    }

    @Override
    public AbstractListAdapter createAdapter() {
        return new FansAdapter(getActivity().getApplicationContext());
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
        // No empty-state text is supplied for this list.
        return null;
    }

    @Override
    public void requestData(int page, int size, String type, AsyncHttpResponseHandler handler) {
        // The caller must set "product_id" in the fragment arguments, because without arguments
        // getArguments() is null and this line throws.
        String product_id = getArguments().getString("product_id");
        ApiRequests.getProductFollowInvestors(product_id, page, size, handler);
    }

    @Override
    public void onItemClicked(Object object) {
        if (object != null && object instanceof Fans) {
            Fans fans = (Fans) object;
            // The user detail is opened by the fan's user id, not by an investor id.
            IntentHelper.openUserDetail(context, fans.getUserId());
        }
    }
}
