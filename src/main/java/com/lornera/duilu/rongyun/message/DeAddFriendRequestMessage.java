/*
 * Defines a custom RongIM message with one field, content, carried in two forms: a UTF-8 JSON
 * object {"content": ...} for sending and storing, and a Parcel for passing within Android. Each
 * constructor fills content from one form, and encode and writeToParcel produce those forms again.
 */
package com.lornera.duilu.rongyun.message;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.renrelor.common.ParcelUtils;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A chat (friend) request with the requester's text. Shown in the conversation by
 * AddFriendMessageProvider, and counted as unread.
 */
@MessageTag(value = "app:AddFriendRequest", flag = 3)
public class DeAddFriendRequestMessage extends MessageContent {

    private String content;

    public DeAddFriendRequestMessage(String content) {
        this.content = content;
    }

    /**
     * RongIM rebuilds a received message from its bytes here. If the text is not JSON or has no
     * content key, the error is logged and content stays null.
     */
    public DeAddFriendRequestMessage(byte[] data) {
        try {
            JSONObject jsonObj = new JSONObject(new String(data, "UTF-8"));
            setContent(jsonObj.getString("content"));
        } catch (JSONException | UnsupportedEncodingException e) {
            Log.e("JSONException", e.getMessage());
        }
    }

    /**
     * Reads back the one string writeToParcel wrote, so both must keep the same single field in
     * the same order.
     */
    public DeAddFriendRequestMessage(Parcel in) {
        setContent(ParcelUtils.readFromParcel(in));
    }

    @Override
    public byte[] encode() {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("content", content);
            return jsonObj.toString().getBytes("UTF-8");
        } catch (JSONException | UnsupportedEncodingException e) {
            Log.e("JSONException", e.getMessage());
        }
        // Reached only when building or encoding the JSON failed, after the error was logged.
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, content);
    }

    /**
     * Android needs this static factory to unmarshal the Parcelable; it hands the Parcel to the
     * matching constructor.
     */
    public static final Parcelable.Creator<DeAddFriendRequestMessage> CREATOR = new Parcelable.Creator<DeAddFriendRequestMessage>() {

        @Override
        public DeAddFriendRequestMessage createFromParcel(Parcel source) {
            return new DeAddFriendRequestMessage(source);
        }

        @Override
        public DeAddFriendRequestMessage[] newArray(int size) {
            return new DeAddFriendRequestMessage[size];
        }
    };

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
