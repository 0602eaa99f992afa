/*
 * Pairs a declared geometry count with the list of OffsetPoints that outlines one floor part.
 */
package com.sylevia.indoormap.sdk.binary;

import java.util.ArrayList;
import java.util.List;

public class FloorParts {
    private int mFloorPartsGeoCounts;
    private List<OffsetPoint> mFloorOutlineList;

    public FloorParts() {
        mFloorOutlineList = new ArrayList<>();
    }

    /**
     * The count and the list are stored independently: nothing checks that the count equals the
     * list size, and the list is kept by reference.
     */
    public FloorParts(int mFloorPartsGeoCounts, List<OffsetPoint> mFloorOutlineList) {
        this.mFloorPartsGeoCounts = mFloorPartsGeoCounts;
        this.mFloorOutlineList = mFloorOutlineList;
    }

    public int getFloorPartsGeoCounts() {
        return mFloorPartsGeoCounts;
    }

    public void setFloorPartsGeoCounts(int mFloorPartsGeoCounts) {
        this.mFloorPartsGeoCounts = mFloorPartsGeoCounts;
    }

    public List<OffsetPoint> getFloorOutlineList() {
        return mFloorOutlineList;
    }

    public void setFloorOutlineList(List<OffsetPoint> mFloorOutlineList) {
        this.mFloorOutlineList = mFloorOutlineList;
    }
}
