/*
 * Exercises the HTTP layer end to end against one Backend started for the whole class, whose store
 * is reloaded before each test so every test sees the same rows. Each test hands a Result to a
 * request and then calls await, which runs the Robolectric main looper until one of the callbacks
 * has fired and checks that it fired on the main thread. A success fills response, and a failure
 * fills failureCode, error and content, so the assertions read those fields only after await
 * returns.
 */
package com.lornera.duilu.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.RequestParams;
import com.lornera.duilu.api.ApiClient;
import com.lornera.duilu.model.HttpResponse;
import com.lornera.duilu.server.Backend;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

/**
 * The one network layer: an older call (network.ApiRequests) and a newer one (api.ApiClient) go
 * through network.HttpRequests to the backend stand-in, and network.ResponseCallback hands the
 * parsed answer, or the server's error message, to its callback on the main thread.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkLayerTest {

    private static Backend backend;

    @BeforeClass
    public static void startBackend() {
        backend = Backend.start();
    }

    @Before
    public void loadData() {
        // Reloads the store so rows added or changed by an earlier test do not leak into the next
        // one.
        backend.store.load();
    }

    /** What a callback received, and on which thread. */
    static class Result extends ResponseCallback {
        HttpResponse response;
        Integer failureCode;
        Throwable error;
        String content;
        /**
         * Set last in both callbacks, after the payload fields, so await can treat a non-null
         * thread as "an answer arrived, and its fields are filled".
         */
        Thread thread;

        @Override
        public void onSuccess(int statusCode, HttpResponse response) {
            this.response = response;
            thread = Thread.currentThread();
        }

        @Override
        public void onFailure(int statusCode, Throwable error, String content) {
            failureCode = statusCode;
            this.error = error;
            this.content = content;
            thread = Thread.currentThread();
        }

        Result await() throws InterruptedException {
            // Polls for up to 20 seconds of real time; each pass runs the main looper's queued
            // work, where the answer reaches the callback, then sleeps 10 ms so the request thread
            // can make progress.
            long end = System.currentTimeMillis() + 20000;
            while (thread == null && System.currentTimeMillis() < end) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(10);
            }
            assertNotNull("no answer reached the callback", thread);
            // Fails if the callback ran anywhere but the main looper's thread.
            assertSame(Looper.getMainLooper().getThread(), thread);
            return this;
        }
    }

    /**
     * Collects one string field from each row in order; every row must be a JSONObject or the cast
     * throws.
     */
    private static List<String> field(JSONArray rows, String name) {
        List<String> values = new ArrayList<>();
        for (Object row : rows) {
            values.add(((JSONObject) row).getString(name));
        }
        return values;
    }

    @Test
    public void olderAndNewerCallsReachTheirCallbacks() throws Exception {
        // The first user row in the store supplies both the id sent and the name the answer is
        // compared with.
        JSONObject user = (JSONObject) backend.store.list("users").get(0);

        Result older = new Result();
        ApiRequests.getUserDetail(user.getString("user_id"), older);
        older.await();
        // failureCode must be null; the server's message is passed as the assertion text, so a
        // failure shows why.
        assertNull(older.content, older.failureCode);
        assertEquals(user.getString("user_name"), older.response.data.getString("user_name"));

        JSONArray hots = backend.store.list("hots");
        Result newer = new Result();
        // Page 1 with 2 per page; the test expects the first min(2, n) rows of the store's hots,
        // so with 5 rows the ids of rows 0 and 1, and a total of 5.
        ApiClient.getHotsList(1, 2, newer);
        newer.await();
        assertNull(newer.content, newer.failureCode);
        // Math.min keeps subList in range when the store holds fewer than two rows.
        assertEquals(field(new JSONArray(hots.subList(0, Math.min(2, hots.size()))), "hots_id"),
                field(newer.response.data.getJSONArray("list"), "hots_id"));
        // total counts every row in the store, not just the rows on the page.
        assertEquals(hots.size(), newer.response.data.getIntValue("total"));
    }

    @Test
    public void errorAnswerGoesToOnFailureWithTheServerMessage() throws Exception {
        Result result = new Result();
        // An id with no row makes the backend answer with an error, which must reach onFailure
        // with the server's text as content and an ApiException as error.
        ApiRequests.getUserDetail("no-such-user", result);
        result.await();
        assertNull(result.response);
        assertEquals("用户不存在", result.content);
        assertTrue(result.error instanceof ApiException);
    }

    @Test
    public void hostDownGoesToOnFailure() throws Exception {
        int port;
        // Binding port 0 lets the system pick a free port; closing the socket leaves nothing
        // listening there, so the connection fails.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        Result result = new Result();
        // Calls doPost directly, with empty parameters, since only the transport failure is under
        // test.
        HttpRequests.doPost("http://127.0.0.1:" + port + "/?c=main&m=product_list", new RequestParams(), result);
        result.await();
        assertNull(result.response);
        assertNotNull(result.error);
    }
}
