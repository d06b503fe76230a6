package com.renrelor.resource;

import com.renrelor.network.ProgressReporter;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * ResourceManager's abstract resource handler, used to save network response
 * data to local disk or other place, and then retrieve a file object to access
 * the resource.
 *
 * @param <T>  the type of resource return
 */
public interface ResourceHandler<T> {

	/**
	 * retrieve a file object to access the resource
	 * 
	 * @param resource  the resource to fetch
	 * @return the target file
	 */
	public File getFile(Resource resource);

	/**
	 * Save given inputstream to certain location by given resource
	 * 
	 * @param resource  the resource to save
	 * @param stream  the resource data stream that is going to be saved
	 * @throws IOException
	 */
	public void write(Resource resource, InputStream stream) throws IOException;

	/**
	 * Save given inputstream to certain location by given resource, and notify
	 * the progress to the given progressReporter
	 * 
	 * @param resource  the resource to save
	 * @param stream  the resource data stream that is going to be saved
	 * @param length the length of given http response entity
	 * @param callback  the ProgressReporter that receives write progress
	 * @throws IOException
	 */
	public void writeWithProgress(Resource resource, InputStream stream, long length,
			ProgressReporter callback) throws IOException;

}
