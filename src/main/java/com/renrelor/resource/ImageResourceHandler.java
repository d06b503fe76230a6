/*
 * Stores and looks up image data in a FileCache keyed by each resource's URI. writeWithProgress
 * wraps the input in a ProgressInputStream and hands it to write, so progress is reported as the
 * cache reads the stream.
 */
package com.renrelor.resource;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;

import com.renrelor.cache.FileCache;
import com.renrelor.network.ProgressReporter;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * BitmapDrawable handler; writes image data to the file cache.
 */
public class ImageResourceHandler implements ResourceHandler<BitmapDrawable> {
	/**
	 * ResourceManager passes its file cache here, which is null unless the file cache was enabled
	 * in its builder.
	 */
	FileCache cache;

	public ImageResourceHandler(Context context, FileCache cache) {
		this.cache = cache;

	}

	@Override
	public File getFile(Resource resource) {
		File file = cache.get(resource.getUri());
		if (file == null) {
			return null;
		}
		return file;
	}

	@Override
	public void write(Resource resource, InputStream stream) throws IOException {
		cache.put(resource.getUri(), stream);
	}

	@Override
	public void writeWithProgress(Resource resource, InputStream stream, long contentLength,
			ProgressReporter callback) throws IOException {
		ProgressInputStream progressInputStream = new ProgressInputStream(stream, contentLength, callback);
		this.write(resource, progressInputStream);
	}

}
