/*
 * Routes each touch event through four detectors (pinch scale, rotate, move, and a standard tap
 * and scroll detector). Their output becomes incremental scale, rotate and translate calls on a
 * callback, plus tap, long-press and scroll reports to optional listeners. The scale and rotate
 * listeners raise shared flags for the length of their gestures, and the move listener skips
 * panning while either flag is up. A tap on POIs is reported only after the double-tap timeout on
 * the main looper, and a double tap cancels that pending report and zooms by 2.
 */
package com.sylevia.indoormap.mapview;

import android.content.Context;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewConfiguration;

import com.sylevia.indoormap.Listener.UserActionListener;
import com.sylevia.indoormap.Listener.onMoveListener;
import com.sylevia.indoormap.multitouch.MoveGestureDetector;
import com.sylevia.indoormap.multitouch.RotateGestureDetector;

import java.util.ArrayList;

public class MapTouchHandlers {

    private IMapTouchHandlerCallBack notify;
    private ScaleGestureDetector mScaleDetector;
    private RotateGestureDetector mRotateDetector;
    private MoveGestureDetector mMoveDetector;
    private GestureDetector mDoubleGestureDetector;
    /**
     * True between rotate begin and end; together with scaling it gates panning in MoveListener.
     */
    private boolean rotatIng = false;
    private boolean scaling = false;

    private IndoorMapView.OnMapTouchListener userTouchListener;

    private UserActionListener mUserActionListener;
    private onMoveListener mOnMoveListener;
    /**
     * Bound to the main looper, so the delayed single-tap report runs on the UI thread.
     */
    private Handler mHandler;

    /**
     * One runnable is reused, so a newer tap overwrites the point info of one still pending.
     */
    private SingleTapUpRunnable mSingleTapUpRunnable;

    public MapTouchHandlers(Context context, IMapTouchHandlerCallBack callback) {
        mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        mRotateDetector = new RotateGestureDetector(context, new RotateListener());
        mMoveDetector = new MoveGestureDetector(context, new MoveListener());
        mDoubleGestureDetector = new GestureDetector(context, new DoubleGestureListener());
        this.notify = callback;
        mSingleTapUpRunnable = new SingleTapUpRunnable();
        mHandler = new Handler(Looper.getMainLooper());
    }

    public void setIMapTouchHandlerCallBack(IMapTouchHandlerCallBack callback) {
        this.notify = callback;
    }

    public void setOnMapTouchListener(IndoorMapView.OnMapTouchListener listener) {
        userTouchListener = listener;
    }

    public void setonMoveListener(onMoveListener l){
        mOnMoveListener = l;
    }
    public void setUserActionListener(UserActionListener l){
        mUserActionListener = l;
    }

    /**
     * Every detector sees every event, then the raw event goes to the touch listener; returning
     * true keeps the rest of the gesture's events coming.
     */
    public boolean onTouchEvent(MotionEvent event) {

        mScaleDetector.onTouchEvent(event);
        mRotateDetector.onTouchEvent(event);
        mMoveDetector.onTouchEvent(event);
        mDoubleGestureDetector.onTouchEvent(event);

        if (userTouchListener != null) {
            userTouchListener.onTouch(event);
        }

        return true;
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            scaling = true;
            return super.onScaleBegin(detector);
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            scaling = false;
            super.onScaleEnd(detector);
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            if (notify != null) {
                // The factor is relative to the previous scale event, so 1.05 means 5% larger
                // since the last call; receivers apply it as a step, not an absolute zoom.
                notify.updateScale(detector.getScaleFactor());
            }
            return true;
        }
    }

    private class RotateListener extends RotateGestureDetector.SimpleOnRotateGestureListener {

        @Override
        public boolean onRotateBegin(RotateGestureDetector detector) {
            rotatIng = true;
            return super.onRotateBegin(detector);
        }

        @Override
        public void onRotateEnd(RotateGestureDetector detector) {
            rotatIng = false;
            super.onRotateEnd(detector);
        }

        @Override
        public boolean onRotate(RotateGestureDetector detector) {
            if (notify != null) {
                notify.updateRotate(detector.getRotationDegreesDelta());
            }
            return true;
        }
    }

    private class MoveListener extends MoveGestureDetector.SimpleOnMoveGestureListener {

        @Override
        public boolean onMoveBegin(MoveGestureDetector detector) {
            return true;
        }

        @Override
        public boolean onMove(MoveGestureDetector detector) {
            // Translation is dropped while a pinch or twist is active, so two-finger gestures do
            // not also drag the map.
            if(!rotatIng && !scaling){
                PointF d = detector.getFocusDelta();
                if (notify != null) {
                    notify.updateTranslate(d.x, d.y);
                }
            }
            return true;
        }
    }

    private class DoubleGestureListener extends GestureDetector.SimpleOnGestureListener {

        private int width , heigth;

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (notify != null) {
                // A double tap doubles the zoom through the same step path a pinch uses.
                notify.updateScale(2);
            }
            // The first tap's onSingleTapUp posted a delayed report; removing it here stops a
            // double tap from also firing a single tap.
            mHandler.removeCallbacks(mSingleTapUpRunnable,null);
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            boolean ret = false;
            // Hit-tests the screen position; a tap on a spot with no POI cells returns false and
            // posts nothing.
            ScreenPointInfo pointInfo = JniGLMapRenderer.graphPoint2POI(e.getX(), e.getY());
            if(pointInfo != null && pointInfo.size() != 0){
                mSingleTapUpRunnable.setCurrentScreenPointInfo(pointInfo);
                // Waiting the double-tap timeout gives a second tap the chance to cancel this
                // report.
                mHandler.postDelayed(mSingleTapUpRunnable, ViewConfiguration.getDoubleTapTimeout());
                ret = true;
            }
            return ret;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            ScreenPointInfo pointInfo = JniGLMapRenderer.graphPoint2POI(e.getX(), e.getY());

            if(pointInfo != null && pointInfo.size() != 0){
                PointD mapPoint = pointInfo.getCurrentMapPoint();
                // Copies the cells into a fresh list so the listener does not hold the
                // ScreenPointInfo's own list.
                ArrayList<PoiMapCell> poiMapCells = new ArrayList<PoiMapCell>();
                poiMapCells.addAll(pointInfo.getPoiMapCells());

                if(mUserActionListener != null){
                    mUserActionListener.onLongPressed(mapPoint,pointInfo.getFloorNum(),poiMapCells);
                }
                super.onLongPress(e);
            }
        }

        public void setScreenWidth(int width) {
            this.width = width;
        }

        public void setScreenHeight(int heigth) {
            this.heigth = heigth;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Each scroll step only notifies the move listener with a null argument; onTouchEvent
            // ignores the return value.
            if(mOnMoveListener != null){
                mOnMoveListener.onMove(null);
            }
            return false;
        }

    }

    private class SingleTapUpRunnable implements Runnable {

        private ScreenPointInfo mPointInfo;

        public void setCurrentScreenPointInfo(ScreenPointInfo pointInfo) {
            mPointInfo = pointInfo;
        }

        @Override
        public void run() {
            // Runs after the delay with whatever point info was set last, copying its cells as
            // onLongPress does.
            ArrayList<PoiMapCell> poiMapCells = new ArrayList<>();
            poiMapCells.addAll(mPointInfo.getPoiMapCells());
            if(mPointInfo.size() != 0) {
                if (mUserActionListener != null) {
                    mUserActionListener.onSingleTapUp(mPointInfo.getCurrentMapPoint(), mPointInfo.getFloorNum(), poiMapCells);
                }
            }
        }
    }

    /**
     * Receives incremental transform steps: rotate and scale come straight from the detectors,
     * translate from the move detector's focus delta.
     */
    public interface IMapTouchHandlerCallBack {
        public void updateRotate(float rotateDegrees);

        public void updateScale(float scaleFactor);

        public void updateTranslate(float x, float y);
    }
}
