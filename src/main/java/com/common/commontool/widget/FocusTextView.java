/*
 * Lets a marquee text scroll without input focus: isFocused answers from a flag, and setHasFocus
 * changes that flag and the selected state together.
 */
package com.common.commontool.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView that reports itself focused, so a marquee (ellipsize="marquee") keeps running
 * without real focus. setHasFocus(false) stops it.
 */
public class FocusTextView extends TextView {

    /**
     * Starts true, so a new view reports focus until setHasFocus(false) is called.
     */
    private boolean mHasFocus = true;

    public FocusTextView(Context context) {
        super(context);
    }

    public FocusTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FocusTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setHasFocus(boolean hasFocus) {
        mHasFocus = hasFocus;
        // Re-evaluates the marquee with the new focus state.
        setSelected(hasFocus);
    }

    @Override
    public boolean isFocused() {
        return mHasFocus;
    }
}
