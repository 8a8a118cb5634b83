/*
 * Shows the user's saved collection items in a ViewPager with one page per home menu tab, a row of
 * up to four tab labels with a sliding indicator, a per-page edit mode and single or delete-all
 * removal. initData copies the server menu list (dropping a trailing "my" entry), opens the story
 * collection database and seeds each tab with an empty list. initView then labels the tabs and
 * builds the pager, and initFirstPage replaces the story tab's list with the database rows.
 * Deletes change both the database and the in-memory list, then post a message to mCallback, which
 * refreshes the current page's adapter and the empty-state layout. mCurrentPage indexes
 * mHomeMenuListTemp, mIsEditMap and the pager alike, so it must always be set before any of them
 * is read.
 */
package com.mimelor.listenxiaoyustory.activity;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.common.commontool.util.NetworkUtil;
import com.mimelor.listenxiaoyustory.BaseProgramActivity;
import com.mimelor.listenxiaoyustory.R;
import com.mimelor.listenxiaoyustory.adapter.CollectionPageAdapter;
import com.mimelor.listenxiaoyustory.adapter.ProgramInfoAdapter;
import com.mimelor.listenxiaoyustory.common.ServersParam;
import com.mimelor.listenxiaoyustory.common.WeakHandler;
import com.mimelor.listenxiaoyustory.datas.HomeMenuDatas;
import com.mimelor.listenxiaoyustory.datas.ProgramInfoData;
import com.mimelor.listenxiaoyustory.localdb.CollectionDB;
import com.mimelor.listenxiaoyustory.localdb.IndexDB;
import com.mimelor.listenxiaoyustory.util.StatusUtil;
import com.mimelor.listenxiaoyustory.widget.CustomAskDialog;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CollectionActivity extends BaseProgramActivity implements
		ViewPager.OnPageChangeListener, View.OnClickListener, CollectionPageAdapter.OnChannelItemClickListener,
		CollectionPageAdapter.OnRefreshListener {

	private static final String TAG = "CollectionActivity";

	/**
	 * Message codes posted to mHandler and dispatched in mCallback on the UI thread.
	 */
	private static final int REFRESH_VIEWPAGER = 100;
	private static final int EDIT_REFRESH_VIEWPAGER = 102;  // 编辑刷新viewpage
	private static final int EMPTY_COLLECTION = 101;  // 数据为空
	private TextView mTitleText = null;
	private LinearLayout mMenuLinearLayout = null;
	private TextView mMenuText1 = null;
	private TextView mMenuText2 = null;
	private TextView mMenuText3 = null;
	private TextView mMenuText4 = null;
	private TextView mCurrentMenuText = null;
	private ViewPager mViewPager = null;
	private ImageView mBackImageView = null;
	private ImageView mEditImageView = null;
	private RelativeLayout mTopLayout=null;
	private View mAnimView = null;
	/**
	 * Holds the window x of the first tab when the indicator was created, not a width; every
	 * translationX in animMenu is measured from it.
	 */
	private int mAnimViewInitWidth = 0;
	private LinearLayout mLayoutNoResult = null;
	private Button mBtnDelete = null;
	private LinearLayout mBackgroundLayout=null;
	
	/**
	 * The only database this activity opens; it stays null when no tab carries the story name, and
	 * getCollectionDB returns it only for that name.
	 */
	private CollectionDB mStoryCollectionDB = null;

	
	private List<HomeMenuDatas> mHomeMenuList = null;
	/**
	 * Copy of the server menu list whose positions match pager pages, menu labels and mIsEditMap
	 * keys; copying keeps the shared list in ServersParam unchanged when the last entry is
	 * removed.
	 */
	private List<HomeMenuDatas> mHomeMenuListTemp = null;
	
	/**
	 * Keyed by tab name; the same map object is handed to the adapter in initViewPager, and
	 * deletes edit the lists inside it in place.
	 */
	private Map<String, List<ProgramInfoData>> mProgramPageMap = null;
	private CollectionPageAdapter mViewPagerAdapter = null;
	private int mCurrentPage = 0;
	private RelativeLayout mMenuParentLayout = null;
	
	private WeakHandler mHandler = null;
	
    /**
     * Keyed by page index and filled with false for every tab in initData, so get(mCurrentPage)
     * unboxes a real value for any valid page.
     */
    private Map<Integer, Boolean> mIsEditMap = null;  // 编辑状态 true 可编辑，false为不可编辑
	
    @Override
	protected final int setLayoutId() {
		return R.layout.activity_collection;
	}
	
    @Override
	protected final void setStatus() {
    	StatusUtil.setUseStatusBarColor(this, 0X00000000, 0XFFFFFFFF);
    	StatusUtil.setSystemStatus(this, true, false);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pageTag = TAG;
	}
	
	@Override
	protected final void initView() {
		super.initView();
		mLayoutNoResult = (LinearLayout) findViewById(R.id.layout_noresult);
		mLayoutNoResult.setVisibility(View.GONE);
		mBtnDelete = (Button) findViewById(R.id.btn_delete);
		mTopLayout=(RelativeLayout) findViewById(R.id.top_title);
		mBackgroundLayout=(LinearLayout) findViewById(R.id.activity_collection);
		mBackImageView = (ImageView) findViewById(R.id.img_back);
		mEditImageView = (ImageView) findViewById(R.id.edit_imageView);
		mTitleText = (TextView) findViewById(R.id.txt_title);
		mMenuLinearLayout = (LinearLayout) findViewById(R.id.menu_layout);
		mMenuText1 = (TextView) findViewById(R.id.text1);
		mMenuText2 = (TextView) findViewById(R.id.text2);
		mMenuText3 = (TextView) findViewById(R.id.text3);
		mMenuText4 = (TextView) findViewById(R.id.text4);
		mViewPager = (ViewPager) findViewById(R.id.pager);
		mMenuParentLayout = (RelativeLayout) findViewById(R.id.parent_layout);
		// 目前默认第一个为选中项
		mCurrentMenuText = mMenuText1;
		// The label row shows only with two or more tabs; for each tab i, child i of the menu
		// layout is made visible and given that tab's name, while zero or one tab hides the whole
		// row. This reads mHomeMenuListTemp, so initData must have run first.
		if (mHomeMenuListTemp.size() != 1 && mHomeMenuListTemp.size() != 0) {
			if (mHomeMenuListTemp != null && mHomeMenuListTemp.size() > 0) {
				for (int i = 0; i < mHomeMenuListTemp.size(); i++) {
					mMenuLinearLayout.getChildAt(i).setVisibility(View.VISIBLE);
					((TextView) mMenuLinearLayout.getChildAt(i))
							.setText(mHomeMenuListTemp.get(i).getName());
				}
			}
		} else {
			mMenuParentLayout.setVisibility(View.GONE);
		}
		// On this first call mAnimView is still null, so animMenu only registers a layout listener
		// that builds the indicator once the labels have real sizes.
		animMenu();
		initViewPager();
	}
	
	
	@Override
	protected final void initData() {
		super.initData();
		
		// Created before initView so the EMPTY_COLLECTION message posted from initFirstPage has a
		// handler to go to.
		mHandler = new WeakHandler(mCallback);
		
		mHomeMenuList = ServersParam.getInstance().getHomeMenuList();
		mHomeMenuListTemp = new ArrayList<HomeMenuDatas>(mHomeMenuList);
		// Example: a menu of [story, X, my] becomes [story, X], so the pager never gets a page for
		// the "my" entry.
		if (mHomeMenuListTemp.get(mHomeMenuListTemp.size() - 1).getName().equals(getResources().getString(R.string.my))) {  // 我的放到最后一个了  需要移除掉
			mHomeMenuListTemp.remove(mHomeMenuListTemp.size() - 1);
		}
		
		mProgramPageMap = new HashMap<String, List<ProgramInfoData>>();
		
		mIsEditMap = new HashMap<Integer,Boolean>();
		
		if (mHomeMenuListTemp != null && mHomeMenuListTemp.size() > 0) {
			for (int i = 0; i < mHomeMenuListTemp.size(); i++) {
				initDB(mHomeMenuListTemp.get(i).getName());
				mIsEditMap.put(i,false);  // 将每一页设置为不可编辑
				// Placeholder empty list so every tab has a non-null entry; only the story tab gets
				// real data.
				mProgramPageMap.put(mHomeMenuListTemp.get(i).getName(),
						new ArrayList<ProgramInfoData>());
			}
		}
	}
	

	/**
	 * 初始化DB
	 * @param moduleName
	 */
	private void initDB(String moduleName) {
		// Only the story tab gets a database; its name joins "StoryCollection" with the stored
		// userId, so each user's collection is kept apart.
		if (getResources().getString(R.string.story).equals(moduleName)) {
			String userId = new IndexDB(getApplicationContext()).queryBykey("userId");
			mStoryCollectionDB = new CollectionDB(this, "StoryCollection"+userId);
		} 
		
	}
	
	/**
	 * Loads data for the story tab at whatever position it has. An empty or missing list for tab 0
	 * posts EMPTY_COLLECTION so the no-result layout shows once the handler runs.
	 */
	private void initFirstPage() {
		if (mHomeMenuListTemp != null && mHomeMenuListTemp.size() > 0) {
			String name = mHomeMenuListTemp.get(0).getName();
			for (int i = 0; i < mHomeMenuListTemp.size(); i++) {
				String tabName = mHomeMenuListTemp.get(i).getName();
				if (getResources().getString(R.string.story).equals(tabName)) {
					initProgramPageMap(R.color.story_color,tabName,
							mStoryCollectionDB);
				}
			}
			if (mProgramPageMap.get(name) == null
					|| mProgramPageMap.get(name).size() <= 0) {
				// 数据集合为空，显示暂无视频
				if (mHandler != null) {
					// Posted rather than applied directly, so the no-result layout changes after
					// the current call chain returns.
					mHandler.sendEmptyMessage(EMPTY_COLLECTION);
				}
			}
		}
	}
	
	/**
	 * 初始化当前pageview的数据集合
	 * 
	 * @param viewId
	 * @param programTitle
	 * @param collectionDB
	 */
	private void initProgramPageMap(int viewId, String programTitle,
			CollectionDB collectionDB) {
		// Either way the placeholder list from initData is replaced by the database rows, so page
		// list and database start with the same items.
		if (mProgramPageMap.containsKey(programTitle)) {
			mProgramPageMap.remove(programTitle);
			mProgramPageMap.put(programTitle,
					collectionDB.getAllData());
		} else {
			mProgramPageMap.put(programTitle,
					collectionDB.getAllData());
		}
	}
	
	private void initViewPager() {
		initFirstPage();
		// The map holds an entry per distinct tab name, so the adapter is built whenever the menu
		// list has at least one tab.
		if (mProgramPageMap != null && mProgramPageMap.size() > 0) {
			mViewPagerAdapter = new CollectionPageAdapter(getApplicationContext(), mHomeMenuListTemp, mProgramPageMap);
			mViewPagerAdapter.setOnRefreshListener(this);
			mViewPager.setAdapter(mViewPagerAdapter);
			mViewPagerAdapter.setOnChannelItemClickListener(this);
		}
	
	}
	
	
	@Override
	protected final void setListener() {
		super.setListener();
		mBackImageView.setOnClickListener(this);
		mEditImageView.setOnClickListener(this);
		mMenuText1.setOnClickListener(this);
		mMenuText2.setOnClickListener(this);
		mMenuText3.setOnClickListener(this);
		mMenuText4.setOnClickListener(this);
		mBtnDelete.setOnClickListener(this);
		mViewPager.addOnPageChangeListener(this);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int position) {
		Toast.makeText(CollectionActivity.this, "page : " + position,
				Toast.LENGTH_SHORT).show();
		// Stored before setCurrentTextView because setSelectTextColor reads mCurrentPage to choose
		// which database decides the empty state.
		mCurrentPage = position;
		setCurrentTextView(position);
		animMenu();
	}

	@Override
	public void onClick(View v) {
		// Labels text1 to text4 map to pages 0 to 3.
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		case R.id.edit_imageView:
			switchEditImage();
			break;
		case R.id.text1:
			clickSelectCurrentPage(0, v);
			break;
		case R.id.text2:
			clickSelectCurrentPage(1, v);
			break;
		case R.id.text3:
			clickSelectCurrentPage(2, v);
			break;
		case R.id.text4:
			clickSelectCurrentPage(3, v);
			break;
		case R.id.btn_delete:
			// 点击删除全部
			if (mProgramPageMap.get(mHomeMenuListTemp.get(mCurrentPage).getName()).size() > 0) {
				showDeleteAllDialog();
			}
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * 点击选择当前页面，并更新动画
	 * 
	 * @param position
	 * @param v
	 */
	private void clickSelectCurrentPage(int position, View v) {
		// Clicking the already selected tab does nothing; mCurrentMenuText is set before animMenu,
		// which slides the indicator under it, and the pager follows.
		if (mCurrentPage != position) {
			mCurrentPage = position;
			mCurrentMenuText = (TextView) v;
			animMenu();
			mViewPager.setCurrentItem(mCurrentPage);
		}
	}
	
	private void animMenu() {
		int startLoc[] = null;
		int endLoc[] = null;
		// Label widths and positions are known only after layout, so the first call waits for it,
		// builds the indicator and returns without animating.
		if (this.mAnimView == null) {
			mMenuText1.getViewTreeObserver().addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {
						@Override
						public void onGlobalLayout() {
							// Removed at once so the indicator is created a single time.
							CollectionActivity.this.mMenuText1
									.getViewTreeObserver()
									.removeGlobalOnLayoutListener(this);
							CollectionActivity.this.mAnimView = new View(
									CollectionActivity.this);
							CollectionActivity.this.mAnimView
									.setBackgroundColor(CollectionActivity.this
											.getResources().getColor(
													R.color.blue));
							// The indicator is as wide as the first label and -1 (MATCH_PARENT)
							// tall.
							RelativeLayout.LayoutParams localLayoutParams = new RelativeLayout.LayoutParams(
									CollectionActivity.this.mMenuText1
											.getWidth(), -1);
							int lcoal[] = new int[2];
							mMenuText1.getLocationInWindow(lcoal);
							setSelectTextColor(mMenuText1, mMenuText2, mMenuText3, mMenuText4);// 设置选中
							// The left margin puts the indicator under the first label; later
							// moves use translationX only.
							localLayoutParams.setMargins(lcoal[0], 0, 0, 0);
							CollectionActivity.this.mAnimViewInitWidth = lcoal[0];
							CollectionActivity.this.mAnimView
									.setLayoutParams(localLayoutParams);
							((RelativeLayout) CollectionActivity.this
									.findViewById(R.id.menu_anim_layout))
									.addView(CollectionActivity.this.mAnimView);
						}
					});
			return;
		}

		// Slides from the indicator's current x to the selected label's x, both less the first
		// label's x. Example: first label at 40, indicator at 40, target label at 200 animates
		// translationX from 0 to 160 over 300 ms.
		startLoc = new int[2];
		endLoc = new int[2];
		mAnimView.getLocationInWindow(startLoc);
		mCurrentMenuText.getLocationInWindow(endLoc);
		ObjectAnimator
				.ofFloat(
						mAnimView,
						"translationX",
						new float[] {
								startLoc[0] - mAnimViewInitWidth,
								endLoc[0]
										- mAnimViewInitWidth}).setDuration(300).start();
	}
	
	
	/**
	 * The first label turns white and the others black; the empty state then follows the database
	 * rows of the page at mCurrentPage. Pages without a database leave the layout as it was.
	 */
	private void setSelectTextColor(TextView selectText, TextView textView2,
			TextView textView3, TextView textView4) {
		selectText.setTextColor(getResources().getColor(R.color.white));
		textView2.setTextColor(getResources().getColor(R.color.text_black));
		textView3.setTextColor(getResources().getColor(R.color.text_black));
		textView4.setTextColor(getResources().getColor(R.color.text_black));
		if (mHomeMenuListTemp != null) {
			String moduleName = mHomeMenuListTemp.get(mCurrentPage).getName();
			CollectionDB collectionDB = getCollectionDB(moduleName);
			if (collectionDB != null) {
				List<ProgramInfoData> programInfoDatas = collectionDB
						.getAllData();
				if (programInfoDatas != null && programInfoDatas.size() > 0) {
					mLayoutNoResult.setVisibility(View.GONE);
				} else {
					// 显示暂无信息
					mLayoutNoResult.setVisibility(View.VISIBLE);
					mBtnDelete.setVisibility(View.GONE);
					mEditImageView.setImageResource(R.mipmap.icon_edit);
				}
			}
		}

	}
	
	
	/**
	 * Returns null for every tab but story, so deletes on other tabs change only the in-memory
	 * lists.
	 */
	private CollectionDB getCollectionDB(String name) {
		if (getResources().getString(R.string.story).equals(name)) {
			return mStoryCollectionDB;
		} else {
			return null;
		}
	}
	
	/**
	 * Positions above 3 leave the selection unchanged.
	 */
	private void setCurrentTextView(int viewpagePosition) {
		switch (viewpagePosition) {
		case 0:
			mCurrentMenuText = mMenuText1;
			setSelectTextColor(mCurrentMenuText, mMenuText2, mMenuText3,
					mMenuText4);// 设置选中
			break;
		case 1:
			mCurrentMenuText = mMenuText2;
			setSelectTextColor(mCurrentMenuText, mMenuText1, mMenuText3,
					mMenuText4);// 设置选中
			break;
		case 2:
			mCurrentMenuText = mMenuText3;
			setSelectTextColor(mCurrentMenuText, mMenuText2, mMenuText1,
					mMenuText4);// 设置选中
			break;
		case 3:
			mCurrentMenuText = mMenuText4;
			setSelectTextColor(mCurrentMenuText, mMenuText2, mMenuText3,
					mMenuText1);// 设置选中
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mHandler != null) {
			// Dropping pending messages keeps mCallback from touching views after the activity is
			// destroyed.
			mHandler.removeCallbacksAndMessages(null);
			mHandler = null;
		}
	}
	
	
	// 当用户点击条目将进行跳转播放
	@Override
	public void onChannelItemClick(View v, ProgramInfoData programInfoData,int position) {
		// 如果处于编辑状态，不跳转页面
		if (!mIsEditMap.get(mCurrentPage)) {
			// Reached only outside edit mode; with no network a toast is shown and nothing opens.
			boolean isOnlineRes = NetworkUtil.checkNetState(this);
			if (isOnlineRes) {
				if (mProgramPageMap != null && mHomeMenuListTemp != null && mHomeMenuListTemp.size() > mCurrentPage) {
					// Hands the whole list of the current page and the tapped position to the base
					// class, tagged "collection".
					openHistoryItem(mProgramPageMap.get(mHomeMenuListTemp.get(mCurrentPage).getName()), position,"collection");
				}
			} else {
				toast.ShowToast(R.string.network_invalid);
			}
		}
	}
	
	@Override
	public void onDeleteItemClick(View v, int position, ProgramInfoData programInfoData) {
		// The position must lie inside the current page's list; the database is picked by the
		// item's parent name, not by the tab name.
		if (programInfoData != null && mProgramPageMap.get(mHomeMenuListTemp.get(mCurrentPage).getName()).size() > position) {
			CollectionDB  collectionDB =  getCollectionDB(programInfoData.getParentName());
			if (collectionDB != null) {
				collectionDB.deleteDataById(programInfoData.getVideoId());
			}
			// The database row goes first, then the same position is removed from the in-memory
			// list, and REFRESH_VIEWPAGER redraws the page.
			mProgramPageMap.get(mHomeMenuListTemp.get(mCurrentPage).getName()).remove(position);
			if (mHandler != null) {
				mHandler.sendEmptyMessage(REFRESH_VIEWPAGER);
			}
		}
	}
	
	@Override
	public void OnRefresh(PullToRefreshBase<GridView> refreshView) {
	}
	
	/**
	 * 处理UI线程
	 */
	private Handler.Callback mCallback = new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_VIEWPAGER:
				 // If no adapter is returned for the page, neither the list nor the empty-state
				 // layout is updated.
				 ProgramInfoAdapter programInfoAdapter = mViewPagerAdapter.getCurrentAdapter(mCurrentPage);
				 if (programInfoAdapter != null) {
					 programInfoAdapter.notifyNewData(mProgramPageMap.get(mHomeMenuListTemp.get(mCurrentPage).getName()));
					 // An empty or missing list shows the no-result layout, hides the delete
					 // button and resets the edit icon.
					 if (mProgramPageMap.get(mHomeMenuListTemp.get(mCurrentPage).getName()) == null || mProgramPageMap.get(mHomeMenuListTemp.get(mCurrentPage).getName()).size() <= 0) {
						// 显示暂无信息
						 mLayoutNoResult.setVisibility(View.VISIBLE);
						 mBtnDelete.setVisibility(View.GONE);
						 mEditImageView.setImageResource(R.mipmap.icon_edit);
					} else {
						mLayoutNoResult.setVisibility(View.GONE);
					}
					
				 }
				 break;
			case EMPTY_COLLECTION:
				// 显示暂无信息
				mLayoutNoResult.setVisibility(View.VISIBLE);
				mBtnDelete.setVisibility(View.GONE);
				mEditImageView.setImageResource(R.mipmap.icon_edit);
				break;
			case EDIT_REFRESH_VIEWPAGER:
				 ProgramInfoAdapter  Adapter1 = mViewPagerAdapter.getCurrentAdapter(mCurrentPage);
				 if (Adapter1 != null) {
					 // Passes the page's edit flag to its adapter so items redraw in or out of
					 // edit mode.
					 Adapter1.setIsEdit(mIsEditMap.get(mCurrentPage));
					 Adapter1.notifyDataSetChanged();
				 }
				 break;
			default:
				break;
			}
			// Returning true marks every message as handled here.
			return true;
		}
	};
	
	/**
	 * 切换编辑状态
	 */
	private void switchEditImage() {
		// Edit mode toggles only when the current page has items; the flag, icon and delete button
		// change together, then the adapter is told via EDIT_REFRESH_VIEWPAGER.
		if (mProgramPageMap.get(mHomeMenuListTemp.get(mCurrentPage).getName()).size() > 0) {
			if (mIsEditMap.get(mCurrentPage)) {
				mIsEditMap.put(mCurrentPage,false);
				mEditImageView.setImageResource(R.mipmap.icon_edit);
				mBtnDelete.setVisibility(View.GONE);
			} else {
				mIsEditMap.put(mCurrentPage,true);
				mEditImageView.setImageResource(R.mipmap.icon_complete);
				mBtnDelete.setVisibility(View.VISIBLE);
			}
			 if (mHandler != null) {
				 mHandler.sendEmptyMessage(EDIT_REFRESH_VIEWPAGER);
			  }

		}

	}
	
	private void showDeleteAllDialog() {
		final CustomAskDialog dialog = CustomAskDialog.newInstant(this);
		dialog.setTitle(R.string.delete);
		dialog.setMessage(R.string.delete_all);
		dialog.setNegativeButton(R.string.no, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setPositiveButton(R.string.ok, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clears the database, then the in-memory list, then posts a refresh; the page
				// also leaves edit mode before the dialog closes.
				CollectionDB collectionDB = getCollectionDB(mHomeMenuListTemp.get(mCurrentPage).getName());
				if(collectionDB!=null){
					collectionDB.clearAllData();
				}
				// 删除全部数据
				mProgramPageMap.get(mHomeMenuListTemp.get(mCurrentPage).getName()).clear();
				 if (mHandler != null) {
					 mHandler.sendEmptyMessage(REFRESH_VIEWPAGER);
				 }
				 // 设置不可编辑状态
				 mIsEditMap.put(mCurrentPage,false);
				 mEditImageView.setImageResource(R.mipmap.icon_edit);
				mBtnDelete.setVisibility(View.GONE);
				dialog.dismiss();
			}
		});
		// Shown as a fragment with TAG as its tag.
		dialog.show(getFragmentManager(), TAG);
	}
}
