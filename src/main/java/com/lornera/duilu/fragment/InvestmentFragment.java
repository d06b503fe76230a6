/*
 * Hosts two InvestorListFragment pages in a ViewPager with tab titles from a string-array resource
 * and a ViewPagerIndicator, and logs an analytics event when the view is created and on each tab
 * selection.
 */
package com.lornera.duilu.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.umeng.analytics.MobclickAgent;
import com.lornera.duilu.R;
import com.lornera.duilu.adapter.TitledFragmentAdapter;
import com.lornera.duilu.ui.ViewPagerIndicator;

import java.util.ArrayList;
import java.util.List;

public class InvestmentFragment extends BaseFragment implements ViewPagerIndicator.OnTabSelectedListener {

    private ViewPager viewPager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_investment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.initViews(view);
        // Logs the same event as selecting tab 0, since a ViewPager starts on its first page.
        MobclickAgent.onEvent(context, "200100");
    }

    private void initViews(View view) {
        viewPager = (ViewPager) view.findViewById(R.id.investment_list_viewpager);
        ViewPagerIndicator viewPagerIndicator = (ViewPagerIndicator) view.findViewById(R.id.vp_indicator);
        // The child fragment manager ties the pages to this fragment's lifecycle.
        TitledFragmentAdapter adapter = new TitledFragmentAdapter(getChildFragmentManager(), context,createFragments());
        adapter.setTitles(getResources().getStringArray(R.array.investment_list_titles));
        viewPager.setAdapter(adapter);
        viewPagerIndicator.setViewPager(viewPager);
        viewPagerIndicator.setIndicatorListener(this);
    }

    private List<Fragment> createFragments() {
        List<Fragment> fragmentList = new ArrayList<>();
        // Page order follows the list: index 0 gets type "enterpriser" and index 1 gets
        // "investor", so the title array must list them in the same order.
        InvestorListFragment investorFragment = new InvestorListFragment();
        Bundle investorBundle = new Bundle();
        investorBundle.putString("type", "enterpriser");
        investorFragment.setArguments(investorBundle);
        fragmentList.add(investorFragment);

        InvestorListFragment enterpriserFragment = new InvestorListFragment();
        Bundle enterpriserBundle = new Bundle();
        enterpriserBundle.putString("type", "investor");
        enterpriserFragment.setArguments(enterpriserBundle);
        fragmentList.add(enterpriserFragment);
        return fragmentList;
    }

    @Override
    public void onTabSelected(int position) {
        // Only positions 0 and 1 log an event; any other position is ignored.
        if (0 == position) {
            MobclickAgent.onEvent(context, "200100");
        } else if (1 == position) {
            MobclickAgent.onEvent(context, "200200");
        }
    }

}
