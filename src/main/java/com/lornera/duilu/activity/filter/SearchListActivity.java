/*
 * Lists the products that match a search keyword. It reads the keyword from the "keyword" extra
 * that FilterActivity sets and passes it with the page and size to ApiRequests.searchProducts. The
 * other overrides return fixed texts, no tint and no share data.
 */
package com.lornera.duilu.activity.filter;

import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.lornera.duilu.activity.product.BaseProductListActivity;
import com.lornera.duilu.model.ShareBean;
import com.lornera.duilu.network.ApiRequests;
import com.lornera.duilu.network.ResponseCallback;

public class SearchListActivity extends BaseProductListActivity {
    /**
     * Null when the Intent carries no "keyword" extra.
     */
    private String keyword;

    @Override
    public void parseIntent(Intent intent) {
        keyword = intent.getStringExtra("keyword");
    }

    @Override
    public void requestProducts(int page, int size, ResponseCallback callback) {
        ApiRequests.searchProducts(page,size,keyword,callback);
    }

    @Override
    public String getEmptyMessage() {
        return "暂无此类搜索结果";
    }

    @Override
    public String getTitleText() {
        return "搜索结果";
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
