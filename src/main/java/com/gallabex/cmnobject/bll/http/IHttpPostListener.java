package com.gallabex.cmnobject.bll.http;

/**
 * Called on the post thread, not on the UI thread.
 */
public interface IHttpPostListener {
	void onSuccess(String value);

	void onFailure(String value);
}
