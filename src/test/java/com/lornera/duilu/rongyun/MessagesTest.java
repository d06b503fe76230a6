/*
 * Drives the messaging screens under Robolectric against one Backend started for the class, with
 * the store reloaded and ImServer reset before each test. signIn stores a user as logged in and
 * connects RongInstance, then waits until the chat client reports that user, so a single test can
 * play both sides of a chat by signing in again as the other user. Screens are opened by building
 * activities from the intents that shadowOf(...).getNextStartedActivity captures, and rows are
 * read through list adapters. Answers arrive from other threads, so every check that depends on
 * them goes through idle or waitUntil, which run the main looper.
 */
package com.lornera.duilu.rongyun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lornera.duilu.R;
import com.lornera.duilu.activity.investor.InvestorDetailActivity;
import com.lornera.duilu.activity.main.MainActivity;
import com.lornera.duilu.activity.parser.UserParser;
import com.lornera.duilu.base.AccountsManager;
import com.lornera.duilu.contacts.ContactsActivity;
import com.lornera.duilu.contacts.MobileFriendActivity;
import com.lornera.duilu.contacts.adapter.ContactsAdapter;
import com.lornera.duilu.db.SystemMsgControl;
import com.lornera.duilu.fragment.fivetab.MessageFragment;
import com.lornera.duilu.model.ShareBean;
import com.lornera.duilu.model.UserBean;
import com.lornera.duilu.rongyun.activity.ConversationActivity;
import com.lornera.duilu.rongyun.activity.RequestChatDialogActivity;
import com.lornera.duilu.rongyun.activity.SystemMsgActivity;
import com.lornera.duilu.server.Backend;

import io.rong.imkit.RongIM;
import io.rong.imlib.ImServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * The messages tab and chat: a chat request reaching the other user and its acceptance, a
 * recommended project in the conversation, system messages, the contacts list and phone contact
 * matching — each through the app's screens, the chat stand-in and the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    private static Backend backend;

    @BeforeClass
    public static void startBackend() {
        backend = Backend.start();
    }

    @Before
    public void freshData() {
        backend.store.load();
        ImServer.reset();
    }

    @Test
    public void chatRequestReachesTheOtherUserAndAcceptingMakesFriends() throws Exception {
        // User 101 makes the request from the detail page of investor 103, who is not yet a
        // friend.
        signIn("101");
        // 李明 asks 赵敏 (not a friend) for a chat from her page.
        Activity investor = Robolectric.buildActivity(InvestorDetailActivity.class,
                new Intent().putExtra("investor_id", "103")).setup().get();
        idle();
        investor.findViewById(R.id.chat_button).performClick();
        // The chat button starts the request dialog for a result; Robolectric does not launch it,
        // so the test builds it from the captured intent.
        Intent dialogIntent = shadowOf(investor).getNextStartedActivityForResult().intent;
        Activity dialog = Robolectric.buildActivity(RequestChatDialogActivity.class, dialogIntent).setup().get();
        ((EditText) dialog.findViewById(R.id.input)).setText("想聊聊您的项目");
        dialog.findViewById(R.id.send).performClick();
        // Sending closes the dialog.
        assertTrue(dialog.isFinishing());
        // Hands RESULT_OK back to the detail page by hand, as the system would on the dialog
        // finishing; the test then waits until the store holds exactly one chat row.
        shadowOf(investor).receiveResult(dialogIntent, Activity.RESULT_OK, null);
        waitUntil(() -> backend.store.list("chats").size() == 1);

        // Signing in again connects the chat as the receiving user, in the same process.
        signIn("103");
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView conversations = conversationList((MainActivity) main, "李明");
        // In a conversation row, child 0 is the name with the unread count in brackets and child 1
        // is the last message's summary.
        assertEquals("李明 (1)", rowText(conversations, 0, 0));
        assertEquals("约谈请求消息", rowText(conversations, 0, 1));

        // performItemClick needs a row view, so one is made fresh from the adapter.
        conversations.performItemClick(conversations.getAdapter().getView(0, null, conversations), 0, 0);
        Intent chatIntent = shadowOf(main).getNextStartedActivity();
        // Resolves the intent through the package manager rather than reading its component, so
        // the check holds whether the intent names the class or only matches a filter.
        ResolveInfo target = main.getPackageManager().resolveActivity(chatIntent, 0);
        assertEquals(ConversationActivity.class.getName(), target.activityInfo.name);
        Activity chat = Robolectric.buildActivity(ConversationActivity.class, chatIntent).setup().get();
        idle();
        View request = messageRow(chat, 0);
        assertEquals("约谈请求", ((TextView) request.findViewById(R.id.title)).getText().toString());
        assertEquals("想聊聊您的项目", ((TextView) request.findViewById(R.id.msg)).getText().toString());
        Button accept = (Button) request.findViewById(R.id.accept);
        // Before acceptance, the request message shows an accept button; it must hide once
        // acceptance completes.
        assertEquals(View.VISIBLE, accept.getVisibility());

        accept.performClick();
        waitUntil(() -> accept.getVisibility() == View.GONE);
        // Acceptance must show both in the chat client's friend list and as a friends row in the
        // store, in either direction.
        assertTrue(RongInstance.getInstance().isFriend("101"));
        assertTrue(isFriendOnServer("101", "103"));

        // The requester hears of it when next connected: a system message, and 赵敏 among the friends.
        final SystemMsgControl control = SystemMsgControl.getInstance(RuntimeEnvironment.getApplication());
        // Clears local system messages and waits for the clear to show, so only the notice that
        // arrives on the next connection is counted.
        control.clearMessages();
        waitUntil(() -> control.queryMessages().isEmpty());
        signIn("101");
        // The requester learns of the acceptance only when it connects again, so both the new
        // friend and the single system message are waited for after signIn.
        waitUntil(() -> RongInstance.getInstance().isFriend("103") && control.queryMessages().size() == 1);
        assertEquals(3, control.queryMessages().get(0).getMsgType());
        assertEquals("赵敏接受了你的约谈请求", control.queryMessages().get(0).getMsgContent());
    }

    @Test
    public void friendsTypeAndSendTextInTheConversation() throws Exception {
        signIn("101");
        // The friend list fills in after connecting, so the test waits for friend 102 before
        // opening contacts.
        waitUntil(() -> RongInstance.getInstance().isFriend("102"));
        Activity contacts = Robolectric.buildActivity(ContactsActivity.class).setup().get();
        ExpandableListView friends = (ExpandableListView) contacts.findViewById(R.id.contacts_listview);
        // Child 0 of the W group is user 102; the recommended-project test checks that row by
        // name.
        int group = ((ContactsAdapter) friends.getExpandableListAdapter()).getAssortList().getGroupList().indexOfKey("W");
        ((ContactsActivity) contacts).onChildClick(friends, null, group, 0, 0);
        Activity chat = Robolectric.buildActivity(ConversationActivity.class,
                shadowOf(contacts).getNextStartedActivity()).setup().get();
        // The conversation view's first child holds the message list at index 0 (see messageRow)
        // and the input bar at index 1, whose children are the text field and then the send
        // button.
        ViewGroup bar = (ViewGroup) ((ViewGroup) ((ViewGroup) chat.findViewById(R.id.im_conversation)).getChildAt(0)).getChildAt(1);
        EditText input = (EditText) bar.getChildAt(0);
        bar.getChildAt(1).performClick();
        idle();
        // A send with empty input must create no conversation on the client.
        assertTrue(RongIM.getInstance().getRongIMClient().getConversationTargetIds().isEmpty());
        input.setText("明天下午三点见");
        bar.getChildAt(1).performClick();
        // The input clears once the text has been sent; only then is the first message row
        // checked.
        waitUntil(() -> "".equals(input.getText().toString()));
        assertEquals("明天下午三点见", ((TextView) ((ViewGroup) messageRow(chat, 0)).getChildAt(0)).getText().toString());

        // Signing in as the receiver must show the same text as the last message of the one
        // conversation row, and in that conversation.
        signIn("102");
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView conversations = conversationList((MainActivity) main, "李明");
        assertEquals("明天下午三点见", rowText(conversations, 0, 1));
        conversations.performItemClick(conversations.getAdapter().getView(0, null, conversations), 0, 0);
        Activity other = Robolectric.buildActivity(ConversationActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        idle();
        assertEquals("明天下午三点见", ((TextView) ((ViewGroup) messageRow(other, 0)).getChildAt(0)).getText().toString());
    }

    @Test
    public void aRejectedChatTokenIsReplacedAndTheConnectRetried() throws Exception {
        signIn("102");
        // The token RongApi holds for 102 after a normal sign-in, kept to compare with the one
        // held after reconnecting.
        String stale = RongApi.getRongToken("102");
        assertFalse(stale.isEmpty());
        RongIM.getInstance().logout();
        ImServer.getToken("102", true);

        // After logout and a new server token, connect must still end with 102 signed in, RongApi
        // holding a token that differs from the stale one and equals ImServer's current token.
        RongInstance.getInstance().connect();
        waitUntil(() -> RongIM.getInstance().getRongIMClient() != null);
        assertEquals("102", RongIM.getInstance().getRongIMClient().getCurrentUserId());
        assertFalse(stale.equals(RongApi.getRongToken("102")));
        assertEquals(ImServer.getToken("102", false), RongApi.getRongToken("102"));
    }

    @Test
    public void recommendedProjectShowsInTheConversation() throws Exception {
        signIn("101");
        waitUntil(() -> RongInstance.getInstance().isFriend("102"));
        ShareBean share = new ShareBean();
        share.setTag("p-1");
        share.setTitle("智能仓储机器人");
        share.setContent("仓储物流自动化解决方案");
        // The card is sent with an empty image URL.
        share.setImgUrl("");
        // isFromShare with a ShareBean opens contacts for choosing who receives the project card
        // rather than for a plain chat.
        Activity contacts = Robolectric.buildActivity(ContactsActivity.class, new Intent()
                .putExtra("shareBean", share).putExtra("isFromShare", true)).setup().get();
        ExpandableListView list = (ExpandableListView) contacts.findViewById(R.id.contacts_listview);
        ContactsAdapter adapter = (ContactsAdapter) list.getExpandableListAdapter();
        int group = adapter.getAssortList().getGroupList().indexOfKey("W");
        assertEquals("王强", ((RongUserInfo) adapter.getChild(group, 0)).getUserName());
        ((ContactsActivity) contacts).onChildClick(list, null, group, 0, 0);

        // The chat screen's intent is queued only some time after the child click, so the test
        // waits until one is queued before taking it.
        waitUntil(() -> shadowOf(contacts).peekNextStartedActivity() != null);
        Intent chatIntent = shadowOf(contacts).getNextStartedActivity();
        // The chosen friend's id travels as the targetId query parameter of the intent's data URI,
        // not as an extra.
        assertEquals("102", chatIntent.getData().getQueryParameter("targetId"));
        Activity chat = Robolectric.buildActivity(ConversationActivity.class, chatIntent).setup().get();
        idle();
        View card = messageRow(chat, 0);
        assertEquals("你推荐了项目", ((TextView) card.findViewById(R.id.title)).getText().toString());
        assertEquals("仓储物流自动化解决方案", ((TextView) card.findViewById(R.id.content)).getText().toString());
        // Unlike a chat request, the project card shows no accept button.
        assertEquals(View.GONE, card.findViewById(R.id.accept).getVisibility());
    }

    @Test
    public void systemMessageIsStoredListedAndDeleted() throws Exception {
        signIn("102");
        // What following someone sends them (InvestorDetailActivity): a friend request message.
        SystemMsgManager.getInstance().sendFriendRequest("王强关注了你", "102", "101", null);
        idle();

        final SystemMsgControl control = SystemMsgControl.getInstance(RuntimeEnvironment.getApplication());
        control.clearMessages();
        waitUntil(() -> control.queryMessages().isEmpty());
        signIn("101");
        waitUntil(() -> control.queryMessages().size() == 1);
        // It counts as unread until the system message screen has been shown; the wait below
        // checks that showing the list marks it read.
        assertEquals(1, control.getUnreadCount());

        Activity screen = Robolectric.buildActivity(SystemMsgActivity.class).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.message_list);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("王强关注了你", ((TextView) row.findViewById(R.id.content)).getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.empty).getVisibility());
        waitUntil(() -> control.getUnreadCount() == 0);

        // A long press opens a confirmation dialog; only its OK button deletes the message, from
        // the list and from local storage.
        list.getOnItemLongClickListener().onItemLongClick(list, row, 0, 0);
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.ok_btn).performClick();
        waitUntil(() -> list.getAdapter().getCount() == 0);
        assertTrue(control.queryMessages().isEmpty());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.empty).getVisibility());
        // With no messages left, the empty view shows and the clear button hides.
        assertEquals(View.GONE, screen.findViewById(R.id.clear).getVisibility());
    }

    @Test
    public void contactsListFriendsGroupedByLetter() throws Exception {
        signIn("101");
        // Waits for friend 202 so the contacts list is built after the friends have arrived.
        waitUntil(() -> RongInstance.getInstance().isFriend("202"));
        Activity contacts = Robolectric.buildActivity(ContactsActivity.class).setup().get();
        ExpandableListView list = (ExpandableListView) contacts.findViewById(R.id.contacts_listview);
        ContactsAdapter adapter = (ContactsAdapter) list.getExpandableListAdapter();
        // Groups are listed by letter, joined with spaces; the fresh data has no friend under Z,
        // and user 103 is not a friend.
        assertEquals("C L W", groups(adapter));
        int l = adapter.getAssortList().getGroupList().indexOfKey("L");
        assertEquals("李明", ((RongUserInfo) adapter.getChild(l, 0)).getUserName());
        // Within the L group the order is as asserted: user 101's name first, then the other L
        // friend.
        assertEquals("林小象", ((RongUserInfo) adapter.getChild(l, 1)).getUserName());
        assertEquals(-1, adapter.getAssortList().getGroupList().indexOfKey("Z"));
        assertFalse(RongInstance.getInstance().isFriend("103"));

        // Typing filters by name or by the start of its pinyin.
        ((EditText) list.findViewById(R.id.header_text_view)).setText("lin");
        // "lin" leaves a single group holding a single friend, so group 0 is L and has one child.
        assertEquals("L", groups(adapter));
        assertEquals(1, adapter.getChildrenCount(0));
        ((EditText) list.findViewById(R.id.header_text_view)).setText("王");
        assertEquals("W", groups(adapter));
    }

    @Test
    public void matchingPhoneContactsMarksRegisteredOnes() throws Exception {
        // Registers PhoneContacts under the contacts authority, so the screen's phone contact
        // query reads its rows.
        Robolectric.setupContentProvider(PhoneContacts.class, "com.android.contacts");
        signIn("101");
        Activity screen = Robolectric.buildActivity(MobileFriendActivity.class).setup().get();
        screen.findViewById(R.id.bt_upload_mobile).performClick();
        ListView list = (ListView) screen.findViewById(R.id.list_mobile_friend);
        // The list has the search box as its header.
        waitUntil(() -> list.getAdapter().getCount() == 4);
        // Position 0 is the header, so 1 to 3 are the listed contacts; one of the provider's four
        // contacts is left out of the list.
        View friend = list.getAdapter().getView(1, null, list);
        View registered = list.getAdapter().getView(2, null, list);
        View stranger = list.getAdapter().getView(3, null, list);
        assertEquals("王强的手机", text(friend, R.id.friend_name));
        // A matched contact shows the app user's name with the "对路:" prefix; an existing friend
        // shows the added status, a registered non-friend an add button, and a stranger no app
        // name.
        assertEquals("对路:王强", text(friend, R.id.duiluname));
        assertEquals("已添加", text(friend, R.id.textStatus));
        assertEquals("对路:赵敏", text(registered, R.id.duiluname));
        assertEquals("添加", text(registered, R.id.buttonStatus));
        assertEquals("", text(stranger, R.id.duiluname));

        registered.findViewById(R.id.buttonStatus).performClick();
        // After pressing add, the row's status turns to waiting for verification, and the store
        // gains a friend request addressed to user 103.
        waitUntil(() -> "等待验证".equals(text(list.getAdapter().getView(2, null, list), R.id.textStatus)));
        assertNotNull(backend.store.find("friend_requests", "to", "103"));
    }

    /** The phone's contacts: a friend, a registered user (number in +86 form) and a stranger. */
    public static class PhoneContacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Builds the cursor from the caller's projection but fills rows by position, so it
            // needs a three-column projection in the order name, number, id; MatrixCursor.addRow
            // throws IllegalArgumentException on any other column count. Selection and sort are
            // ignored.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{"王强的手机", "138 0000 0002", "1"});
            cursor.addRow(new Object[]{"赵敏", "+86 138-0000-0003", "2"});
            cursor.addRow(new Object[]{"老同学", "13912345678", "3"});
            cursor.addRow(new Object[]{"座机", "010-12345678", "4"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Read-only: type lookups and every write do nothing and report nothing changed.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Signs the user in as the login screen does, and connects the chat. */
    private static void signIn(final String userId) throws Exception {
        // Works on a copy, so the token is never written into the store's own user row.
        JSONObject data = (JSONObject) backend.store.find("users", "user_id", userId).clone();
        // A token issued by the backend, in the shape a login answer carries, is filled into the
        // user along with the row's fields.
        data.put("token", backend.store.issueToken(userId));
        UserBean user = new UserBean();
        UserParser.fillUser(data, user);
        AccountsManager.getInstance().saveUser(user);
        RongInstance.getInstance().connect();
        // Waits until the client reports this very user, so a connection left from an earlier
        // signIn as someone else does not count.
        waitUntil(() -> RongIM.getInstance().getRongIMClient() != null
                && userId.equals(RongIM.getInstance().getRongIMClient().getCurrentUserId()));
        idle();
    }

    /**
     * A friendship is stored as one row, so both directions of user_id and friend_id are checked.
     */
    private static boolean isFriendOnServer(String a, String b) {
        for (Object row : backend.store.list("friends")) {
            JSONObject friendship = (JSONObject) row;
            if ((a.equals(friendship.getString("user_id")) && b.equals(friendship.getString("friend_id")))
                    || (b.equals(friendship.getString("user_id")) && a.equals(friendship.getString("friend_id")))) {
                return true;
            }
        }
        return false;
    }

    private static String groups(ContactsAdapter adapter) {
        StringBuilder letters = new StringBuilder();
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            // No space goes before the first letter: groups C, L and W give "C L W".
            letters.append(i == 0 ? "" : " ").append(adapter.getGroup(i));
        }
        return letters.toString();
    }

    /**
     * Builds a fresh view for the row and reads the TextView at the given child index.
     */
    private static String rowText(ListView list, int row, int child) {
        ListAdapter adapter = list.getAdapter();
        ViewGroup view = (ViewGroup) adapter.getView(row, null, list);
        return ((TextView) view.getChildAt(child)).getText().toString();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The messages tab's conversation list, once its one row shows the named user. */
    private static ListView conversationList(MainActivity main, String name) throws Exception {
        // Tab 3 is the messages tab; the MessageFragment is then found among the fragments
        // attached to the activity, and the last match wins.
        main.switchToTab(3);
        idle();
        MessageFragment messages = null;
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MessageFragment) messages = (MessageFragment) f;
        }
        assertNotNull(messages);
        final MessageFragment tab = messages;
        // Waits until the list exists, has exactly one row and that row starts with the named
        // user.
        waitUntil(() -> tab.getScrollableList() != null && tab.getScrollableList().getCount() == 1
                && rowText(tab.getScrollableList(), 0, 0).startsWith(name));
        return tab.getScrollableList();
    }

    /** The conversation screen's message row, as its list shows it (above the input bar). */
    private static View messageRow(Activity chat, int position) {
        ViewGroup conversation = (ViewGroup) ((ViewGroup) chat.findViewById(R.id.im_conversation)).getChildAt(0);
        ListView list = (ListView) conversation.getChildAt(0);
        assertTrue(list.getAdapter().getCount() > position);
        // getChildAt counts laid-out rows from the top, so it matches the adapter position only
        // while the list is unscrolled; the laid-out row is preferred so clicks reach a view the
        // screen shows, and a fresh adapter view is the fallback.
        View row = list.getChildAt(position);
        return row != null ? row : list.getAdapter().getView(position, null, list);
    }

    private static void idle() throws InterruptedException {
        // Five rounds, each advancing the main looper's clock 100 ms and running whatever falls
        // due, with a short real sleep for other threads.
        for (int i = 0; i < 5; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    /** Idles the main looper until the condition holds (answers come from other threads). */
    private static void waitUntil(Callable<Boolean> condition) throws Exception {
        // A 10 second real-time limit; the condition is checked before the first idle, so one
        // already true returns at once.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }
}
