/*
 * Keeps the right compound drawable in step with the text and the focus: text changes, focus
 * changes and setting the listener all call updateIcon, which picks the clear icon, the microphone
 * or nothing. onTouchEvent then acts on a release inside the icon strip, clearing the text or
 * calling the listener depending on which drawable is shown.
 */
package com.mimelor.listenxiaoyustory.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * EditText with an icon at its right end: while it has focus and holds text, a clear icon that
 * empties it; while it is empty and a voice listener is set, a microphone icon that calls
 * {@link OnVoiceClickListener#onVoiceClick()}. A drawableRight given in the layout replaces the
 * default clear icon.
 */
@SuppressLint("AppCompatCustomView")
public class ClearEditText extends EditText {

    private Drawable mClearDrawable = null;
    private Drawable mVoiceDrawable = null;
    private OnVoiceClickListener mOnVoiceClickListener = null;

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        int size = getLineHeight();
        // Index 2 of getCompoundDrawables is the right drawable, which comes from the layout's
        // drawableRight and is already sized by TextView.
        mClearDrawable = getCompoundDrawables()[2];
        if (mClearDrawable == null) {
            mClearDrawable = context.getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
            // setCompoundDrawables uses each drawable's bounds as they are set, so the default
            // icons are sized here to one line height.
            mClearDrawable.setBounds(0, 0, size, size);
        }
        mVoiceDrawable = context.getResources().getDrawable(android.R.drawable.ic_btn_speak_now);
        mVoiceDrawable.setBounds(0, 0, size, size);
        updateIcon();
    }

    public void setOnVoiceClickListener(OnVoiceClickListener listener) {
        mOnVoiceClickListener = listener;
        updateIcon();
    }

    /**
     * Shows the icon that fits the current text and focus, or none.
     */
    private void updateIcon() {
        // TextView's constructor already reports text changes, before the icons exist.
        if (mClearDrawable == null) {
            return;
        }
        Drawable right = null;
        // With text but no focus, no icon is shown; an empty field shows the microphone only once
        // a listener is set.
        if (length() > 0) {
            if (hasFocus()) {
                right = mClearDrawable;
            }
        } else if (mOnVoiceClickListener != null) {
            right = mVoiceDrawable;
        }
        Drawable[] drawables = getCompoundDrawables();
        // Comparing identities avoids setting the same drawable again on every keystroke.
        if (drawables[2] != right) {
            setCompoundDrawables(drawables[0], drawables[1], right, drawables[3]);
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        updateIcon();
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateIcon();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Drawable right = getCompoundDrawables()[2];
        if (right != null && event.getAction() == MotionEvent.ACTION_UP) {
            // The icon occupies the strip between the text area and the right padding.
            boolean onIcon = event.getX() >= getWidth() - getTotalPaddingRight()
                    && event.getX() <= getWidth() - getPaddingRight();
            if (onIcon) {
                if (right == mClearDrawable) {
                    // Clearing the text triggers onTextChanged, which swaps in the microphone when
                    // a listener is set.
                    setText("");
                } else if (right == mVoiceDrawable) {
                    mOnVoiceClickListener.onVoiceClick();
                }
            }
        }
        // The event still reaches EditText, so a tap on the icon also moves focus and the cursor
        // as usual.
        return super.onTouchEvent(event);
    }

    /**
     * Called when the microphone icon is tapped.
     */
    public interface OnVoiceClickListener {
        void onVoiceClick();
    }
}
