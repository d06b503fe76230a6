/*
 * Tests app start-up under Robolectric: the splash activity, the introduction on first run, the
 * main screen's five-tab bar and tab switching, and the splash image that SplashManager downloads.
 * afterSplash builds SplashNewYearActivity, advances the main looper clock past its two delays,
 * then builds the activity it started. next builds any started activity from its own intent. The
 * Backend is started before the application is created, because the application asks it for the
 * splash image.
 */
package com.lornera.duilu.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lornera.duilu.R;
import com.lornera.duilu.fragment.fivetab.MessageFragment;
import com.lornera.duilu.fragment.product.ProductFragment;
import com.lornera.duilu.introduction.IntroductionActivity;
import com.lornera.duilu.server.Backend;
import com.lornera.duilu.splash.SplashManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** The start: splash, introduction on a version's first run, the main screen; the splash image. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * The returned instance isn't kept; the image test calls Backend.start() again to reach the
     * store's file.
     */
    @BeforeClass
    public static void startBackend() {
        // Before the application is created: MainApplication asks it for the splash image.
        Backend.start();
    }

    @Test
    public void firstRunShowsIntroductionThenMainSecondRunGoesStraightToMain() {
        // On the first run the splash leads to the introduction.
        Activity intro = afterSplash();
        assertTrue(intro instanceof IntroductionActivity);
        ((ViewPager) intro.findViewById(R.id.view_pager)).setCurrentItem(2);
        intro.findViewById(R.id.enter).performClick();
        // Tapping enter after moving the pager to index 2 starts MainActivity, as the cast
        // requires.
        MainActivity main = (MainActivity) next(intro);
        ViewGroup tabBar = (ViewGroup) main.findViewById(R.id.main_tab_bar);
        assertTrue(tabBar.isShown());
        // Five tabs, the first selected and the product fragment shown, form the main screen's
        // starting state.
        assertEquals(5, tabBar.getChildCount());
        assertTrue(tabBar.getChildAt(0).isSelected());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.realtabcontent)
                instanceof ProductFragment);

        // The Me tab's "interview" entry switches to the messages tab; the first tab is hidden.
        main.switchToTab(3);
        // Idling runs the pending fragment transaction before the fragment manager is queried.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment messages = main.getSupportFragmentManager().findFragmentByTag("message");
        assertTrue(messages instanceof MessageFragment && messages.isVisible());
        // Switching hides the product fragment rather than removing it, so it is still found by
        // its tag.
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("product").isHidden());
        assertTrue(tabBar.getChildAt(3).isSelected() && !tabBar.getChildAt(0).isSelected());

        // On the second run the splash goes straight to MainActivity, because the introduction was
        // already shown.
        assertTrue(afterSplash() instanceof MainActivity);
    }

    @Test
    public void splashImageIsDownloadedCheckedAndShown() throws Exception {
        // MainApplication started SplashManager.checkUpdate(): it downloads the stand-in's image.
        long end = System.currentTimeMillis() + 10000;
        // Polls isImageValid every 50 ms for up to 10 seconds, sleeping without idling the looper.
        while (!SplashManager.isImageValid() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertTrue(SplashManager.isImageValid());
        File image = new File(SplashManager.getImagePath());
        // The downloaded file must be as long as splash.png in the store.
        assertEquals(Backend.start().store.file("splash.png").length, image.length());
        ImageView splashImage = (ImageView) Robolectric.buildActivity(SplashNewYearActivity.class)
                .setup().get().findViewById(R.id.splash_iv);
        // A valid image is set on the splash view.
        assertNotNull(splashImage.getDrawable());

        // A file that no longer matches its stored md5 is not shown.
        try (FileOutputStream out = new FileOutputStream(image, true)) {
            // Appending one byte changes the file's md5, so the stored check fails.
            out.write(1);
        }
        assertFalse(SplashManager.isImageValid());
        splashImage = (ImageView) Robolectric.buildActivity(SplashNewYearActivity.class)
                .setup().get().findViewById(R.id.splash_iv);
        // With the check failing, the splash view gets no drawable.
        assertNull(splashImage.getDrawable());
    }

    /** Starts the launcher, waits out its delays and starts the screen it opens. */
    private static Activity afterSplash() {
        Activity splash = Robolectric.buildActivity(SplashNewYearActivity.class).setup().get();
        View layerTwo = splash.findViewById(R.id.rl_splash2);
        // The first 2000 ms make the second splash layer visible; the next 2000 ms finish the
        // splash, which starts its successor.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(View.VISIBLE, layerTwo.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertTrue(splash.isFinishing());
        return next(splash);
    }

    /**
     * Builds the started activity from its own intent, so extras carry over.
     */
    private static Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
