/*
 * Builds a story page with a banner of recommended programs, a category row, a today-recommend
 * grid, a featured-topics grid and a paged more-stories grid, all filled from network lists. Every
 * request starts from a message posted to mHandler. Each HTTP callback posts a *_RESULT message
 * carrying the raw JSON string, and the callback parses it, stores it in fields and refreshes the
 * matching view. The category list must arrive first, because getAllCategoryData picks the
 * per-section records by code and only then queues the four section requests. Per-section success
 * flags let onShow retry only what failed, and onHide cancels every in-flight request by tag.
 */
package com.mimelor.listenxiaoyustory.fragment;

import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.commontool.util.NetworkUtil;
import com.common.commontool.util.ScreenUtils;
import com.common.commontool.util.StringUtil;
import com.mimelor.listenxiaoyustory.R;
import com.mimelor.listenxiaoyustory.activity.MoreSortActivity;
import com.mimelor.listenxiaoyustory.activity.MoreStoryActivity;
import com.mimelor.listenxiaoyustory.activity.MoreTopicActivity;
import com.mimelor.listenxiaoyustory.activity.SortActivity;
import com.mimelor.listenxiaoyustory.activity.TopicSecondActivity;
import com.mimelor.listenxiaoyustory.adapter.HorizontalGridAdapter;
import com.mimelor.listenxiaoyustory.adapter.MoreProgramAdapter;
import com.mimelor.listenxiaoyustory.adapter.TopicReconmmandAdapter;
import com.mimelor.listenxiaoyustory.common.Constants;
import com.mimelor.listenxiaoyustory.common.ServersParam;
import com.mimelor.listenxiaoyustory.common.WeakHandler;
import com.mimelor.listenxiaoyustory.datas.CategoryDatas;
import com.mimelor.listenxiaoyustory.datas.Charge;
import com.mimelor.listenxiaoyustory.datas.HomeMenuDatas;
import com.mimelor.listenxiaoyustory.datas.ProgramDatas;
import com.mimelor.listenxiaoyustory.datas.ProgramInfoData;
import com.mimelor.listenxiaoyustory.datas.ProgramList;
import com.mimelor.listenxiaoyustory.localdb.CacheDatabase;
import com.mimelor.listenxiaoyustory.localdb.IndexDB;
import com.mimelor.listenxiaoyustory.tools.JsonConverter;
import com.mimelor.listenxiaoyustory.util.CommonUtil;
import com.mimelor.listenxiaoyustory.util.MobclickUtil;
import com.mimelor.listenxiaoyustory.widget.GoTopImage;
import com.mimelor.listenxiaoyustory.widget.GoTopScrollView;
import com.mimelor.listenxiaoyustory.widget.ScrollGridView;
import com.mimelor.retrofit.HttpRequest;
import com.mimelor.retrofit.RetrofitClient;
import com.mimelor.retrofit.interfaces.Listener;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.handmark.pulltorefresh.library.PullToRefreshLayout;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.List;

/**
 * @category 故事页面
 */
public class StoryFragment extends BaseProgramFragment implements View.OnClickListener, AdapterView.OnItemClickListener, Constants,
       GoTopScrollView.OnScrollChangeListener, PullToRefreshLayout.OnRefreshListener, OnBannerListener{

    
	/**
	 * Besides naming the fragment, TAG is the cancel tag for the category-list request.
	 */
	public static final String TAG = "StoryFragment";
	
    /**
     * Each *_TAG constant labels one kind of HTTP request. RetrofitClient.cancel can then drop an
     * earlier call of the same kind before a new one starts, and cancelRequest can drop them all
     * when the page hides.
     */
    private static final String AGE_SORT_TAG = "ageSortTag";
    //两次点击的最小间隔（毫秒）
    private static final int CLICK_TIME = 400;
    private static final String FEATURED_TOPICS_TAG = "featuredTopicsTag";
    private static final String MORE_STORY_TAG = "moreTag";
	//每次加载的节目数
    private static final int PAGE_NUM = 18;
    private static final String RECOMMEND_TAG = "storyRecommendTag";
    private static final String SORT_TAG = "sortTag";
    private static final String TODAY_RECOMMEND_TAG = "todayRecommendTag";
    //主题个数
    private static final int TOPICS_NUM = 2;
    //上次点击的时间
    private long mLastClictTime = 0L;
    //当前的总节目数
    private int TOTAL_PROGRAM_NUM = 60;
    //消息处理器
    private WeakHandler mHandler = null;
    //数据请求参数封装
    private ServersParam mServersParam = null;
    //缓存数据库
    private CacheDatabase mCacheDatabase = null;
    //推荐滚动视图
    private Banner mRecomendBanner = null;
    //刷新组件
    private PullToRefreshLayout mPullToRefreshLayout = null;
    //首页菜单数据类
    private HomeMenuDatas mHomeMenuDatas = null;
    //整个页面滑动视图
    private GoTopScrollView mGoTopScrollView = null;
    //数字显示视图
    private GoTopImage mGoToTop = null;
    //排行分类GridView
    private ScrollGridView mSortScrollGridView = null;
    //今日推荐GridView
    private GridView mTodayRecGridView = null;
    //更多主题GridView
    private GridView mTopicGridView = null;
    //更多章节GridView
    private GridView mMoreGridView = null;
    //今日推荐布局
    private LinearLayout mTodayReconmmandLinearLayout = null;
    //精选主题布局
    private LinearLayout mTopicLinearLayout = null;
    //更多章节布局
    private LinearLayout mMoreStoryLinearLayout = null;
    //今日推荐TextView
    private TextView mTodayTextView = null;
    //更多主题TextView
    private TextView mTopicTextView = null;
    //更多章节TextView
    private TextView mMoreStoryTextView = null;
    //排行分类更多图片
    private ImageView mSortMoreToSecondImage = null;
    //精选主题更多图片
    private TextView mTopicMoreToSecondImage = null;
    //更多故事更多图片
    private TextView mMoreStoryToSecondImage = null;
    //动态图片显示视图
    private SimpleDraweeView mSimpleDraweeViewGif = null;
    /**
     * 排行分类适配器
     */
    private HorizontalGridAdapter mSortAdapter = null;
    /**
     * 更多章节适配器
     */
    private MoreProgramAdapter mMoreProgramAdapter = null;
    /**
     * 今日推荐适配器
     */
    private MoreProgramAdapter mTodayRecommandAdapter = null;
    /**
     * 精选主题适配器
     */
    private TopicReconmmandAdapter mTopicReconmmandAdapter = null;
    //----------------------------数据--------------------------------------
    //推荐视图数据
    private ProgramDatas mRecommendDatas = null;
    //分类数据
    private List<CategoryDatas> mCategoryDataList = null;
    //排行分类集合
    private List<CategoryDatas> mCategorySortDataList = null;
    //精选分类数据
    private List<CategoryDatas> mFeaturedCategoryDataList = null;
    //排行分类数据
    private CategoryDatas mSortCategoryData = null;
    //今日推荐数据
    private CategoryDatas mTodayRecommendData = null;
    //精选主题数据
    private CategoryDatas mFeaturedTopicsData = null;
    //更多故事数据
    private CategoryDatas mMoreCategoryData = null;
    //更多章节集合
    private List<ProgramList> mMoreProgramList = null;
    //今日推荐列表
    private List<ProgramList> mTodayRecommendProList = null;
    //推荐故事列表
    private List<ProgramList> mRecommendProList = null;
    //更多章节节目总数
    private int mMorePragramTotal = 0;
    //今日推荐节目总数
    private int mTodayRecommendTotal = 0;
    //顶部数字显示临界值（滑动到翻页与下页之间的位置）
    private int mShowNumLocation = 0;
    //推荐数据请求是否成功
    private boolean mIsLoadSuccessForRecommend = false;
    //分类数据请求是否成功
    private boolean mIsLoadSuccessForCategory = false;
    //年龄排序的数据是否请求成功
    private boolean mIsLoadSuccessForAgeSort = false;
    //今日推荐数据是否请求成功
    private boolean mIsLoadSuccessForTodayRecommend = false;
    //精选主题数据是否请求成功
    private boolean mIsLoadSuccessForFeatureTopics = false;
    //更多故事是否请求成功
    private boolean mIsLoadSuccessForMore = false;
    /**
     * Scroll offset that the counter in onScrollChanged measures from. refreshMoreGridView sets it
     * to three grid rows above the more-stories header.
     */
    private int topY = 0;
    /**
     * Height in pixels of one more-stories grid row. It stays 0 until the first page has been
     * drawn, and onScrollChanged checks for 0 before it divides by this value.
     */
    private int mItemHeight = 0;
    
    /**
     * Single dispatcher for the page's work: a *_REQUEST code starts the matching network call,
     * and a *_RESULT code carries the response string in msg.obj. The HTTP callbacks only post
     * messages, so fields and views are changed only in this handler. A section's success flag is
     * set only when its reply parses with return code "0" or as a non-empty list, and onShow reads
     * these flags to decide what to retry.
     */
    private Handler.Callback mCallback = new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {

			// A null handler means initData has not run yet; the message is consumed and nothing
			// else happens.
			if (mHandler == null) {
				return true;
			}

			switch (msg.what) {

			case RECOMMEND_REQUEST_RESULT: // 推荐数据请求成功
				String str = (String) msg.obj;
				mRecommendDatas = JsonConverter.getProgramData(str);
				// Return code "0" marks a good reply, and only then is the banner request counted
				// as done, even if the list turns out to be empty.
				if (mRecommendDatas != null && "0".equals(mRecommendDatas.getReturnCode())) {
					mIsLoadSuccessForRecommend = true;
					if (mRecommendDatas.getList() != null && mRecommendDatas.getList().size() > 0) {
						// Only a non-empty list overwrites the cached copy. On the next start,
						// loadData can then show the last good banner before the network answers.
						mCacheDatabase.insertDatas("storyRecommend", str);
						initExtra();
					}
				}
				break;
			case RECOMMEND_REQUEST: // 请求推荐数据
				getRecommendDataFromService();
				break;
			case CATEGORY_REQUEST_RESULT: // 分类数据请求成功
				String str2 = (String) msg.obj;
				mCategoryDataList = JsonConverter.getCategoryDatas(str2);
				// An empty or unparsable category list leaves mIsLoadSuccessForCategory false. In
				// that case none of the section requests are queued, and onShow asks for the
				// category list again.
				if (mCategoryDataList != null && mCategoryDataList.size() > 0) {
					mIsLoadSuccessForCategory = true;
					getAllCategoryData();
				}
				break;
			case CATEGORY_REQUEST: // 请求分类数据
				getCategoryFromService();
				break;
			case SORT_REQUEST_RESULT: // 排行分类数据请求成功
				String str3 = (String) msg.obj;
				List<CategoryDatas> list = JsonConverter.getCategoryDatas(str3);
				int len = list != null ? list.size() : 0;
				break;
			case SORT_REQUEST: // 请求排行分类数据
				getSortCategoryDataFromService();
				break;
			case TODAY_RECOMMEND_REQUEST_RESULT: // 今日推荐数据请求成功
				String str4 = (String) msg.obj;
				ProgramDatas programData = JsonConverter.getProgramData(str4);
				if (programData != null && "0".equals(programData.getReturnCode())) {
					mIsLoadSuccessForTodayRecommend = true;
					// The server total is kept apart from the list, which holds at most the 4
					// items requested. onItemClick passes the total on to startPlayProgram.
					mTodayRecommendProList = programData.getList();
					mTodayRecommendTotal   = programData.getTotalNum();
					if (mTodayRecommendProList != null && mTodayRecommendProList.size() > 0) {
						refreshTodayRecommendGridView();
					}
				}
				break;
			case TODAY_RECOMMEND_REQUEST: // 请求今日推荐数据
				getTodayRecommendDataFromService();
				break;
			case FEATURED_TOPICS_REQUEST_RESULT: // 精选主题数据请求成功
				String str5 = (String) msg.obj;
				// Each reply replaces the whole featured-topics list; an empty one leaves the flag
				// false for onShow to retry.
				mFeaturedCategoryDataList = JsonConverter.getCategoryDatas(str5);
				if (mFeaturedCategoryDataList != null && mFeaturedCategoryDataList.size() > 0) {
					mIsLoadSuccessForFeatureTopics = true;
					refreshFeaturedTopicsView();
				}
				break;
			case FEATURED_TOPICS_REQUEST: // 请求精选主题数据
				getFeaturedTopicsDataFromService();
				break;
			case MORE_STORY_REQUEST_RESULT: // 更多故事数据请求成功
				// The pull-up spinner is finished before parsing, so it stops even when the page
				// carries no new items.
				mPullToRefreshLayout.loadmoreFinish(0);
				String strMore = (String) msg.obj;
				if (updateMoreProgramList(strMore)) {
					refreshMoreGridView();
				}
				break;
			case MORE_STORY_REQUEST: // 请求更多故事数据
				getMoreProgramFromService();
				break;
			// Posted by a failed more-stories request, or by onLoadMore when nothing is left to
			// load. It ends the load-more gesture with status 6 instead of the 0 used after a
			// successful page.
			case NO_MORE_RESOURCE: // 加载失败
				if (mPullToRefreshLayout != null) {
					mPullToRefreshLayout.loadmoreFinish(6);
				}
				break;
			case AGE_CATEGORY_REQUEST: // 请求年龄排序分类数据
				getSortAgeCategoryDataFromService();
				break;
			case AGE_CATEGORY_REQUEST_RESULT: // 年龄排序分类数据请求成功
				String strAge = (String) msg.obj;
				CategoryDatas dataAge = JsonConverter.getCustomerCategoryData(strAge);
				// The age-sort record is appended after the up to TOPICS_NUM plain categories that
				// getAllCategoryData collected, so it ends up last in the sort row.
				if(dataAge != null &&"0".equals(dataAge.getReturnCode())){
		        	mIsLoadSuccessForAgeSort = true;
		        	mCategorySortDataList.add(dataAge);
		        	refreshSortGridView();
		        }
				break;
			default:
				break;
			}

			// Returned after every code handled above; only the null-handler guard returns true.
			return false;
		}
	};

    /**
     * 初始化页面数据
     * @param homeMenuDatas
     */
    public void initFragmentDatas(HomeMenuDatas homeMenuDatas) {
        // Must be set before the first requests fire. The recommend and category requests return
        // silently while this is null or lacks the URL they need.
        this.mHomeMenuDatas = homeMenuDatas;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first two requests are queued only once the host activity exists, since every
        // request method reads getActivity().
        startSendRequest();
    }
    
    @Override
    protected final void initData() {
        super.initData();
        // Every message sent in this class goes through this handler to mCallback.
        mHandler                         = new WeakHandler(mCallback);
        mServersParam                    = ServersParam.getInstance();
        mCacheDatabase                   = new CacheDatabase(getActivity());
        // The lists start out empty so that results can be appended and adapters can hold them.
        // All flags restart at false, so onShow treats every section as not yet loaded.
        mMoreProgramList                 = new ArrayList<>();
        mFeaturedCategoryDataList        = new ArrayList<>();
        mCategorySortDataList            = new ArrayList<>();
        mIsLoadSuccessForRecommend       = false;
        mIsLoadSuccessForCategory        = false;
        mIsLoadSuccessForAgeSort         = false;
        mIsLoadSuccessForTodayRecommend  = false;
        mIsLoadSuccessForFeatureTopics   = false;
        mIsLoadSuccessForMore            = false;
    }

    /**
     * Copies the banner view into the inherited banner field. mRecomendBanner is assigned in
     * initView, so the copy is null unless initView has already run.
     */
    @Override
    protected final void initParams() {
        //初始化banner参数
    	banner = mRecomendBanner;
    }

    @Override
    protected final void loadData() {
        //初始化数据-从数据库加载
        if (getRecommendDataFromCache()) {
            // The cached banner is shown at once. The network reply later replaces it through the
            // same initExtra path.
            initExtra();
        }
    }

    @Override
    protected final void initExtra() {
        // Shared by the cache path and the network path. A missing or empty list keeps whatever
        // banner and mRecommendProList were already in place.
        if (mRecommendDatas != null && mRecommendDatas.getList() != null && mRecommendDatas.getList().size() > 0) {
            mRecommendProList = mRecommendDatas.getList();
            super.updateBanner(mRecommendDatas);
        }
    }

    @Override
    protected final void initView() {
        super.initView();
        mRecomendBanner = (Banner)rootView.findViewById(R.id.recommend_banner);
        RelativeLayout.LayoutParams l = (RelativeLayout.LayoutParams)mRecomendBanner.getLayoutParams();
        l.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // The banner keeps a width-to-height ratio of 2.1. On a 1080 px wide screen the height is
        // 1080 / 2.1 = 514 px after the int cast.
        l.height = (int)(ScreenUtils.getScreenWidth(getActivity()) / 2.1);
        mRecomendBanner.setLayoutParams(l);
        mPullToRefreshLayout            = (PullToRefreshLayout)rootView.findViewById(R.id.story_pulltorefresh);
        mGoTopScrollView                = (GoTopScrollView)rootView.findViewById(R.id.scroll);
        // The go-to-top counter view is looked up in the host activity's layout, not in this
        // fragment's root view.
        mGoToTop                        = (GoTopImage)getActivity().findViewById(R.id.goto_top);
        mGoTopScrollView.setShowCount(true);
        // Stops any fling and returns to the top, so a rebuilt view starts at scroll offset 0.
        mGoTopScrollView.fling(0);
        mGoTopScrollView.smoothScrollTo(0,0);
        mSortScrollGridView             = (ScrollGridView)rootView.findViewById(R.id.gridview_sort);
        mTodayRecGridView               = (GridView)rootView.findViewById(R.id.today_recommend_gridview);
        mTopicGridView                  = (GridView)rootView.findViewById(R.id.more_topic_gridview);
        mMoreGridView                   = (GridView)rootView.findViewById(R.id.more_story_gridview);
        //标题
        mTodayReconmmandLinearLayout    = (LinearLayout)rootView.findViewById(R.id.ll_today_recommand);
        mTopicLinearLayout              = (LinearLayout)rootView.findViewById(R.id.ll_topic_recommand);
        mMoreStoryLinearLayout          = (LinearLayout)rootView.findViewById(R.id.ll_more_story);
        mTodayTextView                  = (TextView)rootView.findViewById(R.id.tv_today_recommand);
        mTopicTextView                  = (TextView)rootView.findViewById(R.id.tv_topic);
        mMoreStoryTextView              = (TextView)rootView.findViewById(R.id.tv_more_story);
        //更多图片
        mSortMoreToSecondImage          = (ImageView)rootView.findViewById(R.id.iv_more_sort);
        mTopicMoreToSecondImage         = (TextView)rootView.findViewById(R.id.iv_topic_into_second);
        mMoreStoryToSecondImage         = (TextView)rootView.findViewById(R.id.iv_more_to_second);
        //Gif图片
        mSimpleDraweeViewGif            = (SimpleDraweeView)rootView.findViewById(R.id.sd_today_gif);
    }

    @Override
    protected final void initListener() {
        super.initListener();
        //刷新组件
        mPullToRefreshLayout.setOnRefreshListener(this);
        //滚动视图监听器
        mGoTopScrollView.setScrollListener(mGoToTop);
        //页面滑动监听器
        mGoTopScrollView.setScrollViewListener(this);
        //推荐滚动视图点击监听
        mRecomendBanner.setOnBannerListener(this);
        //GridView点击监听
        mSortScrollGridView.setOnItemClickListener(this);
        mTodayRecGridView.setOnItemClickListener(this);
        mTopicGridView.setOnItemClickListener(this);
        mMoreGridView.setOnItemClickListener(this);
        //Image点击监听
        mSortMoreToSecondImage.setOnClickListener(this);
        mTopicMoreToSecondImage.setOnClickListener(this);
        mMoreStoryToSecondImage.setOnClickListener(this);
    }
    
    /**
     * Queues the recommend request at 800 ms and the category request at 900 ms, so the banner
     * request goes out first. Nothing is queued if initData has not yet created the handler.
     */
    private void startSendRequest() {
        if (mHandler != null) {
            mHandler.sendEmptyMessageDelayed(CATEGORY_REQUEST,900);
            mHandler.sendEmptyMessageDelayed(RECOMMEND_REQUEST,800);
        }
    }

    /**
     * Reads the reply stored under "storyRecommend" and parses it into mRecommendDatas. Returns
     * true only when that yields a non-empty list. It creates the cache helper itself in case it
     * runs before initData.
     */
    private boolean getRecommendDataFromCache() {
        if (mCacheDatabase == null) {
            mCacheDatabase = new CacheDatabase(getActivity());
        }
        String str = mCacheDatabase.queryBykey("storyRecommend");
        boolean isOK = false;
        if (!StringUtil.isNull(str)) {
            mRecommendDatas = JsonConverter.getProgramData(str);
            isOK = mRecommendDatas != null && mRecommendDatas.getList() != null && mRecommendDatas.getList().size() > 0;
        }
        return isOK;
    }
    
	private void getRecommendDataFromService() {
        
        if (getActivity() == null) {
            return;
        }
        if (!NetworkUtil.checkNetState(getActivity())) {
            toast.ShowToast(getResources().getString(R.string.network_invalid));
            return;
        }
        if (mHomeMenuDatas == null || mHomeMenuDatas.getProgramListUrl() ==null) {
            return;
        }
        // The query template takes a token, a start and a total. The token slot is filled with a
        // literal "%s", so the placeholder survives this format call and is left for
        // CommonUtil.getTokenUrl. Start is 0 and total is the inherited maxBannerCount, so one
        // request fetches the whole banner.
        String url = String.format(CommonUtil.getBaseFormatUrl(mHomeMenuDatas.getProgramListUrl(),"usertoken=%1$s&start=%2$d&total=%3$d&isGetImgList=1&type=AndroidMobile"),"%s", 0, maxBannerCount);
        url = CommonUtil.getTokenUrl(url);
        // A still-running banner request is cancelled first, so at most one reply of this kind is
        // in flight.
        RetrofitClient.getInstance().cancel(RECOMMEND_TAG);
		new HttpRequest.Builder().tag(RECOMMEND_TAG).url(url).build().get(String.class, new Listener<String>() {

			@Override
			public void onSuccess(String result) {
				if (mHandler != null) {
					Message message = mHandler.obtainMessage();
					message.what = RECOMMEND_REQUEST_RESULT;
					message.obj = result;
					mHandler.sendMessage(message);
				}
			}

			// A failure posts nothing. mIsLoadSuccessForRecommend stays false, and the next onShow
			// retries.
			@Override
			public void onError(Throwable throwable) {
			}
        });        

    }

    /**
     * 获取分类信息
     */
    private void getCategoryFromService() {
        
        if (getActivity() == null) {
            return;
        }
        if (!NetworkUtil.checkNetState(getActivity())) {
            toast.ShowToast(getResources().getString(R.string.network_invalid));
            return;
        }
        // Uses the menu entry's sub-category URL. The reply is the list that getAllCategoryData
        // splits into sections.
        if (mHomeMenuDatas == null || StringUtil.isNull(mHomeMenuDatas.getSubCategoryUrl())) {
            return;
        }
        String url = CommonUtil.getBaseFormatUrl(mHomeMenuDatas.getSubCategoryUrl(),"usertoken=%1$s&type=AndroidMobile");
        // The literal "%s" again keeps the token placeholder for getTokenUrl.
        url = CommonUtil.getTokenUrl(String.format(url, "%s"));
        RetrofitClient.getInstance().cancel(TAG);
		new HttpRequest.Builder().tag(TAG).url(url).build().get(String.class, new Listener<String>() {
			@Override
			public void onSuccess(String result) {
				if (mHandler != null) {
					Message message = mHandler.obtainMessage();
					message.what = CATEGORY_REQUEST_RESULT;
					message.obj = result;
					mHandler.sendMessage(message);
				}
			}

			@Override
			public void onError(Throwable throwable) {
				
			}
		});
    }
    
    /**
     * 获取所有类别的数据
     */
    private void getAllCategoryData() {
        // Walks the category list once and sorts each entry by its code. Four fixed codes pick the
        // records for the sort header, today-recommend, featured topics and more stories. Any
        // other entry joins the sort row until the row holds TOPICS_NUM (2), and if a code
        // repeats, the later entry wins. Example: codes [jinrituijian, a, b, c, gengduogushi] set
        // the today-recommend and more-stories records and put a and b in the sort row; c is
        // dropped.
        if (mCategoryDataList != null && mCategoryDataList.size() > 0) {
            if (mCategorySortDataList == null) {
                mCategorySortDataList = new ArrayList<>();
            }
            // Cleared first so that a repeated category reply does not stack duplicate items in
            // the sort row.
            mCategorySortDataList.clear();
            for (int i = 0;i < mCategoryDataList.size();i ++) {
                if ("gushifenlei".equals(mCategoryDataList.get(i).getCode())) {
                    mSortCategoryData = mCategoryDataList.get(i);
                }else if ("jinrituijian".equals(mCategoryDataList.get(i).getCode())) {
                    mTodayRecommendData = mCategoryDataList.get(i);
                }else if ("jingxuanzhuanti".equals(mCategoryDataList.get(i).getCode())) {
                    mFeaturedTopicsData = mCategoryDataList.get(i);
                }else if ("gengduogushi".equals(mCategoryDataList.get(i).getCode())) {
                    mMoreCategoryData = mCategoryDataList.get(i);
                }else{
                    if (mCategorySortDataList.size() < TOPICS_NUM) {
                        mCategorySortDataList.add(mCategoryDataList.get(i));
                    }
                }
            }
            // The section requests are staggered at 10, 200, 400 and 600 ms. Each reads a record
            // picked above and returns early when that record is missing.
            if (mHandler != null) {
                mHandler.sendEmptyMessageDelayed(AGE_CATEGORY_REQUEST,10);
                mHandler.sendEmptyMessageDelayed(TODAY_RECOMMEND_REQUEST,200);
                mHandler.sendEmptyMessageDelayed(FEATURED_TOPICS_REQUEST,400);
                mHandler.sendEmptyMessageDelayed(MORE_STORY_REQUEST,600);
            }
        }
    }
    
    private void getSortAgeCategoryDataFromService() {
        if (!NetworkUtil.checkNetState(getActivity())) {
            return;
        }
        // The age-sort URL comes from the local IndexDB under "getCustomerCategoryUrl", not from
        // the category list. A missing entry means no request.
        String urlOriginal = new IndexDB(getActivity()).queryBykey("getCustomerCategoryUrl");
        if (StringUtil.isNull(urlOriginal)) {
            return;
        }
        String url = CommonUtil.getBaseFormatUrl(urlOriginal,"usertoken=%1$s&apptype=%2$s&type=AndroidMobile");
        // The token slot gets "%s" for getTokenUrl, and the apptype slot gets a fixed app name.
        url = CommonUtil.getTokenUrl(String.format(url, "%s", "XiaoYuStory"));
        RetrofitClient.getInstance().cancel(AGE_SORT_TAG);
		new HttpRequest.Builder().tag(AGE_SORT_TAG).url(url).build().get(String.class, new Listener<String>() {
			@Override
			public void onSuccess(String result) {
				if (mHandler != null) {
					Message message = mHandler.obtainMessage();
					message.what = AGE_CATEGORY_REQUEST_RESULT;
					message.obj = result;
					mHandler.sendMessage(message);
				}
			}
			
			@Override
			public void onError(Throwable throwable) {
				
			}
		});
    }

    /**
     * 排行分类数据
     */
    private void getSortCategoryDataFromService() {
        if (!NetworkUtil.checkNetState(getActivity())) {
            return;
        }
        // Needs the sort-header record picked by getAllCategoryData; without it, no request is
        // made.
        if (mSortCategoryData == null || StringUtil.isNull(mSortCategoryData.getSubCategoryUrl())) {
            return;
        }
        String url = CommonUtil.getBaseFormatUrl(mSortCategoryData.getSubCategoryUrl(),"usertoken=%1$s&type=AndroidMobile");
        url = CommonUtil.getTokenUrl(String.format(url, "%s"));
        RetrofitClient.getInstance().cancel(SORT_TAG);
		new HttpRequest.Builder().tag(SORT_TAG).url(url).build().get(String.class, new Listener<String>() {
			@Override
			public void onSuccess(String result) {
				if (mHandler != null) {
					Message message = mHandler.obtainMessage();
					message.what = SORT_REQUEST_RESULT;
					message.obj = result;
					mHandler.sendMessage(message);
				}
			}
			
			@Override
			public void onError(Throwable throwable) {
				
			}
		});
    }
    
    /**
     * 今日推荐的信息
     */
    private void getTodayRecommendDataFromService() {
        if (!NetworkUtil.checkNetState(getActivity())) {
            return;
        }
        // Needs the today-recommend record from getAllCategoryData. Without it, the method returns
        // quietly and the success flag stays false for onShow to retry.
        if (mTodayRecommendData == null || StringUtil.isNull(mTodayRecommendData.getProgramListUrl())) {
            return;
        }
        String url = CommonUtil.getBaseFormatUrl(mTodayRecommendData.getProgramListUrl(),"usertoken=%1$s&start=%2$d&total=%3$d&isGetImgList=1&type=AndroidMobile");
        // Asks for four items from the start of the list: start 0, total 4.
        url = CommonUtil.getTokenUrl(String.format(url, "%s", 0, 4));
        RetrofitClient.getInstance().cancel(TODAY_RECOMMEND_TAG);
		new HttpRequest.Builder().tag(TODAY_RECOMMEND_TAG).url(url).build().get(String.class, new Listener<String>() {
			@Override
			public void onSuccess(String result) {
				if (mHandler != null) {
					Message message = mHandler.obtainMessage();
					message.what = TODAY_RECOMMEND_REQUEST_RESULT;
					message.obj = result;
					mHandler.sendMessage(message);
				}
			}
			
			@Override
			public void onError(Throwable throwable) {
				
			}
		});
    }
    
    /**
     * 精选主题信息
     */
    private void getFeaturedTopicsDataFromService() {
        if (!NetworkUtil.checkNetState(getActivity())) {
            return;
        }
        if (mFeaturedTopicsData == null || StringUtil.isNull(mFeaturedTopicsData.getSubCategoryUrl())) {
            return;
        }
        String url = CommonUtil.getBaseFormatUrl(mFeaturedTopicsData.getSubCategoryUrl(),"usertoken=%1$s&start=%2$d&total=%3$d&type=AndroidMobile");
        // Requests TOPICS_NUM (2) featured topics, starting at 0.
        url = CommonUtil.getTokenUrl(String.format(url, "%s", 0, TOPICS_NUM));
        RetrofitClient.getInstance().cancel(FEATURED_TOPICS_TAG);
		new HttpRequest.Builder().tag(FEATURED_TOPICS_TAG).url(url).build().get(String.class, new Listener<String>() {
			@Override
			public void onSuccess(String result) {
				if (mHandler != null) {
					Message message = mHandler.obtainMessage();
					message.what = FEATURED_TOPICS_REQUEST_RESULT;
					message.obj = result;
					mHandler.sendMessage(message);
				}
			}
			
			@Override
			public void onError(Throwable throwable) {
				
			}
		});
    }

    /**
     * 从网络获取更多故事的节目列表信息
     */
    private void getMoreProgramFromService() {
        if (!NetworkUtil.checkNetState(getActivity())) {
            return;
        }
        if (mMoreCategoryData == null || StringUtil.isNull(mMoreCategoryData.getProgramListUrl())) {
            return;
        }
        //请求的起始节目id
        int startId = 0;
        // The next page starts right after the items already held, so startId equals the current
        // list size. After three pages of 18, for example, it is 54.
        if (mMoreProgramList == null) {
            startId = 0;
        }else{
            startId = mMoreProgramList.size();
        }
        if (startId < 0) {
            startId = 0;
        }
        //请求的总数
        int count = PAGE_NUM;
        //当前请求的总数
        if (mMorePragramTotal != 0 && TOTAL_PROGRAM_NUM - startId < PAGE_NUM) {
            // Once a page has arrived (mMorePragramTotal not 0), the last request is shortened so
            // the list never grows past TOTAL_PROGRAM_NUM. With the cap at 60 and 54 items held,
            // count becomes 60 - 54 = 6 instead of 18. Before the first page, the full 18 is
            // requested.
            count = TOTAL_PROGRAM_NUM - startId;
        }
        String url = CommonUtil.getBaseFormatUrl(mMoreCategoryData.getProgramListUrl(),"usertoken=%1$s&start=%2$d&total=%3$d&isGetImgList=1&type=AndroidMobile");
        // Start and count fill the start and total slots; the token slot keeps a literal "%s" for
        // getTokenUrl.
        url = CommonUtil.getTokenUrl(String.format(url, "%s", startId, count));
        RetrofitClient.getInstance().cancel(MORE_STORY_TAG);
		new HttpRequest.Builder().tag(MORE_STORY_TAG).url(url).build().get(String.class, new Listener<String>() {
			@Override
			public void onSuccess(String result) {
				if (mHandler != null) {
					Message message = mHandler.obtainMessage();
					message.what = MORE_STORY_REQUEST_RESULT;
					message.obj = result;
					mHandler.sendMessage(message);
				}
			}
			
			// A failed page ends the load-more gesture through NO_MORE_RESOURCE instead of leaving
			// the spinner running.
			@Override
			public void onError(Throwable throwable) {
				if (mHandler != null) {
					mHandler.sendEmptyMessage(NO_MORE_RESOURCE);
				}
			}
		});
        
    }
    
    /**
     * 更新更多章节的数据列表
     * @param data
     * @return
     */
    private boolean updateMoreProgramList(String data) {
        // Parses one more-stories page and appends it. Returns true only when items were added,
        // which is when the handler redraws the grid.
        if (StringUtil.isNull(data)) {
            return false;
        }
        ProgramDatas pd = JsonConverter.getProgramData(data);
        if (pd != null&&"0".equals(pd.getReturnCode())) {
            if (pd != null && pd.getList() != null && pd.getList().size() > 0) {
                //数据请求成功
                mIsLoadSuccessForMore = true;
                // Here the cap TOTAL_PROGRAM_NUM can only move down. A server total of 45 lowers
                // it from 60 to 45, while a total of 300 leaves it at 60.
                mMorePragramTotal = pd.getTotalNum();
                if (mMorePragramTotal < TOTAL_PROGRAM_NUM) {
                    TOTAL_PROGRAM_NUM = mMorePragramTotal;
                }
                //更新GoTopScrollView文本总数显示
                mGoTopScrollView.setText2(String.valueOf(TOTAL_PROGRAM_NUM + 6));
                mMoreProgramList.addAll(pd.getList());
                return true;
            }else{
                // An empty page with code "0" still counts as loaded and sets the cap to the
                // server total. From then on, onLoadMore compares the list size against that
                // total.
                if (pd != null) {
                    mIsLoadSuccessForMore = true;
                    TOTAL_PROGRAM_NUM = pd.getTotalNum();
                }
            }
        }
        return false;
    }
    
    /**
     * 刷新排行分类的GridView
     */
    private void refreshSortGridView() {
        // The row and its more-button appear only when there is at least one category. The adapter
        // is built once and afterwards fed the new list.
        if (mCategorySortDataList != null && mCategorySortDataList.size() > 0) {
            mSortMoreToSecondImage.setVisibility(View.VISIBLE);
            if (mSortAdapter == null) {
                mSortAdapter = new HorizontalGridAdapter(getActivity(), mCategorySortDataList, R.layout.horizontal_grid_item,mSortScrollGridView, 3);
                mSortScrollGridView.setAdapter(mSortAdapter);
            }else{
                mSortAdapter.notifyNewData(mCategorySortDataList);
            }
        }
    }

    /**
     * 刷新今日推荐GridView
     */
    private void refreshTodayRecommendGridView() {
        if (mTodayRecommendData != null) {
            mTodayReconmmandLinearLayout.setVisibility(View.VISIBLE);
            mTodayTextView.setText(mTodayRecommendData.getName());
            AbstractDraweeController draweeController = Fresco.newDraweeControllerBuilder()
                    .setAutoPlayAnimations(true)
                    .setUri(Uri.parse("res://" + getActivity().getPackageName() + "/" + R.drawable.gif_render))
                    .build();
            mSimpleDraweeViewGif.setController(draweeController);
        }

        // The adapter is created on the first reply and only refreshed after that.
        if (mTodayRecommandAdapter == null) {
            mTodayRecommandAdapter = new MoreProgramAdapter(getActivity(), 
                    mTodayRecommendProList, R.layout.more_program_grid_item,mTodayRecGridView, 2);
            mTodayRecGridView.setAdapter(mTodayRecommandAdapter);
        }else{
            mTodayRecommandAdapter.notifyNewData(mTodayRecommendProList);
        }

        // The grid height is recomputed after the adapter has the new items, since the grid sits
        // inside the page's scroll view.
        CommonUtil.setGridViewHeightBasedOnChildren(getActivity(), mTodayRecGridView);
    }
    
    /**
     * 刷新更多主题的GridView
     */
    private void refreshFeaturedTopicsView() {
        // The title shows the featured-topics record's name. The adapter is built once and then
        // refreshed with each reply.
        if (mFeaturedTopicsData != null) {
            mTopicLinearLayout.setVisibility(View.VISIBLE);
            mTopicTextView.setText(mFeaturedTopicsData.getName());
        }
        
        if (mTopicReconmmandAdapter == null) {
            mTopicReconmmandAdapter = new TopicReconmmandAdapter(getActivity(), 
                    mFeaturedCategoryDataList, R.layout.topic_reconmmand_grid_item);
            mTopicGridView.setAdapter(mTopicReconmmandAdapter);
        }else{
            mTopicReconmmandAdapter.notifyNewData(mFeaturedCategoryDataList);
        }

        CommonUtil.setGridViewHeightBasedOnChildren(getActivity(), mTopicGridView);
    }
    
    /**
     * 刷新更多章节的GridView
     */
    private void refreshMoreGridView() {
        if (mMoreCategoryData != null) {
            mMoreStoryLinearLayout.setVisibility(View.VISIBLE);
            mMoreStoryTextView.setText(mMoreCategoryData.getName());
        }
        
        if (mMoreProgramAdapter == null) {
            mMoreProgramAdapter = new MoreProgramAdapter(getActivity(), 
                    mMoreProgramList, R.layout.more_program_grid_item,mMoreGridView, 2);
            mMoreGridView.setAdapter(mMoreProgramAdapter);
        }else{
            mMoreProgramAdapter.notifyNewData(mMoreProgramList);
        }
        // Resized before any positions are read, so the header top and row height below come from
        // the current list.
        CommonUtil.setGridViewHeightBasedOnChildren(getActivity(), mMoreGridView);
        //更新mShowNumLocation
        mShowNumLocation = mMoreStoryLinearLayout.getTop();
        mItemHeight = CommonUtil.getGridViewItemHeight(getActivity(), mMoreGridView);
        topY = mMoreStoryLinearLayout.getTop() - 3 * mItemHeight;
    }
    
    /**
     * Pull-down refresh does nothing on this page.
     */
    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        
    }
    
    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        // Fetches the next page only if an earlier page succeeded and the list is below the cap.
        // Otherwise NO_MORE_RESOURCE ends the gesture after 1 s. Example: with 60 items held and
        // the cap at 60, the else branch runs.
        if (mIsLoadSuccessForMore&&mMoreProgramList !=null && mMoreProgramList.size() < TOTAL_PROGRAM_NUM) {
            getMoreProgramFromService();
        }else{
            if (mHandler != null) {
                mHandler.sendEmptyMessageDelayed(NO_MORE_RESOURCE, 1000);
            }
        }
    }
    
    /**
     * 提供外部的Activity来处理在ScrollView里面的touch事件
     * @param ev
     * @return
     */
    @Override
    public boolean dealTouchEvent(MotionEvent ev) {
        // Forwards the touch to the scroll view and returns false in every case.
        if (mGoTopScrollView != null) {
            mGoTopScrollView.dealTouchEvent(ev);
        }
        return false;
    }
    
    @Override
    public void onScrollChanged(GoTopScrollView scrollView, int x, int y, int oldx, int oldy) {
        // Until the more-stories grid has been laid out, the threshold falls back to 2000 px.
        if (mShowNumLocation <= 0) {
            mShowNumLocation = 2000;
        }
        // The counter shows once the scroll passes the threshold and a row height is known. Whole
        // rows scrolled since topY are doubled and increased by 6, capped at TOTAL_PROGRAM_NUM +
        // 6. With topY 600, rows of 300 px and y = 1500: num = 3, and the counter reads 3 * 2 + 6
        // = 12.
        if (y >= mShowNumLocation && mItemHeight > 0) {
            mGoToTop.setVisibility(View.VISIBLE);
            int num = (y - topY)/mItemHeight;
            //显示的总数
            int totalNum6 = TOTAL_PROGRAM_NUM + 6;
            int crrentNum = num*2+6;
            if (crrentNum == 5) {
                crrentNum = mMoreGridView.getLastVisiblePosition()+1;
            }else if(crrentNum >= totalNum6){
                crrentNum = totalNum6;
            }
            scrollView.setText1(String.valueOf(crrentNum));
            // Re-attaches the go-top view as the scroll listener on every update.
            scrollView.setScrollListener(mGoToTop);
        }else{
            mGoToTop.setVisibility(View.GONE);
        }
    }

    @Override
    public void OnBannerClick(int position) {
        // With no network, a banner tap only shows a toast.
        if (!NetworkUtil.checkNetState(getActivity())) {
            toast.ShowToast(R.string.network_invalid);
            return;
        }
        enterRecommend(position);
    }
    
    /**
     * Plays from the banner list, but only among items with media type 1; a tap on any other type
     * does nothing. The tapped item's index is remapped into the filtered list. For media types
     * [1, 2, 1], a tap on index 2 gives a list of two and posi 1.
     */
    private void enterRecommend(int position) {
        //点击事件
        if (mHomeMenuDatas == null || mRecommendProList == null || mRecommendProList.size() < position) {
            return;
        }
        // The analytics event is logged before the media-type check, so taps on unsupported items
        // are still counted.
        MobclickUtil.addMobclick(getActivity(),"story_banner_event_id", mHomeMenuDatas.getName(), mRecommendProList.get(position).getName());
        ProgramList proList = mRecommendProList.get(position);
        if (proList.getMediaType() != 1) {
            //只支持有声电台
            return;
        }
        List<ProgramList> programLists = new ArrayList<>();
        int posi = 0;
        for (int i = 0; i < mRecommendProList.size(); i++) {
            ProgramList pp = mRecommendProList.get(i);
            if (pp.getMediaType() == 1) {
                programLists.add(pp);
                // Matching is by id, so if ids repeat among type-1 items, the last match sets
                // posi.
                if (pp.getId() == proList.getId()) {
                    posi = programLists.size() - 1;
                }
            }
        }
        if (programLists.size() > 0) {
            super.startPlayProgram(mHomeMenuDatas, null, programLists, posi, programLists.size());
        }
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        
        if (!NetworkUtil.checkNetState(getActivity())) {
            toast.ShowToast(R.string.network_invalid);
            return;
        }
        
        // Taps less than 400 ms after the last accepted tap are dropped. If a tap is accepted at
        // 1000 ms, a tap at 1300 ms is ignored, and the next one must come at 1400 ms or later.
        // Ignored taps do not reset the timer.
        long currentTime = System.currentTimeMillis();
        if ((currentTime - mLastClictTime) < CLICK_TIME) {
            return;
        }
        mLastClictTime = currentTime;
        // The tapped grid is identified by its view id. The two category grids check the position
        // against their list first. The two program grids pass their list, the position and the
        // server total straight to startPlayProgram.
        switch (parent.getId()) {
        case R.id.gridview_sort:
            if (mCategorySortDataList != null && mCategorySortDataList.size() > position) {
                super.startCategoryActivity(getActivity(), SortActivity.class, mCategorySortDataList.get(position), mHomeMenuDatas);
            }
            break;
        case R.id.today_recommend_gridview:
            super.startPlayProgram(mHomeMenuDatas, mTodayRecommendData, mTodayRecommendProList, position, mTodayRecommendTotal);
            break;
        case R.id.more_topic_gridview:
            if (mFeaturedCategoryDataList != null && mFeaturedCategoryDataList.size() > position) {
                super.startCategoryActivity(getActivity(), TopicSecondActivity.class, mFeaturedCategoryDataList.get(position), mHomeMenuDatas);
            }
            break;
        case R.id.more_story_gridview:
            super.startPlayProgram(mHomeMenuDatas, mMoreCategoryData, mMoreProgramList, position, mMorePragramTotal);
            break;
        default:
            break;
        }
    }
    
    
    @Override
    public void onClick(View v) {
        // Each more-control opens a second-level screen for the section record that
        // getAllCategoryData picked.
        switch (v.getId()) {
        case R.id.iv_more_sort:
            super.startCategoryActivity(getActivity(), MoreSortActivity.class, mSortCategoryData, mHomeMenuDatas);
            break;
        case R.id.iv_topic_into_second:
            super.startCategoryActivity(getActivity(), MoreTopicActivity.class, mFeaturedTopicsData, mHomeMenuDatas);
            break;
        case R.id.iv_more_to_second:
            super.startCategoryActivity(getActivity(), MoreStoryActivity.class, mMoreCategoryData, mHomeMenuDatas);
            break;
        default:
            break;
        }
    }
    
    /**
     * 支付成功或者已购买则更新本地界面数据
     * @param info
     */
    public void refreshPayProgram(ProgramInfoData info) {
    	
        // Marks a bought program in all three lists that can hold it. The item is found by
        // matching info.getVideoId() against each program id.
        if (info == null) {
            return;
        }
        //今日推荐
        refreshTodayRecommendPayProgram(info);
        //更多故事
        refreshMoreStoryPayProgram(info);
        //推荐轮播
        refreshRecommendPayProgram(info);
    }
    
    /**
     * 刷新今日推荐数据
     * @param info
     */
    private void refreshTodayRecommendPayProgram(ProgramInfoData info) {
        if (info == null || mTodayRecommandAdapter == null || mTodayRecommendProList == null) {
            return;
        }
        // Stops at the first id match. When the item has charge entries, the first entry's free
        // value is set to 2 and the grid is redrawn.
        for (int i=0;i < mTodayRecommendProList.size();i ++) {
            if (info.getVideoId() == mTodayRecommendProList.get(i).getId()) {
                if (mTodayRecommendProList.get(i).getCharge() != null && mTodayRecommendProList.get(i).getCharge().size() > 0) {
                    ((Charge) mTodayRecommendProList.get(i).getCharge().get(0)).setFree(2);
                    mTodayRecommandAdapter.notifyNewData(mTodayRecommendProList);
                }
                break;
            }
        }
    }
    
    /**
     * 刷新更多故事数据
     * @param info
     */
    private void refreshMoreStoryPayProgram(ProgramInfoData info) {
        if (info == null || mMoreProgramAdapter == null || mMoreProgramList == null) {
            return;
        }
        // Same search and marking for the more-stories list and its adapter.
        for (int i=0;i < mMoreProgramList.size();i ++) {
            if (info.getVideoId() == mMoreProgramList.get(i).getId()) {
                if (mMoreProgramList.get(i).getCharge() != null && mMoreProgramList.get(i).getCharge().size() > 0) {
                    ((Charge) mMoreProgramList.get(i).getCharge().get(0)).setFree(2);
                    mMoreProgramAdapter.notifyNewData(mMoreProgramList);
                }
                break;
            }
        }
    }
    /**
     * 刷新轮播图数据数据
     * @param info
     */
    private void refreshRecommendPayProgram(ProgramInfoData info) {
        if (info == null || mRecommendProList == null || mRecommendProList.size() <= 0) {
            return;
        }
        // Same marking for the banner list, but no adapter is notified; only the list item
        // changes.
        for (int i=0;i < mRecommendProList.size();i ++) {
            if (info.getVideoId() == mRecommendProList.get(i).getId()) {
                if (mRecommendProList.get(i).getCharge() != null && mRecommendProList.get(i).getCharge().size() > 0) {
                    ((Charge) mRecommendProList.get(i).getCharge().get(0)).setFree(2);
                }
                break;
            }
        }
    }
    
    @Override
    protected final void onHide() {
        // Pauses the banner and the GIF and cancels all requests. The section flags are left as
        // they are, so onShow reloads only what never succeeded.
        super.onHide();
        stopBannerPlay();
        stopImgAnim();
        //在切换的时候取消请求
        cancelRequest();
    }
    
    /**
     * 在切换的时候取消请求
     */
    private void cancelRequest() {
		// Cancels every tag used in this class, including the category request under TAG.
		RetrofitClient.getInstance().cancel(TAG);
		RetrofitClient.getInstance().cancel(RECOMMEND_TAG); // 推荐
		RetrofitClient.getInstance().cancel(SORT_TAG); // 排行
		RetrofitClient.getInstance().cancel(AGE_SORT_TAG);
		RetrofitClient.getInstance().cancel(TODAY_RECOMMEND_TAG); // 今日推荐
		RetrofitClient.getInstance().cancel(FEATURED_TOPICS_TAG); // 精品主题
		RetrofitClient.getInstance().cancel(MORE_STORY_TAG); // 故事
	}

    @Override
    protected final void onShow() {
        super.onShow();
        startBannerPlay();
        startImgAnim();

        // Retries only the sections that failed. The section requests are retried only once the
        // category list has loaded, because they need the records it supplies. Until then only the
        // category request is queued, and its result queues the rest.
        if (mHandler != null) {
            //每次显示的时候重新请求未成功的数据
            if (!mIsLoadSuccessForRecommend) {
                mHandler.sendEmptyMessageDelayed(RECOMMEND_REQUEST, 200);
            }
            if (!mIsLoadSuccessForCategory) {
                mHandler.sendEmptyMessageDelayed(CATEGORY_REQUEST, 200);
            }else{
                if (!mIsLoadSuccessForAgeSort) {
                    mHandler.sendEmptyMessageDelayed(AGE_CATEGORY_REQUEST,200);
                }
                if (!mIsLoadSuccessForTodayRecommend) {
                    mHandler.sendEmptyMessageDelayed(TODAY_RECOMMEND_REQUEST, 350);
                }
                if (!mIsLoadSuccessForFeatureTopics) {
                    mHandler.sendEmptyMessageDelayed(FEATURED_TOPICS_REQUEST, 450);
                }
                if (!mIsLoadSuccessForMore) {
                    mHandler.sendEmptyMessageDelayed(MORE_STORY_REQUEST, 600);
                }
            }
        }
        
    }
    
    /**
     * 停止滚动图片
     */
    private void stopBannerPlay() {
        //停止播放广告滚动条
        if (mRecommendProList != null && mRecommendProList.size() > 0 && mRecomendBanner != null) {
            // Banner auto-play is stopped, and below started, only when there are banner items.
            mRecomendBanner.stopAutoPlay();
        }
    }
    
    /**
     * 开始滚动图片
     */
    private void startBannerPlay() {
        //开始播放广告滚动条
        if (mRecommendProList != null && mRecommendProList.size() > 0 && mRecomendBanner != null) {
            mRecomendBanner.startAutoPlay();
        }
    }
    
    /**
     * 开始Image的动画
     */
    private void startImgAnim() {
        if (mSimpleDraweeViewGif == null) {
            return;
        }
        // Fresco's controller or animatable can be null before the image has loaded, so start and
        // stop check for null and for the running state.
        DraweeController dCon = mSimpleDraweeViewGif.getController();
        if (dCon != null) {
            Animatable animatable = dCon.getAnimatable();
            if (animatable != null && !animatable.isRunning()) {
                animatable.start();
            }
        }
    }
    
    /**
     * 停止Image的动画
     */
    private void stopImgAnim() {
        if (mSimpleDraweeViewGif == null) {
            return;
        }
        DraweeController dCon = mSimpleDraweeViewGif.getController();
        if (dCon != null) {
            Animatable animatable = dCon.getAnimatable();
            if (animatable != null && animatable.isRunning()) {
                animatable.stop();
            }
        }
    }

    @Override
    public void onStart() {
        // Besides onShow and onHide, the GIF and banner also start and stop with the fragment's
        // own onStart and onStop.
        super.onStart();
        startImgAnim();
        startBannerPlay();
    }
    
    @Override
    public void onStop() {
        super.onStop();
        stopImgAnim();
        stopBannerPlay();
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.fragment_story;
    }
}
