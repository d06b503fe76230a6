/*
 * Hosts a ProductInvestorsFragment for the product id received in the launching intent. The id is
 * passed on to the fragment as its argument under the same key.
 */
package com.lornera.duilu.activity.product;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.lornera.duilu.R;
import com.lornera.duilu.activity.base.BaseActivity;
import com.lornera.duilu.fragment.product.ProductInvestorsFragment;

public class ProductInvestorsActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_investors);

        // On recreation the fragment manager restores the fragment added earlier, so returning
        // here avoids adding a second copy.
        if (savedInstanceState != null) {
            return;
        }
        String product_id = getIntent().getStringExtra("product_id");
        ProductInvestorsFragment investorsFragment = new ProductInvestorsFragment();
        Bundle bundle = new Bundle();
        bundle.putString("product_id", product_id);
        investorsFragment.setArguments(bundle);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.follow_investor_list, investorsFragment);
        // Lets the commit go through even if the activity's state has already been saved.
        transaction.commitAllowingStateLoss();
    }
}
