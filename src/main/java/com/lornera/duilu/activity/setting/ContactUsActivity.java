/*
 * Shows the static contact-us layout; the activity has no logic beyond setting that content view.
 */
package com.lornera.duilu.activity.setting;

import android.os.Bundle;

import com.lornera.duilu.R;
import com.lornera.duilu.activity.BaseActivity;

/**
 * 联系我们
 */
public class ContactUsActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contactus);
    }
}
