/*
 * A pager-based carousel using the same auto-scroll scheme as BannerView: a Handler posts
 * autoScrollTask, which moves one page forward four seconds after each start. Touching the pager
 * cancels it; lifting the finger or the pager settling idle starts it again, and the selected page
 * lights its matching dot. Both the task and the dot update do nothing while dots is null.
 */
package com.lornera.duilu.ui;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lornera.duilu.R;

public class ImageCycleView extends LinearLayout {
    private ViewPager viewPager = null;
    private ViewGroup dotContainer;

    private ImageView currentDot = null;
    private ImageView[] dots = null;
    private Handler handler = new Handler();
    private boolean paused;
    private Context context;

    /**
     * 自动滚动
     */
    private Runnable autoScrollTask = new Runnable() {

        public void run() {
            if (dots != null) {
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                if (!paused) {
                    handler.postDelayed(autoScrollTask, 4000);
                }
            }
        }
    };

    /**
     * Only the two-argument constructor inflates ad_cycle_view and wires the pager; after this
     * one, viewPager stays null.
     */
    public ImageCycleView(Context context) {
        super(context);
    }

    public ImageCycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.ad_cycle_view, this);
        viewPager = (ViewPager) findViewById(R.id.adv_pager);
        viewPager.setOnPageChangeListener(new CyclePageListener());
        // Any touch other than a lift cancels scrolling; returning false still lets the pager
        // handle the swipe.
        viewPager.setOnTouchListener(new OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        startAutoScroll();
                        break;
                    default:
                        stopAutoScroll();
                        break;
                }
                return false;
            }
        });
        dotContainer = (ViewGroup) findViewById(R.id.viewGroup);
    }

    private void startAutoScroll() {
        // Cancelling first keeps a single advance pending.
        stopAutoScroll();
        handler.postDelayed(autoScrollTask, 4000);
    }

    private void stopAutoScroll() {
        // Also blocks the task's own re-post; scrolling continues only through the idle-state
        // restart.
        paused = true;
        handler.removeCallbacks(autoScrollTask);
    }

    private final class CyclePageListener implements ViewPager.OnPageChangeListener {
        public void onPageScrollStateChanged(int arg0) {
            if (arg0 == ViewPager.SCROLL_STATE_IDLE) {
                startAutoScroll();
            }
        }

        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        public void onPageSelected(int pos) {

            if (dots == null) {
                return;
            }
            // A page number maps to a dot by modulo, so page 7 with three dots lights dot 1 and
            // resets the rest.
            int newPosition = pos % dots.length;
            dots[newPosition]
                    .setBackgroundResource(R.drawable.point_enable);
            for (int i = 0, length = dots.length; i < length; i++) {
                if (newPosition != i) {
                    dots[i].setBackgroundResource(R.drawable.point_normal);
                }
            }
        }
    }

}
