/*
 * Drives login, registration and password reset through the app's own screens under Robolectric.
 * One Backend serves the whole class; its store is reloaded and the account logged out before each
 * test. next builds the activity the current one last started, using that same intent, and
 * awaitNext first waits for such a start. passCodeSteps chains the register, SMS code and password
 * screens, reading the code the backend recorded for the phone. waitFor and idle pump the main
 * looper with short sleeps so background replies are delivered. logIn clears toasts and then waits
 * for a new one as the sign that the server answered.
 */
package com.lornera.duilu.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.lornera.duilu.R;
import com.lornera.duilu.activity.setting.personal.IdentityChoiceActivity;
import com.lornera.duilu.base.AccountsManager;
import com.lornera.duilu.server.Backend;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/**
 * Log in, register and reset the password through the login screens as the app opens them, the
 * backend stand-in answering in the same JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {

    /**
     * A phone in the loaded data whose user is 李明, with password duilu123 until the reset test
     * changes it.
     */
    private static final String SEEDED_MOBILE = "13800000001";
    private static Backend backend;

    @BeforeClass
    public static void startBackend() {
        backend = Backend.start();
    }

    @Before
    public void signedOut() {
        // Reloading restores the seeded password and drops earlier registrations, so the order of
        // tests doesn't matter.
        backend.store.load();
        AccountsManager.getInstance().logout();
    }

    @Test
    public void registerNewPhoneThenLogInWithIt() throws Exception {
        String phone = "13912345678";
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_user_name, phone);
        // The register link carries the typed phone on to the register screen, where passCodeSteps
        // continues.
        login.findViewById(R.id.tv_register).performClick();
        Activity password = passCodeSteps(login, phone);
        type(password, R.id.user_pwd, "secret1");
        password.findViewById(R.id.bt_register_login).performClick();
        // The password screen finishes only once the server accepted the registration and the user
        // was saved.
        waitFor(password::isFinishing);

        assertTrue(AccountsManager.getInstance().isLoggedIn());
        assertEquals(phone, AccountsManager.getInstance().getUser().getMobile());
        // A new user has no role yet, so the identity choice opens.
        assertEquals(IdentityChoiceActivity.class.getName(),
                shadowOf(password).getNextStartedActivity().getComponent().getClassName());

        AccountsManager.getInstance().logout();
        // logIn returns as soon as any toast appears; a finishing login screen shows the sign-in
        // succeeded.
        assertTrue(logIn(phone, "secret1").isFinishing());
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertTrue(AccountsManager.getInstance().isLoggedIn());
        // The token the app saved must map back to the registered user's id in the store.
        JSONObject row = backend.store.find("users", "mobile", phone);
        assertEquals(row.getString("user_id"), backend.store.userForToken(row.getString("user_id"),
                AccountsManager.getInstance().getToken()));
    }

    @Test
    public void wrongPasswordIsRefusedWithTheServerMessage() throws Exception {
        LoginActivity login = logIn(SEEDED_MOBILE, "wrong-password");
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        // A refused login leaves the screen open and nobody signed in.
        assertFalse(login.isFinishing());
        assertFalse(AccountsManager.getInstance().isLoggedIn());
    }

    @Test
    public void resetPasswordThenLogInWithTheNewOne() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_user_name, SEEDED_MOBILE);
        login.findViewById(R.id.tv_forgetpassword).performClick();
        Activity password = passCodeSteps(login, SEEDED_MOBILE);
        type(password, R.id.user_pwd, "newpass9");
        password.findViewById(R.id.bt_register_login).performClick();
        waitFor(password::isFinishing);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());

        AccountsManager.getInstance().logout();
        // After the reset, the old password is refused with the server's message.
        logIn(SEEDED_MOBILE, "duilu123");
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        assertTrue(logIn(SEEDED_MOBILE, "newpass9").isFinishing());
        assertEquals("李明", AccountsManager.getInstance().getUser().getUserName());
    }

    @Test
    public void invalidPhoneIsRefusedBeforeAnyRequest() throws Exception {
        // Starts the register screen directly with a seven-digit number under the "moblie" key,
        // with "DN_001" and "0" as the type and checktype extras.
        Intent intent = new Intent().putExtra("moblie", "1381234").putExtra("type", "DN_001")
                .putExtra("checktype", "0");
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
        register.findViewById(R.id.bt_get_code).performClick();
        // Twenty rounds of about 20 ms give any request that did go out time to record a code.
        idle(20);
        assertEquals("手机号必须为11位数字", ShadowToast.getTextOfLatestToast());
        // No SMS code was recorded and no next screen started, so validation stopped the flow
        // before any network call.
        assertTrue(backend.store.smsCodes.isEmpty());
        assertNull(shadowOf(register).getNextStartedActivity());
    }

    @Test
    public void weChatLoginSaysWeChatIsNotInstalled() {
        // No WeChat app is installed in the Robolectric environment, so the button answers with
        // the not-installed toast.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_weixin_login).performClick();
        assertEquals("你还没有安装微信", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
    }

    /** From the login screen's register/forgot link: phone, SMS code, up to the password page. */
    private Activity passCodeSteps(LoginActivity login, String phone) throws Exception {
        Activity register = next(login);
        register.findViewById(R.id.bt_get_code).performClick();
        Activity code = awaitNext(register);
        // Types the SMS code the backend stored for this phone, so the code screen accepts it.
        type(code, R.id.ed_indentify_code, backend.store.smsCodes.get(phone));
        code.findViewById(R.id.bt_submit).performClick();
        return awaitNext(code);
    }

    private LoginActivity logIn(String mobile, String password) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_user_name, mobile);
        type(login, R.id.et_user_pwd, password);
        // Clearing toasts first makes the wait below end on this login's reply, not on an earlier
        // toast.
        ShadowToast.reset();
        login.findViewById(R.id.bt_login).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return login;
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Builds the activity named in the last intent this one started, from that same intent, so its
     * extras carry over as they would in the app.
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

    private static Activity awaitNext(Activity from) throws Exception {
        // peekNextStartedActivity checks without consuming the intent, leaving it for next to
        // take.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        return next(from);
    }

    private static void waitFor(BooleanSupplier condition) throws Exception {
        // At most 250 rounds of one idle and a 20 ms sleep, about 5 seconds, before the final
        // check fails with "timed out".
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            idle(1);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    private static void idle(int times) throws InterruptedException {
        for (int i = 0; i < times; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }
}
