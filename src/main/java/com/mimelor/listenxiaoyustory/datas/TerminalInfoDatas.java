/*
 * Holds a terminal state response for a program in a mutable bean with plain accessors. Fields are
 * set and read without any checks.
 */
package com.mimelor.listenxiaoyustory.datas;

import java.util.List;

public class TerminalInfoDatas {
	/**
	 * The return code is a String defaulting to "0", so callers compare strings, not ints.
	 */
	private String returnCode = "0";
	private int terminalState = 0;
	/**
	 * Look-at time is an int here but a String in the program info and series beans, so copying it
	 * between them needs a conversion.
	 */
	private int lookatthetime = 0;
	private String playlogUrl = null;
	/**
	 * An int flag defaulting to 0. This class does not act on it in any way.
	 */
	private int playUrlEncrypt = 0;
	private List<Charge> charge = null;
	/**
	 * Null until set, and the getter returns the stored list itself.
	 */
	private List<PlayUrlobj> urlobj = null;
	private String lyricsContent = null;

	public String getReturnCode() {
		return returnCode;
	}

	public void setReturnCode(String returnCode) {
		this.returnCode = returnCode;
	}

	public int getTerminalState() {
		return terminalState;
	}

	public void setTerminalState(int terminalState) {
		this.terminalState = terminalState;
	}

	public int getLookatthetime() {
		return lookatthetime;
	}

	public void setLookatthetime(int lookatthetime) {
		this.lookatthetime = lookatthetime;
	}

	public String getPlaylogUrl() {
		return playlogUrl;
	}

	public void setPlaylogUrl(String playlogUrl) {
		this.playlogUrl = playlogUrl;
	}

	public int getPlayUrlEncrypt() {
		return playUrlEncrypt;
	}

	public void setPlayUrlEncrypt(int playUrlEncrypt) {
		this.playUrlEncrypt = playUrlEncrypt;
	}

	public List<Charge> getCharge() {
		return charge;
	}

	public void setCharge(List<Charge> charge) {
		this.charge = charge;
	}

	public List<PlayUrlobj> getUrlobj() {
		return urlobj;
	}

	public void setUrlobj(List<PlayUrlobj> urlobj) {
		this.urlobj = urlobj;
	}

	public String getLyricsContent() {
		return lyricsContent;
	}

	public void setLyricsContent(String lyricsContent) {
		this.lyricsContent = lyricsContent;
	}

}
