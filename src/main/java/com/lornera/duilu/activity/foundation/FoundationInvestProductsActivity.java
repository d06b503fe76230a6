/*
 * Hosts FoundationInvestProductsFragment, passing the "fid" and "queryType" extras on as
 * arguments, and chooses the screen title from queryType.
 */
package com.lornera.duilu.activity.foundation;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.lornera.duilu.R;
import com.lornera.duilu.activity.base.BaseActivity;
import com.lornera.duilu.fragment.foundation.FoundationInvestProductsFragment;
import com.lornera.duilu.ui.TitleView;

public class FoundationInvestProductsActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_foundation_invest_products);
        String fid = getIntent().getStringExtra("fid");
        String queryType = getIntent().getStringExtra("queryType");
        TitleView titleView = (TitleView) findViewById(R.id.titleView);
        // Only "0" gives the lead-investing title; any other value, including a missing extra,
        // gives the invested title.
        if ("0".equals(queryType)) {
            titleView.setTitleText(getString(R.string.title_lead_investing_products));
        } else {
            titleView.setTitleText(getString(R.string.title_invested_products));
        }

        // The title is set before this return so that it still applies after recreation, while the
        // fragment manager restores the existing fragment instead of adding another one.
        if (savedInstanceState != null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("fid", fid);
        bundle.putString("queryType", queryType);

        FoundationInvestProductsFragment fragment = new FoundationInvestProductsFragment();
        fragment.setArguments(bundle);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.foundation_invest_products_list_fragment, fragment);
        transaction.commitAllowingStateLoss();
    }
}
