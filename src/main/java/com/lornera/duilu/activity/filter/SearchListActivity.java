package com.lornera.duilu.activity.filter;

import android.content.Intent;
import android.widget.AdapterView;

import com.lornera.duilu.network.ApiRequests;
import com.lornera.duilu.network.ResponseCallback;
import com.lornera.duilu.ui.XListView;

/**
 * Lists products for the "keyword" extra set by the search button in FilterActivity. The keyword
 * is passed to the request unchanged.
 */
public class SearchListActivity extends BaseProductListActivity implements AdapterView.OnItemClickListener, XListView.XListViewListener {
    private String keyword;

    @Override
    public void readIntent(Intent intent) {
        keyword = intent.getStringExtra("keyword");
    }

    @Override
    public void requestPage(int page, int size, ResponseCallback callback) {
        ApiRequests.searchProducts(page,size,keyword,callback);
    }

    @Override
    public String getEmptyTip() {
        return "暂无此类搜索结果";
    }
}
