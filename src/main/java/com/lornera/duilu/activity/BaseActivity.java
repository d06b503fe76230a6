/*
 * Base activity that the app's screens extend to share lifecycle behaviour. In onCreate it tints
 * the status bar red on API 19 and up for all but four screens. It then stores the runtime class's
 * simple name as the analytics page name and tells the push agent the app started. Every onResume
 * runs an update check, skipped on MainActivity and SplashActivity, and reports the page and
 * resume to MobclickAgent. onPause reports the page end and pause, and a few helpers inflate
 * layouts and show short toasts.
 */
package com.lornera.duilu.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.lornera.duilu.R;
import com.lornera.duilu.activity.product.InvestActivity;
import com.lornera.duilu.rongyun.activity.RequestChatDialogActivity;
import com.lornera.duilu.update.UpdateChecker;
import com.lornera.duilu.update.UpdateListener;
import com.lornera.duilu.utils.LogUtils;
import com.lornera.duilu.utils.SystemBarTintManager;

/**
 * Activity的基类
 */
public class BaseActivity extends FragmentActivity {

    // 运营统计使用
    protected String pageName = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The chat request dialog, splash, introduction and invest screens get neither the
        // translucent status flag nor the red tint.
        if (! (this instanceof RequestChatDialogActivity)
                && ! (this instanceof SplashActivity)
                && ! (this instanceof IntroductionActivity)
                && ! (this instanceof InvestActivity)
                ) {
            applyTintStatusBar();
        }
        // Taken from the runtime class, so a subclass reports its own name, e.g.
        // "CommonWebViewActivity", not "BaseActivity"; being protected, a subclass may overwrite
        // it after super.onCreate.
        pageName = this.getClass().getSimpleName();
        PushAgent.getInstance(this).onAppStart();
    }

    private void applyTintStatusBar() {
        // FLAG_TRANSLUCENT_STATUS exists only from API 19, so older devices are left unchanged.
        // The flag lets content draw under the status bar, and the tint manager then paints
        // main_red behind it.
        if (Build.VERSION.SDK_INT >= 19) {
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.main_red);
        }
    }

    @TargetApi(19)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        // Setting ORs the bit in and clearing ANDs with its complement, so other window flags are
        // kept; the change takes effect only once written back with setAttributes.
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning to a screen triggers another check.
        checkForUpdate();
        boolean isMainActivity = this instanceof MainActivity;
        if (!isMainActivity) {
            /**
             * UMeng 统计
             */
            MobclickAgent.onPageStart(pageName);
        }
        // Called for every screen, including MainActivity, which skips only onPageStart above.
        MobclickAgent.onResume(this);
    }

    private void checkForUpdate() {
        if ( this instanceof MainActivity) {
            LogUtils.debug("BaseActivity", "MainActivity created and current fragment is Home.");
        }
        else if ( this instanceof SplashActivity) {
            LogUtils.debug("BaseActivity","this activity is SplashActivity");
        }
        else {
            // The application context is passed instead of this activity, and the null listener
            // means this call gets no callback.
            Context context = getApplicationContext();
            UpdateChecker.getInstance(context).checkUpdate((UpdateListener) null);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        /**UMeng 统计*/
        MobclickAgent.onPageEnd(pageName);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 如果使用ActionBar时可以自定义返回上一层的方法
     * @param v
     */
    public void onBackPressClick(View v) {
        // Public and taking a View, so a layout's onClick attribute can bind to it; it behaves
        // like the hardware back key.
        onBackPressed();
    }

    /************* 以下为一些共通方法 ***************/

    /**
     * 根据ID加载自定义View
     *
     * @param layoutId
     *            自定义View的ID
     * @return 自定义View
     */
    protected View inflateView(int layoutId) {
        // With a null root the view is not attached, and the layout params of the layout's root
        // element are not applied.
        return LayoutInflater.from(this).inflate(layoutId, null);
    }

    /**
     * 弹出提示消息（字符串）
     *
     * @param text
     *            消息内容
     */
    protected void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * 弹出提示消息（资源ID）
     *
     * @param metaId
     *            消息内容
     */
    protected void showToastRes(int metaId) {
        // The id is resolved to a string first; an unknown id throws Resources.NotFoundException.
        Toast.makeText(this, this.getResources().getString(metaId),
                Toast.LENGTH_SHORT).show();
    }

    /************* 以下为一些共通方法 ***************/

}
