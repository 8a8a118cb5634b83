/*
 * Runs one permission request inside its own activity, so the platform result callback has an
 * activity to return to. PermissionRequest hands over the listeners through the static fields and
 * the permissions through the Intent; onCreate moves the listeners into instance fields and asks.
 * The answer takes one of three paths: granted, denied, or a rationale listener that may go
 * through openSettingPage and onActivityResult for a second check. Both final methods clear
 * mPermissionListener before calling it, so the listener hears at most one result.
 */
package com.common.commontool.permisssion;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;

import com.common.commontool.permisssion.support.PermissionPage;
import com.common.commontool.permisssion.support.VIVO;

/**
 * Transparent activity started by PermissionRequest. It asks the platform for the permissions,
 * reports the answer to the IPermissionListener and finishes. On refusal the IRationaleListener
 * (if any) is called first; from its PermissionDialog the user may open the system settings page,
 * after which the permissions are checked again.
 */
public class PermissionActivity extends Activity
        implements ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Intent key for the String[] of permission names put there by PermissionRequest.request.
     */
    static final String EXTRA_PERMISSIONS = "extra_permissions";

    /** Listeners of the running request (they cannot travel in the Intent). */
    static IPermissionListener sPermissionListener = null;
    /**
     * May stay null; then a refusal goes straight to permissionsDenied.
     */
    static IRationaleListener sRationaleListener = null;

    private String[] mPermissions = null;
    private IPermissionListener mPermissionListener = null;
    private IRationaleListener mRationaleListener = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPermissions = getIntent().getStringArrayExtra(EXTRA_PERMISSIONS);
        mPermissionListener = sPermissionListener;
        mRationaleListener = sRationaleListener;
        // The statics are emptied at once, so the next request starts without these listeners and
        // only this instance holds them.
        sPermissionListener = null;
        sRationaleListener = null;
        // Without permissions or a listener nothing can be reported, so the activity just closes.
        // This happens, for example, when the activity is created again after the statics were
        // already emptied.
        if (mPermissions == null || mPermissionListener == null) {
            finish();
            return;
        }
        ActivityCompat.requestPermissions(this, mPermissions, PermissionPage.PERMISSION_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Other request codes do not come from the call in onCreate and are ignored.
        if (requestCode != PermissionPage.PERMISSION_REQUEST_CODE) {
            return;
        }
        // grantResults is not read. Every permission is checked again, so a partial grant still
        // counts as refused.
        if (PermissionRequest.isGranted(this, mPermissions)) {
            permissionsGranted();
        } else if (mRationaleListener != null) {
            mRationaleListener.OnRationale(this);
        } else {
            permissionsDenied();
        }
    }

    /**
     * Opens the system page where the user can grant the app's permissions.
     */
    void openSettingPage() {
        Intent intent = null;
        // VIVO devices try their own settings intent first; any exception while building it falls
        // back to the standard app details page.
        if ("vivo".equalsIgnoreCase(Build.MANUFACTURER)) {
            try {
                intent = new VIVO(this).settingIntent();
            } catch (Exception e) {
                intent = null;
            }
        }
        // resolveActivity rejects an intent that no installed activity handles. The standard page
        // is then opened with a URI built from PermissionPage.PACKAGE_TAG and this app's package
        // name.
        if (intent == null || intent.resolveActivity(getPackageManager()) == null) {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts(PermissionPage.PACKAGE_TAG, getPackageName(), null));
        }
        try {
            // The same request code lets onActivityResult recognise the return from settings. If
            // no activity can be started, the request ends as refused instead of leaving this
            // activity open.
            startActivityForResult(intent, PermissionPage.PERMISSION_REQUEST_CODE);
        } catch (Exception e) {
            permissionsDenied();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code of the settings page is ignored; only a fresh check of the permissions
        // decides the outcome.
        if (requestCode == PermissionPage.PERMISSION_REQUEST_CODE) {
            if (PermissionRequest.isGranted(this, mPermissions)) {
                permissionsGranted();
            } else {
                permissionsDenied();
            }
        }
    }

    private void permissionsGranted() {
        // The listener is taken and the field cleared before finish and the callback, so a second
        // call to either final method reports nothing.
        IPermissionListener listener = mPermissionListener;
        mPermissionListener = null;
        finish();
        if (listener != null) {
            listener.onPermissionsGranted();
        }
    }

    /**
     * Ends the request as refused: the listener is told and the activity finishes.
     */
    public void permissionsDenied() {
        // Public so an IRationaleListener can end the request. It uses the same take-and-clear
        // step as permissionsGranted, which makes repeated calls harmless.
        IPermissionListener listener = mPermissionListener;
        mPermissionListener = null;
        finish();
        if (listener != null) {
            listener.onPermissionsDenied();
        }
    }
}
