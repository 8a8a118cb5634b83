/*
 * Holds the fields of a login reply as a mutable, serializable bean. Every String starts as null
 * and id starts at 0, and each getter and setter stores or returns the value unchanged. No method
 * checks or converts input, so callers fill an instance field by field and read it back.
 */
package com.mimelor.listenxiaoyustory.datas.login;

import java.io.Serializable;

public class AAAReturnDatas implements Serializable {

	/**
	 * Java serialization compares this value when reading a stored instance, so keeping it at 1L
	 * lets data written before a compatible field change still be read back.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * id is the only primitive field, so an unset instance reads 0 here but null from every other
	 * getter.
	 */
	private int id = 0;
	private String userid = null;
	private String password = null;
	private String status = null;
	private String smp_stbid = null;
	private String onlinestatus = null;
	private String usertoken = null;
	private String installflag = null;
	private String wifimac = null;
	private String cpspid = null;
	private String ringLetterPassword = null;
	private String epgdomain = null;
	private String isReporting = null;
	/**
	 * returnCode and description are plain text that nothing here interprets, so the reader
	 * decides success or failure from their values.
	 */
	private String returnCode = null;
	private String description = null;

	/**
	 * Capitalized field names give accessors like getEPGOfflineUrl, and their setters take a
	 * parameter whose first letter differs in case, which is why those setters assign without
	 * this.
	 */
	private String EPGOfflineUrl = null;
	private String EPGHeartUrl = null;
	/**
	 * Time values such as EPGHeartTime and TokenExpireTime are kept as text, so a caller that
	 * needs a number must parse them and handle null or non-numeric content itself.
	 */
	private String EPGHeartTime = null;
	private String EPGBookmarkUrl = null;

	private String TokenUpdateUrl = null;
	private String TokenExpireTime = null;
	private String upgradedomain = null;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getSmp_stbid() {
		return smp_stbid;
	}

	public void setSmp_stbid(String smp_stbid) {
		this.smp_stbid = smp_stbid;
	}

	public String getOnlinestatus() {
		return onlinestatus;
	}

	public void setOnlinestatus(String onlinestatus) {
		this.onlinestatus = onlinestatus;
	}

	public String getUsertoken() {
		return usertoken;
	}

	public void setUsertoken(String usertoken) {
		this.usertoken = usertoken;
	}

	public String getInstallflag() {
		return installflag;
	}

	public void setInstallflag(String installflag) {
		this.installflag = installflag;
	}

	public String getWifimac() {
		return wifimac;
	}

	public void setWifimac(String wifimac) {
		this.wifimac = wifimac;
	}

	public String getCpspid() {
		return cpspid;
	}

	public void setCpspid(String cpspid) {
		this.cpspid = cpspid;
	}

	public String getRingLetterPassword() {
		return ringLetterPassword;
	}

	public void setRingLetterPassword(String ringLetterPassword) {
		this.ringLetterPassword = ringLetterPassword;
	}

	public String getEpgdomain() {
		return epgdomain;
	}

	public void setEpgdomain(String epgdomain) {
		this.epgdomain = epgdomain;
	}

	public String getIsReporting() {
		return isReporting;
	}

	public void setIsReporting(String isReporting) {
		this.isReporting = isReporting;
	}

	public String getReturnCode() {
		return returnCode;
	}

	public void setReturnCode(String returnCode) {
		this.returnCode = returnCode;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getEPGOfflineUrl() {
		return EPGOfflineUrl;
	}

	public void setEPGOfflineUrl(String ePGOfflineUrl) {
		EPGOfflineUrl = ePGOfflineUrl;
	}

	public String getEPGHeartUrl() {
		return EPGHeartUrl;
	}

	public void setEPGHeartUrl(String ePGHeartUrl) {
		EPGHeartUrl = ePGHeartUrl;
	}

	public String getEPGHeartTime() {
		return EPGHeartTime;
	}

	public void setEPGHeartTime(String ePGHeartTime) {
		EPGHeartTime = ePGHeartTime;
	}

	public String getEPGBookmarkUrl() {
		return EPGBookmarkUrl;
	}

	public void setEPGBookmarkUrl(String ePGBookmarkUrl) {
		EPGBookmarkUrl = ePGBookmarkUrl;
	}

	public String getTokenUpdateUrl() {
		return TokenUpdateUrl;
	}

	public void setTokenUpdateUrl(String tokenUpdateUrl) {
		TokenUpdateUrl = tokenUpdateUrl;
	}

	public String getTokenExpireTime() {
		return TokenExpireTime;
	}

	public void setTokenExpireTime(String tokenExpireTime) {
		TokenExpireTime = tokenExpireTime;
	}

	public String getUpgradedomain() {
		return upgradedomain;
	}

	public void setUpgradedomain(String upgradedomain) {
		this.upgradedomain = upgradedomain;
	}
}
