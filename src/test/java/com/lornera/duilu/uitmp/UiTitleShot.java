package com.lornera.duilu.uitmp;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import com.lornera.duilu.activity.aboutus.FeedBackActivity;
import com.lornera.duilu.activity.main.MainActivity;
import com.lornera.duilu.server.Backend;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class UiTitleShot {
    @BeforeClass
    public static void startBackend() { Backend.start(); }

    @Test
    public void shots() throws Exception {
        shot(Robolectric.buildActivity(FeedBackActivity.class).setup().get(), "feedback");
        shot(Robolectric.buildActivity(MainActivity.class).setup().get(), "main");
    }

    private static void dump(View v, String indent) {
        System.out.println(indent + v.getClass().getSimpleName() + " id=" + v.getId() + " top=" + v.getTop() + " h=" + v.getHeight()
            + " padTop=" + v.getPaddingTop() + " fits=" + v.getFitsSystemWindows() + " vis=" + v.getVisibility()
            + " insets=" + (v.getRootWindowInsets() == null ? "null" : v.getRootWindowInsets().getSystemWindowInsetTop()));
        if (v instanceof ViewGroup && indent.length() < 10) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent + "  ");
        }
    }

    private static void shot(Activity activity, String name) throws Exception {
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        View root = activity.getWindow().getDecorView();
        dump(root, "");
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File("/tmp/ui-" + name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
