package com.gallabex.cmnobject.bll.http;

import android.util.Log;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.SyncHttpClient;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.client.entity.UrlEncodedFormEntity;

/**
 * Like HttpRequestThread: a single worker that polls a FIFO queue every 50 ms and POSTs each form
 * as UTF-8. Listeners run on this thread.
 */
public class HttpPostThread extends Thread {
	private ArrayList<HttpPostInfo> mHttpPostArrayList = null;
	private boolean bRunning = false;
	private static HttpPostThread sInstance = null;
	private SyncHttpClient mSyncHttpClient = null;

	private HttpPostThread() {
		mHttpPostArrayList = new ArrayList<HttpPostInfo>();

		mSyncHttpClient = new SyncHttpClient();
		mSyncHttpClient.setConnectTimeout(20000);
		startThread();
		start();
	}

	public static synchronized HttpPostThread getInstance() {
		if (null == sInstance) {
			sInstance = new HttpPostThread();
		}

		return sInstance;
	}

	@Override
	public void run() {
		while (true) {
			if ((bRunning) && (queueSize() > 0)) {
				final HttpPostInfo httpPostInfo;
				synchronized (mHttpPostArrayList) {
					httpPostInfo = mHttpPostArrayList.remove(0);
				}
				try {
					Log.d("HttpPost", httpPostInfo.getUrl());
					UrlEncodedFormEntity entity = new UrlEncodedFormEntity(httpPostInfo.getParams(), "UTF-8");
					mSyncHttpClient.post(null, httpPostInfo.getUrl(), entity, "application/x-www-form-urlencoded; charset=UTF-8", new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
							if (statusCode >= 200 && statusCode < 300) {
								String strResult = (responseBody != null) ? new String(responseBody) : "";
								Log.d("HttpPost", strResult);
								httpPostInfo.getListener().onSuccess(strResult);
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
							String strResult = "The network breakdown, please try again later";
							if (responseBody != null) {
								strResult = new String(responseBody);
							}
							httpPostInfo.getListener().onFailure(strResult);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					httpPostInfo.getListener().onFailure("The network breakdown, please try again later");
				}
			}

			try {
				sleep(50);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	public void startThread() {
		bRunning = true;
	}

	public void stopThread() {
		bRunning = false;
	}

	public void appendQueue(HttpPostInfo httpPostInfo) {
		synchronized (mHttpPostArrayList) {
			mHttpPostArrayList.add(httpPostInfo);
		}
	}

	private int queueSize() {
		synchronized (mHttpPostArrayList) {
			return mHttpPostArrayList.size();
		}
	}
}
