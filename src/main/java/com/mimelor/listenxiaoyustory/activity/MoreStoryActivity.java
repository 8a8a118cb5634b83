/*
 * Shows a category's programs in a pull-to-refresh grid and loads them page by page from the
 * category's program-list URL. Every step runs through one WeakHandler: onCreate queues the first
 * request, each pull-up asks for the next 20 items starting at the current list size, and the
 * result message appends the page, recomputes whether more remain and refreshes the adapter. Every
 * outcome (success, failure, no network or a missing URL) ends in a NO_MORE message that closes
 * the refresh spinner. Tapping an item opens the program with the whole loaded list, and onDestroy
 * drops the handler and cancels requests tagged TAG so late replies are ignored.
 */
package com.mimelor.listenxiaoyustory.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.common.commontool.util.NetworkUtil;
import com.common.commontool.util.StringUtil;
import com.mimelor.listenxiaoyustory.BaseProgramActivity;
import com.mimelor.listenxiaoyustory.R;
import com.mimelor.listenxiaoyustory.adapter.TopicContentAdapter;
import com.mimelor.listenxiaoyustory.common.Constants;
import com.mimelor.listenxiaoyustory.common.WeakHandler;
import com.mimelor.listenxiaoyustory.datas.ProgramDatas;
import com.mimelor.listenxiaoyustory.tools.JsonConverter;
import com.mimelor.listenxiaoyustory.util.CommonUtil;
import com.mimelor.listenxiaoyustory.datas.CategoryDatas;
import com.mimelor.listenxiaoyustory.datas.HomeMenuDatas;
import com.mimelor.listenxiaoyustory.datas.ProgramList;
import com.mimelor.listenxiaoyustory.widget.VolumeView;
import com.mimelor.retrofit.HttpRequest;
import com.mimelor.retrofit.RetrofitClient;
import com.mimelor.retrofit.interfaces.Listener;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.List;

public class MoreStoryActivity extends BaseProgramActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener {

	/**
	 * Tag for the requests issued here, so onDestroy can cancel them by it; it is also handed to
	 * the base class through tag.
	 */
	private static final String TAG = MoreStoryActivity.class.getSimpleName();
	
	/**
	 * Local message id whose only effect is to end the grid's refresh animation; it shares the
	 * handler with the Constants ids.
	 */
	private static final int NO_MORE = 5;
	
	/*标识还有更多的数据*/
	private boolean mIsHaveMore = true;
	
	
	/**
	 * Created in initData and nulled in onDestroy; every sender checks it for null, so replies
	 * that arrive after destruction are dropped.
	 */
	private WeakHandler mHandler = null;
	
	//主题数据
	private CategoryDatas mCategoryDatas = null;
	
	//首页菜单数据
	private HomeMenuDatas mHomeMenuDatas = null;
	
	//节目列表
	private List<ProgramList> mMoreProgramList = null;
	
	//总数
	private int mTotalNum = 0;
	
	
	private ImageView mBackImageView = null;
	private PullToRefreshGridView mStroyGridView = null;
	private VolumeView mVolumeView = null;
	
	private TopicContentAdapter mMoreProgramAdapter = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tag = TAG;
		// Queues the first page request 300 ms later, and only if initData has already built the
		// handler.
		if (null != mHandler) {
			mHandler.sendEmptyMessageDelayed(Constants.MORE_STORY_REQUEST, 300);
		}
	}
	
	@Override
	protected final int setLayoutId() {
		return R.layout.activity_more_story;
	}
	
	@Override
	protected final void initData() {
		super.initData();
		mHandler = new WeakHandler(mCallback);
		// Either extra may be absent; a null category is caught later by getMoreStoryFromService,
		// which then only ends the refresh.
		mCategoryDatas = (CategoryDatas) getIntent().getSerializableExtra("categoryDataIntent");
		mHomeMenuDatas = (HomeMenuDatas) getIntent().getSerializableExtra("homeMenuData");
		mMoreProgramList = new ArrayList<ProgramList>();
		
	}
	
	@SuppressLint("WrongViewCast")
	@Override
	protected final void initView() {
		super.initView();
		mBackImageView = (ImageView) findViewById(R.id.iv_back_more_story);
		mStroyGridView = (PullToRefreshGridView) findViewById(R.id.gridview_more_story);
		mVolumeView = (VolumeView) findViewById(R.id.volume_play_more_story);
		mVolumeView.setPlaying(false);
	}
	
	@Override
	protected final void setListener() {
		super.setListener();
		mBackImageView.setOnClickListener(this);
		mStroyGridView.setOnRefreshListener(this);
		mStroyGridView.setOnItemClickListener(this);
	}
	
	private Handler.Callback mCallback = new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// After onDestroy the handler is null, so a stray message is swallowed here.
			if (null == mHandler) {
				return true;
			}
			switch (msg.what) {
			case Constants.MORE_STORY_REQUEST:
				//获取更多故事列表
				getMoreStoryFromService();
				break;

			case Constants.MORE_STORY_REQUEST_RESULT:
				// Closing the spinner first means it stops even when the reply fails to parse or
				// has a nonzero return code.
				mHandler.sendEmptyMessage(NO_MORE);
				Object obj = msg.obj;
				ProgramDatas data = JsonConverter.getProgramData((String) obj);
				if (data != null && "0".equals(data.getReturnCode()) && data.getList() != null) {
					mTotalNum = data.getTotalNum();
					mMoreProgramList.addAll(data.getList());
					// More remains only if this page was non-empty and the list is still short of
					// the server total. For example, with a total of 45 and 20 per page, the list
					// grows to 20, 40 and then 45, and the flag turns false on the third page. An
					// empty page also stops paging even if the total was never reached.
					mIsHaveMore = data.getList().size() > 0 && mMoreProgramList.size() < mTotalNum;
					if (!mIsHaveMore) modifyRefreshRemind();
					refreshGridView();
				}
				break;
			case NO_MORE:
				if (null != mStroyGridView) {
					mStroyGridView.onRefreshComplete();
				}
				break;
			default:
				break;
			}
			return false;
		}
	};

	/**
	 * Sets all three labels of the bottom (pull-up) loading layout only, so further pulls show the
	 * no-more text.
	 */
	private void modifyRefreshRemind() {
		mStroyGridView.getLoadingLayoutProxy(false, true).
		setPullLabel(getResources().getString(R.string.no_more_resource));
		mStroyGridView.getLoadingLayoutProxy(false, true).
		setRefreshingLabel(getResources().getString(R.string.no_more_resource));
		mStroyGridView.getLoadingLayoutProxy(false, true).
		setReleaseLabel(getResources().getString(R.string.no_more_resource));
	}
	
	/**
	 * The first page creates the adapter and attaches it; later pages hand the same growing list
	 * back through notifyNewData.
	 */
	private void refreshGridView() {
		if (null != mMoreProgramAdapter) {
			mMoreProgramAdapter.notifyNewData(mMoreProgramList);						
		} else {
			mMoreProgramAdapter = new TopicContentAdapter(this, mMoreProgramList, 
					R.layout.more_program_grid_item, mStroyGridView, 2);
			mStroyGridView.setAdapter(mMoreProgramAdapter);					
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back_more_story:
			finish();
			break;
		default:
			break;
		}
	}

	private void getMoreStoryFromService() {
		if (!NetworkUtil.checkNetState(this)) {
			if (null != mHandler) mHandler.sendEmptyMessage(NO_MORE);
			return;
		}
		
		if (!NetworkUtil.checkNetState(this)) {
			if (null != mHandler) mHandler.sendEmptyMessage(NO_MORE);
			return;
		}

		if (null == mCategoryDatas || StringUtil.isNull(mCategoryDatas.getProgramListUrl())) {
			if (null != mHandler) mHandler.sendEmptyMessage(NO_MORE);
			return;
		}
		
		// The offset is the number of items already loaded, so with 40 loaded the request asks for
		// 20 items starting at 40.
		int start = null == mMoreProgramList ? 
					0 : mMoreProgramList.size();
		// String.format fills start and total and passes a literal %s into the usertoken slot,
		// which CommonUtil.getTokenUrl then receives.
		String url = CommonUtil.getTokenUrl(String.format(CommonUtil.getBaseFormatUrl(mCategoryDatas.getProgramListUrl(),
				"usertoken=%1$s&start=%2$d&total=%3$d&isGetImgList=1&type=AndroidMobile"), "%s", start, 20));
		new HttpRequest.Builder().tag(TAG).url(url).build().get(String.class, new Listener<String>() {
			@Override
			public void onSuccess(String result) {
				// The reply may arrive after onDestroy; the null check keeps it from posting to a
				// discarded handler.
				if (mHandler != null) {
					Message message = mHandler.obtainMessage();
					message.what = Constants.MORE_STORY_REQUEST_RESULT;
					message.obj = result;
					mHandler.sendMessage(message);
				}
			}

			@Override
			public void onError(Throwable throwable) {
				if (null != mHandler) mHandler.sendEmptyMessage(NO_MORE);
			}
		});
	}

	@Override
	public void onRefresh(PullToRefreshBase refreshView) {
		// When paging is over, the request is skipped, but the delayed NO_MORE still closes the
		// spinner that the pull opened.
		if (null != mMoreProgramList && mIsHaveMore) {
			getMoreStoryFromService();
		} else {
			if (null != mHandler) {
				mHandler.sendEmptyMessageDelayed(NO_MORE, 500);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (null != mVolumeView) {
			mVolumeView.destory();
		}
		if (null != mHandler) {
			// Removing every pending message, including a delayed first request, before nulling
			// the handler stops any callback from running on a finished activity.
			mHandler.removeCallbacksAndMessages(null);
			mHandler = null;
		}

		RetrofitClient.getInstance().cancel(TAG);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The pull-to-refresh grid hands on the clicks of its inner grid, whose id is R.id.gridview.
		switch (parent.getId()) {
		case R.id.gridview:
			if (!NetworkUtil.checkNetState(this)) {
				toastHelper.ShowToast(R.string.network_invalid);
				return;
			}
			super.openProgram(mHomeMenuDatas, mCategoryDatas, mMoreProgramList, position, mTotalNum);
			break;

		default:
			break;
		}
	}
}
