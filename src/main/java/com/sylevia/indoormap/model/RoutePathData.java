/*
 * Serializable route result for one building: name, id, distance, status and per-floor segments.
 * The constructor starts the floor list empty, so it is non-null when built.
 */
package com.sylevia.indoormap.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 室内路径规划结构体
 *
 */
public class RoutePathData  implements Serializable {
	private static final long serialVersionUID = 1L;
	public String mBuildingName;//建筑物名称
    public String mBuildingId;//建筑物PoiId
    public int mDistance;//计算得到的图上距离
    public String mResponseStatus;//返回状态

    public ArrayList<RoutePathFloor> mFullPath;//每楼层路径

	public RoutePathData() {
		mFullPath = new ArrayList<RoutePathFloor>();
    }
}
