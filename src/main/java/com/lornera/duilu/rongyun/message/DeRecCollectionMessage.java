/*
 * Defines a custom RongCloud IM message that carries a recommended collection list: its name,
 * listId, kind, summary and icon. The library sends it as UTF-8 JSON built by encode() and
 * rebuilds it through the byte[] constructor. It also passes the message between components as a
 * Parcel through writeToParcel and CREATOR. Both pairs must keep the same keys and the same field
 * order.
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
 * The tag value is the type name the IM library uses to match received content to this class.
 */
@MessageTag(value = "app:RecCollectionList",flag = 3)
public class DeRecCollectionMessage extends MessageContent {

    public DeRecCollectionMessage(String name, String listId, String kind, String summary,
                                  String icon) {
        this.name = name;
        this.listId = listId;
        this.kind = kind;
        this.summary = summary;
        this.icon = icon;
    }

    private String name;
    private String listId;
    private String kind;
    private String summary;
    private String icon;

    /**
     * Reads the JSON that encode() writes. A missing key leaves its field null while the other
     * fields are still read; a malformed string is only logged.
     */
    public DeRecCollectionMessage(byte[] data) {
        String jsonStr = null;
        try {
            // If the conversion fails, jsonStr stays null and the JSON parse below is given null.
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            // optString with a null fallback returns null for an absent key instead of throwing,
            // so each key is read independently.
            setName(jsonObj.optString("name", null));
            setListId(jsonObj.optString("listId", null));
            setKind(jsonObj.optString("kind", null));
            setSummary(jsonObj.optString("summary", null));
            setIcon(jsonObj.optString("icon", null));
        } catch (JSONException e) {
            Log.e("JSONException", e.getMessage());
        }
    }


    /**
     * Reads the five strings in the order writeToParcel writes them. Changing either order alone
     * would shift every value into the wrong field.
     */
    public DeRecCollectionMessage(Parcel in) {
        setName(ParcelUtils.readFromParcel(in));
        setListId(ParcelUtils.readFromParcel(in));
        setKind(ParcelUtils.readFromParcel(in));
        setSummary(ParcelUtils.readFromParcel(in));
        setIcon(ParcelUtils.readFromParcel(in));
    }


    /**
     * 组装json串
     */
    @Override
    public byte[] encode() {

        // Keys must match those read in the byte[] constructor. Putting a null value drops the
        // key, so a null field decodes as null.
        JSONObject jsonObj = new JSONObject();

        try {
            jsonObj.put("name", name);
            jsonObj.put("listId", listId);
            jsonObj.put("kind", kind);
            jsonObj.put("summary", summary);
            jsonObj.put("icon", icon);


        } catch (JSONException e) {
            Log.e("JSONException", e.getMessage());
        }

        try {
            // UTF-8 matches the charset the byte[] constructor decodes with.
            return jsonObj.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Reached only if UTF-8 encoding throws, which the Java platform does not do, since UTF-8
        // is a required charset.
        return null;
    }

    @Override
    public int describeContents() {
        // 0 because the message holds no file descriptors.
        return 0;
    }

    /**
     * 将字段写入 Parcel。
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each string goes through ParcelUtils, the same helper the Parcel constructor reads with.
        ParcelUtils.writeToParcel(dest, this.name);
        ParcelUtils.writeToParcel(dest, this.listId);
        ParcelUtils.writeToParcel(dest, this.kind);
        ParcelUtils.writeToParcel(dest, this.summary);
        ParcelUtils.writeToParcel(dest, this.icon);
    }

    /**
     * Parcelable requires this static field; it rebuilds instances through the Parcel constructor.
     */
    public static final Parcelable.Creator<DeRecCollectionMessage> CREATOR = new Parcelable.Creator<DeRecCollectionMessage>() {

        @Override
        public DeRecCollectionMessage createFromParcel(Parcel source) {
            return new DeRecCollectionMessage(source);
        }

        @Override
        public DeRecCollectionMessage[] newArray(int size) {
            return new DeRecCollectionMessage[size];
        }
    };

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getListId() {
        return listId;
    }

    public void setListId(String listId) {
        this.listId = listId;
    }

    public String getKind() {
        return kind;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}
