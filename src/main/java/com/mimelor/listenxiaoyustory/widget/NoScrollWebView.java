/*
 * WebView that, after each scroll change, sorts the new position into top, end or in between and
 * calls exactly one matching method on the listener set through setOnScrollChangeListener. Without
 * a listener only the normal WebView handling runs.
 */
package com.mimelor.listenxiaoyustory.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * WebView that reports its vertical scroll position: whether the page has reached its top, its
 * end, or lies in between. The series detail page uses this to decide when the sticky header may
 * take over the drag.
 */
public class NoScrollWebView extends WebView {

    private OnScrollChangeListener mOnScrollChangeListener = null;

    public NoScrollWebView(Context context) {
        super(context);
    }

    public NoScrollWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollChangeListener(OnScrollChangeListener listener) {
        mOnScrollChangeListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mOnScrollChangeListener == null) {
            return;
        }
        // Content height is in CSS pixels, so it is scaled to view pixels before comparing.
        float contentHeight = getContentHeight() * getScale();
        // Lower edge of the visible area, measured in view pixels from the top of the content.
        float bottom = getHeight() + getScrollY();
        // Top is tested first, so a page no taller than the view, which never leaves scroll 0,
        // reports top and never end.
        if (getScrollY() == 0) {
            mOnScrollChangeListener.onPageTop(l, t, oldl, oldt);
        } else if (contentHeight - bottom <= 1) {
            mOnScrollChangeListener.onPageEnd(l, t, oldl, oldt);
        } else {
            mOnScrollChangeListener.onScrollChanged(l, t, oldl, oldt);
        }
    }

    /**
     * Scroll position callbacks; exactly one is called for each scroll change.
     */
    public interface OnScrollChangeListener {
        /** The bottom of the page is visible. */
        void onPageEnd(int l, int t, int oldl, int oldt);

        /** The page is scrolled back to its top. */
        void onPageTop(int l, int t, int oldl, int oldt);

        /** The page is somewhere between its top and its end. */
        void onScrollChanged(int l, int t, int oldl, int oldt);
    }
}
