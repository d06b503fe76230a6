/*
 * Configures the shared product list screen for success cases: pages come from
 * ApiClient.getSuccessCases, the status bar is left untinted, and an empty result shows a fixed
 * message. Intent parsing and extra response handling do nothing, and no share content is built.
 */
package com.lornera.duilu.activity.product;

import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.lornera.duilu.api.ApiClient;
import com.lornera.duilu.network.ResponseCallback;
import com.lornera.duilu.model.ShareBean;

public class SuccessProductActivity extends BaseProductListActivity {
    @Override
    public boolean needsStatusBarTint() {
        return false;
    }

    @Override
    public String getTitleText() {
        return "成功案例";
    }

    @Override
    public void requestProducts(int page, int size, ResponseCallback handler) {
        ApiClient.getSuccessCases(page, size, handler);
    }

    @Override
    public void parseIntent(Intent intent) {

    }

    @Override
    protected void handleResponse(JSONObject mObject) {

    }

    @Override
    public String getEmptyMessage() {
        return "暂无成功案例敬请期待";
    }

    @Override
    public ShareBean buildShareBean() {
        return null;
    }
}
