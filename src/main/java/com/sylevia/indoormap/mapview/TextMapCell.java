package com.sylevia.indoormap.mapview;

import android.graphics.Color;
import android.graphics.RectF;

/**
 * A marker whose name is written inside its image, in the part given by getTextRect (fractions of
 * the image).
 */
public class TextMapCell extends PoiMapCell {
    private int textColor = Color.WHITE;
    private float textSize = 20;
    private RectF textRect = new RectF(0, 0, 1, 1);

    public TextMapCell(String poiId, String name, double x, double y, int floorNo) {
        super(poiId, name, x, y, floorNo);
    }

    public int getTextColor() {
        return textColor;
    }

    public float getTextSize() {
        return textSize;
    }

    public RectF getTextRect() {
        return textRect;
    }
}
