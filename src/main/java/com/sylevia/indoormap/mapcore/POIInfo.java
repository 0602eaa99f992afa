/*
 * Serializable POI record holding an id, a Chinese name, a category, a floor and planar
 * coordinates. Equality and hashing go by poi_id alone, so a HashSet or HashMap key treats records
 * with the same id as one POI.
 */
package com.sylevia.indoormap.mapcore;

import java.io.Serializable;

//POI信息类
public class POIInfo implements Serializable {

    private static final long serialVersionUID = 2896879439904058007L;
    public String poi_id; //POI标识
    public String nameCN; //POI名称 中文
    public int poi_type; //POI分类型
    public int floor; //POI所在楼层
    public double xcoord; //POI 平面X坐标
    public double ycoord; //POI 平面Y坐标

    public POIInfo() {
    };

    /**
     * Parses classID as an int. If it is not numeric, the stack trace is printed and poi_type
     * keeps its default 0, so "12" gives 12 and "12a" gives 0. The buildingID argument is stored
     * as floor.
     */
    public POIInfo(String classID, int buildingID, double xcoord, double ycoord,
            String poiID, String POIname) {
        poi_id = poiID;
        nameCN = POIname;
        try {
            int type = Integer.valueOf(classID);
            poi_type = type;
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        floor = buildingID;
        this.xcoord = xcoord;
        this.ycoord = ycoord;
    }

    public POIInfo(int classID, int buildingID, double xcoord, double ycoord,
            String poiID, String POIname) {
        poi_id = poiID;
        nameCN = POIname;
        poi_type = classID;
        floor = buildingID;
        this.xcoord = xcoord;
        this.ycoord = ycoord;
    }

    @Override
    public String toString() {
        return "poi_id:" + poi_id + "-nameCN:" + nameCN + "-poi_type:"
                + poi_type + "-floor:" + floor + "-xcoord" + xcoord
                + "-ycoord" + ycoord;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof POIInfo) {
            POIInfo poiInfo = (POIInfo) obj;
            // A null poi_id makes this false for every argument, including the same object.
            if (poi_id != null && poi_id.equals(poiInfo.poi_id)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Null ids hash to 0, which stays consistent with equals.
        return poi_id != null ? poi_id.hashCode() : 0;
    }
}
