/*
 * One section of a category page: a bold title above a grid of names, both created in the
 * constructor. setData puts the category's name in the title and gives the grid a new adapter over
 * the caller's list. It also routes grid taps to the caller's listener together with this block's
 * index and that list, so one listener can serve many blocks on the same page. Sizes are given in
 * dp and converted by dp(), using the density read once in the constructor.
 */
package com.mimelor.listenxiaoyustory.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mimelor.listenxiaoyustory.datas.CategoryDatas;

import java.util.List;

/**
 * One block of the "all categories" page, built in code: the first-level category's name as a
 * title, and below it a grid of its sub-category names. Tapping a name reports the sub-category.
 */
public class MoreSortView extends LinearLayout {

    private static final int COLUMNS = 4;
    private static final int COLOR_TEXT = 0xFF333333;
    private static final int COLOR_BORDER = 0xFFDDDDDD;

    private TextView mTitleText = null;
    private ScrollGridView mGridView = null;
    /**
     * Read at the start of the constructor, before the first dp() call, so the default of 1 is
     * never used for sizing.
     */
    private float mDensity = 1f;

    public MoreSortView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        mDensity = getResources().getDisplayMetrics().density;
        // 12dp, used for the block's sides and bottom and for the title's top and bottom, so the
        // space above the title comes from the title rather than the block.
        int padding = dp(12);
        setPadding(padding, 0, padding, padding);

        mTitleText = new TextView(context);
        mTitleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        mTitleText.setTextColor(COLOR_TEXT);
        // Fake bold thickens the strokes of the current typeface instead of switching to a bold
        // font.
        mTitleText.getPaint().setFakeBoldText(true);
        mTitleText.setPadding(0, padding, 0, padding);
        addView(mTitleText, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        mGridView = new ScrollGridView(context);
        mGridView.setNumColumns(COLUMNS);
        mGridView.setHorizontalSpacing(dp(10));
        mGridView.setVerticalSpacing(dp(10));
        mGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        addView(mGridView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private int dp(float value) {
        // Adding 0.5 before the cast rounds to the nearest pixel; for example 10dp at density 2.75
        // is 27.5, plus 0.5 gives 28.
        return (int) (value * mDensity + 0.5f);
    }

    /**
     * Fills the block.
     *
     * @param category the first-level category, whose name is the title
     * @param children its sub-categories, one grid cell each
     * @param index    the block's position on the page, passed back to the listener
     * @param listener receives taps on the cells
     */
    public void setData(CategoryDatas category, final List<CategoryDatas> children, final int index,
                        final OnItemclicklistener listener) {
        mTitleText.setText(category.getName());
        // A new adapter on each call; it keeps a reference to the caller's list rather than a
        // copy, so the list is read again whenever the grid redraws.
        mGridView.setAdapter(new NameAdapter(children));
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The index and list are the ones captured from this setData call, and position
                // indexes into that same list.
                listener.onItemClick(view, index, children, position);
            }
        });
    }

    /**
     * Cells of the grid: each sub-category's name in a rounded outline.
     */
    private class NameAdapter extends BaseAdapter {

        private final List<CategoryDatas> mList;

        NameAdapter(List<CategoryDatas> list) {
            mList = list;
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView textView = (TextView) convertView;
            // Styling is applied only when a cell is created; recycled cells keep it and only
            // their text is replaced.
            if (textView == null) {
                textView = new TextView(getContext());
                textView.setGravity(Gravity.CENTER);
                textView.setSingleLine(true);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                textView.setTextColor(COLOR_TEXT);
                textView.setPadding(0, dp(8), 0, dp(8));
                GradientDrawable background = new GradientDrawable();
                background.setColor(0xFFFFFFFF);
                background.setStroke(dp(1), COLOR_BORDER);
                // Corners of 15dp round the cell's outline.
                background.setCornerRadius(dp(15));
                textView.setBackground(background);
            }
            textView.setText(mList.get(position).getName());
            return textView;
        }
    }

    /**
     * Tap on a sub-category.
     */
    public interface OnItemclicklistener {
        /**
         * @param view     the tapped cell
         * @param index    the block's index given to setData
         * @param list     the block's sub-categories
         * @param position the tapped sub-category's position in list
         */
        void onItemClick(View view, int index, List<CategoryDatas> list, int position);
    }
}
