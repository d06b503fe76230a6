/*
 * Stand-in for the RongCloud IM service itself (the part that runs on RongCloud's servers): it
 * issues the chat tokens the app's backend asks it for, keeps every user's conversations and holds
 * the messages a user has not yet received until that user's client connects. In-process and in
 * memory; the client (RongIMClient) and the app's backend stand-in talk to it directly.
 */
package io.rong.imlib;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ImServer {

    /** One stored message: what a user's conversation with another user holds. */
    static class Stored {
        int id;
        String owner;
        String targetId;
        String senderId;
        String objectName;
        byte[] data;
        long time;
        boolean read;
    }

    private static final Map<String, String> tokenOwners = new HashMap<>();
    private static final Map<String, String> userTokens = new HashMap<>();
    private static final List<Stored> conversations = new ArrayList<>();
    private static final Map<String, List<Stored>> inboxes = new HashMap<>();
    private static int nextId = 1;

    /** The user's chat token; a new one (the old one then refused) when renew is set. */
    public static synchronized String getToken(String userId, boolean renew) {
        String token = userTokens.get(userId);
        if (token == null || renew) {
            if (token != null) {
                tokenOwners.remove(token);
            }
            token = UUID.randomUUID().toString().replace("-", "");
            userTokens.put(userId, token);
            tokenOwners.put(token, userId);
        }
        return token;
    }

    /** The user a token was issued to, or null. */
    static synchronized String userForToken(String token) {
        return token == null ? null : tokenOwners.get(token);
    }

    /** Stores a message from one user to another; returns its id. */
    static synchronized int deliver(String from, String to, String objectName, int flag, byte[] data) {
        int id = nextId++;
        long now = System.currentTimeMillis();
        if ((flag & MessageTag.ISPERSISTED) != 0) {
            conversations.add(stored(id, from, to, from, objectName, data, now, true));
            conversations.add(stored(id, to, from, from, objectName, data, now,
                    (flag & MessageTag.ISCOUNTED) == 0));
        }
        List<Stored> inbox = inboxes.get(to);
        if (inbox == null) {
            inbox = new ArrayList<>();
            inboxes.put(to, inbox);
        }
        inbox.add(stored(id, to, from, from, objectName, data, now, false));
        return id;
    }

    private static Stored stored(int id, String owner, String targetId, String senderId,
                                 String objectName, byte[] data, long time, boolean read) {
        Stored stored = new Stored();
        stored.id = id;
        stored.owner = owner;
        stored.targetId = targetId;
        stored.senderId = senderId;
        stored.objectName = objectName;
        stored.data = data;
        stored.time = time;
        stored.read = read;
        return stored;
    }

    /** The messages the user has not yet received, taken out of the inbox. */
    static synchronized List<Stored> takeInbox(String userId) {
        List<Stored> inbox = inboxes.remove(userId);
        return inbox == null ? new ArrayList<Stored>() : inbox;
    }

    /** The user's conversation with the target, oldest first. */
    static synchronized List<Stored> conversation(String owner, String targetId) {
        List<Stored> list = new ArrayList<>();
        for (Stored stored : conversations) {
            if (stored.owner.equals(owner) && stored.targetId.equals(targetId)) {
                list.add(stored);
            }
        }
        return list;
    }

    /** The other users of the user's conversations, the latest first. */
    static synchronized List<String> targets(String owner) {
        LinkedHashMap<String, Integer> latest = new LinkedHashMap<>();
        for (int i = conversations.size() - 1; i >= 0; i--) {
            Stored stored = conversations.get(i);
            if (stored.owner.equals(owner) && !latest.containsKey(stored.targetId)) {
                latest.put(stored.targetId, stored.id);
            }
        }
        return new ArrayList<>(latest.keySet());
    }

    static synchronized void markRead(String owner, String targetId) {
        for (Stored stored : conversation(owner, targetId)) {
            stored.read = true;
        }
    }

    /** Forgets every token and message (a fresh service). */
    public static synchronized void reset() {
        tokenOwners.clear();
        userTokens.clear();
        conversations.clear();
        inboxes.clear();
    }
}
