package com.lornera.duilu.rongyun.activity;

import android.os.Bundle;

import com.lornera.duilu.R;
import com.lornera.duilu.activity.base.BaseActivity;
import com.lornera.duilu.rongyun.RongInstance;

import io.rong.imkit.RongIM;

/**
 * The location picker the chat's location provider opens. No map service is available, so it
 * only shows its screen; closing it tells the waiting chat that no location was chosen.
 */
public class SOSOLocationActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rongyun_de_ac_soso_map);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RongIM.LocationProvider.LocationCallback callback = RongInstance.getInstance().getLocationCallback();
        if (callback != null) {
            callback.onFailure("no location");
            RongInstance.getInstance().setLocationCallback(null);
        }
    }
}
