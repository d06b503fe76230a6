/*
 * Lets the user upload the phone's contacts, match them against app accounts, and act on each
 * match. A tap on the upload button, a retry, or any visit after the first starts uploadContacts.
 * That reads phone numbers on a worker thread and hands them back through contactsHandler to the
 * main thread. There buildContactList normalises and serialises them, and postContacts sends them
 * to ApiClient.matchContacts. The returned beans fill netFriends, which MobileFriendAdapter shows
 * and the header search box narrows; row buttons add, accept or invite by SMS, and each success
 * rewrites the shared bean's status through updateFriendStatus so the row redraws.
 */
package com.lornera.duilu.contacts;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.lornera.duilu.R;
import com.lornera.duilu.activity.base.BaseActivity;
import com.lornera.duilu.api.ApiClient;
import com.lornera.duilu.network.ResponseCallback;
import com.lornera.duilu.base.AccountsManager;
import com.lornera.duilu.contacts.pinyin.PinyinHelper;
import com.lornera.duilu.model.HttpResponse;
import com.lornera.duilu.model.MobileFriendBean;
import com.lornera.duilu.model.MobileFriendNetBean;
import com.lornera.duilu.model.UserBean;
import com.lornera.duilu.rongyun.RongUserManager;
import com.lornera.duilu.rongyun.message.DeAddFriendRequestMessage;
import com.lornera.duilu.rongyun.message.DeRecommendHintMessage;
import com.lornera.duilu.ui.CommonLoadingView;
import com.lornera.duilu.ui.ConfirmDialog3;
import com.lornera.duilu.ui.TitleView;
import com.lornera.duilu.ui.VipHeadImageView;
import com.lornera.duilu.utils.NetworkUtils;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MobileFriendActivity extends BaseActivity implements View.OnClickListener {

  /**
   * Column order matters because readContacts reads these by index: 0 is the name, 1 the number
   * and 2 the raw contact id.
   */
  public static final String[] CONTACT_PROJECTION = {ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                                                     ContactsContract.CommonDataKinds.Phone.NUMBER,
                                                     ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID};

  private TitleView titleView;
  private RelativeLayout contentLayout;
  private ListView friendListView;
  private Button uploadButton;

  private MobileFriendAdapter adapter;
  /**
   * Server-matched rows. The adapter is built on this same list object, so postContacts refills it
   * in place instead of replacing it.
   */
  private List<MobileFriendNetBean> netFriends = new ArrayList<>();
  /**
   * Contacts with a usable number from the last read, kept so getMobileById can map a row's id
   * back to the phone number that was sent.
   */
  private List<MobileFriendBean> contactFriends = new ArrayList<>();
  private LinearLayout headerLayout;
  private EditText headerEditText;
  private ImageView clearImage;
  private PinyinHelper pinyinHelper;
  private CommonLoadingView loadingView;
  private ConfirmDialog3 loadingDialog;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_mobile_friends);
    titleView = (TitleView) findViewById(R.id.title);
    contentLayout = (RelativeLayout) findViewById(R.id.rl_mobile_content);
    uploadButton = (Button) findViewById(R.id.bt_upload_mobile);
    uploadButton.setOnClickListener(this);
    friendListView = (ListView) findViewById(R.id.list_mobile_friend);
    // The adapter starts out holding netFriends itself, which stays empty until the first
    // successful match.
    adapter = new MobileFriendAdapter(netFriends, this);
    friendListView.setAdapter(adapter);
    pinyinHelper = new PinyinHelper();
    headerLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.mobile_header, null);
    headerEditText = (EditText) headerLayout.findViewById(R.id.header_text_view);
    clearImage = (ImageView) headerLayout.findViewById(R.id.clear_img);
    // The search box sits in a list header, so it scrolls together with the rows.
    friendListView.addHeaderView(headerLayout);
    loadingDialog = new ConfirmDialog3(this, R.style.dialog);
    initSearchWatcher();
    loadingView = (CommonLoadingView) findViewById(R.id.common_loading_view);
    loadingView.setOnRetryListener(new CommonLoadingView.OnRetryListener() {
      @Override
      public void onRetry() {
        uploadContacts();
      }
    });


    // Runs last, since uploadContacts uses loadingView and the list views set above.
    checkFirstIn();
  }

  // 判断自己的应用是不是第一次打开，在onCreate里添加处理

  private void checkFirstIn() {

    // On the first visit only the flag is stored and nothing is uploaded, which leaves the upload
    // button to start it; every later visit uploads at once.
    Boolean isFirstIn = false;
    SharedPreferences pref = getSharedPreferences("MobileFriendActivity", MODE_PRIVATE);
    // 取得相应的值，如果没有该值，说明还未写入，用true作为默认值
    isFirstIn = pref.getBoolean("isFirstIn", true);
    // 不是第一次进入则直接同步通讯录，否则只记录已进入过
    if (!isFirstIn) {
      uploadContacts();
    } else {
      SharedPreferences.Editor editor = pref.edit();
      editor.putBoolean("isFirstIn", false);
      // commit writes synchronously, so the flag is saved before the activity goes on.
      editor.commit();
    }

  }

  private void initSearchWatcher() {
    // 添加TextWatcher 来根据输入实时查询
    headerEditText.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (TextUtils.isEmpty(s)) {
          clearImage.setVisibility(View.GONE);
        } else {
          clearImage.setVisibility(View.VISIBLE);
        }
        // Filtering runs on every keystroke and rebuilds the shown list from netFriends each time.
        filterFriends(s);
      }

      @Override
      public void afterTextChanged(Editable s) {

      }
    });
  }

  private void filterFriends(CharSequence s) {
    String filterPenyin = s.toString().toLowerCase();
    List<MobileFriendNetBean> filterList = new ArrayList<>();
    // An empty query hands the adapter netFriends itself again, so later in-place refills of
    // netFriends show up on screen.
    if (TextUtils.isEmpty(s)) {
      filterList = netFriends;
    } else {
      for (MobileFriendNetBean user : netFriends) {
        // 根据汉字或拼音匹配
        String name = nullToEmpty(user.getName());
        // A row matches when its name contains the raw query, or when the lowercased pinyin of the
        // name starts with the lowercased query.
        if (name.contains(s) || pinyinHelper.getPinyin(name).toLowerCase().startsWith(filterPenyin)) {
          filterList.add(user);
        }
      }

    }

    // The adapter now points at the filtered list. Its beans are the same objects as in
    // netFriends, so status changes made through it also show in the full list.
    adapter.setFriends(filterList);
    adapter.notifyDataSetChanged();

  }

  @Override
  public void onClick(View v) {

    switch (v.getId()) {

      case R.id.bt_upload_mobile:
        //需要加载方法 以及 读取通讯录方法
        uploadContacts();
        break;
    }
  }

  private void uploadContacts() {
    // The loading state and the list view are set up before the read begins, because results
    // arrive asynchronously.
    loadingView.showLoading();
    showContactView();
    readContacts();
  }

  public void readContacts() {
    // The contacts query runs on a plain worker thread; its result goes back through
    // contactsHandler because views may only be touched on the main thread.
    new Thread() {

      public void run() {

        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        // 获得所有的联系人
        Cursor cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, CONTACT_PROJECTION,
                                                   null, // No selection clause
                                                   null, // No selection arguments
                                                   null  // Default sort order
        );
        // A null cursor leaves the list empty, and contactsHandler then shows the sync-failed
        // dialog.
        if (cursor != null) {
          // On an empty cursor isAfterLast is already true, so the loop body never runs.
          cursor.moveToFirst();
          // Loop for every contact in the phone
          while (!cursor.isAfterLast()) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("name", cursor.getString(0));
            map.put("phone", cursor.getString(1));
            map.put("id", cursor.getString(2));
            list.add(map);
            cursor.moveToNext();
          }
          cursor.close();
        }
        Message msg = new Message();
        msg.what = contactsWhat;
        msg.obj = list;
        contactsHandler.sendMessage(msg);
      }
    }.start();
  }

  private void buildContactList(List<Map<String, String>> list) {
    // Rebuilt from scratch on each upload, so contacts from an earlier read don't linger.
    contactFriends.clear();

    for (int i = 0; i < list.size(); i++) {
      MobileFriendBean mobileFriendBean = new MobileFriendBean();
      Map<String, String> map = list.get(i);
      String id = map.get("id");
      String name = map.get("name");
      String phone = map.get("phone");
      String normalPhone = normalizePhone(phone);
      phone = normalPhone;
      // Numbers that normalizePhone rejects come back as "" and the contact is dropped, so it is
      // neither sent nor found later by getMobileById.
      if (!phone.equals("")) {
        List<String> phones = new ArrayList<>();
        phones.add(phone);
        mobileFriendBean.setId(id);
        mobileFriendBean.setName(name);
        mobileFriendBean.setMobile(phones);
        contactFriends.add(mobileFriendBean);
      }
    }

    JSONArray jsonArray = new JSONArray();
    for (int i = 0; i < contactFriends.size(); i++) {
      MobileFriendBean mobileFriendBean = contactFriends.get(i);
      jsonArray.add(mobileFriendBean);
    }
    // The array is serialised and posted even when no contact survives, in which case an empty
    // JSON array is sent.
    String contacts = jsonArray.toJSONString();
    postContacts(contacts);
  }

  /**
   * Strips spaces, plus signs and dashes, and removes a leading 86 from 13-digit numbers whose
   * next digit is 1. It keeps only 11-digit numbers starting with 1; anything else becomes "". For
   * example, "+86 138-0013-8000" becomes "8613800138000" and then "13800138000". "010-12345678"
   * becomes "01012345678", which starts with 0 and so returns "".
   */
  public String normalizePhone(String phone) {
    phone = phone.replace(" ", "");
    phone = phone.replace("+", "");
    phone = phone.replace("-", "");
    phone = phone.trim();
    if (phone.length() == 13) {
      // 13位的判断是不是区号
      String prefix = phone.subSequence(0, 2).toString();
      String nextPrefix = phone.subSequence(2, 3).toString();
      if (prefix.equals("86") && nextPrefix.equals("1")) {
        // 如果是区号
        phone = phone.subSequence(2, 13).toString();
      }

    }
    if (!(phone.length() == 11) || !phone.subSequence(0, 1).toString().equals("1")) {
      phone = "";
    }
    return phone;
  }

  private void postContacts(String contacts) {
    // Without a network the no-network state is shown and no request is made.
    if (NetworkUtils.isNetworkAvailable()) {
      ApiClient.matchContacts(contacts, new ResponseCallback() {
        @Override
        public void onSuccess(int statusCode, HttpResponse response) {
          loadingView.showContent();
          // The response data must carry a "list" array; each element is parsed into a
          // MobileFriendNetBean.
          JSONArray jsonArray = response.data.getJSONArray("list");
          List<MobileFriendNetBean> friends = JSONArray.parseArray(jsonArray.toJSONString(), MobileFriendNetBean.class);

          // Clear-and-add keeps the same list object the adapter was given, so
          // notifyDataSetChanged is enough to redraw.
          netFriends.clear();
          netFriends.addAll(friends);
          adapter.notifyDataSetChanged();
        }

        @Override
        public void onFailure(int statusCode, Throwable throwable, String msg) {
          // The error state's retry calls uploadContacts, which rereads the contacts before
          // posting again.
          loadingView.showError(statusCode);
        }
      });
    } else {
      loadingView.showNoNetwork();
    }
  }

  /**
   * A compile-time constant, so it can serve as a case label in contactsHandler.
   */
  final private int contactsWhat = 1;

  /**
   * Created during activity construction on the main thread, so messages from readContacts are
   * handled on the main looper.
   */
  Handler contactsHandler = new Handler() {

    public void handleMessage(Message msg) {
      switch (msg.what) {
        case contactsWhat:
          List<Map<String, String>> list = (List<Map<String, String>>) msg.obj;
          // An empty list means the query returned nothing. The dialog is shown, and the list
          // still goes on to buildContactList.
          if (list.size() == 0) {
            showMessageDialog("你的手机通讯录同步失败，可能是关闭了对路访问通讯录的权限或者是你的通讯录为空，请去设置中开启！");
          }
          buildContactList(list);
          break;
      }
    }
  };

  /**
   * An inner class, so rows can use the activity's resources and its add, accept and invite
   * methods.
   */
  class MobileFriendAdapter extends BaseAdapter {

    private List<MobileFriendNetBean> friends;
    private Context context;

    public MobileFriendAdapter(List<MobileFriendNetBean> friends, Context context) {

      this.friends = friends;
      this.context = context;
    }

    @Override
    public int getCount() {
      return friends.size();
    }

    @Override
    public Object getItem(int position) {
      return friends.get(position);
    }

    @Override
    public long getItemId(int position) {
      // Positions serve as ids; the rows have no stable ids.
      return position;
    }

    @Override

    public View getView(final int position, View convertView, ViewGroup parent) {
      ViewHolder viewHolder;
      // Rows are recycled, and the ViewHolder kept in the tag avoids repeating findViewById on
      // reused views.
      if(convertView == null){
        viewHolder = new ViewHolder();
        convertView = LayoutInflater.from(context).inflate(R.layout.item_mobile_friend,null);
        viewHolder.headImage = (VipHeadImageView)convertView.findViewById(R.id.vip_head_imgae);
        viewHolder.nameText =(TextView)convertView.findViewById(R.id.friend_name);
        viewHolder.duiluNameText =(TextView)convertView.findViewById(R.id.duiluname);
        viewHolder.statusButton =(Button)convertView.findViewById(R.id.buttonStatus);
        viewHolder.statusText =(TextView)convertView.findViewById(R.id.textStatus);
        convertView.setTag(viewHolder);
      }else{
        viewHolder = (ViewHolder)convertView.getTag();
      }
      MobileFriendNetBean mobileFriendNetBean = friends.get(position);
      final String id = mobileFriendNetBean.getId();
      String name = mobileFriendNetBean.getName();
      viewHolder.nameText.setText(nullToEmpty(name));
      final String type = mobileFriendNetBean.getStatus();
      // This holds the same id as id; inviteBySms uses it to look up the number in contactFriends.
      final String mobileId = mobileFriendNetBean.getId();
      // Status "0" shows an add button, "1" the added text, "2" the awaiting-verification text and
      // "3" an accept button. Each case sets both the button's and the text's visibility, since a
      // recycled row may carry the other state.
      switch (type) {
        case "0":
          viewHolder.statusButton.setVisibility(View.VISIBLE);
          viewHolder.statusText.setVisibility(View.GONE);
          viewHolder.statusButton.setText("添加");
          viewHolder.statusButton.setTextColor(getResources().getColor(R.color.glay_add_friend_text));
          viewHolder.statusButton.setBackgroundColor(getResources().getColor(R.color.glay_add_friend));
          break;
        case "1":
          viewHolder.statusButton.setVisibility(View.GONE);
          viewHolder.statusText.setVisibility(View.VISIBLE);
          viewHolder.statusText.setText("已添加");
          break;
        case "2":
          viewHolder.statusButton.setVisibility(View.GONE);
          viewHolder.statusText.setVisibility(View.VISIBLE);
          viewHolder.statusText.setText("等待验证");
          break;
        case "3":
          viewHolder.statusButton.setVisibility(View.VISIBLE);
          viewHolder.statusText.setVisibility(View.GONE);
          viewHolder.statusButton.setText("接受");
          viewHolder.statusButton.setTextColor(getResources().getColor(R.color.white));
          viewHolder.statusButton.setBackgroundColor(getResources().getColor(R.color.green_agree_friend));
          break;

      }
      // isRegistered "0" blanks the avatar and tag, so a recycled row doesn't keep a previous
      // user's; "1" fills both from the user detail when one is present.
      final String isRegistered = mobileFriendNetBean.getIsRegistered();
      // 如果是未注册用户
      if (isRegistered != null && isRegistered.equals("0")) {
        viewHolder.headImage.loadHeadImage("");
        viewHolder.duiluNameText.setText("");
      } else if (isRegistered != null && isRegistered.equals("1")) {
        // 如果是已注册用户
        MobileFriendNetBean.MobileUserDetail userDetail = mobileFriendNetBean.getUserDetail();
        if (userDetail != null) {
          String userVatar = userDetail.getUserVatar();
          viewHolder.headImage.loadHeadImage(nullToEmpty(userVatar));
          String userNickName = userDetail.getUserName();
          String strDuiluName = formatDuiluTag(userNickName);
          viewHolder.duiluNameText.setText(strDuiluName);
        }
      }
      // A fresh listener is set on each bind and captures this row's id, status and registration,
      // so a recycled view acts only for its current row.
      viewHolder.statusButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {

          // For registered users, status "0" sends an add and "3" accepts; other statuses do
          // nothing. Any row not marked registered "1" gets an SMS invite.
          if (isRegistered != null && isRegistered.equals("1")) {
            // 如果是已注册用户
            // 查看状态：可添加则发送好友请求，待接受则接受对方的请求
            MobileFriendNetBean.MobileUserDetail userDetail = mobileFriendNetBean.getUserDetail();
            if (userDetail == null) {
              return;
            }
            final String userId = userDetail.getUserId();
            final String userName = userDetail.getUserName();
            // 可以添加
            if (type.equals("0")) {
              addFriend( id,  userName, userId);
            } else if (type.equals("3")) {
              //接受
              acceptFriend(id, userId);
            }
          } else {

            //发送短信
            inviteBySms(id, mobileId);



          }
        }
      });

      return convertView;
    }

    public List<MobileFriendNetBean> getFriends() {
      return friends;
    }

    /**
     * Only swaps the reference; callers must then call notifyDataSetChanged, as filterFriends
     * does.
     */
    public void setFriends(List<MobileFriendNetBean> friends) {
      this.friends = friends;
    }

    class ViewHolder {
      public VipHeadImageView headImage;
      public TextView nameText;
      public TextView duiluNameText;
      public Button statusButton;
      public TextView statusText;
    }


  }
  /**
   * id finds the row's bean and userId is the account sent to the server; on success the row
   * becomes "1", the added state.
   */
  private void acceptFriend(final String id , final String userId){
    ApiClient.acceptFriend(userId, new ResponseCallback() {
      @Override
      public void onSuccess(int statusCode, HttpResponse response) {
        final String status = "1";
        updateFriendStatus(status , id);
      }

      @Override
      public void onFailure(int statusCode, Throwable throwable, String msg) {
        showToast(msg);
      }
    });

  }

  /**
   * On success the IM request message is sent first, then the row moves to status "2", awaiting
   * verification.
   */
  private void addFriend(final String id ,final String userName , final String userId){
    ApiClient.addFriend(userId, new ResponseCallback() {
      @Override
      public void onSuccess(int statusCode, HttpResponse response) {
        sendAddFriendRequest(userName, userId);
        final String status = "2";
        updateFriendStatus(status , id);
      }

      @Override
      public void onFailure(int statusCode, Throwable throwable, String msg) {
        showToast(msg);
      }
    });
  }

  /**
   * Matches by id against whatever list the adapter shows, filtered or full. The beans are shared
   * with netFriends, so the change holds after the filter is cleared. Every row with that id is
   * updated, not just the first.
   */
  private void updateFriendStatus( String status ,String mid){
    List<MobileFriendNetBean> friends = adapter.getFriends();
    for (int i = 0 ; i < friends.size() ; i ++){
      MobileFriendNetBean friendNetBean = friends.get(i);
      String id = friendNetBean.getId();
      if (id.equals(mid)) {
        // 更新
        friends.get(i).setStatus(status);
      }
    }
    adapter.notifyDataSetChanged();

  }

  private void sendAddFriendRequest(final String duiluName, final String targetId) {

    // The request text begins with the current user's name.
    UserBean user = AccountsManager.getInstance().getUser();
    final String content = user.getUserName() + "请求添加你为好友";
    try {
      // Without an IM client the message is skipped silently, although the server-side add has
      // already succeeded by this point.
      if (RongIM.getInstance().getRongIMClient() == null) {
        return;
      }
      DeAddFriendRequestMessage addFriendRequestMessage = new DeAddFriendRequestMessage(content);
      RongIM.getInstance().getRongIMClient().sendMessage(Conversation.ConversationType.PRIVATE, targetId, addFriendRequestMessage, "", "", new RongIMClient.SendMessageCallback() {

        @Override
        public void onSuccess(Integer integer) {

          // Once the request is sent, this clears the unread state of the private conversation,
          // shows the success toast and queues the hint message.
          RongIM.getInstance().getRongIMClient().clearMessagesUnreadStatus(Conversation.ConversationType.PRIVATE, targetId);
          showAddSuccessToast();
          sendHintAfterDelay(duiluName, targetId);

        }

        @Override
        public void onError(Integer integer, RongIMClient.ErrorCode errorCode) {
          showAddFailedToast();

        }
      });

    } catch (Exception e) {
      e.printStackTrace();
    }

  }

  /**
   * For example, "Lily" gives "对路:Lily"; null or "" gives "", so the row shows no tag.
   */
  private String formatDuiluTag(String duiluName) {

    if (duiluName == null || duiluName.equals("")) {
      return "";
    } else {
      return "对路:" + duiluName;
    }

  }

  public String nullToEmpty(String str) {
    if (str == null) {
      str = "";
    }
    return str;
  }

  /**
   * Sends the hint one second after the request succeeded; the sleep and the send both run on this
   * worker thread.
   */
  private void sendHintAfterDelay(final String duiluName, final String targetId) {
    new Thread() {
      @Override
      public void run() {
        super.run();
        try {
          sleep(1000);
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
        sendRecommendHint(duiluName, targetId);
      }
    }.start();
  }

  private void sendRecommendHint(String duiluName, String targetId) {
    //构建发送方的提示信息;
    final String sendHint = "您的聊天请求已经成功发起，" + duiluName + "还没有接受，等待对方验证通过之后才能聊天哦！";
    String userName = AccountsManager.getInstance().getUser().getUserName();
    //构建接收方的提示信息；
    final String receiveHint = userName + "给您发起了聊天请求！赶紧接受，和他聊聊吧！";
    DeRecommendHintMessage deRecommendHintMessage = new DeRecommendHintMessage(sendHint, receiveHint);

    // The hint is sent only when RongUserManager doesn't already list the target as a friend; send
    // results are ignored.
    if (!RongUserManager.getInstance().isFriend(targetId)) {
      RongIM.getInstance().getRongIMClient().sendMessage(Conversation.ConversationType.PRIVATE, targetId, deRecommendHintMessage, "", "", new RongIMClient.SendMessageCallback() {

        @Override
        public void onSuccess(Integer integer) {

        }

        @Override
        public void onError(Integer integer, RongIMClient.ErrorCode errorCode) {

        }
      });
    }
  }

  private void showAddFailedToast() {
    Toast.makeText(MobileFriendActivity.this, "添加好友请求发送失败", Toast.LENGTH_SHORT).show();
  }


  private void showAddSuccessToast() {
    Toast.makeText(MobileFriendActivity.this, "添加好友请求发送成功", Toast.LENGTH_SHORT).show();
  }

  public void inviteBySms(final String id , final String mobileId ){
    // The number comes from contactFriends; if the id isn't found, an empty string is sent.
    String mobile = getMobileById(mobileId);

    ApiClient.inviteBySms(mobile, new ResponseCallback() {
      @Override
      public void onSuccess(int statusCode, HttpResponse response) {
        // After an invite the row also shows status "2", the awaiting-verification text.
        final String status = "2";
        updateFriendStatus(status , id);
        String message = "对方还不是对路用户哦，已以短信方式给对方发起了邀请。";
        showMessageDialog(message);


      }

      @Override
      public void onFailure(int statusCode, Throwable throwable, String msg) {
        showToast(msg);
      }
    });
  }

  /**
   * Scans every contact without stopping, so when several entries share an id (one contact with
   * several numbers) the last match wins; returns "" when nothing matches.
   */
  private String getMobileById(String mobileId) {
    String mobile = "";
    if (contactFriends != null) {
      for (int i = 0; i < contactFriends.size(); i++) {
        MobileFriendBean mobileFriendBean = contactFriends.get(i);
        String id = mobileFriendBean.getId();
        if (id.equals(mobileId)) {
          List<String> mobiles = mobileFriendBean.getMobile();
          if (mobiles.size() > 0) {
            mobile = mobiles.get(0);
          }
        }
      }
    }
    return mobile;
  }

  /**
   * Hides the intro layout, shows the list and retitles the screen.
   */
  private void showContactView() {
    friendListView.setVisibility(View.VISIBLE);
    contentLayout.setVisibility(View.GONE);
    titleView.setTitle("通讯录");
  }


  /**
   * Reuses the single dialog built in onCreate, so a later message replaces the current one.
   */
  private void showMessageDialog(String test){

    loadingDialog.setMessage(test);
    loadingDialog.show();
  }

}
