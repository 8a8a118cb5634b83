/*
 * Shows one wide banner per category using the category's logo. The size is computed once in the
 * constructor: full screen width less 20 dp, with a height of half that width. A logo that is
 * missing is replaced by a fixed default URL and encoded before loading.
 */
package com.mimelor.listenxiaoyustory.adapter;

import android.content.Context;
import android.support.annotation.LayoutRes;

import com.common.commontool.util.DensityUtil;
import com.common.commontool.util.ScreenUtils;
import com.common.commontool.util.StringUtil;
import com.mimelor.listenxiaoyustory.R;
import com.mimelor.listenxiaoyustory.common.Constants;
import com.mimelor.listenxiaoyustory.datas.CategoryDatas;
import com.mimelor.listenxiaoyustory.util.CommonUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.fresco.helper.Phoenix;

import java.util.List;

public class TopicReconmmandAdapter extends CommonAdapter<CategoryDatas> implements Constants{
    private Context mContext = null;
    private int mItemWidth = 0;
    private int mItemHeight = 0;

    public TopicReconmmandAdapter (Context context, List<CategoryDatas> datas, @LayoutRes int
            mLayoutId) {
        super(context, datas, mLayoutId);
        mContext = context;
        // E.g. a 1080 px screen at 3x density gives 1080 - 60 = 1020 px wide and 510 px high.
        mItemWidth = (ScreenUtils.getScreenWidth(context) - DensityUtil.dpTopx(mContext, 20));
        mItemHeight = mItemWidth / 2;
    }

    @Override
    public void convert (ViewHolder holder, CategoryDatas categoryDatas, int pos) {
        SimpleDraweeView draweeView = (SimpleDraweeView) holder.getView(R.id.sd_item_img);
        String img = categoryDatas.getLogo();
        // StringUtil.isNull decides the fallback, so what counts as missing follows that helper.
        if(StringUtil.isNull(img)){
            img = "http://test.picture.com:4444/test.jpg";
        }
        if(CommonUtil.isContainChinese (img)) {
            img = CommonUtil.charEncodeToUtf_8(img);
        }
        if (img.contains(" ")) {
            img = CommonUtil.spaceToUtf8(img);
        }
        Phoenix.with(draweeView).setWidth (mItemWidth).setHeight (mItemHeight).load (img);
        holder.getView(R.id.iv_type_series);
    }
}
