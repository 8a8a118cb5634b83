/*
 * Binds ProgramList items to grid cells that show a name, an image, a series badge and a pay
 * badge. The constructor works out one image size for every cell from the pull-to-refresh grid's
 * width, padding, spacing and column count. It falls back to a value based on screen width when
 * the grid has not been measured yet. Each convert picks an image URL, with a preference order for
 * type 1 programs, and loads it at that size.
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
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.List;

public class TopicContentAdapter extends CommonAdapter<ProgramList> implements Constants {

    private Context mContext = null;

    private int mItemWidth = 0;
    private int mItemHeight = 0;
    private int mNum = 0;

    public TopicContentAdapter (Context context, List<ProgramList> datas, @LayoutRes int mLayoutId,
                                PullToRefreshGridView pullGridView, int num) {
        super(context, datas, mLayoutId);
        mContext = context;
        // The column count can be zero or negative before layout; in that case the num argument is
        // used.
        mNum = ((GridView) (pullGridView.getRefreshableView())).getNumColumns();
        if(mNum <= 0){
            mNum = num;
        }

        // Cell width is the grid's inner width less the gaps between columns, divided by the
        // column count, e.g. (1080 - 20 - 20 - 10 * 2) / 3 = 340.
        mItemWidth = (((GridView) (pullGridView.getRefreshableView())).getWidth() -
                ((GridView) (pullGridView.getRefreshableView())).getPaddingLeft()
                - ((GridView) (pullGridView.getRefreshableView())).getPaddingRight()
                - ((GridView) (pullGridView.getRefreshableView())).getHorizontalSpacing() * (mNum -1)) / mNum;
        // An unmeasured grid reports width 0, which makes the result negative, so the screen width
        // less 40 dp is split instead, e.g. (1080 - 120) / 3 = 320 at 3x density.
        if(mItemWidth <= 0){
            mItemWidth = (ScreenUtils.getScreenWidth (context) - DensityUtil.dpTopx
                    (mContext, 40)) / mNum;
        }
        // Height is the width less 15 dp, e.g. 320 - 45 = 275 at 3x density.
        mItemHeight = mItemWidth - DensityUtil.dpTopx(mContext, 15);
    }

    @Override
    public void convert(ViewHolder holder, ProgramList data , int pos) {
        TextView name_textView = holder.getView(R.id.tv_item_name);
        name_textView.setText(data.getName ());

        SimpleDraweeView draweeView = holder.getView(R.id.sd_item_img);
        String img = null;
        // For type 1 programs the image is the first ImageList entry of type 0, otherwise the
        // first entry, otherwise the program's own image URL.
        if(data.getType() == 1){
            List<ImageList> imageListLst = data.getImageList();
            if  (null != imageListLst && imageListLst.size () > 0) {
                for (int i = 0; i < imageListLst.size (); i ++) {
                    if (imageListLst.get (i).getType () == 0) {
                        img = imageListLst.get (i).getFileurl ();
                        break;
                    }
                }

                if (StringUtil.isNull (img)) {
                    img = imageListLst.get (0).getFileurl();
                }

            }

            if(StringUtil.isNull(img)){
                img = data.getImageUrl();
            }

        }else {
            img = data.getImageUrl();
        }

        // Any source that is still empty falls back to a fixed default image URL before encoding.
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


        ImageView imageView = holder.getView(R.id.iv_type_series);
        if(data.getType() == 1){
            if(!imageView.isShown ()){
                imageView.setVisibility (View.VISIBLE);
            }
        }else {
            if(!imageView.isShown()){
                imageView.setVisibility (View.INVISIBLE);
            }
        }

        //收费界面添加专区图标
        ImageView payImageView = holder.getView(R.id.pay_imageview);
        // The pay badge depends only on the first Charge entry; a free value of 0 hides it.
        if(((Charge) data.getCharge().get(0)).getFree() != 0) {
            if(!payImageView.isShown ()){
                payImageView.setVisibility (View.VISIBLE);
            }
        }else {
            payImageView.setVisibility (View.INVISIBLE);
        }

    }
}
