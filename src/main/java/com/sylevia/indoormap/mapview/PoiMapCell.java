package com.sylevia.indoormap.mapview;

import android.graphics.RectF;

/**
 * A POI on the map: a shop found by a tap or a search, or a marker. x and y are longitude and
 * latitude in degrees.
 */
public class PoiMapCell {
    private String poiId;
    private String name;
    private double x;
    private double y;
    private int floorNo;
    private double fixHeight;
    private int resId;
    private int gravity = 8;
    private boolean visible = true;
    /**
     * Where the marker was last drawn on screen.
     */
    public RectF rect = new RectF();

    public PoiMapCell(String poiId, String name, double x, double y, int floorNo) {
        this.poiId = poiId;
        this.name = name;
        this.x = x;
        this.y = y;
        this.floorNo = floorNo;
    }

    public String getPoiId() {
        return poiId;
    }

    public String getName() {
        return name;
    }

    public double getX() {
        return x;
    }

    public void setX(double x) {
        this.x = x;
    }

    public double getY() {
        return y;
    }

    public void setY(double y) {
        this.y = y;
    }

    public int getFloorNo() {
        return floorNo;
    }

    public double getFixHeight() {
        return fixHeight;
    }

    public void setFixHeight(double fixHeight) {
        this.fixHeight = fixHeight;
    }

    public int getResId() {
        return resId;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    /**
     * 0..8: how the marker image sits on its point; 8 centres it.
     */
    public int getGravity() {
        return gravity;
    }

    public boolean isVisible() {
        return visible;
    }

    /**
     * True when cell stands for this same POI on the same floor.
     */
    public boolean contains(PoiMapCell cell) {
        return cell != null && poiId != null && poiId.equals(cell.poiId) && floorNo == cell.floorNo;
    }
}
