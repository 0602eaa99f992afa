/*
 * Declares line fields but exposes no accessors; the constructor only sets both ids to null.
 */
package com.sylevia.indoormap.sdk.binary;

public class BuildingLine {
    private String mPId;
    private String mCpId;
    private byte mLineType;
    private GeoPoint mLineGeo;
    private int mGeoPointsNum;

    public BuildingLine(){
        mPId = null;
        mCpId = null;
    }
}
