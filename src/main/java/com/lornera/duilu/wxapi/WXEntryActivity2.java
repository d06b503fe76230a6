/*
 * Receives the WeChat SDK callback after a login authorization and turns it into an app login.
 * onCreate and onNewIntent pass each incoming intent to the IWXAPI, which calls back onResp on
 * this activity. Unless the stored operation type is "share", a successful response's code goes to
 * AccessTokenTask, which exchanges it off the main thread for token JSON, takes the openid, signs
 * it with buildSign and calls ApiClient.wxLogin. loginCallback then saves the user and announces
 * the login, or opens registration using the openid kept in the openId field.
 */
package com.lornera.duilu.wxapi;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.lornera.duilu.R;
import com.lornera.duilu.activity.parser.LoginResultParser;
import com.lornera.duilu.activity.base.BaseActivity;
import com.lornera.duilu.activity.login.RegisterActivity;
import com.lornera.duilu.activity.setting.personal.IdentityChoiceActivity;
import com.lornera.duilu.api.ApiClient;
import com.lornera.duilu.network.ResponseCallback;
import com.lornera.duilu.network.TokenRequests;
import com.lornera.duilu.base.AccountsManager;
import com.lornera.duilu.model.HttpResponse;
import com.lornera.duilu.model.UserBean;
import com.lornera.duilu.rongyun.RongInstance;
import com.lornera.duilu.utils.CodecUtils;
import com.lornera.duilu.utils.AppUtils;
import com.lornera.duilu.utils.NetworkUtils;
import com.lornera.duilu.utils.PrefsUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class WXEntryActivity2 extends BaseActivity implements IWXAPIEventHandler {
    /**
     * Created in onCreate; onNewIntent relies on it already existing.
     */
    private IWXAPI api;
    /**
     * Empty until onPostExecute parses the token; startRegisterActivity reads it, so it must be
     * set before wxLogin's callback can fire.
     */
    private String openId = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wx_login_callback);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        // handleIntent parses the SDK result from the intent and dispatches it to onReq or onResp
        // on this handler.
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent keeps getIntent() consistent with the callback now being
        // handled.
        setIntent(intent);
        api.handleIntent(intent, this);
    }
    @Override
    public void onReq(BaseReq baseReq) {
    }
    @Override
    public void onResp(BaseResp resp) {

        // Anything other than "share", including the empty default, is handled as a login result.
        String wx_operate_type = PrefsUtils.getString(
                "WX_OPERATE_KEY", "");
        boolean isShare = "share"
                .equals(wx_operate_type);
        if (isShare) {
            finish();
        } else {
            if (resp != null) {
                int code = resp.errCode;
                if (code == 0) {
                    // Non-share responses with errCode 0 are treated as login results, so the cast
                    // expects a SendAuth.Resp carrying the temporary code.
                    SendAuth.Resp authResp = (SendAuth.Resp) resp;
                    String tmpCode = authResp.code;
                    // The token exchange is a network call, so it runs in doInBackground and its
                    // result comes back to onPostExecute on the UI thread.
                    new AccessTokenTask()
                            .execute(tmpCode);
                } else {
                    finish();
                }
            }

        }
    }
    /**
     * 获取新的access_token
     **/
    class AccessTokenTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... params) {
            String code = params[0];
            // The raw response string is returned unparsed; onPostExecute treats null as failure
            // and finishes.
            String access_token = TokenRequests.getAccessToken("YOUR_WX_APP_ID",
                    "YOUR_WX_APP_SECRET", code, "authorization_code");

            return access_token;
        }

        @Override
        protected void onPostExecute(String token) {
            super.onPostExecute(token);
            if (token != null) {
                // fastjson fills the public fields of AccessTokenInfo by matching JSON keys, so
                // the "openid" key lands in tokenInfo.openid.
                WXUtils.AccessTokenInfo tokenInfo = JSONObject
                        .parseObject(token,
                                WXUtils.AccessTokenInfo.class);
                if (tokenInfo != null) {
                    openId = tokenInfo.openid;
                    // openId is stored in the field first so that a later registration redirect
                    // can pass it on.
                    String myMd5Tokenm = buildSign(openId);
                    // 判断网络是否可用，可用进行网络请求
                    if (NetworkUtils.isNetworkAvailable()) {
                        // The outcome arrives asynchronously in loginCallback, which decides
                        // whether the activity finishes.
                        ApiClient.wxLogin(openId,
                                myMd5Tokenm, loginCallback);
                    } else {
                        Toast.makeText(getApplicationContext(), "网络未连接，请检查网络", Toast.LENGTH_LONG)
                                .show();
                        finish();
                    }
                } else {
                    finish();
                }
            } else {
                finish();
            }
        }
    }

    /**
     * 根据规则生成微信返回的openid的签名
     * <p>
     * 先串联openid和键值，再编码并进行URL编码
     */
    private String buildSign(String openid) {
        // getBytes() uses the platform default charset, which is UTF-8 on Android.
        String iCode = "YOUR_SIGN_PREFIX"
                + openid + "YOUR_SIGN_SUFFIX";
        // URL encoding escapes any reserved characters in the encoded string before it is sent
        // along with the openid.
        String icodeMD5 = urlEncode(CodecUtils.encode(iCode.getBytes(), false));
        return icodeMD5;

    }

    ResponseCallback loginCallback = new ResponseCallback() {
        @Override
        public void onSuccess(int statusCode, HttpResponse response) {
            if (response != null) {
                JSONObject mObject = response.data;
                Map<String, Object> result = LoginResultParser.parse(mObject);
                // The parser's map signals a server error with flag "-1"; any other flag means the
                // map is expected to hold a UserBean under "user".
                if (result.get("flag").equals("-1")) {
                    showToast("服务器异常");
                    finish();
                } else {
                    UserBean user = (UserBean) result.get("user");
                    AccountsManager.getInstance().saveUser(user);
                    String userRole = user.getUserRole();
                    // The identity screen is opened, but the flow still continues below and
                    // finishes this activity.
                    if ("0".equals(userRole)) {
                        // 如果用户身份为0，即没有选择身份，就去到选择身份的页面
                        startActivity(new Intent(
                                WXEntryActivity2.this,
                                IdentityChoiceActivity.class));
                    }
                    AppUtils.showToast(WXEntryActivity2.this, "登录成功");
                    // The chat connection starts only after the user has been saved.
                    RongInstance.getInstance().connect();
                    // 广播通知登陆成功了
                    LocalBroadcastManager
                            .getInstance(
                                    WXEntryActivity2.this)
                            .sendBroadcast(
                                    new Intent(
                                            "com.lornera.duilu.action.LOGIN_SUCCESS"));
                    // This second broadcast goes through the context, not LocalBroadcastManager,
                    // so only receivers registered for the "close" action get it.
                    Intent intent = new Intent();
                    intent.setAction("close");
                    WXEntryActivity2.this.sendBroadcast(intent);
                    finish();
                }
            }
        }

        @Override
        public void onFailure(int statusCode, Throwable e, String msg) {
            // Status 20051 sends the user to registration with the openid; any other status only
            // shows msg and leaves this activity open.
            if(statusCode == 20051){
                startRegisterActivity();
                finish();
            }else{
                AppUtils.showToast(WXEntryActivity2.this,msg);
            }

        }
    };


    private void startRegisterActivity() {
        Intent intent = new Intent(WXEntryActivity2.this, RegisterActivity.class);
        // These extras are read by RegisterActivity.
        intent.putExtra("type", "DN_003");
        intent.putExtra("openid", openId);
        intent.putExtra("checktype","2");
        startActivity(intent);
    }

    /**
     * On UnsupportedEncodingException the unencoded key is returned; UTF-8 is a charset every Java
     * platform must support, so that branch is not expected to run.
     */
    private String urlEncode(String key) {
        try {
            key = URLEncoder.encode(key, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return key;
    }
}
