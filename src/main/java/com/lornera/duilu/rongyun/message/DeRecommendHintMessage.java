/*
 * Defines a custom RongCloud IM message carrying two hint texts, one for the sender and one for
 * the receiver. Its fields travel as UTF-8 JSON through encode() and the byte[] constructor, and
 * as a Parcel through writeToParcel and the Parcel constructor.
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
 * Uses flag 1, where the two other message types in this package use 3. The value is the type name
 * the IM library matches received content with.
 */
@MessageTag(value = "app:RecommendHint",flag = 1)
public class DeRecommendHintMessage extends MessageContent {

    private String sendHint;
    private String receiverHint;

    public DeRecommendHintMessage(String sendHint, String receiverHint) {
        this.sendHint = sendHint;
        this.receiverHint = receiverHint;
    }

    public DeRecommendHintMessage(byte[] data) {
        String jsonStr = null;
        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            // getString throws on an absent key. Without sendHint neither field is set; without
            // receiverHint only sendHint is.
            setSendHint(jsonObj.getString("sendHint"));
            setReceiverHint(jsonObj.getString("receiverHint"));
        } catch (JSONException e) {
            Log.e("JSONException", e.getMessage());
        }
    }

    /**
     * Reads sendHint then receiverHint, the order writeToParcel writes.
     */
    public DeRecommendHintMessage(Parcel in) {
        setSendHint(ParcelUtils.readFromParcel(in));
        setReceiverHint(ParcelUtils.readFromParcel(in));
    }

    /**
     * 组装json串
     */
    @Override
    public byte[] encode() {

        // put drops a null hint from the JSON, so decoding it would stop at that key.
        JSONObject jsonObj = new JSONObject();

        try {
            jsonObj.put("sendHint", sendHint);
            jsonObj.put("receiverHint", receiverHint);

        } catch (JSONException e) {
            Log.e("JSONException", e.getMessage());
        }

        try {
            // Null is returned below only if UTF-8 encoding throws.
            return jsonObj.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override public int describeContents() {
        return 0;
    }

    /**
     * 将字段写入 Parcel。
     */
    @Override public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, this.sendHint);
        ParcelUtils.writeToParcel(dest, this.receiverHint);
    }

    /**
     * Rebuilds instances for Parcelable through the Parcel constructor.
     */
    public static final Parcelable.Creator<DeRecommendHintMessage> CREATOR =
            new Parcelable.Creator<DeRecommendHintMessage>() {

                @Override public DeRecommendHintMessage createFromParcel(Parcel source) {
                    return new DeRecommendHintMessage(source);
                }

                @Override public DeRecommendHintMessage[] newArray(int size) {
                    return new DeRecommendHintMessage[size];
                }
            };

    public String getSendHint() {
        return sendHint;
    }

    public void setSendHint(String sendHint) {
        this.sendHint = sendHint;
    }

    public String getReceiverHint() {
        return receiverHint;
    }

    public void setReceiverHint(String receiverHint) {
        this.receiverHint = receiverHint;
    }
}
