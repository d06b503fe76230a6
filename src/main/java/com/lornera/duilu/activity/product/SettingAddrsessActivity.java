/*
 * Lets the user pick a province and city with CityPicker and returns the choice to the caller.
 * Pressing submit reads the province code, city code and display string from the picker, puts them
 * under "provinceCode", "cityCode" and "mCityString", sets RESULT_OK and finishes.
 */
package com.lornera.duilu.activity.product;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.lornera.duilu.R;
import com.lornera.duilu.activity.base.BaseActivity;
import com.lornera.duilu.activity.setting.personal.address.CityPicker;

public class SettingAddrsessActivity extends BaseActivity {

    private CityPicker cityPicker;

    private Button submitButton;

    /**
     * Holds the last submitted city text; it is filled only when submit is pressed.
     */
    private String mCityString;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_setting_address);
        cityPicker = (CityPicker) findViewById(R.id.citypicker);
        submitButton = (Button)findViewById(R.id.submit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String mProvinceCode = cityPicker.getProvinceCode();
                String mCityCode = cityPicker.getCityCode();
                mCityString = cityPicker.getCityString();
                Intent intent = new Intent();
                intent.putExtra("provinceCode", mProvinceCode);
                intent.putExtra("cityCode", mCityCode);
                intent.putExtra("mCityString", mCityString);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }
}
