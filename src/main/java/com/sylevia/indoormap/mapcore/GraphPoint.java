/*
 * Serializable record of one polygon vertex: planar X/Y coordinates, a point type and a layer,
 * with toString used for debug output.
 */
package com.sylevia.indoormap.mapcore;

import java.io.Serializable;

//多边形图形点的数据结构
public class GraphPoint implements Serializable {
    private static final long serialVersionUID = -4204242587286791892L;
    public double longitude; //X坐标值
    public double latitude; //Y坐标值
    /**
     * Stays 0 unless a caller sets it.
     */
    public int type = 0; //点的类型
    public int layer;

    @Override
    public String toString() {
        return "layer:" + layer + "-longitude:" + longitude + "-latitude:"
                + latitude + "-type:" + type;
    }
}
