/*
 * Defines a custom RongCloud IM message that recommends a friend by name, friendId, imageUrl,
 * summary and role. encode() turns the fields into UTF-8 JSON, and the byte[] constructor parses
 * them back. writeToParcel and the Parcel constructor do the same for a Parcel, with CREATOR
 * connecting the latter to Parcelable. Keys and field order must stay the same within each pair.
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
 * The type name the IM library uses to map received content to this class.
 */
@MessageTag(value = "app:RecommendFriend",flag = 3)
public class DeRecommandFriendMessage extends MessageContent {

    private String name;
    private String friendId;
    private String imageUrl;
    private String summary;
    private String role;

    /**
     * Fields are stored as given, null included; see encode for how nulls travel.
     */
    public DeRecommandFriendMessage(String name, String friendId, String imageUrl, String summary,
                                    String role) {
        this.name = name;
        this.friendId = friendId;
        this.imageUrl = imageUrl;
        this.summary = summary;
        this.role = role;
    }

    public DeRecommandFriendMessage(byte[] data) {
        String jsonStr = null;
        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            // getString throws at the first absent key, which ends parsing. For example, if
            // imageUrl is missing, name and friendId are set while imageUrl, summary and role stay
            // null.
            setName(jsonObj.getString("name"));
            setFriendId(jsonObj.getString("friendId"));
            setImageUrl(jsonObj.getString("imageUrl"));
            setSummary(jsonObj.getString("summary"));
            setRole(jsonObj.getString("role"));
        } catch (JSONException e) {
            Log.e("JSONException", e.getMessage());
        }
    }


    /**
     * Reads in the order writeToParcel writes; the two must change together.
     */
    public DeRecommandFriendMessage(Parcel in) {
        setName(ParcelUtils.readFromParcel(in));
        setFriendId(ParcelUtils.readFromParcel(in));
        setImageUrl(ParcelUtils.readFromParcel(in));
        setSummary(ParcelUtils.readFromParcel(in));
        setRole(ParcelUtils.readFromParcel(in));
    }


    /**
     * 组装json串
     */
    @Override
    public byte[] encode() {

        // Putting a null value removes the key, so a null field is absent from the JSON and the
        // byte[] constructor stops reading at that key.
        JSONObject jsonObj = new JSONObject();

        try {
            jsonObj.put("name", name);
            jsonObj.put("friendId", friendId);
            jsonObj.put("imageUrl", imageUrl);
            jsonObj.put("summary", summary);
            jsonObj.put("role", role);

        } catch (JSONException e) {
            Log.e("JSONException", e.getMessage());
        }

        try {
            // Same charset as the decoding constructor; the null return below is reached only if
            // UTF-8 encoding throws.
            return jsonObj.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public int describeContents() {
        // No file descriptors are held.
        return 0;
    }

    /**
     * 将字段写入 Parcel。
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, this.name);
        ParcelUtils.writeToParcel(dest, this.friendId);
        ParcelUtils.writeToParcel(dest, this.imageUrl);
        ParcelUtils.writeToParcel(dest, this.summary);
        ParcelUtils.writeToParcel(dest, this.role);
    }

    /**
     * Rebuilds instances for Parcelable through the Parcel constructor.
     */
    public static final Parcelable.Creator<DeRecommandFriendMessage> CREATOR = new Parcelable.Creator<DeRecommandFriendMessage>() {

        @Override
        public DeRecommandFriendMessage createFromParcel(Parcel source) {
            return new DeRecommandFriendMessage(source);
        }

        @Override
        public DeRecommandFriendMessage[] newArray(int size) {
            return new DeRecommandFriendMessage[size];
        }
    };

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getFriendId() {
        return friendId;
    }

    public void setFriendId(String friendId) {
        this.friendId = friendId;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }
}
