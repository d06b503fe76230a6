/*
 * Turns each raw response from the async HTTP library into one of two abstract callbacks, so
 * subclasses only implement onSuccess(int, HttpResponse) and onFailure(int, Throwable, String). A
 * body that parses with error_no 0 reaches onSuccess, and every other outcome reaches onFailure.
 */
package com.lornera.duilu.network;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.lornera.duilu.model.HttpResponse;

import org.apache.http.Header;

/**
 * 统一的接口回调：把服务器返回的json解析成HttpResponse。
 * error_no为0时回调onSuccess，否则回调onFailure(statusCode为error_no，content为服务器的error_msg)；
 * 网络错误时content为返回内容(可能为null)。
 */
public abstract class ResponseCallback extends AsyncHttpResponseHandler {

    public abstract void onSuccess(int statusCode, HttpResponse response);

    public abstract void onFailure(int statusCode, Throwable error, String content);

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        HttpResponse response;
        try {
            // Decoding uses the handler's charset. A null body or malformed JSON throws here and
            // is reported with the HTTP status and null content.
            response = JSON.parseObject(new String(responseBody, getCharset()), HttpResponse.class);
        } catch (Exception e) {
            onFailure(statusCode, e, null);
            return;
        }
        if (response == null) {
            onFailure(statusCode, new ApiException(statusCode, null), null);
        } else if (response.error_no != 0) {
            onFailure(response.error_no, new ApiException(response.error_no, response.error_msg), response.error_msg);
        } else {
            onSuccess(statusCode, response);
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        onFailure(statusCode, error, responseBody == null ? null : new String(responseBody));
    }
}
