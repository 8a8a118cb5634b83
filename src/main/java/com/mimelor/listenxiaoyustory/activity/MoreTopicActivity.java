/*
 * Lists the sub-topics of a topic in a pull-to-refresh grid, fetched 15 at a time from the topic's
 * sub-category URL, and opens TopicSecondActivity for a tapped one. onCreate binds the audio
 * service and queues the first request through a WeakHandler. Each pull-up requests the next page
 * starting at the current list size, and the result message appends it and refreshes the adapter.
 * A page that is shorter than 15 or empty ends paging and switches the pull-up labels to the
 * no-more text. Every path ends with a NO_MORE message that closes the refresh spinner, and
 * onDestroy nulls the handler and cancels requests tagged TAG.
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
import com.mimelor.listenxiaoyustory.ProApplication;
import com.mimelor.listenxiaoyustory.R;
import com.mimelor.listenxiaoyustory.adapter.TopicReconmmandAdapter;
import com.mimelor.listenxiaoyustory.common.Constants;
import com.mimelor.listenxiaoyustory.common.WeakHandler;
import com.mimelor.listenxiaoyustory.datas.CategoryDatas;
import com.mimelor.listenxiaoyustory.datas.HomeMenuDatas;
import com.mimelor.listenxiaoyustory.tools.JsonConverter;
import com.mimelor.listenxiaoyustory.util.CommonUtil;
import com.mimelor.listenxiaoyustory.widget.VolumeView;
import com.mimelor.retrofit.HttpRequest;
import com.mimelor.retrofit.RetrofitClient;
import com.mimelor.retrofit.interfaces.Listener;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements Constants so that message ids such as CATEGORY_REQUEST are used unqualified.
 */
public class MoreTopicActivity extends BaseProgramActivity implements View.OnClickListener, 
	AdapterView.OnItemClickListener, Constants,PullToRefreshBase.OnRefreshListener{
	
	private static final String TAG = MoreTopicActivity.class.getSimpleName();

	/**
	 * Minimum gap in milliseconds between accepted item taps.
	 */
	private static final int CLICK_TIME = 400;

	private static final int NO_MORE = 5;
	
	/**
	 * Page size sent as total; a reply with fewer items is taken as the last page.
	 */
	private static final int PAGE_NUMBER = 15;
	/*标识还有更多的数据*/
	private boolean mIsHaveMore = true;
	
	private ProApplication mProApplication = null;
	private WeakHandler mHandler = null;

	//首页菜单数据
	private HomeMenuDatas mHomeMenuDatas = null;
	//主题数据
	private CategoryDatas mCategoryDatas = null;
	
	//推荐主题列表
	private List<CategoryDatas> mCategoryDatasList = null;
	
	//总数
	private int mTotalNum = 0;
	
	private ImageView mBackImageView = null;
	private PullToRefreshGridView mTopicGridView = null;
	private VolumeView mVolumeView = null;
	
	private TopicReconmmandAdapter mTopicReconmmandAdapter = null;
	
	//上次点击时间
	private long mLastClictTime = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tag = TAG;
		// Sets the id and binds the audio service before the first request is queued 300 ms later,
		// which happens only if initData has built the handler.
		messageWhat = MORE_TOPIC_ACTIVITY;
		super.bindAudioService();
		if (null != mHandler) {
			mHandler.sendEmptyMessageDelayed(CATEGORY_REQUEST, 300);
		}
	}
	
	@Override
	protected final int setLayoutId() {
		return R.layout.activity_more_topic;
	}
	
	@Override
	protected final void initData() {
		super.initData();
		mProApplication = ProApplication.getInstance();
		mHandler = new WeakHandler(mCallback);
		mCategoryDatas = (CategoryDatas) getIntent().getSerializableExtra("categoryDataIntent");
		mHomeMenuDatas = (HomeMenuDatas) getIntent().getSerializableExtra("homeMenuData");
		mCategoryDatasList = new ArrayList<CategoryDatas>();
		
	}
	
	@SuppressLint("WrongViewCast")
	@Override
	protected final void initView() {
		super.initView();
		mBackImageView = (ImageView) findViewById(R.id.iv_back_more_topic);
		mTopicGridView = (PullToRefreshGridView) findViewById(R.id.gridview_more_topic);
		mVolumeView = (VolumeView) findViewById(R.id.volume_play_more_topic);
		mVolumeView.setPlaying(false);
	}
	
	@Override
	protected final void setListener() {
		super.setListener();
		mBackImageView.setOnClickListener(this);
		mTopicGridView.setOnRefreshListener(this);
		mTopicGridView.setOnItemClickListener(this);
		mVolumeView.setOnClickListener(this);
	}
	
	@Override
	protected final void updateVolumeView(boolean isPlaying) {
		if (null != mVolumeView) {
			mVolumeView.setPlaying(isPlaying);
		}
	};
	
	private Handler.Callback mCallback = new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			if (null == mHandler) {
				return true;
			}
			switch (msg.what) {
			case CATEGORY_REQUEST:
				//获取精选主题的列表
				getFeaturedTopicsDataFromService();
				break;

			case CATEGORY_REQUEST_RESULT:
				// Closing the spinner first stops it even when the body parses to null.
				mHandler.sendEmptyMessage(NO_MORE);
				List<CategoryDatas> categoryDatas = JsonConverter.getCategoryDatas((String)msg.obj);
				if (null != categoryDatas) {
					if (categoryDatas.size() > 0) {
						// For example, with pages of 15, 15 and 7 items, the third page is short,
						// so paging stops once it is added and later pulls only close the spinner.
						// A null parse result leaves both the flag and the list unchanged, so the
						// next pull retries the same offset.
						if (categoryDatas.size() < PAGE_NUMBER) {
							modifyRefreshRemind();
							mIsHaveMore = false;
						}
						mCategoryDatasList.addAll(categoryDatas);
						refreshGridView();
					} else {
						modifyRefreshRemind();
						mIsHaveMore = false;
					}
				}
				break;
			case NO_MORE:
				if (null != mTopicGridView) {
					mTopicGridView.onRefreshComplete();
				}
				break;
			default:
				break;
			}
			return false;
		}
	};

	/**
	 * Changes only the bottom (pull-up) loading layout, whose pull, refreshing and release labels
	 * all become the no-more text.
	 */
	private void modifyRefreshRemind() {
		mTopicGridView.getLoadingLayoutProxy(false, true).
		setPullLabel(getResources().getString(R.string.no_more_resource));
		mTopicGridView.getLoadingLayoutProxy(false, true).
		setRefreshingLabel(getResources().getString(R.string.no_more_resource));
		mTopicGridView.getLoadingLayoutProxy(false, true).
		setReleaseLabel(getResources().getString(R.string.no_more_resource));
	}
	
	/**
	 * The first page creates and attaches the adapter; later pages pass the same growing list to
	 * notifyNewData.
	 */
	private void refreshGridView() {
		if (null != mTopicReconmmandAdapter) {
			mTopicReconmmandAdapter.notifyNewData(mCategoryDatasList);						
		} else {
			mTopicReconmmandAdapter = new TopicReconmmandAdapter(this, mCategoryDatasList, 
					R.layout.topic_reconmmand_grid_item);
			mTopicGridView.setAdapter(mTopicReconmmandAdapter);					
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back_more_topic:
			finish();
			break;
		case R.id.volume_play_more_topic:
			// The volume icon opens the player through the base class.
			super.openAudioPlayer();
			break;
		default:
			break;
		}
	}

	private void getFeaturedTopicsDataFromService() {
		if (!NetworkUtil.checkNetState(this)) {
			if (null != mHandler) {
				mHandler.sendEmptyMessage(NO_MORE);
			}
			return;
		}
		
		if (null == mCategoryDatas || StringUtil.isNull(mCategoryDatas.getSubCategoryUrl())) {
			if (null != mHandler) {
				mHandler.sendEmptyMessage(NO_MORE);
			}
			return;
		}
		
		// The offset equals the items already loaded; with 30 loaded, the request asks for 15
		// starting at 30.
		int start = null == mCategoryDatasList ? 
					0 : mCategoryDatasList.size();

		String urlTmp = CommonUtil.getBaseFormatUrl(mCategoryDatas.getSubCategoryUrl(), 
				"usertoken=%1$s&start=%2$d&total=%3$d&type=AndroidMobile");
		// The first format argument is a literal %s, so the usertoken slot stays a placeholder for
		// CommonUtil.getTokenUrl.
		String url = CommonUtil.getTokenUrl(String.format(urlTmp, "%s", start, PAGE_NUMBER));
		// Cancels what is still tagged TAG before sending, so a pull that overlaps an unfinished
		// request does not leave two replies appending the same offset.
		RetrofitClient.getInstance().cancel(TAG);
		new HttpRequest.Builder().tag(TAG).url(url).build().get(String.class, new Listener<String>() {
			@Override
			public void onSuccess(String result) {
				if (null != mHandler) {
					Message msg = mHandler.obtainMessage();
					msg.what = CATEGORY_REQUEST_RESULT;
					msg.obj=result;
					mHandler.sendMessage(msg);
				}
			}

			@Override
			public void onError(Throwable throwable) {
				if (null != mHandler) {
					mHandler.sendEmptyMessage(NO_MORE);
				}
			}
		});

	}

	@Override
	public void onRefresh(PullToRefreshBase refreshView) {
		if (null != mCategoryDatasList && mIsHaveMore) {
			getFeaturedTopicsDataFromService();
		} else {
			if (null != mHandler) {
				// With paging over, no request is sent, but the delayed NO_MORE still closes the
				// spinner that the pull opened.
				mHandler.sendEmptyMessageDelayed(NO_MORE, 500);
			}
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		if (!NetworkUtil.checkNetState(this)) {
			toast.ShowToast(R.string.network_invalid);
			return;
		}
		//当前点击的时间
		long nowClickTime = System.currentTimeMillis();
		// Taps less than 400 ms after the last accepted one are ignored. For example, with taps at
		// 1000 and 1300 ms the second is dropped, and because mLastClictTime is set only on
		// accepted taps, a third at 1450 ms is accepted.
		if (nowClickTime - mLastClictTime < CLICK_TIME) {
			return;
		}
		
		mLastClictTime = nowClickTime;
		
		// The bound check skips a position beyond the loaded list.
		if (null != mCategoryDatasList && mCategoryDatasList.size() > position) {
			super.startCategoryActivity(this, TopicSecondActivity.class, mCategoryDatasList.get(position), mHomeMenuDatas);
		}
	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (null != mVolumeView) {
			mVolumeView.destory();
		}
		if (null != mHandler) {
			// Removing every pending message before nulling the handler keeps a delayed request or
			// late reply from running on a finished activity.
			mHandler.removeCallbacksAndMessages(null);
			mHandler = null;
		}
		RetrofitClient.getInstance().cancel(TAG);
	}
}
