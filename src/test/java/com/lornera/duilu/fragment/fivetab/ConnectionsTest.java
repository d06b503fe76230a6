/*
 * Opens the main activity's tab at index 2 under Robolectric and checks that the branch rows
 * appear and that tapping a row launches a screen listing the expected names. Each test loads the
 * backend's store and signs out first. It then opens the tab through connectionsTab, clicks a row,
 * and builds the launched activity from its recorded intent with startNext. Finally it polls that
 * activity's list with the await and names helpers borrowed from InvestmentTabTest until the rows
 * arrive.
 */
package com.lornera.duilu.fragment.fivetab;

import static com.lornera.duilu.fragment.invest.InvestmentTabTest.await;
import static com.lornera.duilu.fragment.invest.InvestmentTabTest.names;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lornera.duilu.R;
import com.lornera.duilu.activity.main.MainActivity;
import com.lornera.duilu.base.AccountsManager;
import com.lornera.duilu.server.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

/** The connections tab: member branches and their members, people lists by type. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionsTest {

    @Before
    public void setUp() {
        // Runs before every test so each one starts from the store's loaded rows and from a
        // logged-out account, whatever the previous test signed in.
        Backend.start().store.load();
        AccountsManager.getInstance().logout();
    }

    private static MainActivity connectionsTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.switchToTab(2);
        // Idling runs the work the tab switch queued on the main looper, so the tab's views exist
        // before any test looks them up.
        ShadowLooper.idleMainLooper();
        return main;
    }

    private static Activity startNext(Activity from) throws Exception {
        // Robolectric records started intents instead of starting them, so the recorded intent is
        // rebuilt into an activity of the named class with the same intent and its extras. If
        // nothing was started the intent is null and this throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
    }

    @Test
    public void tabShowsBranchesAndOpensABranchsMembers() throws Exception {
        MainActivity main = connectionsTab();
        View uPlus = main.findViewById(R.id.rl_youplushuiyuan);
        // The branch rows fill in after a load, so the test polls until the row is visible instead
        // of asserting at once.
        await(() -> uPlus.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_qiyefuwulianmeng).getVisibility());

        uPlus.performClick();
        Activity members = startNext(main);
        // The title is read on the launched screen, so the click must put enough into the intent
        // for that screen to show which branch was chosen.
        assertEquals("U+会员·杭州", ((TextView) members.findViewById(R.id.titleview_text_tv)).getText().toString());
        ListView list = (ListView) members.findViewById(R.id.listView);
        // names counts only attached rows, so this wait also covers the list being laid out.
        await(() -> names(list).size() == 2);
        assertEquals(List.of("王远山", "陈晨"), names(list));
    }

    @Test
    public void peopleListByType() throws Exception {
        MainActivity main = connectionsTab();
        // This row opens a list of people of one type; the same startNext and await steps follow
        // as for a branch.
        main.findViewById(R.id.rl_enterpriser).performClick();
        Activity people = startNext(main);
        ListView list = (ListView) people.findViewById(R.id.listView);
        await(() -> names(list).size() == 2);
        assertEquals(List.of("王强", "孙启航"), names(list));
    }
}
