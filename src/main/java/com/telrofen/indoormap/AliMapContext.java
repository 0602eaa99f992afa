package com.telrofen.indoormap;

import com.sylevia.indoormap.mapview.IndoorMapView;

/**
 * What the map screen's fragments share: the map view and the building's id and name.
 */
public class AliMapContext {
    private IndoorMapView mMap;
    private String mPID;
    private String mName;

    public IndoorMapView getMap() {
        return mMap;
    }

    public void setMap(IndoorMapView map) {
        mMap = map;
    }

    public String getPID() {
        return mPID;
    }

    public void setPID(String pid) {
        mPID = pid;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }
}
