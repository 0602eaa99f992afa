/*
 * Runs queued GET requests one at a time on one background thread, the process-wide instance
 * created and started by the first getInstance call. appendQueue and run share the list's own
 * monitor, so jobs can be added from any thread while run removes the oldest one every 50 ms. Each
 * request goes through a SyncHttpClient, whose handler methods run on this thread before get
 * returns, so each HttpRequestInfo listener is called here, not on the UI thread.
 */
package com.gallabex.cmnobject.bll.http;

import android.util.Log;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.SyncHttpClient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.params.HttpParams;

public class HttpRequestThread extends Thread {
	private ArrayList<HttpRequestInfo> mHttpRequestArrayList = null;
	private boolean bRunning = false;
	private static HttpRequestThread sInstance = null;
	private HttpParams mHttpParams = null;
	private HttpClient mHttpClient = null;
	private SyncHttpClient mSyncHttpClient = null;
	
	private HttpRequestThread() {
		mHttpRequestArrayList = new ArrayList<HttpRequestInfo>();
		
		initHttpClient();
		startThread();
		start();
	}
	
	public static synchronized HttpRequestThread getInstance() {
		if (null == sInstance) {
			sInstance = new HttpRequestThread();
		}
		
		return sInstance;
	}
	
	private void initHttpClient() {
		mSyncHttpClient = new SyncHttpClient();
		// Connection timeout in milliseconds, 20 seconds.
		mSyncHttpClient.setConnectTimeout(20000);
	}

	@Override
	public void run() {
		while(true){
			HttpRequestInfo polledRequestInfo = null;
			synchronized (mHttpRequestArrayList) {
				// When stopped, requests stay queued until startThread is called.
				if ((bRunning) && (mHttpRequestArrayList.size() > 0)) {
					polledRequestInfo = mHttpRequestArrayList.remove(0);
				}
			}
			if (polledRequestInfo != null) {
				final HttpRequestInfo httpRequestInfo = polledRequestInfo;
				try {
					String urlWithParam = httpRequestInfo.getUrlWithParam();
					Log.d("HttpRequest", urlWithParam);
					mSyncHttpClient.get(urlWithParam, new AsyncHttpResponseHandler() {  
				        @Override  
				        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {  
				        	// A status outside 200 to 299 here calls neither listener method; a
				        	// null body becomes an empty string.
				        	if(statusCode >= 200 && statusCode < 300){
								String strResult = (responseBody != null) ? new String(responseBody) : "";
								Log.d("HttpRequest", strResult);
								httpRequestInfo.getListener().onSuccess(strResult);
							}  
				        }  
				  
				        @Override  
				        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {  
							// A body, when present, replaces this default text, so the listener
							// gets the server's response text or the fixed message.
							String strResult = "The network breakdown, please try again later"; 
				        	if (responseBody != null) {
				        		strResult = new String(responseBody);
				        	}
				        	httpRequestInfo.getListener().onFailure(strResult);
				        }  
				    });
				
				} catch (Exception e) {
					// Exceptions thrown out of the get call are reported with the same fixed text
					// as a network failure.
					String strResult = "The network breakdown, please try again later"; 
					e.printStackTrace();
					httpRequestInfo.getListener().onFailure(strResult);
				}
			}

			try {
				sleep(50);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}


	private StringBuilder getStringBuilder(HttpResponse response)
			throws IOException {
		StringBuilder sb = new StringBuilder();
		BufferedReader reader = new BufferedReader(new InputStreamReader(
				response.getEntity().getContent(), "UTF-8"));
		String line = null;
		while ((line = reader.readLine()) != null) {
			sb.append(line);
		}
		return sb;
	}

	public void startThread() {
		bRunning = true;
	}

	public void stopThread() {
		bRunning = false;
	}

	/**
	 * Can be called from any thread; duplicates are queued as separate requests.
	 */
	public void appendQueue(HttpRequestInfo httpRequestInfo) {
		synchronized (mHttpRequestArrayList) {
			mHttpRequestArrayList.add(httpRequestInfo);
		}
	}
}
