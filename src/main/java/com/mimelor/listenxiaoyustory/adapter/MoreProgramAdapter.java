/*
 * Binds ProgramList items into GridView cells: a name, a cover image sized to the column, a series
 * badge and a paid badge. The constructor works out one cell's pixel size once. It uses the grid's
 * measured width if there is one, else the screen width, and every convert call loads its image at
 * that size through Phoenix. getImageUrl picks each item's picture address and escapes Chinese
 * characters and spaces before loading. Because ViewHolder reuses item views, convert sets both
 * badges' visibility on every call, so a badge from an earlier item never lingers.
 */
package com.mimelor.listenxiaoyustory.adapter;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.commontool.util.DensityUtil;
import com.common.commontool.util.ScreenUtils;
import com.common.commontool.util.StringUtil;
import com.mimelor.listenxiaoyustory.R;
import com.mimelor.listenxiaoyustory.common.Constants;
import com.mimelor.listenxiaoyustory.datas.Charge;
import com.mimelor.listenxiaoyustory.datas.ImageList;
import com.mimelor.listenxiaoyustory.datas.ProgramList;
import com.mimelor.listenxiaoyustory.util.CommonUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.fresco.helper.Phoenix;

import java.util.List;

/**
 * Program grid of the story home page (today's picks and more stories); the twin of
 * TopicContentAdapter for a plain GridView.
 */
public class MoreProgramAdapter extends CommonAdapter<ProgramList> implements Constants {

    private Context mContext = null;
    private int mItemWidth = 0;
    private int mItemHeight = 0;
    /**
     * Column count that the usable width is split by; it comes from the grid when the grid reports
     * one, otherwise from the caller's num.
     */
    private int mNum = 0;

    public MoreProgramAdapter(Context context, List<ProgramList> datas, @LayoutRes int mLayoutId,
                              GridView gridView, int num) {
        super(context, datas, mLayoutId);
        mContext = context;
        // Before layout, or with auto-fit, the grid reports no column count; the caller's num is
        // used then.
        mNum = gridView.getNumColumns();
        if (mNum <= 0) {
            mNum = num;
        }

        // The grid's inner width is shared among the columns after the gaps between them are taken
        // out. For example, a 1080 px grid with 20 px padding each side, 10 px spacing and 3
        // columns gives (1080 - 40 - 20) / 3 = 340 px.
        mItemWidth = (gridView.getWidth() - gridView.getPaddingLeft() - gridView.getPaddingRight()
                - gridView.getHorizontalSpacing() * (mNum - 1)) / mNum;
        // An unmeasured grid has width 0, so the width is estimated from the screen less 40 dp.
        if (mItemWidth <= 0) {
            // Example: a 1080 px screen at density 3 loses 120 px for 40 dp, so with 3 columns
            // each cell is 960 / 3 = 320 px wide and its image 320 - 45 = 275 px tall.
            mItemWidth = (ScreenUtils.getScreenWidth(context) - DensityUtil.dpTopx(mContext, 40)) / mNum;
        }
        // Image is 15 dp shorter than wide, as in more_program_grid_item elsewhere.
        mItemHeight = mItemWidth - DensityUtil.dpTopx(mContext, 15);
    }

    @Override
    public void convert(ViewHolder holder, ProgramList data, int pos) {
        TextView nameTextView = holder.getView(R.id.tv_item_name);
        nameTextView.setText(data.getName());

        SimpleDraweeView draweeView = holder.getView(R.id.sd_item_img);
        // The image is requested at the cell size computed once in the constructor, the same for
        // every position.
        Phoenix.with(draweeView).setWidth(mItemWidth).setHeight(mItemHeight).load(getImageUrl(data));

        // Series mark for albums (type 1).
        ImageView seriesImageView = holder.getView(R.id.iv_type_series);
        seriesImageView.setVisibility(data.getType() == 1 ? View.VISIBLE : View.INVISIBLE);

        // Paid mark while the first charge entry is not free (1 unpaid, 2 bought).
        ImageView payImageView = holder.getView(R.id.pay_imageview);
        List<Charge> charges = data.getCharge();
        // A missing or empty charge list counts as free, so no badge is shown. Only the first
        // entry is checked, whatever the others say.
        boolean notFree = charges != null && charges.size() > 0 && charges.get(0).getFree() != FREE;
        payImageView.setVisibility(notFree ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * For albums the first cover image (type 0) is preferred, then the first image, then the
     * program's own image URL; the URL is then made safe for loading.
     */
    private String getImageUrl(ProgramList data) {
        String img = null;
        // Only albums look at imageList; for any other type img stays null here and the item's own
        // imageUrl is tried next.
        if (data.getType() == 1) {
            List<ImageList> imageLists = data.getImageList();
            if (imageLists != null && imageLists.size() > 0) {
                for (int i = 0; i < imageLists.size(); i++) {
                    if (imageLists.get(i).getType() == 0) {
                        img = imageLists.get(i).getFileurl();
                        break;
                    }
                }
                // Reached when no entry has type 0 or the type-0 entry's fileurl is empty. For
                // example, entries of types 4 and 2 yield the type-4 entry's URL.
                if (StringUtil.isNull(img)) {
                    img = imageLists.get(0).getFileurl();
                }
            }
        }
        if (StringUtil.isNull(img)) {
            img = data.getImageUrl();
        }
        if (StringUtil.isNull(img)) {
            // This fallback leaves img non-null, which the contains checks below rely on.
            img = DEFAULT_PIC;
        }
        if (CommonUtil.isContainChinese(img)) {
            img = CommonUtil.charEncodeToUtf_8(img);
        }
        // Spaces are handled after the Chinese check, so a URL with both gets both conversions in
        // that order.
        if (img.contains(" ")) {
            img = CommonUtil.spaceToUtf8(img);
        }
        return img;
    }
}
