package com.lornera.duilu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.lornera.duilu.activity.main.SplashNewYearActivity;
import com.lornera.duilu.interfaces.MeTabRefreshListener;
import com.lornera.duilu.server.Backend;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * The start command (see README): runs the backend stand-in and the launcher under Robolectric,
 * goes through splash and introduction to the main screen and its five tabs, signs in, and
 * writes a PNG of each screen to target/screens/. Not part of the test run (surefire skips its
 * name).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @BeforeClass
    public static void startBackend() {
        Backend.start();
    }

    @Test
    public void start() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashNewYearActivity.class).setup().get();
        shot(splash, "1-splash");
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        Activity intro = next(splash);
        shot(intro, "2-" + intro.getClass().getSimpleName());
        ((android.support.v4.view.ViewPager) intro.findViewById(R.id.view_pager)).setCurrentItem(2);
        shot(intro, "2-" + intro.getClass().getSimpleName() + "-3");
        intro.findViewById(R.id.enter).performClick();
        ActivityController<? extends Activity> mainScreen = start(intro);
        Activity main = mainScreen.get();
        String[] tabs = {"projects", "investment", "connections", "messages", "me"};
        for (int i = 0; i < tabs.length; i++) {
            ((MeTabRefreshListener) main).switchToTab(i);
            shot(main, "3-main-" + (i + 1) + "-" + tabs[i]);
        }
        // Logged out, the me tab offers the login: sign in as the data file's first user.
        ((MeTabRefreshListener) main).switchToTab(0);
        ((ViewGroup) main.findViewById(R.id.main_tab_bar)).getChildAt(4).performClick();
        mainScreen.pause().stop();
        Activity login = next(main);
        ((EditText) login.findViewById(R.id.et_user_name)).setText("13800000001");
        ((EditText) login.findViewById(R.id.et_user_pwd)).setText("duilu123");
        shot(login, "4-login");
        login.findViewById(R.id.bt_login).performClick();
        for (int i = 0; i < 20 && !login.isFinishing(); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        mainScreen.restart().start().resume();
        for (int i = 3; i < tabs.length; i++) {
            ((MeTabRefreshListener) main).switchToTab(i);
            shot(main, "5-signed-in-" + (i + 1) + "-" + tabs[i]);
        }
    }

    private static Activity next(Activity from) {
        return start(from).get();
    }

    /** Starts the screen that from asked for, as the host would. */
    private static ActivityController<? extends Activity> start(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Lets the screen load what it asks the stand-in for, then draws it to a PNG. */
    private static void shot(Activity activity, String name) throws Exception {
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: target/screens/" + name + ".png");
    }
}
