/*
 * Runs as a dialog-style activity, 85% of the screen width, where the user picks a meeting city
 * and a time in two picker activities, types an address and submits an appointment for the product
 * id passed in the params extra. The pickers report back through onActivityResult, which fills the
 * province and city codes and the formatted time. submitAppointment checks those fields in order,
 * rejects times within two hours of now, and only then sends the request. On success the server's
 * message is shown and the screen closes; on failure it stays open and shows the error.
 */
package com.lornera.duilu.activity.product;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.lornera.duilu.R;
import com.lornera.duilu.activity.base.BaseActivity;
import com.lornera.duilu.api.ApiClient;
import com.lornera.duilu.network.ResponseCallback;
import com.lornera.duilu.interfaces.DontObfuscateInterface;
import com.lornera.duilu.model.HttpResponse;
import com.lornera.duilu.ui.ConfirmDialog3;
import com.lornera.duilu.utils.AppUtils;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/*
 * 邀约弹窗
 */
public class AppiontmentDialogActivity extends BaseActivity implements View.OnClickListener {

    private TextView cityText;
    private TextView timeText;
    private EditText addressEdit;
    private TextView countText;
    private ConfirmDialog3 dialog;
    private String provinceCode;
    private String cityCode;
    private String appointmentTime;
    private Params params;
    private String productId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appointment_dialog);

        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // Example: a 1080 px wide screen gives a 918 px window.
        layoutParams.width = (int) (AppUtils.getScreenWidth(this) * 0.85);
        getWindow().setAttributes(layoutParams);

        // The params extra is required; without it params is null and reading product_id throws.
        params = (Params) getIntent().getSerializableExtra("params");
        productId = params.product_id;
        cityText = (TextView) findViewById(R.id.text_city);
        timeText = (TextView) findViewById(R.id.text_time);
        addressEdit = (EditText) findViewById(R.id.address_edittext);
        countText = (TextView) findViewById(R.id.last_count_text);
        watchAddressInput();
        findViewById(R.id.close_btn).setOnClickListener(this);
        findViewById(R.id.invest_btn).setOnClickListener(this);
        cityText.setOnClickListener(this);
        timeText.setOnClickListener(this);

        dialog = new ConfirmDialog3(this, R.style.dialog);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_btn:
                finish();
                break;
            case R.id.text_city:
                //设置城市
                openCityPicker();
                break;
            case R.id.text_time:
                //设置日期和时间
                openTimePicker();
                break;
            case R.id.invest_btn:
                //提交预约信息
                submitAppointment();
                break;
        }
    }

    private void openCityPicker() {
        // Request code 101 identifies the city picker's result in onActivityResult.
        Intent intent = new Intent(this, SettingAddrsessActivity.class);
        startActivityForResult(intent, 101);
    }

    private void openTimePicker() {
        // Request code 102 identifies the time picker's result in onActivityResult.
        Intent intent = new Intent(this, DateAndTimePickerDialogActivity.class);
        startActivityForResult(intent, 102);
    }

    private void watchAddressInput() {
        addressEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows how many of 100 characters remain; e.g. 30 typed characters show 70, and
                // an empty field shows 100.
                int count = 0;
                if (!TextUtils.isEmpty(s)) {
                    String str = s.toString();
                    count = str.length();
                }
                String cStr = String.valueOf(100 - count);
                countText.setText(getString(R.string.last_text_count, cStr));
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result is accepted only with RESULT_OK and non-null data, so a cancelled picker leaves
        // the earlier choice in place. The time extra is display text, while timeFormat is the
        // yyyy-MM-dd HH:mm:ss string used for the check and the request.
        if (resultCode == Activity.RESULT_OK && requestCode == 102 && data != null) {
            String time = data.getStringExtra("time");
            appointmentTime = data.getStringExtra("timeFormat");
            timeText.setText(time);
        } else if (resultCode == Activity.RESULT_OK && requestCode == 101 && data != null) {
            provinceCode = data.getStringExtra("provinceCode");
            cityCode = data.getStringExtra("cityCode");
            String city = data.getStringExtra("mCityString");
            cityText.setText(city);
        }
    }

    private void submitAppointment() {
        String address = addressEdit.getText().toString().trim();
        // Checks run in this order and stop at the first failure, so each tap shows at most one
        // toast.
        if (TextUtils.isEmpty(provinceCode) || TextUtils.isEmpty(cityCode)) {
            showToast("请输入约见城市");
        } else if (TextUtils.isEmpty(appointmentTime)) {
            showToast("请输入约见时间");
        } else if (TextUtils.isEmpty(address)) {
            showToast("请输入约见详细地址");
        } else if (isTooSoon(appointmentTime)) {
            showToast("您最早的约见时间是2小时之后哦");
        } else {
            requestAppointment(provinceCode, cityCode, appointmentTime, address);
        }
    }

    /**
     * Returns true when the appointment is at most two hours (7,200,000 ms) after now, past times
     * included; at 10:00, 12:00:00 is too soon and 12:01 is not. A string that does not parse
     * leaves b false, so the time is not treated as too soon.
     */
    private boolean isTooSoon(String timeFormat) {
        boolean b = false;
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date date = df.parse(timeFormat);
            long appointmentTS = date.getTime();//约见时间戳
            long ts = System.currentTimeMillis();//当前时间戳
            System.out.println(appointmentTS);
            System.out.println(ts);
            if (appointmentTS - ts <= 2 * 60 * 60 * 1000) {
                b = true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return b;
    }

    private void requestAppointment(String provinceCode, String cityCode, String timeFormat, String address) {
        // The screen closes only on success, where the response's error_msg field is shown as the
        // message.
        ApiClient.submitAppointment(productId, provinceCode, cityCode, timeFormat, address, new ResponseCallback() {
            @Override
            public void onSuccess(int statusCode, HttpResponse response) {
                String error_msg = response.error_msg;
                showToast(error_msg);
                finish();
            }

            @Override
            public void onFailure(int statusCode, Throwable e, String msg) {
                showToast(msg);
            }
        });
    }


    /**
     * Serializable so it can be carried as the params intent extra read in onCreate.
     */
    public static class Params implements DontObfuscateInterface, Serializable {
        public String product_id;

        public Params(String product_id) {
            this.product_id = product_id;
        }
    }
}
