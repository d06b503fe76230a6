/*
 * Shows an agreement in a web view: on creation it inflates the layout and finds the WebView, then
 * asks ApiClient for the agreement. On success it loads the returned "agreement_url" path,
 * appended to a fixed host, into the WebView; on failure it shows the error message as a short
 * toast.
 */
package com.lornera.duilu.activity.setting;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.Toast;

import com.lornera.duilu.R;
import com.lornera.duilu.activity.BaseActivity;
import com.lornera.duilu.api.ApiClient;
import com.lornera.duilu.network.ResponseCallback;
import com.lornera.duilu.model.HttpResponse;

public class InvestmentProtocolActivity extends BaseActivity {
    private WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_investment_protocol);
        webView = (WebView) findViewById(R.id.webView);
        // The request runs asynchronously, so webView must be assigned before this call, as it is
        // above, for the success callback to find it.
        ApiClient.getAgreement(new ResponseCallback() {
            @Override
            public void onSuccess(int statusCode, HttpResponse response) {
                String agreement_url = response.data.getString("agreement_url");

                webView.loadUrl("http://app.example/".concat(agreement_url));
            }

            @Override
            public void onFailure(int statusCode, Throwable throwable, String message) {
                Toast.makeText(InvestmentProtocolActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
