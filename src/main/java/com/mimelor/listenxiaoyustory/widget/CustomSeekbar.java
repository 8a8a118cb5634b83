/*
 * Keeps a list of section labels and a selected index, and works out all geometry from the current
 * view size on every call. sectionX spaces the dots evenly between side margins that fit the
 * widest label and the thumb, and nearestSection maps an x back to an index. During a drag, mDragX
 * overrides the selected position for drawing only; on release it is cleared, the index is updated
 * and the listener is told. The thumb image is cached in a bitmap that size changes and
 * recycleBitmap discard.
 */
package com.mimelor.listenxiaoyustory.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.mimelor.listenxiaoyustory.util.SettingUtil;

import java.util.ArrayList;

/**
 * Seek bar with a fixed number of sections: a line with one dot per section, a label under each
 * dot and a round thumb. Dragging moves the thumb freely; on release it snaps to the nearest
 * section and {@link ResponseOnTouch#onTouchResponse(int)} receives that section's index.
 * Without {@link #initData}, the sections are the five use/rest time lengths of the settings
 * page.
 */
public class CustomSeekbar extends View {

    private static final int COLOR_SELECTED = 0xFF2DA8F0;
    private static final int COLOR_NORMAL = 0xFFCCCCCC;
    private static final int COLOR_TEXT = 0xFF666666;

    /**
     * The number of labels is the number of sections; an empty list makes the bar draw nothing and
     * ignore touches.
     */
    private ArrayList<String> mSections = new ArrayList<String>();
    private int mProgress = 0;
    private boolean mTouchable = true;
    private boolean mParentLayout = false;
    private ResponseOnTouch mResponseOnTouch = null;

    // Thumb x while a drag is in progress; negative when not dragging.
    private float mDragX = -1;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap mThumbBitmap = null;
    private float mDensity = 1f;

    public CustomSeekbar(Context context) {
        this(context, null);
    }

    public CustomSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensity = getResources().getDisplayMetrics().density;
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics()));
        // Default labels follow the lengths that SettingUtil stores for each index.
        for (int i = 0; i < 5; i++) {
            // Integer division truncates, so a value of 1800000 gives the label "30分钟".
            mSections.add(SettingUtil.getSectionTime(i, false) / 60000 + "分钟");
        }
    }

    /**
     * Replaces the section labels; the number of labels is the number of sections.
     */
    public void initData(ArrayList<String> sections) {
        mSections = new ArrayList<String>(sections);
        // Clamping again keeps the old index valid: index 4 with three new labels becomes 2, and
        // with no labels it becomes 0.
        setProgress(mProgress);
    }

    /**
     * Selects a section by index, clamped to the existing sections.
     */
    public void setProgress(int progress) {
        mProgress = Math.max(0, Math.min(progress, mSections.size() - 1));
        invalidate();
    }

    /**
     * Whether the user may drag the thumb.
     */
    public void setTouch(boolean touchable) {
        mTouchable = touchable;
    }

    /**
     * When true, a drag on this bar stops the parent (a scroll view) from taking over the gesture.
     */
    public void setParenlayout(boolean parentLayout) {
        mParentLayout = parentLayout;
    }

    public void setResponseOnTouch(ResponseOnTouch responseOnTouch) {
        mResponseOnTouch = responseOnTouch;
    }

    /**
     * Frees the thumb bitmap; it is drawn again if the bar is shown later.
     */
    public void recycleBitmap() {
        if (mThumbBitmap != null && !mThumbBitmap.isRecycled()) {
            mThumbBitmap.recycle();
        }
        mThumbBitmap = null;
    }

    private float thumbRadius() {
        // A fifth of the height, at most 10dp; the default 50dp height gives exactly 10dp.
        return Math.min(getHeight() * 0.2f, 10 * mDensity);
    }

    private float lineY() {
        return getHeight() * 0.35f;
    }

    /**
     * Space kept at both ends so that the thumb and the end labels fit inside the view.
     */
    private float sideSpace() {
        float widest = 0;
        for (String section : mSections) {
            widest = Math.max(widest, mPaint.measureText(section));
        }
        // Example: labels up to 60px wide and a 20px thumb radius, with no padding, give a 30px
        // margin.
        return Math.max(widest / 2, thumbRadius()) + getPaddingLeft();
    }

    private float sectionX(int index) {
        float side = sideSpace();
        if (mSections.size() < 2) {
            return getWidth() / 2f;
        }
        // Example: width 500, a margin of 30 and five sections put the dots at 30, 140, 250, 360
        // and 470.
        return side + (getWidth() - 2 * side) * index / (mSections.size() - 1);
    }

    private int nearestSection(float x) {
        int nearest = 0;
        for (int i = 1; i < mSections.size(); i++) {
            // The strict comparison keeps the lower index on a tie: at x 195, halfway between 140
            // and 250, section 1 wins.
            if (Math.abs(sectionX(i) - x) < Math.abs(sectionX(nearest) - x)) {
                nearest = i;
            }
        }
        return nearest;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height defaults to 50dp unless the parent gives an exact or smaller limit; width follows
        // the usual default rules.
        int height = resolveSize((int) (50 * mDensity), heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The thumb radius depends on the height, so the cached bitmap is dropped and rebuilt on
        // the next draw.
        recycleBitmap();
    }

    private Bitmap thumbBitmap() {
        if (mThumbBitmap == null) {
            float r = thumbRadius();
            int size = (int) Math.ceil(2 * r);
            // Bitmap.createBitmap rejects a zero size, hence the minimum of 1 for a view that has
            // no height yet.
            mThumbBitmap = Bitmap.createBitmap(Math.max(size, 1), Math.max(size, 1), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(mThumbBitmap);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(COLOR_SELECTED);
            canvas.drawCircle(r, r, r, paint);
            paint.setColor(0xFFFFFFFF);
            canvas.drawCircle(r, r, r * 0.45f, paint);
        }
        return mThumbBitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mSections.isEmpty()) {
            return;
        }
        float y = lineY();
        // A drag position is clamped between the end dots, which are never negative, so -1 can
        // mark that no drag is in progress.
        float thumbX = mDragX >= 0 ? mDragX : sectionX(mProgress);

        mPaint.setStrokeWidth(3 * mDensity);
        mPaint.setColor(COLOR_NORMAL);
        canvas.drawLine(sectionX(0), y, sectionX(mSections.size() - 1), y, mPaint);
        mPaint.setColor(COLOR_SELECTED);
        canvas.drawLine(sectionX(0), y, thumbX, y, mPaint);

        float textY = getHeight() * 0.85f;
        for (int i = 0; i < mSections.size(); i++) {
            float x = sectionX(i);
            boolean reached = x <= thumbX;
            mPaint.setColor(reached ? COLOR_SELECTED : COLOR_NORMAL);
            canvas.drawCircle(x, y, 4 * mDensity, mPaint);
            // While dragging, no label is highlighted, since the selection is not decided until
            // release.
            mPaint.setColor(i == mProgress && mDragX < 0 ? COLOR_SELECTED : COLOR_TEXT);
            canvas.drawText(mSections.get(i), x, textY, mPaint);
        }

        float r = thumbRadius();
        // Drawn last so the thumb covers the line and the dots; the bitmap's top left sits one
        // radius up and to the left of the centre.
        canvas.drawBitmap(thumbBitmap(), thumbX - r, y - r, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mTouchable || mSections.isEmpty()) {
            // Returning false lets the parent handle gestures while the bar is locked or empty.
            return false;
        }
        float x = Math.max(sectionX(0), Math.min(event.getX(), sectionX(mSections.size() - 1)));
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (mParentLayout && getParent() != null) {
                    // This asks the parent not to intercept the rest of the gesture, so a
                    // scrolling parent cannot take over the drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                mDragX = x;
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                mDragX = x;
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                mDragX = -1;
                setProgress(nearestSection(x));
                if (mResponseOnTouch != null) {
                    // The listener is called on every release, even when the snapped section is
                    // the same as before.
                    mResponseOnTouch.onTouchResponse(mProgress);
                }
                releaseParent();
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture restores the old selection without notifying the listener.
                mDragX = -1;
                invalidate();
                releaseParent();
                break;
        }
        // Consuming ACTION_DOWN is what makes the later MOVE and UP events arrive here.
        return true;
    }

    private void releaseParent() {
        if (mParentLayout && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(false);
        }
    }

    /**
     * Receives the index of the section the thumb snapped to when the user let go.
     */
    public interface ResponseOnTouch {
        void onTouchResponse(int index);
    }
}
