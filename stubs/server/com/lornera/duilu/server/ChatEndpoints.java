/*
 * Part of the backend stand-in (see Backend): the chat and contacts calls — friend list, is
 * friend, add friend (a request, or the acceptance of the other's request), accept friend, friend
 * info, add chat (a chat request or recommendation sent over the chat), phone contact matching,
 * SMS invitations and the search for people to add. Friendships are the rows {user_id, friend_id}
 * of the list "friends" (kept once per pair), pending requests the rows {from, to} of
 * "friend_requests", chats the rows of "chats" and invitations those of "sms_invites"
 * (data/chat.json). The chat token itself is issued in AccountEndpoints.
 */
package com.lornera.duilu.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import java.util.Iterator;

public class ChatEndpoints {

    static void register(Backend backend) {
        backend.on("im", "friend_info_list", call -> {
            String me = call.requireUser();
            JSONArray list = new JSONArray();
            for (Object row : call.store.list("friends")) {
                JSONObject friendship = (JSONObject) row;
                String other = me.equals(friendship.getString("user_id")) ? friendship.getString("friend_id")
                        : me.equals(friendship.getString("friend_id")) ? friendship.getString("user_id") : null;
                JSONObject user = other == null ? null : call.store.find("users", "user_id", other);
                if (user != null) {
                    list.add(friendInfo(user));
                }
            }
            JSONObject data = new JSONObject();
            data.put("list", list);
            return data;
        });
        backend.on("im", "is_friend", call -> {
            JSONObject data = new JSONObject();
            data.put("is_friend", areFriends(call.store, call.requireUser(), related(call)) ? "1" : "0");
            return data;
        });
        backend.on("im", "friend_info", call -> {
            call.requireUser();
            return friendInfo(call.store.require("users", "user_id", related(call), "用户不存在"));
        });
        // A request; when the other user already asked, this accepts it.
        backend.on("im", "add_friend", call -> {
            String me = call.requireUser();
            String other = related(call);
            requireOther(call, me, other);
            if (!areFriends(call.store, me, other)) {
                if (removeRequest(call.store, other, me)) {
                    makeFriends(call.store, me, other);
                } else {
                    request(call.store, me, other);
                }
            }
            return status(call.store, me, other);
        });
        backend.on("im", "accept_friend", call -> {
            String me = call.requireUser();
            String other = related(call);
            if (!removeRequest(call.store, other, me)) {
                throw new Backend.Refusal(1, "对方没有发起好友请求");
            }
            makeFriends(call.store, me, other);
            return status(call.store, me, other);
        });
        // A chat request (or a project recommended in the chat) to a user who is no friend yet
        // asks to become friends.
        backend.on("im", "add_chat", call -> {
            String me = call.requireUser();
            String other = call.param("user_id");
            requireOther(call, me, other);
            JSONObject chat = new JSONObject();
            chat.put("from", me);
            chat.put("to", other);
            chat.put("product_id", call.param("product_id"));
            chat.put("time", System.currentTimeMillis() / 1000);
            call.store.list("chats").add(chat);
            if (!areFriends(call.store, me, other) && !hasRequest(call.store, other, me)) {
                request(call.store, me, other);
            }
            return new JSONObject();
        });
        backend.on("im", "match_contacts", call -> {
            String me = call.requireUser();
            JSONArray contacts;
            try {
                contacts = JSON.parseArray(call.param("contacts"));
            } catch (JSONException e) {
                throw new Backend.Refusal(1, "通讯录格式错误");
            }
            JSONArray list = new JSONArray();
            for (Object item : contacts == null ? new JSONArray() : contacts) {
                JSONObject contact = (JSONObject) item;
                JSONArray mobiles = contact.getJSONArray("mobile");
                String mobile = mobiles == null || mobiles.isEmpty() ? "" : mobiles.getString(0);
                JSONObject user = mobile.isEmpty() ? null : call.store.find("users", "mobile", mobile);
                if (user != null && me.equals(user.getString("user_id"))) {
                    continue;
                }
                JSONObject row = new JSONObject(true);
                row.put("id", contact.getString("id"));
                row.put("name", contact.getString("name"));
                if (user == null) {
                    row.put("isRegistered", "0");
                    row.put("status", invited(call.store, me, mobile) ? "2" : "0");
                } else {
                    String other = user.getString("user_id");
                    JSONObject detail = new JSONObject(true);
                    detail.put("userId", other);
                    detail.put("userName", user.getString("user_name"));
                    detail.put("userVatar", user.getString("image_url"));
                    row.put("isRegistered", "1");
                    row.put("userDetail", detail);
                    row.put("status", status(call.store, me, other).getString("status"));
                }
                list.add(row);
            }
            JSONObject data = new JSONObject();
            data.put("list", list);
            return data;
        });
        backend.on("im", "invite_by_sms", call -> {
            String me = call.requireUser();
            String mobile = call.param("mobile");
            if (!mobile.matches("1\\d{10}")) {
                throw new Backend.Refusal(1, "手机号码不正确");
            }
            JSONObject invite = new JSONObject();
            invite.put("from", me);
            invite.put("mobile", mobile);
            call.store.list("sms_invites").add(invite);
            System.out.println("[backend] SMS invitation from user " + me + " to " + mobile);
            return new JSONObject();
        });
        backend.on("search", "search_person_to_add", call -> {
            String me = call.userId();
            String keyword = call.param("keyword");
            JSONArray rows = new JSONArray();
            for (Object row : call.store.list("users")) {
                JSONObject user = (JSONObject) row;
                String name = user.getString("user_name");
                if (!user.getString("user_id").equals(me) && !keyword.isEmpty()
                        && name != null && name.contains(keyword)) {
                    rows.add(PeopleEndpoints.investor(user));
                }
            }
            return Store.page(rows, call.intParam("page", 1), call.intParam("size", 10));
        });
    }

    private static String related(Backend.Call call) {
        return call.param("related_user_id");
    }

    private static void requireOther(Backend.Call call, String me, String other) {
        call.store.require("users", "user_id", other, "用户不存在");
        if (me.equals(other)) {
            throw new Backend.Refusal(1, "不能添加自己");
        }
    }

    private static JSONObject friendInfo(JSONObject user) {
        JSONObject info = new JSONObject(true);
        info.put("user_id", user.getString("user_id"));
        info.put("user_name", user.getString("user_name"));
        info.put("user_avatar", user.getString("image_url"));
        return info;
    }

    static boolean areFriends(Store store, String a, String b) {
        for (Object row : store.list("friends")) {
            JSONObject friendship = (JSONObject) row;
            String u = friendship.getString("user_id");
            String f = friendship.getString("friend_id");
            if ((a.equals(u) && b.equals(f)) || (a.equals(f) && b.equals(u))) {
                return true;
            }
        }
        return false;
    }

    private static void makeFriends(Store store, String a, String b) {
        JSONObject friendship = new JSONObject();
        friendship.put("user_id", a);
        friendship.put("friend_id", b);
        store.list("friends").add(friendship);
        removeRequest(store, a, b);
    }

    private static boolean hasRequest(Store store, String from, String to) {
        for (Object row : store.list("friend_requests")) {
            JSONObject request = (JSONObject) row;
            if (from.equals(request.getString("from")) && to.equals(request.getString("to"))) {
                return true;
            }
        }
        return false;
    }

    private static void request(Store store, String from, String to) {
        if (!hasRequest(store, from, to)) {
            JSONObject request = new JSONObject();
            request.put("from", from);
            request.put("to", to);
            store.list("friend_requests").add(request);
        }
    }

    private static boolean removeRequest(Store store, String from, String to) {
        boolean removed = false;
        for (Iterator<Object> it = store.list("friend_requests").iterator(); it.hasNext(); ) {
            JSONObject request = (JSONObject) it.next();
            if (from.equals(request.getString("from")) && to.equals(request.getString("to"))) {
                it.remove();
                removed = true;
            }
        }
        return removed;
    }

    private static boolean invited(Store store, String from, String mobile) {
        for (Object row : store.list("sms_invites")) {
            JSONObject invite = (JSONObject) row;
            if (from.equals(invite.getString("from")) && mobile.equals(invite.getString("mobile"))) {
                return true;
            }
        }
        return false;
    }

    /** "1" friends, "2" my request waits, "3" the other's request waits for me, "0" neither. */
    private static JSONObject status(Store store, String me, String other) {
        JSONObject data = new JSONObject();
        data.put("status", areFriends(store, me, other) ? "1" : hasRequest(store, me, other) ? "2"
                : hasRequest(store, other, me) ? "3" : "0");
        return data;
    }
}
