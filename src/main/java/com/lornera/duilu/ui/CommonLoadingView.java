/*
 * A status overlay that shows either a loading layout or a tips layout with a message and a
 * refresh button, and hides itself once content is ready. Each show method sets the overlay's
 * visibility, picks one of the two layouts and, for tips, the text; tipsShown records whether the
 * tips layout is up. The refresh button acts only in that state: it switches back to loading and
 * calls both registered listeners. showError maps an error code to the network or server message.
 */
package com.lornera.duilu.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lornera.duilu.R;

/**
 * 通用加载提示View
 */
public class CommonLoadingView extends FrameLayout implements View.OnClickListener {

    private ProgressBar progressBar;
    private TextView tipsText;
    private Button refreshButton;
    private LinearLayout loadingLayout;
    private LinearLayout tipsLayout;
    private Context context;
    /**
     * True while a tips message is up; it gates the refresh button so only the first tap after a
     * message does anything.
     */
    private boolean tipsShown;
    private RefreshListener refreshListener;
    private OnRetryListener retryListener;

    public CommonLoadingView(Context context) {
        super(context);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.common_loading, this);
        initViews();
    }

    public CommonLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.common_loading, this);
        initViews();
    }

    public CommonLoadingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.common_loading, this);
        initViews();
    }

    private void initViews() {
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        tipsText = (TextView) findViewById(R.id.loading_tips);
        refreshButton = (Button) findViewById(R.id.btn_refresh);
        loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
        tipsLayout = (LinearLayout) findViewById(R.id.loading_tips_layout);
        refreshButton.setOnClickListener(this);
    }

    public void hide() {
        setVisibility(GONE);
    }

    public void showContent() {
        hide();
    }

    /**
     * A null or empty tips falls back to the default no-data string inside showTips.
     */
    public void showEmpty(String tips) {
        showTips(tips);
    }

    public void showNoNetwork() {
        showNetError();
    }

    /**
     * 显示错误码和服务器的提示
     */
    public void showErrorMessage(int code, String message) {
        // With code 500 and message "busy" the text is "busy (500)"; with a null or empty message
        // it is just "500".
        showTips(TextUtils.isEmpty(message) ? String.valueOf(code) : message + " (" + code + ")");
    }

    public void showLoading() {
        setVisibility(VISIBLE);
        showLoadingState();
    }

    public void showNoData() {
        //没有数据时显示默认提示
        showTips(null);
    }

    /**
     * 设置重载提示
     */
    public void showTips(String tips) {
        setVisibility(VISIBLE);
        loadingLayout.setVisibility(GONE);
        tipsLayout.setVisibility(VISIBLE);
        if (TextUtils.isEmpty(tips)) {
            tipsText.setText(context.getString(R.string.loading_tips_no_data));
        } else {
            tipsText.setText(tips);
        }
        tipsShown = true;
    }

    public void showNetError() {
        setVisibility(VISIBLE);
        loadingLayout.setVisibility(GONE);
        tipsLayout.setVisibility(VISIBLE);
        tipsText.setText(context.getString(R.string.loading_tips_net_error));
        tipsShown = true;
    }

    public void showServerError() {
        setVisibility(VISIBLE);
        loadingLayout.setVisibility(GONE);
        tipsLayout.setVisibility(VISIBLE);
        tipsText.setText(context.getString(R.string.loading_tips_server_error));
        tipsShown = true;
    }

    /**
     * Leaves the overlay's own visibility alone, so it shows only after showLoading or while the
     * overlay is already visible, as on a refresh tap.
     */
    private void showLoadingState() {
        loadingLayout.setVisibility(VISIBLE);
        tipsLayout.setVisibility(GONE);
        tipsShown = false;
    }

    public void setRefreshListener(RefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    public void setOnRetryListener(OnRetryListener retryListener) {
        this.retryListener = retryListener;
    }

    /**
     * Clears tipsShown before calling out, so further taps are ignored until a tips state is shown
     * again; the refresh listener is called before the retry listener.
     */
    @Override
    public void onClick(View v) {
        if (tipsShown) {
            showLoadingState();
            if (refreshListener != null) {
                refreshListener.onRefresh();
            }
            if (retryListener != null) {
                retryListener.onRetry();
            }
        }
    }

    //加载错误时统一处理
    public void showError(int error) {
        // Only code 1 shows the network message; 601, 602 and every other code show the server
        // error message.
        switch (error) {
            case 1://网络错误
                showNetError();
                break;
            case 601:
                showServerError();
                break;
            case 602:
                showServerError();
                break;
            default://其他错误一律显示服务器错误
                showServerError();
                break;
        }
    }

    /**
     * 点击刷新后的回调
     */
    public interface RefreshListener {
        void onRefresh();
    }

    /**
     * 点击重试后的回调(同RefreshListener)
     */
    public interface OnRetryListener {
        void onRetry();
    }
}
