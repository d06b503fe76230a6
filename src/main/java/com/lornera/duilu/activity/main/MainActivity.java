/*
 * Builds a bar of five tab views from string and icon arrays, and swaps fragments in one content
 * area as tabs are picked. onCreate calls initTabs before switchToTab, because switchToTab reads
 * the tabTags and tabViews that initTabs fills. switchToTab hides whichever tab fragment is
 * visible, adds the chosen one by its tag the first time and shows it after that, then marks the
 * matching tab view selected and records currentTab. The chosen index is saved in
 * onSaveInstanceState and read back in onCreate, so a recreated activity reopens on the same tab.
 */
package com.lornera.duilu.activity.main;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lornera.duilu.R;
import com.lornera.duilu.activity.base.BaseActivity;
import com.lornera.duilu.base.AccountsManager;
import com.lornera.duilu.fragment.fivetab.ConnectionsFragment;
import com.lornera.duilu.fragment.fivetab.MessageFragment;
import com.lornera.duilu.fragment.invest.InvestmentFragment;
import com.lornera.duilu.fragment.me.MeFragment;
import com.lornera.duilu.fragment.product.ProductFragment;
import com.lornera.duilu.interfaces.MeTabRefreshListener;
import com.lornera.duilu.utils.IntentHelper;

/**
 * The main screen: five tabs (projects, investment, connections, messages, me) over one content
 * area. Each tab's fragment is added the first time it is shown and then hidden and shown, so it
 * keeps its state and refreshes in onHiddenChanged.
 */
public class MainActivity extends BaseActivity implements MeTabRefreshListener {

    private static final String KEY_CURRENT_TAB = "current_tab";
    /**
     * The order here sets the tab order. Index i pairs with entry i of main_tab_names,
     * main_tab_tags and main_tab_imgs, so each of those arrays needs at least this many entries.
     * The last entry is the tab guarded by the login check.
     */
    private static final Class<?>[] TAB_FRAGMENTS = {ProductFragment.class,
            InvestmentFragment.class, ConnectionsFragment.class, MessageFragment.class,
            MeFragment.class};

    private String[] tabTags;
    private View[] tabViews;
    /**
     * -1 matches no tab, so the first switchToTab call is never skipped as a repeat.
     */
    private int currentTab = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initTabs();
        // A saved state without the key falls back to tab 0, the projects tab.
        switchToTab(savedInstanceState == null ? 0 : savedInstanceState.getInt(KEY_CURRENT_TAB, 0));
    }

    private void initTabs() {
        String[] names = getResources().getStringArray(R.array.main_tab_names);
        tabTags = getResources().getStringArray(R.array.main_tab_tags);
        TypedArray icons = getResources().obtainTypedArray(R.array.main_tab_imgs);
        ViewGroup tabBar = (ViewGroup) findViewById(R.id.main_tab_bar);
        LayoutInflater inflater = LayoutInflater.from(this);
        tabViews = new View[TAB_FRAGMENTS.length];
        for (int i = 0; i < TAB_FRAGMENTS.length; i++) {
            // Inflating against the bar with attachToRoot false gives the tab the bar's layout
            // params without attaching it; addView below attaches it.
            View tab = inflater.inflate(R.layout.tab_indicator, tabBar, false);
            ((ImageView) tab.findViewById(R.id.tab_icon)).setImageResource(icons.getResourceId(i, 0));
            ((TextView) tab.findViewById(R.id.tab_title)).setText(names[i]);
            final int index = i;
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The me tab is the user's own: logged out, it offers the login instead.
                    if (index == TAB_FRAGMENTS.length - 1 && !AccountsManager.getInstance().isLoggedIn()) {
                        IntentHelper.openLogin(MainActivity.this);
                        return;
                    }
                    switchToTab(index);
                }
            });
            tabBar.addView(tab);
            tabViews[i] = tab;
        }
        icons.recycle();
    }

    @Override
    public void switchToTab(int index) {
        // A tap on the tab already shown does nothing, and so does an out-of-range index,
        // including a bad saved value.
        if (index == currentTab || index < 0 || index >= TAB_FRAGMENTS.length) {
            return;
        }
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // After a restart the fragment manager already holds the tabs shown before.
        for (String tag : tabTags) {
            Fragment shown = manager.findFragmentByTag(tag);
            // The target tab is skipped here so that it is not hidden and then shown again in the
            // same transaction.
            if (shown != null && !shown.isHidden() && !tag.equals(tabTags[index])) {
                transaction.hide(shown);
            }
        }
        Fragment fragment = manager.findFragmentByTag(tabTags[index]);
        if (fragment == null) {
            // The fragment is built from its class name with no arguments, and the tag it is added
            // under is what later findFragmentByTag calls look for.
            fragment = Fragment.instantiate(this, TAB_FRAGMENTS[index].getName());
            transaction.add(R.id.realtabcontent, fragment, tabTags[index]);
        } else {
            transaction.show(fragment);
        }
        // Allowing state loss lets a switch go through after the state has been saved; the price
        // is that such a change can be lost if the activity is later restored.
        transaction.commitAllowingStateLoss();
        for (int i = 0; i < tabViews.length; i++) {
            tabViews[i].setSelected(i == index);
        }
        currentTab = index;
    }

    /**
     * The main screen tints its status bar. ProductFragment calls this on its host for banner
     * type 2.
     */
    public boolean needsStatusBarTint() {
        return true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_CURRENT_TAB, currentTab);
    }
}
