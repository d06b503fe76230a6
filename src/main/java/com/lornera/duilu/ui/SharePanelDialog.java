/*
 * Presents a bottom-anchored grid of share targets and posts share content through the Umeng
 * social service. Each constructor builds the grid from the supplied media list. When a ShareBean
 * is given, fillShareContent registers a platform handler and content for each WeChat, WeChat
 * Moments or Sina Weibo entry in that list. Tapping a cell maps the entry's type to a platform,
 * and shareToPlatform then closes the dialog, posts the share and records the operation in
 * preferences.
 */
package com.lornera.duilu.ui;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;
import com.lornera.duilu.R;
import com.lornera.duilu.adapter.SharePanelAdapter;
import com.lornera.duilu.model.ShareBean;
import com.lornera.duilu.utils.PrefsUtils;

import java.util.List;

/**
 * 在底部展示的分享对话框
 */
public class SharePanelDialog extends Dialog implements AdapterView.OnItemClickListener {

    /**
     * Backs both the grid adapter and the position lookup in onItemClick, so it must be non-null
     * before initView runs.
     */
    private List<SharePanelAdapter.ShareMedia> mediaList;

    /**
     * Shared by fillShareContent, which stores content on it, and shareToPlatform, which posts
     * through it.
     */
    private UMSocialService socialService = UMServiceFactory.getUMSocialService("com.lornera.duilu.share");

    private Context context;

    public SharePanelDialog(Context context, int theme, List<SharePanelAdapter.ShareMedia> mList, ShareBean shareBean) {
        super(context, theme);
        this.context = context;
        mediaList = mList;
        initView();
        // With a null ShareBean no content is set here; fillShareContent is public and can be
        // called later.
        if (null != shareBean) {
            fillShareContent(shareBean);
        }
    }

    /**
     * As above, with the share targets laid out in numColumns columns.
     */
    public SharePanelDialog(Context context, int theme, List<SharePanelAdapter.ShareMedia> mList, ShareBean shareBean, int numColumns) {
        // Delegates first, so the content view exists before the grid is found and its column
        // count changed.
        this(context, theme, mList, shareBean);
        ((GridView) findViewById(R.id.share_gridview)).setNumColumns(numColumns);
    }

    /**
     * Uses the default dialog theme but otherwise builds the dialog the same way as the themed
     * constructor.
     */
    public SharePanelDialog(Context context, List<SharePanelAdapter.ShareMedia> mList, ShareBean shareBean) {
        super(context);
        this.context = context;
        mediaList = mList;
        initView();
        if (null != shareBean) {
            fillShareContent(shareBean);
        }
    }

    private void initView() {
        setContentView(R.layout.dialog_share_to_friend);

        findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharePanelDialog.this.dismiss();
            }
        });

        GridView gridView = (GridView) findViewById(R.id.share_gridview);
        gridView.setOnItemClickListener(this);

        SharePanelAdapter adapter = new SharePanelAdapter(mediaList, context);
        gridView.setAdapter(adapter);

        // 窗口显示在底部
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.share_dialog_anim); // 设置窗口弹出动画
        // With bottom gravity, y lifts the window 60 px above the bottom edge of the screen.
        getWindow().getAttributes().y = 60;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The cell position indexes mediaList directly. Types 1, 2 and 3 map to WeChat, WeChat
        // Moments and Sina Weibo; any other type does nothing and leaves the dialog open.
        SharePanelAdapter.ShareMedia media = mediaList.get(position);
        switch (media.type) {
            case 1:
                shareToPlatform(SHARE_MEDIA.WEIXIN);
                break;
            case 2:
                shareToPlatform(SHARE_MEDIA.WEIXIN_CIRCLE);
                break;
            case 3:
                shareToPlatform(SHARE_MEDIA.SINA);
                break;
            default:
                break;
        }
    }

    private void shareToPlatform(SHARE_MEDIA type) {
        // The panel closes before posting. The preference write follows postShare for every
        // platform, not only the WeChat ones.
        dismiss();
        socialService.postShare(context, type, postListener);
        PrefsUtils.putString("WX_OPERATE_KEY", "share");
    }

    public void fillShareContent(ShareBean shareBean) {
        String shareTitle = shareBean.getTitle();
        String shareContent = shareBean.getContent();
        String shareUrl = shareBean.getTargetUrl();

        int shareImgRes = shareBean.getImgRes();
        String imgUrl = shareBean.getImgUrl();

        // Each entry of a supported type registers its handler and sets its content on the shared
        // service, in list order. Entries of any other type are skipped.
        for (SharePanelAdapter.ShareMedia media : mediaList) {
            // 如果是微信
            if (media.type == 1) {
                UMWXHandler wxHandler = new UMWXHandler(context, "YOUR_WEIXIN_APP_ID",
                        "YOUR_WEIXIN_APP_SECRET");
                wxHandler.addToSocialSDK();
                WeiXinShareContent weixinContent = new WeiXinShareContent();
                // 设置分享文字
                weixinContent.setShareContent(shareContent);
                // 设置title
                weixinContent.setTitle(shareTitle);
                // 设置分享内容跳转URL
                weixinContent.setTargetUrl(shareUrl);
                // 设置分享图片
                if (TextUtils.isEmpty(imgUrl)) {
                    // Reached when imgUrl is null or empty, so the bean's resource id is used; a
                    // non-empty imgUrl takes the URL branch instead.
                    weixinContent.setShareImage(new UMImage(context, shareImgRes));
                } else {
                    weixinContent.setShareImage(new UMImage(context, imgUrl));
                }
                socialService.setShareMedia(weixinContent);
                wxHandler.showCompressToast(false);
            }
            // 如果是微信的朋友圈
            else if (media.type == 2) {
                UMWXHandler wxCircleHandler = new UMWXHandler(context, "YOUR_WEIXIN_APP_ID",
                        "YOUR_WEIXIN_APP_SECRET");

                CircleShareContent circleMedia = new CircleShareContent();
                // 设置分享文字
                circleMedia.setShareContent(shareContent);
                // 设置title
                circleMedia.setTitle(shareTitle);
                // 设置分享图片
                if (TextUtils.isEmpty(imgUrl)) {
                    circleMedia.setShareImage(new UMImage(context, shareImgRes));
                } else {
                    circleMedia.setShareImage(new UMImage(context, imgUrl));
                }
                circleMedia.setTargetUrl(shareUrl);
                socialService.setShareMedia(circleMedia);

                // Marks this handler as the Moments variant before addToSocialSDK registers it.
                wxCircleHandler.setToCircle(true);
                wxCircleHandler.addToSocialSDK();

                wxCircleHandler.showCompressToast(false);
            }
            // 如果是新浪微博
            else if (media.type == 3) {
                SinaSsoHandler sinaSsoHandler = new SinaSsoHandler();
                sinaSsoHandler.addToSocialSDK();
                // The Weibo text is the content with the URL appended and no separator: content
                // "Read this" and URL "u" give "Read thisu".
                SinaShareContent sinaContent = new SinaShareContent();
                // 设置分享文字
                sinaContent.setShareContent(shareContent + shareUrl);
                // 设置title
                sinaContent.setTitle(shareTitle);
                // 设置分享内容跳转URL
                sinaContent.setTargetUrl(shareUrl);
                // 设置分享图片
                if (TextUtils.isEmpty(imgUrl)) {
                    sinaContent.setShareImage(new UMImage(context, shareImgRes));
                } else {
                    sinaContent.setShareImage(new UMImage(context, imgUrl));
                }
                socialService.setShareMedia(sinaContent);
            }
        }
    }

    /**
     * Passed to every postShare call. Both callbacks are empty, so share start and completion
     * trigger nothing in this class. As an instance field it is initialised before any constructor
     * body runs.
     */
    SocializeListeners.SnsPostListener postListener = new SocializeListeners.SnsPostListener() {

        @Override
        public void onStart() {
        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int stCode, SocializeEntity entity) {
        }

    };

}
