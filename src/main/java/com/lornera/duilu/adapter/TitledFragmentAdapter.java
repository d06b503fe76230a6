/*
 * Serves fragments to a ViewPager by position. Tab titles come either from a string-array resource
 * or from setTitles.
 */
package com.lornera.duilu.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.lornera.duilu.R;

import java.util.List;

/**
 * 用于包装Fragment列表的Fragment Pager Adapter
 *
 */
public class TitledFragmentAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragments;
    private String[] titles;

    public TitledFragmentAdapter(FragmentManager fm, Context context, List<Fragment> fs) {
        super(fm);
        this.fragments = fs;
        titles = context.getResources().getStringArray(R.array.product_list_titles);
    }

    /** The titles, and with them the page count, are given by setTitles. */
    public TitledFragmentAdapter(FragmentManager fm, List<Fragment> fs) {
        super(fm);
        this.fragments = fs;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        // The page count comes from the titles, not the fragments, so the list must hold at least
        // as many fragments as there are titles.
        return titles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The position indexes the array directly; a value outside 0 to length-1 throws
        // ArrayIndexOutOfBoundsException.
        return titles[position];
    }

    public void setTitles(String[] mTitles) {
        this.titles = mTitles;
    }
}
