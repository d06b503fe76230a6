/*
 * Stores and looks up downloaded data in a DiskCache keyed by each resource's URI. A null cache,
 * resource or URI makes lookups return null and writes do nothing; the progress variant wraps the
 * input in a ProgressInputStream so each read the cache makes reports progress.
 */
package com.renrelor.resource;

import android.content.Context;

import com.renrelor.cache.DiskCache;
import com.renrelor.network.ProgressReporter;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class FileResourceHandler implements ResourceHandler<File> {
    public DiskCache cache;

    public FileResourceHandler(Context context, DiskCache cache) {
        this.cache = cache;

    }

    @Override
    public File getFile(Resource resource) {
        if (cache != null && resource != null && resource.getUri() != null) {
            return cache.get(resource.getUri());
        }

        return null;
    }

    @Override
    public void write(Resource resource, InputStream stream) throws IOException {
        if (cache != null && resource != null && resource.getUri() != null) {
            cache.put(resource.getUri(), stream);
        }
    }

    @Override
    public void writeWithProgress(Resource resource, InputStream stream, long contentLength, ProgressReporter callback)
            throws IOException {
        if (cache != null && resource != null && resource.getUri() != null) {
            // The cache pulls data through this wrapper, so progress advances as it reads; write
            // checks the same guards again.
            ProgressInputStream progressInputStream = new ProgressInputStream(stream, contentLength, callback);
            write(resource, progressInputStream);
        }

    }

}
