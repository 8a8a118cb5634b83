/*
 * Holds one entry of a program list as a mutable bean whose fields are set and read through plain
 * accessors with no checks or conversion. Several numeric-looking values, such as category id,
 * duration and series counts, are kept as strings defaulting to "0". The charge and image lists
 * stay null until set.
 */
package com.mimelor.listenxiaoyustory.datas;

import java.util.List;

public class ProgramList {
	/**
	 * Numeric ids here are int, while the category id below is a String.
	 */
	private int id = 0;
	/**
	 * Kept as a String defaulting to "0". Comparing it with an int id means parsing, and a
	 * non-numeric value would fail there.
	 */
	private String categoryid = "0";
	private String name = null;
	/**
	 * Type, media type and show type are int codes that all default to 0. Nothing in this class
	 * restricts their range.
	 */
	private int type = 0;
	private int mediaType = 0;
	private int showtype = 0;
	private int playcount = 0;
	private int sequence = 0;
	/**
	 * Duration and both series counts are strings starting at "0". A caller that does arithmetic
	 * on them must parse them first.
	 */
	private String duration = "0";
	private String sumseries = "0";
	private String newseries = "0";
	/**
	 * Null until set. Readers must handle null, because an unset list is not replaced by an empty
	 * one.
	 */
	private List<Charge> charge = null;			// 计费结构
	private String imageUrl = null;				// 标题封面
	private String packagename = null;			// Packagename
	private String apkconfig = null;			// APK配置
	private String playReserve = null;			// 播放预约提示
	private String playReserverUrl = null;		// 播放预约地址
	private String detailUrl = null;			// 节目详情
	private String programListUrl = null;		// 节目列表
	private String seriesPageUrl = null;		// 点播集数列表页面
	private String terminalStateUrl = null;		// 终端状态地址
	/**
	 * Null until set, like the charge list.
	 */
	private List<ImageList> imageList = null;	// 图片列表
	/**
	 * Long rather than int, so it can hold values beyond the int range, and it starts at 0.
	 */
	private long sequencetime = 0;				// 当前Item的绘制时间

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getCategoryid() {
		return categoryid;
	}

	public void setCategoryid(String categoryid) {
		this.categoryid = categoryid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getMediaType() {
		return mediaType;
	}

	public void setMediaType(int mediaType) {
		this.mediaType = mediaType;
	}

	public int getShowtype() {
		return showtype;
	}

	public void setShowtype(int showtype) {
		this.showtype = showtype;
	}

	public int getPlaycount() {
		return playcount;
	}

	public void setPlaycount(int playcount) {
		this.playcount = playcount;
	}

	public int getSequence() {
		return sequence;
	}

	public void setSequence(int sequence) {
		this.sequence = sequence;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public String getSumseries() {
		return sumseries;
	}

	public void setSumseries(String sumseries) {
		this.sumseries = sumseries;
	}

	public String getNewseries() {
		return newseries;
	}

	public void setNewseries(String newseries) {
		this.newseries = newseries;
	}

	/**
	 * Returns the stored list itself, so changes a caller makes to it show up in this object. The
	 * setter below stores the given list the same way.
	 */
	public List<Charge> getCharge() {
		return charge;
	}

	public void setCharge(List<Charge> charge) {
		this.charge = charge;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getPackagename() {
		return packagename;
	}

	public void setPackagename(String packagename) {
		this.packagename = packagename;
	}

	public String getApkconfig() {
		return apkconfig;
	}

	public void setApkconfig(String apkconfig) {
		this.apkconfig = apkconfig;
	}

	public String getPlayReserve() {
		return playReserve;
	}

	public void setPlayReserve(String playReserve) {
		this.playReserve = playReserve;
	}

	public String getPlayReserverUrl() {
		return playReserverUrl;
	}

	public void setPlayReserverUrl(String playReserverUrl) {
		this.playReserverUrl = playReserverUrl;
	}

	public String getDetailUrl() {
		return detailUrl;
	}

	public void setDetailUrl(String detailUrl) {
		this.detailUrl = detailUrl;
	}

	public String getProgramListUrl() {
		return programListUrl;
	}

	public void setProgramListUrl(String programListUrl) {
		this.programListUrl = programListUrl;
	}

	public String getSeriesPageUrl() {
		return seriesPageUrl;
	}

	public void setSeriesPageUrl(String seriesPageUrl) {
		this.seriesPageUrl = seriesPageUrl;
	}

	public String getTerminalStateUrl() {
		return terminalStateUrl;
	}

	public void setTerminalStateUrl(String terminalStateUrl) {
		this.terminalStateUrl = terminalStateUrl;
	}

	public List<ImageList> getImageList() {
		return imageList;
	}

	public void setImageList(List<ImageList> imageList) {
		this.imageList = imageList;
	}

	public long getSequencetime() {
		return sequencetime;
	}

	public void setSequencetime(long sequencetime) {
		this.sequencetime = sequencetime;
	}

}
