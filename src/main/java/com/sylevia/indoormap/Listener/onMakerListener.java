package com.sylevia.indoormap.Listener;

import com.sylevia.indoormap.mapview.PoiMapCell;

/**
 * Told before a marker is added to the map.
 */
public interface onMakerListener {
	void onAddMaker(PoiMapCell mapCell);
}
