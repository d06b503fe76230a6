/*
 * A WebView that turns JavaScript on, disables zoom and its controls, and sets the default font
 * size to 5 in every constructor, then forwards each scroll position change to an optional
 * OnWebScrollListener.
 */
package com.lornera.duilu.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class CustomWebView extends WebView {
    private Context context;
    private OnWebScrollListener onWebScrollListener;

    /** Told of each scroll of the page: the new and the old horizontal and vertical offsets. */
    public interface OnWebScrollListener {
        void onWebScroll(int l, int t, int oldl, int oldt);
    }

    public CustomWebView(Context context) {
        super(context);
        this.context = context;
        initSettings();
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initSettings();
    }

    public CustomWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initSettings();
    }

    /**
     * WebView初始化设置
     */
    public void initSettings() {
        WebSettings webSettings = getSettings();
        webSettings.setJavaScriptEnabled(true);//支持JavaScript脚本
        webSettings.setSupportZoom(false);//是否支持缩放
        webSettings.setBuiltInZoomControls(false);//是否显示缩放控件
        webSettings.setDefaultFontSize(5);//默认字体大小，范围1-72
    }

    public void setOnWebScrollListener(OnWebScrollListener listener) {
        this.onWebScrollListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (onWebScrollListener != null) {
            onWebScrollListener.onWebScroll(l, t, oldl, oldt);
        }
    }
}
