/*
 * Holds one inflated item view and the child views found in it, keyed by id. getViewHolder either
 * inflates a new item view, whose tag becomes the holder, or reads the holder back from a recycled
 * view's tag, so view and holder stay paired. getView looks a child up once and serves later calls
 * from the SparseArray. The set helpers return the holder so calls can be chained.
 */
package com.mimelor.listenxiaoyustory.adapter;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Item holder of CommonAdapter: inflates the item layout once, stores itself as the item view's
 * tag and caches the child views it has looked up.
 */
public class ViewHolder {
    private final SparseArray<View> mViews;
    private final View mConvertView;

    private ViewHolder(Context context, ViewGroup parent, @LayoutRes int layoutId) {
        mViews = new SparseArray<View>();
        // attachToRoot is false: the parent supplies layout params only, and the adapter hands the
        // view back itself.
        mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        mConvertView.setTag(this);
    }

    /**
     * Holder of a recycled item view, or a new one with a freshly inflated view.
     */
    public static ViewHolder getViewHolder(Context context, View convertView, ViewGroup parent,
                                           @LayoutRes int layoutId) {
        if (convertView == null) {
            return new ViewHolder(context, parent, layoutId);
        }
        // Relies on the view having been created by this class; a view with any other tag fails
        // the cast.
        return (ViewHolder) convertView.getTag();
    }

    public View getConvertView() {
        return mConvertView;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            // A missing id caches null, so findViewById runs again on later calls for it.
            view = mConvertView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        // Unchecked cast: asking for the wrong view type fails with a ClassCastException where the
        // caller assigns the result.
        return (T) view;
    }

    public ViewHolder setText(int viewId, String text) {
        TextView textView = getView(viewId);
        textView.setText(text);
        return this;
    }

    public ViewHolder setImageResource(int viewId, int resId) {
        ImageView imageView = getView(viewId);
        imageView.setImageResource(resId);
        return this;
    }

    public ViewHolder setVisible(int viewId, int visibility) {
        getView(viewId).setVisibility(visibility);
        return this;
    }
}
