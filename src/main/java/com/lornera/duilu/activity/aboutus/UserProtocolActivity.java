/*
 * Fetches the user agreement path from the API and, once the response arrives, loads it into a
 * WebView under a fixed host.
 */
package com.lornera.duilu.activity.aboutus;

import android.os.Bundle;
import android.webkit.WebView;

import com.lornera.duilu.R;
import com.lornera.duilu.activity.base.BaseActivity;
import com.lornera.duilu.api.ApiClient;
import com.lornera.duilu.network.ResponseCallback;
import com.lornera.duilu.model.HttpResponse;

/**
 * 用户协议 with webView
 */
public class UserProtocolActivity extends BaseActivity {

    private WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_protocol);

        webView = (WebView) findViewById(R.id.webView);

        // On failure the callback does nothing, so the WebView stays without content.
        ApiClient.getUserProtocol(new ResponseCallback() {
            @Override
            public void onFailure(int statusCode, Throwable throwable, String msg) {

            }

            @Override
            public void onSuccess(int statusCode, HttpResponse response) {
                // agreement_url is appended to the fixed host with concat, so a value such as
                // docs/b.html becomes that host followed by docs/b.html.
                String url = response.data.getString("agreement_url");
                webView.loadUrl("http://web.service.example/".concat(url));
            }
        });
    }
}
