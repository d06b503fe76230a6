/*
 * Stand-in for the app's backend (network.ApiUrls, host api.server.example): a small HTTP server
 * on 127.0.0.1 that serves each endpoint the built code calls. Every answer is computed from the
 * in-memory Store, loaded from the data files in data/ and changed by the calls. It listens on
 * the port of the system property duilu.api.base (which ApiUrls reads; the build sets it to a
 * free port), or on a free port that start() then puts into that property.
 */
package com.lornera.duilu.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpClient;
import com.lornera.duilu.MainApplication;
import com.lornera.duilu.network.HttpRequests;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class Backend {

    /** One endpoint: returns the answer's data (a JSONObject, or null), or throws Refusal. */
    public interface Endpoint {
        Object handle(Call call);
    }

    /** An error answer: error_no and error_msg as the backend sends them. */
    public static class Refusal extends RuntimeException {
        public final int code;

        public Refusal(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** One request: its form fields (query and body), headers, body and the store. */
    public static class Call {
        public final Map<String, String> params = new HashMap<>();
        public final Map<String, byte[]> files = new HashMap<>();
        public final HttpExchange exchange;
        public final Store store;
        /** The error_msg sent with a successful answer (the app shows it for some calls). */
        public String message = "";

        Call(HttpExchange exchange, Store store, byte[] body) {
            this.exchange = exchange;
            this.store = store;
            parseForm(exchange.getRequestURI().getRawQuery());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/form-data")) {
                Multipart.parse(body, type, params, files);
            } else {
                parseForm(new String(body, StandardCharsets.UTF_8));
            }
        }

        private void parseForm(String form) {
            if (form == null || form.isEmpty()) {
                return;
            }
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                String key = decode(eq < 0 ? pair : pair.substring(0, eq));
                params.put(key, eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }

        private static String decode(String s) {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        }

        public String param(String name) {
            String value = params.get(name);
            return value == null ? "" : value;
        }

        public int intParam(String name, int fallback) {
            try {
                return Integer.parseInt(param(name));
            } catch (NumberFormatException e) {
                return fallback;
            }
        }

        public String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        /** The signed-in user's id (user_id and token headers), or null. */
        public String userId() {
            return store.userForToken(header("user_id"), header("token"));
        }

        /** The signed-in user's id; refuses the call when nobody is signed in. */
        public String requireUser() {
            String id = userId();
            if (id == null) {
                throw new Refusal(1001, "请先登录");
            }
            return id;
        }
    }

    private static Backend running;
    private static boolean oneRequestAtATime;

    public final Store store = new Store();
    public final String baseUrl;
    public final String host;
    private final Map<String, Endpoint> endpoints = new HashMap<>();
    private final HttpServer server;

    private Backend() throws IOException {
        String configured = System.getProperty("duilu.api.base", "");
        int port = configured.startsWith("http://127.0.0.1:")
                ? Integer.parseInt(configured.replaceAll("^http://127\\.0\\.0\\.1:(\\d+).*", "$1")) : 0;
        HttpServer bound;
        try {
            bound = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (BindException e) {
            // Another Robolectric sandbox in this JVM holds that port: take a free one, which
            // start() puts into the property before this sandbox loads ApiUrls.
            bound = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        }
        server = bound;
        host = "http://127.0.0.1:" + server.getAddress().getPort();
        baseUrl = host + "/?";
        server.createContext("/", this::serve);
        server.createContext("/files/", this::serveFile);
        server.setExecutor(Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "backend-stand-in");
            thread.setDaemon(true);
            return thread;
        }));
        server.start();
        // Each area's endpoints
        StartEndpoints.register(this);
    }

    /**
     * Starts the stand-in once and points ApiUrls (read when it is first loaded) at it. Once the
     * app exists (its HTTP client needs it), that client sends one request at a time: loopj shares
     * one HttpContext among its requests, and HttpClient 4.5's proxy-authentication step reads the
     * connection that another request put there, which fails a request at random once that other
     * request has ended.
     */
    public static synchronized Backend start() {
        if (running == null) {
            try {
                running = new Backend();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        if (!oneRequestAtATime && MainApplication.getInstance() != null) {
            oneRequestAtATime = true;
            try {
                Field client = HttpRequests.class.getDeclaredField("asyncClient");
                client.setAccessible(true);
                ((AsyncHttpClient) client.get(null)).setThreadPool(Executors.newSingleThreadExecutor());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        System.setProperty("duilu.api.base", running.baseUrl);
        return running;
    }

    /** Registers an endpoint under the c and m of its ApiUrls constant. */
    public void on(String c, String m, Endpoint endpoint) {
        endpoints.put(c + "&" + m, endpoint);
    }

    /** The address under which a file in files/ is served. */
    public String fileUrl(String name) {
        return host + "/files/" + name;
    }

    private void serve(HttpExchange exchange) throws IOException {
        byte[] body = readAll(exchange.getRequestBody());
        JSONObject answer = new JSONObject();
        answer.put("timestamp", System.currentTimeMillis() / 1000);
        try {
            Call call = new Call(exchange, store, body);
            Endpoint endpoint = endpoints.get(call.param("c") + "&" + call.param("m"));
            if (endpoint == null) {
                throw new Refusal(404, "unknown call " + call.param("c") + "&" + call.param("m"));
            }
            Object data;
            synchronized (store) {
                data = endpoint.handle(call);
            }
            answer.put("error_no", 0);
            answer.put("error_msg", call.message);
            answer.put("data", data);
        } catch (Refusal refusal) {
            answer.put("error_no", refusal.code);
            answer.put("error_msg", refusal.getMessage());
        }
        send(exchange, 200, "application/json; charset=utf-8",
                JSON.toJSONString(answer).getBytes(StandardCharsets.UTF_8));
    }

    private void serveFile(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/files/".length());
        byte[] content = store.file(name);
        if (content == null) {
            send(exchange, 404, "text/plain", new byte[0]);
        } else {
            send(exchange, 200, name.endsWith(".html") ? "text/html; charset=utf-8"
                    : "application/octet-stream", content);
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] content)
            throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, content.length == 0 ? -1 : content.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(content);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
