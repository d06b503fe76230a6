/*
 * Shows the static contact screen by inflating its layout, with no logic beyond the base activity.
 */
package com.lornera.duilu.activity.aboutus;

import android.os.Bundle;

import com.lornera.duilu.R;
import com.lornera.duilu.activity.base.BaseActivity;

public class ContactUsActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contactus);
    }

}
