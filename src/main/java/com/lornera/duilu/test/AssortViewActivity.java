/*
 * Shows the assort_view layout in a plain Activity, with no further setup or behavior.
 */
package com.lornera.duilu.test;

import android.app.Activity;
import android.os.Bundle;

import com.lornera.duilu.R;

public class AssortViewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.assort_view);
    }

}
