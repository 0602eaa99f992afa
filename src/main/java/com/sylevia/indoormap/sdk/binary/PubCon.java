package com.sylevia.indoormap.sdk.binary;

/**
 * A public facility (toilet, seat...) or a connector to another floor (stair, lift), at one
 * point. toFloor is the floor a connector leads to, 0 for a facility.
 */
public class PubCon {
    public static final int TYPE_LENGTH = 8;
    private String mType;
    private byte mToFloor;
    private OffsetPoint mPoint;

    public PubCon(String type, byte toFloor, OffsetPoint point) {
        mType = type;
        mToFloor = toFloor;
        mPoint = point;
    }

    public String getType() {
        return mType;
    }

    public byte getToFloor() {
        return mToFloor;
    }

    public OffsetPoint getPoint() {
        return mPoint;
    }
}
