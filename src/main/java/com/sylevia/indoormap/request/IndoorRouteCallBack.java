/*
 * Receives the outcome of a route request: either an error code with its message, or the parsed
 * route data.
 */
package com.sylevia.indoormap.request;

import com.sylevia.indoormap.model.RoutePathData;

public interface IndoorRouteCallBack {
	void onRetRouteErrorCode(int code, String msg);

	void onFinishParseRouteData(RoutePathData data);
}
