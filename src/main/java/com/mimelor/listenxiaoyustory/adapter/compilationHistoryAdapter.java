/*
 * Binds ProgramInfoData history entries to grid cells that show a video name and an image. The
 * constructor computes a single image size from the grid's width, padding, spacing and column
 * count. It falls back to the screen width less 20 dp when the grid is not measured yet.
 */
package com.mimelor.listenxiaoyustory.adapter;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.text.TextUtils;
import android.widget.GridView;
import android.widget.TextView;

import com.common.commontool.util.DensityUtil;
import com.common.commontool.util.ScreenUtils;
import com.mimelor.listenxiaoyustory.R;
import com.mimelor.listenxiaoyustory.common.Constants;
import com.mimelor.listenxiaoyustory.datas.ProgramInfoData;
import com.mimelor.listenxiaoyustory.util.CommonUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.fresco.helper.Phoenix;

import java.util.List;

public class compilationHistoryAdapter extends CommonAdapter<ProgramInfoData> implements Constants{
    private Context mContext = null;
    private int mprogramType;
    private int mNum = 0;
    private int mItemWidth = 0;
    private int mItemHeight = 0;

    public compilationHistoryAdapter(Context context, List<ProgramInfoData> datas, @LayoutRes int mLayoutId,int type,
                                     GridView gridView, int num) {
        super(context, datas, mLayoutId);
        mContext = context;
        mprogramType = type;

        // A column count of zero or less, as before layout, is replaced by the num argument.
        mNum = gridView.getNumColumns();
        if(mNum <= 0){
            mNum = num;
        }

        // E.g. a 1080 px grid with 10 px padding on each side, 10 px spacing and 3 columns gives
        // (1080 - 20 - 20) / 3 = 346.
        mItemWidth = (gridView.getWidth() -
                gridView.getPaddingLeft()
                - gridView.getPaddingRight()
                - gridView.getHorizontalSpacing() * (mNum -1)) / mNum;
        // An unmeasured grid gives a negative width, so the screen width less 20 dp is divided
        // among the columns instead.
        if(mItemWidth <= 0){
            mItemWidth = (ScreenUtils.getScreenWidth (context) - DensityUtil.dpTopx
                    (mContext, 20)) / mNum;
        }
        // Height is the width less 25 dp, e.g. 346 - 75 = 271 at 3x density.
        mItemHeight = mItemWidth - DensityUtil.dpTopx(mContext, 25);
    }

    @Override
    public void  convert(ViewHolder holder, ProgramInfoData data, int pos) {
        TextView name_textView = holder.getView(R.id.item_name);
        name_textView.setText(data.getVideoName());

        SimpleDraweeView draweeView = (SimpleDraweeView) holder.getView(R.id.item_img);
        String img =data.getVideoImageUrl();
        // A null or empty URL becomes a fixed default image URL, so the encoding calls below
        // always get a string.
        if (img == null || TextUtils.isEmpty(img)) {
            img = "http://test.picture.com:4444/test.jpg";
        }
        if(CommonUtil.isContainChinese (img)) {
            img = CommonUtil.charEncodeToUtf_8(img);
        }
        if (img.contains(" ")) {
            img = CommonUtil.spaceToUtf8(img);
        }
        Phoenix.with(draweeView).setWidth(mItemWidth).setHeight(mItemHeight).load(img);
    }
}
