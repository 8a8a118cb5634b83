/*
 * Base list adapter that delegates row creation and reuse to ViewHolder and leaves binding to the
 * subclass's convert, given the holder, the item and its position. A null data list behaves as
 * empty in getCount and getItem.
 */
package com.mimelor.listenxiaoyustory.adapter;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.Arrays;
import java.util.List;

/**
 * @Type CommonAdapter.java
 */
public abstract class CommonAdapter<T> extends BaseAdapter {

    private Context mContext = null;
    private List<T> mDatas = null;
    private @LayoutRes int mLayoutId;//在参数前面加上@LayoutRes注解的话，标注这个参数必须是一个资源文件，布局也是一种资源，可以在调用的时候对传入的参数做类型检查。

    /**
     * 原始数据，中转数据
     * @param context
     * @param datas
     * @param layoutID
     */
    public CommonAdapter(Context context, List<T> datas, @LayoutRes int layoutID) {
        mContext = context;
        mDatas = datas;
        mLayoutId = layoutID;
    }

    public CommonAdapter(Context context,T[] datas, @LayoutRes int layoutID) {
        mContext = context;
        // Arrays.asList gives a fixed-size list backed by the array, so later writes to the array
        // show up in the rows.
        mDatas = Arrays.asList(datas);
        mLayoutId = layoutID;
    }

    @Override
    public int getCount() {
        if (null == mDatas)
            return 0;
        return mDatas.size();
    }

    @Override
    public T getItem(int position) {
        if (null == mDatas)
            return null;
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids do not stay with an item when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = ViewHolder.getViewHolder(mContext, convertView, parent, mLayoutId);
        // mDatas.get is used directly here. This is reached only when getCount is above zero, so
        // mDatas is non-null at this point.
        convert(holder, mDatas.get(position), position);
        return holder.getConvertView();
    }

    //更新数据源,重绘UI
    public void notifyNewData(List<T> regualList) {
        // The list reference is swapped without copying, and a null list shows as empty. Changes
        // the caller makes to the passed list later appear on the next redraw.
        mDatas = regualList;
        this.notifyDataSetChanged();
    }

    public abstract void convert(ViewHolder holder, T t, int position);

}
