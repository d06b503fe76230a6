/*
 * Receives a request's outcome: the parsed result on success or the exception on failure.
 */
package com.renrelor.network;

import com.renrelor.exception.RequestException;

public interface RequestCallback<T> {

    public void onComplete(NetworkRequest<T> request,T result);
    public void onFailure(NetworkRequest<T> request,RequestException exception);

}
