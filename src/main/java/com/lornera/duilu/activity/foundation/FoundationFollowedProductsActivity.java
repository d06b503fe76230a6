/*
 * Hosts FoundationFollowedProductsFragment and passes it the "fid" intent extra as its "fid"
 * argument.
 */
package com.lornera.duilu.activity.foundation;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.lornera.duilu.R;
import com.lornera.duilu.activity.base.BaseActivity;
import com.lornera.duilu.fragment.foundation.FoundationFollowedProductsFragment;

public class FoundationFollowedProductsActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_foundation_followed_products);
        // After recreation the fragment manager restores the fragment it already had, so returning
        // early avoids adding a second copy.
        if (savedInstanceState != null) {
            return;
        }
        String fid = getIntent().getStringExtra("fid");
        FoundationFollowedProductsFragment fragment = new FoundationFollowedProductsFragment();
        Bundle bundle = new Bundle();
        bundle.putString("fid", fid);
        fragment.setArguments(bundle);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.foundation_followed_products_list_fragment, fragment);
        transaction.commitAllowingStateLoss();
    }
}
