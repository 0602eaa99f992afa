/*
 * Groups one floor's data: a FloorInfo, its outline parts, its shops, and two separate lists of
 * PubCon entries, one reached through the pub accessors and one through the con accessors. Both
 * constructors keep whatever references they are given, and the getters return the live lists.
 */
package com.sylevia.indoormap.sdk.binary;

import java.util.ArrayList;
import java.util.List;

public class Floor {
    private FloorInfo mFloorInfo;
    private List<FloorParts> mFloorPartList;
    private List<Shop> mShopList;
    private List<PubCon> mPubList;
    private List<PubCon> mConList;

    /**
     * Lists start empty so items can be added through the getters; the FloorInfo stays null until
     * set.
     */
    public Floor() {
        mFloorPartList = new ArrayList<FloorParts>();
        mShopList = new ArrayList<Shop>();
        mPubList = new ArrayList<PubCon>();
        mConList = new ArrayList<PubCon>();
    }

    /**
     * Stores the arguments unchecked and uncopied; passing the same list as both pub and con list
     * would make them one list.
     */
    public Floor(FloorInfo mFloorInfo,
                 List<FloorParts> mFloorPartList,
                 List<Shop> mShopList,
                 List<PubCon> mPubList,
                 List<PubCon> mConList) {
        this.mFloorInfo = mFloorInfo;
        this.mFloorPartList = mFloorPartList;
        this.mShopList = mShopList;
        this.mPubList = mPubList;
        this.mConList = mConList;
    }

    public FloorInfo getFloorInfo() {
        return mFloorInfo;
    }

    public void setFloorInfo(FloorInfo mFloorInfo) {
        this.mFloorInfo = mFloorInfo;
    }

    public List<FloorParts> getFloorPartList() {
        return mFloorPartList;
    }

    public void setFloorPartList(List<FloorParts> mFloorPartList) {
        this.mFloorPartList = mFloorPartList;
    }


    public List<Shop> getShopList() {
        return mShopList;
    }

    public void setShopList(List<Shop> mShopList) {
        this.mShopList = mShopList;
    }

    public List<PubCon> getPubList() {
        return mPubList;
    }

    public void setPubList(List<PubCon> mPubList) {
        this.mPubList = mPubList;
    }

    public List<PubCon> getConList() {
        return mConList;
    }

    public void setConList(List<PubCon> mConList) {
        this.mConList = mConList;
    }
}
