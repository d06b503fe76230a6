/*
 * Hosts a two-page ViewPager under a title bar: page 0 is an InvestorListFragment and page 1 a
 * FoundationFragment, both created as child fragments. The tab titles come from ProductFragments.
 * ViewPagerIndicator reports page changes back here, so each page selection logs its own analytics
 * event. The title's right menu opens person search when the user is logged in, or the login
 * screen otherwise.
 */
package com.lornera.duilu.fragment.invest;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.umeng.analytics.MobclickAgent;
import com.lornera.duilu.R;
import com.lornera.duilu.adapter.TitledFragmentAdapter;
import com.lornera.duilu.base.AccountsManager;
import com.lornera.duilu.fragment.base.BaseFragment;
import com.lornera.duilu.fragment.foundation.FoundationFragment;
import com.lornera.duilu.fragment.product.ProductFragments;
import com.lornera.duilu.search.SearchActivity;
import com.lornera.duilu.ui.TitleView;
import com.lornera.duilu.ui.ViewPagerIndicator;
import com.lornera.duilu.utils.IntentHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 投资界主Fragment
 */
@Deprecated
public class InvestmentFragment extends BaseFragment implements TitleView.OnTitleClickListener, ViewPagerIndicator.OnPageChangeListener {

    private TitleView titleView;
    private ViewPager viewPager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_investment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);

        // Logged once for each view creation, after the views are set up.
        MobclickAgent.onEvent(appContext, "200100");//点击投资界
    }

    private void initViews(View view) {
        titleView = (TitleView) view.findViewById(R.id.titleView);
        titleView.setOnTitleClickListener(this);
        viewPager = (ViewPager) view.findViewById(R.id.investment_list_viewpager);
        ViewPagerIndicator viewPagerIndicator = (ViewPagerIndicator) view.findViewById(R.id.vp_indicator);

        // The child fragment manager is used so that the pages are managed by this fragment rather
        // than by the activity.
        TitledFragmentAdapter adapter = new TitledFragmentAdapter(getChildFragmentManager(), createFragmentList());
        // Titles are matched to pages by position, so their order must follow createFragmentList.
        adapter.setTitles(ProductFragments.getInstance().getTitles());
        viewPager.setAdapter(adapter);
        viewPagerIndicator.setViewPager(viewPager);
        // The page listener is set on the indicator, which was given the ViewPager just before,
        // not on the ViewPager itself.
        viewPagerIndicator.setOnPageChangeListener(this);
    }

    /**
     * The order matters, because onPageSelected maps position 0 to the investor list and position
     * 1 to the foundation list.
     */
    private List<Fragment> createFragmentList() {
        List<Fragment> fragmentList = new ArrayList<>();

        InvestorListFragment investorFragment = new InvestorListFragment();
        fragmentList.add(investorFragment);

        FoundationFragment foundationFragment = new FoundationFragment();
        fragmentList.add(foundationFragment);

        return fragmentList;
    }

    @Override
    public void onPageSelected(int position) {
        // Positions other than 0 and 1 log nothing.
        if (position == 0) {
            MobclickAgent.onEvent(appContext, "200500");//点击投资人
        } else if (position == 1) {
            MobclickAgent.onEvent(appContext, "200600");//点击基金会
        }
    }

    @Override
    public void onTitleClick(View v) {
        switch (v.getId()) {
            case R.id.titleView_rightmenu_layout:
                // This is the same search flow as the other investment title bars: an analytics
                // event, then SearchActivity with source "person".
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
