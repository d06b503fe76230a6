package com.lornera.duilu;

import android.app.Application;
import android.content.Context;

import com.lornera.duilu.rongyun.RongInstance;
import com.lornera.duilu.splash.SplashManager;
import com.lornera.duilu.utils.LogUtils;
import com.lornera.duilu.utils.PrefsUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.umeng.message.IUmengRegisterCallback;

import io.rong.imkit.RongIM;

/**
 * The one Application class: holds the app context and the debug flag, and starts what the app
 * uses at launch (image loader, chat, splash image update).
 */
public class MainApplication extends Application {

    /** Debug builds log, and track activity leaks in BaseActivity. */
    public static final boolean DEBUG = false;
    public static final boolean debugMode = DEBUG;
    public static final boolean isDebug = DEBUG;

    private static MainApplication instance;

    /** Umeng push registration: keeps the device token where SplashNewYearActivity stores it. */
    public static final IUmengRegisterCallback pushRegisterCallback = new IUmengRegisterCallback() {
        @Override
        public void onRegistered(String registrationId) {
            LogUtils.debug("device_token", registrationId);
            PrefsUtils.putString("um_dev_token", registrationId);
        }
    };

    public static MainApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    public static Context getAppContext() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
                .threadPoolSize(3)
                .denyCacheImageMultipleSizesInMemory()
                .build());

        // Chat: the RongCloud stand-in (RongInstance, message types) is initialised here.
        RongIM.init(this);
        RongInstance.getInstance().registerMessageTypes();

        SplashManager.checkUpdate();
    }
}
