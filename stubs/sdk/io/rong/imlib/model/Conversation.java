/*
 * Stand-in for RongCloud IM's io.rong.imlib.model.Conversation: only the private (one to one)
 * conversation type the app uses.
 */
package io.rong.imlib.model;

public class Conversation {

    public enum ConversationType {
        PRIVATE
    }
}
