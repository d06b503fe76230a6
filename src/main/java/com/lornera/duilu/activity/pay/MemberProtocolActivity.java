/*
 * Displays the member protocol by loading a fixed web page into a WebView when the activity is
 * created.
 */
package com.lornera.duilu.activity.pay;

import android.os.Bundle;
import android.webkit.WebView;

import com.lornera.duilu.R;
import com.lornera.duilu.activity.base.BaseActivity;

public class MemberProtocolActivity extends BaseActivity {

    private WebView protocolWebView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_protocol);

        protocolWebView = (WebView) findViewById(R.id.webView);
        // Loaded once in onCreate with the WebView's default settings; nothing else is configured
        // on it here.
        protocolWebView.loadUrl("http://protocol.example/member_regular.html");
    }

}
