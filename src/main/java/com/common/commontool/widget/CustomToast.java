/*
 * Keeps one Toast object per CustomToast and shows every text through it. Because getInstance
 * hands every screen the same helper, a new text updates the toast already on screen.
 */
package com.common.commontool.widget;

import android.content.Context;
import android.widget.Toast;

/**
 * Reusable short toast: a new text replaces the one on screen instead of queueing behind it.
 */
public class CustomToast {

    /**
     * Created by the first getInstance call, so later calls ignore the context they pass.
     */
    private static CustomToast sInstance = null;

    private Context mContext = null;
    private Toast mToast = null;

    public CustomToast(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * @return the shared instance
     */
    public static synchronized CustomToast getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new CustomToast(context);
        }
        return sInstance;
    }

    public void ShowToast(int resId) {
        ShowToast(mContext.getString(resId));
    }

    public void ShowToast(String text) {
        if (mToast == null) {
            mToast = Toast.makeText(mContext, text, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(text);
            mToast.setDuration(Toast.LENGTH_SHORT);
        }
        mToast.show();
    }

    /**
     * Hides the toast on screen.
     */
    public void CancelToast() {
        if (mToast != null) {
            mToast.cancel();
            // A cancelled toast is dropped, so the next ShowToast builds a new one.
            mToast = null;
        }
    }
}
