/*
 * Shows the mixed investor list through CommonListFragment, with a visible title bar whose right
 * menu opens person search or the login screen. Each page comes from ApiClient.getInvestorList.
 * requestData wraps the base class's handler so that the adapter receives the response's
 * "fund_count" before that handler processes the rows. adapter2 keeps the adapter built in
 * createAdapter so the wrapper can reach it as an InvestmentMixAdapter.
 */
package com.lornera.duilu.fragment.invest;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;
import com.lornera.duilu.R;
import com.lornera.duilu.adapter.CommonListAdapter;
import com.lornera.duilu.adapter.InvestmentMixAdapter;
import com.lornera.duilu.api.ApiClient;
import com.lornera.duilu.network.ResponseCallback;
import com.lornera.duilu.base.AccountsManager;
import com.lornera.duilu.fragment.base.CommonListFragment;
import com.lornera.duilu.model.HttpResponse;
import com.lornera.duilu.model.Investor;
import com.lornera.duilu.search.SearchActivity;
import com.lornera.duilu.ui.TitleView;
import com.lornera.duilu.utils.IntentHelper;

/**
 * 投资界Fragment
 */
public class InvestmentMixFragment extends CommonListFragment implements TitleView.OnTitleClickListener {

    private InvestmentMixAdapter adapter2;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The title bar is looked up in the view set up by the base class, made visible and
        // titled, and its clicks are routed to onTitleClick.
        super.onViewCreated(view, savedInstanceState);

        TitleView titleView = (TitleView) view.findViewById(R.id.titleView);
        titleView.setVisibility(View.VISIBLE);
        titleView.setTitle(getString(R.string.investor_list_fragment_title));
        titleView.setOnTitleClickListener(this);
    }

    @Override
    public String getPageTag() {
        return null;
    }


    @Override
    public CommonListAdapter createAdapter() {
        // Kept in adapter2 because createAdapter returns it only as a CommonListAdapter, while
        // setFundCount needs the concrete type. Mix mode is switched on once, at creation.
        adapter2 = new InvestmentMixAdapter(getActivity().getApplicationContext());
        adapter2.setMixMode(true);
        return adapter2;
    }

    @Override
    public Class getItemClass() {
        return Investor.class;
    }


    @Override
    public String getRequestUrl() {
        return null;
    }

    @Override
    public void onItemSelected(Object item) {
        // Same rules as openInvestor in the other mixed list. An investor id opens the user page.
        // With no id, user type "6" opens a web page when logged in, or the login screen
        // otherwise. Other rows do nothing.
        if (item instanceof Investor) {
            Investor investor = (Investor) item;
            String investorId = investor.getInvestor_id();
            if (!TextUtils.isEmpty(investorId)) {
                // 进入到投资人主页
                IntentHelper.openUserDetail(appContext, investorId, investor.getUser_type());
            } else if ("6".equals(investor.getUser_type())) {
                if (AccountsManager.getInstance().isLoggedIn()) {
                    IntentHelper.openWebPage(appContext, "http://app.example/?c=main&m=pofund", "", false, null);
                } else {
                    IntentHelper.openLogin(appContext);
                }
            }
        }
    }

    @Override
    public String getEmptyMessage() {
        return null;
    }

    @Override
    public void requestData(int page, int size, String type, final AsyncHttpResponseHandler handler) {
        final ResponseCallback handler2;
        // The handler given by the base class must be an ResponseCallback, or the cast on success
        // throws ClassCastException.
        handler2 = new ResponseCallback() {
            @Override
            public void onSuccess(int statusCode, HttpResponse response) {
                JSONObject res = response.data;
                // Set before delegating, so the count is in place when the base handler fills the
                // adapter. A null data object gives 0, and so does a missing key, because
                // getIntValue returns 0 for it.
                adapter2.setFundCount(res != null ? res.getIntValue("fund_count") : 0);

                ((ResponseCallback) handler).onSuccess(statusCode, response);
            }

            // Failures are passed to the base handler unchanged.
            @Override
            public void onFailure(int statusCode, Throwable throwable, String res) {
                ((ResponseCallback) handler).onFailure(statusCode, throwable, res);
            }
        };
        // page and size are passed through unchanged; the type argument is not used.
        ApiClient.getInvestorList(page, size, handler2);
    }


    @Override
    public void onTitleClick(View v) {
        // Only the right menu is handled; other title clicks are ignored.
        switch (v.getId()) {
            case R.id.titleView_rightmenu_layout:
                if (AccountsManager.getInstance().isLoggedIn()) {
                    MobclickAgent.onEvent(appContext, "200400");//个人搜索
                    Intent intent = new Intent(appContext, SearchActivity.class);
                    intent.putExtra("source", "person");
                    startActivity(intent);
                } else {
                    IntentHelper.openLogin(appContext);
                }
                break;
        }
    }
}
