/*
 * Shows a network-check dialog with two buttons: one lets the action go ahead this once, and the
 * other opens SettingActivity for a result with request code SET_NET. Each click stores its choice
 * under the "mobileNetSwitchOnece" preference, sets the two flags and then dismisses, so onDismiss
 * runs after the click handler has finished. The listener's onNetDialogDisMiss fires only when the
 * dialog closes without the settings button and the stored preference is false, for example on a
 * back press before any allow was saved.
 */
package com.mimelor.listenxiaoyustory.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.common.commontool.util.SpTools;
import com.mimelor.listenxiaoyustory.R;
import com.mimelor.listenxiaoyustory.activity.SettingActivity;

public class DialogNetSetActivity extends Dialog implements
        DialogInterface.OnDismissListener, View.OnClickListener {
    private Button mBtnLock = null;
    private Button mBtnRest = null;
    private TextView mTitle = null;
    private TextView mContent = null;
    private Context mContext = null;
    /**
     * Optional; both callbacks are skipped while it is null.
     */
    public AllowOneceListener mListener = null;

    private boolean isAllow = false;
    /**
     * Set by the settings button so that the dismiss that follows is not reported as a plain
     * dismissal.
     */
    private boolean mIsSetNet = false;
    /**
     * Request code that the host Activity receives in onActivityResult when the settings screen
     * returns.
     */
    public static final int SET_NET = 888;

    public DialogNetSetActivity(Context context) {
        super(context, R.style.dialogstyle);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_dialog);

        // The layout's cancel button is relabelled as the allow-once button, and its commit button
        // as the settings button.
        mBtnLock = (Button) findViewById(R.id.btn_dialog_cancel);
        mBtnRest = (Button) findViewById(R.id.btn_dialog_commit);
        mTitle = (TextView) findViewById(R.id.tv_dialog_title);
        mContent = (TextView) findViewById(R.id.tv_dialog_message);

        mBtnLock.setText(R.string.allow_onece);
        mBtnRest.setText(R.string.set_net);
        mTitle.setText(R.string.check_net);
        mContent.setText(R.string.open_net_switch);

        mBtnRest.setOnClickListener(this);
        mBtnLock.setOnClickListener(this);
        this.setOnDismissListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_dialog_cancel:
            mIsSetNet = false;
            isAllow = true;
            // Storing true here also makes onDismiss skip onNetDialogDisMiss, because it reads
            // this preference back.
            SpTools.setBoolean(mContext, "mobileNetSwitchOnece", isAllow);
            if (mListener != null) {
                mListener.onAllowClick(v);
            }
            break;
        case R.id.btn_dialog_commit:
            isAllow = false;
            mIsSetNet = true;
            SpTools.setBoolean(mContext, "mobileNetSwitchOnece", isAllow);
            Intent intent = new Intent(mContext, SettingActivity.class);
            ((Activity) mContext).startActivityForResult(intent, SET_NET);
            break;
        default:
            // Clicks from any other view return without dismissing.
            return;
        }
        dismiss();
    }

    public void setAllowOneceListener(AllowOneceListener l) {
        mListener = l;
    }

    /**
     * 定义回调方法
     */
    public interface AllowOneceListener {
        public void onAllowClick(View v);

        public void onNetDialogDisMiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (!mIsSetNet
                && !SpTools.getBoolean(mContext, "mobileNetSwitchOnece", false)) {
            if (mListener != null) {
                mListener.onNetDialogDisMiss();
            }
        }
    }
}
