package com.sylevia.indoormap.mapview;

import com.sylevia.indoormap.model.FloorData;

/**
 * One floor of the loaded map as the engine lists it: fl_index and fl_namecode.
 */
public class FloorInfo extends FloorData {
}
