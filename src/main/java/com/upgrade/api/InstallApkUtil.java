/*
 * Hands the downloaded APK to the system installer through an ACTION_VIEW intent, finding the file
 * with the same naming rule that UpgradeApi uses for downloads. If the file does not exist,
 * nothing is started and nothing is reported.
 */
package com.upgrade.api;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * Starts the system package installer for an APK downloaded by UpgradeApi.downloadApk.
 */
public class InstallApkUtil {

    private static final String MIME_APK = "application/vnd.android.package-archive";

    /**
     * @param dir the directory given to UpgradeApi.downloadApk
     */
    public static void installApk(Context context, UpgradePackageInfo info, String dir) {
        File apkFile = UpgradeApi.getApkFile(dir, info);
        if (!apkFile.exists()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets this start the installer from a non-Activity context such as the
        // application.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= 24) {
            // From Android 7 a file:// Uri cannot leave the app; share it through the FileProvider.
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", apkFile);
            // The installer can read the content Uri only because of this grant.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(apkFile);
        }
        intent.setDataAndType(uri, MIME_APK);
        context.startActivity(intent);
    }
}
