/*
 * Replacement for the share-data bean the app kept beside the one-key share sources
 * (cn.sharesdk.onekeyshare), written from the app's calls, not the SDK's code.
 */
package cn.sharesdk.onekeyshare;

/**
 * The content of one share, filled by ShareUtil.getShareData and read by ShareUtil.showShare.
 */
public class ShareDatas {
    private String mTitle;
    private String mTitleUrl;
    private String mText;
    private String mUrl;
    private String mSite;
    private String mSiteUrl;
    private String mImagePath;
    private String mImageUrl;
    private String mComment;

    public String getmTitle() {
        return mTitle;
    }

    public void setmTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public String getmTitleUrl() {
        return mTitleUrl;
    }

    public void setmTitleUrl(String mTitleUrl) {
        this.mTitleUrl = mTitleUrl;
    }

    public String getmText() {
        return mText;
    }

    public void setmText(String mText) {
        this.mText = mText;
    }

    public void setmUrl(String mUrl) {
        this.mUrl = mUrl;
    }

    public String getmSite() {
        return mSite;
    }

    public void setmSite(String mSite) {
        this.mSite = mSite;
    }

    public String getmSiteUrl() {
        return mSiteUrl;
    }

    public void setmSiteUrl(String mSiteUrl) {
        this.mSiteUrl = mSiteUrl;
    }

    public void setmImagePath(String mImagePath) {
        this.mImagePath = mImagePath;
    }

    public String getmImageUrl() {
        return mImageUrl;
    }

    public void setmImageUrl(String mImageUrl) {
        this.mImageUrl = mImageUrl;
    }

    public String getmComment() {
        return mComment;
    }

    public void setmComment(String mComment) {
        this.mComment = mComment;
    }
}
