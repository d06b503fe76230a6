package com.renrelor.resource;

import com.renrelor.exception.NetworkException;
import com.renrelor.exception.ParseException;
import com.renrelor.network.ProgressListener;
import com.renrelor.network.ProgressReporter;
import com.renrelor.network.parser.ResponseParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

/**
 * Receive http response data, write data to file
 */
public class ResourceParser implements ResponseParser {
    private Resource resource; // resource
    private ResourceManager handler; // resource manager that picks the resource handler

    public ResourceParser(ResourceManager handler, Resource resource) {
        this.resource = resource;
        this.handler = handler;
    }

    /**
     * The raw ResponseParser type lets parse return the File as an Object.
     */
    @Override
    public Object parse(HttpEntity entity, ProgressListener callback) throws IOException, ParseException, NetworkException {
        return parseFile(entity, callback);
    }

    @Override
    public Object parseGzip(HttpEntity entity, ProgressListener callback) throws IOException, ParseException,
            NetworkException {
        return parseGzipFile(entity, callback);
    }

    @Override
    public void onHeaderParsed(Header[] headers) {

    }

    /**
     * Stores through the handler, then asks the same handler for the file. The result is null when
     * the handler stored nothing, for example when FileResourceHandler's guard skips the write.
     */
    private File writeWithProgress(ResourceHandler handler, InputStream stream, long contentLength,
            ProgressReporter callback) throws IOException {
        handler.writeWithProgress(resource, stream, contentLength, callback);

        return handler.getFile(resource);
    }

    private File write(ResourceHandler handler, InputStream stream) throws IOException {
        handler.write(resource, stream);
        return handler.getFile(resource);
    }

    /**
     * Write http response data(uncompressed) to local file, using the given
     * handler and callback(a ProgressReporter) update write progress
     * 
     * @param entity
     *            response data
     * @param callback
     *            the ProgressReporter callback to update write status
     * @return the wrote file object
     * @throws IOException
     * @throws ParseException
     */
    public File parseFile(HttpEntity entity, ProgressListener<?> callback) throws IOException, ParseException {
        ResourceHandler handler = this.handler.getHandler(entity);
        File file;
        try {
            // Progress is reported only when the listener is a ProgressReporter. Any other listener,
            // or null, gets a plain write.
            if (callback instanceof ProgressReporter) {
                // getContentLength is negative when the length is unknown, and that value is passed on
                // unchanged as the total.
                file = writeWithProgress(handler, entity.getContent(), entity.getContentLength(),
                        (ProgressReporter) callback);
            } else {
                file = write(handler, entity.getContent());
            }
        } finally {
            // Releases the rest of the entity after the handler has read it, also when the write
            // fails.
            entity.consumeContent();
        }

        return file;
    }

    /**
     * Write http response data(compressed) to local file, using the given
     * handler and callback(a ProgressReporter) update write progress
     * 
     * @param entity
     *            response data
     * @param callback
     *            the ProgressReporter callback to update write status
     * @return the wrote file object
     * @throws IOException
     * @throws ParseException
     * @throws NetworkException
     */
    public File parseGzipFile(HttpEntity entity, ProgressListener<?> callback) throws IOException, ParseException,
            NetworkException {
        ResourceHandler handler = this.handler.getHandler(entity);
        File file;
        try {
            if (callback instanceof ProgressReporter) {
                // The bytes counted are decompressed bytes, while the total is the compressed length
                // from the entity. The received size can therefore exceed the total.
                file = writeWithProgress(handler, new GZIPInputStream(entity.getContent()), entity.getContentLength(),
                        (ProgressReporter) callback);
            } else {
                // The GZIPInputStream constructor reads the gzip header at once. A body that is not
                // gzip fails here with an IOException before the handler is called.
                file = write(handler, new GZIPInputStream(entity.getContent()));
            }
        } finally {
            entity.consumeContent();
        }
        return file;
    }

}
