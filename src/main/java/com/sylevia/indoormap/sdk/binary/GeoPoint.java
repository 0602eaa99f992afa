/*
 * Holds a latitude/longitude pair of doubles with value-based equality; the no-argument
 * constructor leaves both at 0.0.
 */
package com.sylevia.indoormap.sdk.binary;

public class GeoPoint {
    /**
     * Both equal 8, the byte size of a Java double.
     */
    public static final int LAT_LENGTH = 8;
    public static final int LNG_LENGTH = 8;
    private double mLat;
    private double mLng;

    public GeoPoint(double lat, double lng) {
        this.mLat = lat;
        this.mLng = lng;
    }

    public GeoPoint() {
    }

    public double getLat() {
        return mLat;
    }

    public void setLat(double mLat) {
        this.mLat = mLat;
    }

    public double getLng() {
        return mLng;
    }

    public void setLng(double mLng) {
        this.mLng = mLng;
    }

    @Override
    public String toString() {
        return "GeoPoint [mLat=" + mLat + ", mLng=" + mLng + "]";
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        long temp;
        // XORs the high and low halves of each double's 64-bit pattern, which matches equals,
        // since equals compares those same bit patterns.
        temp = Double.doubleToLongBits(mLat);
        result = prime * result + (int)(temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(mLng);
        result = prime * result + (int)(temp ^ (temp >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        GeoPoint other = (GeoPoint)obj;
        // Comparing bit patterns makes NaN equal NaN and keeps 0.0 apart from -0.0, unlike ==.
        if (Double.doubleToLongBits(mLat) != Double.doubleToLongBits(other.mLat))
            return false;
        if (Double.doubleToLongBits(mLng) != Double.doubleToLongBits(other.mLng))
            return false;
        return true;
    }


}
