package com.lornera.duilu.network;

import android.content.Context;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;
import org.apache.http.params.HttpConnectionParams;

import java.io.Closeable;
import java.io.IOException;
import java.net.ProxySelector;

/**
 * An HTTP client for file downloads (splash image, update package) that goes through the
 * system's proxy settings. release() (or close()) frees its connections once a download ends.
 */
public class ProxyHttpClient implements Closeable {

    private static final int TIMEOUT_MS = 20000;

    private final DefaultHttpClient client = new DefaultHttpClient();

    public ProxyHttpClient(Context context) {
        HttpConnectionParams.setConnectionTimeout(client.getParams(), TIMEOUT_MS);
        HttpConnectionParams.setSoTimeout(client.getParams(), TIMEOUT_MS);
        client.setRoutePlanner(new ProxySelectorRoutePlanner(
                client.getConnectionManager().getSchemeRegistry(), ProxySelector.getDefault()));
    }

    public HttpResponse execute(HttpUriRequest request) throws IOException {
        return client.execute(request);
    }

    public void release() {
        client.getConnectionManager().shutdown();
    }

    @Override
    public void close() {
        release();
    }
}
