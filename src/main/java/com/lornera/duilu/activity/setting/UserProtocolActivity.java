/*
 * Asks the server for the agreement path and loads it into a WebView, appended to a fixed API
 * host.
 */
package com.lornera.duilu.activity.setting;

import android.os.Bundle;
import android.webkit.WebView;

import com.lornera.duilu.R;
import com.lornera.duilu.activity.BaseActivity;
import com.lornera.duilu.network.ApiRequests;
import com.lornera.duilu.network.ResponseCallback;
import com.lornera.duilu.model.HttpResponse;

/**
 *  用户协议
 */
public class UserProtocolActivity extends BaseActivity {

    private WebView protocolWebView;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_protocol);
        protocolWebView = (WebView) findViewById(R.id.webView);
        ApiRequests.getAgreementUrl(new ResponseCallback() {
            @Override
            public void onSuccess(int statusCode, HttpResponse response) {
                // The returned value is a relative path. On failure nothing is loaded and the
                // WebView stays blank.
                String url = response.data.getString("agreement_url");
                protocolWebView.loadUrl("http://api.appserver.example/".concat(url));
            }

            @Override
            public void onFailure(int statusCode, Throwable error, String msg) {

            }
        });
    }

}
