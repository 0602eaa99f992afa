/*
 * Drives the map engine from a GLSurfaceView. onSurfaceChanged reads the colour file and
 * initialises the engine with the surface size, and onDrawFrame runs once per frame on the GL
 * thread. Tasks posted through sendRenderMessage are queued and run at the start of the next
 * frame, so viewport changes made that way happen on the rendering thread. Each frame then pushes
 * a changed precision range, renders, calls the data-change listener before and after drawing, and
 * sleeps to throttle the frame rate. Scale changes made through updateScale or setScale are
 * reported to the scale listener.
 */
package com.sylevia.indoormap.mapview;

import android.content.Context;
import android.opengl.GLSurfaceView;

import com.sylevia.indoormap.nativeinterface.JniGLMap;
import com.sylevia.indoormap.util.FileUtil;
import com.sylevia.indoormap.util.MapLibLog;

import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class JniGLMapRenderer extends JniGLMapManager implements GLSurfaceView.Renderer {

    public interface LoadDataListener {
        void onLoadData();
    }

    private static final long NANOSECONDSPERSECOND = 1000000000L;
    private static final long NANOSECONDSPERMINISECOND = 1000000L;
    /**
     * About 33,333,333 ns, the frame gap for 30 frames per second, used by the first sleep in
     * onDrawFrame.
     */
    private static long animationInterval = (long) (1.0 / 30 * NANOSECONDSPERSECOND);

    /**
     * ARGB channel masks used by setPrecisionRange to unpack a packed colour.
     */
    private static final int MASK_A = 0xFF000000;
    private static final int MASK_R = 0x00FF0000;
    private static final int MASK_G = 0x0000FF00;
    private static final int MASK_B = 0x000000FF;

    private static String TAG = "wmh";

    private long start_time = 0;

    private long last;

    // Colours
    private static float sColorR = 0.0f;
    /**
     * Written by setPrecisionRange under the class lock; each frame compares them with the m*
     * copies and calls native only on a change.
     */
    private static float sColorG = 0.0f;
    private static float sColorB = 0.0f;
    private static float sColorA = 0.0f;

    private static float sAccuracy = (float) 0.0;

    /**
     * Last values sent to the native side; all start at 0, so no native call is made until
     * setPrecisionRange sets something different.
     */
    private float mColorR = 0.0f;
    private float mColorG = 0.0f;
    private float mColorB = 0.0f;
    private float mColorA = 0.0f;
    private float mAccuracy = (float) 0.0;
    /**
     * Filled from any thread by sendRenderMessage and drained on the GL thread in onDrawFrame.
     */
    private LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<Runnable>();

    private Context ctx;

    public JniGLMapRenderer(Context ctx) {
        this.ctx = ctx;
    }

    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        MapLibLog.Logv(TAG, "jni onSurfaceCreated");
    }

    public void onSurfaceChanged(GL10 gl, int width, int height) {
        MapLibLog.Logv(TAG, "jni onSurfaceChanged");

        // Engine init happens here, on each surface size change, not in onSurfaceCreated.
        String sColorJson = FileUtil.readIndoor3DFileStr(ctx, "indoor_colors.json");

        initEngine(width, height, sColorJson);

        MapLibLog.Logv(TAG, "start init map data");
    }

    /**
     * Hides the manager's static closeEngine; it adds a log line and delegates, and the delegate
     * also requires init.
     */
    protected static void closeEngine() {

        if (MapConfig.loadSuccess) {
            MapLibLog.Logv(TAG, "JniGlMapRenderer.close Engine");
            JniGLMapManager.closeEngine();
        }
    }

    @Override
    protected void finalize() throws Throwable {
        MapLibLog.Logv(TAG, "JniGlMapRenderer.finalize() ");
        super.finalize();
    }

    public void sendRenderMessage(Runnable run) {
        // A null task is ignored; an interrupted put is printed and the task is dropped.
        if (run != null) {
            try {
                queue.put(run);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    // 刷新地图
    public void onDrawFrame(GL10 glUnused) {
        long now = System.nanoTime();

        long interval = now - last;
        // Seeds the 70 ms throttle on the first frame; last also starts at 0, so the first
        // interval is large and the first sleep is skipped.
        if(start_time == 0) {
            start_time = System.currentTimeMillis();
        }
        // Drains every queued task before drawing, including tasks queued by tasks that run here.
        Runnable run = queue.poll();
        while (run != null) {
            if (run != null) {
                run.run();
            }
            run = queue.poll();
        }
        if (dataChangeListener != null) {
            dataChangeListener.onLayerPreDraw();
        }
        // 绘制地图
        if (MapConfig.loadSuccess) {
            // Same monitor as the static synchronized setPrecisionRange, so the five values are
            // read as one consistent set.
            synchronized (JniGLMapRenderer.class) {
                if (mAccuracy != sAccuracy || mColorR != sColorR || mColorG != sColorG || mColorB != sColorB
                        || mColorA != sColorA) {
                    mAccuracy = sAccuracy;
                    mColorR = sColorR;
                    mColorG = sColorG;
                    mColorB = sColorB;
                    mColorA = sColorA;
                    JniGLMap.onNativeSetPrecisionRange(mAccuracy, mColorR, mColorG, mColorB, mColorA);
                }
            }
            JniGLMapManager.onNativeRender();
        }

        if (dataChangeListener != null) {
            dataChangeListener.onLayerDrawEnd();
        }

        // With a start-to-start interval of 20,000,000 ns the sleep is (33,333,333 − 20,000,000) ×
        // 2 / 1,000,000 = 26 ms.
        if (interval < animationInterval) {
            try {
                // Sleep for twice the remaining (animationInterval - interval), converted to milliseconds
                // Note:
                // 1 millisecond = 1,000,000 nanoseconds
                Thread.sleep((animationInterval - interval) * 2 / NANOSECONDSPERMINISECOND);
            } catch (Exception e) {
            }
        }
        last = now;

        long current = System.currentTimeMillis();
        long time = current - start_time;
        // Second throttle, in wall-clock ms since the end of the previous frame: if 50 ms have
        // passed it sleeps 20 more, so a cycle lasts at least about 70 ms.
        if(time < 70) {
            try {
                Thread.sleep(70 - time);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        start_time = System.currentTimeMillis();
    }

    private IMapDataChange dataChangeListener;

    public void setMapDataChangeListener(IMapDataChange listener) {
        dataChangeListener = listener;
    }

    // 用于显示精度
    public static synchronized void setPrecisionRange(float accuracy, int color) {
        sAccuracy = accuracy;
        // Unsigned shifts keep alpha positive; e.g. 0x80FF0000 gives A = 128/255 ≈ 0.502, R = 1.0,
        // G = 0, B = 0.
        sColorA = ((color & MASK_A) >>> 24) / 255.0f;
        sColorR = ((color & MASK_R) >>> 16) / 255.0f;
        sColorG = ((color & MASK_G) >>> 8) / 255.0f;
        sColorB = ((color & MASK_B)) / 255.0f;
    }

    public float getMaxZoom() {
        // A fixed value, independent of the native getMaxScale.
        return 3.0f;
    }

    private IndoorMapView.OnScaleListener mScaleListener;

    public void setOnScaleListener(IndoorMapView.OnScaleListener l) {
        mScaleListener = l;
    }

    // 已到最大缩放时返回 2，否则放大并返回 1
    public int zoomIn() {
        // When scale data is unavailable both sides are -1.0, so the comparison fails and 2 is
        // returned without zooming.
        if (getMaxScale() > getScale()) {
            updateScale(1.2f);
            return 1;
        }
        return 2;
    }

    // 已到最小缩放时返回 2，否则缩小并返回 1
    public int zoomOut() {
        if (getMinScale() < getScale()) {
            updateScale(0.8f);
            return 1;
        }
        return 2;
    }

    private void dispatchScale() {
        if (mScaleListener != null) {
            mScaleListener.onScale(getScale());
        }
    }

    @Override
    public float updateScale(float scale) {
        float value = super.updateScale(scale);
        dispatchScale();
        return value;
    }

    @Override
    public float setScale(float scale) {
        float value = super.setScale(scale);
        dispatchScale();
        return value;
    }

    public boolean setViewPortToLocation(final double x, final double y, final double segmentId) {
        // Deferred to the GL thread; true is returned without waiting for the task to run.
        sendRenderMessage(new Runnable() {
            @Override
            public void run() {
                JniGLMapRenderer.setViewPortToLocationX(x, y, segmentId);
            }
        });
        return true;
    }

    public static void setPathsListData(List<RawPath> paths, int floorNum) {
        JniGLMapManager.setPathsListData(paths, floorNum);
    }

    public int loadBinMapPath(String binPath) {
        // The native load result is discarded and 0 is returned.
        JniGLMapManager.loadMapPath(binPath);
        return 0;
    }

    public void setFollowingMode(IndoorMapView.FollowingMode mode) {
        JniGLMapManager.setFollowingMode(mode.getValue());
    }

    public void updateTranslate(float distanceX, float distanceY) {
        // Y is negated: a drag of (10, 20) becomes setTranslation(10, -20).
        setTranslation(distanceX, -distanceY);
    }
}
