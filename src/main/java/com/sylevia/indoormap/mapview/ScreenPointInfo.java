/*
 * Result of a screen hit test: a map point, a floor number and the POI cells found there. Null
 * cells are dropped on add, so size() counts only real cells, and getPoiMapCells hands out the
 * live list rather than a copy.
 */
package com.sylevia.indoormap.mapview;

import java.util.ArrayList;
import java.util.List;

public class ScreenPointInfo {

    private PointD mCurrent;

    private int mFloorNum;

    private List<PoiMapCell> mPoiMapCells = new ArrayList<PoiMapCell>();

    public ScreenPointInfo(double x,double y,int floornum){

        mCurrent = new PointD(x,y);
        mFloorNum = floornum;

        mPoiMapCells.clear();
    }

    public void addPoiMapCell(PoiMapCell poiMapCell){
        if(poiMapCell != null){
            mPoiMapCells.add(poiMapCell);
        }
    }

    public int size(){
        return mPoiMapCells == null?0:mPoiMapCells.size();
    }

    public List<PoiMapCell> getPoiMapCells(){
        return mPoiMapCells;
    }

    public PointD getCurrentMapPoint(){
        return mCurrent;
    }

    public int getFloorNum(){
        return mFloorNum;
    }

}
