/*
 * Adapter for the recently played grid. The constructor fixes one square image size, taken from
 * the grid's width or, before layout, from the screen width. convert fills each cell with the
 * name, a cleaned-up picture URL loaded at that size, and the more mark.
 */
package com.mimelor.listenxiaoyustory.adapter;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.view.View;
import android.widget.TextView;

import com.common.commontool.util.DensityUtil;
import com.common.commontool.util.ScreenUtils;
import com.common.commontool.util.StringUtil;
import com.mimelor.listenxiaoyustory.R;
import com.mimelor.listenxiaoyustory.common.Constants;
import com.mimelor.listenxiaoyustory.datas.ProgramInfoData;
import com.mimelor.listenxiaoyustory.util.CommonUtil;
import com.mimelor.listenxiaoyustory.widget.ScrollGridView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.fresco.helper.Phoenix;

import java.util.List;

/**
 * "Recently played" row of the mine page: at most four cells, and the fourth one opens the whole
 * history, so it carries the "more" mark over its picture.
 */
public class HistoryGridAdapter extends CommonAdapter<ProgramInfoData> implements Constants {
    /** Cells in the row, used while the grid cannot tell its column count. */
    private static final int DEFAULT_NUM = 4;
    /** Position of the cell that opens the whole history. */
    private static final int MORE_POSITION = 3;

    private Context mContext = null;
    private int mItemWidth = 0;

    public HistoryGridAdapter(Context context, List<ProgramInfoData> datas, @LayoutRes int mLayoutId,
                              ScrollGridView gridView) {
        super(context, datas, mLayoutId);
        mContext = context;
        // A column count that is not positive, as before the grid is laid out, falls back to
        // DEFAULT_NUM.
        int num = gridView.getNumColumns();
        if (num <= 0) {
            num = DEFAULT_NUM;
        }
        // Example: width 1000, paddings of 20 each, spacing 16 and 4 columns give (1000 - 40 - 48)
        // / 4 = 228 px per cell.
        mItemWidth = (gridView.getWidth() - gridView.getPaddingLeft() - gridView.getPaddingRight()
                - gridView.getHorizontalSpacing() * (num - 1)) / num;
        // An unmeasured grid has width 0, so the width is estimated from the screen less 20 dp.
        if (mItemWidth <= 0) {
            // E.g. a 1080 px screen where 20 dp is 60 px gives (1080 - 60) / 4 = 255 px.
            mItemWidth = (ScreenUtils.getScreenWidth(context) - DensityUtil.dpTopx(mContext, 20)) / num;
        }
    }

    /**
     * Replaces the shown records; the caller refreshes the grid afterwards.
     */
    public void setDatas(List<ProgramInfoData> datas) {
        notifyNewData(datas);
    }

    @Override
    public void convert(ViewHolder holder, ProgramInfoData data, int pos) {
        TextView nameTextView = holder.getView(R.id.item_name);
        nameTextView.setText(data.getVideoName());

        // The picture falls back from the program image to the album image, and then to
        // DEFAULT_PIC.
        String img = data.getVideoImageUrl();
        if (StringUtil.isNull(img)) {
            img = data.getCompilationImage();
        }
        if (StringUtil.isNull(img)) {
            img = DEFAULT_PIC;
        }
        // Chinese characters and spaces are encoded so that the URL can be loaded.
        if (CommonUtil.isContainChinese(img)) {
            img = CommonUtil.charEncodeToUtf_8(img);
        }
        if (img.contains(" ")) {
            img = CommonUtil.spaceToUtf8(img);
        }
        SimpleDraweeView draweeView = holder.getView(R.id.item_img);
        Phoenix.with(draweeView).setWidth(mItemWidth).setHeight(mItemWidth).load(img);

        // This is set on every bind because cells are recycled; otherwise a reused cell could keep
        // the more mark at another position.
        holder.setVisible(R.id.iv_history_more, pos == MORE_POSITION ? View.VISIBLE : View.GONE);
    }
}
