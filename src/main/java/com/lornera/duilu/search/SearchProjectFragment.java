/*
 * Shows project search results as Product items in a ProductListAdapter2. CommonListFragment
 * requests each page through requestData, which passes the stored keyword to
 * ApiClient.searchProjects. Tapping a row opens that product's detail screen.
 */
package com.lornera.duilu.search;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.lornera.duilu.R;
import com.lornera.duilu.adapter.CommonListAdapter;
import com.lornera.duilu.adapter.ProductListAdapter2;
import com.lornera.duilu.api.ApiClient;
import com.lornera.duilu.fragment.base.CommonListFragment;
import com.lornera.duilu.model.Product;
import com.lornera.duilu.utils.IntentHelper;

public class SearchProjectFragment extends CommonListFragment {

    public SearchProjectFragment(){}

    /**
     * Returns the current keyword; requestData reads it per request, so setKeyword followed by
     * onRetry searches the new term.
     */
    public String loadData() {
        return keyword;
    }
    private String keyword = "";
    /**
     * A null key is ignored, so keyword is never null and starts as "".
     */
    public void setKeyword(String key) {
        if(key != null)
            this.keyword = key;
    }

    @Override
    public String getPageTag() {
        return "SearchProjectFragment";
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
        return appContext.getString(R.string.search_no_data);
    }

    @Override
    public void requestData(int page, int size, String type,
                            AsyncHttpResponseHandler handler) {
        ApiClient.searchProjects(page, size, loadData(), handler);
    }

    @Override
    public void onItemSelected(Object item) {
        if(item != null && item instanceof Product) {
            Product product = (Product) item;
            // Only Product items get here; the whole object is passed to the detail screen, not
            // just an id.
            IntentHelper.openProductDetail(appContext, product);
        }
    }


}
