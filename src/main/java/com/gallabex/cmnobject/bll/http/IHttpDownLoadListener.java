package com.gallabex.cmnobject.bll.http;

/**
 * Called on the download thread, not on the UI thread.
 */
public interface IHttpDownLoadListener {
	void onSuccess(String url, String filePath);

	void onFailure(String url, String msg);

	void onProgress(String url, int percent, int doneBytes, int totalBytes);
}
