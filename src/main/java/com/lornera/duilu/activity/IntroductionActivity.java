/*
 * Guide screen that pages through three full-screen images. Reaching the last page reveals a
 * button, and the button opens MainActivity and closes this screen. The adapter hands out views
 * built once up front, by position, and the page listener decides when the button shows.
 */
package com.lornera.duilu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.lornera.duilu.R;

public class IntroductionActivity extends BaseActivity {
    private ViewPager viewPager;
    private Button button;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_introduction);
        // BaseActivity skips its tint for this class.
        initViews();
    }

    private void initViews() {
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        button = (Button) findViewById(R.id.button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(IntroductionActivity.this, MainActivity.class));
                // Finishing removes the guide from the back stack, so back from MainActivity does
                // not return here.
                finish();
            }
        });
        // Builds the guide pages.
        setupGuidePages();
    }

    private void setupGuidePages() {
        ImageView imageView1 = new ImageView(this);
        imageView1.setBackgroundResource(R.drawable.guide_one);
        ImageView imageView2 = new ImageView(this);
        imageView2.setBackgroundResource(R.drawable.guide_two);
        ImageView imageView3 = new ImageView(this);
        imageView3.setBackgroundResource(R.drawable.guide_three);
        // The array order is the page order; it is final so the listener below can read its
        // length.
        final View[] views = new View[]{imageView1, imageView2, imageView3};
        GuidePagerAdapter adapter = new GuidePagerAdapter(views);
        viewPager.setAdapter(adapter);
        // This setter replaces any listener set before rather than adding one.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int arg0) {
                // 到最后一页时显示按钮
                if (arg0 == views.length - 1) {
                    // Nothing hides the button again, so swiping back from the last page leaves it
                    // shown; until then its visibility is whatever the layout sets.
                    button.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }

    /**
     * Adapter over a fixed array where each page's key object is its view itself, which is why
     * isViewFromObject compares by identity.
     */
    class GuidePagerAdapter extends PagerAdapter {
        private View[] pages;

        public GuidePagerAdapter(View[] lists) {
            this.pages = lists;
        }

        /**
         * The same view is added again when its page comes back in range, and a view can have only
         * one parent, so it must be removed here first.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView(pages[position]);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ((ViewPager) container).addView(pages[position], 0);
            return pages[position];
        }

        @Override
        public int getCount() {
            // The array never changes, so the count stays fixed (three here) and no change
            // notification is needed.
            return pages.length;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }
    }
}
