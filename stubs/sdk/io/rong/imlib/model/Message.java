/*
 * Stand-in for RongCloud IM's io.rong.imlib.model.Message: one message of a conversation as the
 * signed-in user sees it (sent by them or received).
 */
package io.rong.imlib.model;

public class Message {

    public enum MessageDirection {
        SEND, RECEIVE
    }

    private int messageId;
    private String targetId;
    private String senderUserId;
    private MessageDirection messageDirection;
    private MessageContent content;
    private long sentTime;

    public Message(int messageId, String targetId, String senderUserId, MessageDirection direction,
                   MessageContent content, long sentTime) {
        this.messageId = messageId;
        this.targetId = targetId;
        this.senderUserId = senderUserId;
        this.messageDirection = direction;
        this.content = content;
        this.sentTime = sentTime;
    }

    protected Message(Message message) {
        this(message.messageId, message.targetId, message.senderUserId, message.messageDirection,
                message.content, message.sentTime);
    }

    public int getMessageId() {
        return messageId;
    }

    /**
     * This stub always returns PRIVATE, while the SDK's Message returns the type it was created
     * with.
     */
    public Conversation.ConversationType getConversationType() {
        return Conversation.ConversationType.PRIVATE;
    }

    /** The other user of the conversation. */
    public String getTargetId() {
        return targetId;
    }

    public String getSenderUserId() {
        return senderUserId;
    }

    public MessageDirection getMessageDirection() {
        return messageDirection;
    }

    public MessageContent getContent() {
        return content;
    }

    public long getSentTime() {
        return sentTime;
    }
}
