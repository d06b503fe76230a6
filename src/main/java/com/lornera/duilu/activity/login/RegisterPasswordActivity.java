/*
 * Collects a password for a phone number that has already been verified by code. It then submits
 * that password either as a new registration or as a password reset, depending on the type passed
 * in the launching intent. initData reads the phone number, code and type from intent extras. The
 * password is read from the field when the submit button is tapped, and submit sends all four
 * values through ApiRequests with the shared responseCallback. On success that callback stores the
 * returned user, may route to identity selection, connects the messaging instance, broadcasts
 * login events and closes this screen.
 */
package com.lornera.duilu.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.lornera.duilu.R;
import com.lornera.duilu.base.AccountsManager;
import com.lornera.duilu.activity.base.BaseActivity;
import com.lornera.duilu.activity.parser.UserParser;
import com.lornera.duilu.activity.setting.personal.IdentityChoiceActivity;
import com.lornera.duilu.network.ApiRequests;
import com.lornera.duilu.network.ResponseCallback;
import com.lornera.duilu.model.HttpResponse;
import com.lornera.duilu.model.UserBean;
import com.lornera.duilu.rongyun.RongInstance;
import com.lornera.duilu.utils.NetworkUtils;

public class RegisterPasswordActivity extends BaseActivity implements
        View.OnClickListener {

    private ImageView backButton;
    private Button loginButton;
    private EditText passwordEdit;
    private TextView passwordToggleText;

    /**
     * initData overwrites these empty defaults with the launching intent's extras, and submit
     * reads them for every request.
     */
    private String phoneNum = "";
    private String checkCode = "";
    private String registerType = "";
    private String password = "";

    /**
     * Records whether the password field currently shows plain text; each tap on the toggle text
     * flips it.
     */
    boolean passwordVisible = false;

    /**
     * Both the register and the reset request use this callback, so every outcome is handled the
     * same way apart from the success toast chosen by registerType.
     */
    ResponseCallback responseCallback = new ResponseCallback() {

        @Override
        public void onSuccess(int statusCode, HttpResponse response) {
            if (registerType.equals("DN_001")) {
                showToast("注册成功");
            } else if (registerType.equals("DN_002")) {
                showToast("密码修改成功");
            }
            if (response != null) {
                JSONObject mObject = response.data;
                UserBean user = new UserBean();
                UserParser.fillUser(mObject, user);
                AccountsManager.getInstance().saveUser(user);
                // Roles "1", "2" and "3" count as already chosen; any other value opens
                // IdentityChoiceActivity before this screen finishes.
                String userRole = user.getUserRole();
                if (!userRole.equals("1") && !userRole.equals("2")
                        && !userRole.equals("3")) {
                    startActivity(new Intent(RegisterPasswordActivity.this,
                            IdentityChoiceActivity.class));
                }
            }
            // These steps run even when response is null, so a success without a body still
            // connects, broadcasts and finishes.
            RongInstance.getInstance().connect();
            LocalBroadcastManager.getInstance(RegisterPasswordActivity.this)
                    .sendBroadcast(new Intent("com.lornera.duilu.action.LOGIN_SUCCESS"));
            // This action goes through the system broadcast, not LocalBroadcastManager, so only
            // receivers registered for the action "close" in that way get it.
            Intent intent = new Intent();
            intent.setAction("close");
            sendBroadcast(intent);
            finish();
        }

        @Override
        public void onFailure(int statusCode, Throwable throwable,
                              String errorResponse) {
            // The server's error text is appended directly to the prefix and shown as one toast.
            showToast("失败" + errorResponse);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_pwd);
        initViews();
        initData();
    }

    private void initViews() {

        backButton = (ImageView) findViewById(R.id.img_back);
        loginButton = (Button) findViewById(R.id.bt_register_login);
        passwordEdit = (EditText) findViewById(R.id.user_pwd);
        passwordToggleText = (TextView) findViewById(R.id.tv_pwd_flag);
    }

    /**
     * Must run after initViews, because it attaches listeners to the views found there.
     */
    private void initData() {
        backButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        passwordToggleText.setOnClickListener(this);

        Intent intent = getIntent();
        phoneNum = intent.getStringExtra("phoneNum");
        checkCode = intent.getStringExtra("checkCode");
        registerType = intent.getStringExtra("type");

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                this.finish();
                break;
            case R.id.tv_pwd_flag:
                // HideReturnsTransformationMethod shows the characters plainly and the label then
                // offers the opposite action. The flag is flipped only after the method is
                // applied, so it always matches the state just set.
                if (passwordVisible == false) {
                    passwordEdit
                            .setTransformationMethod(HideReturnsTransformationMethod
                                    .getInstance());
                    passwordToggleText.setText("隐藏");
                } else {
                    passwordEdit
                            .setTransformationMethod(PasswordTransformationMethod
                                    .getInstance());
                    passwordToggleText.setText("显示");
                }
                passwordVisible = !passwordVisible;
                passwordEdit.postInvalidate();
                break;
            case R.id.bt_register_login:
                password = passwordEdit.getText().toString();
                submit();
                break;
            default:
                break;
        }
    }

    private void submit() {
        // All three values must be non-empty before any request is made, and a single message
        // covers each of these cases.
        if (phoneNum.equals("") || checkCode.equals("") || password.equals("")) {
            Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        if (NetworkUtils.isNetworkAvailable()) {
            // "DN_001": register, "DN_002": reset password
            if (registerType.equals("DN_001")) {
                ApiRequests.register(phoneNum, checkCode, password,
                        responseCallback);
            } else if (registerType.equals("DN_002")) {
                ApiRequests.resetPassword(phoneNum, checkCode, password,
                        responseCallback);
            }
        } else {
            Toast.makeText(getApplicationContext(), "网络未连接，请检查网络",
                    Toast.LENGTH_SHORT).show();
        }
    }

}
