package com.sylevia.indoormap.searchengine;

/**
 * One search hit of the engine: a shop or facility with its floor, position (longitude and
 * latitude in degrees) and type code.
 */
public class IndoorE {
    public String mId;
    public String mName;
    public int mFloor;
    public double mX;
    public double mY;
    public int mType;

    public IndoorE(String id, String name, int floor, double x, double y, int type) {
        mId = id;
        mName = name;
        mFloor = floor;
        mX = x;
        mY = y;
        mType = type;
    }
}
