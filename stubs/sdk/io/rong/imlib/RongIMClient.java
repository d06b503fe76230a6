/*
 * Stand-in for RongCloud IM's io.rong.imlib.RongIMClient: the connected user's client. Sending
 * encodes the message, hands it to the in-process service (ImServer), which puts it into the
 * sender's and the target's conversations, and calls back on the main looper. Messages for the
 * connected user go to the receive listener, decoded by the registered message types (the kit's
 * own TextMessage among them).
 */
package io.rong.imlib;

import android.os.Handler;
import android.os.Looper;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RongIMClient {

    /**
     * This stub has only these two error codes, while the SDK's ErrorCode has many more, covering
     * network, token and server failures.
     */
    public enum ErrorCode {
        NOT_CONNECTED, UNKNOWN_MESSAGE_TYPE
    }

    public interface ConnectionStatusListener {
        enum ConnectionStatus {
            CONNECTED, DISCONNECTED
        }
    }

    public static abstract class ConnectCallback {
        public abstract void onSuccess(String userId);

        public abstract void onError(ErrorCode errorCode);

        public abstract void onTokenIncorrect();
    }

    /** Callers override either onSuccess form. */
    public static abstract class SendMessageCallback {
        public void onSuccess(Integer messageId) {
            onSuccess((Object) messageId);
        }

        public void onSuccess(Object messageId) {
        }

        public abstract void onError(Integer messageId, ErrorCode errorCode);
    }

    public interface OnReceiveMessageListener {
        boolean onReceived(Message message, int left);
    }

    private static final Map<String, Class<? extends MessageContent>> types = new HashMap<>();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static OnReceiveMessageListener receiveListener;

    static {
        registerMessageType(TextMessage.class);
    }

    private final String userId;
    private boolean connected = true;

    RongIMClient(String userId) {
        this.userId = userId;
    }

    public static void registerMessageType(Class<? extends MessageContent> type) {
        types.put(type.getAnnotation(MessageTag.class).value(), type);
    }

    public static void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
        receiveListener = listener;
    }

    /**
     * Unlike the SDK, no init with an app key is needed first, and the token is checked against
     * the in-process ImServer rather than RongCloud's servers.
     */
    public static RongIMClient connect(String token, final ConnectCallback callback) {
        final String owner = ImServer.userForToken(token);
        final RongIMClient client = owner == null ? null : new RongIMClient(owner);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (client == null) {
                    callback.onTokenIncorrect();
                } else {
                    callback.onSuccess(owner);
                    client.receivePending();
                }
            }
        });
        // This stub returns null for an unknown token, while the SDK's connect returns the client
        // instance whatever the outcome.
        return client;
    }

    void disconnect() {
        connected = false;
    }

    public String getCurrentUserId() {
        return userId;
    }

    public ConnectionStatusListener.ConnectionStatus getCurrentConnectionStatus() {
        return connected ? ConnectionStatusListener.ConnectionStatus.CONNECTED
                : ConnectionStatusListener.ConnectionStatus.DISCONNECTED;
    }

    /**
     * The message is stored in-process at once, and pushContent and pushData are ignored, while
     * the SDK uses them for the push notification an offline receiver gets.
     */
    public void sendMessage(Conversation.ConversationType type, final String targetId,
                            MessageContent content, String pushContent, String pushData,
                            final SendMessageCallback callback) {
        MessageTag tag = content.getClass().getAnnotation(MessageTag.class);
        final int id;
        final ErrorCode error;
        if (!connected) {
            id = -1;
            error = ErrorCode.NOT_CONNECTED;
        } else if (tag == null || types.get(tag.value()) != content.getClass()) {
            id = -1;
            error = ErrorCode.UNKNOWN_MESSAGE_TYPE;
        } else {
            id = ImServer.deliver(userId, targetId, tag.value(), tag.flag(), content.encode());
            error = null;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    if (error == null) {
                        callback.onSuccess(Integer.valueOf(id));
                    } else {
                        callback.onError(id, error);
                    }
                }
                if (error == null && targetId.equals(userId)) {
                    // In this stub only a message to oneself reaches the listener at once. A
                    // message for another user waits in ImServer's inbox until that user's client
                    // connects, unlike the SDK, which pushes it to an online receiver.
                    receivePending();
                }
            }
        });
    }

    public boolean clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId) {
        ImServer.markRead(userId, targetId);
        return true;
    }

    /** The other users of this user's conversations, the latest first. */
    public List<String> getConversationTargetIds() {
        return ImServer.targets(userId);
    }

    /** The messages of a conversation whose type is registered, oldest first. */
    public List<Message> getHistoryMessages(Conversation.ConversationType type, String targetId) {
        List<Message> messages = new ArrayList<>();
        for (ImServer.Stored stored : ImServer.conversation(userId, targetId)) {
            Message message = decode(stored);
            if (message != null) {
                messages.add(message);
            }
        }
        return messages;
    }

    public int getUnreadCount(Conversation.ConversationType type, String targetId) {
        int count = 0;
        for (ImServer.Stored stored : ImServer.conversation(userId, targetId)) {
            if (!stored.read) {
                count++;
            }
        }
        return count;
    }

    /** Hands what arrived for this user to the receive listener. */
    void receivePending() {
        List<ImServer.Stored> inbox = ImServer.takeInbox(userId);
        for (int i = 0; i < inbox.size(); i++) {
            Message message = decode(inbox.get(i));
            if (message != null && receiveListener != null) {
                receiveListener.onReceived(message, inbox.size() - 1 - i);
            }
        }
    }

    private Message decode(ImServer.Stored stored) {
        Class<? extends MessageContent> type = types.get(stored.objectName);
        if (type == null) {
            return null;
        }
        try {
            MessageContent content = type.getConstructor(byte[].class).newInstance((Object) stored.data);
            Message.MessageDirection direction = stored.senderId.equals(userId)
                    ? Message.MessageDirection.SEND : Message.MessageDirection.RECEIVE;
            return new Message(stored.id, stored.targetId, stored.senderId, direction, content,
                    stored.time);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
