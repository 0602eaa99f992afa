package com.gallabex.cmnobject.bll.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * A GET request: the url, its query parameters and the listener for the result.
 */
public class HttpRequestInfo {
	private String mUrl;
	private Map<String, ?> mParams;
	private IHttpRequestListener mListener;

	public HttpRequestInfo(String url, Map<String, ?> params, IHttpRequestListener listener) {
		mUrl = url;
		mParams = params;
		mListener = listener;
	}

	/**
	 * The url with each parameter appended as key=value, the value UTF-8 URL-encoded; with no
	 * parameters the url is given back as it is.
	 */
	public String getUrlWithParam() {
		if (mParams == null || mParams.isEmpty()) {
			return mUrl;
		}
		StringBuilder sb = new StringBuilder(mUrl);
		String separator = mUrl.contains("?") ? "&" : "?";
		try {
			for (Map.Entry<String, ?> entry : mParams.entrySet()) {
				Object value = entry.getValue();
				sb.append(separator).append(URLEncoder.encode(entry.getKey(), "UTF-8")).append("=")
						.append(URLEncoder.encode(value == null ? "" : value.toString(), "UTF-8"));
				separator = "&";
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return sb.toString();
	}

	public IHttpRequestListener getListener() {
		return mListener;
	}
}
