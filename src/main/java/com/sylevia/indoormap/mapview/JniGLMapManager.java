/*
 * Wraps the native map engine in static guarded calls: methods check MapConfig.loadSuccess, many
 * also check the init flag, and they return a fallback such as -1, 0, "0" or null when a check
 * fails. Two locks are used. mutex guards view-state calls such as rotation, scale, translation,
 * paths and saved state. JniTools.obj guards the engine lifecycle, data loading and the tag map.
 * initEngine must run before the init-gated methods reach native code, and closeEngine clears that
 * flag again.
 */
package com.sylevia.indoormap.mapview;

import android.graphics.PointF;

import com.sylevia.indoormap.nativeinterface.JniGLMap;
import com.sylevia.indoormap.util.JniTools;
import com.sylevia.indoormap.util.MapLibLog;

import java.util.ArrayList;
import java.util.List;

public class JniGLMapManager extends JniGLMap {

    /**
     * The log tag is the renderer subclass's simple name, so log lines from this class read as
     * "JniGLMapRenderer".
     */
    private static String TAG = JniGLMapRenderer.class.getSimpleName();

    /**
     * Lock for view-state native calls; during rendering it is taken inside JniTools.obj, so the
     * lock order there is JniTools.obj first, then mutex.
     */
    private static Object mutex = new Object();

    //标记引擎是否已初始化
    private static boolean init = false;

    /**
     * 设置室内图多条路径数据
     *
     * @param paths    路径集合
     * @param floorNum 楼层
     */
    public static void setPathsListData(List<RawPath> paths, int floorNum) {
        // Gated only on the library load, not on init, so paths can reach the native side before
        // initEngine has run.
        if (MapConfig.loadSuccess) {
            synchronized (mutex) {
                onNativesetPathsData(paths, floorNum);
            }
        }
    }

    /**
     * 设置地图的旋转角度
     * @param rotation
     */
    public static int setCurSceneRotationZ(double rotation) {
        if(MapConfig.loadSuccess) {
            synchronized (mutex) {
                // Returns the native result as is; -1 is returned when the library did not load.
                return onNativesetCurSceneRotationZ(rotation);
            }
        }

        return -1;
    }
    /**
     * 获取地图的楼层信息列表
     * @return
     */
    public static ArrayList<FloorInfo> getFloorInfos() {
        if(MapConfig.loadSuccess) {
            // The native side returns an untyped object, cast unchecked; a null from it, or an
            // unloaded library, gives null rather than an empty list.
            Object o = onNativeGetFloorInfo();
            if (o != null) {
                return (ArrayList<FloorInfo>)o;
            }
        }

        return null;
    }

    public float convertPixelsToMeters(int pixel) {
        if (MapConfig.loadSuccess) {
            // Unlike its neighbours this is an instance method and is not gated on init; the
            // fallback is 0.
            return onNativeConvertPixelsToMeters(pixel);
        }

        return 0;
    }

    public static String getMapDataVersion() {
        if(MapConfig.loadSuccess) {
            return onNativeGetMapDataVersion();
        }
        // Fallback version string when the native library is unavailable.
        return "0";
    }

    /**
     * 获取地面高度
     * @param x 经度
     * @param y 纬度
     * @param floor 楼层ID
     * @return 高度
     */
    public static double getFixHeight(double x, double y, int floor) {
        // Gated only on init, which initEngine raises only after a successful load. Both
        // coordinates are multiplied by 3600 before the native call, e.g. x = 1.5 is passed as
        // 5400.0.
        if(init) {
            return onNativeGetFixHeight(x * 3600, y * 3600, floor);
        }
        return 0;
    }

    //native method  ----------------------start ---------------------------------------------------

    protected static void initEngine(int width, int height,String sColorJson) {

        MapLibLog.Logv(TAG, "initEngine:"+sColorJson);

        if (MapConfig.loadSuccess) {
            // Engine creation and colour configuration run as one step under JniTools.obj, so no
            // data load or render can interleave between them; init is raised only after both have
            // returned.
            synchronized (JniTools.obj) {
                onNativeInitEngine(width, height);
                onNativeLoadColorConf(sColorJson);
            }
            init = true;
        }

    }

    protected static void closeEngine() {

        // A second call after the engine is closed finds init false and does nothing.
        if (MapConfig.loadSuccess && init) {
            MapLibLog.Logv(TAG, "close Engine");
            synchronized (JniTools.obj) {
                // init is cleared under the same lock under which the loaders and the render call
                // re-check it, so once this block ends none of them reaches the native engine.
                onNativeCloseEngine();
                init = false;
            }

        }
    }

    //载入室内图
    public static int loadMapPath(String pathFile){
        // The result stays -1 when the library is missing or the native call throws; this load is
        // not gated on init.
        int ret = -1;

        if (MapConfig.loadSuccess) {
            try {
                synchronized (JniTools.obj) {
                    ret = onNativeLoadMapDataBinWithPath(pathFile);
                }
            } catch(Exception ex) {
                // The exception is printed and swallowed, leaving the -1 result.
                ex.printStackTrace();
            }
        }
        return ret;
    }

    //根据key值加载地图资源
    public static int loadMapDataShapeFilePath(int key){
        if (MapConfig.loadSuccess && init) {
            synchronized (JniTools.obj) {
                // Re-checked under the lock because closeEngine may have cleared init between the
                // first test and acquiring JniTools.obj.
                if (!init) {
                    return -1;
                }
                return onNativeLoadMapDataShapeFilePath(key);
            }
        }
        return -1;
    }

    //载入默认地图资源
    public static int loadMapDataWithKey(int key) {
        if (MapConfig.loadSuccess && init) {
            synchronized (JniTools.obj) {
                if (!init) {
                    return -1;
                }
                return onNativeLoadMapDataWithKey(key);
            }
        }
        return -1;
    }

    protected static int onNativeRender() {

        if (MapConfig.loadSuccess && init) {
            synchronized (JniTools.obj) {
                // Same re-check as in the loaders; mutex is then nested inside JniTools.obj, so a
                // frame excludes both data loads and view-state changes.
                if (!init) {
                    return -1;
                }
                synchronized (mutex) {
                    return JniGLMap.onNativeRender();
                }
            }
        }
        return -1;
    }

    //获取屏幕坐标
    public static PointF getCoordOnScreen(double x, double y, int floorId, double height){
        if (MapConfig.loadSuccess && init) {
            // This coordinate query and the lookups below it, apart from getTagMap, take no lock
            // and return null when the engine is not ready.
            return JniGLMap.onNativeGetCoordOnScreen(x, y, floorId ,height);
        }
        return null;
    }

    //根据经纬度获取绘制（底板）上的平面坐标
    public static PointD getCoordOnGlMap(double x, double y, int floorId, double height){
        if (MapConfig.loadSuccess && init) {
            return JniGLMap.onNativeGetCoordOnGlMap(x, y, floorId ,height);
        }
        return null;
    }
    //获取画布上选中的点的信息
    public static ScreenPointInfo graphPoint2POI(double x, double y){
        if (MapConfig.loadSuccess && init) {
            return JniGLMap.onNativeGraphPoint2POI(x, y);
        }
        return null;
    }

    public static PoiMapCell search(String key){
        if (MapConfig.loadSuccess && init) {
            return JniGLMap.onNativeSearch(key);
        }
        return null;
    }

    //Tag Map 查询支持
    public static PoiMapCell[] getTagMap(){
        if (MapConfig.loadSuccess && init) {
            // The tag map is read under JniTools.obj, the data lock, rather than under mutex.
            synchronized (JniTools.obj) {
                return onNativeGetTagMap();
            }
        }
        return null;
    }

    protected static void setRotationZ(float angle) {
        if(MapConfig.loadSuccess && init) {
            synchronized (mutex) {
                onNativeSetRotationZ(angle);
            }
        }
    }

    /**
     * 更新地图的缩放
     *
     * @param scale
     */
    protected float updateScale(float scale) {
        // -1.0 signals that the library or the engine is unavailable.
        if (!MapConfig.loadSuccess || !init) {
            return -1.0F;
        }
        synchronized (mutex) {
            return JniGLMap.onNativeUpdateScale(scale);
        }
    }

    /**
     * 获取当前支持的最大缩放比例
     *
     * @return 缩放比例
     */
    public float getMaxScale() {
        if (MapConfig.loadSuccess && init) {
            return JniGLMap.onNativeGetMaxScale();
        }
        return -1.0F;
    }

    /**
     * 获取当前支持的最小缩放比例
     *
     * @return 缩放比例
     */
    public float getMinScale() {
        if (MapConfig.loadSuccess && init) {
            return JniGLMap.onNativeGetMinScale();
        }
        return -1.0F;
    }

    /**
     * 设定要显示的地图缩放比例
     *
     * @param scale
     * @return
     */
    public float setScale(float scale) {
        // From here on the readiness check sits inside mutex, so the check and the native call
        // happen under one lock hold.
        synchronized (mutex) {
            if (MapConfig.loadSuccess && init) {
                return JniGLMap.onNativeSetScale(scale);
            }
        }
        return -1.0F;
    }

    /**
     * 返回地图的旋转角度
     *
     * @return
     */
    public static float getRotate() {
        synchronized (mutex) {
            if (MapConfig.loadSuccess && init) {
                return onNativeGetRotationZ();
            }
        }
        return -1.0F;
    }

    /**
     * 返回地图的缩放比例
     */
    public static float getScale() {
        synchronized (mutex) {
            if (MapConfig.loadSuccess && init) {
                return onNativeGetScale();
            }
        }
        return -1.0F;
    }

    /**
     * 设置当前地图平移量
     *
     * @param x
     * @param y
     */
    public static void setTranslation(float x, float y) {
        synchronized (mutex) {
            if (MapConfig.loadSuccess && init) {
                onNativeSetTranslation(x, y);
            }
        }
    }

    /**
     * 显示定位点
     *
     * @param x      经度
     * @param y      维度
     * @param segmentId 楼层id
     */
    public static void updateLoc(double x, double y, int segmentId) {
        synchronized (mutex) {
            if (MapConfig.loadSuccess && init) {
                onNativeUpdateLoc(x, y, segmentId);
            }
        }
    }

    /**
     * 设置跟随模式
     */
    protected static void setFollowingMode(int mode) {
        if(MapConfig.loadSuccess && init) {
            synchronized (mutex) {
                onNativeSetFollowingMode(mode);
            }
        }
    }

    /**
     * 设置要显示的地图经纬度，原始数据，设置后地图按照要显示的经纬度为中心展示
     *
     * @param x
     * @param y
     * @param segmentId
     */
    public static void setViewPortToLocationX(double x, double y, double segmentId) {
        // segmentId is a double here and is passed on unchanged.
        if (MapConfig.loadSuccess && init) {
            synchronized (mutex) {
                onNativeSetViewPortToLocationX(x, y, segmentId);
            }
        }
    }

    /**
     * 设置罗盘指南针
     */
    public static void setMagnetic(float angle) {
        if (MapConfig.loadSuccess && init) {
            synchronized (mutex) {
                onNativeSetMagnetic(angle);
            }
        }
    }


    /**
     * 设置要渲染的路线
     *
     * @param segmentId
     * @param hightStart
     * @param hightEnd
     * @param pointsList
     */
    public static void setPathListData(int segmentId, int hightStart, int hightEnd, List<PointD> pointsList) {

        synchronized (mutex) {
            if (MapConfig.loadSuccess && init) {
                // The native argument order differs from the parameters: points, start, end, then
                // segmentId.
                onNativesetPathData(pointsList, hightStart, hightEnd, segmentId);
            }
        }
    }

    /**
     * 设置要渲染的并行线
     * @param segments
     * @param segmentId
     */
    private static void setSegments(Segment[] segments ,int segmentId){
        synchronized (mutex) {
            if (MapConfig.loadSuccess && init) {
                // A null array is ignored; otherwise its length is passed alongside it.
                if(segments != null){
                  onNativeSetSegments(segments, segments.length ,segmentId);
                }
            }
        }
    }

    /**
     * 保存状态
     *
     * @return
     */
    public static MapState saveMapState() {
        synchronized (mutex) {
            if (MapConfig.loadSuccess && init) {
                // The snapshot is built by the native side and is null when not ready;
                // restoreMapState takes such an object back.
                return onNativesaveState();
            }
        }
        return null;
    }

    /**
     * 恢复状态
     *
     * @param mapState
     */
    public static void restoreMapState(MapState mapState) {
        synchronized (mutex) {
            if (MapConfig.loadSuccess && init) {
                onNativerestoreState(mapState);
            }
        }
    }

    //native method ----------------------- end ------------------------------------------------
}
