/*
 * Lists a foundation's members as Fans rows, page by page through CommonListFragment. The
 * foundation id comes from the "fid" argument. Tapping a member opens that member's own user page
 * with the member's id and user type.
 */
package com.lornera.duilu.fragment.foundation;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.lornera.duilu.adapter.CommonListAdapter;
import com.lornera.duilu.adapter.FansAdapter;
import com.lornera.duilu.api.ApiClient;
import com.lornera.duilu.fragment.base.CommonListFragment;
import com.lornera.duilu.model.Fans;
import com.lornera.duilu.utils.IntentHelper;

/**
 * 基金会成员Fragment
 */
public class FoundationMemberFragment extends CommonListFragment {
    @Override
    public String getPageTag() {
        return "FoundationMemberFragment";
    }

    @Override
    public CommonListAdapter createAdapter() {
        return new FansAdapter(getActivity().getApplicationContext());
    }

    @Override
    public Class getItemClass() {
        return Fans.class;
    }

    @Override
    public String getRequestUrl() {
        return null;
    }

    @Override
    public void onItemSelected(Object item) {
        if (item != null && item instanceof Fans) {
            Fans fans = (Fans) item;
            // Here the user type comes from each row, whereas the foundation list uses a fixed
            // value.
            IntentHelper.openUserDetail(appContext, fans.getUserId(), fans.getUserType());
        }
    }

    @Override
    public String getEmptyMessage() {
        return null;
    }

    @Override
    public void requestData(int page, int size, String type, AsyncHttpResponseHandler handler) {
        // 获取基金会成员
        String fid = getArguments().getString("fid");
        // Requires an arguments bundle, or getArguments() returns null and this throws; the type
        // argument given by the caller is not used.
        ApiClient.getFoundationMembers(fid, page, size, handler);
    }
}
