/*
 * Hook between a refused request and its final result; PermissionActivity stays open until the
 * implementation ends the request.
 */
package com.common.commontool.permisssion;

/**
 * Called when the user refused a permission, to explain why it is needed (usually with a
 * PermissionDialog that leads to the settings page). The listener must end the request, either
 * through the dialog or with activity.permissionsDenied().
 */
public interface IRationaleListener {
    void OnRationale(PermissionActivity activity);
}
