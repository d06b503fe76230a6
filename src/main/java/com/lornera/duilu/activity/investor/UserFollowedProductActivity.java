/*
 * Hosts one UserFollowProductFragment in the user_follow_product_list container and hands it the
 * launching intent's user_id extra as a fragment argument.
 */
package com.lornera.duilu.activity.investor;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.lornera.duilu.R;
import com.lornera.duilu.activity.base.BaseActivity;
import com.lornera.duilu.fragment.myfollowed.UserFollowProductFragment;

/**
 * 用户跟进过的产品
 */
public class UserFollowedProductActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_followd_product);
        // After re-creation the fragment manager has already restored the fragment into this
        // container, so returning here keeps a second copy from being added.
        if (getSupportFragmentManager().findFragmentById(R.id.user_follow_product_list) != null) return;
        UserFollowProductFragment followProductFragment = new UserFollowProductFragment();
        // Null when the intent carries no user_id; it is passed on unchanged.
        String user_id = getIntent().getStringExtra("user_id");
        Bundle mBundle = new Bundle();
        mBundle.putString("user_id", user_id);
        followProductFragment.setArguments(mBundle);
        FragmentTransaction mFragmentTransaction = getSupportFragmentManager().beginTransaction();
        mFragmentTransaction.add(R.id.user_follow_product_list, followProductFragment);
        mFragmentTransaction.commitAllowingStateLoss();
    }
}
