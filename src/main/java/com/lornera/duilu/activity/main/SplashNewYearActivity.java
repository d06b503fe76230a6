/*
 * Shows a splash screen that may display a downloaded image, reveals a second layer after 2
 * seconds, and after 4 seconds opens either the main screen or the introduction screen. The choice
 * depends on a per-version launch flag kept in this activity's private preferences. getLaunchState
 * reads the flag and setLaunchState writes it. The same startup also configures analytics, enables
 * push, and stores the current push registration id.
 */
package com.lornera.duilu.activity.main;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;
import com.lornera.duilu.MainApplication;
import com.lornera.duilu.R;
import com.lornera.duilu.activity.base.BaseActivity;
import com.lornera.duilu.splash.SplashManager;
import com.lornera.duilu.introduction.IntroductionActivity;
import com.lornera.duilu.utils.AppUtils;
import com.lornera.duilu.utils.LogUtils;
import com.lornera.duilu.utils.PrefsUtils;

public class SplashNewYearActivity extends BaseActivity {

	private ImageView splashImage;
	private RelativeLayout splashLayerOne;
	private RelativeLayout splashLayerTwo;
	private Handler navigateHandler;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash_new_years);
		
		splashImage = (ImageView) findViewById(R.id.splash_iv);
		splashLayerOne = (RelativeLayout) findViewById(R.id.rl_splash1);
		splashLayerTwo = (RelativeLayout) findViewById(R.id.rl_splash2);

		// The custom image is decoded only when SplashManager reports it valid; otherwise the
		// layout's default image in splash_iv stays.
		if (SplashManager.isImageValid()) {
			String imageFile = SplashManager.getImagePath();
			Bitmap bitmap = null;
			try {
				// 可能会出现内存不足OutOfMemoryError。
				bitmap = BitmapFactory.decodeFile(imageFile);
			} catch (Exception e) {
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
			if (bitmap != null) {
				// Marks the bitmap as high-density (240 dpi), so it is scaled relative to that
				// density when drawn, not treated as the default density.
				bitmap.setDensity(DisplayMetrics.DENSITY_HIGH);
				splashImage.setImageBitmap(bitmap);
			}
		}

		// One-shot delayed message: at 2000 ms the second layer becomes visible, halfway to the
		// 4000 ms navigation.
		new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				splashLayerTwo.setVisibility(View.VISIBLE);
				return true;
			}
		}).sendEmptyMessageDelayed(0, 2000);

		navigateHandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				// 首次启动当前版本时先进入引导页
				if (getLaunchState() == 1) {
					startActivity(new Intent(SplashNewYearActivity.this, MainActivity.class));
					finish();
				} else {
					startActivity(new Intent(SplashNewYearActivity.this, IntroductionActivity.class));
					setLaunchState(1);
					finish();
				}
				return true;
			}
		});
		// The navigation message is kept in a field so onDestroy can cancel it if the user leaves
		// before 4 seconds pass.
		navigateHandler.sendEmptyMessageDelayed(0, 4000);

		MobclickAgent.openActivityDurationTrack(false);
		MobclickAgent.updateOnlineConfig(this);

		// UMENG
		AnalyticsConfig.setChannel(AppUtils.getChannel());

		PushAgent mPushAgent = PushAgent.getInstance(this);
		mPushAgent.enable(MainApplication.pushRegisterCallback);

		String deviceToken = UmengRegistrar.getRegistrationId(this);
		PrefsUtils.putString("um_dev_token", deviceToken);
		LogUtils.debug("device_token", deviceToken);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops the pending navigation, so a destroyed splash does not start another screen.
		navigateHandler.removeCallbacksAndMessages(null);
	}

	/**
	 * The key includes versionCode, so each new version starts again at 0: with version 12 the key
	 * is KEY_LAUNCH_STATE_12. If the package lookup fails, the result is 0.
	 */
	private int getLaunchState() {
		int launchState = 0;
		SharedPreferences sharedPreferences = getPreferences(MODE_PRIVATE);
		try {
			PackageInfo pkgInfo = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			launchState = sharedPreferences.getInt(
					"KEY_LAUNCH_STATE_" + pkgInfo.versionCode, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return launchState;
	}
		
	
	/**
	 * commit writes synchronously. If the package lookup fails, nothing is stored, so the
	 * introduction will show again on the next launch.
	 */
	private void setLaunchState(int launchState) {
		SharedPreferences sharedPreferences = getPreferences(MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		try {
			PackageInfo pkgInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			editor.putInt("KEY_LAUNCH_STATE_" + pkgInfo.versionCode, launchState);
			editor.commit();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
}
