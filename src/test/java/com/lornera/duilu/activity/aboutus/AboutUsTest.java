package com.lornera.duilu.activity.aboutus;

import static com.lornera.duilu.MeTestSupport.freshBackend;
import static com.lornera.duilu.MeTestSupport.idleUntil;
import static com.lornera.duilu.MeTestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.lornera.duilu.R;
import com.lornera.duilu.activity.setting.AppInformationActivity;
import com.lornera.duilu.activity.setting.deviceinfo.InfoItemBean;
import com.lornera.duilu.base.AccountsManager;
import com.lornera.duilu.rongyun.RongInstance;
import com.lornera.duilu.server.Backend;
import com.lornera.duilu.update.UpdatePackageDownloader;

import io.rong.imkit.RongIM;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

/** About: feedback, the protocol pages, the update check, log out, the app information screen. */
@RunWith(RobolectricTestRunner.class)
public class AboutUsTest {

    private Backend backend;

    @Before
    public void setUp() {
        // Reloading before each test means the feedback list starts empty and no earlier sign-in
        // carries over.
        backend = freshBackend();
    }

    @Test
    public void feedbackIsStoredOnTheStandInAndEmptyFeedbackIsRefused() {
        // Feedback is sent as this user; the stored row must carry the id "101".
        signIn(backend, "101");
        FeedBackActivity activity = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        EditText text = (EditText) activity.findViewById(R.id.et_text);
        // The send button is the right-hand menu of the title bar, not a button in the form.
        View send = activity.findViewById(R.id.title).findViewById(R.id.titleView_rightmenu_layout);

        // Whitespace alone counts as empty: a toast appears and the store's feedback list must
        // stay empty.
        text.setText("   ");
        send.performClick();
        assertEquals("请输入意见建议，谢谢！", ShadowToast.getTextOfLatestToast());
        assertTrue(backend.store.list("feedback").isEmpty());

        text.setText(" 希望增加夜间模式 ");
        send.performClick();
        idleUntil(activity::isFinishing);
        assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
        JSONObject stored = backend.store.list("feedback").getJSONObject(0);
        // The surrounding spaces are gone, so the text is trimmed before it is sent.
        assertEquals("希望增加夜间模式", stored.getString("message"));
        assertEquals("101", stored.getString("user_id"));
    }

    @Test
    public void protocolPagesLoadTheirUrlInTheWebView() {
        assertProtocolPage(UserProtocolActivity.class, "user_protocol.html");
        assertProtocolPage(InvestmentProtocolActivity.class, "investment_protocol.html");
    }

    private void assertProtocolPage(Class<? extends Activity> screen, String page) {
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        WebView webView = (WebView) activity.findViewById(R.id.webView);
        // The URL is loaded asynchronously, so the check waits until the WebView has one.
        idleUntil(() -> shadowOf(webView).getLastLoadedUrl() != null);
        assertEquals("http://web.service.example/files/" + page, shadowOf(webView).getLastLoadedUrl());
        assertNotNull(backend.store.file(page));
    }

    @Test
    public void checkForUpdateOffersANewerVersionAndDownloadsThePackage() {
        backend.store.db.getJSONObject("app_version").put("version_code", 2);
        File apk = new File(UpdatePackageDownloader.getFilePath("com.lornera.duilu.apk"));
        // Deletes any earlier package so that the length check below measures a fresh download.
        apk.delete();
        AboutUsActivity activity = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        // Row id 3 of the about list starts the update check.
        clickRow(activity, 3);
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(activity.getString(R.string.update_now),
                ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).getText().toString());
        idleUntil(() -> apk.length() == backend.store.file("duilu-update.apk").length);
    }

    @Test
    public void checkForUpdateWithTheSameVersionSaysItIsTheLatest() {
        // The stored version is left as loaded, so the check should report that the app is
        // current.
        AboutUsActivity activity = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        clickRow(activity, 3);
        idleUntil(() -> activity.getString(R.string.current_is_latest).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void logOutClearsTheUserLeavesTheChatAndBroadcastsExit() {
        signIn(backend, "101");
        // The chat is connected first, so the assertion after logout shows that logout really
        // cleared the client.
        RongInstance.getInstance().connect();
        idleUntil(() -> RongIM.getInstance().getRongIMClient() != null);
        // A one-element array lets the anonymous receiver set a flag that the test can read
        // afterwards.
        final boolean[] exit = {false};
        AboutUsActivity activity = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                exit[0] = true;
            }
        }, new IntentFilter("com.lornera.duilu.action.EXIT_ACCOUNT"));

        activity.findViewById(R.id.exit_account).performClick();
        // Running the main looper delivers the local broadcast and the rest of the logout work
        // before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(AccountsManager.getInstance().isLoggedIn());
        // After logout the user id is "", not null.
        assertEquals("", AccountsManager.getInstance().getUserId());
        assertNull(RongIM.getInstance().getRongIMClient());
        assertTrue(exit[0]);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tenTapsOnTheIconOpenTheAppInformationRows() {
        AboutUsActivity activity = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        // Advances the looper's clock so that delayed work posted while the screen starts has run
        // before the taps.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        View icon = activity.findViewById(R.id.iv_icon);
        for (int i = 0; i < 9; i++) {
            icon.performClick();
        }
        // Nine taps must not open anything; only the tenth one below does.
        assertNull(shadowOf(activity).getNextStartedActivity());
        icon.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppInformationActivity.class.getName(), intent.getComponent().getClassName());

        AppInformationActivity info = Robolectric.buildActivity(AppInformationActivity.class, intent).setup().get();
        ListView list = (ListView) info.findViewById(R.id.listview);
        // The information screen lists 21 rows, the first being the package name.
        assertEquals(21, list.getAdapter().getCount());
        InfoItemBean first = (InfoItemBean) list.getAdapter().getItem(0);
        assertEquals("包名:", first.getTitle());
        assertEquals(info.getPackageName(), first.getContent());
    }

    /** Clicks the row of the about list with the given id (the list has a header above it). */
    private static void clickRow(AboutUsActivity activity, int id) {
        ListView list = (ListView) activity.findViewById(R.id.listview);
        // Row ids count from below the header views: with one header, id 3 is list position 4.
        int position = list.getHeaderViewsCount() + id;
        // The item id comes from the list's own adapter at that position, which already includes
        // the headers.
        list.performItemClick(null, position, list.getAdapter().getItemId(position));
    }
}
