package com.gallabex.cmnobject.bll.http;

/**
 * Called on the request thread, not on the UI thread.
 */
public interface IHttpRequestListener {
	void onSuccess(String value);

	void onFailure(String value);
}
