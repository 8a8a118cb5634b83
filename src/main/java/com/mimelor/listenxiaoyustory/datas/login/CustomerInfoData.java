/*
 * Model of the signed-in user's profile from the customer-info reply. Setters let edits to
 * nickname, avatar, birthday and sex be applied to the local copy. Both URLs are read-only and
 * come only from the reply.
 */
package com.mimelor.listenxiaoyustory.datas.login;

import java.io.Serializable;

/**
 * The signed-in user's profile from the query-customer-info reply, plus the two URLs for
 * changing it (profile/avatar update) and for sending feedback. Serializable so it can travel in
 * an Intent or Bundle.
 */
public class CustomerInfoData implements Serializable {

	/**
	 * Fixed at 1 so serialized copies keep matching while the fields stay the same.
	 */
	private static final long serialVersionUID = 1L;
	private String userid = null;
	private String customername = null;
	private String nickname = null;
	private String avatar = null;		// 头像URL
	private String birthday = null;		// yyyy-MM-dd
	/**
	 * 0 boy, 1 girl, -1 not set; a reply without "sex" reads as not set.
	 */
	private int sex = -1;
	/**
	 * Null until a reply supplies it, like the feedback URL below.
	 */
	private String updateCustomerAccountInfoUrl = null;
	private String addAppFeedbackUrl = null;

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public void setCustomername(String customername) {
		this.customername = customername;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getUpdateCustomerAccountInfoUrl() {
		return updateCustomerAccountInfoUrl;
	}

	public String getAddAppFeedbackUrl() {
		return addAppFeedbackUrl;
	}
}
