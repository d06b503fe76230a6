/*
 * Draws a row of equal-width page titles above a sliding strip and keeps them in step with a
 * ViewPager. setViewPager builds one clickable cell per adapter page and sizes the strip to one
 * cell, so setTabIcons must be called first if the titles should carry icons. Clicking a cell
 * moves the pager. Each page selection calls the outside listener and slides the strip, and once
 * the slide ends it swaps colors and icons between the old and new title. currentIndex and
 * selectedTextView together track the highlighted title.
 */
package com.lornera.duilu.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lornera.duilu.R;
import com.lornera.duilu.utils.AppUtils;

public class ViewPagerIndicator extends FrameLayout implements ViewPager.OnPageChangeListener, View.OnClickListener {
    private LinearLayout titleContainer;
    private View stripView;
    private LinearLayout stripContainer;
    private int selectedColor;
    private int normalColor;
    private int selectedTextColor;
    private float stripHeight;
    private float stripPadding;
    private int tabWidth;
    private ViewPager viewPager;
    private TextView selectedTextView;
    private Context context;
    private TabIcons[] tabIcons;
    private int currentIndex;
    private OnPageChangeListener indicatorListener;

    public ViewPagerIndicator(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public ViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        readAttributes(context, attrs);
        initViews();
    }

    public ViewPagerIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        readAttributes(context, attrs);
        initViews();
    }

    /**
     * Indices passed to the TypedArray getters are positions in the ViewPagerIndicator styleable
     * array. The defaults are resource colors, and 5 and 20 pixels for strip height and padding.
     * The one-argument constructor skips this, which leaves all colors and sizes at zero.
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ViewPagerIndicator);
        selectedColor = a.getColor(1,
                context.getResources().getColor(R.color.background_tab_pressed));
        normalColor = a.getColor(2,
                context.getResources().getColor(R.color.black));
        selectedTextColor = a.getColor(3,
                context.getResources().getColor(R.color.background_tab_pressed));
        stripHeight = a.getDimension(0, 5);
        stripPadding = a.getDimension(4, 20);
        a.recycle();
    }

    private void initViews() {
        LayoutInflater.from(context).inflate(R.layout.vp_indicator, this);
        titleContainer = (LinearLayout) findViewById(R.id.title_container);
        stripContainer = (LinearLayout) findViewById(R.id.strip_container);
        stripView = findViewById(R.id.strip_view);
        // Reads selectedColor, so readAttributes has to run before this.
        stripView.setBackgroundColor(selectedColor);
    }

    /**
     * Registers this view as the pager's own page-change listener, which replaces any listener set
     * there before, and then requires a non-null adapter.
     */
    public void setViewPager(ViewPager mViewPager){
        viewPager = mViewPager;
        mViewPager.setOnPageChangeListener(this);
        PagerAdapter adapter = mViewPager.getAdapter();
        if (adapter == null) {
            throw new RuntimeException("viewpager must set adapter!");
        }

        int count = adapter.getCount();
        // Each cell gets an equal share of the screen width, e.g. 1080 px and 3 pages give 360 px
        // per tab. An adapter with zero pages makes this division throw ArithmeticException.
        int itemWidth = AppUtils.getScreenWidth(context) / count;
        tabWidth = itemWidth;
        titleContainer.removeAllViews();
        for (int i = 0; i < count; i++) {
            LinearLayout linearLayout = new LinearLayout(context);
            linearLayout.setLayoutParams(new ViewGroup.LayoutParams(itemWidth, ViewGroup.LayoutParams.MATCH_PARENT));
            linearLayout.setGravity(Gravity.CENTER);
            TextView v = createTitleView(adapter, i);
            // The tag holds the page index that onClick reads back.
            linearLayout.setTag(i);
            linearLayout.setOnClickListener(this);
            linearLayout.addView(v);
            titleContainer.addView(linearLayout);
        }
        // The strip container is exactly one tab wide, and its side padding insets the strip view
        // within that width.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(itemWidth, (int) stripHeight);
        stripContainer.setPadding((int) stripPadding, 0, (int) stripPadding, 0);
        stripContainer.setLayoutParams(layoutParams);
        stripView.getLayoutParams().height = (int) stripHeight;
    }

    /**
     * Page 0 starts as the highlighted title, matching the initial currentIndex of 0. When
     * tabIcons is set, it needs an entry for every page index.
     */
    private TextView createTitleView(PagerAdapter adapter, int i) {
        TextView v = new TextView(context);
        v.setText(adapter.getPageTitle(i));
        boolean b = hasNoTabIcons();
        if (i == 0) {
            selectedTextView = v;
            v.setTextColor(selectedTextColor);
            if (!b) {
                Drawable drawable = loadDrawable(tabIcons[i].selectedIcon);
                v.setCompoundDrawables(drawable,null,null,null);
                v.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.space_10));
            }
        } else {
            v.setTextColor(normalColor);
            if (!b){
                Drawable drawable = loadDrawable(tabIcons[i].unselectedIcon);
                v.setCompoundDrawables(drawable,null,null,null);
                v.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.space_10));
            }

        }
        // The text size is applied in raw pixels taken straight from the dimension resource.
        v.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimensionPixelSize(R.dimen.space_15));
        v.setGravity(Gravity.CENTER);
        return v;
    }

    private boolean hasNoTabIcons() {
        return tabIcons == null || tabIcons.length == 0;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * The outside listener hears the selection at once, while title colors and icons change only
     * after the 150 ms strip slide ends.
     */
    @Override
    public void onPageSelected(final int i) {
        if (indicatorListener != null) {
            indicatorListener.onPageSelected(i);
        }
        // translationX is absolute, so selecting page 2 at 360 px per tab moves the strip to 720
        // px, however many pages were skipped.
        stripContainer.animate().translationX(tabWidth * i).setDuration(150).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                boolean b = hasNoTabIcons();
                if (selectedTextView != null) {
                    selectedTextView.setTextColor(normalColor);
                    if (!b) {
                        // currentIndex still holds the previous page here, so the old title gets
                        // back its own unselected icon.
                        Drawable drawable = loadDrawable(tabIcons[currentIndex].unselectedIcon);
                        selectedTextView.setCompoundDrawables(drawable,null,null,null);
                    }

                }
                // Each cell holds its title as child 0, as built in setViewPager.
                TextView tv = (TextView) ((LinearLayout)titleContainer.getChildAt(i)).getChildAt(0);
                tv.setTextColor(selectedTextColor);
                if (!b) {
                    Drawable drawable = loadDrawable(tabIcons[i].selectedIcon);
                    tv.setCompoundDrawables(drawable,null,null,null);
                }

                // Both fields are updated only inside the end callback, so they change together.
                currentIndex = i;
                selectedTextView = tv;
            }
        });
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View v) {
        // Only the cells built in setViewPager carry an integer tag. setCurrentItem then reaches
        // onPageSelected through the pager listener.
        if (v instanceof LinearLayout){
            int i = (int) v.getTag();
            viewPager.setCurrentItem(i);
        }
    }

    public void setTabIcons(TabIcons[] drawables){
        tabIcons = drawables;
    }

    /**
     * Bounds are set to the drawable's minimum size because setCompoundDrawables draws with the
     * bounds already on the drawable.
     */
    private Drawable loadDrawable(int resId) {
        Drawable drawable = getResources().getDrawable(resId);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        return drawable;
    }

    public void setOnPageChangeListener(OnPageChangeListener pageChangeListener) {
        this.indicatorListener = pageChangeListener;
    }

    /**
     * Resource ids of one tab's two icons, stored in tabIcons by page position.
     */
    public static class TabIcons{
        public int selectedIcon;
        public int unselectedIcon;
    }

    /**
     * Lets a caller hear page selections, since setViewPager takes over the pager's single
     * listener slot.
     */
    public interface OnPageChangeListener {

        void onPageSelected(int position);
    }
}
