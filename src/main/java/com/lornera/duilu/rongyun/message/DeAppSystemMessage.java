/*
 * Has the same structure, for system messages. content, a JSON string built elsewhere, is wrapped
 * under "content" in a UTF-8 JSON object for the wire and written as one string to a Parcel. The
 * constructors read either form, and encode and writeToParcel produce them. The inner JSON is
 * carried as opaque text and never parsed here.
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
 * A system message: its content is the JSON SystemMsgManager builds (msg_type, msg_content,
 * target_id, product_id). Not kept in the conversation: the receiver stores it as a system message.
 */
@MessageTag(value = "app:AppSystemMessage", flag = 0)
public class DeAppSystemMessage extends MessageContent {

    private String content;

    public DeAppSystemMessage(String content) {
        this.content = content;
    }

    /**
     * Received bytes decode here. Invalid JSON or a missing content key is logged and leaves
     * content null, and ConnectionSync still hands the message to SystemMsgManager as it is.
     */
    public DeAppSystemMessage(byte[] data) {
        try {
            JSONObject jsonObj = new JSONObject(new String(data, "UTF-8"));
            setContent(jsonObj.getString("content"));
        } catch (JSONException | UnsupportedEncodingException e) {
            Log.e("JSONException", e.getMessage());
        }
    }

    /**
     * Must read the same single string, in the same order, that writeToParcel writes.
     */
    public DeAppSystemMessage(Parcel in) {
        setContent(ParcelUtils.readFromParcel(in));
    }

    @Override
    public byte[] encode() {
        JSONObject jsonObj = new JSONObject();
        try {
            // The inner JSON is nested as a string value, so its quotes are escaped once more:
            // {"a":1} goes out as {"content":"{\"a\":1}"}.
            jsonObj.put("content", content);
            return jsonObj.toString().getBytes("UTF-8");
        } catch (JSONException | UnsupportedEncodingException e) {
            Log.e("JSONException", e.getMessage());
        }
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
     * Android unmarshals the Parcelable through this factory, which delegates to the Parcel
     * constructor.
     */
    public static final Parcelable.Creator<DeAppSystemMessage> CREATOR = new Parcelable.Creator<DeAppSystemMessage>() {

        @Override
        public DeAppSystemMessage createFromParcel(Parcel source) {
            return new DeAppSystemMessage(source);
        }

        @Override
        public DeAppSystemMessage[] newArray(int size) {
            return new DeAppSystemMessage[size];
        }
    };

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
