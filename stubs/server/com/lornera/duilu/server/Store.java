/*
 * Part of the backend stand-in (see Backend): the in-memory store that every endpoint reads and
 * changes. It is loaded from the JSON files in data/ (their top-level keys merged) and from the
 * files in files/ (served under /files/).
 */
package com.lornera.duilu.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class Store {

    public JSONObject db;
    /** Token → user id, for the user_id and token headers. */
    private final Map<String, String> sessions = new HashMap<>();
    /** Mobile → the last SMS code sent to it (random; also logged). */
    public final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();

    public Store() {
        load();
    }

    /** Loads the data files again, dropping every change and session. */
    public synchronized void load() {
        db = new JSONObject(true);
        sessions.clear();
        smsCodes.clear();
        uploads.clear();
        try {
            File dir = new File(Store.class.getResource("data").toURI());
            File[] files = dir.listFiles((d, name) -> name.endsWith(".json"));
            java.util.Arrays.sort(files);
            for (File file : files) {
                db.putAll(JSON.parseObject(new String(Files.readAllBytes(file.toPath()),
                        StandardCharsets.UTF_8)));
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException(e);
        }
    }

    public JSONArray list(String name) {
        JSONArray list = db.getJSONArray(name);
        if (list == null) {
            list = new JSONArray();
            db.put(name, list);
        }
        return list;
    }

    /** The row of the named list whose field equals value, or null. */
    public JSONObject find(String name, String field, String value) {
        for (Object row : list(name)) {
            JSONObject object = (JSONObject) row;
            if (value != null && value.equals(object.getString(field))) {
                return object;
            }
        }
        return null;
    }

    /** The row, or a refusal with the given message. */
    public JSONObject require(String name, String field, String value, String message) {
        JSONObject row = find(name, field, value);
        if (row == null) {
            throw new Backend.Refusal(1, message);
        }
        return row;
    }

    /** One page (numbered from 1) of rows: {"list": [...], "total": n}. */
    public static JSONObject page(JSONArray all, int page, int size) {
        JSONArray list = new JSONArray();
        int from = Math.max(page - 1, 0) * size;
        for (int i = from; i < all.size() && i < from + size; i++) {
            list.add(all.get(i));
        }
        JSONObject data = new JSONObject();
        data.put("list", list);
        data.put("total", all.size());
        return data;
    }

    public String issueToken(String userId) {
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, userId);
        return token;
    }

    public String userForToken(String userId, String token) {
        String owner = token == null ? null : sessions.get(token);
        return owner != null && owner.equals(userId) ? owner : null;
    }

    public void putFile(String name, byte[] content) {
        uploads.put(name, content);
    }

    /** An uploaded file, or one shipped in files/, or null. */
    public byte[] file(String name) {
        if (uploads.containsKey(name)) {
            return uploads.get(name);
        }
        try (InputStream in = Store.class.getResourceAsStream("files/" + name)) {
            return in == null ? null : Backend.readAll(in);
        } catch (IOException e) {
            return null;
        }
    }
}
