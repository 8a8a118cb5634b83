/*
 * Builds, in its constructor, a vertical LinearLayout holding an ImageView above a TextView, both
 * centred, and exposes setters that forward to these two children. Attributes from XML reach only
 * LinearLayout, so the icon and the text have to be set in code.
 */
package com.mimelor.listenxiaoyustory.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Button made of an icon above a short text, used for the bottom tabs and the boy/girl choice. The
 * two child views are built in code; callers set the icon and the text.
 */
public class ImageText extends LinearLayout {

    private ImageView mImageView = null;
    private TextView mTextView = null;

    public ImageText(Context context) {
        this(context, null);
    }

    public ImageText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);

        // Added first so it sits above the text; any children added later from XML would come
        // after the text.
        mImageView = new ImageView(context);
        addView(mImageView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        mTextView = new TextView(context);
        // Given in sp, so the label follows the user's font-size setting.
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        mTextView.setGravity(Gravity.CENTER);
        addView(mTextView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Sets the icon as the image's content.
     */
    public void setImage(int resId) {
        mImageView.setImageResource(resId);
    }

    /**
     * Sets the icon as the image's background (the boy/girl pictures).
     */
    public void setBackgroung(int resId) {
        // The background and the image content are separate, so both can be set at once, with the
        // content drawn over the background.
        mImageView.setBackgroundResource(resId);
    }

    public void setText(int resId) {
        mTextView.setText(resId);
    }

    public void setText(String text) {
        mTextView.setText(text);
    }
}
