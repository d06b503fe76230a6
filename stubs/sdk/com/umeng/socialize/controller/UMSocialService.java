/*
 * Stand-in for the Umeng social share SDK (com.umeng.socialize): holds the content set for each
 * platform; postShare "posts" the platform's content (no share service is reachable), keeps it in
 * getPostedShares() and reports the result to the listener.
 */
package com.umeng.socialize.controller;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.BaseShareContent;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class UMSocialService {

    /** Status code passed to onComplete when the share went out. */
    public static final int STATUS_SUCCESS = 200;
    /** Status code passed to onComplete when no content was set for the platform. */
    public static final int STATUS_NO_CONTENT = 40000;

    private final String descriptor;
    private final SocializeConfig config = new SocializeConfig();
    private final Map<SHARE_MEDIA, BaseShareContent> contents = new EnumMap<>(SHARE_MEDIA.class);
    private final List<SocializeEntity> posted = new ArrayList<>();

    UMSocialService(String descriptor) {
        this.descriptor = descriptor;
    }

    public SocializeConfig getConfig() {
        return config;
    }

    /** Sets the content shared to the platform the content type belongs to. */
    public void setShareMedia(BaseShareContent content) {
        contents.put(content.getTargetPlatform(), content);
    }

    public void postShare(Context context, SHARE_MEDIA platform,
                          SocializeListeners.SnsPostListener listener) {
        if (listener != null) {
            listener.onStart();
        }
        BaseShareContent content = contents.get(platform);
        SocializeEntity entity = new SocializeEntity(descriptor, platform, content);
        if (content != null) {
            posted.add(entity);
        }
        if (listener != null) {
            listener.onComplete(platform, content != null ? STATUS_SUCCESS : STATUS_NO_CONTENT,
                    entity);
        }
    }

    /** The shares posted so far, oldest first. */
    public List<SocializeEntity> getPostedShares() {
        return posted;
    }
}
