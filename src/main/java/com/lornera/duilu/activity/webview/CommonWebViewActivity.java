/*
 * Shows a web page named by the launching Intent inside a CustomWebView under a TitleView, and
 * prepares a share panel once the page reports its title. onCreate reads the extras "title",
 * "url", "shareType", "shareContent" and "showShare". The chrome client's onReceivedTitle then
 * calls setupShareDialog, which builds a ShareBean and replaces shareDialog. Tapping the title
 * bar's right menu shows that dialog only after it exists, and Back walks the WebView history
 * before leaving the activity. onActivityResult hands single sign-on results from the share
 * service back to the handler registered for the request code.
 */
package com.lornera.duilu.activity.webview;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;
import com.lornera.duilu.R;
import com.lornera.duilu.activity.base.BaseActivity;
import com.lornera.duilu.adapter.SharePanelAdapter;
import com.lornera.duilu.model.ShareBean;
import com.lornera.duilu.ui.CustomWebView;
import com.lornera.duilu.ui.TitleView;
import com.lornera.duilu.ui.SharePanelDialog;
import com.lornera.duilu.utils.PrefsUtils;
import com.lornera.duilu.utils.ShareUtils;

import java.util.List;

public class CommonWebViewActivity extends BaseActivity implements TitleView.OnTitleClickListener {
    private TitleView titleView;
    private CustomWebView webView;
    private String title;
    private int shareType;
    private String url;
    private String shareContent;
    /**
     * Stays null until the page title arrives, so a tap on the share menu before then does
     * nothing.
     */
    private SharePanelDialog shareDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_webview);
        titleView = (TitleView) findViewById(R.id.titleView);
        titleView.setOnTitleClickListener(this);

        title = getIntent().getStringExtra("title");
        // -1 when the extra is absent, which matches none of 7, 9 or 101 and so takes the default
        // branch in setupShareDialog.
        shareType = getIntent().getIntExtra("shareType",-1);
        shareContent=getIntent().getStringExtra("shareContent");
        if (!TextUtils.isEmpty(title))
            titleView.setTitle(title);
        url = getIntent().getStringExtra("url");
        // Defaults to true, so the right menu stays visible unless the caller passes false
        // explicitly.
        boolean showShare = getIntent().getBooleanExtra("showShare", true);
        if (!showShare) titleView.setRightMenuVisible(false);
        webView = (CustomWebView) findViewById(R.id.webView);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient(){

            @Override
            public void onReceivedTitle(WebView view, String title) {
                setupShareDialog(title);
            }
        });
        webView.loadUrl(url);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // Back pops WebView history only while there is some; otherwise the key goes to the
            // base activity's default handling.
            if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
                webView.goBack();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onTitleClick(View v) {
        if (v.getId() == R.id.titleView_rightmenu_layout) {
            showShareDialog();
        }
    }

    private void showShareDialog() {
        if (shareDialog != null) {
            // Records "share" under "WX_OPERATE_KEY" before the dialog opens, marking which
            // operation is in progress.
            PrefsUtils.putString("WX_OPERATE_KEY", "share");
            shareDialog.show();
        }
    }
    /**
     * Picks title, content and image by shareType, always trimming content to its first 35
     * characters. For type 101 with a 40-character page title, content starts as the title plus a
     * fixed suffix, and trimming leaves only the title's first 35 characters, dropping the suffix.
     */
    private void setupShareDialog(String receivedTitle){
        String content = "";
        int imgRes = 0;
        String title="";
        // Types 7 and 9 both share the caller's shareContent under the page title and differ in
        // image, with type 9 also checking for empty content first.
        if(7==shareType){
            title=receivedTitle;
            content=shareContent;
            if(content.length()>35){
                content=content.substring(0,35).concat("");
            }
            imgRes=R.drawable.uplus_logo;
        }else if(9==shareType){
            title=receivedTitle;
            content=shareContent;
            if (!TextUtils.isEmpty(content)) {
                if(content.length()>35){
                    content=content.substring(0,35).concat("");
                }
            }
            imgRes=R.drawable.icon;
        }else if(101==shareType){
            content = receivedTitle + ",你也来看看吧！";
            title=receivedTitle;
            if (!TextUtils.isEmpty(content)) {
                if(content.length()>35){
                    content=content.substring(0,35).concat("");
                }
            }
            imgRes=R.drawable.icon;
        }else{
            // The fixed text around the title is 16 characters. A 20-character page title gives a
            // 36-character desc, so content loses the final character at 35, while title keeps all
            // 36 because the title cap is 100.
            String desc = "我正在对路上看[" + receivedTitle + "]你也来看看吧！";
            content = desc;
            if (!TextUtils.isEmpty(content)) {
                if(content.length()>35){
                    content=content.substring(0,35).concat("");
                }
            }
            imgRes=R.drawable.icon;
            // 标题取完整文案，最多100个字符
            if(desc.length()>100){
                title=desc.substring(0,100).concat("");
            }else{
                title=desc;
            }
        }
        List<SharePanelAdapter.ShareMedia> medias = ShareUtils.getShareMedias(this);
        ShareBean mShare = new ShareBean();
        mShare.setTitle(title);
        mShare.setContent(content);
        mShare.setImgRes(imgRes);
        // Uses the URL originally loaded, not the page currently shown after in-page navigation.
        mShare.setTargetUrl(url);
        shareDialog = new SharePanelDialog(this, R.style.dialog,
                medias, mShare);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        UMSocialService mController;
        // Fetches the share service by the same descriptor string, then routes the result to the
        // SSO handler registered for this request code; unmatched codes are dropped.
        mController = UMServiceFactory.getUMSocialService("com.lornera.duilu.share");
        /** 将SSO授权结果交给对应的处理器 */
        UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(
                requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

}
