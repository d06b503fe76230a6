/*
 * Sends, stores and surfaces the app's own system messages carried over the chat service. Outgoing
 * friend requests and acceptances are packed as JSON into a DeAppSystemMessage and sent as a
 * private message. Incoming ones are parsed, inserted into the local message table and shown as a
 * notification. An acceptance is then followed by a friend list resync and an in-app broadcast. A
 * stored message, when tapped, is routed by its type to a user or product screen.
 */
package com.lornera.duilu.rongyun;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;

import com.lornera.duilu.MainApplication;
import com.lornera.duilu.R;
import com.lornera.duilu.db.SystemMsgControl;
import com.lornera.duilu.rongyun.activity.SystemMsgActivity;
import com.lornera.duilu.rongyun.message.DeAppSystemMessage;
import com.lornera.duilu.utils.IntentHelper;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SystemMsgManager {

	/**
	 * volatile for the double-checked locking in getInstance.
	 */
	private static volatile SystemMsgManager instance;
	private Context context;

	private SystemMsgManager() {
		context = MainApplication.getContext();
	}

	public static SystemMsgManager getInstance() {
		if (instance == null) {
			synchronized (SystemMsgManager.class) {
				if (instance == null)
					instance = new SystemMsgManager();
			}
		}
		return instance;
	}
	
	/**
	 * The message goes to sendUserId as a private conversation, while targetId travels inside the
	 * JSON payload. If building the JSON fails or there is no chat client, nothing is sent and the
	 * callback is never called.
	 */
	private void sendSystemMessage(int msgType, String msgContent, String targetId, String productId, String sendUserId, RongIMClient.SendMessageCallback rongCallBack) {
		JSONObject jsonObject = new JSONObject();
		DeAppSystemMessage systemMessage = null;
		try {
			jsonObject.put("msg_type", msgType);
			jsonObject.put("msg_content", msgContent);
			jsonObject.put("target_id", targetId);
			jsonObject.put("product_id", productId);
			systemMessage = new DeAppSystemMessage(jsonObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (systemMessage != null && RongIM.getInstance().getRongIMClient() != null) {
			RongIM.getInstance().getRongIMClient().sendMessage(Conversation.ConversationType.PRIVATE, sendUserId, systemMessage, "", "", rongCallBack);
		}
	}
	
	public void sendFriendRequest(String msgContent, String targetId, String sendUserId, RongIMClient.SendMessageCallback rongCallBack) {
		// Type 2 with an empty product id; target_id is what handleSystemMsgClick later opens.
		sendSystemMessage(2, msgContent, targetId, "", sendUserId, rongCallBack);
	}
	
	public void sendFriendAgree(String msgContent, String targetId, String sendUserId, RongIMClient.SendMessageCallback rongCallBack) {
		// Type 3; on receipt it makes the other side resync friends and broadcast the acceptance.
		sendSystemMessage(3, msgContent, targetId, "", sendUserId, rongCallBack);
	}
	
	/**
	 * No id, read flag or extra is set here; msgAllContent keeps the raw payload so
	 * handleSystemMsgClick can read ids from it later.
	 */
	public void saveSystemMsg(int msgType, String msgContent, String msgAllContent) {
		SystemMsgItem item = new SystemMsgItem();
		item.setMsgType(msgType);
		item.setMsgContent(msgContent);
		item.setMsgAllContent(msgAllContent);
		item.setMsgTime(System.currentTimeMillis());
		List<SystemMsgItem> items = new ArrayList<SystemMsgItem>();
		items.add(item);
		SystemMsgControl.getInstance(context).insertMessages(items);
	}

	/**
	 * A payload missing msg_type or msg_content throws before anything is saved. For type 3 the
	 * save and notification come first, so a missing target_id is only logged after both.
	 */
	public void onReceiveSystemMessage(DeAppSystemMessage systemMessage) {
		try {
			JSONObject jsonObject = new JSONObject(systemMessage.getContent());
			int msgType = jsonObject.getInt("msg_type");
			String msgContent = jsonObject.getString("msg_content");

			saveSystemMsg(msgType, msgContent, systemMessage.getContent());

			// The message text becomes the notification title; the body is left empty.
			showNotification(msgContent, "");
			
			if (msgType == 3) { // agree
				final String agreeUserId = jsonObject.getString("target_id");

				if (!TextUtils.isEmpty(agreeUserId)) {
					// The broadcast fires only once the resynced server list includes the
					// accepting user; a failed sync sends nothing.
					RongApi.syncFriends(new ChatFrequencyListener() {
						@Override
						public void onSuccess(String result) {
							if (RongInstance.getInstance().isFriend(agreeUserId)) {
								Intent intent = new Intent();
								intent.setAction("receive_agree_friend_request_action");
								intent.putExtra("userid_data", agreeUserId);
								// setPackage limits delivery to receivers in this app.
								intent.setPackage(context.getPackageName());
								context.sendBroadcast(intent);
							}
						}

						@Override
						public void onFailure(String errMsg) {
						}
					});
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// See info in the form of notification
	@SuppressWarnings("deprecation")
	public void showNotification(String title, String content) {
		Intent intent = new Intent(context, SystemMsgActivity.class);
		intent.setPackage(context.getPackageName());
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for all these
		// notifications, each opening SystemMsgActivity.
		PendingIntent pendingIntent = PendingIntent.getActivity(RongContext.getInstance(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		Notification.Builder builder = new Notification.Builder(RongContext.getInstance())
				.setLargeIcon(getAppIcon())
				.setSmallIcon(R.drawable.icon)
				.setContentIntent(pendingIntent)
				.setAutoCancel(true)
				.setDefaults(Notification.DEFAULT_SOUND);

		if (!TextUtils.isEmpty(title)) {
			builder.setContentTitle(title);
		}

		if (!TextUtils.isEmpty(content)) {
			builder.setContentText(content);
		}

		NotificationManager notificationManager = (NotificationManager) RongContext.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
		// A fixed id, so each new system notification replaces the previous one instead of
		// stacking.
		notificationManager.notify(20150820, builder.getNotification());
	}

	private Bitmap getAppIcon() {
		BitmapDrawable bitmapDrawable = (BitmapDrawable) RongContext.getInstance().getApplicationInfo().loadIcon(RongContext.getInstance().getPackageManager());

		Bitmap appIcon = bitmapDrawable.getBitmap();
		return appIcon;
	}

	/**
	 * Types 2 and 3 open the user named by target_id, and type 1 opens the product named by
	 * product_id. Any other type, an empty id or unparseable content leads to no navigation, and
	 * parse errors are only logged.
	 */
	public void handleSystemMsgClick(SystemMsgItem msgItem) {
		int msgType = msgItem.getMsgType();
		String msgAllContent = msgItem.getMsgAllContent();
		
		if (msgType == 2 || msgType == 3) { // get target id
			try {
				JSONObject jsonObject = new JSONObject(msgAllContent);
				String targetId = jsonObject.getString("target_id");
				
				if (!TextUtils.isEmpty(targetId)) {
					IntentHelper.openUserDetail(context, targetId);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (msgType == 1) { // get project id
			try {
				JSONObject jsonObject = new JSONObject(msgAllContent);
				String productId = jsonObject.getString("product_id");
				
				if (!TextUtils.isEmpty(productId)) {
					IntentHelper.openProductDetail(context, productId);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	
}
