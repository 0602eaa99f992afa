/*
 * Holds the descriptive record of a building: two ids, Chinese and English names, a default floor,
 * three single-byte values, a building type, a center GeoPoint and two counts. It is a mutable
 * bean with a no-argument constructor for field-by-field filling and a full constructor. Nothing
 * here checks that the strings fit the length constants or that the counts match other data.
 */
package com.sylevia.indoormap.sdk.binary;

public class BuildingInfo {
    /**
     * Published lengths for the name, id and building-type strings. This class stores strings of
     * any length, so fitting them to these widths is left to the code that reads or writes them.
     */
    public static final int NAME_CN_LENGTH = 64;
    public static final int NAME_EN_LENGTH = 64;
    public static final int CPID_LENGTH = 12;
    public static final int PID_LENGTH = 12;
    public static final int BUILDING_TYPE_LENGTH = 8;
    private String mPId;
    private String mCpId;
    private String mNameCn;
    private String mNameEn;
    /**
     * These four values are bytes, so each ranges from -128 to 127; a stored 0xFF reads back as -1
     * rather than 255.
     */
    private byte mDefualtFloor;
    private byte mLocation;
    private byte mPano;
    private byte mRouting;
    private String mBuildingtype ;
    private GeoPoint mCenterPoint ;
    private int mFloorNum;
    private int mGeoPointsNum;

    /**
     * Setting type and center to null restates Java's defaults; the other strings are also null
     * and the numbers zero until set.
     */
    public BuildingInfo() {
        mBuildingtype = null;
        mCenterPoint = null;
    }

    public BuildingInfo(String mPId, String mCpId, String mNameCn, String mNameEn, byte mDefualtFloor,
                        byte mLocation, byte mPano, byte mRouting, String mBuildingtype,
                        GeoPoint mCenterPoint, int mFloorNum, int mGeoPointsNum) {
        this.mPId = mPId;
        this.mCpId = mCpId;
        this.mNameCn = mNameCn;
        this.mNameEn = mNameEn;
        this.mDefualtFloor = mDefualtFloor;
        this.mLocation = mLocation;
        this.mPano = mPano;
        this.mRouting = mRouting;
        this.mBuildingtype = mBuildingtype;
        this.mCenterPoint = mCenterPoint;
        this.mFloorNum = mFloorNum;
        this.mGeoPointsNum = mGeoPointsNum;
    }

    public String getPId() {
        return mPId;
    }

    public void setPId(String mPId) {
        this.mPId = mPId;
    }

    public String getCpId() {
        return mCpId;
    }

    public void setCpId(String mCpId) {
        this.mCpId = mCpId;
    }

    public String getNameCn() {
        return mNameCn;
    }

    public void setNameCn(String mNameCn) {
        this.mNameCn = mNameCn;
    }

    public String getNameEn() {
        return mNameEn;
    }

    public void setNameEn(String mNameEn) {
        this.mNameEn = mNameEn;
    }

    public byte getDefualtFloor() {
        return mDefualtFloor;
    }

    public void setDefualtFloor(byte mDefualtFloor) {
        this.mDefualtFloor = mDefualtFloor;
    }

    public byte getLocation() {
        return mLocation;
    }

    public void setLocation(byte mLocation) {
        this.mLocation = mLocation;
    }

    public byte getPano() {
        return mPano;
    }

    public void setPano(byte mPano) {
        this.mPano = mPano;
    }

    public byte getRouting() {
        return mRouting;
    }

    public void setRouting(byte mRouting) {
        this.mRouting = mRouting;
    }

    public String getBuildingtype() {
        return mBuildingtype;
    }

    public void setBuildingtype(String mBuildingtype) {
        this.mBuildingtype = mBuildingtype;
    }

    public GeoPoint getCenterPoint() {
        return mCenterPoint;
    }

    public void setCenterPoint(GeoPoint mCenterPoint) {
        this.mCenterPoint = mCenterPoint;
    }

    public int getFloorNum() {
        return mFloorNum;
    }

    public void setFloorNum(int mFloorNum) {
        this.mFloorNum = mFloorNum;
    }

    public int getGeoPointsNum() {
        return mGeoPointsNum;
    }

    public void setGeoPointsNum(int mGeoPointsNum) {
        this.mGeoPointsNum = mGeoPointsNum;
    }
}
