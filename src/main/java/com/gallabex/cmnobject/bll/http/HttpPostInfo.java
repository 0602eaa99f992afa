package com.gallabex.cmnobject.bll.http;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * A POST request: the url, the form fields and the listener for the result.
 */
public class HttpPostInfo {
	private String mUrl;
	private List<NameValuePair> mParams;
	private IHttpPostListener mListener;

	public HttpPostInfo(String url, List<NameValuePair> params, IHttpPostListener listener) {
		mUrl = url;
		mParams = params;
		mListener = listener;
	}

	public String getUrl() {
		return mUrl;
	}

	public List<NameValuePair> getParams() {
		return mParams;
	}

	public IHttpPostListener getListener() {
		return mListener;
	}
}
