/*
 * Lets the user pick a province and city of residence and saves it. The submit click reads two
 * codes and a display address from the CityPicker, then posts the codes through ApiClient. On
 * success the display address is copied into the cached UserBean, persisted via AccountsManager,
 * and the screen closes with RESULT_OK. The display string reaches the callback through a field
 * rather than a parameter.
 */
package com.lornera.duilu.activity.setting.personal;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.loopj.android.http.RequestParams;
import com.lornera.duilu.R;
import com.lornera.duilu.activity.base.BaseActivity;
import com.lornera.duilu.activity.setting.personal.address.CityPicker;
import com.lornera.duilu.api.ApiClient;
import com.lornera.duilu.network.ResponseCallback;
import com.lornera.duilu.base.AccountsManager;
import com.lornera.duilu.model.HttpResponse;
import com.lornera.duilu.model.UserBean;

public class PersonSettingAddrsessActivity extends BaseActivity {
    private CityPicker cityPicker;
    private Button submitButton;
    /**
     * Set in the click handler just before submitAddress and read later in the asynchronous
     * success callback; only the codes go to the server, while this text is stored locally.
     */
    private String selectedAddress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_setting_address);
        cityPicker = (CityPicker) findViewById(R.id.citypicker);
        submitButton = (Button) findViewById(R.id.submit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String province_code_string = cityPicker.getProvinceCode();
                String city_code_string = cityPicker.getCityCode();
                selectedAddress = cityPicker.getAddress();
                submitAddress(province_code_string, city_code_string);
            }
        });
    }

    private void submitAddress(String mProvinceCode, String mCityCode) {
        RequestParams params = new RequestParams();
        params.add("residence_province", mProvinceCode);
        params.add("residence_city", mCityCode);

        ApiClient.post(params, new ResponseCallback() {
            @Override
            public void onSuccess(int statusCode, HttpResponse response) {
                // The local user is updated only when a response object arrived, but the toast,
                // RESULT_OK and finish below run either way.
                if (response != null) {
                    UserBean user = AccountsManager.getInstance().getUser();
                    user.setAddress(selectedAddress);

                    AccountsManager.getInstance().saveUser(user);
                }
                showToast("修改成功");
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailure(int statusCode, Throwable error, String msg) {
                // On failure the screen stays open so the user can retry with the same selection.
                showToast("修改失败");
            }
        });
    }
}
