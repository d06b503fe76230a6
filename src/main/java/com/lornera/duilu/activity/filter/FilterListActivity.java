/*
 * Lists the products that match a filter chosen in FilterActivity. It reads the three tag values
 * and the investment range string from the Intent extras, then passes them with the page and size
 * to ApiRequests.filterProducts. It supplies fixed empty-message and title strings, no status-bar
 * tint and no share data, and does nothing extra with responses.
 */
package com.lornera.duilu.activity.filter;

import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.lornera.duilu.activity.product.BaseProductListActivity;
import com.lornera.duilu.model.ShareBean;
import com.lornera.duilu.network.ApiRequests;
import com.lornera.duilu.network.ResponseCallback;

public class FilterListActivity extends BaseProductListActivity {

    /**
     * These are copied from the Intent extras; an extra that is absent leaves its field null.
     */
    private String sector;
    private String stage;
    private String area;
    private String investment;

    @Override
    public void parseIntent(Intent intent) {
        sector = intent.getStringExtra("tag_sector");
        stage = intent.getStringExtra("tag_stage");
        area = intent.getStringExtra("tag_area");
        investment = intent.getStringExtra("tag_investment");
    }

    @Override
    public void requestProducts(int page, int size, ResponseCallback callback) {
        ApiRequests.filterProducts(page, size, sector, stage, area, investment, callback);
    }

    @Override
    public String getEmptyMessage() {
        return "暂无此类筛选结果";
    }

    @Override
    public String getTitleText() {
        return "筛选结果";
    }

    @Override
    public boolean needsStatusBarTint() {
        return false;
    }

    @Override
    public ShareBean buildShareBean() {
        return null;
    }

    @Override
    protected void handleResponse(JSONObject mObject) {
    }
}
