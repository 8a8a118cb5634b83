/*
 * Holds the raw text values of one update entry in plain string fields with getters and setters.
 * Nothing is parsed or checked here, so numeric values such as length and versionCode stay
 * strings. A getter returns null for any element the entry did not contain. Conversion to typed
 * values, as in ApkInfo's long length and int versionCode, is left to the caller.
 */
package com.common.commontool.update;

/**
 * One &lt;file&gt; entry of the update XML, as read by SAXParserXml (all values are text).
 */
public class ApkData {

    private String name = null;
    private String packageName = null;
    private String fileType = null;
    /**
     * Size as text; ApkInfo holds it as a long number of bytes.
     */
    private String length = null;
    /**
     * Version code as text. Comparing it with ApkInfoUtil.getApkVersionCode needs an int
     * conversion first.
     */
    private String versionCode = null;
    private String versionName = null;
    /**
     * MD5 checksum text of the file, stored as given; its format is not checked here.
     */
    private String md5Sum = null;
    private String imageUrl = null;
    private String updateTime = null;
    /**
     * Download address of the APK; ApkInfo carries the same value as downloadLink.
     */
    private String downloadUrl = null;
    private String description = null;
    private String remind = null;
    /**
     * Mode text kept unchanged; ApkInfo documents "0" as a normal and "1" as a forced update.
     */
    private String updateMode = null;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public String getLength() {
        return length;
    }

    public void setLength(String length) {
        this.length = length;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getMd5Sum() {
        return md5Sum;
    }

    public void setMd5Sum(String md5Sum) {
        this.md5Sum = md5Sum;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getRemind() {
        return remind;
    }

    public void setRemind(String remind) {
        this.remind = remind;
    }

    public String getUpdateMode() {
        return updateMode;
    }

    public void setUpdateMode(String updateMode) {
        this.updateMode = updateMode;
    }
}
