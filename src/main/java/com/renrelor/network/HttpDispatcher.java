/*
 * Runs network requests on a thread pool through one shared Apache HTTP client. submit wraps each
 * request in a prioritized RequestTask, records it in pendingTasks by request id and hands it to
 * the executor, or to the rejection handler once 30 tasks are waiting. On a pool thread the task
 * builds the HTTP request, checks connectivity, picks timeouts and an optional proxy from the
 * network type, executes the call, and passes the body to the request's parser or reports an error
 * through the request. Redirects re-run the same task with the new URI.
 */
package com.renrelor.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.util.Log;

import com.renrelor.common.PriorityTask;
import com.renrelor.exception.NetworkException;
import com.renrelor.exception.ParseException;
import com.renrelor.exception.RequestBuildException;
import com.renrelor.exception.WrappedException;

import java.io.IOException;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.BasicPooledConnAdapter;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public class HttpDispatcher implements RequestDispatcher {

    /**
     * Pool that runs RequestTasks; submit also reads its queue length to decide between executing
     * and rejecting.
     */
    ThreadPoolExecutor executor;

    DefaultHttpClient httpClient;

    /**
     * Tasks keyed by request id from submit until their run ends; every access locks the map
     * itself, since submit and the pool threads both touch it.
     */
    Map<Integer, RequestTask<?>> pendingTasks = new HashMap<Integer, RequestTask<?>>();

    Context context;
    /**
     * Builds the single client shared by all tasks: plain http on port 80 and TLS https on 443,
     * over a thread-safe pooled connection manager.
     */
    public HttpDispatcher(Context context,ThreadPoolExecutor executor) {
        super();
        this.executor = executor;
        this.context = context;
        SchemeRegistry supportedSchemes = new SchemeRegistry();
        SocketFactory sf = PlainSocketFactory.getSocketFactory();
        supportedSchemes.register(new Scheme("http", sf, 80));
        sf = SSLSocketFactory.getSocketFactory();
        supportedSchemes.register(new Scheme("https", sf, 443));

        HttpParams params = new BasicHttpParams();
        // Redirecting is set twice; the later call below wins, so the client params end with
        // redirects enabled.
        HttpClientParams.setRedirecting(params,false);
        HttpConnectionParams.setStaleCheckingEnabled(params, false);

        // At most 4 pooled connections overall; the per-route limit of 6 is higher, so the total
        // is the bound that applies.
        ConnManagerParams.setMaxTotalConnections(params, 4);
        ConnPerRouteBean connPerRoute = new ConnPerRouteBean(6);

        ConnManagerParams.setMaxConnectionsPerRoute(params, connPerRoute);
        HttpConnectionParams.setSocketBufferSize(params, 8192);
        HttpConnectionParams.setTcpNoDelay(params, true);
        HttpClientParams.setRedirecting(params, true);

        ClientConnectionManager ccm = new ThreadSafeClientConnManager(
                params, supportedSchemes);
        httpClient = new DefaultHttpClient(ccm, params);
    }

    /**
     * Timeouts by network type, in ms: Wi-Fi gets 10000 to connect and 10000 between reads, mobile
     * and any other type get 20000 and 30000. run installs the result in place of the request's
     * own params.
     */
    protected final HttpParams buildParams(int networkType){
        HttpParams httpParameters = new BasicHttpParams();
        switch(networkType){
            case ConnectivityManager.TYPE_MOBILE:
                HttpConnectionParams.setConnectionTimeout(httpParameters, 20000);
                HttpConnectionParams.setSoTimeout(httpParameters, 30000);
                break;
            case ConnectivityManager.TYPE_WIFI:
                HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
                HttpConnectionParams.setSoTimeout(httpParameters, 10000);
                break;
            default:
                HttpConnectionParams.setConnectionTimeout(httpParameters, 20000);
                HttpConnectionParams.setSoTimeout(httpParameters, 30000);
                break;
        }
        return httpParameters;
    }

    /**
     * Same timeouts as buildParams, plus a default route through the proxy at proxyUri and port.
     */
    protected final HttpParams buildProxyParams(int networkType,String proxyUri,int port){
        HttpParams httpParameters = new BasicHttpParams();
        HttpHost proxy = new HttpHost(proxyUri, port);
        httpParameters.setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
        switch(networkType){
            case ConnectivityManager.TYPE_MOBILE:
                HttpConnectionParams.setConnectionTimeout(httpParameters, 20000);
                HttpConnectionParams.setSoTimeout(httpParameters, 30000);
                break;
            case ConnectivityManager.TYPE_WIFI:
                HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
                HttpConnectionParams.setSoTimeout(httpParameters, 10000);
                break;
            default:
                HttpConnectionParams.setConnectionTimeout(httpParameters, 20000);
                HttpConnectionParams.setSoTimeout(httpParameters, 30000);
                break;
        }
        return httpParameters;
    }

    /**
     * Registers the task before queuing so it is tracked while it waits; a second request with the
     * same id replaces the earlier entry. The priority queue that RequestManager supplies grows
     * without bound, so the limit of 30 waiting tasks is kept here: at 30 or more the rejection
     * handler is called directly, which under DiscardOldestPolicy drops one waiting task and then
     * queues this one. Returns the request id.
     */
    @Override
    public <T> int submit(NetworkRequest<T> request) {
        RequestTask<T> task = new RequestTask<T>(request);
        synchronized (pendingTasks) {
            pendingTasks.put(request.getId(), task);
        }

        if(executor.getQueue().size() >= 30){
            executor.getRejectedExecutionHandler().rejectedExecution(task, executor);
        }else{
            executor.execute(task);
        }
        return request.getId();
    }

    /**
     * One request's run on a pool thread, ordered in the queue by the request's priority;
     * redirectUris lives across redirect re-runs of the same task, so a chain that returns to a
     * visited URI ends in an error.
     */
    public class RequestTask<T> extends PriorityTask{

        private NetworkRequest<T> request;

        private HttpUriRequest httpRequest;

        private final Set<URI> redirectUris = new HashSet<URI>();

        public RequestTask(NetworkRequest<T> request) {
            super(request.getPriority());
            this.request = request;
        }

        @SuppressWarnings("rawtypes")
        public void run() {


            // These early exits come before the try with the finally block, so each one
            // unregisters the task itself.
            try {
                httpRequest = request.buildRequest();
            } catch (NetworkException e) {
                synchronized (pendingTasks) { pendingTasks.remove(request.getId()); }
                request.deliverError(e);
                return;
            } catch (RequestBuildException e) {
                synchronized (pendingTasks) { pendingTasks.remove(request.getId()); }
                request.deliverError(e);
                return;
            }
            //判断是否在代理模式下
            NetworkInfo info = ((ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            // No active network, or one not in the connected state, fails at once with code -65535
            // and the request's text instead of attempting the call.
            if(info==null){
                synchronized (pendingTasks) { pendingTasks.remove(request.getId()); }
                request.deliverError(new NetworkException(-65535,httpRequest.toString()));
                return;
            }
            if(info.getState()!=State.CONNECTED){
                synchronized (pendingTasks) { pendingTasks.remove(request.getId()); }
                request.deliverError(new NetworkException(-65535,httpRequest.toString()));
                return;
            }
            // Keeps the host and port of the first proxy the default selector offers that has an
            // address; a direct entry has no address and is skipped.
            ProxySelector proxySelector = ProxySelector.getDefault();
            List<Proxy> proxyList = proxySelector.select(httpRequest.getURI());
            String proxy = null;
            int port = 0;
            if(proxyList != null && proxyList.size() >0){
                Iterator iter=proxyList.iterator();    //存在多个代理？
                 while(iter.hasNext()){
                     Proxy p = (Proxy)iter.next();
                     if(p.address() == null){
                         continue;
                     }
                     if(p.address() instanceof InetSocketAddress){
                        InetSocketAddress socketAddress = (InetSocketAddress) p.address();
                        proxy = socketAddress.getHostName();
                        port = socketAddress.getPort();
                        break;
                    }
                 }
            }


            int ntype = info.getType();
            // The proxy is applied only on a mobile network with a non-empty host and a positive
            // port; otherwise the plain timeouts are used and any proxy found above is ignored.
            if(ntype == ConnectivityManager.TYPE_MOBILE && proxy!=null&&proxy.length()>0 && port > 0
                    ){
                httpRequest.setParams(buildProxyParams(ntype,proxy,port));
            }else{
                httpRequest.setParams(buildParams(ntype));
            }
            //移动网络下有超时提示时使用30S做为timeout
            if(request.getTimeoutHint() != null && ntype == ConnectivityManager.TYPE_MOBILE ){
                httpRequest.getParams().setIntParameter(CoreConnectionPNames.SO_TIMEOUT, 30000);
            }

            // Asks for gzip; the Content-Encoding check below picks the matching parser call.
            httpRequest.addHeader("Accept-Encoding","gzip");

            // A fresh context per run, seeded with the client's auth, cookie and credential
            // registries; after execute it also yields the connection that was used.
            HttpContext httpCtx = new BasicHttpContext();
            BasicPooledConnAdapter conn = null;
            try {

                httpCtx.setAttribute(ClientContext.AUTHSCHEME_REGISTRY,
                        httpClient.getAuthSchemes());

                httpCtx.setAttribute(ClientContext.COOKIESPEC_REGISTRY,
                        httpClient.getCookieSpecs());

                httpCtx.setAttribute(ClientContext.COOKIE_STORE,
                        httpClient.getCookieStore());

                httpCtx.setAttribute(ClientContext.CREDS_PROVIDER,
                        httpClient.getCredentialsProvider());

                // Execute the method.
                HttpResponse response = httpClient.execute(httpRequest, httpCtx);
                //Does parser need response header for specified headers?
                request.getParser().onHeaderParsed(response.getAllHeaders());
                // Held so its socket timeout can be raised for large bodies and so it can be
                // released once the run ends.
                conn = (BasicPooledConnAdapter) httpCtx.getAttribute(ExecutionContext.HTTP_CONNECTION);

                if (response.getStatusLine().getStatusCode() == 200) {
                    T result =null;
                    Header contentLVal = response.getFirstHeader("Content-Length");
                    if(contentLVal!=null){
                        long contentLength = Long.parseLong(contentLVal.getValue());
                        // Large bodies get a read timeout scaled to their length, in ms: Wi-Fi
                        // divides by 20000 with a floor of 10000, other networks divide by 10000
                        // with a floor of 30000. For example 500,000,000 bytes gives 25000 on
                        // Wi-Fi and 50000 elsewhere, while 2,000,000 bytes gives 100 and 200, so
                        // the floors apply. The instanceof test also skips a null connection.
                        if(contentLength > 20000L && conn instanceof BasicPooledConnAdapter){
                            int socketTimeout=0;
                            switch (ntype) {
                            case ConnectivityManager.TYPE_WIFI:
                                //wifi传输 1s=20k TO = fileLength/20000
                                socketTimeout = (int) (contentLength/20000);
                                if(socketTimeout<=10000){
                                    socketTimeout=10000;
                                }
                                break;
                            default:
                             //3g传输 1s=10k
                                socketTimeout = (int) (contentLength/10000);
                                if(socketTimeout<=30000){
                                    socketTimeout=30000;
                                }
                                break;
                            }
                            conn.setSocketTimeout(socketTimeout);
                        }
                    }

                    Header contentEVal = response.getFirstHeader("Content-Encoding");
                    if(contentEVal!=null && contentEVal.getValue().equalsIgnoreCase("gzip")){
                        result = request.getParser().parseGzip(response.getEntity(),request.getCharset());
                    }else{
                        result = request.getParser().parse(response.getEntity(),request.getCharset());
                    }
                    request.deliverResult(result);

                 // if it's a redirect, create a new request to the redirect
                 //location.
                } else if(response.getStatusLine().getStatusCode() == 301 ||
                         response.getStatusLine().getStatusCode() == 302){

                     // Without a location the body is logged and consumed, freeing the connection,
                     // and the redirect status is reported as an error.
                     Header locationField = response.getFirstHeader("location");

                     if (locationField == null) {
                         System.err.println("Location field value is null.");
                         if(response.getEntity()!=null){
                             Log.e("HTTP",EntityUtils.toString(response.getEntity()));
                             response.getEntity().consumeContent();
                         }
                         request.deliverError(new NetworkException(response.getStatusLine().getStatusCode(),httpRequest.getRequestLine().toString()));
                     }else{
                         String newLocation = locationField.getValue();
                         System.out.println("The page was redirected to:" + newLocation);
                         try {
                             URI newUri = new URI(newLocation);
                             // Both the current and the target URI are recorded; if the target is
                             // already in the set, the chain has looped and the run ends in an
                             // error instead of following it.
                             redirectUris.add(httpRequest.getURI());
                             if(!redirectUris.add(newUri)){
                                 request.deliverError(new NetworkException(response.getStatusLine().getStatusCode(),httpRequest.getRequestLine().toString()));
                             }else{
                                 // The body is drained and the connection released before
                                 // re-running, and conn is cleared so the finally block does not
                                 // release it a second time.
                                 if(response.getEntity()!=null){
                                     response.getEntity().consumeContent();
                                 }
                                 if(null!=conn){
                                     conn.releaseConnection();
                                     conn = null;
                                 }
                                 request.setUri(newUri);
                                 // Re-runs the whole task on the same thread with the new URI,
                                 // rebuilding the request and repeating the network and proxy checks.
                                 // A location already visited by this task ends with an error, and this
                                 // call's connection is released before the nested run starts.
                                 this.run();
                             }
                        } catch (URISyntaxException e) {
                            // A location that does not parse as a URI ends the run as an error.
                            request.deliverError(new WrappedException(e));
                        }

                    }

                } else {
                    // Any other status: the body is logged, consumed, and the status code is
                    // reported with the request line.
                    if(response.getEntity()!=null){
                        Log.e("HTTP",EntityUtils.toString(response.getEntity()));
                        response.getEntity().consumeContent();
                    }
                    request.deliverError(new NetworkException(response.getStatusLine().getStatusCode(),httpRequest.getRequestLine().toString()));
                }
            } catch (ClientProtocolException e) {
                // Transport and protocol failures are wrapped before delivery, ParseException and
                // NetworkException pass through unchanged, and a NullPointerException becomes code
                // -65535.
                request.deliverError(new WrappedException(e));
            } catch (ConnectTimeoutException e) {
                request.deliverError(new WrappedException(e));
            } catch (ConnectException e) {
                request.deliverError(new WrappedException(e));
            } catch (SocketTimeoutException e) {
                request.deliverError(new WrappedException(e));
            } catch (SocketException e) {
                request.deliverError(new WrappedException(e));
            } catch (IOException e) {
                request.deliverError(new WrappedException(e));
            } catch (ParseException e) {
                request.deliverError(e);
            } catch (NetworkException e) {
                e.printStackInfo();
                request.deliverError(e);
            } catch (NullPointerException e) {
                e.printStackTrace();
                request.deliverError(new NetworkException(-65535, "NullPointerException"));
            } catch (IllegalStateException e) {
                request.deliverError(new WrappedException(e));
            } finally {

                // Runs after every outcome, including each nested redirect run: unregisters the
                // task, returns its connection, and closes pooled connections idle for any length
                // of time.
                synchronized (pendingTasks) {
                    pendingTasks.remove(request.getId());
                }
                if(null!=conn){
                    conn.releaseConnection();
                }
                httpClient.getConnectionManager().closeIdleConnections(0, TimeUnit.SECONDS);
            }
        }

        /**
         * Lets DiscardOldestPolicy reach the request and report the discard when this task is
         * dropped.
         */
        public NetworkRequest<T> getRequest() {
            return request;
        }
    }


}
