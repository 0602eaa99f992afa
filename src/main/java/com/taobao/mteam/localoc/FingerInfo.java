/*
 * Plain data holder handed in an array to the native storeData call.
 */
package com.taobao.mteam.localoc;

public class FingerInfo {
    public int angle;
    public double x;
    public double y;
    public String fingerprint;
    public int range;
}
