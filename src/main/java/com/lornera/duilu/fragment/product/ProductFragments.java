package com.lornera.duilu.fragment.product;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.lornera.duilu.MainApplication;
import com.lornera.duilu.R;
import com.lornera.duilu.ui.ViewPagerIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The tabs of the pager screens: the product list pages of the projects tab (one
 * ProductListFragment per list type, the financing page only when the home config turns it on)
 * and the page titles of the investment, my-followed and my-invest pagers. Tabs, fragments and
 * titles come from the same arrays, so their counts and order match.
 */
public class ProductFragments {

    private static ProductFragments instance = new ProductFragments();

    private ProductFragments() {
    }

    public static ProductFragments getInstance() {
        return instance;
    }

    /** Icons of the product list tabs, in page order. */
    public ViewPagerIndicator.TabIcons[] getTabs(boolean hasFinancing) {
        int[][] icons = {
                {R.drawable.recommend_selected, R.drawable.recommend_normal},
                {R.drawable.latest_selected, R.drawable.latest_normal},
                {R.drawable.interest_selected, R.drawable.interest_normal},
                {R.drawable.financing_selected, R.drawable.financing_normal}};
        int count = getTypes(hasFinancing).length;
        ViewPagerIndicator.TabIcons[] tabs = new ViewPagerIndicator.TabIcons[count];
        for (int i = 0; i < count; i++) {
            tabs[i] = new ViewPagerIndicator.TabIcons();
            tabs[i].selectedIcon = icons[i][0];
            tabs[i].unselectedIcon = icons[i][1];
        }
        return tabs;
    }

    /** One ProductListFragment per list type, with the type under the "type" argument. */
    public List<Fragment> getFragments(Context context, boolean hasFinancing) {
        List<Fragment> fragments = new ArrayList<Fragment>();
        for (String type : getTypes(hasFinancing)) {
            ProductListFragment fragment = new ProductListFragment();
            Bundle bundle = new Bundle();
            bundle.putString("type", type);
            fragment.setArguments(bundle);
            fragments.add(fragment);
        }
        return fragments;
    }

    public String[] getPageTitles(boolean hasFinancing) {
        String[] titles = getArray(R.array.product_list_titles);
        return hasFinancing ? titles : Arrays.copyOf(titles, titles.length - 1);
    }

    /** Titles of the investment tab's pages: investors, foundations. */
    public String[] getTitles() {
        return getArray(R.array.investment_list_titles);
    }

    public String[] getMyFollowedTitles() {
        return getArray(R.array.my_followed_titles);
    }

    public String[] getMyInvestTitles() {
        return getArray(R.array.my_invest_titles);
    }

    /** The list types; the last one, financing, only when hasFinancing. */
    private String[] getTypes(boolean hasFinancing) {
        String[] types = getArray(R.array.product_list_types);
        return hasFinancing ? types : Arrays.copyOf(types, types.length - 1);
    }

    private String[] getArray(int id) {
        return MainApplication.getAppContext().getResources().getStringArray(id);
    }
}
