/*
 * Shrinks its text one pixel per layout pass until it lays out on a single line; each size change
 * triggers a new layout, which calls onGlobalLayout again.
 */
package com.mimelor.listenxiaoyustory.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewTreeObserver;
import android.widget.TextView;

@SuppressLint("AppCompatCustomView")
public class AdatpteSizeTextView extends TextView implements ViewTreeObserver.OnGlobalLayoutListener{

    public AdatpteSizeTextView(Context context) {
        this(context,null);
    }

    public AdatpteSizeTextView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public AdatpteSizeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        int count = getLineCount();
        if(count>1){
            // Example: 20px text that wraps to two lines becomes 19px, lays out again, and keeps
            // dropping until it fits on one line.
            setTextSize(TypedValue.COMPLEX_UNIT_PX,getTextSize()-1);
        }
    }
}
