package com.lornera.duilu.rongyun;

/**
 * 聊天频率监听
 */

public interface ChatFrequencyListener {
    /**
     * Each callback names the targetId it concerns.
     */
    void onFrequencyReached(String targetId);
    void onFrequencyReset(String targetId);
}
