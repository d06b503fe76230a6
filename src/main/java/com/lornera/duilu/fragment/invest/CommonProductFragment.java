/*
 * Shared base for product lists that fixes the adapter, the Product row type and the tap action
 * that opens a product's detail screen. Subclasses supply the rest, such as which request loads
 * the list.
 */
package com.lornera.duilu.fragment.invest;

import com.lornera.duilu.adapter.CommonListAdapter;
import com.lornera.duilu.adapter.ProductListAdapter2;
import com.lornera.duilu.fragment.base.CommonListFragment;
import com.lornera.duilu.model.Product;
import com.lornera.duilu.utils.IntentHelper;

/**
 * 通用产品列表Fragment
 */
public abstract class CommonProductFragment extends CommonListFragment {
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
        // Null rows and rows of any other type are ignored.
        if (item != null && item instanceof Product) {
            Product product = (Product) item;
            IntentHelper.openProductDetail(appContext, product);
        }
    }
}
