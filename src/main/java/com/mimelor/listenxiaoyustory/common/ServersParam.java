/*
 * Keeps one process-wide object with session and server settings: the host and port, data version
 * and codes, the user token and ids, addresses the server supplies for reporting and updates,
 * customer data, home menu, search word lists and upgrade details. getInstance creates it on the
 * first call and returns that same object afterwards, so a value one screen sets is what every
 * later reader sees. Accessors read and write fields directly with no checks, so each value stays
 * null, or its initial default, until set.
 */
package com.mimelor.listenxiaoyustory.common;

import com.mimelor.listenxiaoyustory.datas.HomeMenuDatas;
import com.mimelor.listenxiaoyustory.datas.login.CustomerInfoData;
import com.upgrade.api.UpgradePackageInfo;

import java.util.List;

public class ServersParam {
    /**
     * Assigned once by getInstance and never cleared, so the object and its fields last as long as
     * the process.
     */
    private static ServersParam instance;
    /**
     * String fields start null; formatting an unset one into a Constants template with %s puts the
     * text null into the request.
     */
    private String userId = null;
    private String passWord = null;
    private String baseURL = null;
    private String AAAport = null;
    private String dataVersion = null;
    private String submissionCode = null;
    private String functionCode = null;
    private String userToken = null;
    private String cpspid = null;
    private String serviceUserid = null;
    private String EPGOfflineUrl = null;//EPG离线上报的逻辑地址
    private String EPGHeartUrl = null;//EPG心跳上报的逻辑地址
    private String EPGHeartTime = null;//EPG心跳上报的时间间隔，单位：分钟
    private String TokenUpdateUrl = null;//EPG的Token更新逻辑地址
    private String TokenExpireTime = null;//EPG的Token过期时间
    private String functionProgramListUrl = null;//用于快速获取EPG推荐列表内容
    private String UpdateUrl = null;//用于检测版本更新地址
    private CustomerInfoData mCustomerInfoData = null;
    private List<HomeMenuDatas> mHomeMenuList = null;
    /**
     * Starts at 0, the same value as Constants.NORMAL_LOGIN.
     */
    private int loginWay = 0;
    /**
     * Empty rather than null, so filling them into LOGIN_AAA_URL gives empty parameters.
     */
    private String accountSource = "";
    private String thirdPartAccount = "";
    /**
     * Arrays and the menu list are stored and returned as the very references passed in, not
     * copies, so changing their contents elsewhere changes what every reader sees.
     */
    private String[] mHotSearchArray = null;
    private String[] mHistorySearchArray = null;
    private String mUserIconUrl = null;
    /**
     * Holds -1 until setVersionCode is called.
     */
    private int mVersionCode = -1;
    private UpgradePackageInfo mUpgradePackageInfo = null;


    /**
     * Private, so getInstance is the only way to create the object.
     */
    private ServersParam() {

    }

    /**
     * Double-checked creation: the outer null test skips locking once the object exists, and the
     * repeated test under the class lock stops two threads that both saw null from each making
     * their own object.
     */
    public static ServersParam getInstance() {

        if (instance == null) {
            synchronized (ServersParam.class) {
                if (instance == null) {
                    instance = new ServersParam();
                }
            }
        }
        return instance;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getPassWord() {
        return passWord;
    }

    public void setPassWord(String passWord) {
        this.passWord = passWord;
    }

    public String getBaseURL() {
        return baseURL;
    }

    public void setBaseURL(String baseURL) {
        this.baseURL = baseURL;
    }

    public String getAAAport() {
        return AAAport;
    }

    public void setAAAport(String aaaPort) {
        AAAport = aaaPort;
    }

    public String getDataVersion() {
        return dataVersion;
    }

    public void setDataVersion(String dataVersion) {
        this.dataVersion = dataVersion;
    }

    public String getSubmissionCode() {
        return submissionCode;
    }

    public void setSubmissionCode(String submissionCode) {
        this.submissionCode = submissionCode;
    }

    public String getFunctionCode() {
        return functionCode;
    }

    public void setFunctionCode(String functionCode) {
        this.functionCode = functionCode;
    }

    public String getUserToken() {
        return userToken;
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }

    public String getCpspid() {
        return cpspid;
    }

    public void setCpspid(String cpspid) {
        this.cpspid = cpspid;
    }

    public String getServiceUserid() {
        return serviceUserid;
    }

    public void setServiceUserid(String serviceUserid) {
        this.serviceUserid = serviceUserid;
    }

    public String getEPGOfflineUrl() {
        return EPGOfflineUrl;
    }

    public void setEPGOfflineUrl(String epgOfflineUrl) {
        EPGOfflineUrl = epgOfflineUrl;
    }

    public String getEPGHeartUrl() {
        return EPGHeartUrl;
    }

    public void setEPGHeartUrl(String epgHeartUrl) {
        EPGHeartUrl = epgHeartUrl;
    }

    public String getEPGHeartTime() {
        return EPGHeartTime;
    }

    public void setEPGHeartTime(String epgHeartTime) {
        EPGHeartTime = epgHeartTime;
    }

    public String getTokenUpdateUrl() {
        return TokenUpdateUrl;
    }

    public void setTokenUpdateUrl(String tokenUpdateUrl) {
        TokenUpdateUrl = tokenUpdateUrl;
    }

    public CustomerInfoData getCustomerInfoData() {
        return mCustomerInfoData;
    }

    public void setCustomerInfoData(CustomerInfoData mCustomerInfoData) {
        this.mCustomerInfoData = mCustomerInfoData;
    }

    public List<HomeMenuDatas> getHomeMenuList() {
        return mHomeMenuList;
    }

    public void setHomeMenuList(List<HomeMenuDatas> mHomeMenuList) {
        this.mHomeMenuList = mHomeMenuList;
    }

    public String getTokenExpireTime() {
        return TokenExpireTime;
    }

    public void setTokenExpireTime(String tokenExpireTime) {
        TokenExpireTime = tokenExpireTime;
    }

    public String getFunctionProgramListUrl() {
        return functionProgramListUrl;
    }

    public void setFunctionProgramListUrl(String functionProgramListUrl) {
        this.functionProgramListUrl = functionProgramListUrl;
    }

    public String getUpdateUrl() {
        return UpdateUrl;
    }

    public void setUpdateUrl(String updateUrl) {
        UpdateUrl = updateUrl;
    }

    public int getLoginWay() {
        return loginWay;
    }

    public void setLoginWay(int loginWay) {
        this.loginWay = loginWay;
    }

    public String getAccountSource() {
        return accountSource;
    }

    public void setAccountSource(String accountSource) {
        this.accountSource = accountSource;
    }

    public String getThirdPartAccount() {
        return thirdPartAccount;
    }

    public void setThirdPartAccount(String thirdPartAccount) {
        this.thirdPartAccount = thirdPartAccount;
    }

    public String[] getHotSearchArray() {
        return mHotSearchArray;
    }

    public void setHotSearchArray(String[] mHotSearchArray) {
        this.mHotSearchArray = mHotSearchArray;
    }

    public String[] getHistorySearchArray() {
        return mHistorySearchArray;
    }

    public void setHistorySearchArray(String[] mHistorySearchArray) {
        this.mHistorySearchArray = mHistorySearchArray;
    }

    public String getUserIconUrl() {
        return mUserIconUrl;
    }

    public void setUserIconUrl(String mUserIconUrl) {
        this.mUserIconUrl = mUserIconUrl;
    }

    public int getVersionCode() {
        return mVersionCode;
    }

    public void setVersionCode(int mVersionCode) {
        this.mVersionCode = mVersionCode;
    }

    public UpgradePackageInfo getUpgradePackageInfo() {
        return mUpgradePackageInfo;
    }

    public void setUpgradePackageInfo(UpgradePackageInfo mUpgradePackageInfo) {
        this.mUpgradePackageInfo = mUpgradePackageInfo;
    }
}
