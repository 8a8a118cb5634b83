/*
 * Shows the user's purchased programs in a pull-to-refresh grid, loaded page by page from a server
 * order list. initData creates the list and handler and requests the first page. Each request uses
 * the current list size as its start offset. The WeakHandler callback parses the response on the
 * main thread, appends the orders and refreshes the adapter. A tap passes network and double-tap
 * checks, turns the order into ProgramInfoData and opens PaySeriesActivity. onDestroy clears the
 * handler and cancels the tagged request.
 */
package com.mimelor.listenxiaoyustory.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.common.commontool.util.NetworkUtil;
import com.common.commontool.util.StringUtil;
import com.mimelor.listenxiaoyustory.BaseActivity;
import com.mimelor.listenxiaoyustory.R;
import com.mimelor.listenxiaoyustory.adapter.BoughtInfoAdapter;
import com.mimelor.listenxiaoyustory.common.Constants;
import com.mimelor.listenxiaoyustory.common.WeakHandler;
import com.mimelor.listenxiaoyustory.datas.ImageList;
import com.mimelor.listenxiaoyustory.datas.OrderList;
import com.mimelor.listenxiaoyustory.datas.OrderProductDatas;
import com.mimelor.listenxiaoyustory.datas.ProgramInfoData;
import com.mimelor.listenxiaoyustory.localdb.IndexDB;
import com.mimelor.listenxiaoyustory.tools.JsonConverter;
import com.mimelor.listenxiaoyustory.util.CommonUtil;
import com.mimelor.retrofit.HttpRequest;
import com.mimelor.retrofit.RetrofitClient;
import com.mimelor.retrofit.interfaces.Listener;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * 购买服务界面
 */
public class BoughtActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
		PullToRefreshBase.OnRefreshListener<GridView> {
	private static final String TAG = "BoughtActivity";
	/**
	 * 页面条目总数
	 */
	private int mTotalNum = 0;
	/**
	 * 请求条目数量
	 */
	private static final int PAGE_NUMBER = 20;
	/**
	 * 已购买
	 */
	private static final int ORDER = 1;
	/**
	 * 未购买
	 */
	private static final int NOT_ORDER = 0;
	/**
	 * 快速点击间隔时间
	 */
	private static final int CLICK_TIME = 400;
	/**
	 * Time of the last accepted item click, compared against CLICK_TIME.
	 */
	private long mLastClictTime = 0;
	/**
	 * 主线程handler
	 */
	private WeakHandler mHandler = null;
	/**
	 * 返回按钮
	 */
	private ImageView mBack = null;
	/**
	 * 已购买节目列表
	 */
	private PullToRefreshGridView mBoughtGridView = null;
	/**
	 * 已购买的索引数据
	 */
	private List<OrderList> mOrderLists = null;
	/**
	 * 已购买节目适配器
	 */
	private BoughtInfoAdapter mBoughtInfoAdapter = null;
	/**
	 * 无结果布局
	 */
	private LinearLayout mNoResultLayout = null;

	@Override
	protected final int setLayoutId() {
		return R.layout.activity_bought;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// pageTag is a BaseActivity field, set to this screen's TAG.
		pageTag = TAG;
	}

	/**
	 * 初始化数据
	 */
	@Override
	protected final void initData() {
		
		super.initData();
		mOrderLists = new ArrayList<OrderList>();
		// The handler must exist before the request so the network callbacks have somewhere to
		// post.
		mHandler = new WeakHandler(mCallback);
		getOrderProductFromService();
	}

	/**
	 * 初始化
	 */
	@Override
	protected final void initView() {
		super.initView();
		mBack = (ImageView) findViewById(R.id.img_back);
		mBoughtGridView = (PullToRefreshGridView) findViewById(R.id.bought_refresh_gridView);
		mNoResultLayout = (LinearLayout) findViewById(R.id.layout_noresult);
		// Stays hidden until a response yields nothing while no orders have been loaded.
		mNoResultLayout.setVisibility(View.GONE);
	}

	/**
	 * 控件点击事件
	 */
	@Override
	protected final void setListener() {
		super.setListener();
		mBack.setOnClickListener(this);
		mBoughtGridView.setOnItemClickListener(this);
		mBoughtGridView.setOnRefreshListener(this);
	}

	/**
	 * 控件点击回调
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.img_back) {
			finish();
		}
	}

	/**
	 * 节目点击回调
	 */
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long arg3) {
		if (!NetworkUtil.checkNetState(this)) {
			toast.ShowToast(R.string.network_invalid);
			return;
		}
		long clictTime = System.currentTimeMillis();
		// Debounce: with an accepted click at 1000 ms, a click at 1300 ms (300 < 400) is ignored
		// and the timestamp is not updated, so the window runs from the last accepted click.
		if (clictTime - mLastClictTime < CLICK_TIME)
			return;
		else
			mLastClictTime = clictTime;
		enterPaySeriesActivity(position);
	}

	/**
	 * 刷新回调
	 */
	@Override
	public void onRefresh(PullToRefreshBase<GridView> refreshView) {
		// The request is skipped only when the list is null or holds more than mTotalNum; when the
		// size equals mTotalNum a request is still sent.
		if(mOrderLists == null || mOrderLists.size() > mTotalNum) {
			mBoughtGridView.onRefreshComplete();
			return;
		}
		getOrderProductFromService();
	}
	
	/**
	 * 加载已经购买的节目列表集合
	 */
	private void getOrderProductFromService() {

        IndexDB indexDB = new IndexDB(this);
		// Returns without a request when IndexDB has no "getOrdersUrl" entry.
		String url = indexDB.queryBykey("getOrdersUrl");
		if (StringUtil.isNull(url)) {
			return;
		}
		// Paging offset: after two full pages of 20, start is 40.
		int start = 0;
		if(mOrderLists != null) {
			start = mOrderLists.size();
		}
		// %1$s receives the literal "%s", leaving that placeholder in the URL; start, PAGE_NUMBER
		// (20) and ORDER (1) fill the other fields.
		url = String.format(CommonUtil.getBaseFormatUrl(url,"usertoken=%1$s&start=%2$d&total=%3$d&state=%4$d&isGetImgList=1&iot_client_id=payCleint_xy&type=AndroidMobile")
 ,"%s",start,PAGE_NUMBER,ORDER);
		url = CommonUtil.getTokenUrl(url);
		
		// Any earlier request with this tag is cancelled, so only the latest page request can
		// deliver.
		RetrofitClient.getInstance().cancel(TAG);
		new HttpRequest.Builder().tag(TAG).url(url).build().get(String.class, new Listener<String>() {
			@Override
			public void onSuccess(String content) {
				// Responses are posted through the handler to reach the main thread; after
				// onDestroy nulls it, late responses are dropped.
				if(mHandler != null) {
					Message message = mHandler.obtainMessage();
					message.what = Constants.ORDER_PRODUCT_REQUEST;
					message.obj = content;
					mHandler.sendMessage(message);
				}
			}
			
			@Override
			public void onError(Throwable e) {
				if(mHandler != null) {
					mHandler.sendEmptyMessage(Constants.NO_MORE_RESOURCE);
				}
			}

		});
	}
	
	/**
	 * 处理主线程回调
	 */
	private Handler.Callback mCallback = new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// Messages arriving after teardown are ignored.
			if (mHandler == null) {
				return false;
			}
			switch (msg.what) {
			//请求已经购买数据成功
			case Constants.ORDER_PRODUCT_REQUEST: {
				// The pull indicator is stopped whatever the parse outcome.
				mBoughtGridView.onRefreshComplete();
				String result = (String) msg.obj;
				boolean isUpdateDataListSucess = updateOrderProgramList(result);
				if (isUpdateDataListSucess) {
					refreshGridView();
					((GridView)mBoughtGridView.getRefreshableView()).smoothScrollToPosition(((GridView)mBoughtGridView.getRefreshableView()).getLastVisiblePosition()+1);
				} else {
					// The no-result layout appears only when nothing has ever been loaded, not
					// when a later page is empty.
					if(mOrderLists == null || mOrderLists.size() <= 0) {
						mNoResultLayout.setVisibility(View.VISIBLE);
					}
				}
			}
				break;
			//请求已经购买数据失败
		case Constants.NO_MORE_RESOURCE:
			mBoughtGridView.onRefreshComplete();
			break;
			}
			return true;
		}
	};

	/**
	 * 解析将获取的已购买节目json数据
	 */
	private boolean updateOrderProgramList(String result) {
		OrderProductDatas datas = JsonConverter.getOrderProductDatas(result);
		// Three outcomes. A non-empty page is appended and sets the total. An empty page sets the
		// total to the loaded count and returns false. A null or list-less result changes nothing.
		// Example: total 45 arriving as pages of 20, 20 and 5 reaches size 45 on the third page,
		// which switches the labels.
		if(datas != null && datas.getOrderList() != null && datas.getOrderList().size() > 0) {
			mTotalNum = datas.getTotalNum();
			for(int i = 0; i < datas.getOrderList().size(); i++) {
				mOrderLists.add(datas.getOrderList().get(i));
			}
			if(mOrderLists.size() == mTotalNum) {
				setNoresource();
			}
			return true;
		}
		else if(datas != null && datas.getOrderList() != null && datas.getOrderList().size() == 0) {
			mTotalNum = mOrderLists.size();
			setNoresource();
		}
		return false;
	}
	
	/**
	 * 修改刷新提示信息
	 */
	private void setNoresource() {
		// Sets all three labels of the end loading layout to the no-more text; nothing here resets
		// them.
		mBoughtGridView.getLoadingLayoutProxy(false, true).setPullLabel(this.getResources().getString(R.string.no_more_resource));
		mBoughtGridView.getLoadingLayoutProxy(false, true).setRefreshingLabel(this.getResources().getString(R.string.no_more_resource));
		mBoughtGridView.getLoadingLayoutProxy(false, true).setReleaseLabel(this.getResources().getString(R.string.no_more_resource));
	}
	
	/**
	 * 刷新已购买列表
	 */
	private void refreshGridView() {
		// The adapter is created on the first successful page; later pages pass the same list to
		// notifyNewData.
		if (mBoughtInfoAdapter == null) {
			mBoughtInfoAdapter = new BoughtInfoAdapter(this, mOrderLists,R.layout.bought_iem);
			mBoughtGridView.setAdapter(mBoughtInfoAdapter);
		} else
			mBoughtInfoAdapter.notifyNewData(mOrderLists);
	}

	/**
	 * 点击跳转节目播放详情
	 */
	private void enterPaySeriesActivity(int position) {
		// Guards against positions beyond the loaded orders.
		if (mOrderLists == null || mOrderLists.size() <= position) {
			return;
		}
		ProgramInfoData programInfoData = getProgramInfoData(mOrderLists.get(position));
		if(programInfoData == null) {
			return;
		}
		// Only items with media type 1 and type 1 open; type comes from the order's contenttype.
		// Any other item does nothing.
		if(programInfoData.getMediaType() != 1 || programInfoData.getType() != 1) {
			return ;
		}
		
		Intent intent = new Intent();
		intent.setClass(this, PaySeriesActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("programInfoData", programInfoData);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * 将索引数据封装为节目详情类
	 */
	private ProgramInfoData getProgramInfoData(OrderList orderData) {
		if (orderData == null) {
			return null;
		}
		ProgramInfoData programInfoData = new ProgramInfoData();
		programInfoData.setParentId(orderData.getCategoryid());
		programInfoData.setParentName(orderData.getCategoryName());
		programInfoData.setParentImageUrl(null);
		programInfoData.setVideoId(orderData.getContentid());
		programInfoData.setVideoName(orderData.getName());
		programInfoData.setVideoImageUrl(orderData.getImageUrl());
		//单集
		if (orderData.getContenttype() == 2) {
			programInfoData.setCompilationId(-1);
			programInfoData.setCompilationName("");
			programInfoData.setCompilationImage(null);
		}
		//非单集
		else {
			programInfoData.setCompilationId(orderData.getContentid());
			programInfoData.setCompilationName(orderData.getName());
			programInfoData.setCompilationImage(orderData.getImageUrl());
		}
		
		programInfoData.setType(orderData.getContenttype());
		programInfoData.setMediaType(orderData.getMediaType());
		programInfoData.setDetailUrl(orderData.getDetailUrl());
		programInfoData.setFree(2);
		programInfoData.setProductprice(orderData.getPrice());
		// Defaults to imageUrl, but a non-empty imageList overrides it with the first entry of
		// type 4, or with null when no entry has type 4.
		programInfoData.setRecommendImgUrl(orderData.getImageUrl());

		List<ImageList> imageList = orderData.getImageList();
		if(imageList != null && imageList.size() > 0) {
			String url = null;
			for(int i = 0; i < imageList.size(); i++) {
				if(imageList.get(i).getType() == 4) {
					url = imageList.get(i).getFileurl();
					break;
				}
			}
			programInfoData.setRecommendImgUrl(url);
			
		}
		
		return programInfoData;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mHandler != null) {
			// Drops queued messages and nulls the handler, so callbacks from requests still in
			// flight stop at their null checks.
			mHandler.removeCallbacksAndMessages(null);
			mHandler = null;
		}
		// Cancels any request still in flight under this screen's tag.
		RetrofitClient.getInstance().cancel(TAG);
	}

}
