/*
 * Shows three followed-item lists (products, investors, innovators) as swipeable pages in a
 * ViewPager with a titled indicator. setupViewPager builds the fragments, sets the adapter titles
 * from ProductFragments' followed titles, attaches the adapter, and then binds the indicator,
 * which reports page changes back to this activity.
 */
package com.lornera.duilu.activity.mydo;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.lornera.duilu.R;
import com.lornera.duilu.activity.base.BaseActivity;
import com.lornera.duilu.adapter.TitledFragmentAdapter;
import com.lornera.duilu.fragment.myfollowed.MyFollowedInnovatorFragment;
import com.lornera.duilu.fragment.myfollowed.MyFollowedInvestorFragment;
import com.lornera.duilu.fragment.myfollowed.MyFollowedProductFragment;
import com.lornera.duilu.fragment.product.ProductFragments;
import com.lornera.duilu.ui.ViewPagerIndicator;

import java.util.ArrayList;
import java.util.List;

public class MyFollowedActivity extends BaseActivity implements ViewPagerIndicator.OnPageChangeListener {

    private ViewPager viewPager; // 滑动切换Fragment

    private TitledFragmentAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_followed);

        setupViewPager();
    }

    /**
     * 初始化view
     */
    private void setupViewPager() {
        // 设置ViewPager
        viewPager = (ViewPager) findViewById(R.id.my_followed_viewpager);
        // Fragment order decides the page index: 0 products, 1 investors, 2 innovators. The title
        // list from ProductFragments is applied in that same order.
        List<Fragment> fragmentList = createFragments();
        pagerAdapter = new TitledFragmentAdapter(getSupportFragmentManager(), this, fragmentList);

        // 设置title
        pagerAdapter.setTitles(ProductFragments.getInstance().getMyFollowedTitles());

        // The adapter must be set before the indicator is bound, because the indicator reads its
        // pages from this ViewPager.
        viewPager.setAdapter(pagerAdapter);

        // 设置ViewPagerIndicator
        ViewPagerIndicator viewPagerIndicator = (ViewPagerIndicator) findViewById(R.id.my_followed_indicator);
        viewPagerIndicator.setViewPager(viewPager);
        viewPagerIndicator.setOnPageChangeListener(this);

    }

    private List<Fragment> createFragments() {
        List<Fragment> fragmentList = new ArrayList<Fragment>();
        fragmentList.add(new MyFollowedProductFragment());
        fragmentList.add(new MyFollowedInvestorFragment());
        fragmentList.add(new MyFollowedInnovatorFragment());
        return fragmentList;
    }

    /**
     * Page changes need no extra handling here; the indicator itself tracks the selected page.
     */
    @Override
    public void onPageSelected(int position) {
    }
}
