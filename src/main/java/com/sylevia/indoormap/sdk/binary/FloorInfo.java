/*
 * Describes one floor: a source id, a floor type, an index and four counts. Besides accessors it
 * defines toString, equals and hashCode over the same seven fields, so instances with equal field
 * values are equal and hash alike, which lets FloorInfo serve as a map key or set member. Every
 * field has a setter and feeds the hash, so changing one while the object is in a hash-based
 * collection leaves it filed under its old hash.
 */
package com.sylevia.indoormap.sdk.binary;

public class FloorInfo {
    /**
     * Published widths for the source-id and floor-type strings; nothing here trims or pads values
     * to them.
     */
    public static final int SOURCE_ID_LENGTH = 32;
    public static final int FLOOR_TYPE_LENGTH = 8;
     private String mSourceId ;
     private String mFloorType ;
     /**
      * A byte, so the index ranges from -128 to 127.
      */
     private byte mIndex;
     private int mShopNum;
     private int mPubNum;
     private int mConNum;
     private int mFloorAreaNum;

    public FloorInfo() {
        mSourceId = null;
        mFloorType = null;
    }

    public FloorInfo(String mSourceId,
                     String mFloorType,
                     byte mIndex,
                     int mShopNum,
                     int mPubNum,
                     int mConNum,
                     int mFloorAreaNum) {
        this.mSourceId = mSourceId;
        this.mFloorType = mFloorType;
        this.mIndex = mIndex;
        this.mShopNum = mShopNum;
        this.mPubNum = mPubNum;
        this.mConNum = mConNum;
        this.mFloorAreaNum = mFloorAreaNum;
    }

    public String getSourceId() {
        return mSourceId;
    }

    public void setSourceId(String mSourceId) {
        this.mSourceId = mSourceId;
    }

    public String getFloorType() {
        return mFloorType;
    }

    public void setFloorType(String mFloorType) {
        this.mFloorType = mFloorType;
    }

    public byte getIndex() {
        return mIndex;
    }

    public void setIndex(byte mIndex) {
        this.mIndex = mIndex;
    }

    public int getShopNum() {
        return mShopNum;
    }

    public void setShopNum(int mShopNum) {
        this.mShopNum = mShopNum;
    }

    public int getPubNum() {
        return mPubNum;
    }

    public void setPubNum(int mPubNum) {
        this.mPubNum = mPubNum;
    }

    public int getConNum() {
        return mConNum;
    }

    public void setConNum(int mConNum) {
        this.mConNum = mConNum;
    }

    public int getFloorAreaNum() {
        return mFloorAreaNum;
    }

    public void setFloorAreaNum(int mFloorAreaNum) {
        this.mFloorAreaNum = mFloorAreaNum;
    }

    @Override
    public String toString() {
        return "FloorInfo [mSourceId=" + mSourceId + ", mFloorType=" + mFloorType
                    + ", mIndex=" + mIndex + ", mShopNum=" + mShopNum + ", mPubNum="
                    + mPubNum + ", mConNum=" + mConNum + ", mFloorAreaNum=" + mFloorAreaNum + "]";
    }

    @Override
    public int hashCode() {
        // Folds each field in with the multiplier 31: strings contribute 0 when null, and the byte
        // index widens with its sign. With all numbers zero and both strings null the result is
        // 31^7, which wraps in int to 1742810335.
        final int prime = 31;
        int result = 1;
        result = prime * result + mConNum;
        result = prime * result + mFloorAreaNum;
        result = prime * result + ((mFloorType == null) ? 0 : mFloorType.hashCode());
        result = prime * result + mIndex;
        result = prime * result + mPubNum;
        result = prime * result + mShopNum;
        result = prime * result + ((mSourceId == null) ? 0 : mSourceId.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Because the classes must match exactly, a subclass instance never equals a plain
        // FloorInfo, even with identical fields.
        if (getClass() != obj.getClass())
            return false;
        FloorInfo other = (FloorInfo)obj;
        if (mConNum != other.mConNum)
            return false;
        if (mFloorAreaNum != other.mFloorAreaNum)
            return false;
        // Null-safe string comparison: two null types match, while null against a non-null value
        // does not.
        if (mFloorType == null) {
            if (other.mFloorType != null)
                return false;
        } else if (!mFloorType.equals(other.mFloorType))
            return false;
        if (mIndex != other.mIndex)
            return false;
        if (mPubNum != other.mPubNum)
            return false;
        if (mShopNum != other.mShopNum)
            return false;
        if (mSourceId == null) {
            if (other.mSourceId != null)
                return false;
        } else if (!mSourceId.equals(other.mSourceId))
            return false;
        return true;
    }
}
