/*
 * Collects a phone number and requests an SMS code for registration, password reset or binding a
 * phone to a WeChat account, as chosen by the checktype extra. For checktype 0 or 1,
 * onGetCodeClick first calls checkMobileRegistered, and only after getCodeCallback succeeds does
 * requestBindCode ask for the SMS code. bindCodeCallback then opens the code-entry screen. For
 * checktype 2 the registration check is skipped and the SMS code is requested directly. The phone,
 * type, checktype and openid reach the next screen as intent extras, and a global close broadcast
 * finishes this screen.
 */
package com.lornera.duilu.activity.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.lornera.duilu.R;
import com.lornera.duilu.activity.base.BaseActivity;
import com.lornera.duilu.activity.aboutus.UserProtocolActivity;
import com.lornera.duilu.model.HttpResponse;
import com.lornera.duilu.network.ApiRequests;
import com.lornera.duilu.network.ResponseCallback;
import com.lornera.duilu.utils.NetworkUtils;
import com.lornera.duilu.utils.ValidateUtil;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = RegisterActivity.class.getSimpleName();

    private EditText phoneEdit;
    private Button getCodeButton;
    private ImageView backButton;
    private TextView titleView;
    private TextView agreementView;
    private RegisterCloseReceiver closeReceiver;

    /**
     * Set only for checktype 0 or 1, and sent only with the registration check, which checktype 2
     * never makes.
     */
    private String smsType;
    /**
     * Read from the field on each tap, so every later request and the next screen use the number
     * as it stood at that tap.
     */
    private String phone;
    private String type;
    private String checkType;
    private String initialMobile;
    /**
     * Stays empty unless checktype is 2, yet it is always forwarded as the openid extra.
     */
    private String openId = "";

    ResponseCallback getCodeCallback = new ResponseCallback() {
        @Override
        public void onSuccess(int statusCode, HttpResponse httpResponse) {
            // Second step of the chain: once the number check succeeds, the SMS code itself is
            // requested with the same phone and type.
            requestBindCode();
        }

        @Override
        public void onFailure(int statusCode, Throwable error, String content) {
            showToast(content);
        }
    };

    ResponseCallback bindCodeCallback = new ResponseCallback() {

        @Override
        public void onSuccess(int statusCode, HttpResponse httpResponse) {
            // Moves on only after the server accepts the SMS request; a failure keeps the user
            // here with a toast.
            openIdentifyCodePage();
        }

        @Override
        public void onFailure(int statusCode, Throwable error, String content) {
            showToast(content);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_mobile);
        findViews();
        setupViews();
        registerCloseReceiver();
    }

    private void findViews() {

        backButton = (ImageView) findViewById(R.id.img_back);
        phoneEdit = (EditText) findViewById(R.id.et_register_tel);
        getCodeButton = (Button) findViewById(R.id.bt_get_code);
        titleView = (TextView) findViewById(R.id.tv_title);
        agreementView = (TextView) findViewById(R.id.tv_agreement);
    }

    private void setupViews() {
        backButton.setOnClickListener(this);
        getCodeButton.setOnClickListener(this);
        agreementView.setOnClickListener(this);
        Intent intent = getIntent();
        initialMobile = intent.getStringExtra("moblie");
        type = intent.getStringExtra("type");
        checkType = intent.getStringExtra("checktype");

        // The checktype extra must be present; an unknown value leaves the default title and no
        // smsType.
        if (checkType.equals("0")) {
            titleView.setText("注册");
            smsType = "0";
        } else if (checkType.equals("1")) {
            titleView.setText("找回密码");
            smsType = "1";
        } else if (checkType.equals("2")) {
            titleView.setText("微信绑定手机号");
            openId = intent.getStringExtra("openid");
        }
        // Prefills the number typed on the login screen, if there is one.
        if (initialMobile != null)
            phoneEdit.setText(initialMobile);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.tv_agreement:
                Intent intent = new Intent(this, UserProtocolActivity.class);
                startActivity(intent);
                break;
            case R.id.bt_get_code:
                onGetCodeClick();
                break;
            default:
                break;
        }
    }

    private void onGetCodeClick() {
        phone = phoneEdit.getText().toString().trim();
        // An invalid number stops here with a toast, and no request is made.
        if (ValidateUtil.isValidPhone(phone)) {
            if (checkType.equals("2")) {
                requestBindCode();
            } else {
                requestRegisterCode();
            }
        } else {
            Toast.makeText(getApplicationContext(), "手机号必须为11位数字", Toast.LENGTH_SHORT).show();
        }
    }

    private void requestRegisterCode() {
        if (NetworkUtils.isNetworkAvailable()) {
            ApiRequests.checkMobileRegistered(phone, smsType, (AsyncHttpResponseHandler) getCodeCallback);
        } else {
            Toast.makeText(getApplicationContext(), "网络未连接，请检查网络", Toast.LENGTH_SHORT).show();
        }
    }

    private void requestBindCode() {
        if (NetworkUtils.isNetworkAvailable()) {
            // type is the intent's type extra, for example DN_001 from the register button or
            // DN_002 from forgot password.
            ApiRequests.requestSmsCode(phone, type, bindCodeCallback);
        } else {
            Toast.makeText(getApplicationContext(), "网络未连接，请检查网络", Toast.LENGTH_SHORT).show();
        }
    }

    private void openIdentifyCodePage() {
        Intent intent = new Intent(this, RegisterIndentifyCodeActivity.class);
        intent.putExtra("phoneNum", phone);
        intent.putExtra("type", type);
        intent.putExtra("checktype", checkType);
        // openid is the empty string except in the WeChat-binding case.
        intent.putExtra("openid", openId);
        startActivity(intent);
    }

    /**
     * Lets the close broadcast sent after a successful WeChat bind finish this screen as well; it
     * is unregistered in onDestroy.
     */
    private void registerCloseReceiver() {
        closeReceiver = new RegisterCloseReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("close");
        registerReceiver(closeReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(closeReceiver);
    }

    class RegisterCloseReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            RegisterActivity.this.finish();
        }
    }
}
