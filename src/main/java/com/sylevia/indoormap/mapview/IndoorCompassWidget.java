/*
 * Image view that turns a compass bitmap against the map's rotation. setMapView registers it as
 * the map's angle listener. Each onAngleChange converts the radian angle to degrees, stores it
 * modulo 360 and posts a redraw. onDraw then rotates the canvas by the negated angle about the
 * centre measured in onMeasure. Nothing is drawn until setIndoorCompassResource has set a non-zero
 * resource.
 */
package com.sylevia.indoormap.mapview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.sylevia.indoormap.util.LogHelper;

public class IndoorCompassWidget extends ImageView implements IndoorMapView.CompassAngleChangeListener {
    private float mCurRotationAngle = 0;

    private int mCompassBitmapId = 0;

    private int mCenterX = 0, mCenterY = 0;

    private String TAG = "wmh";

    private IndoorMapView mIMap = null;

    private float mRotationDegrees = 0;

    public IndoorCompassWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMapView(IndoorMapView IMap) {
        mIMap = IMap;

        if (mIMap != null) {
            mIMap.setOnCompassAngleChangeListener(this);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The right shift halves the measured size, e.g. a 101 px width gives 50.
        mCenterX = this.getMeasuredWidth() >> 1;
        mCenterY = this.getMeasuredHeight() >> 1;
    }

    public void setIndoorCompassResource(int compassBitmapID) {
        mCompassBitmapId = compassBitmapID;
        this.setImageResource(compassBitmapID);
    }

    public void validateIndoorCompass(float curRotationAngle) {
        mRotationDegrees = curRotationAngle;

        // Java's % keeps the sign, so -370 gives -10 and 725 gives 5; negative angles stay
        // negative.
        mRotationDegrees = mRotationDegrees % 360.0f;

        mCurRotationAngle = mRotationDegrees;

        // postInvalidate lets this be called from a non-UI thread.
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // An image set through setImageResource directly leaves this id 0 and is not drawn.
        if (mCompassBitmapId == 0)
            return;

        canvas.save();

        canvas.rotate(-1.0f * mCurRotationAngle, mCenterX, mCenterY); // 旋转方向与移动地图方向相反

        super.onDraw(canvas);

        canvas.restore();
    }

    @Override
    public void onAngleChange(float angle) {
        // 弧度转换为角度
        float du = 180.0f * angle / 3.1415925f;
        validateIndoorCompass(du);
        LogHelper.print(TAG, "IndoorCompassWidget.angle=" + angle + ", du=" + du);

    }

}
