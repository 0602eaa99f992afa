package com.sylevia.indoormap.Listener;

import com.sylevia.indoormap.mapview.PointD;

/**
 * Told when the map was moved, with the map point at the view centre.
 */
public interface onMoveListener {
	void onMove(PointD xy);
}
