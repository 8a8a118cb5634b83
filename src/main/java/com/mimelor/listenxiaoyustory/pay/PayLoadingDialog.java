/*
 * Wraps one ProgressDialog spinner whose show and hide calls first check whether it is showing, so
 * the pay code can call either one at any time without stacking spinners or dismissing twice.
 */
package com.mimelor.listenxiaoyustory.pay;

import android.app.ProgressDialog;
import android.content.Context;

import com.mimelor.listenxiaoyustory.R;

/**
 * Owns the spinner shown while an order is being created. Touching outside does not close it; it
 * goes away when the pay step hides it (Back still closes it).
 */
public class PayLoadingDialog {

    private final ProgressDialog mDialog;

    public PayLoadingDialog(Context context) {
        mDialog = new ProgressDialog(context);
        mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mDialog.setMessage(context.getString(R.string.loading));
        mDialog.setCanceledOnTouchOutside(false);
    }

    public void showPayLoadingDialog() {
        // Skipping show while the spinner is already visible keeps repeated calls to a single
        // spinner.
        if (!mDialog.isShowing()) {
            mDialog.show();
        }
    }

    public void hideLoadingDialog() {
        if (mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }
}
