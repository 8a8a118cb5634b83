/*
 * A TextView that records its natural line count on the first draw and lets callers switch between
 * a two-line collapsed height and a height that fits all of the recorded lines.
 */
package com.mimelor.listenxiaoyustory.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.TextView;

@SuppressLint("AppCompatCustomView")
public class ExpandTextView extends TextView {
    private final int MAX = 2;
    private int lines;
    private boolean expandablestatus = false;
    private ExpandTextView mExpandableTextView = this;

    public ExpandTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // The listener removes itself first, so lines is measured only once, from the text
                // shown at the first draw; later text changes do not update it.
                mExpandableTextView.getViewTreeObserver().removeOnPreDrawListener(this);
                lines = getLineCount();
                return true;
            }
        });
    }

    public int getLines() {
        return lines;
    }

    public void setExpandable(boolean expandable) {

        if (expandable) {
            // MAX is added on top of the measured count, so 5 lines gives maxLines 7; before the
            // first draw lines is 0, which gives 2.
            setMaxLines(lines + MAX);
        } else {
            setMaxLines(MAX);
        }
        this.expandablestatus = expandable;
    }

    public boolean getExpandablestatus() {
        return expandablestatus;
    }
}
