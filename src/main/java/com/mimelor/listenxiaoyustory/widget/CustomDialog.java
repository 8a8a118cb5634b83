/*
 * Builder gathers the text, a top picture and two button listeners. create then inflates the
 * caller's layout, fills the fixed ids, hides any unset button and applies the cancel behaviour to
 * a fresh CustomDialog. Each setter resolves its text from resources at once, through the
 * Builder's context.
 */
package com.mimelor.listenxiaoyustory.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.LayoutRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.mimelor.listenxiaoyustory.R;

/**
 * Two-button dialog with a picture on top and a message, built by {@link Builder} from a caller's
 * layout. The layout must hold: pay_result_img (ImageView, the top picture), message (TextView),
 * right_btn (the positive button) and left_btn (the negative button), the same ids and roles as
 * the WeChat pay result screen.
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context) {
        super(context);
        // The title feature must be requested before any content is set, and the constructor makes
        // sure of that by doing it first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * Collects the dialog's content, then inflates and binds the layout in {@link #create}.
     */
    public static class Builder {

        private Context mContext = null;
        private int mLayoutId = 0;
        /**
         * 0 means no picture was chosen, which leaves whatever image the layout declares.
         */
        private int mTopBackgroundId = 0;
        private CharSequence mMessage = null;
        private CharSequence mPositiveText = null;
        private CharSequence mNegativeText = null;
        private DialogInterface.OnClickListener mPositiveListener = null;
        private DialogInterface.OnClickListener mNegativeListener = null;

        public Builder(Context context, @LayoutRes int layoutId) {
            mContext = context;
            mLayoutId = layoutId;
        }

        /**
         * Picture shown at the top of the dialog.
         */
        public Builder setTopBackground(int resId) {
            mTopBackgroundId = resId;
            return this;
        }

        public Builder setMessage(int resId) {
            // getText keeps any styling in the string resource, unlike getString.
            mMessage = mContext.getText(resId);
            return this;
        }

        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            mPositiveText = mContext.getText(textId);
            mPositiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            mNegativeText = mContext.getText(textId);
            mNegativeListener = listener;
            return this;
        }

        /**
         * Builds the dialog. A button that was never set is hidden.
         *
         * @param cancelable whether back and a touch outside close the dialog
         */
        public CustomDialog create(boolean cancelable) {
            final CustomDialog dialog = new CustomDialog(mContext);
            // The layout is inflated without a parent, so the root's layout_ attributes are not
            // applied.
            View layout = LayoutInflater.from(mContext).inflate(mLayoutId, null);

            if (mTopBackgroundId != 0) {
                ((ImageView) layout.findViewById(R.id.pay_result_img)).setImageResource(mTopBackgroundId);
            }
            ((TextView) layout.findViewById(R.id.message)).setText(mMessage);
            // right_btn is the positive button and left_btn the negative one; a message that was
            // never set leaves the text empty.
            bindButton(dialog, (TextView) layout.findViewById(R.id.right_btn), mPositiveText,
                    mPositiveListener, DialogInterface.BUTTON_POSITIVE);
            bindButton(dialog, (TextView) layout.findViewById(R.id.left_btn), mNegativeText,
                    mNegativeListener, DialogInterface.BUTTON_NEGATIVE);

            dialog.setContentView(layout);
            // The layout draws its own background, so the window's frame is made transparent.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Back and outside touches follow the same flag, so one cannot be allowed without the
            // other.
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(cancelable);
            return dialog;
        }

        /**
         * which is passed through so one listener can tell the buttons apart by BUTTON_POSITIVE or
         * BUTTON_NEGATIVE.
         */
        private void bindButton(final Dialog dialog, TextView button, CharSequence text,
                                final DialogInterface.OnClickListener listener, final int which) {
            if (text == null) {
                // GONE rather than INVISIBLE frees the button's space, so the remaining button can
                // take it if the layout allows.
                button.setVisibility(View.GONE);
                return;
            }
            button.setText(text);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click does not dismiss the dialog by itself; the listener must call
                    // dismiss when the dialog should close.
                    listener.onClick(dialog, which);
                }
            });
        }
    }
}
