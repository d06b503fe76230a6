/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk): a request the app hands to WeChat.
 * WeChat is never installed here, so no request is ever carried out.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
    public String transaction;
    public String openId;

    public abstract int getType();
}
