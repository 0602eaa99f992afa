/*
 * A plain serializable holder for one floor's part of a route, with public fields the caller fills
 * in. The point list starts empty rather than null.
 */
package com.sylevia.indoormap.model;

import com.sylevia.indoormap.mapview.PointD;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 一个楼层上的路径段
 */
public class RoutePathFloor implements Serializable {
	private static final long serialVersionUID = 1L;
	public String mAction;
	public String mBuildingId;
	public String mFloorNumber;//楼层号, 数字
	public String mFloorName;
	public int mSegDistance;
	public List<PointD> mPathPointLst = new ArrayList<PointD>();
}
