/*
 * Shows the VIP payment web page in a web view, with a pay bar underneath that the user can drag
 * out of view or back, and offers a share panel from the title bar. onCreate builds the page and
 * share addresses from the current account, loads the page, hides the pay bar for VIP level 2 or
 * higher, measures the bar after layout and registers a local broadcast receiver. The touch
 * handling, the web scroll listener and the receiver all move or hide the same pay bar and share
 * the scrollState flag. The receiver registered in onCreate is removed in onDestroy. The share
 * dialog exists only once the web page has reported a title.
 */
package com.lornera.duilu.activity.pay;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;
import com.lornera.duilu.R;
import com.lornera.duilu.activity.base.BaseActivity;
import com.lornera.duilu.adapter.SharePanelAdapter;
import com.lornera.duilu.network.ApiUrls;
import com.lornera.duilu.base.AccountsManager;
import com.lornera.duilu.model.ShareBean;
import com.lornera.duilu.ui.CustomWebView;
import com.lornera.duilu.ui.SharePanelDialog;
import com.lornera.duilu.ui.TitleView;
import com.lornera.duilu.utils.IntentHelper;
import com.lornera.duilu.utils.PrefsUtils;
import com.lornera.duilu.utils.ShareUtils;

import java.util.List;

/*
 * 付费页面
 */
public class VipPageActivity extends BaseActivity implements View.OnClickListener, TitleView.OnTitleClickListener {

    private TitleView titleView;
    private CustomWebView webView;
    private LinearLayout payLayout;
    private String payUrl;
    private String shareUrl;
    /**
     * 0 while the pay bar sits at its resting, shown position and 1 while it is scrolled down by
     * its own height; the drag code only moves the bar away from the state it is in.
     */
    private int scrollState = 0;
    /**
     * Pay bar height in pixels, zero until the one-shot layout listener sets it.
     */
    private int layoutHeight;
    private float touchStartY;
    /**
     * Signed vertical drag since ACTION_DOWN, positive when the finger moves down; written on each
     * move and read on release to pick the final position.
     */
    private int scrollDistance;
    private int touchSlop;
    /**
     * Rebuilt by prepareShare each time the page title arrives and null before that, so the share
     * menu does nothing until the first title.
     */
    private SharePanelDialog shareDialog;
    /**
     * Set by the first finished page load and never cleared; it gates the pay button.
     */
    private boolean pageLoaded;
    /**
     * On the pay-success action it reloads the page and hides the pay bar, without restarting the
     * activity.
     */
    private BroadcastReceiver payReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.lornera.duilu.payforvip.success".equals(action)) {
                webView.reload();
                payLayout.setVisibility(View.GONE);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_page);

        titleView = (TitleView) findViewById(R.id.titleView);
        titleView.setOnTitleClickListener(this);

        webView = (CustomWebView) findViewById(R.id.webView);
        //去除滚动条
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        //拼装页面地址url
        payUrl = ApiUrls.VIP_PAGE_URL + "&user_id=" + AccountsManager.getInstance().getUserId() + "&token=" + AccountsManager.getInstance().getToken();
        //拼装分享地址url
        boolean vip = AccountsManager.getInstance().hasVipLevel();
        // VIP members share a link that carries their user id; everyone else shares the fixed
        // guest link.
        if (vip) {
            shareUrl = ApiUrls.VIP_SHARE_URL + "&user_id=" + AccountsManager.getInstance().getUserId();
        } else {
            shareUrl = ApiUrls.VIP_GUEST_SHARE_URL;
        }
        //覆写WebViewClient
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link loads in this same web view, and returning true tells the system the
                // host has handled the URL.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Stays true through later reloads as well, so the pay button keeps working after
                // the first load.
                pageLoaded = true;
            }
        });
        //覆写WebChromeClient
        webView.setWebChromeClient(new WebChromeClient(){

            // Fires for every page and every reload, so each new title replaces the share dialog
            // with a fresh one.
            @Override
            public void onReceivedTitle(WebView view, String title) {
                //监听页面标题变化,准备分享
                prepareShare();
            }
        });

        webView.loadUrl(payUrl);
        payLayout = (LinearLayout) findViewById(R.id.pay_layout);
        // The level string is parsed as an integer, so an empty or non-numeric value throws
        // NumberFormatException here; "3" hides the bar, "1" keeps it.
        String vipLevel = AccountsManager.getInstance().getVipLevel2();
        if (Integer.parseInt(vipLevel) >= Integer.parseInt("2")) {
            payLayout.setVisibility(View.GONE);
        }
        TextView payTv = (TextView) findViewById(R.id.payTv);
        payTv.setOnClickListener(this);

        // The bar's height is only known after layout, so it is read in a layout listener; drags
        // that happen before then work with a height of 0.
        measurePayLayoutHeight();
        ViewConfiguration configuration = ViewConfiguration.get(this);
        touchSlop = configuration.getScaledTouchSlop();

        registerPayReceiver();

        // 设置监听器
        setupWebScrollListener();
    }

    // 拖动view需要用到的两个参数layoutHeight 和 scrollState
    // layoutHeight在布局完成后获取
    // 触摸事件中scrollState只在up和cancel事件中修改值,不会在move事件中修改
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // Sees every touch before the child views and always passes it on through super, so the
        // web view still scrolls while the bar follows the finger.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 记录初始坐标
                touchStartY = ev.getY();
                break;

            case MotionEvent.ACTION_MOVE:

                float cy = ev.getY();
                // Example: down at y=500 and a move to y=560 gives +60, a downward drag.
                scrollDistance = (int) (cy - touchStartY);
                scrollPayLayout(scrollDistance);
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:

                // On release the bar snaps to the nearer state: with layoutHeight 120, a downward
                // drag of 80 (over 60) shows it and one of 40 hides it, while an upward drag of 80
                // hides it and 40 shows it. A distance of 0 takes the upward branch and, not being
                // over half, shows the bar.
                if (scrollDistance > 0) {
                    // 手指向下拖动
                    if (scrollDistance > layoutHeight / 2) {
                        // 超过一半高度,显示支付栏
                        payLayout.scrollTo(0, 0);
                        scrollState = 0;
                    } else {
                        // 未超过一半高度,隐藏支付栏
                        payLayout.scrollTo(0, -layoutHeight);
                        scrollState = 1;
                    }
                } else {
                    // 手指向上拖动
                    int absY = Math.abs(scrollDistance);
                    if (absY > layoutHeight / 2) {
                        // 超过一半高度,隐藏支付栏
                        payLayout.scrollTo(0, -layoutHeight);
                        scrollState = 1;
                    } else {
                        // 未超过一半高度,显示支付栏
                        payLayout.scrollTo(0, 0);
                        scrollState = 0;
                    }
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void setupWebScrollListener() {
        // 设置滚动更新的监听器，当滚动到底部后，更新payLayout的显示
        webView.setOnWebScrollListener(new CustomWebView.OnWebScrollListener() {

            @Override
            public void onWebScroll(int l, int t, int oldl, int oldt) {
                // l水平滚动，t竖直滚动
                // 判断是否到底部
                float webViewContentHeight = webView.getContentHeight() * webView.getScale();//webView的内容高度
                // getContentHeight is multiplied by the scale so it can be compared with the
                // on-screen height plus the scroll offset; e.g. content 1000 at scale 2 is 2000,
                // which equals a 1500 px view scrolled by 500, so the bar snaps back into view.
                float webViewCurrentHeight = webView.getHeight() + webView.getScrollY();//可视范围的高度
                if (webViewContentHeight - webViewCurrentHeight == 0) {
                    payLayout.scrollTo(0, 0);
                    scrollState = 0;
                }
            }
        });
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void measurePayLayoutHeight() {
        ViewTreeObserver vto = payLayout.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself on its first callback, so layoutHeight is taken once
                // and later size changes of the bar are not picked up.
                payLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    payLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    payLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                layoutHeight = payLayout.getHeight();
            }
        });
    }

    /**
     * Moves the bar with the finger while dragging. From hidden (state 1), a downward y scrolls to
     * y - layoutHeight, so with height 120 a y of 30 gives -90 and the bar rises 30 px into view.
     * From shown (state 0), an upward y scrolls straight to y. Drags longer than the bar, or in
     * the direction the bar already sits, are ignored.
     */
    private void scrollPayLayout(int y) {
        if (y > 0) {
            // 手指向下滑动,隐藏的支付栏逐渐显示
            if (Math.abs(y) <= layoutHeight && scrollState == 1) {
                payLayout.scrollTo(0, y - layoutHeight);
            }
        } else {
            // 手指向上滑动,显示的支付栏逐渐隐藏
            if (Math.abs(y) <= layoutHeight && scrollState == 0) {
                payLayout.scrollTo(0, y);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.payTv:
                // The pay screen opens only after the page has finished loading once; before that
                // a loading toast appears instead.
                if (pageLoaded) {
                    IntentHelper.toVipPay(this);
                } else {
                    showToastById(R.string.loading);
                }
                break;
        }
    }

    /**
     * 设置webview的返回事件，防止退出应用
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the web view's history; only when there is none does the default
        // handling close the screen.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {//Back key pressed
                if (webView.canGoBack()) {//It means browser has history page
                    webView.goBack();
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////支付模块////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////////////////////////

    private void registerPayReceiver() {
        // Registered with the local broadcast manager, so only broadcasts sent through that
        // manager inside this app reach payReceiver.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.lornera.duilu.payforvip.success");
        LocalBroadcastManager.getInstance(this).registerReceiver(payReceiver, filter);
    }

    @Override
    public void onDestroy() {
        // Matches the registration made in onCreate so the manager no longer holds this activity's
        // receiver.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(payReceiver);
        super.onDestroy();
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////分享模块////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void onTitleClick(View view) {
        // Only the title bar's right menu opens sharing.
        if (view.getId() == R.id.titleView_rightmenu_layout) {
            showShareDialog();
        }
    }

    /**
     * VIP users get a personal title built from their level name and user name, while others use
     * the string resources. Content longer than 200 characters is cut to its first 200 plus an
     * ellipsis, so 250 characters become 201.
     */
    private void prepareShare() {
        String shareTitle, shareContent;
        //分享内容
        boolean vip = AccountsManager.getInstance().hasVipLevel();
        if (vip) {
            String userName = AccountsManager.getInstance().getUser().getUserName();
            String vipLevelName = AccountsManager.getInstance().getVipLevelText();
            shareTitle = "我是对路" + vipLevelName + userName + "，邀请您加入“对路汇”。";
            shareContent = " 对路汇”是示例公司在示例信任社交的基础上,推出的“中国第一企业家合作社交与创新发布平台";
        } else {
            shareTitle = getString(R.string.vip_share_title);
            shareContent = getString(R.string.vip_share_content);
        }
        if (!TextUtils.isEmpty(shareContent)) {
            if (shareContent.length() > 200) {
                shareContent = shareContent.substring(0, 200) + "…";
            }
        }
        //分享图标
        int shareImgUrl = com.lornera.duilu.R.drawable.icon;
        //分享平台
        List<SharePanelAdapter.ShareMedia> medias = ShareUtils.getShareMedias(this);
        ShareBean bean = new ShareBean();
        bean.setTitle(shareTitle);
        bean.setContent(shareContent);
        bean.setImgRes(shareImgUrl);
        bean.setTargetUrl(shareUrl);
        // Replaces any earlier dialog; showShareDialog shows whichever one was built last.
        shareDialog = new SharePanelDialog(this, R.style.dialog, medias, bean);
    }

    private void showShareDialog() {
        if (shareDialog != null) {
            //重置
            PrefsUtils.putString("WX_OPERATE_KEY", "share");
            shareDialog.show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //根据requestCode获取对应的SsoHandler
        UMSocialService mController = UMServiceFactory.getUMSocialService("com.lornera.duilu.share");
        UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }
}
