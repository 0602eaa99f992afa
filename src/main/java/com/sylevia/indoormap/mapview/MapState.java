/*
 * Plain holder for a map view snapshot: rotation, user and presentation translation, scale, Z
 * translation and a fix value. JniGLMapManager.saveMapState returns one from the native side, and
 * restoreMapState hands it back.
 */
package com.sylevia.indoormap.mapview;

import android.graphics.PointF;

public class MapState {

    Point3F fieldRotation;
    PointF fieldUserTranslation;
    PointF fieldPresentationTranslation;
    float fieldScale;
    float fieldTranslationZ;
    float transFix;

    /**
     * 地图状态构造器
     * @param rotation
     * @param userTranslation
     * @param presentationTranslation
     * @param scale
     * @param translationZ
     * @param fixTrans
     */
    public MapState(Point3F rotation, PointF userTranslation, PointF presentationTranslation, float scale, float translationZ, float fixTrans){
        // The point objects are stored by reference, not copied.
        fieldRotation = rotation;
        fieldUserTranslation = userTranslation;
        fieldPresentationTranslation = presentationTranslation;
        fieldScale = scale;
        fieldTranslationZ = translationZ;
        transFix = fixTrans;
    }

}
