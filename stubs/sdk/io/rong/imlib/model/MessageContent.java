/*
 * Stand-in for RongCloud IM's io.rong.imlib.model.MessageContent: the payload of a message. A
 * registered type encodes itself to bytes and is rebuilt from them by its byte[] constructor.
 */
package io.rong.imlib.model;

import android.os.Parcelable;

public abstract class MessageContent implements Parcelable {

    public abstract byte[] encode();
}
