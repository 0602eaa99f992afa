/*
 * Wraps the native indoor-map engine in one Android view that stacks a GL map surface under a
 * marker overlay and exposes floor loading, viewport, zoom, route paths and markers to callers.
 * Map data arrives from an IndoorDataManager: setDataManager subscribes this view, and a
 * successful loadingEnd loads the building's path graph and a default floor, then notifies the
 * app's listeners. Floor loads, state restores and teardown are queued through the renderer's
 * sendRenderMessage, so their effects land after the public call returns. Route points are kept
 * per floor in pathList and handed to the engine each time a floor loads. Taps from the GL surface
 * come back here first, so marker hits can be split from plain map taps.
 */
package com.sylevia.indoormap.mapview;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.sylevia.indoormap.Listener.UserActionListener;
import com.sylevia.indoormap.Listener.onMakerListener;
import com.sylevia.indoormap.Listener.onMoveListener;
import com.sylevia.indoormap.manager.IndoorDataListener;
import com.sylevia.indoormap.manager.IndoorDataManager;
import com.sylevia.indoormap.model.IndoorBuilding;
import com.sylevia.indoormap.model.RoutePathData;
import com.sylevia.indoormap.model.RoutePathFloor;
import com.sylevia.indoormap.util.LogHelper;
import com.sylevia.indoormap.util.MapLibLog;
import com.sylevia.indoormap.util.TextureHelper;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

public class IndoorMapView extends FrameLayout implements IndoorDataListener,onMoveListener,UserActionListener {
    private static final String TAG = "IndoorMapView";

    public static final int kPOICategory_PublicUtility_MenToilet = 1006;

    public static final int kPOICategory_PublicUtility_WomenToilet = 1007;

    public static final int kPOICategory_PublicUtility_MeetingRoom = 1154;

    public static final int kPOICategory_PublicUtility_Seat = 1090;

    public static final int kPOICategory_PublicUtility_Stair = 2101;

    public static final int kPOICategory_PublicUtility_Escalator = 2102;

    public static final int kPOICategory_PublicUtility_Lift = 2103;

    public static final int kPOICategory_PublicUtility_GoodLift = 2104;

    public static final int kPOICategory_PublicUtility_BarrierfreeLift = 2105;

    public static final int kPOICategory_PublicUtility_PublicToilet = 200300;

    public static final int POITYPE_MAPPOI = 0;

    /**
     * Route points keyed by floor number, filled by setPathData(RoutePathData) and read by
     * setPathData(int) whenever a floor finishes loading.
     */
    private Hashtable<Integer,List<PointD>> pathList = new Hashtable<>();

    //地图渲染
    private JniGLMapRenderer mRender;

    //地图数据监听
    private IndoorDataListener mMapdata = null;

    //楼层变化Listenre
    private IndoorFloorChangeListener mFloorChangeLinstener = null;

    //当前楼层
    private int mFloorId = 1;

    //默认楼层
    private int mDefFloorId = 1;

    //屏幕中心坐标
    private int sx = 0;
    /**
     * Screen-space centre of this view, set in onSizeChanged; both stay 0 until the first layout,
     * so centre lookups before then query the screen's top-left corner.
     */
    private int sy = 0;

    //surface
    private IndoorGLMapView glMapView;

    private IndoorMapOverlay mapOverlay;

    private onMoveListener onMoveListener;

    private UserActionListener mUserActionListener;

    private onMakerListener onMakerListener;

    //事件同步锁
    public Object lock = new Object();

    public void onCreate(Bundle savedInstanceState) {
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    public IndoorMapView(Context context) {
        super(context);
        init(context);
    }

    public IndoorMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public IndoorMapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
    }

    //初始化surface
    private void init(Context context) {
        // Stores the application context rather than the passed context in the static helper.
        TextureHelper.ctx = context.getApplicationContext();
        mRender = new JniGLMapRenderer(context);
        mapOverlay = new IndoorMapOverlay(context);
        // The renderer reports map data changes to the overlay. The GL view reports moves back
        // here, and it is added before the overlay so the overlay draws on top.
        glMapView = new IndoorGLMapView(context, mRender);

        mRender.setMapDataChangeListener(mapOverlay);
        glMapView.setonMoveListener(this);
        addView(glMapView);
        addView(mapOverlay);
    }

    //重置地图角度
    public void resetMapOrientation() {
        glMapView.resetMapOrientation();
    }

    //获取当前楼层号
    public int getFloorID() {
        return mFloorId;
    }

    /**
     * A non-numeric string throws inside the try and yields -1; otherwise the result is the int
     * overload's fixed 1.
     */
    public int loadMapFloor(String idx) {
        int r = -1;
        try {
            r = loadMapFloor(Integer.valueOf(idx));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return r;
    }

    //加载楼层
    public int loadMapFloor(int idx) {
        return loadMapFloor(idx, null);
    }

    //设置默认楼层
    public void setDefMapFloor(int idx) {
        mDefFloorId = idx;
    }

    //加载楼层
    public int loadMapFloor(final int idx, final OnLoadFloorListener listener) {

        //楼层切换时，清除所有Marker
        mapOverlay.clearMarkers();
        mRender.sendRenderMessage(new Runnable() {
            @Override
            public void run() {
                int r = JniGLMapRenderer.loadMapDataWithKey(idx);
                // Runs whether or not the load succeeded; it returns -1 or -2, ignored here, when
                // no route is stored for this floor.
                setPathData(idx);
                if (r != -1) {
                    // The current floor changes only on success, so a failed load leaves mFloorId
                    // on the previous floor.
                    mFloorId = idx;
                    if (mFloorChangeLinstener != null) {
                        mFloorChangeLinstener.onFloorListChange();
                    }

                    if (listener != null) {
                        listener.onLoadFloorSuceess();
                    }
                } else {
                    if (listener != null) {
                        listener.onLoadFloorFail();
                    }
                }
            }
        });

        return 1;
    }

    /**
     * 将给定经纬度定位在屏幕中心
     */
    public boolean setViewPortToLocation(double x, double y) {
        // Degrees are multiplied by 3600 before reaching the engine, so 1.5 becomes 5400.
        return mRender.setViewPortToLocation(x * 3600, y * 3600, 0);
    }

    /**
     * 获取屏幕中心点的坐标[lon,lat]
     *
     * @return
     */
    public PointD getCenterToLocationXY() {
        // Never returns null: a missing renderer or a failed lookup both give a fresh PointD. The
        // lookup uses the centre from onSizeChanged and the current floor.
        PointD pointD;

        if (mRender == null) {
            pointD = new PointD();
            return pointD;
        }
        pointD = JniGLMapManager.getCoordOnGlMap(sx, sy, mFloorId, 0);

        if (pointD != null) {
            Log.v("wmh", "JniGLMapManager.getCoordOnGlMap screen=" + sx + "," + sy +
                    " x=" + pointD.x + ",y=" + pointD.y);
            return pointD;
        } else {
            pointD = new PointD();
            Log.v("wmh", "JniGLMapManager.getCoordOnGlMap screen=" + sx + "," + sy +
                    " point is NULL");
            return pointD;
        }
    }

    /**
     * 将经纬度转化为屏幕上的x,y坐标
     *
     * @param gX
     * @param gY
     * @return (x,y)
     */
    public PointF getCoordOnScreen(double gX, double gY, int nFloorNo, double fixHeight) {
        return JniGLMapManager.getCoordOnScreen(gX, gY, nFloorNo, fixHeight);
    }

    /**
     * 获取当前屏幕到地图的比例
     */
    public float getScale() {
        return JniGLMapManager.getScale();
    }

    /**
     * 设置地图的角度
     *
     * @param rotate 旋转角度
     */
    public void updateRotate(float rotate) {
        if (glMapView != null) {
            glMapView.updateRotate(rotate);
        }
    }

    /**
     * 设置地图的角度（3d）
     *
     * @param rotate 旋转角度
     */
    public int setCurSceneRotationZ(double rotate) {
        // -1 means there is no GL view to rotate.
        return glMapView != null?glMapView.setCurSceneRotationZ(rotate):-1;
    }

    /**
     * 更改比例尺
     */
    public float updateScale(float scale) {
        final float res = mRender.updateScale(scale);

        return res;
    }

    /**
     * 设置固定比例尺
     */
    public float setScale(float scale) {
        final float res = mRender.setScale(scale);

        return res;
    }

    // 平移地图
    public void updateTranslate(float x, float y) {
        mRender.updateTranslate(x, y);
    }

    /**
     * 更新定位点和带方向的 定位点 地图上的位置
     * 尤其每次定位点改变时候
     *
     * @param x        经度
     * @param y        纬度
     * @param floorId
     */
    public void updateLoc(double x, double y, int floorId) {
        // Uses the same ×3600 scaling as setViewPortToLocation and calls the engine directly
        // instead of through the render queue.
        JniGLMapRenderer.updateLoc(x * 3600, y * 3600, floorId);
    }

    /**
     * 获取最大的zoom
     *
     * @return
     */
    public float getMaxZoom() {
        return mRender.getMaxZoom();
    }

    /**
     * 放大比例尺
     *
     * @return 当前比例尺
     */
    public int zoomIn() {
        return mRender.zoomIn();
    }

    /**
     * 缩小比例尺
     *
     * @return 当前比例尺
     */
    public int zoomOut() {
        return mRender.zoomOut();
    }

    /*
    *   当这个回调被触发以后，在UI线程真正执行  run
    * */
    public void runUIThread(Runnable run)
    {
        // A new main-looper handler is created per call; post always enqueues, so run executes
        // later even when called from the main thread.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(run);
    }

    private void setFollowingMode(FollowingMode aliFollowingMode) {
        mRender.setFollowingMode(aliFollowingMode);
    }

    /**
     * 保存地图状态
     *
     * @return 地图状态对象实例
     */
    public MapState saveState() {
        MapLibLog.Logv(TAG, "ALiMapView.saveState");
        // Saving reads the engine state directly, while restoreState below is queued behind
        // pending render work.
        return JniGLMapRenderer.saveMapState();
    }

    /**
     * 恢复地图状态
     *
     * @param mapState 地图状态对象
     */
    public void restoreState(final MapState mapState) {
        mRender.sendRenderMessage(new Runnable() {
            @Override
            public void run() {
                JniGLMapRenderer.restoreMapState(mapState);
            }
        });
    }

    /**
     * 添加地图Marker
     *
     * @param mapCell
     * @return Marker ID
     */
    public int addMarker(PoiMapCell mapCell) {
        // Truncates toward zero at five decimals, e.g. 116.3974589 gives 11639745 and then about
        // 116.39745. Any longitude or latitude times 100000 fits in an int.
        int ix = (int) (mapCell.getX() * 100000);
        double x = ix / 100000d;

        int iy = (int) (mapCell.getY() * 100000);
        double y = iy / 100000d;

        // The caller's cell is changed in place, so both the listener and the overlay receive the
        // truncated coordinates.
        mapCell.setX(x);
        mapCell.setY(y);

        LogHelper.print("wmh", "addMarker mapCell=" + mapCell.getPoiId()
                + "," + mapCell.getX() + "," + mapCell.getY());
        if (onMakerListener != null) {
            onMakerListener.onAddMaker(mapCell);
        }
        return mapOverlay.addMarker(mapCell);
    }

    /**
     * 移除地图Marker
     *
     * @param mapCell
     */
    public void removeMarker(PoiMapCell mapCell) {
        mapOverlay.removeMarker(mapCell);
    }

    /**
     * 清除所有地图Marker
     */
    public void clearMarkers() {
        mapOverlay.clearMarkers();
    }

    private IndoorDataManager mDataManager;

    public IndoorDataManager getDataManager() {
        return mDataManager;
    }

    /**
     * 设置数据管理中心
     *
     * @param mIDataManager
     */
    public int setDataManager(IndoorDataManager mIDataManager) {
        // Passing null or the manager already set changes nothing and returns -1.
        if (mIDataManager == null || mDataManager == mIDataManager) {
            return -1;
        }
        if (mDataManager != null) {
            // Detaches from the previous manager so it stops calling loadingEnd on this view.
            mDataManager.removeIndoorDataListener(this);
        }
        mDataManager = mIDataManager;

        mDataManager.addIndoorDataListener(this);

        // A manager that already holds a building gets the same handling as a fresh load, so the
        // map fills without waiting for another loading cycle.
        if (mIDataManager.getIndoorBuilding() != null) {
            loadingEnd(1, mIDataManager.getIndoorBuilding());
        }
        return 1;
    }

    @Override
    public void loadingStart() {
        if (mMapdata != null) {
            mMapdata.loadingStart();
        }
    }

    private IndoorBuilding mIndoorBuilding;

    @Override
    public void loadingEnd(int errCode, final IndoorBuilding indoorBuilding) {
        // Only code 1 counts as success; every other code is passed on as loadingError with a
        // fixed message.
        switch (errCode) {
            case 1:
                if (indoorBuilding != null) {
                    mIndoorBuilding = indoorBuilding;
                    loadMapPath(indoorBuilding.getIndoorPath());
                }
                // A nonzero default floor is queued for loading here, and the runnable below
                // queues it again. With 0, the first entry of the floor list becomes the default;
                // for example, a list starting at floor 3 makes the runnable load floor 3. An
                // empty list leaves 0 in place.
                if (mDefFloorId != 0) {
                    loadMapFloor(mDefFloorId);
                } else {
                    List<FloorInfo> list = getFloorList();
                    if (list != null && list.size() > 0) {
                        FloorInfo floorInfo = list.get(0);
                        mDefFloorId = floorInfo.fl_index;
                    }
                }

                //加载默认楼层
                mRender.sendRenderMessage(new Runnable() {
                    @Override
                    public void run() {
                        // mDefFloorId is read when the runnable runs, not when it is queued.
                        if (JniGLMapRenderer.loadMapDataWithKey(mDefFloorId) != -1) {
                            mFloorId = mDefFloorId;
                        }
                        // The app listener hears loadingEnd after the load attempt, whether or not
                        // that floor loaded.
                        if (mMapdata != null) {
                            mMapdata.loadingEnd(1, indoorBuilding);
                        }
                        //通知楼层变化
                        if (mFloorChangeLinstener != null) {
                            mFloorChangeLinstener.onFloorListChange();
                        }
                    }
                });
                break;

            default:
                if (mMapdata != null) {
                    mMapdata.loadingError(errCode, "初始化失败");
                }
                break;
        }
    }

    @Override
    public void loadingError(int errCode, String errMsg) {
        if (mMapdata != null) {
            mMapdata.loadingError(errCode, errMsg);
        }
    }

    /**
     * 加载路径图
     *
     * @param mpath
     * @return
     */
    protected int loadMapPath(String mpath) {
        int r = JniGLMapRenderer.loadMapPath(mpath);
        // A path graph that loads (result 1) turns location following off.
        if (r == 1) {
            setFollowingMode(FollowingMode.FOLLOWING_NOTHING);
        }
        return r;
    }

    /**
     * 通过坐标点取POI实体类
     *
     * @param x
     * @param y
     * @return
     */
    public ScreenPointInfo graphPoint2POI(double x, double y) {
        return JniGLMapRenderer.graphPoint2POI(x, y);
    }

    /**
     * 设置定位精度圈，支持自定义颜色
     *
     * @param radius
     * @param color
     */
    public void setPrecisionRange(final float radius, final int color) {
        mRender.sendRenderMessage(new Runnable() {
            @Override
            public void run() {
                JniGLMapRenderer.setPrecisionRange(radius, color);
            }
        });
    }

    private RoutePathData mRouteInfoData;

    public RoutePathData getRoutePathData() {
        return mRouteInfoData;
    }

    /**
     * Stores the route and wipes every floor's drawn path first, so null just clears. Then each
     * floor with at least one point goes into pathList, and the first such floor becomes the
     * start. mFloorNumber must be a numeric string, or Integer.valueOf throws.
     */
    public void setPathData(RoutePathData pathData) {
        this.mRouteInfoData = pathData;
        clearPaths();

        int nStartFloorID = 0;
        PointD firstPt = null;
        if (pathData != null) {
            for (RoutePathFloor aFloor : pathData.mFullPath) {
                int floorNum = Integer.valueOf(aFloor.mFloorNumber);
                if (aFloor.mPathPointLst.size() > 0) {
                    if (firstPt == null) {
                        firstPt = aFloor.mPathPointLst.get(0);
                        nStartFloorID = floorNum;
                    }

                    pathList.put(floorNum, aFloor.mPathPointLst);
                }
            }
            //切换到路径起点所在楼层并定位到起点
            if (nStartFloorID != 0 && firstPt != null) {
                loadMapFloor(nStartFloorID, null);
                // Dividing by 3600 cancels the ×3600 in setViewPortToLocation, because path points
                // are already in the engine's scaled units.
                setViewPortToLocation(firstPt.x / 3600, firstPt.y / 3600);
            }
        }
    }

    /**
     * Returns -1 when no route is stored at all, -2 when this floor has none, and 1 after the
     * floor's points are sent to the engine.
     */
    public int setPathData(int floorNum) {
        int res;
        if (pathList.size() > 0) {
            List<PointD> pointDs = pathList.get(floorNum);
            if (pointDs != null) {
                int nStartViewport = 1;
                int nStatus = 1;
                JniGLMapRenderer.setPathListData(floorNum, nStartViewport, nStatus, pointDs);
                res = 1;
            } else {
                res = -2;
            }
        } else {
            res = -1;
        }
        return res;
    }

    public int setPathData(String floorNum, List<PointD> pointDs) {
        return setPathData(Integer.valueOf(floorNum), pointDs);
    }

    /**
     * Replaces the stored points only for floors already in pathList, but always sends the points
     * to the engine and returns 1.
     */
    public int setPathData(int floorNum, List<PointD> pointDs) {
        if (pathList.containsKey(floorNum)) {
            pathList.put(floorNum, pointDs);
        }

        JniGLMapRenderer.setPathListData(floorNum, 1, 1, pointDs);
        return 1;
    }

    /**
     * Does nothing, pathList included, until a building is loaded. pathList is emptied before the
     * loop, so each setPathData call finds no key and only sends an empty list to the engine,
     * which erases that floor's drawn route.
     */
    public void clearPaths() {
        if (mIndoorBuilding != null) {
            pathList.clear();

            List<FloorInfo> aList = getFloorList();

            for (FloorInfo aData : aList) {
                setPathData(aData.fl_index, new ArrayList<PointD>());
            }
        }
    }

    private void setPathsListData(List<RawPath> paths, int floorNum) {
        JniGLMapRenderer.setPathsListData(paths, floorNum);
    }

    /*
    *
    * 根据楼层id获取楼层信息
    *
    * */
    public FloorInfo getFloorInfo(int floorIndex) {
        // Linear scan that returns the first floor whose fl_index matches, or null when none does
        // or no floors are known.
        List<FloorInfo> aList = getFloorList();
        FloorInfo find = null;
        if (aList != null) {
            for (FloorInfo aData : aList) {
                if (aData.fl_index == floorIndex) {
                    find = aData;
                    break;
                }
            }
        }
        return find;
    }

    public String getFloorNameCode(int floorIndex) {
        String res = null;
        FloorInfo aData = getFloorInfo(floorIndex);
        if (aData != null) {
            res = aData.fl_namecode;
        }

        return res;
    }

    //获取所有FLoor楼层
    public List<FloorInfo> getFloorList() {
        // Never returns null: a missing renderer or a null engine result gives a new empty list.
        List<FloorInfo> aList;

        if (mRender != null) {
            aList = JniGLMapRenderer.getFloorInfos();
            if (aList != null) {
                return aList;
            }
        }

        aList = new ArrayList<FloorInfo>();

        return aList;
    }

    /**
     * 变化监听
     *
     * @param listener
     */
    public void setOnCompassAngleChangeListener(CompassAngleChangeListener listener) {
        glMapView.setOnCompassAngleChangeListener(listener);
    }

    public void setOnScaleListener(OnScaleListener listener) {
        mRender.setOnScaleListener(listener);
    }

    /**
     * 获取地图数据版本
     *
     * @return
     */
    public String getMapDataVersion() {
        return JniGLMapRenderer.getMapDataVersion();
    }

    //设置楼层变化监听器
    public void setFloorChangeListener(IndoorFloorChangeListener listener) {
        mFloorChangeLinstener = listener;
    }

    //地图数据监听
    public void setMapDataListener(IndoorDataListener onMapdata) {
        mMapdata = onMapdata;
    }

    public static enum FollowingMode {
        /**
         * getValue gives each mode's integer code.
         */
        FOLLOWING_NOTHING(0), FOLLOWING_USER_LOCATION(1), FOLLOWING_USER_LOCATION_AND_DIRECTION(2);
        private final int value;

        FollowingMode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public interface IndoorFloorChangeListener {
        public void onFloorListChange();
    }

    public interface OnLoadFloorListener {
        public void onLoadFloorSuceess();

        public void onLoadFloorFail();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // getLocationOnScreen writes only the first two slots. For example, a 1080×1920 view
        // placed at (0,100) gives sx=540 and sy=1060.
        int[] viewPos = new int[4];
        getLocationOnScreen(viewPos);
        sx = viewPos[0] + w / 2;
        sy = viewPos[1] + h / 2;
    }

    public void setRotateGesturesEnabled(boolean value) {
        if (glMapView != null) {
            glMapView.setRotateGesturesEnabled(value);
        }
    }

    /**
     * 判断 mMapCell 是否是 当前marker
     * @param mapCell
     * @return
     */
    public boolean containsMarker(PoiMapCell mapCell){
        boolean result = false;

        if (mapOverlay != null && mapCell != null){
            result = mapOverlay.containsMarker(mapCell);
        }

        return result;
    }

    public List<PoiMapCell> containsMarkers(PoiMapCell mapCell){
        List<PoiMapCell> result = null;

        if (mapOverlay != null && mapCell != null){
            result = mapOverlay.containsMarkers(mapCell);
        }

        return result;
    }

    /**
     * 根据像素个数算出当前地图的 米 值
     * @param pixelCnt  -- 像素个数
     * @return  -- 米值
     */
    public float convertPixelsToMeters(int pixelCnt){
        return mRender.convertPixelsToMeters(pixelCnt);
    }


    /**
     * Sets a listener called when a touch event is dispatched to the map view.
     * @param listener
     * @return true if the listener was set
     */
    public boolean setOnMapTouchListener(OnMapTouchListener listener){
        boolean flag = false;

        if (glMapView != null){
            glMapView.setOnMapTouchListener(listener);

            flag = true;
        }

        return flag;
    }

    public void onResume() {

    }

    public void onPause() {

    }

    /**
     * Teardown runs through the render queue, so the engine closes after queued render work.
     * onDestroy does the same at once and also drops the manager reference.
     */
    public void destroy(){
        mRender.sendRenderMessage(new Runnable() {
            @Override
            public void run() {
                MapLibLog.Logv(TAG, "destory");
                JniGLMapRenderer.closeEngine();

                if (mDataManager != null) {
                    mDataManager.removeIndoorDataListener(IndoorMapView.this);
                }
            }
        });
    }

    public void onDestroy() {
        MapLibLog.Logv(TAG, "destory");
        if(mDataManager!=null) mDataManager.removeIndoorDataListener(this);
        JniGLMapRenderer.closeEngine();
        mDataManager = null;
    }

    @Override
    public void onSingleTapUp(PointD mapPoint, int floor, List<PoiMapCell> mapCells) {
        // Only the first POI under the tap is checked. With no POI, containsMarkers gets null and
        // returns null, so the tap is forwarded as a plain map tap.
        PoiMapCell p = null;
        if(mapCells!=null && mapCells.size()>0){
            p = mapCells.get(0);
        }
        List<PoiMapCell> marks = containsMarkers(p);
        if(marks!=null && marks.size()>0)
        {
            onClick(marks);
        }else{
            mUserActionListener.onSingleTapUp(mapPoint, floor, mapCells);
        }
    }

    @Override
    public void onLongPressed(PointD mapPoint, int floor, List<PoiMapCell> mapCells) {
        mUserActionListener.onLongPressed(mapPoint, floor, mapCells);
    }

    @Override
    public void onClick(List<PoiMapCell> marks) {
        mUserActionListener.onClick(marks);
    }

    @Override
    public void onMove(PointD xy) {
        // The moved point from the GL view is ignored; listeners get the map coordinate now under
        // the view's centre.
        PointD point = getCenterToLocationXY();
        if (onMoveListener != null) {
            onMoveListener.onMove(point);
        }
    }

    public void setonMoveListener(onMoveListener onMoveListener) {
        this.onMoveListener = onMoveListener;
    }

    public void setMakerListener(onMakerListener onMakerListener) {
        this.onMakerListener = onMakerListener;
    }

    public interface CompassAngleChangeListener {
        void onAngleChange(float rotate);
    }

    public interface OnScaleListener {
        void onScale(float scale);
    }

    /**
     * The GL view is wired to this view, not to the given listener, so taps pass through the
     * marker check in onSingleTapUp before reaching it.
     */
    public void setOnUserActionListener(UserActionListener userActionListener) {
        this.mUserActionListener = userActionListener;
        if (glMapView != null) {
            glMapView.setOnUserActionListener(this);
        }
    }

    public static interface OnMapTouchListener{
        boolean onTouch(MotionEvent event);
    }

}
