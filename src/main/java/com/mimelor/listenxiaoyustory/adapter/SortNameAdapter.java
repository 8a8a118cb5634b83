/*
 * Shows each CategoryDatas item's name in the tv_sort_item text view of a row built by
 * CommonAdapter from the given layout.
 */
package com.mimelor.listenxiaoyustory.adapter;

import android.content.Context;
import android.widget.TextView;

import com.mimelor.listenxiaoyustory.R;
import com.mimelor.listenxiaoyustory.datas.CategoryDatas;

import java.util.List;

public class SortNameAdapter extends CommonAdapter<CategoryDatas> {

    public SortNameAdapter(Context context, List<CategoryDatas> datas, int mLayoutId) {
        super(context, datas, mLayoutId);
    }

    @Override
    public void convert(ViewHolder holder, CategoryDatas category , int pos) {
        TextView text = holder.getView(R.id.tv_sort_item);
        text.setText(category.getName());
    }
}
