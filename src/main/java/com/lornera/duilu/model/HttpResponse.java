/*
 * Common envelope of a server reply: an error number and message, a timestamp, and a data payload
 * kept as an untyped JSONObject that callers read by key.
 */
package com.lornera.duilu.model;

import com.alibaba.fastjson.JSONObject;
import com.lornera.duilu.interfaces.DontObfuscateInterface;

import java.io.Serializable;

public class HttpResponse implements DontObfuscateInterface, Serializable {
    public int error_no;

    public String error_msg;

    public long timestamp;

    public JSONObject data;

    @Override
    public String toString() {
        return "HttpResponse [error_no=" + error_no + ", error_msg=" + error_msg + ", timestamp="
                + timestamp + ", data=" + data + "]";
    }
}
