package com.lornera.duilu.rongyun;

/**
 * 聊天频率监听
 */

public interface ChatFrequencyListener {
    /**
     * onSuccess carries the result (a token, or ""), onFailure the error text.
     */
    void onSuccess(String result);
    void onFailure(String errMsg);
}
