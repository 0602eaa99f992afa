/*
 * Click, single-tap and long-press callbacks receiving PoiMapCell lists; taps and presses also get
 * a PointD and an int.
 */
package com.sylevia.indoormap.Listener;

import com.sylevia.indoormap.mapview.PoiMapCell;
import com.sylevia.indoormap.mapview.PointD;

import java.util.List;

public interface UserActionListener {
	void onClick(List<PoiMapCell> mPoiData);
	void onSingleTapUp(PointD mPointBound, int mFid, List<PoiMapCell> mPoiData);
	void onLongPressed(PointD mPointBound, int mFid, List<PoiMapCell> mPoiData);
}
