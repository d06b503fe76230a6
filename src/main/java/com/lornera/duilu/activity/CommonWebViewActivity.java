/*
 * Shows a web page in a CustomWebView, taking the URL and an optional title from the launching
 * Intent's "url" and "title" extras. Links clicked in the page open in the same view, and the back
 * key walks the page history before closing the screen.
 */
package com.lornera.duilu.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lornera.duilu.R;
import com.lornera.duilu.ui.CustomWebView;
import com.lornera.duilu.ui.TitleView;

public class CommonWebViewActivity extends BaseActivity {
    private CustomWebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_webview);
        TitleView titleView = (TitleView) findViewById(R.id.titleView);
        String title = getIntent().getStringExtra("title");
        // A missing or empty title leaves the title the layout gives.
        if (!TextUtils.isEmpty(title)) titleView.setTitle(title);
        String url = getIntent().getStringExtra("url");
        webView = (CustomWebView) findViewById(R.id.webView);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL here and returning true keeps navigation inside this view rather
                // than passing it to another app.
                view.loadUrl(url);
                return true;
            }
        });
        webView.loadUrl(url);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through page history only while there is some; on the first page it falls
        // through to the default, which closes the activity.
        if ((event.getAction() == KeyEvent.ACTION_DOWN)
                && (keyCode == KeyEvent.KEYCODE_BACK)
                && (this.webView.canGoBack())) {
            this.webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
