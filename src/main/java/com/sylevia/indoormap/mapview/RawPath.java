package com.sylevia.indoormap.mapview;

import java.util.List;

/**
 * 室内路径对象
 *
 */
public class RawPath {
	/**
	 * Fields are public and start as 0, 0 and null until assigned.
	 */
	public int highlightStart;//起点
	public int highlightEnd;//终点
	public List<PointD> points;//路径点集
}
