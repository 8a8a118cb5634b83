/*
 * A NestedScrollView that drives a GoTopImage button. Touch events passed to dealTouchEvent make
 * the button show a page counter while the finger is down and restore the top icon on release, and
 * a click on the button scrolls back to the top. It also reports scroll changes to an optional
 * listener. It tells the pull-to-refresh library that only an upward pull is allowed, and only at
 * the bottom. setScrollListener must be called first, or touches never change the button.
 */
package com.mimelor.listenxiaoyustory.widget;

import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.mimelor.listenxiaoyustory.R;
import com.mimelor.listenxiaoyustory.util.CommonUtil;
import com.handmark.pulltorefresh.library.Pullable;

public class GoTopScrollView extends NestedScrollView implements View.OnClickListener, Pullable {
    private GoTopImage goTopBtn = null;
    /**
     * Counter lines shown on the button during a touch; they stay null until set.
     */
    private String s1 = null;
    private String s2 = null;
    private Context mContext = null;
    private OnScrollChangeListener scrollViewListener = null;
    private boolean isShowCount = false;
    private int count = 0;

    public GoTopScrollView(Context context) {
        super(context);
        mContext = context;

    }

    public GoTopScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public GoTopScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    public void setScrollListener(GoTopImage topImage) {
        goTopBtn = topImage;
        goTopBtn.setOnClickListener(this);

    }

    public void setShowCount(final boolean show) {
        isShowCount = show;
    }

    /**
     * Null arguments are ignored, so the previously set text stays.
     */
    public void setText1(String str1) {
        if (str1 != null) {
            s1 = str1;
        }
    }

    public void setText2(String str2) {
        if (str2 != null) {
            s2 = str2;
        }
    }

    /**
     * Always returns false, so the caller still handles the event. Actions other than down, move
     * and up, such as ACTION_CANCEL, leave the button as it is.
     */
    public boolean dealTouchEvent(MotionEvent event) {
        if (event != null && goTopBtn != null) {
            if (event.getAction() == MotionEvent.ACTION_DOWN
                    || event.getAction() == MotionEvent.ACTION_MOVE) {
                if (isShowCount) {
                    goTopBtn.setImgResourse(R.mipmap.pagenumber_bg);
                    goTopBtn.setText1(s1);
                    goTopBtn.setText2(s2);
                }

            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                goTopBtn.setImgResourse(R.mipmap.icon_top);
                goTopBtn.setTextGone();
            }
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only a view with id goto_top starts the scroll, so the GoTopImage passed in must carry
        // that id.
        if (id == R.id.goto_top) {
            goTopBtn.setImgResourse(R.mipmap.icon_top2);
            // fling(0) stops any fling in progress, so smoothScrollTo starts from a view that is
            // not moving.
            fling(0);
            smoothScrollTo(0, 0);
            CommonUtil.startAppearanceAnimation(mContext, goTopBtn, true);
        }

    }

    //获取滑动的距离
    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);
        if (scrollViewListener != null) {
            scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
        }

    }

    //ScrollView中的简单监听器实现，在该类中定义一个接口
    public interface OnScrollChangeListener {
        void onScrollChanged(GoTopScrollView scrollView, int x, int y, int oldx, int oldy);
    }

    @Override
    public boolean canPullDown() {
        // Pulling down never starts, so only the upward pull at the bottom can begin.
        return false;
    }

    @Override
    public boolean canPullUp() {
        // True once the view is scrolled to the bottom: a 2000-pixel child in an 800-pixel view
        // gives true from scrollY 1200. It needs at least one child to be present.
        return getScrollY() >= ((getChildAt(0).getHeight()) - getMeasuredHeight());
    }

    public void setScrollViewListener(OnScrollChangeListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }
}
