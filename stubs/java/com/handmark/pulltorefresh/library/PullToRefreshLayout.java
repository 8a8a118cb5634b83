/*
 * Replacement for com.handmark.pulltorefresh.library.PullToRefreshLayout (a pull-to-refresh layout kept
 * in the package of the pull-to-refresh library but not part of it), written from the app's calls
 * (fragment/StoryFragment, widget/GoTopScrollView).
 */
package com.handmark.pulltorefresh.library;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Layout whose Pullable child can be pulled down past a bar height to refresh or pulled up to load
 * more. The layout itself adds a text bar above and below the child; the child is the first one that
 * implements Pullable. After onRefresh / onLoadMore the bar stays until refreshFinish / loadmoreFinish.
 */
public class PullToRefreshLayout extends RelativeLayout {
    private static final int INIT = 0;
    private static final int RELEASE_TO_REFRESH = 1;
    private static final int REFRESHING = 2;
    private static final int RELEASE_TO_LOAD = 3;
    private static final int LOADING = 4;

    private int mState = INIT;
    private OnRefreshListener mListener = null;
    private final TextView mHeadView;
    private final TextView mFootView;
    /** Bar height, also the pull distance that arms a refresh or load. */
    private final int mBarHeight;
    /** Current pull distance: above 0 pulled down, below 0 pulled up. */
    private float mOffset = 0;
    private float mLastY = 0;
    private ValueAnimator mAnimator = null;

    public interface OnRefreshListener {
        void onRefresh(PullToRefreshLayout pullToRefreshLayout);

        void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
    }

    public PullToRefreshLayout(Context context) {
        this(context, null);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mBarHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
        mHeadView = addBar(ALIGN_PARENT_TOP, -mBarHeight);
        mFootView = addBar(ALIGN_PARENT_BOTTOM, mBarHeight);
        setState(INIT);
    }

    private TextView addBar(int rule, int translationY) {
        TextView bar = new TextView(getContext());
        bar.setGravity(Gravity.CENTER);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, mBarHeight);
        params.addRule(rule);
        addView(bar, params);
        bar.setTranslationY(translationY);
        return bar;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    /** Ends a refresh: the top bar slides away whatever the result. */
    public void refreshFinish(int refreshResult) {
        setState(INIT);
        animateTo(0);
    }

    /** Ends a load: the bottom bar slides away whatever the result. */
    public void loadmoreFinish(int loadResult) {
        setState(INIT);
        animateTo(0);
    }

    private View getPullableView() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof Pullable) {
                return getChildAt(i);
            }
        }
        return null;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        View view = getPullableView();
        if (view == null || mState == REFRESHING || mState == LOADING) {
            return super.dispatchTouchEvent(ev);
        }
        Pullable pullable = (Pullable) view;
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            mLastY = ev.getY();
            if (mAnimator != null) {
                mAnimator.cancel();
            }
            break;
        case MotionEvent.ACTION_MOVE:
            // Half the finger distance, so the pull feels resisted.
            float dy = (ev.getY() - mLastY) / 2;
            mLastY = ev.getY();
            float offset = mOffset;
            if (offset > 0 || (offset == 0 && dy > 0 && pullable.canPullDown())) {
                offset = Math.max(0, offset + dy);
            } else if (offset < 0 || (offset == 0 && dy < 0 && pullable.canPullUp())) {
                offset = Math.min(0, offset + dy);
            }
            if (offset != 0 || mOffset != 0) {
                setOffset(offset);
                setState(offset >= mBarHeight ? RELEASE_TO_REFRESH
                        : offset <= -mBarHeight ? RELEASE_TO_LOAD : INIT);
                // The child must not scroll or take a click while it is being pulled.
                ev.setAction(MotionEvent.ACTION_CANCEL);
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (mState == RELEASE_TO_REFRESH) {
                setState(REFRESHING);
                animateTo(mBarHeight);
                if (mListener != null) {
                    mListener.onRefresh(this);
                }
            } else if (mState == RELEASE_TO_LOAD) {
                setState(LOADING);
                animateTo(-mBarHeight);
                if (mListener != null) {
                    mListener.onLoadMore(this);
                }
            } else if (mOffset != 0) {
                animateTo(0);
            }
            break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void setState(int state) {
        mState = state;
        mHeadView.setText(state == REFRESHING ? R.string.pull_to_refresh_refreshing_label
                : state == RELEASE_TO_REFRESH ? R.string.pull_to_refresh_release_label
                : R.string.pull_to_refresh_pull_label);
        mFootView.setText(state == LOADING ? R.string.pull_to_refresh_from_bottom_refreshing_label
                : state == RELEASE_TO_LOAD ? R.string.pull_to_refresh_from_bottom_release_label
                : R.string.pull_to_refresh_from_bottom_pull_label);
    }

    private void setOffset(float offset) {
        mOffset = offset;
        View view = getPullableView();
        if (view != null) {
            view.setTranslationY(offset);
        }
        mHeadView.setTranslationY(offset - mBarHeight);
        mFootView.setTranslationY(offset + mBarHeight);
    }

    private void animateTo(float target) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mAnimator = ValueAnimator.ofFloat(mOffset, target).setDuration(200);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((Float) animation.getAnimatedValue());
            }
        });
        mAnimator.start();
    }
}
