/*
 * Lists foundations page by page on top of CommonListFragment, loading each page through
 * ApiClient's foundation list request. Tapping a foundation logs an analytics event and then opens
 * its user page, identified by the foundation's fid and the fixed user type "4".
 */
package com.lornera.duilu.fragment.foundation;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;
import com.lornera.duilu.adapter.CommonListAdapter;
import com.lornera.duilu.adapter.FoundationListAdapter;
import com.lornera.duilu.api.ApiClient;
import com.lornera.duilu.fragment.base.CommonListFragment;
import com.lornera.duilu.model.Foundation;
import com.lornera.duilu.utils.IntentHelper;

/**
 * 基金会Fragment
 */
@Deprecated
public class FoundationFragment extends CommonListFragment {
    @Override
    public String getPageTag() {
        return "FoundationFragment";
    }

    @Override
    public CommonListAdapter createAdapter() {
        // getActivity() must be non-null when the adapter is created, since its application
        // context is read here.
        return new FoundationListAdapter(getActivity().getApplicationContext());
    }

    @Override
    public Class getItemClass() {
        return Foundation.class;
    }

    @Override
    public String getRequestUrl() {
        return null;
    }

    @Override
    public void onItemSelected(Object item) {
        if (item != null && item instanceof Foundation) {
            // The event is sent before the navigation, so it is logged for every tap on a
            // Foundation row.
            MobclickAgent.onEvent(appContext, "200601");//点击基金会

            Foundation foundation = (Foundation) item;
            // 跳转到基金会个人主页
            IntentHelper.openUserDetail(appContext, foundation.getFid(), "4");
        }
    }

    @Override
    public String getEmptyMessage() {
        return null;
    }

    @Override
    public void requestData(int page, int size, String type, AsyncHttpResponseHandler handler) {
        // 获取基金会列表
        ApiClient.getFoundationList(page, size, handler);
    }
}
