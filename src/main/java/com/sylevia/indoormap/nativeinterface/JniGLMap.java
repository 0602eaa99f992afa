/*
 * Declares the Java side of a native map engine as static native methods: loading map data from a
 * string, a file path or a key, loading colour settings, setting route paths and segments,
 * changing scale, rotation, translation and viewport, converting between screen and map
 * coordinates, saving and restoring map state, and rendering. Every method except
 * onNativeGetIndoorBuilding is static synchronized, so those calls lock on JniGLMap.class and two
 * threads cannot be inside the native engine through them at once. Apart from that last method
 * they are protected, so callers are subclasses or classes in this package.
 */
package com.sylevia.indoormap.nativeinterface;

import android.graphics.PointF;

import com.sylevia.indoormap.mapview.MapState;
import com.sylevia.indoormap.mapview.PoiMapCell;
import com.sylevia.indoormap.mapview.PointD;
import com.sylevia.indoormap.mapview.RawPath;
import com.sylevia.indoormap.mapview.ScreenPointInfo;
import com.sylevia.indoormap.mapview.Segment;

import java.util.List;

public class JniGLMap {

	private static String TAG = JniGLMap.class.getSimpleName();

	/**
	 * Returns an array of PoiMapCell objects built on the native side, so the length depends
	 * entirely on the loaded map data.
	 */
	protected static final synchronized native PoiMapCell[] onNativeGetTagMap();

	/**
	 * Takes a point as two doubles and returns the ScreenPointInfo the native engine finds for it.
	 */
	protected static final synchronized native ScreenPointInfo onNativeGraphPoint2POI(
			double x, double y);

	protected static final synchronized native void onNativeLoadMapDataStr(
			String data);

	/**
	 * This loader and the path and key loaders return an int status from the native side, while
	 * onNativeLoadMapDataStr returns nothing.
	 */
	protected static final synchronized native int onNativeLoadMapDataShapeFilePath(
			int key);

	protected static final synchronized native int onNativeLoadMapDataBinWithPath(
			String strPath);

	protected static final synchronized native int onNativeLoadMapDataWithKey(
			int key);

	protected static final synchronized native void onNativeLoadColorConf(
			String strPath);

	/**
	 * Takes a whole list of RawPath objects for one floor, while onNativesetPathData below takes a
	 * flat point list together with start and end values.
	 */
	protected static final synchronized native void onNativesetPathsData(
			List<RawPath> rawPath, /** 路径数据 **/
			int floorID /*** 楼层ID **/
	);

	protected static final synchronized native void onNativesetPathData(
			List<PointD> rawPath, /** 路径数据 **/
			int startPt, /** 起点 **/
			int endPt,/** 终点 **/
			int floorID /*** 楼层ID **/
	);

	/**
	 * Uses double precision and returns an int, unlike onNativeSetRotationZ, which takes a float
	 * and returns nothing.
	 */
	protected static final synchronized native int onNativesetCurSceneRotationZ(
			double z);

	protected static final synchronized native int onNativeSetViewPortToLocationX(
			double x, double y, double scale);

	protected static final synchronized native PoiMapCell onNativeSearch(
			String strName);

	protected static final synchronized native float onNativeSetScale(
			float scale);

	protected static final synchronized native void onNativeSetRotationZ(
			float rotationZ);

	/**
	 * Returns a MapState object that can later be handed back to onNativerestoreState.
	 */
	protected static final synchronized native MapState onNativesaveState();

	protected static final synchronized native void onNativerestoreState(
			MapState curstate);

	protected static final synchronized native void onNativeUpdateLoc(
			double x, double y, int iFloorID);

	protected static final synchronized native void onNativeInitEngine(
			int width, int height);

	/**
	 * Lacks the final modifier that the other synchronized methods carry, so a subclass may
	 * declare a static method with the same signature that hides it.
	 */
	protected static synchronized native int onNativeRender();

	protected static final synchronized native void onNativeSetTranslation(
			float dx, float dy);

	protected static final synchronized native void onNativeCloseEngine();

	protected static final synchronized native Object onNativeGetFloorInfo();

	protected static final synchronized native float onNativeUpdateScale(
			float scaleBase);

	protected static final synchronized native float onNativeGetMaxScale();

	protected static final synchronized native float onNativeGetMinScale();

	protected static final synchronized native float onNativeGetScale();

	protected static final synchronized native float onNativeGetRotationZ();

	/**
	 * Converts screen coordinates into map coordinates for a given floor and rotation;
	 * onNativeGetCoordOnScreen goes the other way, so both results depend on the floor ID and
	 * rotation passed in.
	 */
	protected static final synchronized native PointD onNativeGetCoordOnGlMap(
			double dScreenX, double dScreenY, int iCurFloorID,
			double dCurrentRotation);

	protected static final synchronized native PointF onNativeGetCoordOnScreen(
			double dEastX, double dNorthY, int iCurFloorID,
			double dCurrentRotation);

	protected static final synchronized native void onNativeSetFollowingMode(
			int mode);

	/**
	 * Takes the route as an array of Segment objects instead of a list, together with start and
	 * end values.
	 */
	protected static final synchronized native void onNativeSetSegments(
			Segment[] segments, /*** 数据结构 **/
			int startPt, /** 起点 **/
			int endPt/** 终点 **/
	);

	protected static final synchronized native float onNativeConvertPixelsToMeters(
			int pixels);

	protected static final synchronized native void onNativeSetMagnetic(
			float magnetic);

	/**
	 * Takes a raw left-bottom point, a Mercator point and a range in Mercator units as five
	 * floats.
	 */
	protected static final synchronized native void onNativeSetPrecisionRange(
			float rawLeftBottomX, float rawLeftBottomY, float mercatorX,
			float mercatorY, float mRangeInMercator);

	protected static final synchronized native String onNativeGetMapDataVersion();
	
	protected static final synchronized native double onNativeGetFixHeight(
			double x, double y, int iCurFloorID);

	/** java 调jni**/
	public static native void onNativeGetIndoorBuilding(String strBuildDate);

}
