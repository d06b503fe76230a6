/*
 * Configures the shared list fragment to show the current user's fans: FansAdapter renders rows
 * parsed as Fans, and each page is fetched through ApiRequests.getMyFans. Tapping a fan opens that
 * user's detail page.
 */
package com.lornera.duilu.fragment;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.lornera.duilu.R;
import com.lornera.duilu.adapter.AbstractListAdapter;
import com.lornera.duilu.adapter.FansAdapter;
import com.lornera.duilu.network.ApiRequests;
import com.lornera.duilu.model.Fans;
import com.lornera.duilu.utils.IntentHelper;

public class MyFansFragment extends CommonListFragment {

    @Override
    public String getTitle() {
        return "MyFansFragment";
    }

    @Override
    public AbstractListAdapter createAdapter() {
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
    public void requestData(int page, int size, String type, AsyncHttpResponseHandler handler)
    {
        // Only the page and size are sent. The type argument is not passed to this request.
        ApiRequests.getMyFans(page,size,handler);
    }

    @Override
    public void onItemClicked(Object object) {
        // Items that are null or not Fans are ignored.
        if (object != null && object instanceof Fans) {
            Fans fans = (Fans) object;
            IntentHelper.openUserDetail(context, fans.getUserId());
        }
    }

    @Override
    public String getEmptyMessage() {
        return getString(R.string.my_fans_no_data);
    }
}
