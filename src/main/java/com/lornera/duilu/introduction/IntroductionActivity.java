/*
 * Runs a three-page introduction in a ViewPager whose pages are all inflated up front and handed
 * to a small PagerAdapter. The last page's enter button opens MainActivity and finishes this
 * activity.
 */
package com.lornera.duilu.introduction;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lornera.duilu.R;
import com.lornera.duilu.activity.base.BaseActivity;
import com.lornera.duilu.activity.main.MainActivity;

import java.util.ArrayList;
import java.util.List;

public class IntroductionActivity extends BaseActivity {
    private ViewPager viewPager;
    private ArrayList<View> pages = new ArrayList<View>();
    private ImageView enterButton;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_introduction);
        initViews();
    }

    @SuppressWarnings("deprecation")
    private void initViews() {

        viewPager = (ViewPager) findViewById(R.id.view_pager);

        LayoutInflater inflater = getLayoutInflater();
        View page1 = inflater.inflate(R.layout.introduction_layout_1, null);
        View page2 = inflater.inflate(R.layout.introduction_layout_2, null);
        View page3 = inflater.inflate(R.layout.introduction_layout_3, null);

        // Only the third page carries the enter button, so it can be reached only by swiping to
        // the end.
        enterButton = (ImageView) page3.findViewById(R.id.enter);

        enterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(IntroductionActivity.this, MainActivity.class));
                // Finishing takes the introduction off the back stack, so Back from the main
                // screen does not return to it.
                finish();
            }
        });

        pages.add(page1);
        pages.add(page2);
        pages.add(page3);

        IntroductionPagerAdapter adapter = new IntroductionPagerAdapter(pages);

        viewPager.setAdapter(adapter);
    }

    /**
     * Adapter over a fixed list of prebuilt views: instantiateItem adds the view for a position to
     * the pager and returns that same view as the page key, isViewFromObject matches it by
     * identity, and destroyItem removes it again. The views are never recreated, so each one keeps
     * its state across swipes.
     */
    private class IntroductionPagerAdapter extends PagerAdapter {
        private List<View> pages;

        public IntroductionPagerAdapter(List<View> pages) {
            this.pages = pages;
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView(pages.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ((ViewPager) container).addView(pages.get(position), 0);
            return pages.get(position);
        }
    }
}
