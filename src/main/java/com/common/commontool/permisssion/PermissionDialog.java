/*
 * Builds a two-button dialog without a layout resource and links its buttons to the permission
 * flow. The constructor routes the platform cancel event to the class's own OnCancelListener, so
 * back, the cancel button and cancel() all reach one callback. The confirm button dismisses
 * instead of cancelling, which keeps that callback silent, and then asks the PermissionActivity
 * given as context to open the settings page. Focus is placed in onStart, after onCreate has built
 * the buttons.
 */
package com.common.commontool.permisssion;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.commontool.util.DensityUtil;

/**
 * Rationale dialog shown after a permission was refused. "Settings" opens the system settings
 * page through the PermissionActivity it was created with; "Cancel" (or back) calls the
 * OnCancelListener. The view is built in code.
 */
public class PermissionDialog extends Dialog {

    /**
     * Title, message and button labels are fixed texts; nothing lets a caller change them.
     */
    private static final String TITLE = "权限申请";
    private static final String MESSAGE = "当前应用缺少必要权限，请点击“去设置”，在权限管理中打开所需权限。";
    private static final String TEXT_YES = "去设置";
    private static final String TEXT_NO = "取消";

    /**
     * Kept so the confirm button can reach PermissionActivity; with any other context that button
     * only dismisses.
     */
    private Context mContext = null;
    private Button mYesButton = null;
    private Button mNoButton = null;
    /**
     * Focus goes to the confirm button by default. setFocusDir must be called before show to take
     * effect at the next onStart.
     */
    private FOCUS_DIR mFocusDir = FOCUS_DIR.FOCUS_YES;
    private OnCancelListener mOnCancelListener = null;

    public PermissionDialog(Context context) {
        super(context);
        mContext = context;
        // super is called directly because this class's own setOnCancelListener takes another
        // listener type. mOnCancelListener is read when the cancel happens, so it may be set after
        // construction.
        super.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (mOnCancelListener != null) {
                    mOnCancelListener.onCancel();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features cannot be requested once
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Context context = getContext();
        // 16 dp in pixels, for example 32 at density 2.0; the bottom padding uses half of it.
        int padding = DensityUtil.dpTopx(context, 16);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(padding, padding, padding, padding / 2);
        // A minimum of 280 dp keeps the dialog from shrinking to the width of its text.
        root.setMinimumWidth(DensityUtil.dpTopx(context, 280));

        TextView title = new TextView(context);
        title.setText(TITLE);
        title.setTextColor(Color.BLACK);
        title.setTextSize(18);
        root.addView(title);

        TextView message = new TextView(context);
        message.setText(MESSAGE);
        message.setTextColor(Color.DKGRAY);
        message.setTextSize(15);
        message.setPadding(0, padding, 0, padding);
        root.addView(message);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.END);
        mNoButton = new Button(context);
        mNoButton.setText(TEXT_NO);
        mNoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel rather than dismiss, so the OnCancelListener installed in the constructor
                // fires.
                cancel();
            }
        });
        buttons.addView(mNoButton);
        mYesButton = new Button(context);
        mYesButton.setText(TEXT_YES);
        mYesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss does not fire the cancel listener, so going to settings is not reported
                // as a decline.
                dismiss();
                if (mContext instanceof PermissionActivity) {
                    ((PermissionActivity) mContext).openSettingPage();
                }
            }
        });
        buttons.addView(mYesButton);
        root.addView(buttons);

        setContentView(root);
        // Touches outside are ignored, so the dialog closes only through its buttons or back.
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (mFocusDir == FOCUS_DIR.FOCUS_YES) {
            // The buttons exist only after onCreate, which runs before the first onStart.
            mYesButton.requestFocus();
        } else {
            mNoButton.requestFocus();
        }
    }

    /**
     * Chooses the button that gets the (remote-control) focus.
     */
    public void setFocusDir(FOCUS_DIR focusDir) {
        mFocusDir = focusDir;
    }

    public void setOnCancelListener(OnCancelListener listener) {
        mOnCancelListener = listener;
    }

    /** Button that gets the focus when the dialog shows. */
    public enum FOCUS_DIR {
        FOCUS_YES, FOCUS_NO
    }

    /** Called when the user declines to open the settings. */
    public interface OnCancelListener {
        void onCancel();
    }
}
