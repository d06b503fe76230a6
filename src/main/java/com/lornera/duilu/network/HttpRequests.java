/*
 * Sends every request through one of two shared loopj clients: an async one for doGet and doPost,
 * and a synchronous one for doSyncPost. On class load the async client gets its timeout, and both
 * clients receive IdentityManager's header values once. Before each request, the current user id
 * and token from AccountsManager are set as headers on the client about to be used, so a later
 * request carries the new values after a login. When debug logging is on, each call logs the URL,
 * then '&' and the params.
 */
package com.lornera.duilu.network;

import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.lornera.duilu.MainApplication;
import com.lornera.duilu.base.AccountsManager;
import com.lornera.duilu.utils.IdentityManager;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class HttpRequests {

    /**
     * Fixed at class load from MainApplication.DEBUG; it gates only the logging.
     */
    public static final boolean logEnabled = MainApplication.DEBUG;

    /**
     * Shared by every doGet and doPost call, so headers added to it stay for all later requests.
     */
    private static AsyncHttpClient asyncClient = new AsyncHttpClient();
    /**
     * Used only by doSyncPost.
     */
    private static SyncHttpClient syncClient = new SyncHttpClient();

    static {
        // Only the async client gets this timeout; syncClient keeps the library default.
        asyncClient.setTimeout(5000); //5秒超时
        // Identity headers are read once here and not per request, so values IdentityManager
        // produces after class load never reach these clients.
        addIdentityHeaders();
    }

    public static void doGet(String urlString, RequestParams params, AsyncHttpResponseHandler res) {
        // Refreshed before dispatch so this request carries the account's current user id and
        // token.
        addAsyncAuthHeaders();
        asyncClient.get(urlString, params, res);
        // Logging happens after the request is handed off and only describes it; for URL U and
        // params P it logs U&P.
        if (logEnabled) {
            String logMsg = urlString;
            if (params != null) {
                String str = params.toString();
                logMsg = logMsg.concat("&").concat(str);
            }
            Log.d("httpDo", logMsg);
        }
    }

    /**
     * Form for requests without parameters; it logs the bare URL.
     */
    public static void doGet(String urlString, AsyncHttpResponseHandler res) {
        doGet(urlString, null, res);
    }

    public static void doPost(String urlString, RequestParams params, AsyncHttpResponseHandler res) {
        addAsyncAuthHeaders();
        asyncClient.post(urlString, params, res);
        if (logEnabled) {
            String logMsg = urlString;
            if (params != null) {
                String str = params.toString();
                logMsg = logMsg.concat("&").concat(str);
            }
            Log.d("httpDo", logMsg);
        }
    }

    /**
     * Same steps as doPost but on syncClient, whose auth headers are refreshed separately from the
     * async client's.
     */
    public static void doSyncPost(String urlString, RequestParams params, AsyncHttpResponseHandler res) {
        addSyncAuthHeaders();
        syncClient.post(urlString, params, res);
        if (logEnabled) {
            // Unlike the async methods, the logged URL first passes through
            // IdentityManager.appendParams.
            String logMsg = IdentityManager.getInstance().appendParams(urlString);
            if (params != null) {
                String str = params.toString();
                logMsg = logMsg.concat("&").concat(str);
            }
            Log.d("httpDo", logMsg);
        }
    }

    /**
     * Copies each identity entry onto both clients, so synchronous and async requests carry the
     * same identity headers.
     */
    private static void addIdentityHeaders() {
        Map<String, String> identityParams = IdentityManager.getInstance().getHeaderParams();
        Set<String> keys = identityParams.keySet();
        Iterator<String> iterator = keys.iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            asyncClient.addHeader(key, identityParams.get(key));
            syncClient.addHeader(key, identityParams.get(key));
        }
    }

    /**
     * Reads the user id and token at call time and sets them under the HeaderParas names on
     * syncClient only.
     */
    private static void addSyncAuthHeaders() {
        String userId = AccountsManager.getInstance().getUserId();
        String token = AccountsManager.getInstance().getToken();
        syncClient.addHeader(IdentityManager.HeaderParas.user_id.name(), userId);
        syncClient.addHeader(IdentityManager.HeaderParas.token.name(), token);
    }

    /**
     * Same as addSyncAuthHeaders but for asyncClient, which doGet and doPost use.
     */
    private static void addAsyncAuthHeaders() {
        String userId = AccountsManager.getInstance().getUserId();
        String token = AccountsManager.getInstance().getToken();
        asyncClient.addHeader(IdentityManager.HeaderParas.user_id.name(), userId);
        asyncClient.addHeader(IdentityManager.HeaderParas.token.name(), token);
    }

}
