/*
 * One position fix passed from service to manager; a zero lat or lon marks it invalid.
 */
package com.taobao.mteam.blelocater.service;

import java.io.Serializable;

public class LocationData implements Serializable {
    public double lat;
    public double lon;
    public int layer;

    public boolean isValidData() {
        if (lat == 0 || lon == 0) {
            return false;
        }
        return true;
    }
}
