/*
 * Tests the project detail screen and the screens it opens (invest, follow invest, investors list,
 * gallery and share panel) under Robolectric, against a Backend started once in the same JVM.
 * Before each test the backend's store is reloaded and user 102 is saved as the signed-in account,
 * with a token the store issued. Each test clicks views, passes the intent an activity started
 * into a newly built activity, and polls with waitFor until the asynchronous work has landed. It
 * then checks both the text on screen and the rows in the store.
 */
package com.lornera.duilu.activity.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lornera.duilu.R;
import com.lornera.duilu.activity.gallery.GalleryActivity;
import com.lornera.duilu.base.AccountsManager;
import com.lornera.duilu.model.Fans;
import com.lornera.duilu.model.UserBean;
import com.lornera.duilu.server.Backend;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Project detail against the backend stand-in: the detail, follow/unfollow, invest,
 * the follow investors, the gallery and share. Signed in as investor 102.
 */
@RunWith(RobolectricTestRunner.class)
public class ProductDetailTest {

    /**
     * One backend for the whole class, started in startBackend; tests share it and only reload its
     * store.
     */
    private static Backend backend;

    @BeforeClass
    public static void startBackend() {
        backend = Backend.start();
    }

    @Before
    public void signIn() {
        // Tests add rows such as investments and follows and expect investment("102") to start out
        // null, so the store is reloaded before each test; the token is issued after the load,
        // against the fresh store.
        backend.store.load();
        UserBean user = new UserBean();
        user.setUserId("102");
        user.setUserName("王强");
        user.setUserRole("1");
        user.setImageUrl("");
        // Requests made by the activities carry this token for user 102, which is why the
        // assertions look rows up by user_id "102".
        user.setToken(backend.store.issueToken("102"));
        AccountsManager.getInstance().saveUser(user);
    }

    /**
     * Polls for up to 20 seconds. Each round first runs the tasks queued on the main looper, so a
     * callback posted there can make the condition true, then checks it and sleeps 10 ms. On
     * timeout it throws an AssertionError naming what, which fails the test.
     */
    static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /**
     * Throws ClassCastException if the view with that id is not a TextView.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * setup() drives the activity through create, start and resume. The wait on detail.product
     * means the detail has been loaded, so callers can read its views and fields right away.
     */
    private static ProductDetailActivity openDetail(String productId) throws Exception {
        Intent intent = new Intent().putExtra("product_id", productId);
        final ProductDetailActivity detail = Robolectric
                .buildActivity(ProductDetailActivity.class, intent).setup().get();
        waitFor("the detail", () -> detail.product != null);
        return detail;
    }

    /**
     * Scans the investments rows in order and returns the first one whose user_id matches; null
     * means that user has no investment recorded.
     */
    private static JSONObject investment(String userId) {
        for (Object row : backend.store.list("investments")) {
            if (userId.equals(((JSONObject) row).getString("user_id"))) {
                return (JSONObject) row;
            }
        }
        return null;
    }

    @Test
    public void detailShowsTheStandInsProject() throws Exception {
        ProductDetailActivity detail = openDetail("1");
        // The title is read from the shared title bar, and the other views show the seeded
        // project: 12 fans, a demand of 500 and the plain invest label.
        assertEquals("绿源智能灌溉", ((TextView) detail.findViewById(R.id.titleview_text_tv)).getText().toString());
        assertEquals("绿源农业科技有限公司", text(detail, R.id.company_tv));
        assertEquals("12", text(detail, R.id.fans_count_tv));
        assertEquals("500", text(detail, R.id.demand_money_tv));
        assertEquals(detail.getString(R.string.invest_status_invest), text(detail, R.id.invest_tv));
        // Two pictures and the business-plan tile, each followed by a divider.
        assertEquals(6, ((ViewGroup) detail.findViewById(R.id.product_gallery)).getChildCount());
    }

    @Test
    public void followThenUnfollowChangesTheStandIn() throws Exception {
        final ProductDetailActivity detail = openDetail("1");
        // The row is fetched once before the clicks and read again after each step, so the asserts
        // expect the backend to change this same row object in place.
        final JSONObject product = backend.store.find("products", "product_id", "1");

        detail.findViewById(R.id.follow_tv).performClick();
        // The follow is confirmed by the label switching to has_followed; the fan count goes from
        // 12 to 13 both on screen and in the row.
        waitFor("the follow", () -> detail.getString(R.string.has_followed).equals(text(detail, R.id.follow_tv)));
        assertEquals("13", text(detail, R.id.fans_count_tv));
        assertEquals(13, product.getIntValue("fans_count"));
        assertNotNull(backend.store.find("product_follows", "user_id", "102"));

        // Unfollowing asks first.
        detail.findViewById(R.id.follow_tv).performClick();
        // Unlike following, this click only shows a confirmation dialog; nothing is sent until
        // ok_btn is pressed.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        confirm.findViewById(R.id.ok_btn).performClick();
        waitFor("the unfollow", () -> detail.getString(R.string.add_follow).equals(text(detail, R.id.follow_tv)));
        assertEquals("12", text(detail, R.id.fans_count_tv));
        assertEquals(12, product.getIntValue("fans_count"));
        assertNull(backend.store.find("product_follows", "user_id", "102"));
    }

    @Test
    public void investAboveTheDemandIsRefusedAndOneWithinItIsRecorded() throws Exception {
        ProductDetailActivity detail = openDetail("1");
        detail.findViewById(R.id.invest_tv).performClick();
        // Robolectric only records the start of InvestActivity, so the test builds it from that
        // same intent, including whatever extras the detail put in.
        Intent started = shadowOf(detail).getNextStartedActivityForResult().intent;
        final InvestActivity invest = Robolectric.buildActivity(InvestActivity.class, started).setup().get();
        assertEquals(detail.getString(R.string.current_product_invest_amount, 500), text(invest, R.id.amount_tv));

        // A joint investment of 600 (ten thousands) against a demand of 500.
        ((TextView) invest.findViewById(R.id.amount_edittext)).setText("600");
        ((TextView) invest.findViewById(R.id.person_count_edittext)).setText("5");
        // 600 is above the demand of 500, so the refusal is a toast checked right after the click
        // with no waiting, and no investment row exists.
        invest.findViewById(R.id.invest_btn).performClick();
        assertEquals(detail.getString(R.string.invalidate_invest_together_amount, 500),
                ShadowToast.getTextOfLatestToast());
        assertNull(investment("102"));

        ((TextView) invest.findViewById(R.id.amount_edittext)).setText("300");
        // 300 is within the demand and is sent; the activity finishing marks the request as done.
        invest.findViewById(R.id.invest_btn).performClick();
        waitFor("the invest", invest::isFinishing);
        JSONObject recorded = investment("102");
        assertNotNull(recorded);
        assertEquals("1", recorded.getString("product_id"));
        // Amounts are entered in units of ten thousand: 300 typed gives 300 × 10000 = 3000000
        // stored, with the 5 followers typed earlier.
        assertEquals(3000000, recorded.getIntValue("invest_money"));
        assertEquals(5, recorded.getIntValue("follow_investor_count"));
        assertEquals("102", backend.store.find("products", "product_id", "1").getString("lead_investor_id"));

        // The detail shows the result, then reloads the project as led by this user.
        shadowOf(detail).receiveResult(started, Activity.RESULT_OK, shadowOf(invest).getResultIntent());
        assertEquals(detail.getString(R.string.invest_status_has_leaded), text(detail, R.id.invest_tv));
        waitFor("the reload", () -> "1".equals(detail.product.getIsLeaderInvestor()));
    }

    @Test
    public void followInvestBeyondWhatIsStillOpenIsRefusedByTheStandIn() throws Exception {
        // Investor 103 leads with 300 of the 500 (ten thousands), leaving 200 and five places.
        JSONObject lead = new JSONObject();
        // Seeds a lead investment by user 103 of 3000000 (300) with five follower places, and
        // marks the product as already holding 3000000 of its 500 demand, which leaves 200 open.
        lead.put("user_id", "103");
        lead.put("product_id", "1");
        lead.put("invest_type", "2");
        lead.put("invest_money", 3000000);
        lead.put("follow_investor_count", 5);
        lead.put("is_leader", true);
        backend.store.list("investments").add(lead);
        JSONObject product = backend.store.find("products", "product_id", "1");
        product.put("invested_money", 3000000);
        product.put("lead_investor_id", "103");

        // The Params carry product id "1" and the demand of 500, matching the seeded product.
        Intent intent = new Intent().putExtra("params",
                new FollowInvestActivity.Params("1", 500, "绿源智能灌溉", "201", "陈晨", ""));
        final FollowInvestActivity follow = Robolectric.buildActivity(FollowInvestActivity.class, intent).setup().get();
        ((TextView) follow.findViewById(R.id.person_count_edittext)).setText("300");
        follow.findViewById(R.id.invest_btn).performClick();
        // Here the refusal comes back from the backend and shows in a dialog, not in a local
        // toast, so the test waits for the dialog.
        waitFor("the refusal", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("投资金额超出项目的融资需求",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message_tv)).getText().toString());
        assertNull(investment("102"));

        ((TextView) follow.findViewById(R.id.person_count_edittext)).setText("200");
        follow.findViewById(R.id.invest_btn).performClick();
        waitFor("the follow invest", follow::isFinishing);
        assertEquals(2000000, investment("102").getIntValue("invest_money"));
        // The result intent carries the has_followed label under "FollowinvestText" for the
        // calling screen to show.
        assertEquals(follow.getString(R.string.invest_status_has_followed),
                shadowOf(follow).getResultIntent().getStringExtra("FollowinvestText"));
    }

    @Test
    public void theInvestorsListShowsTheFollowInvestors() throws Exception {
        JSONArray investments = backend.store.list("investments");
        // Each pair is {user_id, is_leader}: 103 leads, while 101 and 102 follow, each with
        // 1000000.
        String[][] rows = {{"103", "true"}, {"101", "false"}, {"102", "false"}};
        for (String[] row : rows) {
            JSONObject investment = new JSONObject();
            investment.put("user_id", row[0]);
            investment.put("product_id", "1");
            investment.put("invest_type", "2");
            investment.put("invest_money", 1000000);
            investment.put("follow_investor_count", 5);
            investment.put("is_leader", Boolean.valueOf(row[1]));
            investments.add(investment);
        }
        Intent intent = new Intent().putExtra("product_id", "1");
        ProductInvestorsActivity activity = Robolectric.buildActivity(ProductInvestorsActivity.class, intent)
                .setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.listView);
        final List<String> names = new ArrayList<>();
        waitFor("the investors", () -> {
            names.clear();
            // The adapter stays null until the response arrives and may hold items that are not
            // Fans, so both cases are skipped. The names list is rebuilt on every poll, and the
            // wait ends once any investor is found.
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                if (list.getAdapter().getItem(i) instanceof Fans) {
                    names.add(((Fans) list.getAdapter().getItem(i)).getUserName());
                }
            }
            return !names.isEmpty();
        });
        // The lead investor is not among them.
        assertEquals(Arrays.asList("李明", "王强"), names);
    }

    @Test
    public void theGalleryOpensOnTheTappedImage() throws Exception {
        ProductDetailActivity detail = openDetail("1");
        ViewGroup gallery = (ViewGroup) detail.findViewById(R.id.product_gallery);
        // Items and dividers alternate: child 2 is the second picture.
        gallery.getChildAt(2).performClick();
        Intent intent = shadowOf(detail).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), intent.getComponent().getClassName());
        List<String> urls = intent.getStringArrayListExtra("list");
        // The detail passes every picture URL in "list"; index 1 is the backend URL of the second
        // seeded picture, the one that was tapped.
        assertEquals(backend.fileUrl("product1-b.png"), urls.get(1));

        // Built from the same intent, the gallery opens at item 1 and its title counts from one,
        // giving "2/2".
        GalleryActivity shown = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
        assertEquals(1, ((ViewPager) shown.findViewById(R.id.viewpager)).getCurrentItem());
        assertEquals("2/2", ((TextView) shown.findViewById(R.id.titleview_text_tv)).getText().toString());
    }

    @Test
    public void shareReachesTheShareStandInWithTheTitleAndLink() throws Exception {
        ProductDetailActivity detail = openDetail("1");
        // The list of posted shares belongs to the service under this key, which can outlive a
        // single test, so the check counts from its size before the click.
        List<SocializeEntity> posted = UMServiceFactory.getUMSocialService("com.lornera.duilu.share")
                .getPostedShares();
        int before = posted.size();
        detail.findViewById(R.id.titleView_rightmenu_layout).performClick();
        Dialog panel = ShadowDialog.getLatestDialog();
        assertTrue(panel.isShowing());
        GridView grid = (GridView) panel.findViewById(R.id.share_gridview);
        // Item 0 of the share grid is expected to post to WEIXIN, with the project title after the
        // share title prefix and the fixed target link.
        grid.performItemClick(null, 0, 0);

        assertEquals(before + 1, posted.size());
        SocializeEntity share = posted.get(before);
        assertEquals(SHARE_MEDIA.WEIXIN, share.platform);
        assertEquals(detail.getString(R.string.share_title_duilu) + "绿源智能灌溉", share.content.getTitle());
        assertEquals("http://api.sharelink.example/?c=main&m=duilu_dl", share.content.getTargetUrl());
    }
}
