/*
 * Login screen that starts a WeChat authorization request when its button is tapped. onCreate sets
 * the layout, logs a stored login code and wires the button. It then parses two sample JSON
 * strings with fastjson, into WXUtils.AccessTokenInfo and HttpResponse. startWeixinLogin creates
 * one IWXAPI on first use, shares it through a static field, and sends the request only when the
 * WeChat app is installed. Nothing in this class receives the authorization result.
 */
package com.lornera.duilu.login;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import com.alibaba.fastjson.JSONObject;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.lornera.duilu.R;
import com.lornera.duilu.activity.base.BaseActivity;
import com.lornera.duilu.model.HttpResponse;
import com.lornera.duilu.utils.PrefsUtils;
import com.lornera.duilu.wxapi.WXUtils;

import java.security.SecureRandom;

public class LoginActivityZWB extends BaseActivity implements View.OnClickListener{
    
    
    /**
     * Static, so the instance created on the first tap is reused by later instances of this
     * activity.
     */
    private static IWXAPI wxApi; // 用于与微信通信
    private ImageButton loginButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_b);
		
		// Falls back to the literal "default" when no code has been stored, and the value is only
		// written to the log.
		String code = PrefsUtils.getString("wx_login_code", "default");
		Log.d("LoginActivity", "code="+code);
		
        // Order matters: initViews looks up loginButton, and setupListeners then uses it.
        // Swapping them throws a NullPointerException.
        initViews();
        
        setupListeners();
        
        parseSampleJson();

	}

    private void setupListeners() {   
        loginButton.setOnClickListener(this);
    }
    
    private void initViews() {
        loginButton = (ImageButton) findViewById(R.id.weixin_login_button);
        
    }
    
    @Override
    public void onClick(View v) {
        // Only the login button is handled, and any other id reaches default and does nothing.
        switch (v.getId()) {
            case R.id.weixin_login_button:
                startWeixinLogin();
                break;
                
            default:
                break;
        }
    }
    
    private void startWeixinLogin() {
        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        if (wxApi == null) {
            // The third argument, false, turns off signature checking for this instance.
            wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID", false);
        }
        
        // When WeChat is not installed the tap does nothing and shows no message.
        if (wxApi.isWXAppInstalled()) {
            // 将app_Id注册到微信中
            wxApi.registerApp("YOUR_WEIXIN_APP_ID");
            
            // 发送授权登录信息
            SendAuth.Req req = new SendAuth.Req();
            // 授权读取用户信息
            req.scope = "snsapi_userinfo";
            // 用于保持请求和回调的状态
            req.state = "duilu_wx_login" + new SecureRandom().nextInt(10000);
            // 向微信发送请求
            wxApi.sendReq(req);
        }
    }
    
    private void parseSampleJson() {
        String jsonString = "{\"access_token\":\"ACCESS_TOKEN_PLACEHOLDER\",\"expires_in\":7200,\"refresh_token\":\"REFRESH_TOKEN_PLACEHOLDER\",\"openid\":\"OPENID_PLACEHOLDER\",\"scope\":\"snsapi_userinfo\",\"unionid\":\"UNIONID_PLACEHOLDER\"}";
        
        // fastjson matches JSON keys to AccessTokenInfo properties by name and ignores keys it
        // cannot match.
        WXUtils.AccessTokenInfo accessInfo = JSONObject.parseObject(jsonString,WXUtils.AccessTokenInfo.class);
        if (accessInfo != null) {
            Log.d("LoginActivity", "info="+accessInfo.toString());
        }
        
        String jsonString2 = "{\n" +
                "\"error_no\": \"0\",\n" +
                "\"error_msg\": \"\",\n" + 
                "\"timestamp\": 1436334529,\n" +
                "\"data\": {\n" +
                    "\"token\": \"TOKEN_PLACEHOLDER\",\n" +
                    "\"user_id\": 17,\n" +
                    "\"mobile\": \"10000000000\",\n" +
                    "\"image_url\": \"\",\n" +
                    "\"mail\": \"\",\n" +
                    "\"user_name\": \"\",\n" + 
                    "\"user_signature\": \"\",\n" +
                    "\"user_company\": \"\",\n" +
                    "\"user_position\": \"\",\n" +
                    "\"user_introduction\": \"\",\n" +
                    "\"user_role\": \"\",\n" +
                    "\"user_card\": \"\"\n" +
                  "}\n" +
            "}";
        
        // fastjson turns the quoted "0" of error_no into the int 0, puts 1436334529 into the long
        // timestamp, and keeps the nested data object as a JSONObject whose values are read by
        // key.
        HttpResponse fResponse = JSONObject.parseObject(jsonString2,HttpResponse.class);
        JSONObject json = fResponse.data;
    }
	
}
