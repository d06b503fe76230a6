/*
 * Exercises the Me tab and the screens reached from it under Robolectric: followed lists, fans,
 * investments and the VIP page. Each test takes a backend from freshBackend and signs a user in
 * where needed. It seeds rows into the store's named lists, then builds the activity, so the first
 * load already sees those rows. Screens are polled with idleUntil, and their adapter rows are read
 * with rows, picked by fragment class.
 */
package com.lornera.duilu.fragment.me;

import static com.lornera.duilu.MeTestSupport.freshBackend;
import static com.lornera.duilu.MeTestSupport.idleUntil;
import static com.lornera.duilu.MeTestSupport.rows;
import static com.lornera.duilu.MeTestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lornera.duilu.R;
import com.lornera.duilu.activity.login.LoginActivity;
import com.lornera.duilu.activity.main.MainActivity;
import com.lornera.duilu.activity.mydo.MyFansActivity;
import com.lornera.duilu.activity.mydo.MyFollowedActivity;
import com.lornera.duilu.activity.mydo.MyInvestActivity;
import com.lornera.duilu.activity.pay.VipPageActivity;
import com.lornera.duilu.base.AccountsManager;
import com.lornera.duilu.fragment.invest.MyFollowingInvestFragment;
import com.lornera.duilu.fragment.invest.MyLeadingInvestFragment;
import com.lornera.duilu.fragment.myfollowed.MyFansFragment;
import com.lornera.duilu.fragment.myfollowed.MyFollowedInnovatorFragment;
import com.lornera.duilu.fragment.myfollowed.MyFollowedInvestorFragment;
import com.lornera.duilu.fragment.myfollowed.MyFollowedProductFragment;
import com.lornera.duilu.model.Fans;
import com.lornera.duilu.model.Investor;
import com.lornera.duilu.model.Product;
import com.lornera.duilu.network.ApiUrls;
import com.lornera.duilu.server.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The Me tab, my followed, my fans, my investments and the VIP page, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MeTabTest {

    private Backend backend;

    @Before
    public void setUp() {
        backend = freshBackend();
    }

    /**
     * keyValues alternate key then value, so ("user_id", "101", "target_id", "301") makes a row
     * with those two fields; an odd count throws ArrayIndexOutOfBoundsException when the last key
     * has no value. Every value is stored as a string.
     */
    private void add(String list, String... keyValues) {
        JSONObject row = new JSONObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            row.put(keyValues[i], keyValues[i + 1]);
        }
        backend.store.list(list).add(row);
    }

    @Test
    public void loggedOutTheTabOffersLogin() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup tabBar = (ViewGroup) main.findViewById(R.id.main_tab_bar);
        // Child 4 of the tab bar is tapped while signed out, and the expected result is the login
        // screen rather than the tab.
        tabBar.getChildAt(4).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signedInUserSeesTheirNameAndCounts() {
        signIn(backend, "101");
        // Seeds user 101 following one user and one product, for a concern count of 2. User 102
        // follows 101, for a fans count of 1. One chat goes from 303 to 101, for an interview
        // count of 1.
        add("user_follows", "user_id", "101", "target_id", "301");
        add("user_follows", "user_id", "102", "target_id", "101");
        add("product_follows", "user_id", "101", "product_id", "1");
        add("chats", "from", "303", "to", "101");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.switchToTab(4);
        // The count view may not exist until the tab's layout is inflated, so the wait checks for
        // it before reading its text.
        idleUntil(() -> main.findViewById(R.id.tv_concern_number) != null
                && "2".equals(text(main, R.id.tv_concern_number)));
        assertEquals("1", text(main, R.id.tv_fans_number));
        assertEquals("1", text(main, R.id.tv_interview_number));
        ViewPager pager = (ViewPager) main.findViewById(R.id.userinfo_viewpage);
        // The name lookup is scoped to the user-info pager, where the tab shows the signed-in
        // user.
        assertEquals("李明", ((TextView) pager.findViewById(R.id.tv_user_name)).getText().toString());
    }

    @Test
    public void myFollowedListsWhatTheUserFollowed() {
        signIn(backend, "101");
        // User 101 follows product 2 and users 301 and 201. The test expects one of those users
        // under the investor fragment and the other under the innovator fragment, one row each.
        add("product_follows", "user_id", "101", "product_id", "2");
        add("user_follows", "user_id", "101", "target_id", "301");
        add("user_follows", "user_id", "101", "target_id", "201");
        MyFollowedActivity activity = Robolectric.buildActivity(MyFollowedActivity.class).setup().get();
        ((ViewPager) activity.findViewById(R.id.my_followed_viewpager)).setCurrentItem(2);
        idleUntil(() -> rows(activity, MyFollowedInnovatorFragment.class).size() == 1
                && rows(activity, MyFollowedProductFragment.class).size() == 1);
        assertEquals("小象编程", ((Product) rows(activity, MyFollowedProductFragment.class).get(0)).getTitle());
        idleUntil(() -> rows(activity, MyFollowedInvestorFragment.class).size() == 1);
        assertEquals("王远山", ((Investor) rows(activity, MyFollowedInvestorFragment.class).get(0)).getName());
        assertEquals("陈晨", ((Investor) rows(activity, MyFollowedInnovatorFragment.class).get(0)).getName());
    }

    @Test
    public void myFansListsTheUsersFollowingThem() {
        signIn(backend, "101");
        // Two follows target 101 and one targets 103, so only the first two may be listed, in the
        // order they were seeded.
        add("user_follows", "user_id", "102", "target_id", "101");
        add("user_follows", "user_id", "303", "target_id", "101");
        add("user_follows", "user_id", "102", "target_id", "103");
        MyFansActivity activity = Robolectric.buildActivity(MyFansActivity.class).setup().get();
        idleUntil(() -> rows(activity, MyFansFragment.class).size() == 2);
        List<String> names = new ArrayList<>();
        for (Object row : rows(activity, MyFansFragment.class)) {
            names.add(((Fans) row).getUserName());
        }
        assertEquals(List.of("王强", "孙启航"), names);
    }

    @Test
    public void myInvestmentsListLeadingAndFollowingApart() {
        signIn(backend, "102");
        // Each pair is a product id and a leader flag. is_leader must be stored as a real boolean,
        // which add cannot do because it only puts strings.
        for (String[] investment : new String[][] {{"3", "true"}, {"4", "false"}}) {
            JSONObject row = new JSONObject();
            row.put("user_id", "102");
            row.put("product_id", investment[0]);
            row.put("is_leader", Boolean.parseBoolean(investment[1]));
            backend.store.list("investments").add(row);
        }
        MyInvestActivity activity = Robolectric.buildActivity(MyInvestActivity.class).setup().get();
        // Product 3 is led and product 4 is not, so each list must end up with exactly one row.
        idleUntil(() -> rows(activity, MyLeadingInvestFragment.class).size() == 1
                && rows(activity, MyFollowingInvestFragment.class).size() == 1);
        assertEquals("易购社区", ((Product) rows(activity, MyLeadingInvestFragment.class).get(0)).getTitle());
        assertEquals("闪电贷", ((Product) rows(activity, MyFollowingInvestFragment.class).get(0)).getTitle());
    }

    @Test
    public void vipPayEndsUnpaidAndTheUserStaysWithoutVip() {
        signIn(backend, "101");
        VipPageActivity activity = Robolectric.buildActivity(VipPageActivity.class).setup().get();
        WebView webView = (WebView) activity.findViewById(R.id.webView);
        String url = shadowOf(webView).getLastLoadedUrl();
        // The loaded URL is the VIP page address followed by the user id and a token, so only its
        // prefix is matched and the token is not checked.
        assertTrue(url.startsWith(ApiUrls.VIP_PAGE_URL + "&user_id=101&token="));

        activity.findViewById(R.id.payTv).performClick();
        // Tapping pay before the page reports it has finished only shows the loading toast.
        assertEquals(activity.getString(R.string.loading), ShadowToast.getTextOfLatestToast());

        // Robolectric's WebView does not load pages, so the client's onPageFinished is called
        // directly to let the next pay tap go further.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
        activity.findViewById(R.id.payTv).performClick();
        // The pay attempt ends with this toast, leaves the pay layout visible, and leaves the VIP
        // level unset both on the device and in the store's users row.
        assertEquals("未安装微信，无法支付", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pay_layout).getVisibility());
        assertFalse(AccountsManager.getInstance().hasVipLevel());
        assertEquals("0", backend.store.find("users", "user_id", "101").getString("vip_level"));
    }

    private static String text(MainActivity main, int id) {
        // Casts without a check, so the id must name a TextView in the main activity.
        return ((TextView) main.findViewById(id)).getText().toString();
    }
}
