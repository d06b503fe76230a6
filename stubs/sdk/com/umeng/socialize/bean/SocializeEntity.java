/*
 * Stand-in for the Umeng social share SDK (com.umeng.socialize): one share that was posted, as
 * handed to the post listener and kept by UMSocialService.
 */
package com.umeng.socialize.bean;

import com.umeng.socialize.media.BaseShareContent;

public class SocializeEntity {
    public final String descriptor;
    public final SHARE_MEDIA platform;
    /** What was shared: the content set for the platform (title, text, link, image). */
    public final BaseShareContent content;

    public SocializeEntity(String descriptor, SHARE_MEDIA platform, BaseShareContent content) {
        this.descriptor = descriptor;
        this.platform = platform;
        this.content = content;
    }
}
