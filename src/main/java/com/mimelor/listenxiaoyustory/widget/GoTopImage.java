/*
 * A compound view that inflates the go_top_image layout into itself and exposes an image plus two
 * text lines, which GoTopScrollView switches between a back-to-top icon and a page counter. Every
 * constructor runs initView, so the child references are set before any setter is called.
 */
package com.mimelor.listenxiaoyustory.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mimelor.listenxiaoyustory.R;

public class GoTopImage extends RelativeLayout {
    private Context mContext = null;
    private ImageView mImg = null;
    private TextView mTxt1 = null;
    private TextView mTxt2 = null;

    public GoTopImage(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public GoTopImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    public GoTopImage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initView();
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot true adds the layout's views directly as children, which is why
        // findViewById on this view can find them.
        inflater.inflate(R.layout.go_top_image, this, true);
        mImg = (ImageView) findViewById(R.id.img_top);
        mTxt1 = (TextView) findViewById(R.id.txt1);
        mTxt2 = (TextView) findViewById(R.id.txt2);

    }

    /**
     * Unlike the other setters, this one skips the null check and relies on initView having found
     * both text views.
     */
    public void setTextGone() {
        mTxt1.setVisibility(GONE);
        mTxt2.setVisibility(GONE);
    }

    public void setImgResourse(int resourse) {
        if (mImg != null) {
            mImg.setImageResource(resourse);
        }
    }

    /**
     * Setting text also makes the line visible again after setTextGone has hidden it.
     */
    public void setText1(String txt) {
        if (mTxt1 != null) {
            mTxt1.setVisibility(VISIBLE);
            mTxt1.setText(txt);
        }
    }

    public void setText2(String txt) {
        if (mTxt2 != null) {
            mTxt2.setVisibility(VISIBLE);
            mTxt2.setText(txt);
        }
    }

    public void setTxtSize(final float size) {
        mTxt1.setTextSize(size);
        mTxt2.setTextSize(size);
    }
}
