package com.common.commontool.permisssion;

/**
 * Result of a PermissionRequest.
 */
public interface IPermissionListener {
    /** Every requested permission is granted. */
    void onPermissionsGranted();

    /** At least one requested permission was refused. */
    void onPermissionsDenied();
}
