/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk): WeChat's answer to a request, with its
 * error code (0 = done).
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
    public int errCode;
    public String errStr;
    public String transaction;
    public String openId;

    public abstract int getType();
}
