/*
 * Binds ProgramInfoData items into the cells of the grid inside a PullToRefreshGridView: name,
 * cover image, series badge and, in edit mode, a delete mark. Cell size is computed once in the
 * constructor from the inner GridView, falling back to the screen width, and every convert call
 * loads the cover at that size. setIsEdit and setOnEditClickListener store state that convert
 * reads on the next bind. A click on the mark hands the bound position and item to the listener.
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
import com.mimelor.listenxiaoyustory.datas.ProgramInfoData;
import com.mimelor.listenxiaoyustory.util.CommonUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.fresco.helper.Phoenix;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.List;

/**
 * Program grid of one collection page. In edit mode every item shows a delete mark whose click
 * goes to the EditClickListener.
 */
public class ProgramInfoAdapter extends CommonAdapter<ProgramInfoData> implements Constants {
    private Context mContext = null;
    private int mNum = 0;
    private int mItemWidth = 0;
    private int mItemHeight = 0;
    /**
     * Read only inside convert, so a change shows only after the items are bound again.
     */
    private boolean mIsEdit = false;
    /**
     * May be null; delete clicks are then ignored.
     */
    private EditClickListener mEditClickListener = null;

    /**
     * @param type program type of the page (0 story); every type draws the same way
     */
    public ProgramInfoAdapter(Context context, List<ProgramInfoData> datas, @LayoutRes int mLayoutId,
                              int type, PullToRefreshGridView pullGridView, int num) {
        super(context, datas, mLayoutId);
        mContext = context;
        GridView gridView = pullGridView.getRefreshableView();
        // Before layout, or with auto-fit, the grid reports no column count; the caller's num is
        // used then.
        mNum = gridView.getNumColumns();
        if (mNum <= 0) {
            mNum = num;
        }
        // Measured the same way as in MoreProgramAdapter: inner width less the gaps between
        // columns, divided by the column count.
        mItemWidth = (gridView.getWidth() - gridView.getPaddingLeft() - gridView.getPaddingRight()
                - gridView.getHorizontalSpacing() * (mNum - 1)) / mNum;
        // The pages are built before they are measured, so the width is usually estimated from
        // the screen less 20 dp.
        if (mItemWidth <= 0) {
            // Example: a 720 px screen at density 2 loses 40 px for 20 dp, so 2 columns give 680 /
            // 2 = 340 px wide cells and 340 - 30 = 310 px tall images.
            mItemWidth = (ScreenUtils.getScreenWidth(context) - DensityUtil.dpTopx(mContext, 20)) / mNum;
        }
        // Image is 15 dp shorter than wide.
        mItemHeight = mItemWidth - DensityUtil.dpTopx(mContext, 15);
    }

    /**
     * Turns the delete marks on or off; the caller refreshes the grid afterwards.
     */
    public void setIsEdit(Boolean isEdit) {
        // A null Boolean counts as false, so no unboxing of null can throw.
        mIsEdit = isEdit != null && isEdit;
    }

    public void setOnEditClickListener(EditClickListener listener) {
        mEditClickListener = listener;
    }

    @Override
    public void convert(ViewHolder holder, final ProgramInfoData data, final int position) {
        TextView nameTextView = holder.getView(R.id.item_name);
        nameTextView.setText(data.getVideoName());

        SimpleDraweeView draweeView = holder.getView(R.id.item_img);
        // Only videoImageUrl is tried before DEFAULT_PIC; unlike MoreProgramAdapter there is no
        // imageList lookup.
        String img = data.getVideoImageUrl();
        if (StringUtil.isNull(img)) {
            img = DEFAULT_PIC;
        }
        if (CommonUtil.isContainChinese(img)) {
            img = CommonUtil.charEncodeToUtf_8(img);
        }
        if (img.contains(" ")) {
            img = CommonUtil.spaceToUtf8(img);
        }
        Phoenix.with(draweeView).setWidth(mItemWidth).setHeight(mItemHeight).load(img);

        // Series mark for albums (type 1).
        holder.setVisible(R.id.iv_type_series, data.getType() == 1 ? View.VISIBLE : View.INVISIBLE);

        ImageView editImageView = holder.getView(R.id.img_edit);
        if (mIsEdit) {
            editImageView.setVisibility(View.VISIBLE);
            // A new listener is set on every bind and captures this call's position and data, so a
            // recycled view never reports the item it showed before.
            editImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mEditClickListener != null) {
                        mEditClickListener.onEditClick(view, position, data);
                    }
                }
            });
        } else {
            // GONE rather than INVISIBLE, so the mark takes no room. The listener is cleared so a
            // hidden mark on a recycled view keeps no old item.
            editImageView.setVisibility(View.GONE);
            editImageView.setOnClickListener(null);
        }
    }

    /**
     * Implemented by the page to act on a delete click; position is the adapter position at the
     * time the item was bound.
     */
    public interface EditClickListener {
        void onEditClick(View view, int position, ProgramInfoData data);
    }
}
