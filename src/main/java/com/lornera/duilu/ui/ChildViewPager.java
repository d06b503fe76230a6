package com.lornera.duilu.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager placed inside a scrolling parent: while a finger is on it, the parent does not take
 * the gesture, so horizontal swipes turn pages instead of scrolling the parent.
 */
public class ChildViewPager extends ViewPager {

    public ChildViewPager(Context context) {
        super(context);
    }

    public ChildViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        boolean holding = action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL;
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(holding);
        }
        return super.onTouchEvent(ev);
    }
}
