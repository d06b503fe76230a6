/*
 * Collects feedback text and sends it when the title bar is tapped. The tap runs validation, which
 * trims the text into a shared field and stops with a toast on empty input. Otherwise submission
 * checks connectivity and hands that field to the API client. Its callback toasts and closes the
 * screen on success, or toasts the server message on failure.
 */
package com.lornera.duilu.activity.aboutus;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.lornera.duilu.R;
import com.lornera.duilu.activity.base.BaseActivity;
import com.lornera.duilu.api.ApiClient;
import com.lornera.duilu.network.ResponseCallback;
import com.lornera.duilu.model.HttpResponse;
import com.lornera.duilu.ui.TitleView;
import com.lornera.duilu.utils.NetworkUtils;

/**
 * 意见反馈界面
 */
public class FeedBackActivity extends BaseActivity implements TitleView.OnTitleClickListener {

    /**
     * Set only by validateAndSubmit, so submitFeedback must run after it to send the current text.
     */
    private String feedbackContent;
    private TitleView titleView;
    private EditText editText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_back);

        initViews();
    }

    private void initViews() {
        editText = (EditText) findViewById(R.id.et_text);
        titleView = (TitleView) findViewById(R.id.title);
        titleView.setOnTitleClickListener(this);
    }

    @Override
    public void onTitleClick(View v) {
        validateAndSubmit();
    }

    private void validateAndSubmit() {
        feedbackContent = editText.getText().toString().trim();
        // Because the text is trimmed first, input made only of spaces or newlines counts as
        // empty.
        if (TextUtils.isEmpty(feedbackContent)) {
            Toast.makeText(getApplicationContext(), "请输入意见建议，谢谢！", Toast.LENGTH_SHORT).show();
        } else {
            // 校验成功后再去提交
            submitFeedback();
        }
    }

    /**
     * Created with the Activity and reused for every submit; success finishes the screen, while
     * failure leaves the text in place for another try.
     */
    ResponseCallback httpCallback = new ResponseCallback() {
        @Override
        public void onSuccess(int statusCode, HttpResponse response) {
            showToast("发送成功");
            finish();
        }

        @Override
        public void onFailure(int statusCode, Throwable throwable, String msg) {
            showToast(msg);
        }
    };

    private void submitFeedback() {
        if (NetworkUtils.isNetworkAvailable()) {
            // 提交
            ApiClient.submitFeedback(feedbackContent, httpCallback);
        } else {
            Toast.makeText(getApplicationContext(), "网络未连接，请检查网络", Toast.LENGTH_SHORT).show();
        }
    }
}
