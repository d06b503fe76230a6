/*
 * Shows the phone an SMS code was sent to, runs a 60-second resend countdown and submits the
 * entered code. With checktype 2, the phone, code and openid go to loginWithWeChat, and
 * bindCallback stores the returned user, broadcasts close so every screen listening for it
 * finishes, and ends this one. Otherwise verifySmsCode checks the code, and verifyCodeCallback
 * opens RegisterPasswordActivity with the phone, code and type. A background thread drives the
 * countdown by posting one message a second to countdownHandler, which updates the resend link on
 * the UI thread.
 */
package com.lornera.duilu.activity.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.lornera.duilu.R;
import com.lornera.duilu.activity.base.BaseActivity;
import com.lornera.duilu.activity.parser.UserParser;
import com.lornera.duilu.activity.setting.personal.IdentityChoiceActivity;
import com.lornera.duilu.model.HttpResponse;
import com.lornera.duilu.model.UserBean;
import com.lornera.duilu.network.ApiRequests;
import com.lornera.duilu.network.ResponseCallback;
import com.lornera.duilu.base.AccountsManager;
import com.lornera.duilu.utils.NetworkUtils;
import com.lornera.duilu.utils.ValidateUtil;

public class RegisterIndentifyCodeActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backButton;
    private TextView phoneView;
    private EditText codeEdit;
    private TextView resendView;
    private Button submitButton;
    private IdentifyCodeCloseReceiver closeReceiver;

    private String phone = "";
    private String type;
    private String checkType;
    private String code = "";
    private String openId = "";


    /**
     * The only message type countdownHandler acts on; it ignores all others.
     */
    protected static final int HANDLER_UPDATE_TIME = 0;
    /**
     * Created during construction on the main thread, so handleMessage runs there and may touch
     * views, while the countdown thread only posts messages.
     */
    private Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HANDLER_UPDATE_TIME:
                    // arg1 is the number of seconds left. Trace: 59 down to 11 take this branch,
                    // 10 falls to the last branch, which only updates the text, 9 to 1 also grey
                    // the text, and 0 makes the link clickable again in blue.
                    if (60 > msg.arg1 && 10 < msg.arg1) {
                        resendView.setClickable(false);
                        resendView.setText("接收短信大约需要" + msg.arg1 + "秒");
                    } else if (10 > msg.arg1) {
                        if (0 != msg.arg1) {
                            resendView.setClickable(false);
                            resendView.setText("接收短信大约需要" + msg.arg1 + "秒");
                            resendView.setTextColor(getResources().getColor(R.color.hintcolor));
                        } else {
                            resendView.setClickable(true);
                            resendView.setTextColor(getResources().getColor(R.color.textbluecolor));
                            resendView.setText("重发验证码");
                        }
                    } else {
                        resendView.setText("接收短信大约需要" + msg.arg1 + "秒");
                    }
                    break;
                default:
                    break;
            }
        }
    };

    ResponseCallback verifyCodeCallback = new ResponseCallback() {
        @Override
        public void onSuccess(int statusCode, HttpResponse httpResponse) {
            // For checktypes 0 and 1, the verified code travels on to the password screen.
            openPasswordPage();
        }

        @Override
        public void onFailure(int statusCode, Throwable error, String content) {
            showToast(content);
        }
    };

    /**
     * A successful resend needs no action because resendCode has already restarted the countdown;
     * a failure shows the server message.
     */
    ResponseCallback resendCallback = new ResponseCallback() {
        @Override
        public void onSuccess(int statusCode, HttpResponse httpResponse) {
        }

        @Override
        public void onFailure(int statusCode, Throwable error, String content) {
            showToast(content);
        }
    };

    // 微信绑定手机号 CheckType 为 2
    ResponseCallback bindCallback = new ResponseCallback() {

        @Override
        public void onSuccess(int statusCode, HttpResponse httpResponse) {
            // A null response skips saving the user, but the close broadcast and finish still run.
            if (httpResponse != null) {
                JSONObject mObject = httpResponse.data;
                UserBean bean = new UserBean();
                UserParser.fillUser(mObject, bean);
                AccountsManager.getInstance().saveUser(bean);
                String userRole = bean.getUserRole();
                if (!userRole.equals("1") && !userRole.equals("2") && !userRole.equals("3"))
                    startActivity(new Intent(RegisterIndentifyCodeActivity.this, IdentityChoiceActivity.class));
            }
            // The close action reaches the receivers of the login, register and this screen, all
            // registered with Context.registerReceiver, so the whole sign-in chain finishes.
            Intent in = new Intent();
            in.setAction("close");
            sendBroadcast(in);
            finish();
            showToast("绑定成功");
        }

        @Override
        public void onFailure(int statusCode, Throwable error, String content) {
            showToast(content);
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_indentify_code);
        findViews();
        setupViews();
        // The first code was already requested by RegisterActivity, so the countdown starts as
        // soon as this screen opens.
        startCountdown();
        registerCloseReceiver();
    }
    private void findViews(){
        backButton = (ImageView) findViewById(R.id.img_back);
        submitButton = (Button) findViewById(R.id.bt_submit);
        codeEdit = (EditText) findViewById(R.id.ed_indentify_code);
        phoneView = (TextView)findViewById(R.id.tv_tel);
        resendView = (TextView) findViewById(R.id.tv_warn);
    }

    private void setupViews(){
        backButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        resendView.setOnClickListener(this);
        Intent intent = getIntent();
        phone = intent.getStringExtra("phoneNum");
        type = intent.getStringExtra("type");
        checkType = intent.getStringExtra("checktype");
        // openid is read only in the WeChat-binding case; for checktypes 0 and 1 openId stays
        // empty.
        if (checkType.equals("2")) {
            openId = intent.getStringExtra("openid");
        }
        phoneView.setText(phone);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.tv_warn:
                resendCode();
                break;
            case R.id.bt_submit:
                // Stored in a field because openPasswordPage later forwards it as checkCode.
                code = codeEdit.getText().toString();
                verifyCode();
                break;
            default:
                break;
        }
    }

    private void verifyCode() {
        if (NetworkUtils.isNetworkAvailable()) {
            // The code is checked locally after the network check; a rejected code only shows a
            // toast.
            if (ValidateUtil.isValidCode(code)) {
                // 微信绑定手机号
                if (checkType.equals("2")) {
                    ApiRequests.loginWithWeChat(phone, code, openId, bindCallback);
                } else {// 注册 0 找回密码 1
                    ApiRequests.verifySmsCode(phone, code, type, (AsyncHttpResponseHandler) verifyCodeCallback);
                }
            } else {
                Toast.makeText(this, "验证码请输入六位数字", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getApplicationContext(), "网络未连接，请检查网络", Toast.LENGTH_SHORT).show();
        }
    }

    private void openPasswordPage() {
        Intent intent = new Intent(this, RegisterPasswordActivity.class);
        intent.putExtra("phoneNum", phone);
        intent.putExtra("checkCode", code);
        intent.putExtra("type", type);
        startActivity(intent);
    }

    private void startCountdown() {
        new Thread(new Runnable() {
            // Each thread keeps its own counter, so a restart begins again from 60.
            int countdown = 60;

            @Override
            public void run() {
                while (0 != countdown) {
                    try {
                        // Decremented before the one-second sleep, so the first message carries 59
                        // and the last carries 0, after which the loop ends, about 60 seconds in
                        // all.
                        countdown--;
                        Thread.sleep(1000);
                        Message msg = countdownHandler.obtainMessage();
                        msg.what = HANDLER_UPDATE_TIME;
                        msg.arg1 = countdown;
                        countdownHandler.sendMessage(msg);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    private void resendCode() {
        // Uses the Context overload of isNetworkAvailable, unlike the other network checks in this
        // screen.
        if (NetworkUtils.isNetworkAvailable(this)) {
            if (ValidateUtil.isValidPhone(phone)) {
                // Blocks the link at once, so it cannot be tapped again before the new countdown's
                // first message arrives a second later.
                resendView.setClickable(false);
                ApiRequests.requestSmsCode(phone, type, resendCallback);
                // Starts a fresh 60-second thread; the link shows whichever message the handler
                // received last.
                startCountdown();
            } else {
                Toast.makeText(getApplicationContext(), "手机号必须为11位数字", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getApplicationContext(), "网络未连接，请检查网络", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Paired with unregisterReceiver in onDestroy; the broadcast sent by bindCallback also reaches
     * this receiver.
     */
    private void registerCloseReceiver(){
        closeReceiver = new IdentifyCodeCloseReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("close");
        registerReceiver(closeReceiver,filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(closeReceiver);
    }

    class IdentifyCodeCloseReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            RegisterIndentifyCodeActivity.this.finish();
        }
    }
}
