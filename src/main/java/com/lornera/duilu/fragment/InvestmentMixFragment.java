/*
 * Investor list page built on the shared CommonListFragment, with a visible title bar whose right
 * menu opens search. After the base view is built, onViewCreated shows the TitleView, sets its
 * title and registers this fragment as its menu listener. Pages come from ApiClient.getInvestors.
 * Tapping an Investor opens its detail using that investor's own user type. The menu button goes
 * to SearchActivity for logged-in users and to the login screen otherwise.
 */
package com.lornera.duilu.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;
import com.lornera.duilu.R;
import com.lornera.duilu.base.AccountsManager;
import com.lornera.duilu.adapter.InvestorAdapter;
import com.lornera.duilu.adapter.CommonListAdapter;
import com.lornera.duilu.api.ApiClient;
import com.lornera.duilu.model.Investor;
import com.lornera.duilu.search.SearchActivity;
import com.lornera.duilu.ui.TitleView;
import com.lornera.duilu.utils.IntentHelper;

/**
 * 投资人列表页
 *
 */
public class InvestmentMixFragment extends CommonListFragment implements TitleView.OnMenuClickListener{

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The base class builds the list first; the title view is then looked up inside the view
        // passed in.
        super.onViewCreated(view, savedInstanceState);
        TitleView titleView = (TitleView)view.findViewById(R.id.titleView);
        titleView.setVisibility(View.VISIBLE);
        titleView.setTitleText(getString(R.string.investor_list_fragment_title));
        titleView.setOnMenuClickListener(this);
    }

    @Override
    public String getPageName() {
        return null;
    }

    @Override
    public CommonListAdapter createAdapter() {
        return new InvestorAdapter(getActivity().getApplicationContext());
    }

    @Override
    public Class getModelClass() {
        return Investor.class;
    }

    @Override
    public String getEmptyText() {
        return null;
    }

    @Override
    public void loadData(int page, int size, String category, AsyncHttpResponseHandler handler) {
        // The category argument is not used; only page and size go to the request.
        ApiClient.getInvestors(page, size, handler);
    }

    @Override
    public void onItemClick(Object object) {
        if(object instanceof Investor){
            Investor investor = (Investor)object;
            String investor_id = investor.getInvestor_id();

            // Investors with a null or empty id are skipped, so no detail screen opens for them.
            if(!TextUtils.isEmpty(investor_id)){
                IntentHelper.openDetail(context,investor_id,investor.getUser_type());
            }
        }
    }

    @Override
    public String getErrorText() {
        return null;
    }

    @Override
    public void onMenuClick(View v) {
        // Only the right menu id is handled; any other id falls through the switch and does
        // nothing.
        switch (v.getId()){
            case R.id.titleView_rightmenu_layout:
                // Search requires login: a guest is sent to the login screen, and no analytics
                // event is recorded.
                if (AccountsManager.getInstance().isLoggedIn()) {
                    Intent intent = new Intent(context, SearchActivity.class);

                    MobclickAgent.onEvent(context, "200400");

                    intent.putExtra("source","person");

                    startActivity(intent);
                }else {
                    IntentHelper.openLogin(context);
                }

                break;
        }
    }
}
