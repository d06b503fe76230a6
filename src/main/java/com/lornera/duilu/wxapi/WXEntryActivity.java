/*
 * Completes a WeChat SDK round trip by handling the response the SDK delivers to this activity. A
 * stored preference decides whether it was a share, which just closes the screen, or a login. For
 * a login, the auth code is exchanged for a token on a background AsyncTask, the openid is pulled
 * out and signed, and the openid is checked with the backend. loginCallback then saves the user
 * and broadcasts success, or routes new users to registration. Every path ends by finishing the
 * activity. The openid field carries state from handleTokenResponse to startRegisterActivity, so
 * the token step must run first.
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
import com.lornera.duilu.activity.base.BaseActivity;
import com.lornera.duilu.activity.parser.UserParser;
import com.lornera.duilu.activity.login.RegisterActivity;
import com.lornera.duilu.activity.setting.personal.IdentityChoiceActivity;
import com.lornera.duilu.network.ApiRequests;
import com.lornera.duilu.network.ResponseCallback;
import com.lornera.duilu.network.TokenRequests;
import com.lornera.duilu.model.HttpResponse;
import com.lornera.duilu.model.UserBean;
import com.lornera.duilu.rongyun.RongInstance;
import com.lornera.duilu.base.AccountsManager;
import com.lornera.duilu.utils.AppUtils;
import com.lornera.duilu.utils.CodecUtils;
import com.lornera.duilu.utils.NetworkUtils;
import com.lornera.duilu.utils.PrefsUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Función：微信登录后回调页
 */

public class WXEntryActivity extends BaseActivity implements
        IWXAPIEventHandler {

    private IWXAPI api;
    /**
     * Set only in handleTokenResponse. It stays empty if the token step fails, and
     * startRegisterActivity later reads it to pass along as an extra.
     */
    private String openid = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wx_login_callback);
        // api must exist before any handleIntent call; onNewIntent reuses this same instance.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent keeps later getIntent calls in step with the newest SDK
        // callback. handleIntent then dispatches it to onReq or onResp.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    /**
     * 方法封装在接口IWXAPIEventHandler中
     */
    @Override
    public void onReq(BaseReq baseReq) {

    }

    /**
     * 方法封装在接口IWXAPIEventHandler中
     */
    @Override
    public void onResp(BaseResp resp) {

        // Share and login are told apart by the saved WX_OPERATE_KEY value, not by the response
        // type. A share response is closed without reading errCode.
        boolean isShare = "share".equals(PrefsUtils.getString("WX_OPERATE_KEY", ""));

        if (isShare) {  // 分享回调处理
            finish();
            return;
        }

        // 错误码封装在BaseResp的成员变量int errCode中
        if (resp != null) {
            int result = resp.errCode;
            // Only errCode 0 goes on, and the cast assumes the response came from a SendAuth login
            // request. Any other code closes the screen.
            if (result == 0) {
                SendAuth.Resp resp2 = ((SendAuth.Resp) resp);
                String code = resp2.code;
                // 获取到临时票据code之后，用AsyncTask获取微信access_token
                new TokenFetchTask().execute(code);
            } else {
                finish();
            }
        }
    }

    class TokenFetchTask extends AsyncTask<String, Void, String> {

        /**
         * 需要使用到网络操作的操作尽量需要放到AsyncTask中执行
         */
        @Override
        protected String doInBackground(String... strings) {
            // Runs off the UI thread, since the token request is a blocking network call.
            return fetchAccessToken(strings);
        }

        /**
         * 主UI线程，处理获取accessToken
         */
        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            // Back on the UI thread, so the handler can show toasts and finish the activity.
            handleTokenResponse(response);
        }

    }

    /**
     * 通过code获得access_token, 此方法用于AsyncTask中执行，需要使用到网络业务
     */
    protected String fetchAccessToken(String... code) {

        // Only the first vararg is used as the code. A null result makes handleTokenResponse
        // finish at once.
        return TokenRequests.getAccessToken("YOUR_WX_APP_ID",
                "YOUR_WX_APP_SECRET", code[0], "authorization_code");
    }

    /**
     * 处理accessToken
     */
    protected void handleTokenResponse(String response) {
        if (response == null) {
            finish();
            return;
        }

        // fastjson maps the raw token JSON onto AccessTokenInfo; of its fields only openid is read
        // here.
        WXModels.AccessTokenInfo tokenInfo = JSONObject.parseObject(response,
                WXModels.AccessTokenInfo.class);
        if (tokenInfo != null) {
            openid = tokenInfo.openid;
            // 签名
            String md5Token = createSignedToken(openid);

            // Without a connection the backend is never called; the user gets a toast and the
            // screen closes.
            if (NetworkUtils.isConnected()) {
                // 检验openid是否有效
                ApiRequests.checkOpenId(openid, md5Token, loginCallback);
            } else {
                Toast.makeText(getApplicationContext(), "网络未连接，请检查网络", Toast.LENGTH_LONG).show();
                finish();
            }
        } else {
            finish();
        }
    }

    /**
     * 签名
     */
    private String createSignedToken(String openid) {

        // The openid is wrapped in fixed text before encoding. getBytes uses the platform default
        // charset, so the encoded bytes depend on it.
        String StringToken = "SIGN_PREFIX_PLACEHOLDER" + openid + "SIGN_SUFFIX_PLACEHOLDER";

        String nmd5Token = CodecUtils.encode(StringToken.getBytes(), false);

        String signedToken = urlEncode(nmd5Token);

        return signedToken;

    }

    private String urlEncode(String signedToken) {
        try {
            // URL-encoding lets the signature travel as a request parameter. If the charset is
            // rejected, the input comes back unencoded.
            signedToken = URLEncoder.encode(signedToken, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return signedToken;
    }

    /**
     * Both branches end in finish(), so the activity never outlives the backend answer.
     */
    ResponseCallback loginCallback = new ResponseCallback() {

        @Override
        public void onSuccess(int statusCode, HttpResponse response) {

            if (response != null) {
                JSONObject mObject = response.data;

                UserBean user = new UserBean();
                // The user is filled from response.data and saved before the role check, so
                // IdentityChoiceActivity starts with the account already stored.
                UserParser.fillUser(mObject, user);
                AccountsManager.getInstance().saveUser(user);

                String userRole = user.getUserRole();
                // Roles "1", "2" and "3" count as chosen. Any other value opens the identity
                // screen, and this activity still finishes below.
                if (!userRole.equals("1") && !userRole.equals("2") && !userRole.equals("3")) {/* 尚未选择身份的用户先选择身份 */
                    Intent intent = new Intent(WXEntryActivity.this,
                            IdentityChoiceActivity.class);
                    startActivity(intent);
                }
            }

            // The toast, connection and broadcasts run even when response is null.
            AppUtils.showToast(WXEntryActivity.this, "登录成功");

            // 连接融云
            RongInstance.getInstance().connect();

            // 通知 登录成功
            LocalBroadcastManager.getInstance(WXEntryActivity.this).sendBroadcast(
                    new Intent("com.lornera.duilu.action.LOGIN_SUCCESS"));

            // 通知关闭 登录模块
            Intent intent = new Intent();
            // The "close" action goes out as a global broadcast, separate from the local
            // LOGIN_SUCCESS one above.
            intent.setAction("close");
            sendBroadcast(intent);

            finish();
        }

        @Override
        public void onFailure(int statusCode, Throwable e, String msg) {

            // On status 20051 the openid kept from the token step is passed to registration; any
            // other status shows the server message.
            if (statusCode == 20051) {/* 新用户走注册流程 */

                startRegisterActivity();
                AppUtils.showToast(WXEntryActivity.this, "需要绑定手机号");

                finish();

            } else {
                AppUtils.showToast(WXEntryActivity.this, msg);
                finish();
            }

        }

    };

    private void startRegisterActivity() {
        Intent intent = new Intent(WXEntryActivity.this,
                RegisterActivity.class);
        // These extras, along with the openid, are what RegisterActivity receives for this path.
        intent.putExtra("type", "DN_003");
        intent.putExtra("checktype", "2");
        intent.putExtra("openid", openid);
        startActivity(intent);

    }

}
