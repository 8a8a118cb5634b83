/*
 * Adapter for the category grid. The constructor works out the cell width once, from the measured
 * grid or, before layout, from the screen, and derives the logo size from it. convert then loads
 * each logo at that fixed size after the same URL clean-up the history grid uses.
 */
package com.mimelor.listenxiaoyustory.adapter;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.widget.TextView;

import com.common.commontool.util.DensityUtil;
import com.common.commontool.util.ScreenUtils;
import com.common.commontool.util.StringUtil;
import com.mimelor.listenxiaoyustory.R;
import com.mimelor.listenxiaoyustory.common.Constants;
import com.mimelor.listenxiaoyustory.datas.CategoryDatas;
import com.mimelor.listenxiaoyustory.util.CommonUtil;
import com.mimelor.listenxiaoyustory.widget.ScrollGridView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.fresco.helper.Phoenix;

import java.util.List;

/**
 * Category row of the story home page: each cell shows the category logo and name.
 */
public class HorizontalGridAdapter extends CommonAdapter<CategoryDatas> implements Constants {
    private Context mContext = null;
    /**
     * Takes the column count from the grid, or the caller's num while the grid reports none.
     */
    private int mNum = 0;
    private int mLogoSize = 0;

    public HorizontalGridAdapter(Context context, List<CategoryDatas> datas, @LayoutRes int mLayoutId,
                                 ScrollGridView gridView, int num) {
        super(context, datas, mLayoutId);
        mContext = context;
        mNum = gridView.getNumColumns();
        if (mNum <= 0) {
            mNum = num;
        }
        // Example: a 1000 px grid with no padding, spacing 10 and 5 columns gives (1000 - 40) / 5
        // = 192 px, so each logo is 96 px.
        int itemWidth = (gridView.getWidth() - gridView.getPaddingLeft() - gridView.getPaddingRight()
                - gridView.getHorizontalSpacing() * (mNum - 1)) / mNum;
        // An unmeasured grid has width 0, so the width is estimated from the screen less 20 dp.
        if (itemWidth <= 0) {
            itemWidth = (ScreenUtils.getScreenWidth(context) - DensityUtil.dpTopx(mContext, 20)) / mNum;
        }
        // The logo is a square half as wide as the cell.
        mLogoSize = itemWidth / 2;
    }

    @Override
    public void convert(ViewHolder holder, CategoryDatas data, int pos) {
        TextView nameTextView = holder.getView(R.id.tv_item_name);
        nameTextView.setText(data.getName());

        SimpleDraweeView draweeView = holder.getView(R.id.sd_item_img);
        String img = data.getLogo();
        // A logo that StringUtil.isNull rejects is replaced by DEFAULT_PIC before the encoding
        // steps.
        if (StringUtil.isNull(img)) {
            img = DEFAULT_PIC;
        }
        if (CommonUtil.isContainChinese(img)) {
            img = CommonUtil.charEncodeToUtf_8(img);
        }
        if (img.contains(" ")) {
            img = CommonUtil.spaceToUtf8(img);
        }
        Phoenix.with(draweeView).setWidth(mLogoSize).setHeight(mLogoSize).load(img);
    }
}
