/*
 * Carries a recommended project between users and converts it in two ways. encode and the byte[]
 * constructor turn the five string fields into a UTF-8 JSON object and back, for sending.
 * writeToParcel and the Parcel constructor pass the same fields through a Parcel; CREATOR uses
 * that constructor when Android rebuilds the object. Neither path checks its fields, so any of
 * them may be null afterwards.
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
 * A project recommended to the other user: the recommender's name, the project's id, logo and
 * summary (and its title where the sender has one). Shown by RecommendProjectMessageProvider.
 */
@MessageTag(value = "app:RecommendProject", flag = 3)
public class DeRecommendProjectMessage extends MessageContent {

    private String name;
    private String projectId;
    private String imageUrl;
    private String summary;
    private String title;

    public DeRecommendProjectMessage(String name, String projectId, String imageUrl, String summary) {
        // Leaves title null. encode then stores no "title" key, because JSONObject.put with a null
        // value removes the mapping, and a receiver decoding it gets null from optString's
        // fallback.
        this(name, projectId, imageUrl, summary, null);
    }

    public DeRecommendProjectMessage(String name, String projectId, String imageUrl, String summary,
                                     String title) {
        this.name = name;
        this.projectId = projectId;
        this.imageUrl = imageUrl;
        this.summary = summary;
        this.title = title;
    }

    public DeRecommendProjectMessage(byte[] data) {
        try {
            // On a parse or charset error the exception is only logged, so the object still exists
            // with every field null. A key missing from valid JSON yields null through the
            // fallback of optString.
            JSONObject jsonObj = new JSONObject(new String(data, "UTF-8"));
            name = jsonObj.optString("name", null);
            projectId = jsonObj.optString("projectId", null);
            imageUrl = jsonObj.optString("imageUrl", null);
            summary = jsonObj.optString("summary", null);
            title = jsonObj.optString("title", null);
        } catch (JSONException | UnsupportedEncodingException e) {
            Log.e("JSONException", e.getMessage());
        }
    }

    /**
     * Reads in exactly the order writeToParcel writes: name, projectId, imageUrl, summary, title.
     * Changing the order or count on one side alone would put values into the wrong fields.
     */
    public DeRecommendProjectMessage(Parcel in) {
        name = ParcelUtils.readFromParcel(in);
        projectId = ParcelUtils.readFromParcel(in);
        imageUrl = ParcelUtils.readFromParcel(in);
        summary = ParcelUtils.readFromParcel(in);
        title = ParcelUtils.readFromParcel(in);
    }

    @Override
    public byte[] encode() {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("name", name);
            jsonObj.put("projectId", projectId);
            jsonObj.put("imageUrl", imageUrl);
            jsonObj.put("summary", summary);
            jsonObj.put("title", title);
            // On success the JSON text is returned as UTF-8 bytes. On an error it is logged and
            // control falls through to return null.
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
        ParcelUtils.writeToParcel(dest, name);
        ParcelUtils.writeToParcel(dest, projectId);
        ParcelUtils.writeToParcel(dest, imageUrl);
        ParcelUtils.writeToParcel(dest, summary);
        ParcelUtils.writeToParcel(dest, title);
    }

    /**
     * Android calls createFromParcel to rebuild a parcelled message, which hands the Parcel to the
     * reading constructor above.
     */
    public static final Parcelable.Creator<DeRecommendProjectMessage> CREATOR = new Parcelable.Creator<DeRecommendProjectMessage>() {

        @Override
        public DeRecommendProjectMessage createFromParcel(Parcel source) {
            return new DeRecommendProjectMessage(source);
        }

        @Override
        public DeRecommendProjectMessage[] newArray(int size) {
            return new DeRecommendProjectMessage[size];
        }
    };

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getSummary() {
        return summary;
    }
}
