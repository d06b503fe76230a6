/*
 * Stand-in for RongCloud IM kit's io.rong.imkit.model.UIMessage: a message as a conversation
 * screen row shows it.
 */
package io.rong.imkit.model;

import io.rong.imlib.model.Message;

public class UIMessage extends Message {

    public UIMessage(Message message) {
        super(message);
    }
}
