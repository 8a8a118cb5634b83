/*
 * Lists downloaded and in-progress audio from the local "AudioDownloads" table in a grid. From
 * there the user can open finished items, pause or resume downloads, and delete one item or all of
 * them. mProgramDatasList, mGridAdapter and mDownLoadDB are shared by every path: user taps,
 * EventBus download events and network changes each update the table, the in-memory list and the
 * adapter together, often by reloading the list from the table. The EventBus registration and the
 * network receiver are both set up in onCreate and released in onDestroy.
 */
package com.mimelor.listenxiaoyustory.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.common.commontool.NetworkType;
import com.common.commontool.util.FileUtils;
import com.mimelor.listenxiaoyustory.BaseProgramActivity;
import com.mimelor.listenxiaoyustory.R;
import com.mimelor.listenxiaoyustory.adapter.DownloadAdapter;
import com.mimelor.listenxiaoyustory.common.Constants;
import com.mimelor.listenxiaoyustory.datas.ProgramInfoData;
import com.mimelor.listenxiaoyustory.download.DownLoadEvenBus;
import com.mimelor.listenxiaoyustory.download.DownloadUtils;
import com.mimelor.listenxiaoyustory.localdb.DownLoadDB;
import com.mimelor.listenxiaoyustory.util.CommonUtil;
import com.mimelor.listenxiaoyustory.util.SettingUtil;
import com.mimelor.listenxiaoyustory.widget.CustomAskDialog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载专区
 */
public class DownloadActivity extends BaseProgramActivity implements View.OnClickListener, AdapterView.OnItemClickListener, NetworkType.OnNetworkChangeListener, DownloadAdapter.OnChannelItemEditListener, Constants {
	/**
	 * 类名
	 */
	private static final String TAG = "DownloadActivity";
	/**
	 * 编辑图标按钮
	 */
	private ImageView mEditIamge = null;
	/**
	 * 返回图标按钮
	 */
	private ImageView mBackImage = null;

	/**
	 * 显示网格
	 */
	private GridView mDownGridView = null;
	/**
	 * 删除按钮
	 */
	private Button mBtnDelete = null;
	/**
	 * 提示结果布局
	 */
	private LinearLayout mResultLayout = null;

	/**
	 * 下载数据库
	 */
	private DownLoadDB mDownLoadDB = null;
	/**
	 * 课程信息数据
	 */
	private List<ProgramInfoData> mProgramDatasList = null;
	/**
	 * 网格适配器
	 */
	private DownloadAdapter mGridAdapter = null;

	/**
	 * 图标切换标志 默认false
	 */
	private Boolean mChange = false;
	/**
	 * isDelete 删除图标是否显示 默认false
	 */
	private boolean mIsDelete = false;
	/**
	 * 网络状态改变类
	 */
	private NetworkType mNetworkType = null;

	/* *
	 * 返回布局ID方法
	 *
	 */
	@Override
	protected final int setLayoutId() {
		return R.layout.activity_download;
	}

	/**
	 * Registering here and unregistering in onDestroy limits onEventMainThread delivery to the
	 * activity's lifetime.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTag = TAG;
		EventBus.getDefault().register(this);
		mNetworkType = new NetworkType(mContext.getApplicationContext());
		mNetworkType.setOnNetworkChangeListener(this);
	}

	/**
	 * 与布局中控件绑定方法
	 */
	@Override
	protected final void initView() {
		// The adapter receives whatever mProgramDatasList holds at this point, the list built by
		// initData.
		super.initView();
		mEditIamge = (ImageView) findViewById(R.id.edit_imageView);
		mBackImage = (ImageView) findViewById(R.id.back_imageView);
		mDownGridView = (GridView) findViewById(R.id.download_gridView);
		mBtnDelete = (Button) findViewById(R.id.btn_delete);
		mResultLayout = (LinearLayout) findViewById(R.id.layout_noresult);
		mGridAdapter = new DownloadAdapter(mDownGridView, this, mProgramDatasList, false, R.layout.download_grid_item);
		mDownGridView.setAdapter(mGridAdapter);
		setResultLayout();
	}

	/**
	 * 初始化数据方法
	 */
	@Override
	protected final void initData() {
		// A record is kept if its file exists. A record whose file is missing is kept only when
		// its program size is 0, the same condition the resume path accepts; otherwise its row is
		// deleted. Example: size 0 with no file is shown; size 1200 with no file is removed from
		// the table.
		super.initData();
		mDownLoadDB = new DownLoadDB(this, "AudioDownloads");
		mProgramDatasList = new ArrayList<>();
		List<ProgramInfoData> mProgramList = mDownLoadDB.getAllData();
		if (mProgramList != null && mProgramList.size() > 0) {
			for (int i = 0; i < mProgramList.size(); i++) {
				if (FileUtils.fileIsExists(mProgramList.get(i).getFilePath())) {
					mProgramDatasList.add(mProgramList.get(i));
				} else {
					if (mProgramList.get(i).getProgramSize() > 0) {
						mDownLoadDB.deleteDataById(mProgramList.get(i).getVideoId());
					} else {
						mProgramDatasList.add(mProgramList.get(i));
					}
				}
			}
		}
	}

	/**
	 * 设置控件监听方法
	 */
	@Override
	protected final void setListener() {
		super.setListener();
		mEditIamge.setOnClickListener(this);
		mBackImage.setOnClickListener(this);
		mDownGridView.setOnItemClickListener(this);
		mBtnDelete.setOnClickListener(this);
		mGridAdapter.setOnChannelItemEditListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back_imageView:
				finish();
				break;
			case R.id.edit_imageView:
				switchImage();
				break;
			case R.id.btn_delete:
				showDeleteAllDialog();
				break;
			default:
				break;
		}
	}

	/**
	 * 设置提示结果布局
	 */
	private void setResultLayout() {
		// A null or empty list hides the delete-all button, shows the no-result layout and resets
		// the edit icon. A non-empty list only hides the no-result layout and leaves the button as
		// it is.
		if ((mProgramDatasList == null) || (mProgramDatasList.size() <= 0)) {
			mBtnDelete.setVisibility(View.GONE);
			mResultLayout.setVisibility(View.VISIBLE);
			mEditIamge.setImageResource(R.mipmap.icon_edit);
		} else {
			mResultLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * 切换图标状态方法 图标: 编辑/完成
	 */
	private void switchImage() {
		// mChange is the edit-mode flag; true shows the complete icon, the delete-all button and,
		// through the adapter, per-item delete icons. With no items only a toast appears.
		if ((mProgramDatasList == null) || (mProgramDatasList.size() <= 0)) {
			mToastUtil.ShowToast(R.string.download_empty_resource);
		} else {
			if (mChange) {
				mEditIamge.setImageResource(R.mipmap.icon_edit);
				mBtnDelete.setVisibility(View.GONE);
				mChange = false;
			} else {
				mEditIamge.setImageResource(R.mipmap.icon_complete);
				mBtnDelete.setVisibility(View.VISIBLE);
				mChange = true;
			}
			mGridAdapter.setIsShowDelete(mChange);
			mGridAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ProgramInfoData programInfoData = mProgramDatasList.get(position);
		// 1 表示下载完成
		if (!mChange && programInfoData.getIsFinish() == 1) {
			super.openHistoryItem(mProgramDatasList, position, "audioDownload");
		}
	}

	/**
	 * 删除所有下载资源
	 */
	private void showDeleteAllDialog() {
		final CustomAskDialog askDialog = CustomAskDialog.newInstant(mContext);
		askDialog.setTitle(R.string.delete);
		askDialog.setMessage(R.string.delete_all);
		askDialog.setPositiveButton(R.string.ok, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				askDialog.dismiss();
				// Each item's .mp3 in the XiaoyuStoryApp/Download folder is deleted and its
				// download cancelled before the table is cleared. The list is emptied only after
				// the loop, which indexes into it.
				if (mProgramDatasList.size() > 0) {
					for (int i = 0; i < mProgramDatasList.size(); i++) {
						// 删除文件
						FileUtils.deleteFile(CommonUtil.getSDPath() + "/XiaoyuStoryApp/Download/" + mProgramDatasList.get(i).getVideoName() + ".mp3");
						// 删除下载
						DownloadUtils.deleteDownload(DownloadActivity.this, mProgramDatasList.get(i));
					}
					//删除数据库
					mDownLoadDB.clearAllData();
					mProgramDatasList.clear();
					if (mGridAdapter != null) {
						mGridAdapter.notifyNewData(mProgramDatasList);
					}
					mEditIamge.setImageResource(R.mipmap.icon_edit); // 将编辑该色
					mBtnDelete.setVisibility(View.GONE); // 隐藏删除按钮
					setResultLayout();
				}
			}
		});
		askDialog.setNegativeButton(R.string.no, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				askDialog.dismiss();
			}
		});
		askDialog.show(getFragmentManager(), TAG);
	}

	/**
	 * Single-item delete. The position is checked against the list size, and the row id is read
	 * from the list entry at that position, so the list removal has to come after the database
	 * delete.
	 */
	@Override
	/** Gridview 删除事件回调 */
	public void onChannelItemEdit(View item, ProgramInfoData mProgramData, int position) {
		if (null != mProgramData && mProgramDatasList.size() > position) {
			FileUtils.deleteFile(CommonUtil.getSDPath() + "/XiaoyuStoryApp/Download/" + mProgramData.getVideoName() + ".mp3");
			// 删除下载
			DownloadUtils.deleteDownload(this, mProgramData);
			//删除数据库
			mDownLoadDB.deleteDataById(mProgramDatasList.get(position).getVideoId());
			mProgramDatasList.remove(position);
			if (mGridAdapter != null) {
				mGridAdapter.notifyNewData(mProgramDatasList);
			}
			setResultLayout();
		}
	}

	@Override
	/** 下载控制 */
	public void onDownloadPauseOrResume(View item, int position, ProgramInfoData downloadInfoData) {
		// isPause 1 means the item is paused, so the tap resumes it; any other value pauses.
		// Example: isPause 0 gives pause true, which calls pauseDownload and then sets the flag to
		// 1 in memory and in the table.
		boolean pause = !(downloadInfoData.getIsPause() == 1);
		if (downloadInfoData != null) {
			if (pause) {//暂停下载
				DownloadUtils.pauseDownload(this, downloadInfoData);
				// 1.取消刷新，2.更新数据库，3.更新dapter
				pauseOrContinueDownload(downloadInfoData, pause);
			} else {//继续下载
				// Resume happens only when SettingUtil.isAllowAccess passes and either the file
				// exists or the program size is 0; otherwise the tap does nothing.
				if (SettingUtil.isAllowAccess(DownloadActivity.this) && (FileUtils.fileIsExists(downloadInfoData.getFilePath()) || downloadInfoData.getProgramSize() == 0)) {
					DownloadUtils.resumeDownload(this, downloadInfoData);
					pauseOrContinueDownload(downloadInfoData, pause);
				}
			}
		}
	}

	/** ======EventBus用来更新下载中数据事件处理========= */
	public void onEventMainThread(DownLoadEvenBus event) {
		// EventBus of this library calls onEventMainThread on the main thread, so views and the
		// adapter are touched directly. Type 5 is an error, 4 a new download, 1 progress (percent
		// truncated to int), 2 finish, 3 pause; 0 and other values are ignored.
		switch (event.getType()) {
			case 5:
				downloadError(event.getDatas());
				break;
			case 4:
				initDownload(event.getDatas());
				break;
			case 1:
				refreshProgress(event.getDatas(), (int) event.getPercent());
				break;
			case 2:
				isFinishDownload(event.getDatas(), event.getFinish());
				break;
			case 3:
				pauseOrContinueDownload(event.getDatas(), true);
				break;
			case 0:
				break;
			default:
				break;
		}
	}

	/** ======下载失败,数据异常，更新界面========= */
	private void downloadError(ProgramInfoData programInfoData) {
		if (null != mToastUtil) {
			mToastUtil.ShowToast(R.string.download_fail);
		}
		// -1 表示下载出错
		if (programInfoData != null && programInfoData.getIsFinish() == -1) {
			// The toast shows for every error event, but only an item flagged -1 is marked failed
			// in the grid.
			if (mGridAdapter != null) {
				mGridAdapter.setDownloadError(programInfoData);
			}
		}
	}

	/** ======判断并设置GridView是否为空========= */
	private void judgeGridViewIsNull() {
		// Builds the adapter only when none exists, with mIsDelete (false here) as the show-delete
		// flag, then refreshes the empty-state layout.
		if (mDownGridView != null && mGridAdapter == null) {
			mGridAdapter = new DownloadAdapter(mDownGridView, this, mProgramDatasList, mIsDelete, R.layout.download_grid_item);
			mDownGridView.setAdapter(mGridAdapter);
			setResultLayout();
		}
	}

	/** ======更新下载进度信息========= */
	private void refreshProgress(ProgramInfoData downloadInfo, int progress) {
		judgeGridViewIsNull();
		mGridAdapter.setProgress(downloadInfo, progress);
	}

	/**
	 * ======下载完成，修改界面数据========
	 */
	public void isFinishDownload(ProgramInfoData mProgramData, int finish) {
		// When finish is 1 and the row still exists, both its pause and finish flags become 1 and
		// the list is reloaded; the adapter is refreshed with the current list in every case.
		if (finish == 1 && mDownLoadDB.isExistById(mProgramData.getVideoId())) {
			mDownLoadDB.updateIsPauseById(1, mProgramData.getVideoId());
			mDownLoadDB.updateIsFinishById(1, mProgramData.getVideoId());
			mProgramDatasList = mDownLoadDB.getAllData();
		}
		mGridAdapter.notifyNewData(mProgramDatasList);
	}

	/** ======暂停下载=当进入开始下载状态时，也回调这个暂时不区分=== */
	public void pauseOrContinueDownload(ProgramInfoData data, boolean pause) {
		if (data != null) {
			// The in-memory item and its row get the same flag (1 paused, 0 running) before the
			// adapter redraws it.
			data.setIsPause(pause ? 1 : 0);
			if (pause) {
				// 更新是否下载状态
				mDownLoadDB.updateIsPauseById(1, data.getVideoId());
			} else {
				mDownLoadDB.updateIsPauseById(0, data.getVideoId());
			}
			mGridAdapter.updateProgress(data, pause);
		}
	}

	/** ======初始化下载项========= */
	public void initDownload(ProgramInfoData itemInfo) {
		// Without an adapter, one is built from the full table. Otherwise the table is reloaded,
		// and the first row matching the new item's id is marked running in memory and in the
		// table before the grid refreshes.
		if (mGridAdapter == null) {
			mProgramDatasList = mDownLoadDB.getAllData();
			mGridAdapter = new DownloadAdapter(mDownGridView, this, mProgramDatasList, mIsDelete, R.layout.download_grid_item);
			mDownGridView.setAdapter(mGridAdapter);
		} else if (itemInfo != null) {
			mProgramDatasList = mDownLoadDB.getAllData();
			if (null != mProgramDatasList && mProgramDatasList.size() > 0) {
				for (int i = 0; i < mProgramDatasList.size(); i++) {
					if (mProgramDatasList.get(i).getVideoId() == itemInfo.getVideoId()) {
						mProgramDatasList.get(i).setIsPause(0);
						mDownLoadDB.updateIsPauseById(0, itemInfo.getVideoId());
						break;
					}
				}
				mGridAdapter.notifyNewData(mProgramDatasList);
			}
		}
		// Runs in every branch, so the no-result layout hides once a download appears.
		setResultLayout();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		if (mNetworkType != null) {
			mNetworkType.unregisterNetworkRexeiver();
		}
	}

	@Override
	public void onOnNetworkChange(int netWorkTpye) {
		// 既不是 1 也不是 0 时视为无网络
		if ((netWorkTpye != 1) && (netWorkTpye != 0)) {
			// On loss of network, every record stored as running (isPause 0) is flagged paused in
			// memory and in the table, and the grid is refreshed from the reloaded list. Only the
			// flags change here; no DownloadUtils call is made.
			mToastUtil.ShowToast(R.string.no_net);
			mProgramDatasList = mDownLoadDB.getAllData();
			if (null != mProgramDatasList && mProgramDatasList.size() > 0) {
				for (int position = 0; position < mProgramDatasList.size(); position++) {
					if (mProgramDatasList.get(position).getIsPause() == 0) {
						mProgramDatasList.get(position).setIsPause(1);
						mDownLoadDB.updateIsPauseById(1, mProgramDatasList.get(position).getVideoId());
					}
				}
			}
			notifyAdapater(mProgramDatasList);
		}
	}

	/** ======更新DownLoadAdapter========= */
	private void notifyAdapater(List<ProgramInfoData> downLoadArray) {
		// Creates the adapter from the given list if none exists; otherwise passes the list to
		// notifyNewData.
		if (mGridAdapter == null) {
			mGridAdapter = new DownloadAdapter(mDownGridView, this, downLoadArray, mIsDelete, R.layout.download_grid_item);
			mDownGridView.setAdapter(mGridAdapter);
		} else {
			mGridAdapter.notifyNewData(downLoadArray);
		}
	}
}
