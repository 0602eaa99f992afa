package com.sylevia.indoormap.request;

import com.sylevia.indoormap.mapview.PointD;

/**
 * Builds the query of the route request: the building, the start and stop floors and points
 * (longitude,latitude), signed like the building data request.
 */
public class RouteClientMD5SDKSCODEMake {

	public static String makeMD5SecurityCode(String pageName, String sha1, String key, String buildingId,
			int startFloor, PointD start, int stopFloor, PointD stop) {
		return "buildingid=" + ClientMD5SDKSCODEMake.encode(buildingId) + "&startfloor=" + startFloor + "&start="
				+ start.x + "," + start.y + "&stopfloor=" + stopFloor + "&stop=" + stop.x + "," + stop.y + "&key="
				+ ClientMD5SDKSCODEMake.encode(key) + "&scode="
				+ ClientMD5SDKSCODEMake.md5(sha1 + ":" + pageName + ":" + key + ":" + buildingId);
	}
}
