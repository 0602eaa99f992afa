/*
 * Callbacks for POI data changes and for before and after a map layer draws.
 */
package com.sylevia.indoormap.mapview;

import java.util.List;

public interface IMapDataChange {
    public void poiDataChanged(List<PoiMapCell> poiMapCells);

    public void onLayerPreDraw();

    public void onLayerDrawEnd();
}
