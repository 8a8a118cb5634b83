/*
 * Holds one package entry that UpgradeApi fills field by field while reading the upgrade XML. The
 * fields are package-private so that only this package sets them, while other code reads them
 * through the getters.
 */
package com.upgrade.api;

/**
 * One package entry of the upgrade-check reply (a &lt;file&gt; element, see UpgradeApi).
 */
public class UpgradePackageInfo {

    /**
     * Strings stay null when their element is absent; numbers fall back to 0 when absent or
     * non-numeric.
     */
    String name = null;
    String packageName = null;
    String fileType = null;
    long length = 0;
    /**
     * Together with the package name, this forms the downloaded file name, so two entries with the
     * same pair share one APK file.
     */
    int versionCode = 0;
    String versionName = null;
    String downloadUrl = null;
    String description = "";
    int updateMode = 0;

    /** Package name of the file, e.g. "com.mimelor.listenxiaoyustory". */
    public String getPackageName() {
        return packageName;
    }

    /** Kind of file, "apk" for an application. */
    public String getFileType() {
        return fileType;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    /** What is new, lines separated by '|'; never null ("" when the server sends none). */
    public String getDescription() {
        return description;
    }

    /** 0 normal update, 1 forced update. */
    public int getUpdateMode() {
        return updateMode;
    }
}
