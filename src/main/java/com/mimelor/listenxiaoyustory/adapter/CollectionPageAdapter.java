/*
 * Builds one two-column PullToRefreshGridView page per menu entry, all at construction, and hands
 * those cached views to a ViewPager. fillData pairs each grid with its own ProgramInfoAdapter,
 * filled from mPageMap under that menu's name, and keeps both lists in menu order so index i means
 * the same page everywhere. Grid taps and the adapters' edit callbacks both come back here and go
 * to one OnChannelItemClickListener, throttled by a shared 400 ms timestamp. Refresh gestures on
 * any grid are forwarded to a single OnRefreshListener with the grid that fired.
 */
package com.mimelor.listenxiaoyustory.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.common.commontool.util.DensityUtil;
import com.mimelor.listenxiaoyustory.R;
import com.mimelor.listenxiaoyustory.common.Constants;
import com.mimelor.listenxiaoyustory.datas.HomeMenuDatas;
import com.mimelor.listenxiaoyustory.datas.ProgramInfoData;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * @Type CollectionPageAdapter.java
 */
public class CollectionPageAdapter extends PagerAdapter implements AdapterView.OnItemClickListener,
                                        ProgramInfoAdapter.EditClickListener, Constants{

    private Context mContext = null;
    private List<PullToRefreshGridView> mViews = null;
    private List<ProgramInfoAdapter> mAdapterList = null;
    private View mCurrentView = null;
    private OnChannelItemClickListener mOnChannelItemClickListener = null;
    /**
     * Holds the time of the last click that was forwarded. onItemClick and onEditClick share it,
     * so an edit tap within 400 ms of an item tap is dropped as well.
     */
    private long mLastClickTime = 0;//防止button连续点击
    private static final int ITEM_CLICK_TRAVEL_TIME = 400;
    private List<HomeMenuDatas> mMenuDataList = null;
    private Map<String, List<ProgramInfoData>> mPageMap = null;
    private OnRefreshListener mOnRefreshListener = null;

    public CollectionPageAdapter(Context context, List<HomeMenuDatas> homeMenuDatasList, Map<String, List<ProgramInfoData>> map){
        mContext = context;
        mMenuDataList = homeMenuDatasList;
        mPageMap = map;
        fillData();
    }

    // return the current page view
    public View getPrimaryView() {
        return mCurrentView;
    }

    /**
     * index is a page position into mAdapterList, which follows menu order. Returns null only when
     * no pages were built.
     */
    public ProgramInfoAdapter getCurrentAdapter(int index) {
        if (mAdapterList != null && mAdapterList.size() > 0) {
            return mAdapterList.get(index);
        }
        return null;
    }

    /**
     * Gives the type passed to each page's ProgramInfoAdapter. The story menu name and every other
     * name both yield 0.
     */
    private int getProgramType(String menuName){
        int type = 0;
            if(mContext.getResources().getString(R.string.story).equals(menuName)) { //晓渔故事
                 type = 0;
            }
        return type;
    }

    /**
     * Must run before the pager asks for getCount, because mViews and mAdapterList are created
     * only here.
     */
    private void fillData() {
        mViews = new ArrayList<PullToRefreshGridView>();
        mAdapterList = new ArrayList<ProgramInfoAdapter>();
        for (int i = 0; i < mMenuDataList.size(); i++) {
            ProgramInfoAdapter mCommonListAdapter = null;
            int type = getProgramType(mMenuDataList.get(i).getName());

            final PullToRefreshGridView gridView = new PullToRefreshGridView(mContext);
            // Pull gestures start disabled, so the refresh listener set below does nothing until a
            // caller switches this grid to a refresh mode.
            gridView.setMode(PullToRefreshBase.Mode.DISABLED);
            gridView.setScrollingWhileRefreshingEnabled(true);
            gridView.getRefreshableView().setNumColumns(2);
            gridView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            gridView.setShowIndicator(false);
            gridView.getRefreshableView().setHorizontalSpacing(DensityUtil.dpTopx(mContext, 0));
            gridView.getRefreshableView().setVerticalSpacing(DensityUtil.dpTopx(mContext, 4));
            gridView.getRefreshableView().setVerticalScrollBarEnabled(false);
            gridView.getRefreshableView().setSelector(R.color.transparent);
            // The tag carries the page index, so whoever receives the grid in OnRefresh can tell
            // which page it is.
            gridView.setTag(i);
            // Each page's list is looked up by the menu item's name. Two menu entries with the
            // same name would therefore share one list.
            mCommonListAdapter = new ProgramInfoAdapter(mContext,
                    mPageMap.get(mMenuDataList.get(i).getName()), R.layout.collection_grid_item,
                    type, gridView, 2);
            gridView.setAdapter(mCommonListAdapter);
            mCommonListAdapter.setOnEditClickListener(this);
            gridView.setOnItemClickListener(this);

            mViews.add(gridView);
            mAdapterList.add(mCommonListAdapter);

            // gridView is final so this anonymous listener can capture it. The check on
            // mOnRefreshListener happens at refresh time, so a listener set after construction
            // still gets the event.
            gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
                @Override
                public void onRefresh(PullToRefreshBase<GridView> refreshView) {
                    if (mOnRefreshListener != null){
                        mOnRefreshListener.OnRefresh(gridView);
                    }
                }
            });
        }
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes the ViewPager treat every page as changed on
        // notifyDataSetChanged, so it destroys and re-instantiates them. The cached grids in
        // mViews come back as the same instances.
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return mViews.size();
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // instantiateItem returns the view itself as the page key, so an identity comparison is
        // enough.
        return arg0 == arg1;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The view is only detached from the container. It stays in mViews so instantiateItem can
        // add it again later.
        container.removeView(mViews.get(position));
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = mViews.get(position);
        // A view can have only one parent, so this depends on destroyItem having removed the same
        // grid before the pager instantiates that position again.
        container.addView(view);
        return view;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // Tracks the page the pager last marked primary. getPrimaryView returns null until the
        // first call.
        mCurrentView = (View) object;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mOnChannelItemClickListener != null) {
            long currentTime = System.currentTimeMillis();
            // A tap goes through only if more than 400 ms have passed since the last forwarded
            // one. For example, a tap at 1000 fires, one at 1300 is ignored (300 ≤ 400), and one
            // at 1450 fires. Ignored taps do not move the timestamp.
            if (currentTime - mLastClickTime > ITEM_CLICK_TRAVEL_TIME) {
                mOnChannelItemClickListener.onChannelItemClick(view,
                        (ProgramInfoData) parent.getItemAtPosition(position), position);
                mLastClickTime = currentTime;
            }
        }
    }

    public void setOnChannelItemClickListener(OnChannelItemClickListener listener) {
        mOnChannelItemClickListener = listener;
    }

    /**
     * onChannelItemClick is reached from grid taps, and onDeleteItemClick from
     * ProgramInfoAdapter's edit callback.
     */
    public interface OnChannelItemClickListener {
        void onChannelItemClick(View view, ProgramInfoData channelData, int position);
        void onDeleteItemClick(View view, int position, ProgramInfoData channelData);
    }

    @Override
    public void onEditClick(View view, int position, ProgramInfoData channelData) {
        if (mOnChannelItemClickListener != null) {
            long currentTime = System.currentTimeMillis();
            if (currentTime - mLastClickTime > ITEM_CLICK_TRAVEL_TIME) {
                mOnChannelItemClickListener.onDeleteItemClick(view, position, channelData);
                mLastClickTime = currentTime;
            }
        }
    }

    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        mOnRefreshListener = onRefreshListener;
    }

    public interface OnRefreshListener{
        void OnRefresh(PullToRefreshBase<GridView> view);
    }
}
