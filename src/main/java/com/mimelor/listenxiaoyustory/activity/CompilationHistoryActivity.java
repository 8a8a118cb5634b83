/*
 * Shows the play history of the items in one compilation as a grid. initData reads a
 * ProgramInfoData from the intent, opens a per-user audio series history database when its media
 * type is 1, and loads the rows for its compilation id. initView builds the grid adapter from that
 * list, so initData must run first. Tapping an item opens it through the base class when the
 * network is available.
 */
package com.mimelor.listenxiaoyustory.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.common.commontool.util.NetworkUtil;
import com.mimelor.listenxiaoyustory.BaseProgramActivity;
import com.mimelor.listenxiaoyustory.ProApplication;
import com.mimelor.listenxiaoyustory.R;
import com.mimelor.listenxiaoyustory.adapter.compilationHistoryAdapter;
import com.mimelor.listenxiaoyustory.common.Constants;
import com.mimelor.listenxiaoyustory.datas.ProgramInfoData;
import com.mimelor.listenxiaoyustory.localdb.HistoryDB;
import com.mimelor.listenxiaoyustory.localdb.IndexDB;

import java.util.ArrayList;
import java.util.List;

public class CompilationHistoryActivity extends BaseProgramActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener ,Constants{

	private static final String TAG = "CompilationHistoryActivity";
	public static final String PROGRAM_INFO_DATA_INTENT = "programInfoData";

	private ImageView mBackImageView = null;
	private ImageView mEditImageView = null;
	private GridView mGridView = null;
	private compilationHistoryAdapter mAdapter = null;

	private List<ProgramInfoData> mProgramInfoList = null;
	private ProgramInfoData mProgramInfoData = null;
	/**
	 * Opened only for media type 1; otherwise it stays null and the grid shows an empty list.
	 */
	private HistoryDB mHistorySeriesDB = null;
	private ProApplication mProApplication = null;
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pageTag = TAG;
	}

	/**
	 * 初始化数据
	 */
	@Override
	protected final void initData() {
		super.initData();
		mProApplication = ProApplication.getInstance();
		// Callers put a serializable ProgramInfoData under PROGRAM_INFO_DATA_INTENT; without one,
		// the history database is not opened.
		mProgramInfoData = (ProgramInfoData) getIntent().getSerializableExtra(
				PROGRAM_INFO_DATA_INTENT);
		initDB();
		if (mProgramInfoData != null && mHistorySeriesDB != null) {
			mProgramInfoList = mHistorySeriesDB.getSeriesAllData(mProgramInfoData.getCompilationId());
		} else {
			// Without an intent item or history database the grid shows an empty list instead of a null one.
			mProgramInfoList = new ArrayList<ProgramInfoData>();
		}
	}


	@Override
	protected final void initView() {
		super.initView();
		mBackImageView = (ImageView) findViewById(R.id.img_back);
		mEditImageView = (ImageView) findViewById(R.id.edit_imageView);
		mGridView = (GridView) findViewById(R.id.gridview_history);
	    // Stays 0 without an intent item, and getType also yields 0, so the adapter receives 0 in
	    // every case.
	    int type = 0;
	    if (mProgramInfoData != null) {
			type =  getType(mProgramInfoData.getParentName(),mProgramInfoData.getMediaType());
		}
		mAdapter = new compilationHistoryAdapter(this, mProgramInfoList,R.layout.compilation_grid_item,type,mGridView,2);
		mGridView.setAdapter(mAdapter);
	}

	/**
	 * Returns 0 for every name and media type.
	 */
	private int getType(String name, int mediaType) {
		getResources().getString(R.string.story).equals(name);
		return 0;
	}

	@Override
	protected final int setLayoutId() {
		return R.layout.activity_compilation_history;
	}

	@Override
	protected final void setListener() {
		super.setListener();
		mBackImageView.setOnClickListener(this);
		mGridView.setOnItemClickListener(this);
	}
	
	private void initDB() {
		if (mProgramInfoData != null) {
			// 1 为音频
			if(mProgramInfoData.getMediaType()==1){
				String userId = new IndexDB(getApplicationContext()).queryBykey("userId");
				// The database name joins "AudioSeriesHistory" with the stored userId, so
				// histories are kept per user.
				mHistorySeriesDB = new HistoryDB(this, "AudioSeriesHistory"+userId);
			}
		}
	}

	@Override
	public void onClick(final View v) {
		// Only the back image is registered with this listener, so any click here closes the
		// screen.
		finish();
	}

	@Override
	public void onItemClick(final AdapterView<?> parent, final View view,
			final int position, final long id) {
		boolean isOnline = NetworkUtil.checkNetState(this);
		if (!isOnline) {
			toast.ShowToast(R.string.network_invalid);
			return;
		}

		// Opens the tapped item from the full history list, tagged "historySeriesItem".
		super.openHistoryItem(mProgramInfoList, position,
				"historySeriesItem");
	}
}
