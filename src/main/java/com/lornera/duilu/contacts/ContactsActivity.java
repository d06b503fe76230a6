/*
 * Shows the user's friends, plus the user themself, in an expandable list grouped by
 * ContactsAdapter. A header above the list holds a filter box and links to the phone-contact and
 * followed-friend screens, and a side letter bar jumps to groups. onCreate reads the intent
 * extras, builds userList, then the views (the adapter needs userList), then the letter bar (it
 * needs the adapter and list). Typing filters userList by name substring or pinyin prefix and
 * hands the result to the adapter. Tapping a contact opens a private chat. When the screen was
 * opened for sharing, it instead sends one of three custom messages built from the ShareBean and
 * opens the chat when the send succeeds.
 */
package com.lornera.duilu.contacts;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lornera.duilu.R;
import com.lornera.duilu.activity.base.BaseActivity;
import com.lornera.duilu.base.AccountsManager;
import com.lornera.duilu.contacts.adapter.ContactsAdapter;
import com.lornera.duilu.contacts.pinyin.PinyinHelper;
import com.lornera.duilu.model.ShareBean;
import com.lornera.duilu.rongyun.RongUserInfo;
import com.lornera.duilu.rongyun.RongUserManager;
import com.lornera.duilu.rongyun.message.DeRecCollectionMessage;
import com.lornera.duilu.rongyun.message.DeRecommandFriendMessage;
import com.lornera.duilu.rongyun.message.DeRecommendProjectMessage;
import com.lornera.duilu.ui.TitleView;
import com.lornera.duilu.utils.AppUtils;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class ContactsActivity extends BaseActivity implements TextWatcher, View.OnClickListener, ExpandableListView.OnChildClickListener, TitleView.OnTitleClickListener
{
	private LinearLayout headerView;
	private EditText headerEditText;
	private RelativeLayout mobileFriendLayout;
	private RelativeLayout followFriendLayout;
	private ExpandableListView contactsListView;
	//返回用户列表
	private List<RongUserInfo> userList;
	private ContactsAdapter adapter;
	//存放并且转换名字
	private PinyinHelper pinyinHelper;
	private ImageView clearImage;
	private TitleView titleView;

	/**
	 * Its listener, set in initAssortView, reads the adapter's groups, so it is wired only after
	 * initViews has built the adapter.
	 */
	private AssortView assortView;// 右方快速定位布局

	/**
	 * True when opened with the "isFromShare" extra; decides whether a child tap opens a chat or
	 * sends the share, and is cleared on that tap.
	 */
	private boolean fromShare;
	/**
	 * Taken from the "shareBean" extra and read only while fromShare is true.
	 */
	private ShareBean shareBean;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contacts);
		readIntentData();
		// Must run before initViews, because the adapter is built from userList.
		loadContacts();
		initViews();
		initAssortView();
	}


	private void readIntentData()
	{
		shareBean = (ShareBean) getIntent().getSerializableExtra("shareBean");
		fromShare = getIntent().getBooleanExtra("isFromShare", false);
	}

	/**
	 * 加载从rongcloud获取到的好友信息
	 */
	private void loadContacts()
	{
		userList = new ArrayList<RongUserInfo>();

		// The current user's id is added to the friend ids, so the user is listed too; as a set,
		// an id already present is not repeated.
		HashSet<String> set = RongUserManager.getInstance().getFriendIds();
		set.add(AccountsManager.getInstance().getUserId());

		for (String string : set)
		{
			// One entry per id, in set iteration order; grouping and sorting are left to the
			// adapter.
			RongUserInfo rongUserInfo = RongUserManager.getInstance().getUserInfo(string);

				userList.add(rongUserInfo);

		}

	}
	/**
	 * 初始化视图
	 */
	private void initViews() {
		titleView = (TitleView) findViewById(R.id.title);
		contactsListView = (ExpandableListView) findViewById(R.id.contacts_listview);
		// Inflated without a parent and added as a list header below, so the filter box and links
		// scroll with the contacts.
		headerView = (LinearLayout) getLayoutInflater().inflate(
				R.layout.contacts_header, null);
		headerEditText = (EditText) headerView
				.findViewById(R.id.header_text_view);
		clearImage = (ImageView) headerView.findViewById(R.id.clear_img);
		mobileFriendLayout = (RelativeLayout) headerView
				.findViewById(R.id.rl_mobile_friend);
		followFriendLayout = (RelativeLayout) headerView
				.findViewById(R.id.rl_follow_friend);

		clearImage .setOnClickListener(this);
		mobileFriendLayout.setOnClickListener(this);
		followFriendLayout.setOnClickListener(this);
		titleView.setOnTitleClickListener(this);

		headerEditText.addTextChangedListener(this);

		// Added before setAdapter, which older Android list views require for header views.
		contactsListView.addHeaderView(headerView);
		assortView = (AssortView) findViewById(R.id.assortView);
		// 设置适配器
		adapter = new ContactsAdapter(this, userList);
		contactsListView.setAdapter(adapter);
		// Expands every group so all contacts are visible; filterContacts repeats this after each
		// change.
		int groupCount = adapter.getGroupCount();
		for (int i = 0; i < groupCount; i++) {
			contactsListView.expandGroup(i);
		}
		contactsListView.setOnChildClickListener(this);

		pinyinHelper = new PinyinHelper();
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
								int groupPosition, int childPosition, long id)
	{

		RongUserInfo user = (RongUserInfo) adapter.getChild(groupPosition, childPosition);
		if(!fromShare){
			RongIM.getInstance().startPrivateChat(this, user.getUserId(), "");
		}else{

			// Cleared before sending so that later taps open chats; each send method sets it back
			// to true if sending throws.
			fromShare = false;
			String role = shareBean.getRole();
			String isShare = shareBean.getMessageType();
			// A non-null role sends a friend recommendation; otherwise messageType "4" sends a
			// collection message, and anything else, including null, sends a project message. For
			// example, role null with messageType "4" takes the collection branch.
			if(role!=null){
				sendRecommendFriendMessage(user.getUserId(),shareBean.getTag(),shareBean.getTitle(),shareBean.getImgUrl(),shareBean.getContent(),shareBean.getRole());
			}else if(isShare != null && isShare.equals("4")){
				sendCollectionMessage(user.getUserId(),shareBean.getTag(),shareBean.getTitle(),shareBean.getImgUrl(),shareBean.getContent());
			}else{
				sendRecommendProjectMessage(user.getUserId(),shareBean.getTag(),shareBean.getImgUrl(),shareBean.getContent());
			}
		}


		// Returns false, so the tap is not reported as consumed.
		return false;
	}

	/**
	 * 初始化字母栏快速索引拖动监听
	 */
	private void initAssortView() {
		assortView.setOnAssortListener(new AssortView.OnAssortListener() {
			// Null while hidden; created by the first showLetterPopup and reused until
			// hideLetterPopup dismisses it.
			PopupWindow popupWindow;
			View assortViewCharactorLayout = LayoutInflater.from(
					ContactsActivity.this).inflate(R.layout.assortview_charactor_layout, null);
			TextView selectedCharactorTextView = (TextView) assortViewCharactorLayout
					.findViewById(R.id.character_text_view);

			@Override
			public void showLetterPopup(String string) {
				// indexOfKey gives -1 when no group has that letter; the list then stays where it
				// is, but the popup still shows the letter.
				int index = adapter.getAssortList().getGroupList().indexOfKey(string);
				if (index != -1) {
					contactsListView.setSelectedGroup(index);
				}
				if (popupWindow != null) {
					selectedCharactorTextView.setText(string);
				} else {
					// An 80dp square converted to pixels, shown centered on the decor view and not
					// focusable.
					int popupWdith = AppUtils.dipToPx(getApplicationContext(),
							80.0F);
					popupWindow = new PopupWindow(assortViewCharactorLayout,
							popupWdith, popupWdith, false);
					popupWindow.showAtLocation(getWindow().getDecorView(),
							Gravity.CENTER, 0, 0);
				}
				selectedCharactorTextView.setText(string);
			}

			@Override
			public void hideLetterPopup() {
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
				// Reset so the next touch on the bar builds and shows a fresh popup.
				popupWindow = null;
			}
		});
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
			case R.id.clear_img:
				headerEditText.setText("");
				break;
			case R.id.rl_mobile_friend:
				intent = new Intent(this, MobileFriendActivity.class);
				startActivity(intent);

					break;
			case R.id.rl_follow_friend:
				intent = new Intent(this, FollowFriendActivity.class);
				startActivity(intent);
					break;
				default:
					break;
		}
	}




	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
								  int after) {

	}

	@Override
	public void onTextChanged(CharSequence str, int start, int before,
							  int count) {
		// The clear icon is visible only while there is text.
		if (TextUtils.isEmpty(str)) {
			clearImage.setVisibility(View.GONE);
		} else {
			clearImage.setVisibility(View.VISIBLE);
		}
		// 输入框查询结果
		// 根据editText中的内容查找符合的内容
		filterContacts(str);

	}

	@Override
	public void afterTextChanged(Editable s)
	{

	}


	/**
	 * 根据editText中的内容查找符合的内容
	 * 过滤逻辑为名字包含输入内容，或者名字拼音以输入内容开头，符合的进行统计。
	 *
	 * @param str 输入内容
	 */
	private void filterContacts(CharSequence str) {
		// The lowercased copy is used only for the pinyin test; the name test uses the raw input,
		// so it is case-sensitive.
		String strLower = str.toString().toLowerCase();
		List<RongUserInfo> filterResults = new ArrayList<RongUserInfo>();
		// Empty input gives the adapter the full userList again.
		if (TextUtils.isEmpty(str)) {
			filterResults = userList;
		} else {
			for (RongUserInfo user : userList) {
				String name = user.getUserName();

				// Typing "Zh" gives strLower "zh": a name containing "Zh" matches, and so does any
				// name whose lowercased pinyin starts with "zh".
				if (name.contains(str)
						|| pinyinHelper.getPinyin(name)
						.toLowerCase().startsWith(strLower)) {
					filterResults.add(user);
				}
			}
		}
		// The adapter regroups the results, and all groups are expanded again so the filtered
		// contacts are shown open.
		adapter.setUsers(filterResults);
		int groupCount = adapter.getGroupCount();
		for (int i = 0; i < groupCount; i++) {
			contactsListView.expandGroup(i);
		}
	}

	/**
	 * Does nothing when the IM client is null. On success, the target's unread status is cleared
	 * and a private chat with them is opened. On failure or an exception, a toast is shown, and an
	 * exception also restores share mode.
	 */
	private void sendCollectionMessage(final String targetId, String dbid, String title, String url, String desc){
		try{
			if(RongIM.getInstance().getRongIMClient() != null){
				// The share tag becomes the message's id argument, and the bean's image URL
				// becomes its last argument.
				DeRecCollectionMessage collectionMessage = new DeRecCollectionMessage(title, dbid, "", desc, url);
				RongIM.getInstance().getRongIMClient().sendMessage(Conversation.ConversationType.PRIVATE, targetId, collectionMessage, "", "", new RongIMClient.SendMessageCallback() {
					@Override
					public void onSuccess(Object o) {
						// The callback result is cast to Integer and handed over, but the helper
						// does not use it.
						openChatAfterSend((Integer)o);
					}

					public void openChatAfterSend(Integer integer){
						RongIM.getInstance().getRongIMClient().clearMessagesUnreadStatus(Conversation.ConversationType.PRIVATE,targetId);
						RongIM.getInstance().startPrivateChat(ContactsActivity.this, targetId, "");
					}

					@Override
					public void onError(Integer integer, RongIMClient.ErrorCode errorCode) {
						showToast("发送失败");
					}
				});
			}
		}catch (Exception e){
			e.printStackTrace();
			// Restores share mode, so tapping a contact again retries the share instead of opening
			// a chat.
			fromShare = true;
			showToast("发送失败");
		}
	}

	/**
	 * Follows the same flow as sendCollectionMessage, but builds a friend-recommendation message
	 * whose id comes from the share tag and which also carries the role.
	 */
	private void sendRecommendFriendMessage(final String targetId, String friendId, String name, String head, String summary, String role){
		try{
			if(RongIM.getInstance().getRongIMClient() != null){
				DeRecommandFriendMessage friendMessage = new DeRecommandFriendMessage(name, friendId, head, summary, role);
				RongIM.getInstance().getRongIMClient().sendMessage(Conversation.ConversationType.PRIVATE, targetId, friendMessage, "", "", new RongIMClient.SendMessageCallback() {
					@Override
					public void onSuccess(Object o) {
						openChatAfterSend((Integer)o);
					}

					public void openChatAfterSend(Integer integer){
						RongIM.getInstance().getRongIMClient().clearMessagesUnreadStatus(Conversation.ConversationType.PRIVATE,targetId);
						RongIM.getInstance().startPrivateChat(ContactsActivity.this, targetId, "");
					}

					@Override
					public void onError(Integer integer, RongIMClient.ErrorCode errorCode) {
						showToast("发送失败");
					}
				});
			}
		}catch (Exception e){
			e.printStackTrace();
			fromShare = true;
			showToast("发送失败");
		}
	}

	/**
	 * Follows the same flow as sendCollectionMessage; the sender name comes from the logged-in
	 * account, and the title is read straight from shareBean.
	 */
	private void sendRecommendProjectMessage(final String targetId, String pid, String head, String summary){
		try{
			if(RongIM.getInstance().getRongIMClient() != null){
				DeRecommendProjectMessage projectMessage = new DeRecommendProjectMessage(AccountsManager.getInstance().getUser().getUserName(), pid, head, summary, shareBean.getTitle());
				RongIM.getInstance().getRongIMClient().sendMessage(Conversation.ConversationType.PRIVATE, targetId, projectMessage, "", "", new RongIMClient.SendMessageCallback() {
					@Override
					public void onSuccess(Object o) {
						openChatAfterSend((Integer)o);
					}

					public void openChatAfterSend(Integer integer){
						RongIM.getInstance().getRongIMClient().clearMessagesUnreadStatus(Conversation.ConversationType.PRIVATE,targetId);
						RongIM.getInstance().startPrivateChat(ContactsActivity.this, targetId, "");
					}

					@Override
					public void onError(Integer integer, RongIMClient.ErrorCode errorCode) {
						showToast("发送失败");
					}
				});
			}
		}catch (Exception e){
			e.printStackTrace();
			fromShare = true;
			showToast("发送失败");
		}
	}

	@Override
	public void onTitleClick(View view) {
		Intent intent = new Intent(this, AddFriendActivity.class);
		startActivity(intent);
	}
}
