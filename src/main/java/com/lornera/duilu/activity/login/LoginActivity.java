/*
 * Signs a user in with phone and password, or starts a WeChat authorization, and opens the
 * registration or password-reset screens. Clicks go through onClick. A password login runs through
 * login to ApiRequests.login, and loginCallback stores the returned user, opens identity choice
 * when the role is not 1, 2 or 3, connects the Rong client, announces success with a local
 * broadcast and closes the screen. The register and forgot-password buttons both open
 * RegisterActivity and differ only in the type and checktype extras. A receiver registered in
 * onCreate and removed in onDestroy finishes this screen when a global close broadcast arrives.
 */
package com.lornera.duilu.activity.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.lornera.duilu.R;
import com.lornera.duilu.activity.base.BaseActivity;
import com.lornera.duilu.activity.parser.UserParser;
import com.lornera.duilu.activity.setting.personal.IdentityChoiceActivity;
import com.lornera.duilu.model.HttpResponse;
import com.lornera.duilu.model.UserBean;
import com.lornera.duilu.network.ApiRequests;
import com.lornera.duilu.network.ResponseCallback;
import com.lornera.duilu.rongyun.RongInstance;
import com.lornera.duilu.base.AccountsManager;
import com.lornera.duilu.utils.NetworkUtils;
import com.lornera.duilu.utils.PrefsUtils;

import java.security.SecureRandom;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private EditText phoneEdit;
    private EditText pwdEdit;
    private Button loginButton;
    private ImageView backButton;
    private TextView wxLoginView;
    private TextView registerView;
    private TextView forgetPasswordView;
    private LoginCloseReceiver closeReceiver;

    /**
     * Static, so one IWXAPI instance is created lazily on the first WeChat login and then reused
     * by every LoginActivity in the process.
     */
    private static IWXAPI wxApi;
    /**
     * Prefilled from the saved user, and overwritten with the trimmed phone field before
     * registration or reset is opened.
     */
    private String mobile = "";

    ResponseCallback loginCallback = new ResponseCallback() {

        @Override
        public void onSuccess(int statusCode, HttpResponse httpResponse) {
            // A null response skips storing the user, but the success toast, the Rong connect, the
            // broadcast and finish below still run.
            if (httpResponse != null) {
                JSONObject mObject = httpResponse.data;
                UserBean bean = new UserBean();
                UserParser.fillUser(mObject, bean);
                AccountsManager.getInstance().saveUser(bean);
                String userRole = bean.getUserRole();
                // Any role other than 1, 2 or 3 opens identity choice; this screen still finishes
                // below, which leaves identity choice on top.
                if (!userRole.equals("1") && !userRole.equals("2") && !userRole.equals("3"))
                    startActivity(new Intent(LoginActivity.this, IdentityChoiceActivity.class));
            }
            showToast("登录成功");
            RongInstance.getInstance().connect();
            // Sent through LocalBroadcastManager, so only receivers registered with that manager
            // in this process get it; the Context-level close receivers do not.
            LocalBroadcastManager.getInstance(LoginActivity.this).sendBroadcast(new Intent("com.lornera.duilu.action.LOGIN_SUCCESS"));
            finish();
        }

        @Override
        public void onFailure(int statusCode, Throwable error, String content) {
            showToast(content);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_a);
        findViews();
        setupListeners();
        registerCloseReceiver();
        MobclickAgent.onEvent(this,"700000");
    }
    /**
     * Only looks up the views. It must run before setupListeners, which attaches listeners to
     * them.
     */
    private void findViews(){

        backButton = (ImageView) findViewById(R.id.img_back);
        phoneEdit = (EditText) findViewById(R.id.et_user_name);
        pwdEdit = (EditText) findViewById(R.id.et_user_pwd);
        wxLoginView = (TextView) findViewById(R.id.tv_weixin_login);
        registerView = (TextView) findViewById(R.id.tv_register);
        forgetPasswordView = (TextView) findViewById(R.id.tv_forgetpassword);
        loginButton = (Button) findViewById(R.id.bt_login);
    }
    private void setupListeners(){
        backButton.setOnClickListener(this);
        wxLoginView.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        registerView.setOnClickListener(this);
        forgetPasswordView.setOnClickListener(this);
        UserBean bean = AccountsManager.getInstance().getUser();
        // When a user is saved from an earlier session, the phone field is prefilled with that
        // user's WeChat-bound mobile.
        if (bean != null&&mobile!=null){
            mobile = bean.getWxBindMobile();
            phoneEdit.setText(mobile);
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.bt_login:
                String phoneNum = phoneEdit.getText().toString();
                String pwd = pwdEdit.getText().toString();
                // Only empty strings are rejected; whitespace-only input is still sent to the
                // server.
                if (!"".equals(phoneNum) && !"".equals(pwd)) {
                    MobclickAgent.onEvent(this,"700200");
                    login(phoneNum, pwd);
                } else {
                    showToast("手机号或密码不能为空");
                }
                break;
            case R.id.tv_weixin_login:
                MobclickAgent.onEvent(this,"700300");
                startWeixinLogin();
                break;
            case R.id.tv_register:
                //点击注册用户
                MobclickAgent.onEvent(this,"700100");
                Intent intent = new Intent(this, RegisterActivity.class);
                mobile = phoneEdit.getText().toString().trim();
                // RegisterActivity reads this extra under the same key, moblie, so the two must
                // match.
                intent.putExtra("moblie", mobile);
                // DN_001 with checktype 0 selects the registration flow; the reset branch below
                // passes DN_002 with checktype 1.
                intent.putExtra("type", "DN_001");
                intent.putExtra("checktype","0");
                startActivity(intent);
                break;
            case R.id.tv_forgetpassword:
                // 点击忘记密码
                Intent it = new Intent(this, RegisterActivity.class);
                mobile = phoneEdit.getText().toString().trim();
                it.putExtra("moblie", mobile);
                //忘记密码的type为DN_002
                it.putExtra("type", "DN_002");
                it.putExtra("checktype","1");
                startActivity(it);
                break;
            default:
                break;
        }
    }

    private void startWeixinLogin() {
        // Records login as the pending WeChat operation before the authorization request is sent.
        PrefsUtils.putString("WX_OPERATE_KEY", "login");
        sendWxAuthRequest();

    }
    private void sendWxAuthRequest() {
        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        }
        // If the WeChat app is not installed, no request is sent and only a toast is shown.
        if (!wxApi.isWXAppInstalled()) {
            showToast("你还没有安装微信");
        } else {
            wxApi.registerApp("YOUR_WECHAT_APP_ID");
            final SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            // Adds a random suffix from 0 to 9999 to the state sent with the request, for example
            // duilu_wx_login4821.
            req.state = "duilu_wx_login" + new SecureRandom().nextInt(10000);
            wxApi.sendReq(req);
        }
    }
    private void login(String phoneNum, String userPwd) {
        // When offline, no request is made and a toast is shown, so loginCallback never fires.
        if (NetworkUtils.isNetworkAvailable()) {
            ApiRequests.login(phoneNum, userPwd, loginCallback);
        } else {
            Toast.makeText(getApplicationContext(), "网络未连接，请检查网络", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Uses Context.registerReceiver, so the close action must be sent with Context.sendBroadcast,
     * as the code-entry screen does after a WeChat bind, and not through LocalBroadcastManager.
     */
    private void registerCloseReceiver(){
        closeReceiver = new LoginCloseReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("close");
        registerReceiver(closeReceiver,filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; unregistering a receiver that was never
        // registered throws IllegalArgumentException.
        unregisterReceiver(closeReceiver);
    }


    class LoginCloseReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            LoginActivity.this.finish();
        }
    }
}
