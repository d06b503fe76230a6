/*
 * Tests FoundationDetailActivity under Robolectric with a fresh Backend and reloaded store for
 * each test, and no user signed in unless a test calls InvestmentTabTest.signIn. open builds the
 * activity from the intent that IntentHelper.openUserDetail starts for user type "4", so the
 * routing is exercised too. await waits until the name text shows, which marks the detail as
 * loaded before other views are read. Tests cover the members grid and project lists, following
 * and unfollowing through the confirm dialog, a failed load leaving recommend and chat inert, and
 * retrying a follow after the server refused the token.
 */
package com.lornera.duilu.activity.foundation;

import static com.lornera.duilu.fragment.invest.InvestmentTabTest.await;
import static com.lornera.duilu.fragment.invest.InvestmentTabTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.lornera.duilu.R;
import com.lornera.duilu.activity.investor.InvestorDetailActivity;
import com.lornera.duilu.base.AccountsManager;
import com.lornera.duilu.model.UserBean;
import com.lornera.duilu.server.Backend;
import com.lornera.duilu.utils.IntentHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A foundation's page: its members and projects; following and unfollowing it. */
@RunWith(RobolectricTestRunner.class)
public class FoundationDetailTest {

    /**
     * Started per test in setUp, so each test gets its own Backend and store.
     */
    private Backend backend;

    @Before
    public void setUp() {
        backend = Backend.start();
        backend.store.load();
        // Logging out makes tests that never sign in view the page as a guest.
        AccountsManager.getInstance().logout();
    }

    /** Opens the foundation the way the user route does (user type "4"). */
    private static FoundationDetailActivity open(String fid) {
        // openUserDetail is given the application as its context, so the started intent is read
        // from the application's shadow.
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        IntentHelper.openUserDetail(app, fid, "4");
        Intent intent = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(FoundationDetailActivity.class, intent).setup().get();
    }

    @Test
    public void detailShowsMembersAndProjects() throws Exception {
        FoundationDetailActivity detail = open("401");
        TextView name = (TextView) detail.findViewById(R.id.name_tv);
        // The name appears only after the detail request returns, so every later assertion waits
        // on it.
        await(() -> name.getText().toString().equals("对路天使基金"));
        GridView members = (GridView) detail.findViewById(R.id.foundation_gridview);
        // Foundation 401 has two members in the loaded data.
        assertEquals(2, members.getAdapter().getCount());
        // one row and one divider per project
        assertEquals(2, ((ViewGroup) detail.findViewById(R.id.lead_investing_product_list)).getChildCount());
        assertEquals(2, ((ViewGroup) detail.findViewById(R.id.invested_list)).getChildCount());
        ViewGroup followed = (ViewGroup) detail.findViewById(R.id.follow_product_list);
        // Each child of follow_product_list is a project row, and the first one's title names the
        // followed project.
        assertEquals("小象编程", ((TextView) followed.getChildAt(0).findViewById(R.id.product_title_tv))
                .getText().toString());

        // Clicking the first member opens that member's person page, passing investor_id 301.
        members.performItemClick(members.getChildAt(0), 0, 0);
        Intent member = shadowOf(detail).getNextStartedActivity();
        assertEquals(InvestorDetailActivity.class.getName(), member.getComponent().getClassName());
        assertEquals("301", member.getStringExtra("investor_id"));
    }

    @Test
    public void followThenUnfollowAFoundation() throws Exception {
        // Signs in user 101 with role "3", so the follow request carries a token the store
        // accepts.
        signIn(backend, "101", "3");
        FoundationDetailActivity detail = open("401");
        TextView name = (TextView) detail.findViewById(R.id.name_tv);
        await(() -> name.getText().toString().equals("对路天使基金"));
        Button follow = (Button) detail.findViewById(R.id.follow_button);

        follow.performClick();
        // The label changes only after the server accepts the follow.
        await(() -> follow.getText().toString().equals("已关注"));
        // The follow row stores the foundation's id as target_id.
        assertEquals("401", backend.store.list("user_follows").getJSONObject(0).getString("target_id"));

        follow.performClick();
        // Unfollowing asks for confirmation first; clicking ok in the latest dialog sends the
        // request.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
        await(() -> follow.getText().toString().equals("+ 关注"));
        // Unfollowing removes the row rather than marking it.
        assertTrue(backend.store.list("user_follows").isEmpty());
    }

    /** When the detail fails to load, recommend and chat do nothing instead of crashing. */
    @Test
    public void recommendAndChatWaitForTheDetail() throws Exception {
        // For id 499 the detail request fails, which the network-error loading tips confirm.
        FoundationDetailActivity detail = open("499");
        TextView tips = (TextView) detail.findViewById(R.id.loading_tips);
        await(() -> tips.getText().toString().equals(detail.getString(R.string.loading_tips_net_error)));

        detail.findViewById(R.id.recommend_button).performClick();
        detail.findViewById(R.id.chat_button).performClick();
        // Neither click starts an activity or finishes the page, because both need the loaded
        // detail.
        assertNull(shadowOf(detail).getNextStartedActivity());
        assertFalse(detail.isFinishing());
    }

    /** A follow the server refuses leaves the button working, so the next tap follows. */
    @Test
    public void aRefusedFollowCanBeTriedAgain() throws Exception {
        signIn(backend, "101", "3");
        FoundationDetailActivity detail = open("401");
        TextView name = (TextView) detail.findViewById(R.id.name_tv);
        await(() -> name.getText().toString().equals("对路天使基金"));
        // Replaces the saved token with one the server refuses, keeping the real one to restore.
        UserBean user = AccountsManager.getInstance().getUser();
        String token = user.getToken();
        user.setToken("expired");
        AccountsManager.getInstance().saveUser(user);
        Button follow = (Button) detail.findViewById(R.id.follow_button);

        follow.performClick();
        // Waiting for the "请先登录" toast ensures the refused request has completed before the real
        // token goes back.
        await(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
        user.setToken(token);
        AccountsManager.getInstance().saveUser(user);
        // This tap follows only if the refusal left the button enabled and in its unfollowed
        // state.
        follow.performClick();
        await(() -> follow.getText().toString().equals("已关注"));
    }
}
