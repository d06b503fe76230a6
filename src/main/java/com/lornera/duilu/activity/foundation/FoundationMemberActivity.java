/*
 * Hosts FoundationMemberFragment and passes it the "fid" intent extra as its "fid" argument.
 */
package com.lornera.duilu.activity.foundation;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.lornera.duilu.R;
import com.lornera.duilu.activity.base.BaseActivity;
import com.lornera.duilu.fragment.foundation.FoundationMemberFragment;

public class FoundationMemberActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_foundation_member);
        // On recreation the restored fragment is reused, so a second one is not added.
        if (savedInstanceState != null) {
            return;
        }
        FoundationMemberFragment memberFragment = new FoundationMemberFragment();
        String fid = getIntent().getStringExtra("fid");
        Bundle bundle = new Bundle();
        bundle.putString("fid", fid);
        memberFragment.setArguments(bundle);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.foundation_member_list_fragment,memberFragment);
        transaction.commitAllowingStateLoss();
    }
}
