package com.lornera.duilu.utils;

import android.app.Activity;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.FrameLayout;

/**
 * Colours the status bar of an activity whose window has a translucent status bar: a view laid
 * over the top of the window's decor view, as tall as the status bar the window reports.
 */
public class SystemBarTintManager {

    private final View statusBarTintView;

    public SystemBarTintManager(Activity activity) {
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        statusBarTintView = new View(activity);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, statusBarHeight(statusBarTintView));
        params.gravity = Gravity.TOP;
        statusBarTintView.setLayoutParams(params);
        statusBarTintView.setVisibility(View.GONE);
        // The window's insets are known once it is laid out.
        statusBarTintView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                int height = statusBarHeight(v);
                if (v.getLayoutParams().height != height) {
                    v.getLayoutParams().height = height;
                    // A layout requested while this pass runs is dropped: ask after it.
                    v.post(new Runnable() {
                        @Override
                        public void run() {
                            statusBarTintView.requestLayout();
                        }
                    });
                }
            }
        });
        decorView.addView(statusBarTintView);
    }

    private static int statusBarHeight(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            WindowInsets insets = view.getRootWindowInsets();
            return insets == null ? 0 : insets.getSystemWindowInsetTop();
        }
        return AppUtils.getStatusBarHeight(view.getContext());
    }

    public void setStatusBarTintEnabled(boolean enabled) {
        statusBarTintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    public void setStatusBarTintResource(int colorRes) {
        statusBarTintView.setBackgroundResource(colorRes);
    }
}
