/*
 * Draws a map scale bar: a label above a bracket-shaped line whose length stands for a round
 * number of meters. setMapView registers the widget as the map's scale listener; each onScale call
 * stores the value and requests a redraw, which may come from any thread. onDraw asks the map view
 * for meters per dip and picks a distance whose bar falls between 100 and 200 dip.
 */
package com.sylevia.indoormap.mapview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.sylevia.indoormap.util.IndoorUtility;

public class IndoorScaleWidget extends View implements IndoorMapView.OnScaleListener {

    private Paint mPaint;

    private Context mContext;

    private String mStrScale = "0米";

    private float mCurrentScaleWidth = 60.0f;

    private float mCurrentScaleValue = 60.0f;

    private float mCurrentScaleMeters = 60.0f;

    private float mScaleValue = 0.0f;

    private IndoorMapView mIMap = null;

    public IndoorScaleWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        if (mPaint == null) {
            mPaint = new Paint();
            mPaint.setAntiAlias(true);
            mPaint.setColor(Color.BLACK);
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setTextSize(IndoorUtility.dipTopx(mContext, 10));
            mPaint.setStrokeWidth(2);
        }
    }

    public void setMapView(IndoorMapView IMap) {
        mIMap = IMap;
        mIMap.setOnScaleListener(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void validateIndoorScale(final float currentMeterScale) {

        // The stored scale only gates drawing: the bar is skipped until a nonzero value arrives,
        // and its length is recomputed from the map view in onDraw.
        mScaleValue = currentMeterScale;

        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mScaleValue == 0) {
            return;
        }

        //根据1dip对应的米数，选择长度在100到200之间的比例尺
        float metrs = 20.0f;
        float mMetrs = metrs;
        float mMeterScaleValue =1.0f;

        float metersPerDip = mIMap.convertPixelsToMeters(IndoorUtility.dipTopx(mContext, 1.0f));

        mMeterScaleValue = (metrs / metersPerDip);

        while (mMeterScaleValue < 100) {
            mMeterScaleValue *= 2;
            mMetrs *= 2;
        }
        while (mMeterScaleValue > 200) {
            mMeterScaleValue *= 0.5;
            mMetrs /= 2;
        }

        mCurrentScaleValue = mMeterScaleValue;
        mCurrentScaleWidth = IndoorUtility.dipTopx(mContext, mMeterScaleValue);
        // The cast truncates, so at 0.01 m per dip four halvings reach 1.25 m on a 125 dip bar,
        // labelled 1米.
        int nMetrs = (int) (mMetrs);
        mStrScale = String.format("%d米", nMetrs);
        if (mCurrentScaleMeters != 0 && mStrScale.length() >= 1) {

            float fLength = mCurrentScaleWidth;

            // Three segments given as x0,y0,x1,y1 groups: a left tick at x=10 dip, a horizontal
            // bar at y=12.5 dip, and a right tick at the bar's far end.
            float pts[] = {
                    IndoorUtility.dipTopx(mContext, 10),
                    IndoorUtility.dipTopx(mContext, 10),
                    IndoorUtility.dipTopx(mContext, 10),
                    IndoorUtility.dipTopx(mContext, 13),

                    IndoorUtility.dipTopx(mContext, 10),
                    IndoorUtility.dipTopx(mContext, 12.5f),
                    IndoorUtility.dipTopx(mContext, 10) + fLength,
                    IndoorUtility.dipTopx(mContext, 12.5f),

                    IndoorUtility.dipTopx(mContext, 10) + fLength,
                    IndoorUtility.dipTopx(mContext, 10),
                    IndoorUtility.dipTopx(mContext, 10) + fLength,
                    IndoorUtility.dipTopx(mContext, 13)
            };

            canvas.save();

            // The label sits to the right of the left tick, with its baseline at 10 dip, level
            // with the tops of the ticks.
            canvas.drawText(mStrScale,IndoorUtility.dipTopx(mContext, 20), IndoorUtility.dipTopx( mContext, 10), mPaint);
            canvas.drawLines(pts, mPaint);

            canvas.restore();
        }

    }

    @Override
    public void onScale(float currentScale) {
        validateIndoorScale(currentScale);
    }
}
