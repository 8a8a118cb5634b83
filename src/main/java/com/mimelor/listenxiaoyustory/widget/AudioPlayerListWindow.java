/*
 * Bottom-anchored popup, half the screen tall, that lists program groups in one grid and, once a
 * series is opened, that series' episodes in a child panel drawn over it. Row taps from both grids
 * and download taps from both adapters are debounced through one shared timestamp, and all taps
 * are forwarded to a single OnAudioListClickListener, which the host must set before taps reach
 * it. Opening a series empties the child grid and asks the host to load it; the host then pushes
 * the episodes back through notifyChildList or notityAudioChildDataList. mCurrentSeriesGroupData
 * links the opened series to the child pay bar and its pay button.
 */
package com.mimelor.listenxiaoyustory.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.commontool.util.ScreenUtils;
import com.mimelor.listenxiaoyustory.R;
import com.mimelor.listenxiaoyustory.adapter.AudioChildListAdapter;
import com.mimelor.listenxiaoyustory.adapter.AudioGroupListAdapter;
import com.mimelor.listenxiaoyustory.common.Constants;
import com.mimelor.listenxiaoyustory.datas.ProgramInfoData;
import com.mimelor.listenxiaoyustory.util.CommonUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.List;

public class AudioPlayerListWindow extends PopupWindow implements View.OnClickListener,
		AudioChildListAdapter.OnAudioChildListClickListener, AudioGroupListAdapter.OnAudioGroupListClickListener,
		Constants, PullToRefreshBase.OnRefreshListener<GridView> {

	/**
	 * Minimum gap in milliseconds between accepted taps; e.g. a tap 180 ms after the last accepted
	 * one is dropped, while one 300 ms after goes through.
	 */
	private final static int CLICK_TIME = 250;
	private View convertView = null;
	private OnAudioListClickListener mOnAudioListClickListener = null;

	private Context mContext = null;
	private List<ProgramInfoData> mGroupVideoList = null;
	private List<ProgramInfoData> mChildVideoList = null;
	private View mParentView = null;
	
	
	private PullToRefreshGridView mGroupPullToRefreshView = null;
	private AudioGroupListAdapter mAudioGroupListAdapter = null;
	private PullToRefreshGridView mChildPullToRefreshView = null;
	private AudioChildListAdapter mAudioChildListAdapter = null;
	
	private RelativeLayout mChildLayout = null;
	private ImageView mChildBackImage = null;
	private TextView mLoadingText = null;
	private TextView mChildTitleText = null;
	
	/**
	 * Time of the last accepted tap, shared by group rows, child rows and both download buttons,
	 * so a tap on any one of them restarts the gap for all.
	 */
	private long mLastClictTime = 0l;
	private LinearLayout mChildPayLayout = null;
	private RelativeLayout mChildGoodsPriceRelative = null;
	private TextView mChildSurePayText = null;
	private TextView mChildGoodsPriceText = null;
	private LinearLayout mGroupPayLayout = null;
	private RelativeLayout mGroupGoodsPriceRelative = null;
	private TextView mGroupSurePayText = null;
	private TextView mGroupGoodsPriceText = null;
	/**
	 * Group entry from the last group row tap that passed the debounce, whatever its type.
	 */
	private ProgramInfoData programInfoData = null;
	/**
	 * Series whose episodes fill the child panel; it sets the child pay bar's visibility and price
	 * and is what the child pay button sends to OnPayClick.
	 */
	private ProgramInfoData mCurrentSeriesGroupData = null;
	/**
	 * Entry given to setGroupPayLayout; the group pay button sends it to OnPayClick.
	 */
	private ProgramInfoData mGroupPayData = null;
	
	
	public AudioPlayerListWindow (Context context, View parentView, List<ProgramInfoData> groupList, 
			List<ProgramInfoData> childList, int currentPosition) {
		mContext = context;
		mParentView = parentView;
		mGroupVideoList = groupList;
		mChildVideoList = childList;
		LayoutInflater mLayoutInflater =  (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with a null root, so the layout root's own layout params are not applied; the
		// popup's size comes from setWidth and setHeight below.
		convertView = mLayoutInflater.inflate(R.layout.audio_player_list_window_layout, null);
		setContentView(convertView);  //设置窗口界面
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ScreenUtils.getScreenHight(mContext)/2);  //设置窗口高度
        setFocusable(true);  //设置获取focus使窗口响应触摸事件
        setOutsideTouchable(true);  //设置在外面可点击
        // PopupWindow relies on its background for outside-touch and back-key dismissal, so one is
        // set even though an empty BitmapDrawable draws nothing.
        this.setBackgroundDrawable(new BitmapDrawable());  //设置背景
        this.setAnimationStyle(R.style.enterBottom);  //设置进入退出动画样式
        
        
        mChildLayout = (RelativeLayout) convertView.findViewById(R.id.child_layout);
        mChildTitleText = (TextView) convertView.findViewById(R.id.child_title);
        mLoadingText = (TextView) convertView.findViewById(R.id.child_load_text);
        mLoadingText.setText(mContext.getResources().getString(R.string.loading));
        mChildBackImage = (ImageView) convertView.findViewById(R.id.child_back_iamge);
        
        mChildPayLayout = (LinearLayout) convertView.findViewById(R.id.child_pay_layout);
        mChildGoodsPriceRelative = (RelativeLayout) convertView.findViewById(R.id.child_goods_price_relative);
        mChildSurePayText = (TextView) convertView.findViewById(R.id.child_sure_pay);
        mChildGoodsPriceText = (TextView) convertView.findViewById(R.id.child_goods_price);
        
        mGroupPayLayout = (LinearLayout) convertView.findViewById(R.id.group_pay_layout);
        mGroupGoodsPriceRelative = (RelativeLayout) convertView.findViewById(R.id.group_goods_price_relative);
        mGroupSurePayText = (TextView) convertView.findViewById(R.id.group_sure_pay);
        mGroupGoodsPriceText = (TextView) convertView.findViewById(R.id.group_goods_price);
        
        // The price areas get this listener too, so they take the tap even though onClick does
        // nothing for them.
        mChildBackImage.setOnClickListener(this);
        mChildGoodsPriceRelative.setOnClickListener(this);
        mChildSurePayText.setOnClickListener(this);
        
        mGroupGoodsPriceRelative.setOnClickListener(this);
        mGroupSurePayText.setOnClickListener(this);
        
        
        mGroupPullToRefreshView = (PullToRefreshGridView) convertView.findViewById(R.id.audio_group_list_refresh_gridview);
        mAudioGroupListAdapter  = new AudioGroupListAdapter(mContext, mGroupVideoList);
        mAudioGroupListAdapter.setCurrentPosition(currentPosition);
        mGroupPullToRefreshView.setAdapter(mAudioGroupListAdapter);
        mAudioGroupListAdapter.setOnAudioGroupListClickListener(this);
        // Row taps go to groupItemClickListener, while the adapter's download, add and expand
        // callbacks come back through the OnAudioGroupListClickListener methods below.
        mGroupPullToRefreshView.setOnItemClickListener(groupItemClickListener);
        // Only the group grid is wired for pull to refresh, so onRefresh always reports the group
        // grid.
        mGroupPullToRefreshView.setOnRefreshListener(this);
        
        mChildPullToRefreshView = (PullToRefreshGridView) convertView.findViewById(R.id.audio_child_list_refresh_gridview);
        // The child adapter starts on the list passed in; that list is replaced with an empty one
        // whenever a series is opened.
        mAudioChildListAdapter  = new AudioChildListAdapter(mContext, mChildVideoList);
        mChildPullToRefreshView.setAdapter(mAudioChildListAdapter);
        mAudioChildListAdapter.setOnAudioChildListClickListener(this);
        mChildPullToRefreshView.setOnItemClickListener(childItemClickListener);
	}

	
	/**
	 * Shows the group pay bar with the entry's price only when getFree() is 1; any other value
	 * hides it, and a null entry hides it while leaving mGroupPayData unchanged.
	 */
	public void setGroupPayLayout(ProgramInfoData programInfoData){
		if(programInfoData != null){
		    mGroupPayData = programInfoData;
		    if(mGroupPayData.getFree() == 1){
		    	mGroupPayLayout.setVisibility(View.VISIBLE);
		    	mGroupGoodsPriceText.setText("\u00a5" + CommonUtil.getRealPrice(mGroupPayData.getProductprice()));
		    }else{
		    	mGroupPayLayout.setVisibility(View.GONE);
		    }
		    
		} else {
			mGroupPayLayout.setVisibility(View.GONE);
		}
	}
	
	
	/**
	 * Only ever turns refresh off: false disables pulling on the group grid, true leaves the
	 * current mode as it is.
	 */
	public void isPullToRefresh(boolean param){
		if(mGroupPullToRefreshView != null){
			if(!param) {
				mGroupPullToRefreshView.setMode(PullToRefreshBase.Mode.DISABLED);
			}
		}
	}
	
	public PullToRefreshGridView getGroupPullToRefreshView(){
		return mGroupPullToRefreshView;
	}
	
	// 显示PopupWindow
	public void showAudioListWindow () {
		// Guarded so a second call while the window is showing does nothing.
		if (!isShowing()) {
			showAtLocation(mParentView, Gravity.BOTTOM, 0, 0);
		}
	}
	
	public boolean childIsShow() {
		// isShown also requires the view to be attached and every ancestor to be visible, so this
		// is false while the popup is dismissed, even if the panel was left visible.
		return mChildLayout.isShown();
	}
	
	public void hideChildLayout() {
		mChildLayout.setVisibility(View.GONE);
	}
	
	public void notityAudioGroupDataListByPosition(int position) {

		if(mAudioGroupListAdapter != null) {
			mAudioGroupListAdapter.setCurrentPosition(position);
			mAudioGroupListAdapter.notifyDataSetChanged();
			 GridView gridView = (GridView) mGroupPullToRefreshView.getRefreshableView();
			gridView.setSelection(position);
		}
	}
	
	public void notityAudioGroupDataList(List<ProgramInfoData> mSeriesGroupDataList, int currentPostion) {

		if(mAudioGroupListAdapter != null) {
			// Keeps the field in step with the adapter, so group row taps and the series lookup in
			// notityAudioChildDataList read the new list.
			mGroupVideoList = mSeriesGroupDataList;
			mAudioGroupListAdapter.setData(mSeriesGroupDataList, currentPostion);
			mAudioGroupListAdapter.notifyDataSetChanged();
		}
	}
	
	public void hideChildPayLayout() {
		if(mChildPayLayout != null) {
			mChildPayLayout.setVisibility(View.GONE);
		}
	}
	
	public void hideGroupPayLayout() {
		if(mGroupPayLayout != null) {
			mGroupPayLayout.setVisibility(View.GONE);
		}
	}
	
	public void notityAudioChildDataList(List<ProgramInfoData> mChildListDataList, int currentPostion) {
		
        // A null or empty list turns the loading text into the no-data message; a filled list
        // hides it and resets it to the loading string for the next time a series is opened.
        if(mChildListDataList == null || mChildListDataList.size() == 0){
        	mLoadingText.setVisibility(View.VISIBLE);
        	mLoadingText.setText(mContext.getResources().getString(R.string.no_data));
        }else{
        	mLoadingText.setVisibility(View.GONE);
        	mLoadingText.setText(mContext.getResources().getString(R.string.loading));
        }
        
		if(mAudioChildListAdapter != null) {
			
			mChildVideoList = mChildListDataList;
			mAudioChildListAdapter.setData(mChildListDataList, currentPostion);
			mAudioChildListAdapter.notifyDataSetChanged();

			GridView gridView = (GridView) mChildPullToRefreshView.getRefreshableView();
			// Scrolls to currentPostion, the same value handed to the adapter above.
			gridView.setSelection(currentPostion);

			// The pay bar is only reconsidered when a group list exists and at least one episode
			// arrived; otherwise it stays as it was.
			if(mGroupVideoList != null && mChildVideoList != null && mChildVideoList.size() > 0) {
				
				// A null series changes nothing; a series whose getFree() is 1 shows the bar if it
				// is hidden and refreshes its price either way.
				if(mCurrentSeriesGroupData == null || mCurrentSeriesGroupData.getFree() == 1){
					if(mCurrentSeriesGroupData != null && mCurrentSeriesGroupData.getFree() == 1){
						if(!mChildPayLayout.isShown()) {
							mChildPayLayout.setVisibility(View.VISIBLE);
							mChildGoodsPriceText.setText("\u00a5" + CommonUtil.getRealPrice(mCurrentSeriesGroupData.getProductprice()));
						} else {
							mChildGoodsPriceText.setText("\u00a5" + CommonUtil.getRealPrice(mCurrentSeriesGroupData.getProductprice()));
						}
					}
				} else {
					
					// For any other getFree() value, the group entry with the same video id
					// becomes the current series, so a flag changed in a reloaded group list takes
					// effect. E.g. current id 7 with getFree() 0, and the reloaded group list
					// holds id 7 with getFree() 1: the bar appears with that entry's price. No
					// match leaves the bar alone.
					for(int i = 0; i < mGroupVideoList.size(); i++) {
						
						if(mGroupVideoList.get(i).getVideoId() == mCurrentSeriesGroupData.getVideoId()) {
							
							mCurrentSeriesGroupData = mGroupVideoList.get(i);
							if(mCurrentSeriesGroupData.getFree() == 1) {
								mChildPayLayout.setVisibility(View.VISIBLE);
								mChildGoodsPriceText.setText("\u00a5" + CommonUtil.getRealPrice(mCurrentSeriesGroupData.getProductprice()));

							} else {
								mChildPayLayout.setVisibility(View.GONE);
							}
							
							break;
						}
					}
					
				}
			}
			
			
		}
		
	}
	
	public void notifyChildList(List<ProgramInfoData> mChildListDataList, ProgramInfoData seriesGroupData, int currentPosition) {
		
		if(seriesGroupData != null) {
			// A null series keeps the previous series and title, so the pay bar logic still refers
			// to the earlier series.
			mCurrentSeriesGroupData = seriesGroupData;
			mChildTitleText.setText(seriesGroupData.getVideoName());
		}
		
		notityAudioChildDataList(mChildListDataList, currentPosition);
	}
	
	public void notifyGroupAndChildDownloadById(int downloadid) {
		
		// Only the adapter of the list currently on screen gets the download id; the other adapter
		// is not updated.
		if(mChildLayout.isShown()) {
			if(mAudioChildListAdapter != null) {
				mAudioChildListAdapter.setDownloadId(downloadid);
				mAudioChildListAdapter.notifyDataSetChanged();
			}
		} else {
			
			if(mAudioGroupListAdapter != null) {
				mAudioGroupListAdapter.setDownloadId(downloadid);
				mAudioGroupListAdapter.notifyDataSetChanged();
			}
		}
	}
	
	
	public void dismissAudioListWindow() {
		if(isShowing()) {
			dismiss();
		} 
	}
	
	private AdapterView.OnItemClickListener groupItemClickListener = new AdapterView.OnItemClickListener() {  
        @Override  
        public void onItemClick(AdapterView<?> arg0, final View view, final int position, long arg3) {  
        	
        	// Taps less than CLICK_TIME after the last accepted tap are dropped without updating
        	// the timestamp, so rapid repeats cannot extend the lock.
        	long clictTime = System.currentTimeMillis();		
			long doTime = clictTime - mLastClictTime;
            if(doTime < CLICK_TIME){
            	return;	
            }
            
            mLastClictTime = clictTime;
            
            ProgramInfoData videoData = null;
            // position indexes mGroupVideoList directly, so the list must match what the adapter
            // shows; notityAudioGroupDataList keeps the two aligned.
            videoData = mGroupVideoList.get(position);
            programInfoData = mGroupVideoList.get(position);
            
            // An entry whose getType() is 1 opens the child panel; any other entry is handed to
            // the host directly.
            if(videoData.getType() == 1) {
            	// If the child panel is already visible, the tap does nothing.
            	if(!mChildLayout.isShown()) {
            		
                	mChildLayout.setVisibility(View.VISIBLE);
                	mLoadingText.setVisibility(View.VISIBLE);
                	mLoadingText.setText(mContext.getResources().getString(R.string.loading));
                	mChildTitleText.setText(programInfoData.getVideoName());
                	
                	mCurrentSeriesGroupData = programInfoData;
                	// The pay bar follows the series' getFree() flag: 1 shows it with the price,
                	// and any other value hides it.
                	if(mCurrentSeriesGroupData.getFree() == 1){
        				mChildPayLayout.setVisibility(View.VISIBLE);
        				mChildGoodsPriceText.setText("\u00a5" + CommonUtil.getRealPrice(programInfoData.getProductprice()));
        			} else{
        				mCurrentSeriesGroupData = programInfoData;
        				mChildPayLayout.setVisibility(View.GONE);
        			}
                	
                	if(mAudioChildListAdapter != null) {
                		// The previous series' episodes are cleared, with -1 as the position,
                		// before the host is asked for the new ones, so the panel shows only the
                		// loading text until notityAudioChildDataList runs.
                		mChildVideoList = null;
                		mAudioChildListAdapter.setData(new ArrayList<ProgramInfoData>(), -1);
                		mAudioChildListAdapter.notifyDataSetChanged();
                	}
                	
                	if(mOnAudioListClickListener != null) {
                		mOnAudioListClickListener.onAudioGroupExpandClick(view, position, programInfoData);
                	}
                	
            	}
			}else{
				
				// Both getFree() equal to 1 and a nonzero getIsListener() are needed to route the
				// entry to payToListener; otherwise it goes to OnAudioGroupListItemClick.
				if(mOnAudioListClickListener != null && 
						programInfoData != null) {

					if(programInfoData.getFree() == 1 && programInfoData.getIsListener() != 0){ // 支付专区，需要购买才能收听
						mOnAudioListClickListener.payToListener(programInfoData);
					} else {
						mOnAudioListClickListener.OnAudioGroupListItemClick(view, position, programInfoData);
					}
				}
			}
            
        }  
    };  
      
    //单集列表 单集点击事件  
    private AdapterView.OnItemClickListener childItemClickListener = new AdapterView.OnItemClickListener() {  
        @Override  
        public void onItemClick(AdapterView<?> arg0, View view, final int position, long arg3) {  
        	
        	long clictTime = System.currentTimeMillis();		
			long doTime = clictTime - mLastClictTime;
            if(doTime < CLICK_TIME){
            	return;	
            }
            
            mLastClictTime = clictTime;
        	
        	ProgramInfoData videoData = null;
        	
        	// The size check ignores taps at positions past the end of the current list, and any
        	// tap while the list is null after a series was opened.
        	if(mChildVideoList != null && mChildVideoList.size() > position) {
            videoData = mChildVideoList.get(position);
        	}
           
                if(videoData != null) {
        			
        			if(videoData.getFree() == 1 && videoData.getIsListener() != 0){ // 支付专区，需要购买才能收听
        				mOnAudioListClickListener.payToListener(videoData);
        			} else {
        				 mOnAudioListClickListener.OnAudioChildListItemClick(view, position, videoData);
        			}
                }
        }  
    };  
  
    

	@Override
	public void onRefresh(PullToRefreshBase<GridView> refreshView) {
		if(mOnAudioListClickListener != null){
			// Hands the host the group grid that was pulled.
			mOnAudioListClickListener.OnGroupRefreshView(mGroupPullToRefreshView);
		}
	}
	
	@Override
	public void onGroupDownloadClick(View view, int position, ProgramInfoData videoData) {
		
		
		long clictTime = System.currentTimeMillis();		
		long doTime = clictTime - mLastClictTime;
        // Uses > where the row listeners use <, so a tap exactly CLICK_TIME after the last
        // accepted one is dropped here but accepted by the grids; e.g. at 250 ms a download tap is
        // ignored while a row tap goes through.
        if(doTime > CLICK_TIME) {	
        	
        	mLastClictTime = clictTime;
        	if(mOnAudioListClickListener != null) {
        		mOnAudioListClickListener.OnAudioGroupDownloadClick(view, position, videoData);
        	}
        }
       
	}

	@Override
	public void onGroupAddClick(View view, int position, ProgramInfoData videoData) {
		// Add taps skip the debounce and leave the shared timestamp untouched.
		if(mOnAudioListClickListener != null) {
			mOnAudioListClickListener.OnAudioGroupAddClick(view, position, videoData);
		}
	}

	@Override
	public void onExpandClick(View view, int position, ProgramInfoData videoData) {
		
		// Same opening steps as a series tap in groupItemClickListener, but without the debounce,
		// and only when the panel is hidden; the title and price come from the tapped entry.
		if(!mChildLayout.isShown()) {
        	mChildLayout.setVisibility(View.VISIBLE);
        	mLoadingText.setVisibility(View.VISIBLE);
        	mLoadingText.setText(mContext.getResources().getString(R.string.loading));
        	mChildTitleText.setText(videoData.getVideoName());
        	
        	mCurrentSeriesGroupData = videoData;
        	
        	if(mCurrentSeriesGroupData.getFree() == 1){
				mChildPayLayout.setVisibility(View.VISIBLE);
				mChildGoodsPriceText.setText("\u00a5" + CommonUtil.getRealPrice(mCurrentSeriesGroupData.getProductprice()));
			} else {
				mCurrentSeriesGroupData = videoData;
				mChildPayLayout.setVisibility(View.GONE);
			}
        	
        	if(mAudioChildListAdapter != null) {
        		mChildVideoList = null;
        		mAudioChildListAdapter.setData(new ArrayList<ProgramInfoData>(), -1);
        		mAudioChildListAdapter.notifyDataSetChanged();
        	}
        	
        	// The pay bar is set from the same entry again just before the host is asked to load
        	// its episodes.
        	if(mOnAudioListClickListener != null) {
        		
        		if(videoData.getFree() == 1){
        			mChildPayLayout.setVisibility(View.VISIBLE);
        			mChildGoodsPriceText.setText("\u00a5" + CommonUtil.getRealPrice(videoData.getProductprice()));
        		}else{
        			mChildPayLayout.setVisibility(View.GONE);
        		}
        		
        		
        		
        		mOnAudioListClickListener.onAudioGroupExpandClick(view, position, videoData);
        	}
        	
        	
        	
		}
	}

	@Override
	public void onChildDownloadClick(View view, int position, ProgramInfoData videoData) {
		long clictTime = System.currentTimeMillis();		
		long doTime = clictTime - mLastClictTime;
        // Same strict > check against the shared timestamp as onGroupDownloadClick.
        if(doTime > CLICK_TIME) {	
        	
        	mLastClictTime = clictTime;
        	if(mOnAudioListClickListener != null) {
        		mOnAudioListClickListener.OnAudioChildDownloadClick(view, position, videoData);
        	}
        }
	}

	@Override
	public void onChildAddClick(View view, int position, ProgramInfoData videoData) {
		if(mOnAudioListClickListener != null) {
			mOnAudioListClickListener.OnAudioChildAddClick(view, position, videoData);
		}
	}
	
	@Override
	public void onClick(View view) {
		
		// Only the two pay buttons and the back image act; the price areas fall through to a
		// break.
		switch (view.getId()) {
		case R.id.child_sure_pay:
			if(mOnAudioListClickListener != null) {
				// Sends the series open in the child panel, which is null if no series has been
				// opened yet.
				mOnAudioListClickListener.OnPayClick(mCurrentSeriesGroupData);
			}
			break;
			
		case R.id.child_back_iamge:
			// Hides only the panel; the child list and mCurrentSeriesGroupData stay until the next
			// series is opened.
			mChildLayout.setVisibility(View.GONE);
			break;

		case R.id.child_goods_price_relative:
			break;

		case R.id.group_goods_price_relative:
			break;
			
		case R.id.group_sure_pay:
			if(mOnAudioListClickListener != null) {
				// Sends the entry from the last non-null setGroupPayLayout call, or null if there
				// was none.
				mOnAudioListClickListener.OnPayClick(mGroupPayData);
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * There is a single listener; a later call replaces the earlier one.
	 */
	public void setOnAudioListClickListener(OnAudioListClickListener listener) {
		mOnAudioListClickListener = listener;
	}
	
	
	
	
	/**
	 * 选集回调函数
	 */
	public interface OnAudioListClickListener {
		/**
		 * Called for group rows whose getType() is not 1 and that are not routed to payToListener.
		 */
		public void OnAudioGroupListItemClick(View view, int position, ProgramInfoData videoData);
		public void OnAudioChildListItemClick(View view, int position, ProgramInfoData videoData);
		public void OnAudioChildDownloadClick(View view, int position, ProgramInfoData videoData);
		public void OnAudioGroupDownloadClick(View view, int position, ProgramInfoData videoData);
		public void OnAudioChildAddClick(View view, int position, ProgramInfoData videoData);
		public void OnAudioGroupAddClick(View view, int position, ProgramInfoData videoData);
		public void OnGroupRefreshView(PullToRefreshGridView mPullRefreshListView);
		public void OnChildRefreshView(PullToRefreshGridView mPullRefreshListView);
		/**
		 * Called from both grids when getFree() is 1 and getIsListener() is nonzero.
		 */
		public void payToListener(ProgramInfoData videoData); //收听需要支付费用
		public void OnChildListenClick(ProgramInfoData videoData);
		/**
		 * Receives mCurrentSeriesGroupData from the child pay button, or mGroupPayData from the
		 * group pay button.
		 */
		public void OnPayClick(ProgramInfoData videoData);
		/**
		 * Fired after the child panel is opened and emptied; the panel stays on the loading text
		 * until episodes arrive through notifyChildList or notityAudioChildDataList.
		 */
		public void onAudioGroupExpandClick(View view, int groupPosition, ProgramInfoData videoData);
	}
	
}
