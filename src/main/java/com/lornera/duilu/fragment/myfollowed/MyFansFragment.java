/*
 * Lists fans fetched page by page from ApiClient.getMyFans by filling in the CommonListFragment
 * hooks: FansAdapter renders the rows, items are parsed as Fans, and tapping a row opens that
 * fan's user detail page from its user id and user type.
 */
package com.lornera.duilu.fragment.myfollowed;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.lornera.duilu.R;
import com.lornera.duilu.adapter.CommonListAdapter;
import com.lornera.duilu.adapter.FansAdapter;
import com.lornera.duilu.api.ApiClient;
import com.lornera.duilu.fragment.base.CommonListFragment;
import com.lornera.duilu.model.Fans;
import com.lornera.duilu.utils.IntentHelper;

public class MyFansFragment extends CommonListFragment {

    @Override
    public String getPageTag() {
        return "MyFansFragment";
    }

    @Override
    public CommonListAdapter createAdapter() {
        FansAdapter adapter = new FansAdapter(getActivity().getApplicationContext());
        return adapter;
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
    public void requestData(int pageIndex, int pageSize, String pageTag, AsyncHttpResponseHandler httpCallback) {
        // Only the page index and page size go to the request. pageTag is not used, and the
        // response goes to the callback the base class supplies.
        ApiClient.getMyFans(pageIndex, pageSize, httpCallback);
    }

    @Override
    public void onItemSelected(Object data) {
        // Items that are not Fans objects, including null, are ignored.
        if (data != null && data instanceof Fans) {
            Fans fans = (Fans)data;
            IntentHelper.openUserDetail(appContext, fans.getUserId(), fans.getUserType());
        }
    }

    @Override
    public String getEmptyMessage() {
        return appContext.getString(R.string.my_fans_no_data);
    }
}
