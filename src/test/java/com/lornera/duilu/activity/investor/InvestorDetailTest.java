/*
 * Tests a person's page and the recommend-project screen under Robolectric, with a fresh Backend
 * and reloaded store for each test. The user stays logged out until signIn is called. Profile data
 * arrives asynchronously, so tests wait for the name text before reading other fields. The follow
 * test checks the user_follows rows the store holds after following and after unfollowing. The
 * recommend test connects RongIM as user 101, picks a project on RecommendProductActivity and
 * reads the sent private message back from the client's history.
 */
package com.lornera.duilu.activity.investor;

import static com.lornera.duilu.fragment.invest.InvestmentTabTest.await;
import static com.lornera.duilu.fragment.invest.InvestmentTabTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lornera.duilu.R;
import com.lornera.duilu.base.AccountsManager;
import com.lornera.duilu.rongyun.message.DeRecommendProjectMessage;
import com.lornera.duilu.server.Backend;

import io.rong.imkit.RongIM;
import io.rong.imlib.ImServer;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

/** A person's page: profile and followed projects, follow and unfollow, recommending a project. */
@RunWith(RobolectricTestRunner.class)
public class InvestorDetailTest {

    private Backend backend;

    @Before
    public void setUp() {
        backend = Backend.start();
        backend.store.load();
        AccountsManager.getInstance().logout();
    }

    /**
     * The person's id goes in the "investor_id" extra, the same key FoundationDetailTest sees when
     * a member is clicked.
     */
    private static InvestorDetailActivity open(String userId) {
        Intent intent = new Intent();
        intent.putExtra("investor_id", userId);
        return Robolectric.buildActivity(InvestorDetailActivity.class, intent).setup().get();
    }

    /**
     * Reads a TextView's current text as a String, so it can be compared with equals.
     */
    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void detailShowsDataAndFollowedProjects() throws Exception {
        InvestorDetailActivity detail = open("301");
        await(() -> text(detail, R.id.name_tv).equals("王远山"));
        assertEquals("远山资本", text(detail, R.id.company_tv));
        assertEquals("合伙人", text(detail, R.id.post_tv));
        assertTrue(text(detail, R.id.company_description_tv).startsWith("远山资本是一家"));
        ViewGroup products = (ViewGroup) detail.findViewById(R.id.follow_product_list);
        // one row and one divider per followed project
        assertEquals(4, products.getChildCount());
        assertEquals("小象编程", ((TextView) products.getChildAt(2).findViewById(R.id.product_title_tv))
                .getText().toString());
        // Clicking that row opens the project's page with product_id "2".
        products.getChildAt(2).performClick();
        assertEquals("2", shadowOf(detail).getNextStartedActivity().getStringExtra("product_id"));
    }

    @Test
    public void followThenUnfollowChangesTheStandInsState() throws Exception {
        // Signed in as 101 with role "3"; follows are stored under this user id.
        signIn(backend, "101", "3");
        InvestorDetailActivity detail = open("301");
        Button follow = (Button) detail.findViewById(R.id.follow_button);
        await(() -> text(detail, R.id.name_tv).equals("王远山"));

        follow.performClick();
        await(() -> follow.getText().toString().equals("已关注"));
        // Exactly one row exists after the follow, pairing 101 as follower with 301 as target.
        assertEquals(1, backend.store.list("user_follows").size());
        JSONObject row = backend.store.list("user_follows").getJSONObject(0);
        assertEquals("101", row.getString("user_id"));
        assertEquals("301", row.getString("target_id"));

        follow.performClick();
        // Unfollowing needs confirmation; the dialog's ok button sends the request.
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.ok_btn).performClick();
        await(() -> follow.getText().toString().equals("+ 关注"));
        assertTrue(backend.store.list("user_follows").isEmpty());
    }

    @Test
    public void recommendingAProjectSendsItToThePerson() throws Exception {
        signIn(backend, "101", "3");
        // Adds a followed project for 101 straight into the store, so the recommend list has
        // exactly one project to offer.
        JSONObject follow = new JSONObject();
        follow.put("user_id", "101");
        follow.put("product_id", "1");
        backend.store.list("product_follows").add(follow);
        // Connects the IM client as 101 so the recommendation can be sent. The callbacks ignore
        // the outcome; the history check below shows whether sending worked.
        RongIM.connect(ImServer.getToken("101", false), new RongIMClient.ConnectCallback() {
            @Override
            public void onSuccess(String userId) {
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
            }

            @Override
            public void onTokenIncorrect() {
            }
        });

        Intent intent = new Intent();
        // Recipient id and name come in as extras, so the message goes to user 301.
        intent.putExtra("user_id", "301");
        intent.putExtra("user_name", "王远山");
        RecommendProductActivity recommend = Robolectric.buildActivity(RecommendProductActivity.class, intent)
                .setup().get();
        ListView list = (ListView) recommend.findViewById(R.id.listView);
        await(() -> list.getAdapter().getCount() == 2); // the project and the footer
        // Selects the only project before confirming with ok.
        list.performItemClick(list.getChildAt(0), 0, 0);
        recommend.findViewById(R.id.ok_btn).performClick();
        // One idle of the main looper lets the send and the finish run.
        ShadowLooper.idleMainLooper();
        assertTrue(recommend.isFinishing());

        // Reads the private conversation with 301 to confirm that exactly one message went out.
        List<Message> sent = RongIM.getInstance().getRongIMClient()
                .getHistoryMessages(Conversation.ConversationType.PRIVATE, "301");
        assertEquals(1, sent.size());
        DeRecommendProjectMessage message = (DeRecommendProjectMessage) sent.get(0).getContent();
        // The message's encoded content is UTF-8 JSON whose projectId names the recommended
        // project.
        assertEquals("1", JSONObject.parseObject(new String(message.encode(), "UTF-8")).getString("projectId"));
    }
}
