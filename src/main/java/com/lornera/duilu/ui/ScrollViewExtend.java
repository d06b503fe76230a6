/*
 * A ScrollView that does not take a touch gesture when the finger has so far travelled more
 * sideways than vertically, which leaves horizontal swipes to its children.
 */
package com.lornera.duilu.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class ScrollViewExtend extends ScrollView {
    private float lastY, lastX;
    private float totalDx = 0, totalDy = 0;

    public ScrollViewExtend(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Totals restart on each down, so every gesture is judged on its own.
                totalDx = totalDy = 0;
                lastX = ev.getX();
                lastY = ev.getY();
                break;

            case MotionEvent.ACTION_MOVE:
                final float curX = ev.getX();
                final float curY = ev.getY();
                // Absolute step sizes are added up, so movement back and forth still counts toward
                // each total.
                totalDx += Math.abs(curX - lastX);
                totalDy += Math.abs(curY - lastY);
                lastX = curX;
                lastY = curY;
                // 横向滑动距离更大时不拦截，交给子View处理
                if (totalDx > totalDy)
                    return false;
        }
        // In every other case ScrollView's own vertical interception decides.
        return super.onInterceptTouchEvent(ev);
    }

}
