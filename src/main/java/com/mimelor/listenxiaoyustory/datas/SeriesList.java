/*
 * Holds one episode of a series as a mutable bean with plain accessors and no checks. Unlike the
 * program list entry, its text fields default to null, and its media type and listened state start
 * at -1.
 */
package com.mimelor.listenxiaoyustory.datas;

import java.util.List;

public class SeriesList {
	private int id = 0;
	private String name = null;
	/**
	 * Starts at -1 rather than 0, so an unset media type can be told apart from a stored 0.
	 */
	private int mediaType = -1;
	private int playcount = 0;
	private String number = null;
	private String image = null;
	/**
	 * Bookmark time, duration and look-at time are nullable strings. A caller parsing them must
	 * check for null first, whereas the program info bean defaults its look-at time to "-1".
	 */
	private String bookmarktime = null;
	private String duration = null;
	private String bookmarkUrl = null;
	private String lookatthetime = null;
	private String terminalStateUrl = null;
	/**
	 * Null until set. The getter returns the stored list itself, not a copy.
	 */
	private List<Mediacontents> mediacontents = null;
	/**
	 * Defaults to -1, the same starting value the program info bean uses for its listened state.
	 */
	private int isListener = -1;
	private String manuscriptUrl = null;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getMediaType() {
		return mediaType;
	}

	public void setMediaType(int mediaType) {
		this.mediaType = mediaType;
	}

	public int getPlaycount() {
		return playcount;
	}

	public void setPlaycount(int playcount) {
		this.playcount = playcount;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getBookmarktime() {
		return bookmarktime;
	}

	public void setBookmarktime(String bookmarktime) {
		this.bookmarktime = bookmarktime;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public String getBookmarkUrl() {
		return bookmarkUrl;
	}

	public void setBookmarkUrl(String bookmarkUrl) {
		this.bookmarkUrl = bookmarkUrl;
	}

	public String getLookatthetime() {
		return lookatthetime;
	}

	public void setLookatthetime(String lookatthetime) {
		this.lookatthetime = lookatthetime;
	}

	public String getTerminalStateUrl() {
		return terminalStateUrl;
	}

	public void setTerminalStateUrl(String terminalStateUrl) {
		this.terminalStateUrl = terminalStateUrl;
	}

	public List<Mediacontents> getMediacontents() {
		return mediacontents;
	}

	public void setMediacontents(List<Mediacontents> mediacontents) {
		this.mediacontents = mediacontents;
	}

	public int getIsListener() {
		return isListener;
	}

	public void setIsListener(int isListener) {
		this.isListener = isListener;
	}

	public String getManuscriptUrl() {
		return manuscriptUrl;
	}

	public void setManuscriptUrl(String manuscriptUrl) {
		this.manuscriptUrl = manuscriptUrl;
	}

}
