/*
 * Runs one GET on a ThreadPoolUtils worker and hands the outcome to the IndoorRequestCallBack,
 * recording an IndoorErrorCode in mErrorCode on failure. The callback and params must be set
 * before startRequestTask, because the worker reads them when it runs. The callback runs on that
 * worker thread, not on the caller's thread.
 */
package com.sylevia.indoormap.request;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A GET of url + path + params on the thread pool. A JSON body goes to
 * OnResponseDataParse(JSONObject), any other body to OnResponseDataParse(byte[]), an HTTP failure
 * to OnResponseError.
 */
public class IndoorRequestBase {

	public interface IndoorRequestCallBack {
		int OnResponseError(int httpCode);

		int OnResponseDataParse(JSONObject jsonObj);

		int OnResponseDataParse(byte[] byteBuf);
	}

	private static final int REQUEST_TIMEOUT = 50000;
	protected final String mRequestMethod = "GET";
	protected int mErrorCode = IndoorErrorCode.SUCCESS;
	private String mRequestUrl;
	private String mRequestPath;
	private String mRequestParams = "";
	private IndoorRequestCallBack mRequestCallBack;

	public IndoorRequestBase(String url, String path) {
		mRequestUrl = url;
		mRequestPath = path;
	}

	public void setRequestCallBack(IndoorRequestCallBack callBack) {
		mRequestCallBack = callBack;
	}

	public void setRequestParams(String params) {
		mRequestParams = params;
	}

	public void startRequestTask() {
		ThreadPoolUtils.execute(new Runnable() {
			@Override
			public void run() {
				execRequestTask();
			}
		});
	}

	private int execRequestTask() {
		HttpURLConnection conn = null;
		InputStream is = null;
		try {
			// The three parts are joined with no separator, so the path and params must carry
			// their own '/' or '?' as needed.
			conn = (HttpURLConnection) new URL(mRequestUrl + mRequestPath + mRequestParams)
					.openConnection();
			conn.setRequestMethod(mRequestMethod);
			conn.setReadTimeout(REQUEST_TIMEOUT);
			conn.setConnectTimeout(REQUEST_TIMEOUT);
			// Any status other than 200, including other 2xx codes, counts as an HTTP failure, and
			// the body is not read.
			if (conn.getResponseCode() != 200) {
				mErrorCode = IndoorErrorCode.CLIENT_ERR_HTTP;
				return mRequestCallBack.OnResponseError(conn.getResponseCode());
			}
			is = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buff = new byte[4096];
			int n;
			while ((n = is.read(buff)) != -1) {
				bos.write(buff, 0, n);
			}
			is.close();
			String contentType = conn.getHeaderField("Content-Type");
			// Only a Content-Type beginning with application/json is parsed as JSON, decoded as
			// UTF-8. A body that is not a valid JSON object throws and ends in the catch.
			if (contentType != null && contentType.startsWith("application/json")) {
				return mRequestCallBack.OnResponseDataParse(new JSONObject(bos.toString("UTF-8")));
			}
			return mRequestCallBack.OnResponseDataParse(bos.toByteArray());
		} catch (Exception e) {
			e.printStackTrace();
			mErrorCode = IndoorErrorCode.CLIENT_ERR_HTTP_CONNECT;
			// Connect, read and JSON errors all report -1 as the HTTP code, which keeps them apart
			// from real status codes.
			return mRequestCallBack.OnResponseError(-1);
		} finally {
			// The stream is normally closed already after reading. Closing it here covers the
			// paths that throw before that point.
			if (is != null) {
				try {
					is.close();
				} catch (IOException ignored) {
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
