/*
 * Stand-in for the native map engine "glmap" (com.sylevia.indoormap.nativeinterface.JniGLMap), which is a renderer
 * and is not rebuilt: a Robolectric shadow, enabled for every run by src/test/resources/robolectric.properties. It keeps
 * the loaded building and floor, the view's scale (within limits), rotation (radians) and translation, and maps
 * between screen pixels and longitude/latitude in degrees with a plain transform around the view centre; a tap hits
 * the shop whose outline holds the point. It draws nothing. Locations, viewports and paths come in arc-seconds
 * (degrees x 3600).
 */
package com.telrofen.stub;

import android.graphics.PointF;

import com.sylevia.indoormap.mapview.FloorInfo;
import com.sylevia.indoormap.mapview.MapState;
import com.sylevia.indoormap.mapview.PoiMapCell;
import com.sylevia.indoormap.mapview.Point3F;
import com.sylevia.indoormap.mapview.PointD;
import com.sylevia.indoormap.mapview.ScreenPointInfo;
import com.sylevia.indoormap.nativeinterface.JniGLMap;
import com.sylevia.indoormap.sdk.binary.Building;
import com.sylevia.indoormap.sdk.binary.Floor;
import com.sylevia.indoormap.sdk.binary.OffsetPoint;
import com.sylevia.indoormap.sdk.binary.Shop;
import com.sylevia.indoormap.util.JniTools;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Implements(value = JniGLMap.class, isInAndroidSdk = false)
public class ShadowJniGLMap {
    /** Pixels per degree at scale 1, and metres per degree. */
    private static final float PX_PER_DEGREE = 360000f;
    private static final float METERS_PER_DEGREE = 111000f;
    private static final float MIN_SCALE = 0.5f, MAX_SCALE = 3f;

    private static Building building;
    private static boolean open;
    private static int width, height, floor;
    private static float scale, rotation, tx, ty;
    private static double cx, cy;
    private static final Map<Integer, List<PointD>> paths = new HashMap<>();
    private static double[] location;

    static {
        reset();
    }

    @Resetter
    public static void reset() {
        building = null;
        open = false;
        width = height = floor = 0;
        scale = 1;
        rotation = tx = ty = 0;
        paths.clear();
        location = null;
    }

    public static boolean isEngineOpen() {
        return open;
    }

    /** The path last set for a floor, in arc-seconds. */
    public static List<PointD> getPath(int floorId) {
        return paths.get(floorId);
    }

    /** The last location shown: x, y (arc-seconds), floor. */
    public static double[] getLocation() {
        return location;
    }

    @Implementation
    protected static void onNativeInitEngine(int w, int h) {
        width = w;
        height = h;
        open = true;
    }

    @Implementation
    protected static void onNativeLoadColorConf(String conf) {
    }

    @Implementation
    protected static void onNativeCloseEngine() {
        open = false;
    }

    @Implementation
    protected static int onNativeRender() {
        return 0;
    }

    @Implementation
    protected static int onNativeLoadMapDataBinWithPath(String path) {
        try {
            building = JniTools.readBuilding(path);
        } catch (Exception e) {
            return -1;
        }
        cx = building.getBuildingInfo().getCenterPoint().getLng();
        cy = building.getBuildingInfo().getCenterPoint().getLat();
        return 1;
    }

    @Implementation
    protected static int onNativeLoadMapDataWithKey(int key) {
        if (building == null || !building.getFloorIndexList().contains(key)) {
            return -1;
        }
        floor = key;
        return key;
    }

    @Implementation
    protected static Object onNativeGetFloorInfo() {
        ArrayList<FloorInfo> list = new ArrayList<>();
        for (int i = 0; building != null && i < building.getFloorIndexList().size(); i++) {
            FloorInfo f = new FloorInfo();
            f.fl_index = building.getFloorIndexList().get(i);
            f.fl_namecode = building.getFloorNameList().get(i);
            list.add(f);
        }
        return list;
    }

    @Implementation
    protected static String onNativeGetMapDataVersion() {
        return building == null ? "0" : String.valueOf(building.getHeader().getVersion());
    }

    @Implementation
    protected static float onNativeUpdateScale(float factor) {
        return onNativeSetScale(scale * factor);
    }

    @Implementation
    protected static float onNativeSetScale(float s) {
        scale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, s));
        return scale;
    }

    @Implementation
    protected static float onNativeGetScale() {
        return scale;
    }

    @Implementation
    protected static float onNativeGetMaxScale() {
        return MAX_SCALE;
    }

    @Implementation
    protected static float onNativeGetMinScale() {
        return MIN_SCALE;
    }

    @Implementation
    protected static void onNativeSetRotationZ(float degrees) {
        rotation += (float) Math.toRadians(degrees);
    }

    @Implementation
    protected static int onNativesetCurSceneRotationZ(double degrees) {
        rotation = (float) Math.toRadians(degrees);
        return 1;
    }

    @Implementation
    protected static float onNativeGetRotationZ() {
        return rotation;
    }

    /** dy is upward. */
    @Implementation
    protected static void onNativeSetTranslation(float dx, float dy) {
        tx += dx;
        ty += dy;
    }

    @Implementation
    protected static int onNativeSetViewPortToLocationX(double x, double y, double unused) {
        cx = x / 3600;
        cy = y / 3600;
        tx = ty = 0;
        return 1;
    }

    @Implementation
    protected static void onNativeSetFollowingMode(int mode) {
    }

    @Implementation
    protected static MapState onNativesaveState() {
        return new MapState(new Point3F(0, 0, rotation), new PointF(tx, ty),
                new PointF((float) ((cx - centre()[0]) * 1e6), (float) ((cy - centre()[1]) * 1e6)), scale, 0, 0);
    }

    @Implementation
    protected static void onNativerestoreState(MapState state) {
        rotation = ReflectionHelpers.<Point3F>getField(state, "fieldRotation").z;
        PointF t = ReflectionHelpers.getField(state, "fieldUserTranslation");
        PointF c = ReflectionHelpers.getField(state, "fieldPresentationTranslation");
        tx = t.x;
        ty = t.y;
        cx = centre()[0] + c.x / 1e6;
        cy = centre()[1] + c.y / 1e6;
        scale = ReflectionHelpers.getField(state, "fieldScale");
    }

    @Implementation
    protected static PointF onNativeGetCoordOnScreen(double lon, double lat, int floorId, double unused) {
        double k = PX_PER_DEGREE * scale, dx = (lon - cx) * k, dy = (lat - cy) * k;
        double rx = dx * Math.cos(rotation) - dy * Math.sin(rotation);
        double ry = dx * Math.sin(rotation) + dy * Math.cos(rotation);
        return new PointF((float) (width / 2 + tx + rx), (float) (height / 2 - ty - ry));
    }

    @Implementation
    protected static PointD onNativeGetCoordOnGlMap(double sx, double sy, int floorId, double unused) {
        double ux = sx - width / 2 - tx, uy = height / 2 - sy - ty, k = PX_PER_DEGREE * scale;
        double dx = ux * Math.cos(rotation) + uy * Math.sin(rotation);
        double dy = -ux * Math.sin(rotation) + uy * Math.cos(rotation);
        return new PointD(cx + dx / k, cy + dy / k);
    }

    @Implementation
    protected static ScreenPointInfo onNativeGraphPoint2POI(double sx, double sy) {
        PointD p = onNativeGetCoordOnGlMap(sx, sy, floor, 0);
        ScreenPointInfo info = new ScreenPointInfo(p.x, p.y, floor);
        Floor f = currentFloor();
        if (f != null) {
            double ox = (p.x - centre()[0]) * 1e6, oy = (p.y - centre()[1]) * 1e6;
            for (Shop shop : f.getShopList()) {
                if (inside(shop.getOutlineList(), ox, oy)) {
                    OffsetPoint a = shop.getShopInfo().getShopFont().getShopFontAnchor();
                    info.addPoiMapCell(new PoiMapCell(shop.getShopInfo().getPId(), shop.getShopInfo().getName(),
                            centre()[0] + a.getX() / 1e6, centre()[1] + a.getY() / 1e6, floor));
                }
            }
        }
        return info;
    }

    @Implementation
    protected static double onNativeGetFixHeight(double x, double y, int floorId) {
        return 0;
    }

    @Implementation
    protected static float onNativeConvertPixelsToMeters(int pixels) {
        return pixels * METERS_PER_DEGREE / (PX_PER_DEGREE * scale);
    }

    @Implementation
    protected static void onNativesetPathData(List<PointD> points, int start, int end, int floorId) {
        paths.put(floorId, points);
    }

    @Implementation
    protected static void onNativeUpdateLoc(double x, double y, int floorId) {
        location = new double[]{x, y, floorId};
    }

    @Implementation
    protected static void onNativeSetPrecisionRange(float a, float r, float g, float b, float alpha) {
    }

    private static double[] centre() {
        return new double[]{building.getBuildingInfo().getCenterPoint().getLng(),
                building.getBuildingInfo().getCenterPoint().getLat()};
    }

    private static Floor currentFloor() {
        if (building != null) {
            for (Floor f : building.getFloorList()) {
                if (f.getFloorInfo().getIndex() == floor) return f;
            }
        }
        return null;
    }

    /** Even-odd test of the point against the outline. */
    private static boolean inside(List<OffsetPoint> poly, double x, double y) {
        boolean in = false;
        for (int i = 0, j = poly.size() - 1; i < poly.size(); j = i++) {
            OffsetPoint a = poly.get(i), b = poly.get(j);
            if ((a.getY() > y) != (b.getY() > y)
                    && x < (double) (b.getX() - a.getX()) * (y - a.getY()) / (b.getY() - a.getY()) + a.getX()) {
                in = !in;
            }
        }
        return in;
    }
}
