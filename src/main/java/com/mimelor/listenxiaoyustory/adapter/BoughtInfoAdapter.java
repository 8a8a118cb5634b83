/*
 * Fills each purchase-history row through the CommonAdapter convert callback with the item's name,
 * category, purchase time, price, order number and a square cover image. The image URL is
 * normalised before Fresco loads it through Phoenix, at a quarter of the screen width.
 */
package com.mimelor.listenxiaoyustory.adapter;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.text.TextUtils;
import android.widget.TextView;

import com.common.commontool.util.ScreenUtils;
import com.mimelor.listenxiaoyustory.R;
import com.mimelor.listenxiaoyustory.datas.OrderList;
import com.mimelor.listenxiaoyustory.util.CommonUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.fresco.helper.Phoenix;

import java.util.List;

public class BoughtInfoAdapter extends CommonAdapter<OrderList> {

    private Context mContext = null;
    /**
     * Side length in pixels of the square icon, fixed at construction: a 1080 px wide screen gives
     * 270.
     */
    private int mItemWidth = 0;

    public BoughtInfoAdapter(Context context, List<OrderList> data, @LayoutRes int layoutId) {
        super(context, data, layoutId);
        mContext = context;
        // Computed once, so a later rotation or width change does not resize the icons.
        mItemWidth = ScreenUtils.getScreenWidth(mContext) / 4;
    }

    @Override
    public void convert(ViewHolder viewHolder, OrderList orderList, int position) {
        SimpleDraweeView goodsIcon = (SimpleDraweeView) viewHolder.getView(R.id.goods_icon);
        TextView goodsName = (TextView) viewHolder.getView(R.id.goods_name);
        TextView goodsType = (TextView) viewHolder.getView(R.id.goods_type);
        TextView buyTime = (TextView) viewHolder.getView(R.id.buy_time);
        TextView goodsPrice = (TextView) viewHolder.getView(R.id.goods_price);
        TextView orderNumber = (TextView) viewHolder.getView(R.id.order_number);
        goodsName.setText(orderList.getName());
        goodsType.setText(orderList.getCategoryName());
        buyTime.setText(orderList.getBuytime());
        // The price goes through CommonUtil.getRealPrice before the yuan sign and space are
        // prefixed.
        goodsPrice.setText("¥ " + CommonUtil.getRealPrice(orderList.getPrice()));
        orderNumber.setText(mContext.getResources().getString(R.string.ordernum) + orderList.getOrderNumber());
        String goodIconUrl = orderList.getImageUrl();
        // A null or empty image URL is replaced by the fixed URL, so the contains checks below
        // never see null.
        if (goodIconUrl == null || TextUtils.isEmpty(goodIconUrl)) {
            goodIconUrl = "http://test.picture.com:4444/test.jpg";
        }
        // Chinese characters are encoded first and any spaces afterwards, each step running only
        // when its check finds a match.
        if(CommonUtil.isContainChinese(goodIconUrl)) {
            goodIconUrl=CommonUtil.charEncodeToUtf_8(goodIconUrl);
        }
        if(goodIconUrl.contains(" ")) {
            goodIconUrl=CommonUtil.spaceToUtf8(goodIconUrl);
        }
        // Width and height are both mItemWidth, giving a square icon at a quarter of the screen
        // width.
        Phoenix.with(goodsIcon).setWidth(mItemWidth).setHeight(mItemWidth).load(goodIconUrl);
    }
}
