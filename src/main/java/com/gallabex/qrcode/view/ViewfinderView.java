/*
 * Paints the overlay on every draw from the current view size alone, keeping no state besides one
 * reused Paint.
 */
package com.gallabex.qrcode.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The scanner's overlay: dims the preview around a centred square frame and draws the frame.
 */
public class ViewfinderView extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        // The frame side is three fifths of the shorter side. For a 1080x1920 view, size is 648,
        // left is 216 and top is 636.
        int size = Math.min(width, height) * 3 / 5;
        int left = (width - size) / 2;
        int top = (height - size) / 2;
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(0x60000000);
        // Four strips (above, left of, right of and below the frame) cover the dimmed area without
        // overlapping, so the translucent black is never laid down twice.
        canvas.drawRect(0, 0, width, top, mPaint);
        canvas.drawRect(0, top, left, top + size, mPaint);
        canvas.drawRect(left + size, top, width, top + size, mPaint);
        canvas.drawRect(0, top + size, width, height, mPaint);
        // Style, width and colour are set again here because the same Paint was just used for the
        // fill.
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(4);
        mPaint.setColor(Color.GREEN);
        canvas.drawRect(left, top, left + size, top + size, mPaint);
    }
}
