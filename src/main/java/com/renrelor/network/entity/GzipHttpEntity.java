/*
 * Wraps another HTTP entity and gzip-compresses its bytes while they are written to the
 * connection, marking the body with a gzip content encoding and as chunked. Repeatability,
 * streaming, length and raw content are all taken from the wrapped entity.
 */
package com.renrelor.network.entity;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.entity.AbstractHttpEntity;

public class GzipHttpEntity extends AbstractHttpEntity {
    HttpEntity wrappedEntity;

    public GzipHttpEntity(HttpEntity entity) {
        wrappedEntity = entity;
	setContentEncoding("gzip");

    }

    @Override
    public boolean isRepeatable() {
        return wrappedEntity.isRepeatable();
    }


    @Override
    public long getContentLength() {
        return wrappedEntity.getContentLength();
    }


    public boolean isChunked() {
        return true;
    }

    @Override
    public InputStream getContent() throws IOException, IllegalStateException {
        return wrappedEntity.getContent();
    }


    @Override
    public void writeTo(OutputStream outstream) throws IOException {
        // Everything the wrapped entity writes passes through the compressor before it reaches
        // outstream.
        GZIPOutputStream gStream = new GZIPOutputStream(outstream);
        wrappedEntity.writeTo(gStream);
        // write the gzip trailer without closing the underlying stream
        gStream.finish();
    }

    @Override
    public boolean isStreaming() {
        return wrappedEntity.isStreaming();
    }

}
