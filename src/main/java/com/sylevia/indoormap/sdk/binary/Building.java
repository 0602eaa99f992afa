/*
 * Aggregates everything known about one building: a header, a BuildingInfo record, an outline of
 * OffsetPoints, per-floor index, name and nona lists, the Floor objects, a v2 Model and a v3
 * Classfy, plus a minidb path and a raw byte array. It does no parsing or validation itself. Other
 * code fills it either through the full constructor or by starting empty and then using the
 * setters and the live lists the getters return. References are shared rather than copied, so
 * lists and arrays passed in or handed out stay linked to this object.
 */
package com.sylevia.indoormap.sdk.binary;

import com.sylevia.indoormap.sdk.binary.v2.Model;
import com.sylevia.indoormap.sdk.binary.v3.Classfy;

import java.util.ArrayList;
import java.util.List;

public class Building {
    public static final int HEAD_LENGTH = 20;
    public static final int FLOOR_NAME_LENGTH = 32;
    public static final int FLOOR_NONA_LENGTH = 8;
    private Header mHeader;
    private BuildingInfo mBuildingInfo;
    private List<OffsetPoint> mBuildingOutlineList;
    private List<Integer> mFloorIndexList;
    private List<String> mFloorNameList;
    private List<String> mFloorNonaList;
    private List<Floor> mFloorList;
    private Model mModel;
    private Classfy mClassfy;
    private String minidbPath;

    /**
     * Lists start empty rather than null, so callers can append to them at once through the
     * getters. Header, info, model and classfy stay null until set, and neither constructor sets
     * minidbPath or byteArray, so both start null.
     */
    public Building() {
        mHeader = null;
        mBuildingInfo = null;
        mBuildingOutlineList = new ArrayList<OffsetPoint>();
        mFloorIndexList = new ArrayList<Integer>();
        mFloorNameList = new ArrayList<String>();
        mFloorNonaList = new ArrayList<String>();
        mFloorList = new ArrayList<Floor>();
        mModel = null;
        mClassfy = null;
    }

    /**
     * Stores each argument as given, with no null checks or copies, so the caller's lists become
     * this building's lists and later changes on either side are shared.
     */
    public Building(Header mDataHeader,
                    BuildingInfo mBuildingInfo,
                    List<OffsetPoint> mBuildingOutlineList,
                    List<Integer> mFloorIndexList,
                    List<String> mFloorNameList,
                    List<String> mFloorNonaList,
                    List<Floor> mFloorList,
                    Model mModel,
                    Classfy mClassfy) {
        this.mHeader = mDataHeader;
        this.mBuildingInfo = mBuildingInfo;
        this.mBuildingOutlineList = mBuildingOutlineList;
        this.mFloorIndexList = mFloorIndexList;
        this.mFloorNameList = mFloorNameList;
        this.mFloorNonaList = mFloorNonaList;
        this.mFloorList = mFloorList;
        this.mModel = mModel;
        this.mClassfy = mClassfy;
    }


    public String getMinidbPath() {
        return minidbPath;
    }

    public void setMinidbPath(String minidbPath) {
        this.minidbPath = minidbPath;
    }

    /**
     * Held by reference: setByteArray keeps the caller's array and getByteArray returns that same
     * array, so writes through either side show up in both.
     */
    private byte[] byteArray;

    public byte[] getByteArray() {
        return byteArray;
    }

    public void setByteArray(byte[] byteArray) {
        this.byteArray = byteArray;
    }

    public Classfy getClassfy() {
        return mClassfy;
    }

    public void setClassfy(Classfy mClassfy) {
        this.mClassfy = mClassfy;
    }

    public Model getModel() {
        return mModel;
    }

    public void setModel(Model mModel) {
        this.mModel = mModel;
    }

    public Header getHeader() {
        return mHeader;
    }

    public void setHeader(Header mDataHeader) {
        this.mHeader = mDataHeader;
    }

    public BuildingInfo getBuildingInfo() {
        return mBuildingInfo;
    }

    public void setBuildingInfo(BuildingInfo mBuildingInfo) {
        this.mBuildingInfo = mBuildingInfo;
    }

    public List<OffsetPoint> getBuildingOutlineList() {
        return mBuildingOutlineList;
    }

    public void setBuildingOutlineList(List<OffsetPoint> mBuildingOutlineList) {
        this.mBuildingOutlineList = mBuildingOutlineList;
    }

    public List<Integer> getFloorIndexList() {
        return mFloorIndexList;
    }

    public void setFloorIndexList(List<Integer> mFloorIndexList) {
        this.mFloorIndexList = mFloorIndexList;
    }

    public List<String> getFloorNameList() {
        return mFloorNameList;
    }

    public void setFloorNameList(List<String> mFloorNameList) {
        this.mFloorNameList = mFloorNameList;
    }

    /**
     * There is no matching setter, so apart from the full constructor the floor list is filled
     * only by adding to the list returned here.
     */
    public List<Floor> getFloorList() {
        return mFloorList;
    }

    public List<String> getFloorNonaList() {
        return mFloorNonaList;
    }

    public void setFloorNonaList(List<String> mFloorNonaList) {
        this.mFloorNonaList = mFloorNonaList;
    }
}
