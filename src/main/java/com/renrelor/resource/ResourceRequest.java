package com.renrelor.resource;

import com.renrelor.exception.RequestException;
import com.renrelor.network.NetworkRequest;
import com.renrelor.network.ProgressReporter;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.HttpRequest;

/**
 * Builds a network request that loads a file resource; a ResourceParser writes
 * the response data through the manager's resource handlers, and the request's
 * callbacks are forwarded to this ResourceCallback.
 */
public abstract class ResourceRequest implements ResourceCallback {

	private ResourceManager handler; // resource handle
	private Resource resource; // target resource to load
	private ProgressReporter callback; // callback to reCv status change

	/**
	 * Create a ResourceRequest that load a network resource, ResourceManager
	 * will call this to create a request of network.
	 * 
	 * @param handler
	 *            ResourceManager instance
	 * @param resource
	 *            target resource
	 * @throws URISyntaxException
	 */
	public ResourceRequest(ResourceManager handler, Resource resource) throws URISyntaxException {
		this(handler, resource, null);
	}

	/**
	 * Create a ResourceRequest that load a network resource, ResourceManager
	 * will call this to create a request of network.
	 * 
	 * @param handler
	 *            ResourceManager instance
	 * @param resource
	 *            target resource
	 * @param statusCallback
	 *            callback to reCv status change
	 * @throws URISyntaxException 
	 */
	public ResourceRequest(ResourceManager handler, Resource resource, ProgressReporter statusCallback)
			throws URISyntaxException {
		// The check is case-sensitive, so only lowercase http and https pass. Other schemes throw
		// URISyntaxException before any field is set. A URI with no scheme gives null here, which
		// fails with NullPointerException.
		String scheme = resource.getUri().getScheme();
		if (!(scheme.equals("http") || scheme.equals("https"))) {
			throw new URISyntaxException(resource.getUri().toString(), "scheme invilidate fail");
		}
		this.handler = handler;
		this.callback = statusCallback;
		this.resource = resource;
	}

	/**
	 * Create a NetworkRequest for given target resource. The request's success
	 * and error events call this ResourceCallback's onComplete and onFailure.
	 * 
	 * @return a NetworkRequest that load a file resource
	 */
	public NetworkRequest<File> createRequest() {
		// build request,Parser, url
		NetworkRequest<File> request = new NetworkRequest<File>(1, URI.create(resource
				.getUri().toString()), null) {
			// Adds nothing to the outgoing request.
			@Override
			public void onPrepareRequest(HttpRequest httpRequest) {

			}

			@Override
			public void onError(RequestException e) {
				// Error and success events are forwarded to this object's ResourceCallback
				// methods, with the NetworkRequest as the first argument.
				ResourceRequest.this.onFailure(this, e);
			}

			@Override
			public void onSuccess(File response) {
				ResourceRequest.this.onComplete(this, response);

			}
		};
		// file's write progress
		if (callback != null) {
			// A reporter is attached only when one was given to the constructor.
			request.setProgressReporter(callback);
		}

		// The parser stores the body through the handler that the manager picks from the response
		// content type.
		request.setResponseParser(new ResourceParser(handler, resource));
		return request;

	}
}
