/*
 * Shows a paged grid of programs for one category passed in through the Intent, loading PAGE_NUM
 * items per request from the category's program list URL. Each request uses the current list size
 * as its start offset. Results, failures and refresh endings are routed as messages through a
 * WeakHandler into mCallback, which appends each page to mProgramLists. The adapter and
 * openProgram share that list, and pull-up loads the next page until the list reaches mTotalNum.
 * Touch dispatch drives the go-top badge (visible and total counts), EventBus updates mark a paid
 * program, and onDestroy drops the handler and cancels tagged requests.
 */
package com.mimelor.listenxiaoyustory.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.commontool.util.NetworkUtil;
import com.common.commontool.util.StringUtil;
import com.mimelor.listenxiaoyustory.BaseProgramActivity;
import com.mimelor.listenxiaoyustory.ProApplication;
import com.mimelor.listenxiaoyustory.R;
import com.mimelor.listenxiaoyustory.adapter.TopicContentAdapter;
import com.mimelor.listenxiaoyustory.common.Constants;
import com.mimelor.listenxiaoyustory.common.WeakHandler;
import com.mimelor.listenxiaoyustory.datas.CategoryDatas;
import com.mimelor.listenxiaoyustory.datas.Charge;
import com.mimelor.listenxiaoyustory.datas.HomeMenuDatas;
import com.mimelor.listenxiaoyustory.datas.ProgramDatas;
import com.mimelor.listenxiaoyustory.datas.ProgramInfoData;
import com.mimelor.listenxiaoyustory.datas.ProgramList;
import com.mimelor.listenxiaoyustory.tools.JsonConverter;
import com.mimelor.listenxiaoyustory.tools.MsgEventBus;
import com.mimelor.listenxiaoyustory.util.CommonUtil;
import com.mimelor.listenxiaoyustory.util.MobclickUtil;
import com.mimelor.listenxiaoyustory.widget.GoTopImage;
import com.mimelor.listenxiaoyustory.widget.VolumeView;
import com.mimelor.retrofit.HttpRequest;
import com.mimelor.retrofit.RetrofitClient;
import com.mimelor.retrofit.interfaces.Listener;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 分类界面
 */
public class SortActivity extends BaseProgramActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, Constants,
		PullToRefreshBase.OnRefreshListener<GridView> {

	/**
	 * Also used as the HTTP request tag, so cancel(TAG) drops any in-flight list request for this
	 * screen.
	 */
	public static final String TAG = "SortActivity";
	// 每次请求20个
	private static final int PAGE_NUM = 20;
	// 防止连点阀值
	private static final int CLICK_TIME = 400;

	private ProApplication mProApplication = null;

	// 跳转传递过来的传递过来的数据
	private HomeMenuDatas mHomeMenuDatas = null;
	private ImageView mBackIv = null;
	private TextView mTitleNameTv = null;
	private VolumeView mVolumeView = null;
	private GoTopImage mGoTopImage = null;
	private PullToRefreshGridView mSortRefreshGridView = null;
	private RelativeLayout mLayout = null;

	// 当前分页点击分类
	private CategoryDatas mCategoryDatas = null;
	// 更多故事列表，从服务器返回数据保存
	private List<ProgramList> mProgramLists = null;

	// 当前选中次级标签下的总数（最终与mProgramLists的大小保持一致）
	private int mTotalNum = 0;
	// 用于显示当前记录的条数和总条数，以及计算GoToTop的位置
	private int count = 0;
	private String StrCount = null;
	private String StrTotalCount = null;
	/**
	 * Scroll offset in pixels past which the go-top button appears: item height times rows per
	 * page, with integer division, e.g. item height 300 and 3 columns gives 300 * (20 / 3) = 1800.
	 */
	private int mShowNumLocation = 0;
	// 更多节目适配器
	private TopicContentAdapter mMoreProgramAdapter = null;
	/**
	 * Null until initData runs and again after onDestroy; every send checks it, and the callback
	 * ignores messages once it is null.
	 */
	private WeakHandler mHandler = null;
	// 记录最后一次点击的时间
	private long mLastClictTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pageTag = TAG;
		messageWhat = SORT_ACTIVITY;
		// 绑定服务
		super.bindAudioService();
		EventBus.getDefault().register(this);

		// The first page is only requested if initData has already created the handler; otherwise
		// no initial load is scheduled here.
		if (mHandler != null) {
			mHandler.sendEmptyMessageDelayed(PROGRAM_REQUEST, 200);
		}
	}

	@Override
	protected final void initView() {
		super.initView();
		mBackIv = (ImageView) findViewById(R.id.iv_back_sort);
		mTitleNameTv = (TextView) findViewById(R.id.tv_sort_name);
		mVolumeView = (VolumeView) findViewById(R.id.volume_play_sort);
		mGoTopImage = (GoTopImage) findViewById(R.id.goto_top_sort);
		mLayout = (RelativeLayout) findViewById(R.id.rl_layout_id);
		mSortRefreshGridView = (PullToRefreshGridView) findViewById(R.id.pull_refresh_sort_content);

		// 页面加载时设置播放为停止状态
		mVolumeView.setPlaying(false);

	}

	@Override
	protected final void initData() {
		super.initData();

		// 获取Application
		mProApplication = ProApplication.getInstance();
		// All network outcomes are posted to this handler, so list and view updates happen in
		// mCallback rather than in the HTTP listener.
		mHandler = new WeakHandler(mCallback);

		// 获取点击的次级分类
		mCategoryDatas = (CategoryDatas) getIntent().getSerializableExtra(
				"categoryDataIntent");
		// 获取首页传递过来的数据
		mHomeMenuDatas = (HomeMenuDatas) getIntent().getSerializableExtra(
				"homeMenuData");

		// Starts empty; its size is the start offset of the next page request.
		mProgramLists = new ArrayList<ProgramList>();

		// 友盟统计
		MobclickUtil.addMobclick(context, "story_sort_event_id",
				mHomeMenuDatas.getName() + "2131558727",
				mCategoryDatas.getName());

	}

	@Override
	protected final void setListener() {
		super.setListener();
		mBackIv.setOnClickListener(this);
		mVolumeView.setOnClickListener(this);
		mSortRefreshGridView.setOnItemClickListener(this);
		mGoTopImage.setOnClickListener(this);
		mSortRefreshGridView.setOnRefreshListener(this);
	}

	@Override
	protected final void updateVolumeView(boolean isPlaying) {
		if (mVolumeView != null) {
			mVolumeView.setPlaying(isPlaying);
		}
	}

	/**
	 * @Description: 当前分类详情的界面更新节目列表
	 */
	private void getProgramListFromServers() {
		// 判断网络状态
		if (!NetworkUtil.checkNetState(this)) {
			// Even when offline, NO_MORE_RESOURCE is sent so an active pull-up spinner is closed.
			toastHelper.ShowToast(R.string.network_invalid);
			if (mHandler != null) {
				mHandler.sendEmptyMessage(NO_MORE_RESOURCE);
			}
			return;
		}
		if (mCategoryDatas == null
				|| StringUtil.isNull(mCategoryDatas.getProgramListUrl())) {
			if (mHandler != null) {
				mHandler.sendEmptyMessage(NO_MORE_RESOURCE);
			}
			return;
		}
		mTitleNameTv.setText(mCategoryDatas.getName());

		// 获取当前gridview中数据的条数
		int size = mProgramLists == null ? 0 : mProgramLists.size();
		// Formatting fills start and total and writes a literal %s back into the usertoken slot,
		// leaving that placeholder for getTokenUrl.
		String videosUrl = String.format(
				CommonUtil.getBaseFormatUrl(mCategoryDatas.getProgramListUrl(),
						"usertoken=%1$s&start=%2$d&total=%3$d&isGetImgList=1&type=AndroidMobile"),
				"%s", size, PAGE_NUM);
		String Url = CommonUtil.getTokenUrl(videosUrl);
		// Cancelling by tag first means a new pull-up replaces any list request still pending, so
		// at most one is outstanding.
		RetrofitClient.getInstance().cancel(TAG);
		new HttpRequest.Builder().tag(TAG).url(Url).build()
				.get(String.class, new Listener<String>() {
					@Override
					public void onSuccess(String result) {
						if (mHandler != null) {
							Message message = mHandler.obtainMessage();
							message.what = PROGRAM_REQUEST_RESULT;
							message.obj = result;
							mHandler.sendMessage(message);
						}
					}

					@Override
					public void onError(Throwable e) {
						if (mHandler != null) {
							mHandler.sendEmptyMessage(NO_MORE_RESOURCE);
						}
					}
				});
	}

	/**
	 * 处理更多节目列表为异步加载更多提供的列表
	 * 
	 * @param responseInfo
	 * @return boolean true,刷新 false，不刷新
	 */
	private boolean updateMoreProgramList(String responseInfo) {
		// Returns true only for a non-empty page with return code "0"; the caller rebuilds the
		// grid only then.
		if (StringUtil.isNull(responseInfo)) {
			return false;
		}
		ProgramDatas data = JsonConverter.getProgramData(responseInfo);
		if (data == null || !("0".equals(data.getReturnCode()))) {
			// 解析失败
			return false;
		}
		// 解析成功
		if (data != null && data.getList() != null && data.getList().size() > 0) {

			// The total is taken from the first successful page only; later pages cannot change
			// it.
			if (mTotalNum == 0) {
				mTotalNum = data.getTotalNum();
			}
			mProgramLists.addAll(data.getList());

			// With a total of 45, the pages bring the size to 20, 40, then 45, and only the third
			// page switches the footer text.
			if (mProgramLists.size() == mTotalNum) {
				modifyRefreshRemind();
			}
			return true;
		} else if (data != null && data.getList() != null
				&& data.getList().size() == 0) {
			// An empty page is also treated as the end of the list.
			modifyRefreshRemind();
			return false;
		} else {
			return false;
		}
	}

	/**
	 * @Description: 修改下拉刷新提示语
	 */
	private void modifyRefreshRemind() {
		// The (false, true) proxy targets only the pull-up footer; setting all three labels to the
		// same text keeps it showing "no more" in every drag state.
		mSortRefreshGridView
				.getLoadingLayoutProxy(false, true)
				.setPullLabel(
						getResources()
								.getString(R.string.no_more_resource));
		mSortRefreshGridView
				.getLoadingLayoutProxy(false, true)
				.setRefreshingLabel(
						getResources()
								.getString(R.string.no_more_resource));
		mSortRefreshGridView
				.getLoadingLayoutProxy(false, true)
				.setReleaseLabel(
						getResources()
								.getString(R.string.no_more_resource));
	}

	/** 首次更新更多节目列表或者异步加载更多时更新更多节目列表 */
	private void refrechGridView() {

		// The adapter is created on the first successful page and bound to the same list object;
		// later pages only notify it.
		if (mMoreProgramAdapter == null) {
			mMoreProgramAdapter = new TopicContentAdapter(this,
					mProgramLists, R.layout.more_program_grid_item,
					mSortRefreshGridView, 2);
			mSortRefreshGridView.setAdapter(mMoreProgramAdapter);
		} else {
			mMoreProgramAdapter.notifyNewData(mProgramLists);
		}
		// Recomputed after each page because the grid's item height and column count are only
		// known once items are laid out.
		mShowNumLocation = CommonUtil.getGridViewItemHeight(
				getApplicationContext(),
				(GridView) (mSortRefreshGridView.getRefreshableView()))
				* (PAGE_NUM / (((GridView) (mSortRefreshGridView
						.getRefreshableView())).getNumColumns()));
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_back_sort:// 返回
			finish();
			break;

		case R.id.volume_play_sort:// 音量播放（进入播放界面）
			super.openAudioPlayer();
			break;
		case R.id.goto_top_sort:// 返回顶部
			((GridView) (mSortRefreshGridView.getRefreshableView()))
					.smoothScrollToPositionFromTop(0, 0);
			// After scrolling to the top, the button is animated with false and its icon swapped
			// back.
			CommonUtil.startAppearanceAnimation(this, mGoTopImage, false);
			mGoTopImage.setImgResourse(R.mipmap.icon_top2);
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// 判断网络状态
		if (!NetworkUtil.checkNetState(this)) {
			toastHelper.ShowToast(R.string.network_invalid);
			return;
		}
		long currentTime = System.currentTimeMillis();
		// Clicks within 400 ms of the last accepted click are ignored; the timestamp only advances
		// on accepted clicks, and offline clicks return before it is touched.
		if (currentTime - mLastClictTime < CLICK_TIME) {// 防止重复点击
			return;
		}
		mLastClictTime = currentTime;
		// The position indexes mProgramLists directly, and the whole loaded list is passed along
		// with the server total.
		super.openProgram(mHomeMenuDatas, mCategoryDatas, mProgramLists,
				position, mTotalNum);
	}

	/**
	 * @Description: 网络请求回调
	 */
	private Handler.Callback mCallback = new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Messages already queued when onDestroy clears the handler are dropped here.
			if (mHandler == null) {
				return true;
			}
			switch (msg.what) {
			case PROGRAM_REQUEST:// 请求节目列表
				getProgramListFromServers();
				break;
			case PROGRAM_REQUEST_RESULT:// 收到节目列表
				// The spinner is ended before parsing, so it closes whatever the parse result is.
				mHandler.sendEmptyMessage(NO_MORE_RESOURCE);
				String responseInfo = (String) msg.obj;
				boolean flag = updateMoreProgramList(responseInfo);
				if (flag) {
					refrechGridView();
				}
				break;
			case NO_MORE_RESOURCE:// 结束刷新
				mSortRefreshGridView.onRefreshComplete();
				break;
			default:
				break;
			}
			// Returning false lets the handler's own handleMessage run as well, per
			// Handler.Callback.
			return false;
		}
	};

	@Override
	public void onRefresh(PullToRefreshBase refreshView) {
		// While mTotalNum is still 0, for example after a failed first load, pull-up requests the
		// first page again instead of only closing the spinner.
		if (mProgramLists == null
				|| (mTotalNum > 0 && mProgramLists.size() >= mTotalNum)) {

			// When everything is loaded or there is no list, no request is made and the spinner is
			// closed 500 ms later.
			if (mHandler != null) {
				mHandler.sendEmptyMessageDelayed(NO_MORE_RESOURCE, 500);
			}
			return;
		}
		getProgramListFromServers();
	}

	/**
	 * 获取ScrollY的值
	 */
	private int getScrollY() {
		// Estimates the scroll offset from the first visible child, e.g. height 300, first visible
		// position 12 and top -50 give 300 * 12 + 50 = 3650.
		View c = (((GridView) mSortRefreshGridView.getRefreshableView()))
				.getChildAt(0);
		if (c == null) {
			return 0;
		}
		int firstVisiblePosition = (((GridView) mSortRefreshGridView
				.getRefreshableView())).getFirstVisiblePosition();
		int top = c.getHeight() * firstVisiblePosition - c.getTop();
		return top;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (mGoTopImage != null) {
			if (ev.getAction() == MotionEvent.ACTION_DOWN
					|| ev.getAction() == MotionEvent.ACTION_MOVE) {
				mGoTopImage.setImgResourse(R.mipmap.pagenumber_bg);
				if (mSortRefreshGridView != null) {
					count = ((GridView) (mSortRefreshGridView
							.getRefreshableView()))
							.getLastVisiblePosition() + 1;
					// Fallback threshold used before any page has been laid out.
					if (mShowNumLocation <= 0) {
						mShowNumLocation = 3500;
					}
					if (getScrollY() < mShowNumLocation) {
						mGoTopImage.setVisibility(View.GONE);

					} else {
						mGoTopImage.setVisibility(View.VISIBLE);
						AlphaAnimation alphaAnimation = new AlphaAnimation(0,
								1);
						mGoTopImage.startAnimation(alphaAnimation);
					}
				}
				// Counts above 999 are shown in whole thousands, e.g. 1234 becomes "1k"; count
				// itself is overwritten with the divided value.
				if (count <= 999) {
					StrCount = String.valueOf(count);
				} else {
					count = count / 1000;
					StrCount = String.valueOf(count) + "k";
				}

				if (mTotalNum <= 999) {
					StrTotalCount = String.valueOf(mTotalNum);
				} else {
					StrTotalCount = String.valueOf(mTotalNum / 1000) + "k";
				}
				mGoTopImage.setText1(StrCount);
				mGoTopImage.setText2(StrTotalCount);
			} else if (ev.getAction() == MotionEvent.ACTION_UP) {
				mGoTopImage.setImgResourse(R.mipmap.icon_top);
				mGoTopImage.setTextGone();
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * EventBus数据传递通知
	 * 
	 * @param msgEventBus
	 */
	public void onEventMainThread(MsgEventBus msgEventBus) {
		if (msgEventBus == null) {
			return;
		}
		String type = msgEventBus.getType();
		switch (type) {
		case "updatePayProgramInfo":
			ProgramInfoData payPrograminfoData = msgEventBus.getData();
			if (mMoreProgramAdapter != null && mProgramLists != null) {
				for (int i = 0; i < mProgramLists.size(); i++) {
					// Only the first program with a matching id is handled; the loop stops there
					// even if that program has no charge entry.
					if (mProgramLists.get(i).getId() == payPrograminfoData
							.getVideoId()) {
						if (mProgramLists.get(i).getCharge() != null
								&& mProgramLists.get(i).getCharge().size() > 0) {
							((Charge) mProgramLists.get(i).getCharge().get(0)).setFree(2);
							mMoreProgramAdapter.notifyNewData(mProgramLists);
						}
						break;
					}
				}
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mVolumeView != null) {
			// 注销图标以及相关的动画
			mVolumeView.destory();
		}
		EventBus.getDefault().unregister(this);
		// Clearing and nulling the handler makes late HTTP callbacks and queued messages no-ops,
		// and the tagged request is then cancelled.
		if (mHandler != null) {
			// 删除handler的所有消息，有效防止内存泄漏
			mHandler.removeCallbacksAndMessages(null);
			mHandler = null;
		}
		RetrofitClient.getInstance().cancel(TAG);
	}

	@Override
	protected final int setLayoutId() {
		return R.layout.activity_sort;
	}
}
