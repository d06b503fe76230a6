/*
 * Base for the app's activities, tying each screen's lifecycle to shared services. On create it
 * records app start with the push agent, tints the status bar red unless the class is in a fixed
 * exclusion set, and stores the simple class name as pageName. On resume and pause it reports
 * pageName and the activity to MobclickAgent and calls f.a or f.b; on resume it also asks for an
 * update check. In debug builds LeakWatcher is told of create, resume and destroy. Subclasses also
 * get toast and inflate helpers and a back handler for layouts.
 */
package com.lornera.duilu.activity.base;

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
import com.lornera.duilu.MainApplication;
import com.lornera.duilu.R;
import com.lornera.duilu.activity.main.MainActivity;
import com.lornera.duilu.activity.main.SplashNewYearActivity;
import com.lornera.duilu.activity.product.AppiontmentDialogActivity;
import com.lornera.duilu.activity.product.FollowInvestActivity;
import com.lornera.duilu.activity.product.InvestActivity;
import com.lornera.duilu.activity.setting.personal.AuthenticateHintDialogActivity;
import com.lornera.duilu.activity.setting.personal.IdentityAuthenticateActivity;
import com.lornera.duilu.activity.setting.personal.IndentityHintDialogActivity;
import com.lornera.duilu.introduction.IntroductionActivity;
import com.lornera.duilu.rongyun.activity.RequestChatDialogActivity;
import com.lornera.duilu.update.UpdateChecker;
import com.lornera.duilu.update.UpdateListener;
import com.lornera.duilu.utils.LeakWatcher;
import com.lornera.duilu.utils.LogUtils;
import com.lornera.duilu.utils.SystemBarTintManager;
import com.zxinsight.f;

import java.util.HashSet;
import java.util.Set;

public class BaseActivity extends FragmentActivity {

    /**
     * Read once into a static constant when the class loads.
     */
    private static final boolean debugMode = MainApplication.DEBUG;
    protected String pageName;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (debugMode) {
            LeakWatcher.getInstance((Context) this).onActivityCreated(this);
        }
        if (needsStatusBarTint()) {
            setStatusBarColor(R.color.main_red);
        }
        // Subclasses may change pageName after super.onCreate; whatever value is set when onResume
        // and onPause run is the name reported.
        pageName = this.getClass().getSimpleName();
        PushAgent.getInstance(this).onAppStart();
    }

    public void setStatusBarColor(int colorId) {// 修改状态栏颜色
        // Below API 19 this does nothing, and the status bar keeps the system colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { // 4.4
            // The translucent flag lets the window draw under the status bar, so the tint from
            // SystemBarTintManager can show there.
            setTranslucentFlag(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(colorId);
        }
    }

    @TargetApi(19)
    private void setTranslucentFlag(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            // OR sets only the translucent bit and AND with its complement clears only that bit;
            // all other window flags are kept.
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        // The changed flags take effect only once the params are written back to the window.
        win.setAttributes(winParams);
    }

    @Override
    protected void onResume() {
        f.a(this);
        super.onResume();

        if (debugMode) {
            LeakWatcher.getInstance((Context) this).onActivityResumed(this);
        }
        autoCheckUpdate();// 自动检查更新

        // onPageStart here pairs with onPageEnd in onPause on the same pageName.
        MobclickAgent.onPageStart(pageName);
        MobclickAgent.onResume(this);
    }

    /**
     * MainActivity and SplashNewYearActivity are skipped. Every other activity asks for the
     * automatic update check when it resumes; UpdateChecker sends it until one succeeds, and with
     * no listener only the package download follows a newer version.
     */
    private void autoCheckUpdate() {
        if (this instanceof MainActivity) {
            LogUtils.debug("BaseActivity", "MainActivity created and current fragment is Home.");
        } else if (this instanceof SplashNewYearActivity) {
            LogUtils.debug("BaseActivity", "this activity is SplashNewYearActivity");
        } else {
            Context context = getApplicationContext();
            UpdateChecker.getInstance(context).checkUpdate((UpdateListener) null);
        }
    }

    @Override
    protected void onPause() {
        f.b(this);
        super.onPause();

        MobclickAgent.onPageEnd(pageName);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (debugMode) {
            LeakWatcher.getInstance((Context) this).onActivityDestroyed(this);
        }
    }

    /**
     * The public method with a single View parameter fits an android:onClick attribute in layout
     * XML.
     */
    public void onBackPressClick(View view) {
        onBackPressed();
    }

    protected View inflateView(int layoutId) {
        LayoutInflater mInflater = LayoutInflater.from(this);
        // With a null parent the root's layout params are not resolved against a container; the
        // caller attaches the returned view.
        return mInflater.inflate(layoutId, null);
    }

    protected void showToast(String s) {
        Toast.makeText(this, s, Toast.LENGTH_SHORT).show();
    }

    protected void showToastById(int resId) {
        // getString throws Resources.NotFoundException for an unknown id.
        String message = getResources().getString(resId);
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    private boolean needsStatusBarTint() {
        // The set is rebuilt on each call, and the check compares exact classes, so a subclass of
        // a listed activity still gets the tint.
        Set<Class> activitys = new HashSet<Class>();
        activitys.add(RequestChatDialogActivity.class);
        activitys.add(IdentityAuthenticateActivity.class);
        activitys.add(IndentityHintDialogActivity.class);
        activitys.add(AuthenticateHintDialogActivity.class);
        activitys.add(SplashNewYearActivity.class);
        activitys.add(IntroductionActivity.class);
        activitys.add(InvestActivity.class);
        activitys.add(FollowInvestActivity.class);
        activitys.add(AppiontmentDialogActivity.class);
        if (activitys.contains(this.getClass())) {
            return false;
        }
        return true;
    }
}
