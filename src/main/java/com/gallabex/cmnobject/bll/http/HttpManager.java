/*
 * Sends GET and POST requests through one shared Volley RequestQueue and reports each response
 * string to an IHttpRequestListener. get appends the parameters to the URL as a query string,
 * while post hands the same map to Volley as form parameters through getParams. Both log the URL
 * and response, pass the body to onSuccess only if it parses as a JSON object, and otherwise call
 * onFailure with a fixed message. Volley delivers these callbacks on the main thread.
 */
package com.gallabex.cmnobject.bll.http;

import android.content.Context;
import android.net.Uri;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.gallabex.cmnobject.bll.func.LogUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class HttpManager {

	private static HttpManager mHttpManager;
	private RequestQueue mRequestQueue;
	private String TAG = "manager";

	private HttpManager(Context context) {
		mRequestQueue = Volley.newRequestQueue(context);
	}

	/**
	 * The context is used only on the first call, when the queue is created; later calls return
	 * the same instance whatever context they pass.
	 */
	public static HttpManager getInstance(Context context) {
		if (mHttpManager == null) {
			mHttpManager = new HttpManager(context);
		}
		return mHttpManager;
	}

	public void get(String url, final IHttpRequestListener iHttpRequestListener,
			HashMap<String, String> param) {
		String getparams = "";
		// param must not be null. Values are URL-encoded, and the order follows HashMap
		// iteration. For example, {a=1, b=2} gives "a=1&b=2" in either order. An empty map leaves
		// the URL ending in "?".
		for (Map.Entry<String, String> entry : param.entrySet()) {
			// Keys go in as given, so they must already be URL-safe.
			getparams += entry.getKey() + "=" + Uri.encode(entry.getValue()) + "&";
		}
		// drop the trailing "&"
		if (!getparams.isEmpty()) {
			getparams = getparams.substring(0, getparams.length() - 1);
		}
		url = url + "?" + getparams;

		LogUtil.logI("url:" + url);

		StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						LogUtil.logI(response);
						try {
							// The response is parsed only to check that it is JSON. Non-JSON
							// bodies, or exceptions thrown from onSuccess, are reported through
							// onFailure.
							new JSONObject(response);
							iHttpRequestListener.onSuccess(response);
						} catch (Exception ex) {
							ex.printStackTrace();
							iHttpRequestListener.onFailure("请求失败");
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						LogUtil.logI(error.getMessage());
						// Network errors and error status codes both end here with the same
						// message as a parse failure.
						iHttpRequestListener.onFailure("请求失败");
					}
				}) {
		};

		// Every request from this class carries the same tag.
		stringRequest.setTag(TAG);
		mRequestQueue.add(stringRequest);
	}

	public void post(String url, final IHttpRequestListener iHttpRequestListener,
			HashMap<String, String> param) {

		LogUtil.logI("url:" + url);

		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				url, new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						LogUtil.logI(response);
						try {
							// Same JSON check as in get.
							new JSONObject(response);
							iHttpRequestListener.onSuccess(response);
						} catch (Exception ex) {
							ex.printStackTrace();
							iHttpRequestListener.onFailure("请求失败");
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						LogUtil.logI(error.getMessage());
						iHttpRequestListener.onFailure("请求失败");
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				// Volley form-encodes this map into the request body.
				return param;
			}
		};

		stringRequest.setTag(TAG);
		mRequestQueue.add(stringRequest);
	}
}
