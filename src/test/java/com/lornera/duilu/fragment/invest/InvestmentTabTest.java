/*
 * Checks the main activity's tab at index 1 under Robolectric. The investor and foundation lists
 * fill from the backend, and a foundation tap passes its fid. An investor tap starts login,
 * identity choice or investor detail depending on sign-in and role. It also holds the polling and
 * list-reading helpers that ConnectionsTest imports. setUp loads the store and signs out, so
 * inside a test only signIn changes the account state between clicks.
 */
package com.lornera.duilu.fragment.invest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.lornera.duilu.R;
import com.lornera.duilu.activity.investor.InvestorDetailActivity;
import com.lornera.duilu.activity.login.LoginActivity;
import com.lornera.duilu.activity.main.MainActivity;
import com.lornera.duilu.activity.setting.personal.IdentityChoiceActivity;
import com.lornera.duilu.base.AccountsManager;
import com.lornera.duilu.model.Foundation;
import com.lornera.duilu.model.Investor;
import com.lornera.duilu.model.UserBean;
import com.lornera.duilu.server.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The investment tab: investors and foundations from the stand-in; who may open an investor. */
@RunWith(RobolectricTestRunner.class)
public class InvestmentTabTest {

    /**
     * Kept so signIn can read user rows and have tokens issued by the same backend the screens
     * talk to.
     */
    private Backend backend;

    @Before
    public void setUp() {
        backend = Backend.start();
        backend.store.load();
        AccountsManager.getInstance().logout();
    }

    /**
     * Polls for up to 20 seconds: each round idles the main looper so posted callbacks run, then
     * sleeps 10 ms so work on other threads can finish. The condition is checked once more after
     * the loop, so one that turns true right at the deadline still passes, and one never met fails
     * with the message.
     */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue("the screen never showed the answer", condition.getAsBoolean());
    }

    public static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        // Only attached child views are read, so rows scrolled off screen are not counted, and a
        // child without a name_tv view is skipped.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = (TextView) list.getChildAt(i).findViewById(R.id.name_tv);
            if (name != null) {
                names.add(name.getText().toString());
            }
        }
        return names;
    }

    /** Signs a user of the stand-in in as the login screen does: the user and its token saved. */
    public static void signIn(Backend backend, String userId, String role) {
        UserBean user = new UserBean();
        user.setUserId(userId);
        user.setUserRole(role);
        // The name comes from the store's users row for userId, so userId has to be one the store
        // holds.
        user.setUserName(backend.store.find("users", "user_id", userId).getString("user_name"));
        user.setImageUrl("");
        user.setToken(backend.store.issueToken(userId));
        // The test below calls signIn twice with different roles and expects the second role to
        // decide the next click.
        AccountsManager.getInstance().saveUser(user);
    }

    /** The names of the rows a list holds (investors or foundations), shown or scrolled away. */
    static List<String> itemNames(ListView list) {
        List<String> names = new ArrayList<>();
        // Reads the adapter instead of child views, so rows outside the visible area are counted
        // too; items that are neither Investor nor Foundation are left out.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Investor) {
                names.add(((Investor) item).getName());
            } else if (item instanceof Foundation) {
                names.add(((Foundation) item).getName());
            }
        }
        return names;
    }

    /** The row view the list shows for a position (the investor list reads the clicked row's id). */
    static android.view.View row(ListView list, int position) {
        // getChildAt counts from the first visible row, so position 1 with first visible position
        // 0 gives child 1, and a position that is off screen gives null.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    @Test
    public void tabListsInvestorsAndFoundations() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.switchToTab(1);
        ShadowLooper.idleMainLooper();
        ViewPager pager = (ViewPager) main.findViewById(R.id.investment_list_viewpager);
        // The pager's first child holds the investor page; idling after the tab switch lets that
        // page attach before this lookup.
        ListView investors = (ListView) pager.getChildAt(0).findViewById(R.id.listView);
        await(() -> itemNames(investors).size() == 3);
        assertEquals(List.of("赵敏", "王远山", "赵芳"), itemNames(investors));

        // Moving to page 1 and idling lets the second page's view exist before pager.getChildAt(1)
        // reads it.
        pager.setCurrentItem(1);
        ShadowLooper.idleMainLooper();
        ListView foundations = (ListView) pager.getChildAt(1).findViewById(R.id.listView);
        await(() -> itemNames(foundations).size() == 2);
        assertEquals(List.of("对路天使基金", "远山资本"), itemNames(foundations));
        // A null view at position 0 clicks the first foundation, whose intent must carry fid 401.
        foundations.performItemClick(null, 0, 0);
        Intent foundation = shadowOf(main).getNextStartedActivity();
        assertEquals("401", foundation.getStringExtra("fid"));
    }

    @Test
    public void investorOpensOnlyForSignedInUserWithRole() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.switchToTab(1);
        ShadowLooper.idleMainLooper();
        // findViewById on the pager returns the first listView in its tree, which the test treats
        // as the investor list.
        ListView investors = (ListView) main.findViewById(R.id.investment_list_viewpager)
                .findViewById(R.id.listView);
        await(() -> itemNames(investors).size() == 3);

        // The second investor is clicked while signed out, so the login screen must be started.
        investors.performItemClick(row(investors, 1), 1, 1);
        assertEquals(LoginActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Signed in with role 0, the same click starts identity choice instead of the detail.
        signIn(backend, "101", "0");
        investors.performItemClick(row(investors, 1), 1, 1);
        assertEquals(IdentityChoiceActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // With role 3 the click opens investor detail, and the second row carries investor_id 301.
        signIn(backend, "101", "3");
        investors.performItemClick(row(investors, 1), 1, 1);
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(InvestorDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("301", detail.getStringExtra("investor_id"));
    }
}
