/*
 * Collects the permissions and an optional rationale listener, then either answers at once or
 * hands the request to PermissionActivity. The listeners travel through PermissionActivity's
 * static fields, so requests must not overlap. A second request made before the first activity's
 * onCreate overwrites the first request's listeners.
 */
package com.common.commontool.permisssion;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

/**
 * Fluent runtime-permission request:
 * PermissionRequest.with(context).rationale(r).permission(p...).request(listener).
 * If every permission is already granted the listener is told so at once; otherwise the
 * transparent PermissionActivity asks the platform and reports back.
 */
public class PermissionRequest {

    private Context mContext = null;
    /**
     * Empty by default. With no permissions isGranted returns true and request reports granted
     * without starting the activity.
     */
    private String[] mPermissions = new String[0];
    private IRationaleListener mRationaleListener = null;

    private PermissionRequest(Context context) {
        mContext = context;
    }

    public static PermissionRequest with(Context context) {
        return new PermissionRequest(context);
    }

    public PermissionRequest permission(String... permissions) {
        mPermissions = permissions;
        return this;
    }

    public PermissionRequest rationale(IRationaleListener listener) {
        mRationaleListener = listener;
        return this;
    }

    public void request(IPermissionListener listener) {
        if (isGranted(mContext, mPermissions)) {
            // Called on the caller's thread before request returns; the activity path reports
            // later, after the user answers.
            listener.onPermissionsGranted();
            return;
        }
        PermissionActivity.sPermissionListener = listener;
        PermissionActivity.sRationaleListener = mRationaleListener;
        Intent intent = new Intent(mContext, PermissionActivity.class);
        intent.putExtra(PermissionActivity.EXTRA_PERMISSIONS, mPermissions);
        // A context that is not an activity, such as an application context, has no task to start
        // into, so FLAG_ACTIVITY_NEW_TASK is required.
        if (!(mContext instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        mContext.startActivity(intent);
    }

    /**
     * @return true when every permission is granted
     */
    static boolean isGranted(Context context, String[] permissions) {
        // Stops at the first permission not granted; an empty array yields true.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
