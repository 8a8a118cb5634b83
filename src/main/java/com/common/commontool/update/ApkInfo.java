/*
 * Carries typed update details between components. Unlike ApkData, the size is a long and the
 * version code an int, while mode and remind stay text. It implements Serializable so a whole
 * instance can be put into an Intent or Bundle extra. Every field is a String or a primitive,
 * which keeps the object serializable.
 */
package com.common.commontool.update;

import java.io.Serializable;

/**
 * Update information shown by VersionUpdateDialog, built from an ApkData by UpdateManagerService.
 */
public class ApkInfo implements Serializable {

    /**
     * Fixed id for Java serialization; changing it makes objects written with the old value fail
     * to deserialize.
     */
    private static final long serialVersionUID = 1L;

    private String name = null;
    private String packageName = null;
    private String updateTime = null;
    /**
     * Zero until set, so an unknown size reads the same as an empty file.
     */
    private long length = 0;
    private int versionCode = 0;
    private String versionName = null;
    private String description = null;
    private String downloadLink = null;
    private String image = null;
    /**
     * Drawable resource id; 0 means none was set, since 0 is never a valid resource id.
     */
    private int imageLogo = 0;
    private String remind = null;
    /**
     * Kept as the text "0" or "1" described on getUpdateMode, not as a boolean; any other text is
     * stored unchanged.
     */
    private String updateMode = null;
    /**
     * The FileProvider authority is this value plus ".fileProvider", so "com.example.app" gives
     * "com.example.app.fileProvider". It must match the authority declared in the manifest.
     */
    private String applicationId = null;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    /** Size of the APK in bytes. */
    public long getLength() {
        return length;
    }

    public void setLength(long length) {
        this.length = length;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDownloadLink() {
        return downloadLink;
    }

    public void setDownloadLink(String downloadLink) {
        this.downloadLink = downloadLink;
    }

    /** URL of the app image, or null. */
    public void setImage(String image) {
        this.image = image;
    }

    /** Drawable resource of the logo shown in the dialog. */
    public int getImageLogo() {
        return imageLogo;
    }

    public void setImageLogo(int imageLogo) {
        this.imageLogo = imageLogo;
    }

    public String getRemind() {
        return remind;
    }

    public void setRemind(String remind) {
        this.remind = remind;
    }

    /** "0" normal update, "1" forced update. */
    public String getUpdateMode() {
        return updateMode;
    }

    public void setUpdateMode(String updateMode) {
        this.updateMode = updateMode;
    }

    /** Application id used for the FileProvider authority (applicationId + ".fileProvider"). */
    public String getApplicationId() {
        return applicationId;
    }

    public void setApplicationId(String applicationId) {
        this.applicationId = applicationId;
    }
}
