package com.lornera.duilu.utils;

import android.content.Context;

import com.lornera.duilu.R;
import com.lornera.duilu.adapter.SharePanelAdapter.ShareMedia;

import java.util.ArrayList;
import java.util.List;

/**
 * The share targets offered by the share panel.
 */
public class ShareUtils {

    /** WeChat friends, WeChat Moments and Sina Weibo. */
    public static List<ShareMedia> getShareMedias(Context context) {
        return getShareMedias(context, true);
    }

    /** WeChat friends and Moments, and Sina Weibo when withWeibo is set. */
    public static List<ShareMedia> getShareMedias(Context context, boolean withWeibo) {
        List<ShareMedia> medias = new ArrayList<ShareMedia>();
        medias.add(new ShareMedia(ShareMedia.TYPE_WEIXIN,
                context.getString(R.string.share_weixin), R.drawable.icon_wx_friends));
        medias.add(new ShareMedia(ShareMedia.TYPE_WEIXIN_CIRCLE,
                context.getString(R.string.share_weixin_circle), R.drawable.icon_wx_circle));
        if (withWeibo) {
            medias.add(new ShareMedia(ShareMedia.TYPE_SINA_WEIBO,
                    context.getString(R.string.share_sina_weibo), R.drawable.icon_sina_weibo));
        }
        return medias;
    }
}
