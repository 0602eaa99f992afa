/*
 * Singleton SearchMap that hands every call to the shared LocalLocation instance. The first
 * getInstance call builds it and initializes LocalLocation with that call's Context; later calls
 * return the same object and do not use their Context. Only getBestPointIn converts between point
 * types, from LocalLocation's point to this package's Point.
 */
package com.taobao.mteam.blebase;

import android.content.Context;

import com.taobao.mteam.localoc.FingerInfo;
import com.taobao.mteam.localoc.LocalLocation;

import java.util.List;

public class LocalSearchMapImple implements SearchMap {
	private static LocalSearchMapImple sSearchMap;
	/**
	 * Taken when the instance is constructed, before the constructor body calls init on it.
	 */
	LocalLocation mLocalLocation = LocalLocation.getInstance();

	public static synchronized LocalSearchMapImple getInstance(Context context) {
		if (sSearchMap == null) {
			sSearchMap = new LocalSearchMapImple(context);
		}
		return sSearchMap;
	}
	public int addLayer(int layerId, double botLeftLongitude, double botLeftLatitude,
			double topRightLongitude, double topRightLatitud, int width, int height) {
        return mLocalLocation.addLayer(layerId, 
        		botLeftLongitude,  botLeftLatitude,
        		topRightLongitude,  topRightLatitud,  
        		width, height);
	}
	public void enablePressure(){
		mLocalLocation.enablePressure();
	}
	public void updatePressure(float pressure){
		mLocalLocation.updatePressure(pressure);
	}
	public void reInit(){
		mLocalLocation.reInit();
	}
	public String getDebugString(){
		return (mLocalLocation==null)?null:mLocalLocation.getDebugString();
	}
	public int start() {
		return mLocalLocation.start();
	}

	public int reback(String fileName) {
		return mLocalLocation.reback(fileName);
	}

	public int stop() {
		return mLocalLocation.stop();
	}

	public int updateStep(int steps, double angleDegree) {
		return mLocalLocation.updateStep(steps, angleDegree);
	}

	public int updateScan(String bleList) {
		return mLocalLocation.updateScan(bleList);
	}

	public int LoadMaps(String path_) {
		return mLocalLocation.loadData(path_);
	}

  private LocalSearchMapImple(Context context) {
    mLocalLocation.init(context);
  }

  public boolean insertSignature(String sig, int angle, Point recordPoint) {
    return false;
  }

  /**
   * Returns true once storeData has returned.
   */
  public boolean insertSignatures(String path, int layerId, List<FingerInfo> fingerinfolist) {
    mLocalLocation.storeData(path, layerId, fingerinfolist);
    return true;
  }

  /**
   * When calcLocation finds nothing, a point built from four zeros is converted instead, so
   * callers get a Point rather than null. x, y, layerId and distance map onto X, Y, layerId and
   * range.
   */
  public Point getBestPointIn(String sig, int angle, int queryCount) {
	  com.taobao.mteam.localoc.Point p = mLocalLocation.calcLocation(sig, angle);
	  if(p == null){
		  p = new com.taobao.mteam.localoc.Point(0, 0, 0, 0);
	  }
	  Point retPoint = new Point();
	  retPoint.X = p.x;
	  retPoint.Y = p.y;
	  retPoint.layerId = p.layerId;
	  retPoint.range = p.distance;
    return retPoint;
  }

  /**
   * Clears LocalLocation and always returns null.
   */
  public String clearSignature() {
	  mLocalLocation.clear();
    return null;
  }

}
