/*
 * Lets a grid sit inside a vertically scrolling parent by always measuring its full content
 * height. Only the height spec is replaced; the parent's width spec is passed on unchanged.
 */
package com.mimelor.listenxiaoyustory.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * GridView for use inside a ScrollView: it measures itself tall enough for all of its rows, so it
 * never scrolls on its own and the outer ScrollView scrolls the whole page.
 */
public class ScrollGridView extends GridView {

    public ScrollGridView(Context context) {
        super(context);
    }

    public ScrollGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The largest AT_MOST size a MeasureSpec can carry makes GridView measure every row.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        // The width spec stays as given, so the number of columns and their widths still follow
        // the parent.
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
