/*
 * OpenGL ES 2.0 surface that hosts the native map renderer and turns touches into map changes.
 * Every touch event goes to a MapTouchHandlers built with this view as its callback. That handler
 * calls back updateTranslate and updateScale, which are forwarded to the renderer instance, and
 * updateRotate, which goes through the renderer's static rotation call. Each rotation this view
 * applies is reported to the compass listener. Gesture rotation can be switched off, but
 * code-driven rotation cannot.
 */
package com.sylevia.indoormap.mapview;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.sylevia.indoormap.Listener.UserActionListener;
import com.sylevia.indoormap.Listener.onMoveListener;
import com.sylevia.indoormap.util.MapLibLog;

public class IndoorGLMapView extends GLSurfaceView implements MapTouchHandlers.IMapTouchHandlerCallBack {
    private static final String TAG = "wmh";

    private MapTouchHandlers mapTouchHandlers;

    private JniGLMapRenderer mRenderer;

    private boolean bRotateEnable = true;// 旋转地图功能设置

    public IndoorGLMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRenderer = new JniGLMapRenderer(context);
        init();
    }

    public IndoorGLMapView(Context context, JniGLMapRenderer renderer) {
        super(context);
        mRenderer = renderer;
        init();
    }

    public void init() {
        // The client version and config chooser must be set before setRenderer, or GLSurfaceView
        // rejects them. The config asks for 8-bit RGBA, a 16-bit depth buffer and an 8-bit stencil
        // buffer.
        setEGLContextClientVersion(2);

        setEGLConfigChooser(8, 8, 8, 8, 16, 8);

        setRenderer(mRenderer);

        // This extra callback only logs; GLSurfaceView keeps its own holder callback for its
        // render thread.
        this.getHolder().addCallback(callback);

        mapTouchHandlers = new MapTouchHandlers(getContext(), this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mapTouchHandlers.onTouchEvent(event);
    }

    public void setOnMapTouchListener(IndoorMapView.OnMapTouchListener listener) {
        mapTouchHandlers.setOnMapTouchListener(listener);
    }

    public void setIMapTouchHandlerCallBack(MapTouchHandlers.IMapTouchHandlerCallBack iMapView) {
        mapTouchHandlers.setIMapTouchHandlerCallBack(iMapView);
    }

    public void setonMoveListener(onMoveListener onMoveListener) {
        mapTouchHandlers.setonMoveListener(onMoveListener);
    }

    /**
     * Unlike setUserActionListener below, this one tolerates a missing touch handler; both set the
     * same listener.
     */
    public void setOnUserActionListener(UserActionListener userActionListener) {
        if (mapTouchHandlers != null) {
            mapTouchHandlers.setUserActionListener(userActionListener);
        }

    }

    public void setUserActionListener(UserActionListener userActionListener) {
        mapTouchHandlers.setUserActionListener(userActionListener);

    }

    private IndoorMapView.CompassAngleChangeListener mCompassAngleChangeListener;

    public void setOnCompassAngleChangeListener(IndoorMapView.CompassAngleChangeListener listener) {
        mCompassAngleChangeListener = listener;
    }

    @Override
    public void updateTranslate(float x, float y) {
        mRenderer.updateTranslate(x, y);
    }

    @Override
    public void updateScale(float scale) {
        mRenderer.updateScale(scale);
    }

    /**
     * 设置当前场景的旋转角度，并通知罗盘
     *
     * @return 底层设置接口的返回值
     */
    public int setCurSceneRotationZ(double rotate) {
        // After the native call, the compass is told through dispatchRotate, which reads the angle
        // back from the renderer rather than using the requested value. The native return value is
        // passed through unchanged.
        int returnsetZ = JniGLMapRenderer.setCurSceneRotationZ(rotate);
        dispatchRotate();
        return returnsetZ;
    }

    @Override
    public void updateRotate(float rotate) {
        // 判断下是否允许旋转
        if (this.bRotateEnable) {
            // Only gesture rotation is gated by bRotateEnable; setCurSceneRotationZ and
            // resetMapOrientation rotate regardless.
            JniGLMapRenderer.setRotationZ(rotate);
            dispatchRotate();
        }
    }

    private void dispatchRotate() {
        if (mCompassAngleChangeListener != null) {
            // The compass widget treats this value as radians and converts it to degrees.
            mCompassAngleChangeListener.onAngleChange(JniGLMapRenderer.getRotate());
        }
    }

    /**
     * 直北方向: 地图方向正北，楼层内部所有资源，包括楼块、 POI等都按照上北下南设置。
     */
    public void resetMapOrientation() {
        JniGLMapRenderer.setCurSceneRotationZ(0.0);
        if (mCompassAngleChangeListener != null) {
            // Sends 0 directly instead of reading the angle back from the renderer.
            mCompassAngleChangeListener.onAngleChange(0.0f);
        }
    }

    /**
     * 开启、关闭手势旋转功能, 默认是开启的;关闭了之后用户手势无法进行IndoorMapView的旋转，但是不影响用代码调用旋转接口
     */
    public void setRotateGesturesEnabled(boolean enable) {
        this.bRotateEnable = enable;
    }

    private SurfaceHolder.Callback callback = new SurfaceHolder.Callback() {

        @Override
        public void surfaceCreated(SurfaceHolder holder) {

            MapLibLog.Logv(TAG, "jni surface created************");

        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            MapLibLog.Logv(TAG, "jni surface changed*************");

        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {

            MapLibLog.Logv(TAG, "jni surface destory***********");
        }
    };

}
