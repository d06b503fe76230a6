/*
 * Counts bytes as they are read from another stream and reports the running total, against a fixed
 * expected length, to a ProgressReporter after every read call. Skipped bytes are not counted, and
 * reset starts the count over from zero.
 */
package com.renrelor.resource;

import com.renrelor.network.ProgressReporter;

import java.io.IOException;
import java.io.InputStream;

/**
 * This proxy inputstream accepts a progress callback; while the stream is read,
 * it notifies the callback of the consumed length so the callback can update
 * progress. This stream doesn't buffer the proxied stream.
 */
public class ProgressInputStream extends InputStream {

	ProgressReporter.StoreStatus progress;
	ProgressReporter callback;
	InputStream stream; // the proxied stream
	long totalLength;

	public ProgressInputStream(InputStream in, long length, ProgressReporter callback) throws IOException {
		if (in == null) {
			// A null source is rejected here rather than on the first read.
			throw new IOException();
		}
		this.totalLength = length;
		this.callback = callback;
		this.progress = new ProgressReporter.StoreStatus(length);
		this.stream = in;

	}

	@Override
	public int available() throws IOException {
		return stream.available();
	}

	@Override
	public void close() throws IOException {
		stream.close();
	}

	@Override
	public void mark(int readlimit) {
		stream.mark(readlimit);
	}

	@Override
	public boolean markSupported() {
		return stream.markSupported();
	}

	@Override
	public int read(byte[] buffer) throws IOException {
		// Delegates to the wrapped stream's own read(byte[]) rather than this class's other read,
		// so bytes are counted once. The callback also fires on the end-of-stream read, so it sees
		// the final total: reading 4096, then 904, then -1 reports 4096, 5000 and 5000.
		int c = stream.read(buffer);
		if (c > 0) {
			progress.addReceivedSize(c);
		}
		if (callback != null) {
			callback.statusCallback(progress);
		}
		return c;
	}

	@Override
	public int read(byte[] buffer, int byteOffset, int byteCount) throws IOException {
		int c = stream.read(buffer, byteOffset, byteCount);
		if (c > 0) {
			progress.addReceivedSize(c);
		}
		if (callback != null) {
			callback.statusCallback(progress);
		}
		return c;
	}

	@Override
	public synchronized void reset() throws IOException {
		stream.reset();
		progress = new ProgressReporter.StoreStatus(totalLength);
		if (callback != null) {
			callback.statusCallback(progress);
		}
	}

	@Override
	public long skip(long byteCount) throws IOException {
		return stream.skip(byteCount);
	}

	@Override
	public int read() throws IOException {
		int c = stream.read();
		if (c != -1) {
			progress.addReceivedSize(1);
		}
		if (callback != null) {
			callback.statusCallback(progress);
		}
		return c;
	}

}
