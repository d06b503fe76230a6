/*
 * Shows the current user's fans by placing a MyFansFragment into the my_fans_list container of its
 * layout.
 */
package com.lornera.duilu.activity.mydo;

import android.os.Bundle;

import com.lornera.duilu.R;
import com.lornera.duilu.activity.base.BaseActivity;
import com.lornera.duilu.fragment.myfollowed.MyFansFragment;

/**
 * The current user's fans: hosts MyFansFragment, as MyFollowedActivity hosts its pages.
 */
public class MyFansActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_fans);

        // On recreation the fragment manager restores the fragment that was already added, so
        // adding only when there is no saved state avoids a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.my_fans_list, new MyFansFragment())
                    .commit();
        }
    }
}
