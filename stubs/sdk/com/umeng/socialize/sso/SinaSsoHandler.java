/*
 * Stand-in for the Umeng social share SDK (com.umeng.socialize): the Sina Weibo handler.
 */
package com.umeng.socialize.sso;

public class SinaSsoHandler extends UMSsoHandler {
}
