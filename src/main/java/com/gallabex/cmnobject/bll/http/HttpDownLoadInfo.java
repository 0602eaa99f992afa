package com.gallabex.cmnobject.bll.http;

/**
 * A download: the url, the file to write and the listener. Progress reports and re-downloading a
 * file that exists are off.
 */
public class HttpDownLoadInfo {
	private String mUrl;
	private String mFilePath;
	private IHttpDownLoadListener mListener;
	private boolean bProgressed = false;
	private boolean bReDownLoad = false;

	public HttpDownLoadInfo(String url, String filePath, IHttpDownLoadListener listener) {
		mUrl = url;
		mFilePath = filePath;
		mListener = listener;
	}

	public String getUrlWithParam() {
		return mUrl;
	}

	public String getFilePath() {
		return mFilePath;
	}

	public IHttpDownLoadListener getListener() {
		return mListener;
	}

	public boolean isProgressed() {
		return bProgressed;
	}

	public boolean isReDownLoad() {
		return bReDownLoad;
	}
}
