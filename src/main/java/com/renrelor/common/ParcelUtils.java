package com.renrelor.common;

import android.os.Parcel;

/**
 * Parcel helpers for the chat message types: a string written with a leading presence flag, so a
 * null field comes back as null.
 */
public class ParcelUtils {

    public static void writeToParcel(Parcel dest, String value) {
        if (value == null) {
            dest.writeInt(0);
        } else {
            dest.writeInt(1);
            dest.writeString(value);
        }
    }

    public static String readFromParcel(Parcel in) {
        return in.readInt() == 1 ? in.readString() : null;
    }
}
