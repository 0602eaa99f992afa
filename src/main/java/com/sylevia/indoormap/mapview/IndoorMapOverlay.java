/*
 * Transparent SurfaceView layered over the map that draws POI markers in 2D. addMarker gets a fix
 * height from the native renderer for each marker and adds it to a shared list guarded by this
 * object's monitor. Each onLayerDrawEnd triggers a throttled redraw. The redraw projects every
 * visible marker to the screen through JniGLMapRenderer, draws its bitmap at the chosen gravity
 * and records the drawn bounds in the marker's rect. The surface callbacks keep mSurface current
 * so drawing happens only while the surface is valid, and containsMarker and containsMarkers
 * search the same list.
 */
package com.sylevia.indoormap.mapview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.sylevia.indoormap.util.MapLibLog;
import com.sylevia.indoormap.util.Utils;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class IndoorMapOverlay extends SurfaceView implements SurfaceHolder.Callback, IMapDataChange {

    /**
     * Characters per line when a text label wraps.
     */
    private static final int MAX_LEN = 6;
    private volatile Surface mSurface;
    /**
     * Also used as the line step for wrapped labels.
     */
    private static final int TEXT_SIZE = 20;//文字大小 单位 像素
    private static final String TAG = "MapOverlay";
    private List<PoiMapCell> mMarkMapCells = new ArrayList<PoiMapCell>();
    /**
     * Off-screen slack for the visibility test, 65 dp converted to pixels in init.
     */
    private int mTagWidth;
    private long mLastTime = 0;

    public IndoorMapOverlay(Context context) {
        super(context);
        init();
    }

    /**
     * Any call within 40 ms of the last accepted one is dropped rather than delayed, capping
     * redraws near 25 per second. For example, calls at 0, 30 and 45 ms draw only at 0 and 45.
     */
    private synchronized void drawFrame() {
        long current = System.currentTimeMillis();
        if (current - mLastTime > 40) {
            // The timestamp advances even when the surface is invalid, so that call still opens a
            // new 40 ms window.
            mLastTime = current;
            if (mSurface != null && mSurface.isValid()) {
                try
                {
                    Canvas canvas = this.getHolder().lockCanvas();
                    if (canvas != null) {
                        // Only a canvas that was actually locked is drawn and posted.
                        this.drawFrame(canvas);
                        this.getHolder().unlockCanvasAndPost(canvas);
                    }
                }
                catch (IllegalArgumentException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    private void init() {
        mTagWidth = Utils.dip2px(65, getContext());
        this.getHolder().addCallback(this);
        // Places this surface above regular SurfaceViews in the same window.
        this.setZOrderMediaOverlay(true);
    }

    public void drawFrame(Canvas canvas) {
        if (canvas != null) {
            // Clears to transparent first so markers from the previous frame do not linger over
            // the map.
            canvas.drawColor(0, PorterDuff.Mode.CLEAR);
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                    Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            Paint paint = new Paint();
            paint.setStrokeWidth(100);
            paint.setColor(Color.BLUE);
            paint.setTextSize(TEXT_SIZE);
            int width = canvas.getWidth();
            int height = canvas.getHeight();

            // 渲染MarkMapCell

            if (!mMarkMapCells.isEmpty()) {

                // Holding the monitor while iterating keeps addMarker, removeMarker and
                // clearMarkers from changing the list mid-frame. On the throttled path, the outer
                // drawFrame already holds it.
                synchronized (this) {
                    for (int i = 0; i < mMarkMapCells.size(); i++) {
                        PoiMapCell poiMapcell = mMarkMapCells.get(i);
                        // 需要显示的maker绘制
                        if (poiMapcell != null && poiMapcell.isVisible()) {
                            String name = poiMapcell.getName();
                            // Projects the marker's map position, floor and stored fix height to
                            // screen pixels. A null result means the marker cannot be placed, and
                            // it is skipped.
                            PointF Screenpos = JniGLMapRenderer.getCoordOnScreen(poiMapcell.getX(), poiMapcell.getY(), poiMapcell.getFloorNo(), poiMapcell.getFixHeight());
                            // 判断maker在屏幕内，再进行绘制
                            if (Screenpos != null) {
                                // A point up to mTagWidth left of or above the screen still draws,
                                // so a partly visible bitmap shows. If mTagWidth is 130 px, x =
                                // -100 passes and x = -140 fails. Anything at or past the right or
                                // bottom edge is skipped.
                                if ((Screenpos.x + mTagWidth) >= 0 && (Screenpos.y + mTagWidth) >= 0
                                        && Screenpos.x < width && Screenpos.y < height) {
                                    if (poiMapcell.getResId() <= 0) {
                                        drawText(canvas, Screenpos, name, paint);
                                    } else {
                                        int resdId = poiMapcell.getResId();
                                        // The bitmap is decoded from resources on every frame for
                                        // every marker drawn.
                                        Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), resdId);
                                        if (bitmap != null) {
                                            int w = bitmap.getWidth();
                                            int h = bitmap.getHeight();
                                            // Gravity picks which point of the bitmap sits on the
                                            // projected position: 0 top-left, 1 top-right, 2
                                            // bottom-left, 3 bottom-right, 4 left-centre, 5
                                            // top-centre, 6 right-centre, 7 bottom-centre, 8
                                            // centre. Other values act like 0. For example, a
                                            // 40x30 bitmap with gravity 8 at (200, 100) draws from
                                            // (180, 85).
                                            int bitmap_left = 0;
                                            int bitmap_top = 0;
                                            // 根据对齐方式计算图片相对屏幕坐标的偏移
                                            switch (poiMapcell.getGravity()) {
                                                case 0:
                                                    bitmap_left = 0;
                                                    bitmap_top = 0;
                                                    break;
                                                case 1:
                                                    bitmap_left = w;
                                                    bitmap_top = 0;
                                                    break;
                                                case 2:
                                                    bitmap_left = 0;
                                                    bitmap_top = h;
                                                    break;
                                                case 3:
                                                    bitmap_left = w;
                                                    bitmap_top = h;
                                                    break;
                                                case 4:
                                                    bitmap_left = 0;
                                                    bitmap_top = h / 2;
                                                    break;
                                                case 5:
                                                    bitmap_left = w / 2;
                                                    bitmap_top = 0;
                                                    break;
                                                case 6:
                                                    bitmap_left = w;
                                                    bitmap_top = h / 2;
                                                    break;
                                                case 7:
                                                    bitmap_left = w / 2;
                                                    bitmap_top = h;
                                                    break;
                                                case 8:
                                                    bitmap_left = w / 2;
                                                    bitmap_top = h / 2;
                                                    break;
                                            }
                                            // The stored rect holds the drawn bitmap bounds, which
                                            // the TextMapCell text layout reads just below.
                                            poiMapcell.rect.left = Screenpos.x - bitmap_left;
                                            poiMapcell.rect.top = Screenpos.y - bitmap_top;
                                            poiMapcell.rect.right = poiMapcell.rect.left + w;
                                            poiMapcell.rect.bottom = poiMapcell.rect.top + h;
                                            canvas.drawBitmap(bitmap, Screenpos.x - bitmap_left, Screenpos.y - bitmap_top, paint);
                                            // A TextMapCell also gets its label drawn on top of
                                            // its bitmap.
                                            if (poiMapcell instanceof TextMapCell) {
                                                poiMapcell = (TextMapCell) poiMapcell;
                                                drawText((TextMapCell) poiMapcell, canvas);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

            }

        }
    }

    /**
     * Lays out the label inside a sub-rectangle of the marker bitmap, given by getTextRect as
     * fractions of rect, then centres the text bounds in it. For example, rect left 100 and width
     * 40 with fraction left 0.25 and right 0.75 give tRect 110..130, so text 12 px wide starts at
     * 114. This relies on drawFrame having just set rect.
     */
    private void drawText(TextMapCell textMapCell, Canvas canvas) {
        String poiText = textMapCell.getName();
        if (!TextUtils.isEmpty(poiText)) {
            Paint paint = new Paint();
            int textColor = textMapCell.getTextColor();
            paint.setColor(textColor);
            paint.setTextSize(textMapCell.getTextSize());
            Rect bounds = new Rect();
            paint.getTextBounds(poiText, 0, poiText.length(), bounds);

            RectF textRectF = textMapCell.getTextRect();
            Rect tRect = new Rect();
            tRect.left = (int) (textMapCell.rect.left + textMapCell.rect.width() * textRectF.left);
            tRect.top = (int) (textMapCell.rect.top + textMapCell.rect.height() * textRectF.top);
            tRect.right= (int) (textMapCell.rect.left + textMapCell.rect.width() * textRectF.right);
            tRect.bottom= (int) (textMapCell.rect.top + textMapCell.rect.height() * textRectF.bottom);
            int textWidth = bounds.width();
            int textHeight = bounds.height();
            int margin_left = (tRect.width() - textWidth) / 2;
            int margin_Top = (tRect.height() - textHeight) / 2;
            // drawText takes the baseline, so textHeight is added to put the top of the text at
            // the centred top margin.
            canvas.drawText(poiText, tRect.left + margin_left,
                    tRect.top + margin_Top +  textHeight, paint);
        }
    }

    /**
     * Names shorter than 8 characters draw on one line at the point. Longer names split into
     * 6-character lines, each stepped down by TEXT_SIZE. For 13 characters, secs is 2 and last is
     * 1, giving chunks 0-6, 6-12 and 12-13. When the length is a multiple of 6, the final chunk is
     * empty.
     */
    private void drawText(Canvas canvas, PointF point, String name, Paint paint) {
        int len = name.length();
        if (len < MAX_LEN + 2) {
            canvas.drawText(name, point.x, point.y, paint);
        } else {
            // 文字长度超过7个字符需要换行显示
            int secs = len / MAX_LEN;//有几段
            int last = len % MAX_LEN;
            for (int i = 0; i <= secs; i++) {
                String subText;
                if (i == secs) {
                    subText = name
                            .substring(i * MAX_LEN, i * MAX_LEN + last);
                } else {
                    subText = name
                            .substring(i * MAX_LEN, (i + 1) * MAX_LEN);
                }
                canvas.drawText(subText,
                        point.x, point.y + (i * TEXT_SIZE), paint);
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
        synchronized (this) {
            // The surface is captured on both create and change, so drawFrame sees the latest one.
            mSurface = holder.getSurface();
            // RGBA_8888 carries per-pixel alpha, so the map shows through the areas that drawFrame
            // clears.
            holder.setFormat(PixelFormat.RGBA_8888);
            MapLibLog.Logv("surface", "surface changed");
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        synchronized (this) {
            mSurface = holder.getSurface();
            holder.setFormat(PixelFormat.RGBA_8888);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        synchronized (this) {
            // Cleared so drawFrame skips drawing once the surface is gone.
            mSurface = null;
        }
    }

    public boolean containsMarker(PoiMapCell mapCell) {
        synchronized (this) {
            for (PoiMapCell poiMapcell : mMarkMapCells) {
                // A match is decided by the argument's contains method against each stored marker,
                // not by equals.
                if (mapCell.contains(poiMapcell))
                    return true;
            }
            return false;
        }
    }

    public List<PoiMapCell> containsMarkers(PoiMapCell mapCell) {
        List<PoiMapCell> maplist = new ArrayList<>();
        synchronized (this) {
            for (PoiMapCell poiMapcell : mMarkMapCells) {
                if (mapCell.contains(poiMapcell)) {
                    maplist.add(poiMapcell);
                }
            }
            return maplist;
        }
    }

    /**
     * Returns 1 on success, and -1 for a null marker or one whose resource id is not positive. The
     * fix height is looked up once here, and later drawFrame projections reuse it.
     */
    public int addMarker(PoiMapCell mapCell) {
        // 判断mapcell是否有效
        if (mapCell != null && mapCell.getResId() > 0) {
            double fixHeight = JniGLMapRenderer.getFixHeight(mapCell.getX(), mapCell.getY(), mapCell
                    .getFloorNo());
            mapCell.setFixHeight(fixHeight);
            synchronized (this) {
                mMarkMapCells.add(mapCell);
            }
            return 1;
        } else
            return -1;
    }

    public boolean removeMarker(PoiMapCell mapCell) {
        if (mapCell != null) {
            synchronized (this) {
                // List.remove uses PoiMapCell's equals and removes only the first match.
                mMarkMapCells.remove(mapCell);
            }
        }
        return false;
    }

    public void clearMarkers() {
        synchronized (this) {
            mMarkMapCells.clear();
        }
    }

    /**
     * poiDataChanged and onLayerPreDraw do nothing here; only the end of a layer draw repaints.
     */
    @Override
    public void poiDataChanged(List<PoiMapCell> poiMapCells) {
    }

    @Override
    public void onLayerPreDraw() {

    }

    @Override
    public void onLayerDrawEnd() {
        // Runs on whatever thread delivers the callback; the synchronized throttle serialises it
        // with marker changes.
        drawFrame();
    }
}
