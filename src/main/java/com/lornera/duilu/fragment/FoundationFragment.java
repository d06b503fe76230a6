/*
 * Plugs the foundation company listing into the shared CommonListFragment: it names the page,
 * builds a FoundationAdapter, declares Foundation as the item model and fetches each page through
 * ApiClient.getFoundations with the handler the base class passes in. Tapping an item records an
 * analytics event and opens its detail by fid.
 */
package com.lornera.duilu.fragment;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;
import com.lornera.duilu.adapter.FoundationAdapter;
import com.lornera.duilu.adapter.CommonListAdapter;
import com.lornera.duilu.api.ApiClient;
import com.lornera.duilu.model.Foundation;
import com.lornera.duilu.utils.IntentHelper;

/**
 * 基金公司列表页
 *
 */
public class FoundationFragment extends CommonListFragment{

    @Override
    public String getPageName() {
        return "FoundationFragment";
    }

    @Override
    public CommonListAdapter createAdapter() {
        return new FoundationAdapter(getActivity().getApplicationContext());
    }

    @Override
    public Class getModelClass() {
        return Foundation.class;
    }

    @Override
    public String getEmptyText() {
        return null;
    }

    @Override
    public void loadData(int page, int size, String category, AsyncHttpResponseHandler handler) {
        // The category argument is ignored; only page and size reach the request.
        ApiClient.getFoundations(page, size, handler);
    }

    @Override
    public void onItemClick(Object object) {
        // Null or anything that is not a Foundation is dropped before the analytics event is
        // logged.
        if (object == null || !(object instanceof Foundation)) {
            return;
        }

        MobclickAgent.onEvent(context, "200601");

        Foundation foundation = (Foundation) object;

        IntentHelper.openDetail(context, foundation.getFid(), "4");
    }

    @Override
    public String getErrorText() {
        return null;
    }
}
