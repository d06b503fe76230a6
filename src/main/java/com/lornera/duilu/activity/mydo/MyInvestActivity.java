/*
 * Shows the user's investments as two swipeable pages, leading and following, in a ViewPager with
 * a titled indicator. setupViewPager creates the fragments, sets the adapter titles from
 * ProductFragments' invest titles, attaches the adapter, and then binds the indicator and
 * registers this activity as its page-change listener.
 */
package com.lornera.duilu.activity.mydo;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.lornera.duilu.R;
import com.lornera.duilu.activity.base.BaseActivity;
import com.lornera.duilu.adapter.TitledFragmentAdapter;
import com.lornera.duilu.fragment.invest.MyFollowingInvestFragment;
import com.lornera.duilu.fragment.invest.MyLeadingInvestFragment;
import com.lornera.duilu.fragment.product.ProductFragments;
import com.lornera.duilu.ui.ViewPagerIndicator;

import java.util.ArrayList;
import java.util.List;

public class MyInvestActivity extends BaseActivity implements ViewPagerIndicator.OnPageChangeListener {

    @Override
    public void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invest_list);

        setupViewPager();
    }

    private ViewPager viewPager; // 滑动切换Fragment

    private TitledFragmentAdapter pagerAdapter;

    /**
     * 初始化view
     */
    private void setupViewPager() {
        // 设置ViewPager
        viewPager = (ViewPager) findViewById(R.id.my_invest_viewpager);

        // Two pages: index 0 is leading investments, index 1 is following investments. The invest
        // title list is applied in that order.
        List<Fragment> fragmentList = createFragments();
        pagerAdapter = new TitledFragmentAdapter(getSupportFragmentManager(), this, fragmentList);

        // 设置title
        pagerAdapter.setTitles(ProductFragments.getInstance().getMyInvestTitles());

        viewPager.setAdapter(pagerAdapter);

        // 设置ViewPagerIndicator
        ViewPagerIndicator viewPagerIndicator = (ViewPagerIndicator) findViewById(R.id.my_followed_indicator);
        // The indicator is bound only after the adapter is set, so it can read the page count and
        // titles.
        viewPagerIndicator.setViewPager(viewPager);
        viewPagerIndicator.setOnPageChangeListener(this);
    }

    private List<Fragment> createFragments() {
        List<Fragment> fragmentList = new ArrayList<Fragment>();
        fragmentList.add(new MyLeadingInvestFragment());
        fragmentList.add(new MyFollowingInvestFragment());
        return fragmentList;
    }

    /**
     * Selecting a page triggers nothing beyond the indicator's own update.
     */
    @Override
    public void onPageSelected(int position) {
    }
}
