package com.lornera.duilu.acctshots;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;

import com.lornera.duilu.R;
import com.lornera.duilu.activity.login.*;
import com.lornera.duilu.activity.setting.personal.*;
import com.lornera.duilu.activity.setting.authenticated.AuthenticatedUserNoMemberActivity;
import com.lornera.duilu.album.AlbumSingleActivity;
import com.lornera.duilu.base.AccountsManager;
import com.lornera.duilu.server.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/** Throwaway: screenshots of the account screens (not committed). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AcctShotsTest {
    @Test
    public void shots() throws Exception {
        Backend.start();
        shot(LoginActivity.class, new Intent(), "login");
        shot(RegisterActivity.class, new Intent().putExtra("checktype", "0").putExtra("type", "DN_001"), "register");
        shot(RegisterIndentifyCodeActivity.class, new Intent().putExtra("checktype", "0").putExtra("phoneNum", "13900000000"), "code");
        shot(RegisterPasswordActivity.class, new Intent(), "password");
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_user_name)).setText("13800000001");
        ((EditText) login.findViewById(R.id.et_user_pwd)).setText("duilu123");
        login.findViewById(R.id.bt_login).performClick();
        for (int i = 0; i < 50 && !login.isFinishing(); i++) { ShadowLooper.idleMainLooper(); Thread.sleep(20); }
        shot(PersonalSettingActivity.class, new Intent().putExtra("authenticatedFalg", "wanshan"), "personal");
        shot(PersonSettingInputActivity.class, new Intent().putExtra("type", 259).putExtra("content", "李明"), "input");
        shot(PersonSettingSexActivity.class, new Intent(), "sex");
        shot(PersonSettingBirthdayActivity.class, new Intent(), "birthday");
        shot(PersonSettingAddrsessActivity.class, new Intent(), "address");
        shot(IdentityChoiceActivity.class, new Intent(), "identity");
        shot(IdentityAuthenticateActivity.class, new Intent(), "authenticate");
        shot(AuthenticateHintDialogActivity.class, new Intent(), "authhint");
        shot(IndentityHintDialogActivity.class, new Intent(), "idhint");
        shot(PreferenceActivity.class, new Intent(), "preference");
        shot(PreferenceChoiceActivity.class, new Intent().putExtra("type", "0").putExtra("name", "行业分类"), "prefchoice");
        shot(AuthenticatedUserNoMemberActivity.class, new Intent(), "authstate");
        shot(AlbumSingleActivity.class, new Intent(), "album");
    }

    private void shot(Class<? extends Activity> c, Intent intent, String name) throws Exception {
        try {
            Activity a = Robolectric.buildActivity(c, intent).setup().get();
            for (int i = 0; i < 15; i++) { ShadowLooper.idleMainLooper(); Thread.sleep(20); }
            View root = a.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            new File("/tmp/acct-shots").mkdirs();
            try (FileOutputStream out = new FileOutputStream("/tmp/acct-shots/" + name + ".png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        } catch (Throwable t) {
            System.out.println("SHOT FAILED " + name + ": " + t);
            t.printStackTrace(System.out);
        }
    }
}
