package com.sylevia.indoormap.sdk.binary;

/**
 * The 20 bytes that open the building data: format, data version and the length of the whole
 * data, then 8 reserved bytes.
 */
public class Header {
    public static final int HEAD_LENGTH = 20;
    private int mFormat;
    private int mVersion;
    private int mLength;

    public Header(int format, int version, int length) {
        mFormat = format;
        mVersion = version;
        mLength = length;
    }

    public int getFormat() {
        return mFormat;
    }

    public int getVersion() {
        return mVersion;
    }

    public int getLength() {
        return mLength;
    }
}
