/*
 * Builds a modal dialog from a layout with a title, a message and up to two buttons, set through
 * the nested Builder's chained setters. The setters only store values. create() inflates the
 * layout, applies those values, and wires each button to its stored
 * DialogInterface.OnClickListener, passing the dialog and BUTTON_POSITIVE or BUTTON_NEGATIVE. The
 * dialog ignores back presses and outside touches, so code such as a button listener must dismiss
 * it.
 */
package com.common.commontool.update;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.common.commontool.R;
import com.common.commontool.util.DensityUtil;
import com.common.commontool.util.StringUtil;

public class ForceUpdateDialog extends Dialog {

    public ForceUpdateDialog(Context context) {
        super(context);
    }

    public ForceUpdateDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Holds the dialog settings until create(); every setter returns the builder so calls can be
     * chained.
     */
    public static class Builder {
        private Context context = null;
        private String title = null;
        private String message = null;
        private String positiveButtonText = null;
        private String negativeButtonText = null;
        private OnClickListener positiveButtonClickListener = null;
        private OnClickListener negativeButtonClickListener = null;
        /**
         * Drawable resource for the title background; 0 means none, which keeps the layout's own
         * background.
         */
        private int mTopBackgroundId = 0;
        /**
         * Minimum title height passed through DensityUtil.dpTopx; 0 means unset, and create()
         * turns it into 20.
         */
        private int mHeight = 0;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * 设置对话框显示的内容
         */
        public Builder setMessage(final String message) {
            this.message = message;
            return this;
        }

        /**
         * 设置对话框显示的内容
         */
        public Builder setMessage(final int message) {
            // The resource text is resolved at once with the builder's Context and cast to String.
            this.message = (String) context.getText(message);
            return this;
        }

        /**
         * 设置对话框显示的头部显示图
         */
        public Builder setTopBackground(final int id) {
            mTopBackgroundId = id;
            return this;
        }

        /**
         * 设置对话框显示的标题
         */
        public Builder setTitle(final int title) {
            this.title = (String) context.getText(title);
            return this;
        }

        /**
         * 设置对话框显示的标题
         */
        public Builder setTitle(final String title) {
            this.title = title;
            return this;
        }

        /**
         * 设置对话框标题的高度
         */
        public Builder setMessageHeight(final int height) {
            // Despite its name, this value sets the minimum height of the title view, not the
            // message view.
            this.mHeight = height;
            return this;
        }

        /**
         * 设置确认按键
         */
        public Builder setPositiveButton(final int buttonText,
                                         final OnClickListener listener) {
            this.positiveButtonText = (String) context.getText(buttonText);
            this.positiveButtonClickListener = listener;
            return this;
        }

        /**
         * 设置确认按键
         */
        public Builder setPositiveButton(final String buttonText,
                                         final OnClickListener listener) {
            this.positiveButtonText = buttonText;
            this.positiveButtonClickListener = listener;
            return this;
        }

        /**
         * 设置取消按键
         */
        public Builder setNegativeButton(final int buttonText,
                                         final OnClickListener listener) {
            this.negativeButtonText = (String) context.getText(buttonText);
            this.negativeButtonClickListener = listener;
            return this;
        }

        /**
         * 设置取消按键
         */
        public Builder setNegativeButton(final String buttonText,
                                         final OnClickListener listener) {
            this.negativeButtonText = buttonText;
            this.negativeButtonClickListener = listener;
            return this;
        }

        /**
         * 生成对话框
         */
        public ForceUpdateDialog create() {
            // Each call builds a new dialog and view tree from the current builder state, using
            // the ForceUpdateDialogTheme style.
            final LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final ForceUpdateDialog dialog = new ForceUpdateDialog(context, R.style.ForceUpdateDialogTheme);
            final View layout = inflater.inflate(R.layout.force_updae_dialog_layout, null);
            final TextView titleTextView = (TextView) layout.findViewById(R.id.title_textview);
            titleTextView.setText(title);
            if (mTopBackgroundId != 0) {
                titleTextView.setBackgroundResource(mTopBackgroundId);
            }
            // The default is written back into the builder, so a later create() also sees 20
            // rather than 0.
            if (mHeight == 0) {
                mHeight = 20;
            }
            titleTextView.setMinHeight(DensityUtil.dpTopx(context, mHeight));
            // When StringUtil.isNull(message) holds, the force_update_dialog_content string is
            // used and kept in the builder for later calls.
            if (StringUtil.isNull(message)) {
                message = context.getResources().getString(R.string.force_update_dialog_content).toString();
            }
            ((TextView) layout.findViewById(R.id.message_textview)).setText(message);
            // 设置确认按键
            if (positiveButtonText != null) {
                ((Button) layout.findViewById(R.id.positive_button))
                        .setText(positiveButtonText);
                // A button with text but no listener stays visible and gets no click listener
                // here. The wrapper hands the dialog itself to the listener, which can then call
                // dismiss().
                if (positiveButtonClickListener != null) {
                    ((Button) layout.findViewById(R.id.positive_button))
                            .setOnClickListener(new View.OnClickListener() {
                                public void onClick(final View v) {
                                    positiveButtonClickListener.onClick(dialog,
                                            DialogInterface.BUTTON_POSITIVE);
                                }
                            });
                }
            } else {
                // With no text, the button is set to GONE, so it takes no space in the layout.
                layout.findViewById(R.id.positive_button).setVisibility(View.GONE);
            }
            // 设置取消按键
            if (negativeButtonText != null) {
                ((Button) layout.findViewById(R.id.negative_button))
                        .setText(negativeButtonText);
                if (negativeButtonClickListener != null) {
                    ((Button) layout.findViewById(R.id.negative_button))
                            .setOnClickListener(new View.OnClickListener() {
                                public void onClick(final View v) {
                                    negativeButtonClickListener.onClick(dialog,
                                            DialogInterface.BUTTON_NEGATIVE);
                                }
                            });
                }
            } else {
                layout.findViewById(R.id.negative_button).setVisibility(View.GONE);
            }
            // The layout was inflated with a null parent, so these FILL_PARENT params, not the
            // layout root's own params, size the content in both directions.
            dialog.setContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.FILL_PARENT));
            // With both flags false, neither an outside touch nor the back key closes the dialog.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            return dialog;
        }
    }
}
