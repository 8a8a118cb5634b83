/*
 * Draws a circular download indicator whose look comes from three fields the setters change, each
 * setter calling invalidate so onDraw repaints from them. Every draw paints, in order, a dark
 * disc, a full ring, a clockwise arc for the progress, and then one centre mark chosen by
 * priority: error first, then pause, then the percentage. One Paint, rect and path are reused and
 * reconfigured before each step, so onDraw creates no new Paint, RectF or Path. The error flag
 * outranks pause, and only setError(true) sets it, while any setProgress call clears it again.
 */
package com.mimelor.listenxiaoyustory.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Round download progress drawn over a cover: a grey ring with the done part as a blue arc, and in
 * the middle the percentage while downloading, a play mark while paused (a tap resumes) or a red
 * "!" after a failed download. Progress runs from 0 to 100.
 */
public class RoundProgressBar extends View {

    private static final int MAX = 100;
    private static final int COLOR_RING = 0xFFDDDDDD;
    private static final int COLOR_PROGRESS = 0xFF2DA8F0;
    private static final int COLOR_ERROR = 0xFFFF4A4A;
    private static final int COLOR_SHADE = 0x66000000;
    private static final int COLOR_CENTER = 0xFFFFFFFF;

    private int mProgress = 0;
    private boolean mIsPause = false;
    private boolean mIsError = false;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mArcRect = new RectF();
    private final Path mPath = new Path();

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Centre alignment makes drawText treat its x as the middle of the text, which
        // drawCenterText relies on to centre horizontally.
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Sets the progress (0 to 100). A new progress means the download runs again, so an error mark
     * shown before is cleared.
     */
    public void setProgress(int progress) {
        // Out-of-range input is clamped: 150 becomes 100 and -5 becomes 0, so the arc sweep never
        // exceeds a full circle.
        mProgress = Math.max(0, Math.min(progress, MAX));
        mIsError = false;
        invalidate();
    }

    public void setPause(boolean isPause) {
        mIsPause = isPause;
        invalidate();
    }

    public void setError(boolean isError) {
        mIsError = isError;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The smaller half-side is used so the indicator stays circular and fits a non-square
        // view.
        float radius = Math.min(cx, cy);
        float ringWidth = radius * 0.12f;
        // The stroke is centred on its radius, so with a 100 px square view (radius 50, ring width
        // 6) the ring is drawn at 47 and its outer edge lands exactly on 50, inside the view.
        float ringRadius = radius - ringWidth / 2;

        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(COLOR_SHADE);
        canvas.drawCircle(cx, cy, radius, mPaint);

        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(ringWidth);
        // In the error state the whole ring turns red and the progress arc is skipped.
        mPaint.setColor(mIsError ? COLOR_ERROR : COLOR_RING);
        canvas.drawCircle(cx, cy, ringRadius, mPaint);
        if (!mIsError) {
            mPaint.setColor(COLOR_PROGRESS);
            mArcRect.set(cx - ringRadius, cy - ringRadius, cx + ringRadius, cy + ringRadius);
            // The arc starts at -90 degrees, the top, and sweeps clockwise: progress 25 gives 360
            // * 25 / 100 = 90 degrees, a quarter ring.
            canvas.drawArc(mArcRect, -90, 360f * mProgress / MAX, false, mPaint);
        }

        // Style goes back to FILL because the ring left the paint in STROKE, which would outline
        // the text and triangle.
        mPaint.setStyle(Paint.Style.FILL);
        if (mIsError) {
            mPaint.setColor(COLOR_ERROR);
            drawCenterText(canvas, "!", cx, cy, radius * 0.9f);
        } else if (mIsPause) {
            // Play triangle pointing right, centred on its visual weight.
            float side = radius * 0.5f;
            mPath.reset();
            // The triangle is side tall and one side wide, spanning from 0.4 side left of the
            // centre to 0.6 side right of it.
            mPath.moveTo(cx - side * 0.4f, cy - side / 2);
            mPath.lineTo(cx - side * 0.4f, cy + side / 2);
            mPath.lineTo(cx + side * 0.6f, cy);
            mPath.close();
            mPaint.setColor(COLOR_CENTER);
            canvas.drawPath(mPath, mPaint);
        } else {
            mPaint.setColor(COLOR_CENTER);
            drawCenterText(canvas, mProgress + "%", cx, cy, radius * 0.45f);
        }
    }

    private void drawCenterText(Canvas canvas, String text, float cx, float cy, float textSize) {
        mPaint.setTextSize(textSize);
        // Ascent is negative and descent positive, so subtracting half their sum moves the
        // baseline down far enough to centre the glyph box on cy.
        canvas.drawText(text, cx, cy - (mPaint.ascent() + mPaint.descent()) / 2, mPaint);
    }
}
