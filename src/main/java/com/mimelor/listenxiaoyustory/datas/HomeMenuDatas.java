/*
 * Carries one menu entry for the main screen: a name and code, two int logo values, and many
 * properties that CategoryDatas also has, such as id, poster, logo, media count and several
 * addresses, under the same getter and setter names. It is a plain Serializable holder with no
 * logic, and every value is null or zero until set.
 */
package com.mimelor.listenxiaoyustory.datas;

import java.io.Serializable;

/**
 * 主界面的菜单类
 */
public class HomeMenuDatas implements Serializable {

    /**
     * Java serialization records the m-prefixed field names, not the accessor names. A renamed
     * field therefore comes back at its default when reading older instances, even with this fixed
     * id.
     */
    private static final long serialVersionUID = 1L;

    private String mName = null;
    private String mCode =  null;
    /**
     * Both logo values here are ints while mLogo is a String, so they hold different kinds of
     * value and cannot be copied into one another.
     */
    private int mDefaultLogo = 0;
    private int mFocusLogo = 0;
    private String mSubCategoryUrl = null;
    private String mProgramListUrl = null;
    private int mId = 0;// 栏目ID
    private String mPoster = null;// 栏目封面
    private String mLogo = null;// 媒体logo
    /**
     * A media count kept as text, as in CategoryDatas, so callers parse it and must allow for
     * null.
     */
    private String mProgramsum = null;// 栏目媒资数量
    private String mHpbcUrl = null;
    private String mGetMoreUrl = null;
    private String mProgramsAnDepisodesUrl = null;

    public String getName() {
        return mName;
    }

    public void setName(String mName) {
        this.mName = mName;
    }

    public String getCode() {
        return mCode;
    }

    public void setCode(String mCode) {
        this.mCode = mCode;
    }

    public int getDefaultLogo() {
        return mDefaultLogo;
    }

    public void setDefaultLogo(int mDefaultLogo) {
        this.mDefaultLogo = mDefaultLogo;
    }

    public int getFocusLogo() {
        return mFocusLogo;
    }

    public void setFocusLogo(int mFocusLogo) {
        this.mFocusLogo = mFocusLogo;
    }

    public String getSubCategoryUrl() {
        return mSubCategoryUrl;
    }

    public void setSubCategoryUrl(String mSubCategoryUrl) {
        this.mSubCategoryUrl = mSubCategoryUrl;
    }

    public String getProgramListUrl() {
        return mProgramListUrl;
    }

    public void setProgramListUrl(String mProgramListUrl) {
        this.mProgramListUrl = mProgramListUrl;
    }

    public int getId() {
        return mId;
    }

    public void setId(int mId) {
        this.mId = mId;
    }

    public String getPoster() {
        return mPoster;
    }

    public void setPoster(String mPoster) {
        this.mPoster = mPoster;
    }

    public String getLogo() {
        return mLogo;
    }

    public void setLogo(String mLogo) {
        this.mLogo = mLogo;
    }

    public String getProgramsum() {
        return mProgramsum;
    }

    public void setProgramsum(String mProgramsum) {
        this.mProgramsum = mProgramsum;
    }

    public String getHpbcUrl() {
        return mHpbcUrl;
    }

    public void setHpbcUrl(String mHpbcUrl) {
        this.mHpbcUrl = mHpbcUrl;
    }

    public String getGetMoreUrl() {
        return mGetMoreUrl;
    }

    public void setGetMoreUrl(String mGetMoreUrl) {
        this.mGetMoreUrl = mGetMoreUrl;
    }

    public String getProgramsAnDepisodesUrl() {
        return mProgramsAnDepisodesUrl;
    }

    public void setProgramsAnDepisodesUrl(String mProgramsAnDepisodesUrl) {
        this.mProgramsAnDepisodesUrl = mProgramsAnDepisodesUrl;
    }
}
