/*
 * A LinearLayout that collapses and expands a header child above a content child as the user drags
 * vertically. Once the window first gains focus, it finds the children with ids "sticky_header"
 * and "sticky_content" and takes the header's measured height as the full height.
 * onInterceptTouchEvent decides when a vertical drag is taken away from the children. onTouchEvent
 * then changes the header height by each move's delta and, on release, animates it to fully
 * collapsed or fully expanded. setHeaderHeight clamps each height to the range 0 to the original
 * height and updates the status; smoothSetHeaderHeight works out frames on a background thread and
 * posts each one to the UI thread.
 */
package com.mimelor.listenxiaoyustory.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import java.util.NoSuchElementException;

public class ScrollLayout extends LinearLayout {

    private static final boolean DEBUG = true;
    private static final String TAG = ScrollLayout.class.getSimpleName();
    /**
     * Status values: setHeaderHeight sets collapsed whenever the clamped height is 0 and expanded
     * otherwise, and onTouchEvent sets them again on release.
     */
    public static final int STATUS_EXPANDED = 1;
    public static final int STATUS_COLLAPSED = 2;
    private static final int TAN = 2;


    private int mStatus = STATUS_EXPANDED;
    private View mHeader = null;
    private View mContent = null;
    private OnGiveUpTouchEventListener mGiveUpTouchEventListener = null;
    private OnUpTouchCompleteListener mOnUpTouchCompleteListener = null;


    /**
     * Upper bound for every height set through setHeaderHeight, and the target when a release
     * expands the header; setOriginalHeaderHeight can replace it.
     */
    private int mOriginalHeaderHeight = 0;
    /**
     * Current applied height; it changes only when the header and its layout params exist.
     */
    private int mHeaderHeight = 0;
    private int mTouchSlop = 0;
    /**
     * mLastX/mLastY hold the previous event position for per-move deltas in onTouchEvent, while
     * the intercept pair holds the down point.
     */
    private int mLastX = 0;
    private  int mLastY = 0;
    private int mLastXIntercept = 0;
    private int mLastYIntercept = 0;
    /**
     * When false, no touch is intercepted and onTouchEvent consumes events without resizing.
     */
    private boolean mIsSticky = true;
    private boolean mInitDataSucceed = false;
    /**
     * When true, moves whose y lies within the current header height are left to the children.
     */
    private boolean mDisallowInterceptTouchEventOnHeader = true;
    /**
     * Stops initData from running again on later focus gains.
     */
    private boolean mIsFocus = false;
    /**
     * Set on a collapse so that downTouchComplete fires only on the first expand after a collapse.
     */
    private boolean mIsToTop = false;



    /**
     * Header height recorded when initData runs; it is set nowhere else.
     */
    private int mOriginalHeight = 0;




    public ScrollLayout(Context context) {
        super(context);
    }

    public ScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public ScrollLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);

        // Waiting for window focus means the children have already been measured, so the header's
        // measured height is real.
        if (hasWindowFocus && (mHeader == null || mContent == null) && !mIsFocus) {
            initData();
            mIsFocus = true;
        }
    }

    private void initData() {
        // Ids are resolved by name at runtime; getIdentifier gives 0 when the layout lacks them,
        // which leads to the exception below.
        int headerId = getResources().getIdentifier("sticky_header", "id", getContext().getPackageName());
        int contentId = getResources().getIdentifier("sticky_content", "id", getContext().getPackageName());
        if (headerId != 0 && contentId != 0) {
            this.mHeader = this.findViewById(headerId);
            this.mContent = this.findViewById(contentId);
            this.mOriginalHeaderHeight = mHeader.getMeasuredHeight();
            this.mOriginalHeight = mHeader.getMeasuredHeight();
            this.mHeaderHeight = this.mOriginalHeaderHeight;
            this.mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
            // A zero measured height leaves mInitDataSucceed false, so the next setHeaderHeight
            // call runs initData again.
            if (mHeaderHeight > 0) {
                mInitDataSucceed = true;
            }
            if (DEBUG) {
                new StringBuilder().append("mTouchSlop = ").append(mTouchSlop).append("mHeaderHeight = ").append(mHeaderHeight);
            }
        } else {
            throw new NoSuchElementException("Did your view with id \"sticky_header\" or \"sticky_content\" exists?");
        }
    }



    public int getOriginalHeight() {
        return mOriginalHeight;
    }

    public void setOnGiveUpTouchEventListener(OnGiveUpTouchEventListener l) {
        mGiveUpTouchEventListener = l;
    }
    public void setOnUpTouchCompleteListener(OnUpTouchCompleteListener l) {
        mOnUpTouchCompleteListener = l;
    }
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final int x = (int) ev.getX();
        final int y = (int) ev.getY();
        boolean intercepted = false;
        switch (ev.getAction()) {
            // Down also seeds mLastX/mLastY, because once a later move is intercepted,
            // onTouchEvent computes its first delta from this point.
            case MotionEvent.ACTION_DOWN:
                mLastXIntercept = x;
                mLastYIntercept = y;
                mLastX = x;
                mLastY = y;
                intercepted = false;
                break;
            case MotionEvent.ACTION_MOVE: {
                // Deltas run from the down point, not from the previous move, so small moves add
                // up until they pass the slop.
                final int deltaX = x - mLastXIntercept;
                final int deltaY = y - mLastYIntercept;
                // Example: with the header at 300 px, a move at y=120 is on the header and is
                // never intercepted.
                if (mDisallowInterceptTouchEventOnHeader && y <= getHeaderHeight()) {
                    intercepted = false;
                } else if (Math.abs(deltaY) <= Math.abs(deltaX)) {
                    intercepted = false;
                } else if (mStatus == STATUS_EXPANDED &&deltaY <= -mTouchSlop) {


                    intercepted = true;
                } else if (mGiveUpTouchEventListener != null) {
                    if (mGiveUpTouchEventListener.giveUpTouchEvent(ev) && deltaY >= mTouchSlop) {
                        intercepted = true;
                    }
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                mLastYIntercept = mLastXIntercept = 0;
                break;
            }
            default:
                break;
        }
        // Even a decision to intercept is overridden while sticky mode is off.
        return intercepted && mIsSticky;
    }
    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        if (!mIsSticky) {
            return true;
        }
        final int x = (int) ev.getX();
        final int y = (int) ev.getY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE: {
                // The delta is from the previous event, since mLastY is updated after each event
                // at the end of this method.
                final int deltaY = y - mLastY;
                new StringBuilder().append("mHeaderHeight=").append(mHeaderHeight).append("  deltaY=").append(deltaY).append("  mlastY=").append(mLastY);
                // Example: at 280 px, a move with deltaY +30 asks for 310, which setHeaderHeight
                // clamps to an original height of 300.
                mHeaderHeight += deltaY;
                setHeaderHeight(mHeaderHeight);
                break;
            }
            case MotionEvent.ACTION_UP: {
                int destHeight = 0;
                // Half the original height is the threshold; with 300 px, releasing at 150 or
                // below collapses and releasing at 151 expands.
                if (mHeaderHeight <= mOriginalHeaderHeight * 0.5) {
                    destHeight = 0;
                    mStatus = STATUS_COLLAPSED;

                    mOnUpTouchCompleteListener.upTouchComplete();
                    mIsToTop = true;
                } else {
                    destHeight = mOriginalHeaderHeight;
                    mStatus = STATUS_EXPANDED;

                    if (mIsToTop) {
                        mOnUpTouchCompleteListener.downTouchComplete();
                        mIsToTop = false;
                    }
                }
                // Animates from the current height to 0 or the full height, asking for 400 ms.
                smoothSetHeaderHeight(mHeaderHeight, destHeight, 400);
                break;
            }
            default:
                break;
        }

        mLastX = x;
        mLastY = y;
        return true;
    }

    public void smoothSetHeaderHeight(final int from, final int to, long duration) {
        smoothSetHeaderHeight(from, to, duration, false);
    }

    public void smoothSetHeaderHeight(final int fromHeight, final int toHeight, long duration, final boolean modifyOriginalHeight) {
        // Frames at 30 per second plus one; 400 ms gives 12 + 1 = 13 frames, and going from 280 to
        // 300 gives a step of 20/13, about 1.54 px.
        final int frameCount = (int) (duration / 1000f * 30) + 1;
        final float partation = (toHeight - fromHeight) / (float) frameCount;
        new Thread("Thread#smoothSetHeaderHeight") {
            @Override
            public void run() {
                for (int i = 0; i < frameCount; ++i) {
                    final int height;
                    // The last frame uses toHeight exactly, so the int truncation of the
                    // intermediate steps cannot leave the height short of the target.
                    if (i == frameCount - 1) {
                        height = toHeight;
                    } else {
                        height = (int) (fromHeight + partation * i);
                    }
                    // Each height is applied through post, so the layout change runs on the UI
                    // thread and not on this worker thread.
                    post(new Runnable() {
                        public void run() {
                            setHeaderHeight(height);
                        }
                    });
                    try {
                        // Frames are posted 10 ms apart, so 13 frames are queued over about 130
                        // ms.
                        sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // The new original height is stored only after every frame has been posted.
                if (modifyOriginalHeight) {
                    setOriginalHeaderHeight(toHeight);
                }
            }

        }.start();
    }

    /**
     * Changes only the clamp bound and the expand target; the header is not resized until the next
     * height is set.
     */
    public void setOriginalHeaderHeight(int height) {
        mOriginalHeaderHeight = height;
    }

    /**
     * The bound is updated before the height is applied, so a height above the old bound is not
     * clamped down to it.
     */
    public void setHeaderHeight(final int height, boolean changeOriginalHeaderHeight) {
        if (changeOriginalHeaderHeight) {
            setOriginalHeaderHeight(height);
        }
        setHeaderHeight(height);
    }

    public void setHeaderHeight(final int height) {
        // Covers calls that arrive before the window has gained focus, or after an init that
        // measured zero height.
        if(mInitDataSucceed == false) {
            initData();
        }
        int targetHeight = height;
        if (targetHeight <= 0) {
            targetHeight = 0;
        } else if (targetHeight > mOriginalHeaderHeight) {
            targetHeight = mOriginalHeaderHeight;
        }
        if (targetHeight == 0) {
            mStatus = STATUS_COLLAPSED;
        } else {
            mStatus = STATUS_EXPANDED;
        }
        // If the header or its params are missing, nothing is applied and mHeaderHeight keeps its
        // old value, though mStatus has already changed.
        if (mHeader != null && mHeader.getLayoutParams() != null) {
            mHeader.getLayoutParams().height = targetHeight;
            mHeader.requestLayout();
            mHeaderHeight = targetHeight;
        }
    }

    public int getHeaderHeight() {
        return mHeaderHeight;
    }

    public void setSticky(boolean isSticky) {
        this.mIsSticky = isSticky;
    }

    public void requestDisallowInterceptTouchEventOnHeader(boolean disallowIntercept) {
        mDisallowInterceptTouchEventOnHeader = disallowIntercept;
    }

    /**
     * Asked during a downward move that has not yet been intercepted; returning true lets the
     * layout take the drag to expand the header.
     */
    public interface OnGiveUpTouchEventListener {
        boolean giveUpTouchEvent(MotionEvent event);
    }

    /**
     * upTouchComplete runs when a release collapses the header; downTouchComplete runs when a
     * release expands it after a collapse.
     */
    public interface OnUpTouchCompleteListener {
        void upTouchComplete();
        void downTouchComplete();
    }
}
