/*
 * Download events that have no setters: each constructor fixes one type, and readers check getType
 * to learn which of percent, finish, datas or isEdit applies.
 */
package com.mimelor.listenxiaoyustory.download;

import com.mimelor.listenxiaoyustory.datas.ProgramInfoData;

public class DownLoadEvenBus {

	/**
	 * Inputs for the int constructor. Their values overlap the TYPE_ codes below, so PAUSE and
	 * TYPE_REFRESH_PROGRESS are both 1 and the two sets must not be mixed.
	 */
	public static final int INIT = 0;
	public static final int PAUSE = 1;
	public static final int DOWNLOAD_FINISH = 2;
	public static final int PREPARE_DOWNLOAD = 3;
	public static final int DOWNLOAD_ERROE = 4;
	public static final int TYPE_EDIT=0;
	public static final int TYPE_REFRESH_PROGRESS=1;
	public static final int TYPE_IS_FINISH=2;
	public static final int TYPE_PAUSE=3;
	public static final int TYPE_INIT=4;
	public static final int TYPE_ERROE=5;
	private boolean isEdit = false;
	private float percent = 0.0f;
	private ProgramInfoData datas = null;
	private int type = 0;
	private int finish = 0;

	/**
	 * Passing a float selects this overload, while an int literal such as 1 picks the state
	 * constructor and means PAUSE.
	 */
	public DownLoadEvenBus(float percent, ProgramInfoData datas) {
		this.percent = percent;
		this.datas = datas;
		type = TYPE_REFRESH_PROGRESS;
	}

	// Maps a download state to the matching event type.
	public DownLoadEvenBus(int state, ProgramInfoData datas) {
		switch (state) {
		case INIT:
			type = TYPE_INIT;
			break;
		case PAUSE:
			type = TYPE_PAUSE;
			break;
		case DOWNLOAD_ERROE:
			type=TYPE_ERROE;
			break;
		// Finish and prepare both give TYPE_IS_FINISH, and finish tells them apart as 1 or 0.
		case DOWNLOAD_FINISH:
			finish = 1;
			type = TYPE_IS_FINISH;
			break;
		case PREPARE_DOWNLOAD:
			finish = 0;
			type = TYPE_IS_FINISH;
			break;
		}
		this.datas = datas;
	}

	public DownLoadEvenBus(boolean isEdit) {
		this.isEdit = isEdit;
		type = TYPE_EDIT;
	}

	public int getType() {
		return type;
	}

	public ProgramInfoData getDatas() {
		return datas;
	}

	public float getPercent() {
		return percent;
	}

	public int getFinish() {
		return finish;
	}

	public boolean isEdit() {
		return isEdit;
	}
}
