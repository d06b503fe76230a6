package com.renrelor.resource;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.renrelor.exception.RequestException;
import com.renrelor.cache.BaseCache;
import com.renrelor.cache.CacheInfo;
import com.renrelor.cache.DiskCache;
import com.renrelor.cache.FileCache;
import com.renrelor.network.NetworkRequest;
import com.renrelor.network.ProgressReporter;
import com.renrelor.network.RequestManager;

import java.io.File;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;

import org.apache.http.HttpEntity;

/**
 * Loads network file resources asynchronously and caches them; observers are
 * notified with a ResourceResult when a request finishes.
 */
public class ResourceManager extends Observable {
    /**
     * Set by the first Builder.build call and null until then. Every later build returns this same
     * object.
     */
    static ResourceManager instance; // singleton
    RequestManager dispatcher; // request dispatcher of NetworkEngine
    DiskCache diskCache; // disk cache
    Map<String, ResourceHandler> handlers; // cache saver

    Context context;
    BaseCache cache;
    /**
     * Keyed by Resource, so de-duplication depends on Resource's equals and hashCode.
     */
    Map<Resource, NetworkRequest<File>> pendingRequests; // pending request list
    FileCache fileCache;

    /**
     * @return the ResourceManager singleton
     */
    public static ResourceManager getInstance() {
        return instance;
    }

    /**
     * Use a builder to create resource manager
     *
     */
    public static final class Builder {
        private String type; // cache type
        private int fileCacheSize; // max size of the file cache
        private boolean fileCacheEnabled; // whether the fileCache is enabled

        public Builder withType(String type) {
            this.type = type;
            return this;
        }

        public Builder withFileCacheSize(int size) {
            this.fileCacheSize = size;
            return this;
        }

        /**
         * build the ResourceManager instance using builder config
         * 
         * @param context
         * @return ResourceManager instance
         */
        public ResourceManager build(Context context) {
            ResourceManager manager;
            // Once an instance exists, this builder's type, size and file-cache settings are
            // ignored.
            if (instance != null) {
                manager = instance;
            } else {
                manager = new ResourceManager(context, this.type);
                // config file cache if necessary
                if (this.fileCacheEnabled) {
                    manager.initFileCache();
                    // A size of 0 or less leaves the file cache's max size untouched.
                    if (fileCacheSize > 0) {
                        manager.fileCache.setMaxSize(this.fileCacheSize);
                    }
                }
                manager.init(context);
                instance = manager;
            }
            return manager;
        }

        /**
         * enable the file cache, which is used to check whether a certain
         * resource is already cached
         * 
         * @return this builder
         */
        public Builder enableFileCache() {
            fileCacheEnabled = true;
            return this;
        }
    }

    /**
     * Private, so instances come only from Builder.build.
     */
    private ResourceManager(Context context, String cacheType) {
        RequestManager.initialize(context); // ensure request manager has
                                            // initialized
        this.context = context;

        // A null type builds the cache with the builder's default type.
        if (cacheType == null) {
            cache = new BaseCache.Builder().build(context);
        } else {
            cache = new BaseCache.Builder().withType(cacheType).build(context);
        }
        pendingRequests = new HashMap<Resource, NetworkRequest<File>>();
    }

    // initialize disk cache, handlers and dispatcher
    private void init(Context context) {
        // Each part is created only if absent, so a second init does not replace the caches or
        // handlers.
        if (diskCache == null) {
            diskCache = new DiskCache.DiskCacheBuilder().setCache(cache).build();
        }
        if (handlers == null) {
            handlers = new HashMap<String, ResourceHandler>();
            // Keys are content-type prefixes tested by getHandler. "*" is the fallback and is used
            // when no other key matches.
            handlers.put("*", new FileResourceHandler(context, diskCache)); // default
                                                                            // resource
                                                                            // handler
            handlers.put("image", new ImageResourceHandler(context, fileCache));
        }

        dispatcher = RequestManager.getInstance();
    }

    // initialize file cache
    private void initFileCache() {
        if (fileCache == null) {
            fileCache = new FileCache.FileCacheBuilder(context).setCache(cache).build();
        }

    }

    /**
     * Request a network file resource unless a request for it is already
     * pending, then notify the observers when the request finishes.
     * 
     * @param resource
     *            the resource needed to access
     * @param callback
     *            the resourcecallback that receiving the network request event
     * @return NetworkRequest object representing request to resource. can be
     *         cancelled.
     * @throws URISyntaxException
     */
    public NetworkRequest<File> request(Resource resource, final ResourceCallback callback) throws URISyntaxException {
        NetworkRequest<File> request;
        // A repeated request for a pending resource returns the existing request and does not
        // register this callback. Only the first caller's callback is invoked.
        if (pendingRequests.containsKey(resource)) { // determine whether this
                                                     // request is already in
                                                     // pendingRequests
            request = pendingRequests.get(resource);
        } else {
            final Resource thisRes = resource;
            // Completion is handled in a fixed order: the caller's callback, then the pending
            // entry is removed, then observers are notified.
            ResourceRequest resReuqest = new ResourceRequest(this, resource) {
                @Override
                public void onComplete(NetworkRequest request, Object obj) {
                    handleComplete(request, (File) obj);
                }

                public void handleComplete(NetworkRequest<File> request, File obj) {
                    if (callback != null) {
                        callback.onComplete(request, obj);
                    }
                    // setChanged must come before notifyObservers, or Observable notifies no one.
                    setChanged();
                    // The entry is removed before observers run, so an observer that requests the
                    // same resource starts a new request.
                    pendingRequests.remove(thisRes); // remove from pendingList,
                                                     // for the request is done
                    notifyObservers(new ResourceResult(thisRes, true));

                    Log.d("requestResource", obj.getPath());
                }

                @Override
                public void onFailure(NetworkRequest<File> request, RequestException exception) {
                    if (callback != null) {
                        callback.onFailure(request, exception);
                    }
                    setChanged();
                    pendingRequests.remove(thisRes);
                    notifyObservers(new ResourceResult(thisRes, false));

                    Log.d("requestResource", exception.getMessage());
                };
            };
            request = resReuqest.createRequest();
            // The request is registered before it is dispatched, so the remove in the completion
            // callbacks always finds the entry, even if the request finishes quickly.
            pendingRequests.put(resource, request); // put to requestes pending
                                                    // list
            dispatcher.execute(request); // dispatch to the request dispatcher
        }

        return request;
    }

    /**
     * Request a network file resource unless a request for it is already
     * pending, and reCv its download progress through the given
     * progressreporter instance; the observers are notified when the request
     * finishes.
     * 
     * @param resource
     *            the resource needed to access
     * @param callback
     *            the resourcecallback that receiving the network request event
     * @param statusCallback
     *            the progressreporter callback that receiving the progress of
     *            file writing
     * @return NetworkRequest object representing request to resource. can be
     *         cancelled.
     * @throws URISyntaxException
     *             if the resource have an invilidate scheme ,this exception
     *             will be throwed
     */
    public NetworkRequest<File> requestWithProgress(Resource resource, final ResourceCallback callback,
            ProgressReporter statusCallback) throws URISyntaxException {
        NetworkRequest<File> request;
        // As in request, a pending resource returns the existing request. The callback and
        // reporter passed here are then ignored.
        if (pendingRequests.containsKey(resource)) { // determine whether this
                                                     // request is already in
                                                     // pendingRequests
            request = pendingRequests.get(resource);
        } else {
            final Resource thisRes = resource;
            ResourceRequest resReuqest = new ResourceRequest(this, resource, statusCallback) {
                @Override
                public void onComplete(NetworkRequest request, Object obj) {
                    handleComplete(request, (File) obj);
                }

                public void handleComplete(NetworkRequest<File> request, File obj) {
                    if (callback != null) {
                        callback.onComplete(request, obj);
                    }
                    setChanged();
                    pendingRequests.remove(thisRes); // remove from pendingList,
                                                     // for the request is done
                    notifyObservers(new ResourceResult(thisRes, true));

                    Log.d("requestResource", obj.getPath());
                }

                @Override
                public void onFailure(NetworkRequest<File> request, RequestException exception) {
                    if (callback != null) {
                        callback.onFailure(request, exception);
                    }
                    setChanged();
                    pendingRequests.remove(thisRes);
                    notifyObservers(new ResourceResult(thisRes, false));

                    Log.d("requestResource", exception.getMessage());
                };
            };

            request = resReuqest.createRequest();
            pendingRequests.put(resource, request);
            dispatcher.execute(request);
        }

        return request;
    }

    /**
     * Cancel the request with to given resource
     * 
     * @param resource
     *            the given resources
     */
    public void cancel(Resource resource) {
        // The dispatcher is only asked to cancel. The entry is not removed here; only the
        // completion callbacks remove it.
        if (pendingRequests.containsKey(resource)) {
            dispatcher.cancel(pendingRequests.get(resource));
        }
    }

    /**
     * Request the resource without a callback
     * 
     * @param resource
     *            the resource to fetch
     * @return the request to the resource
     * @throws URISyntaxException 
     */
    public NetworkRequest<File> load(Resource resource) throws URISyntaxException {
        // With no callback, the result reaches only the observers.
        return request(resource, null);
    }

    /**
     * determine whether the resource file has already been in cache
     * 
     * @param resource
     *            the resource to be determine
     * @return true when cached, otherwise false
     */
    public boolean isCached(Resource resource) {
        boolean isCached = false;
        if (resource != null && resource.getUri() != null) {
            // When the file cache is enabled it alone answers; otherwise the disk cache is
            // checked.
            return fileCache == null ? diskCache.contains(resource.getUri()) : fileCache.contains(resource.getUri());
        }

        return isCached;
    }

    /**
     * determine whether the resource file is saved in disk
     * 
     * @param resource
     *            the resource given
     * @return true when file is in disk , otherwise false.
     */
    public boolean isInDiskCache(Resource resource) {
        if (resource == null || resource.getUri() == null) {
            return false;
        }

        return diskCache.contains(resource.getUri());
    }

    /**
     * determine whether the file cache holds cache info for the resource. This
     * instance's file cache must be enabled or false is always returned.
     * 
     * @param resource
     *            the given resource
     * @return true when the file cache holds the resource's info, otherwise false;
     */
    public boolean isInFileCache(Resource resource) {
        // The file cache exists only when the Builder enabled it.
        if (resource == null || resource.getUri() == null || fileCache == null) {
            return false;
        }
        return fileCache.hasCacheInfo(resource.getUri());
    }

    /**
     * retrieve a file object by given resource from the disk cache
     * 
     * @param resource
     *            the resource given
     * @return the cached file of given resource
     */
    public File getCachedFile(Resource resource) {
        if (resource == null || resource.getUri() == null) {
            return null;
        }

        return diskCache.get(resource.getUri());
    }

    /**
     * retrieve the cache info of certain resource from the file cache; return
     * null in all condition when the file cache is not enabled.
     * 
     * @param resource
     *            the resource whose cache info to retrieve
     * @return the CacheInfo of given resource
     */
    public CacheInfo getCacheInfo(Resource resource) {
        if (resource == null || resource.getUri() == null || fileCache == null) {
            return null;
        } else {
            return fileCache.getCacheInfo(resource.getUri());
        }
    }

    /*
     * retrieve a resoure handler to handle the writing operation by given the
     * http response entity, return a handler used for given entity
     */
    ResourceHandler getHandler(HttpEntity entity) {
        ResourceHandler handler;
        // A missing or empty Content-Type falls back to the "*" handler.
        if (entity.getContentType() == null) {
            handler = handlers.get("*");
        } else {
            String contentType = entity.getContentType().getValue();
            if (TextUtils.isEmpty(contentType)) {
                handler = handlers.get("*"); // * resource handler is default
            } else {
                // HashMap order is unspecified, so if two keys were both prefixes of one type, the
                // winner would not be fixed. With the current keys, "image/png" selects the image
                // handler and "text/html" falls back to "*".
                for (Map.Entry<String, ResourceHandler> e : handlers.entrySet()) {
                    if (contentType.startsWith(e.getKey())) {
                        return e.getValue();
                    }
                }
                handler = handlers.get("*");
            }
        }
        return handler;
    }

    /**
     * Write the given inputstream to local file through the disk cache
     * 
     * @param resource
     *            the resource to save
     * @param in
     *            the inputstream that is going to be saved
     */
    public void save(Resource resource, InputStream in) {
        // Writes straight to the disk cache, bypassing the handlers and the pending requests. A
        // null resource throws NullPointerException.
        diskCache.put(resource.getUri(), in);
    }

    /**
     * 
     * Used to pass to the observers of the resourcemanager
     *
     */
    public class ResourceResult {
        /**
         * ResourceResult is an inner class, so each instance keeps a reference to the manager that
         * created it.
         */
        Resource resource; // the finished resource
        boolean success; // whether the finished resource load sucessfully

        /**
         * construct a ResourceResult instance
         * 
         * @param resource
         *            finished resource
         * @param success
         *            wheher the request of this resoure is sucessfully
         */
        public ResourceResult(Resource resource, boolean success) {
            this.resource = resource;
            this.success = success;
        }

        /**
         * @return the accesed resource
         */
        public Resource getResource() {
            return resource;
        }

        /**
         * @return true if loaded sucessfully, otherwise false
         */
        public boolean isSuccess() {
            return success;
        }

    }
}
