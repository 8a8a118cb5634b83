/*
 * Shows one category's programs in a pull-to-refresh grid under a header with a scaled background
 * image, a title and a collapsible description. Loading is paged and always goes through mHandler:
 * a delayed PROGRAM_REQUEST calls getProgramListFromServers, whose network callback posts
 * PROGRAM_REQUEST_RESULT back; updateMoreProgramList then appends the page and refrechGridView
 * refreshes the adapter and counters. The size of mProgramLists is the offset of the next request,
 * and mTotalNum, taken from the first non-empty page, decides when pulling stops loading. Touch
 * dispatch keeps the go-top widget's position counter current, and EventBus messages mark a listed
 * program as paid. onDestroy nulls the handler and cancels requests tagged with TAG, so late
 * responses are dropped.
 */
package com.mimelor.listenxiaoyustory.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.commontool.util.DensityUtil;
import com.common.commontool.util.LogU;
import com.common.commontool.util.NetworkUtil;
import com.common.commontool.util.ScreenUtils;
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
import com.mimelor.listenxiaoyustory.widget.ExpandTextView;
import com.mimelor.listenxiaoyustory.widget.GoTopImage;
import com.mimelor.listenxiaoyustory.widget.ScrollLayout;
import com.mimelor.listenxiaoyustory.widget.VolumeView;
import com.mimelor.retrofit.HttpRequest;
import com.mimelor.retrofit.RetrofitClient;
import com.mimelor.retrofit.interfaces.Listener;
import com.facebook.fresco.helper.Phoenix;
import com.facebook.fresco.helper.listener.IResult;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 二级页
 */

public class TopicSecondActivity extends BaseProgramActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
    Constants, ScrollLayout.OnGiveUpTouchEventListener, ScrollLayout.OnUpTouchCompleteListener, PullToRefreshBase.OnRefreshListener {

    /**
     * Used both as the log tag and as the request tag, so cancel(TAG) only touches this screen's
     * program-list requests.
     */
    private static final String TAG = TopicSecondActivity.class.getSimpleName();

    private ProApplication mProApplication = null;

    /**
     * Every network result reaches the UI through this handler; it is set to null in onDestroy,
     * and the null checks in the callbacks and in mCallback then drop late results.
     */
    private WeakHandler mHandler = null;

    private HomeMenuDatas mHomeMenuDatas = null; //首页传过去的数据
    private ScrollLayout mScrollLayout = null;
    private Toolbar mToolbar;
    private RelativeLayout mTopLayout;
    private ImageView mBackImageView;

    private VolumeView mVolumeView;
    private ImageView mBackgroundImageView;
    private TextView mTopicName;
    private ExpandTextView mDespTextView;
    private ImageView mExpandImg;
    private RelativeLayout mExpandLayout;


    private TextView mStroryCountTextView;

    private PullToRefreshGridView mTopicRefreshGridView = null;
    private GoTopImage mGoTopImage; //右下角的小组件
    private LinearLayout mHeaderLayout;


    //适配器
    private TopicContentAdapter mTopicContentAdapter = null;


    /**
     * Source of the program list URL, logo, name and description; every step that reads it skips
     * its work when it is null.
     */
    private CategoryDatas mCategoryDatas = null;
    /**
     * Accumulates all loaded pages in order; its size is the start offset sent with the next
     * request and the position base used by onItemClick.
     */
    private List<ProgramList> mProgramLists = null;            // 节目数据集合
    /**
     * Zero means no total is known yet; it is set only once, from the first non-empty successful
     * page.
     */
    private int mTotalNum = 0;                                   // 节目总数

    /**
     * Last visible grid position plus one, shown as the current counter on the go-top widget.
     */
    private int count = 0;
    /**
     * Page size of each request, and also the number of items whose rows make up the go-top
     * threshold in refrechGridView.
     */
    private static final int PAGE_NUM = 20;
    private String StrCount = null;                           // 可见节目数的显示文字
    private String StrTotalCount = null;                      // 节目总数的显示文字

    /**
     * Scroll distance in pixels past which the go-top widget is shown; zero until refrechGridView
     * computes it, and dispatchTouchEvent falls back to 3500 while it is not positive.
     */
    private int mShowNumLocation = 0;                         //显示滚到向上小图标的位置
    private boolean isExpand = false;
    /**
     * Minimum gap in milliseconds between two accepted grid item clicks.
     */
    private static final int CLICK_TIME = 400;                      //点击的时间,防止快速点击
    private long mLastClictTime = 0;

    /**
     * Height of the sticky header measured once after the description is laid out; used as the
     * target header height when the description is expanded.
     */
    private int mHeaderHeight = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The first page is posted with a 300 ms delay rather than requested directly; if mHandler
        // is still null at this point no first request is made and only a pull-to-refresh will
        // load.
        super.onCreate(savedInstanceState);
        logTag = TAG;
        messageWhat = TOPIC_SECOND_ACTIVITY;
        super.bindAudioService();
        // Registration is paired with the unregister in onDestroy; it is what delivers MsgEventBus
        // messages to onEventMainThread.
        EventBus.getDefault().register(this);
        if (mHandler != null) {
            mHandler.sendEmptyMessageDelayed(PROGRAM_REQUEST, 300);
        }

        if (mCategoryDatas != null) {

            initBackTopImag(mCategoryDatas.getLogo());

            mTopicName.setText(mCategoryDatas.getName());
        }
    }

    @Override
    protected final void initView() {
        super.initView();

        mGoTopImage = (GoTopImage) findViewById(R.id.goto_top_topic_second);
        mTopLayout = (RelativeLayout) findViewById(R.id.top_title);
        mHeaderLayout = (LinearLayout) findViewById(R.id.sticky_header);

        mExpandImg = (ImageView) findViewById(R.id.iv_expand_desp);
        mExpandLayout = (RelativeLayout) findViewById(R.id.rl_expand);

        mBackgroundImageView = (ImageView) findViewById(R.id.iv_top_background);
        mVolumeView = (VolumeView) findViewById(R.id.volume_play_topic_second);
        mVolumeView.setPlaying(false);

        mTopicName = (TextView) findViewById(R.id.tv_topic_name);

        mDespTextView = (ExpandTextView) findViewById(R.id.extv_desp);

        mBackImageView = (ImageView) findViewById(R.id.iv_back_topic_second);

        mStroryCountTextView = (TextView) findViewById(R.id.tv_story_cuont);

        mTopicRefreshGridView = (PullToRefreshGridView) findViewById(R.id.pull_refresh_topic_content);

        mScrollLayout = (ScrollLayout) findViewById(R.id.sticky_layout);
        mScrollLayout.setOnGiveUpTouchEventListener(this);
        mScrollLayout.setOnUpTouchCompleteListener(this);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        int statusBarHeight = CommonUtil.getBarHeight(this);
        // Padding the top area by the status bar height keeps the title row below the status bar.
        mTopLayout.setPadding(0, statusBarHeight, 0, 0);
        setSupportActionBar(mToolbar);

        // The description is set only when non-empty, and only then is the expand button's
        // visibility decided in getLine.
        if (mCategoryDatas != null && !StringUtil.isNull(mCategoryDatas.getDescription())) {
            mDespTextView.setText(mCategoryDatas.getDescription());
            getLine();
        }
    }

    @Override
    protected final void initData() {
        super.initData();
        mProApplication = ProApplication.getInstance();
        mHandler = new WeakHandler(mCallback); //weakHandler

        // Both extras are read without checks and both are dereferenced by the analytics call
        // below, so the screen requires both to be present in the launching intent.
        mCategoryDatas = (CategoryDatas) getIntent().getSerializableExtra("categoryDataIntent");
        mHomeMenuDatas = (HomeMenuDatas) getIntent().getSerializableExtra("homeMenuData");
        // A fresh empty list makes the first request start at offset 0.
        mProgramLists = new ArrayList<ProgramList>();
        //主题点击事件,统计
        MobclickUtil.addMobclick(context, "story_topic_event_id", mHomeMenuDatas.getName(), mCategoryDatas.getName());
    }

    @Override
    protected final void setListener() {
        super.setListener();
        mExpandImg.setOnClickListener(this);
        mBackImageView.setOnClickListener(this);
        mTopicRefreshGridView.setOnRefreshListener(this);
        mTopicRefreshGridView.setOnItemClickListener(this);
        mGoTopImage.setOnClickListener(this);
        mVolumeView.setOnClickListener(this);
    }

    @Override
    protected final void updateVolumeView(boolean isPlay) {
        // Mirrors the play state onto the volume widget; ignored while the view has not been found
        // yet.
        if (mVolumeView != null) {
            mVolumeView.setPlaying(isPlay);
        }
    }

    /**
     * 屏幕背景图片
     *
     * @param url 图片链接
     */
    private void initBackTopImag(String url) {
        // URLs with Chinese characters or spaces are re-encoded before loading; an empty URL falls
        // back to the default image and loads nothing.
        if (!StringUtil.isNull(url) && CommonUtil.isContainChinese(url)) {
            url = CommonUtil.charEncodeToUtf_8(url);
        }
        if (url != null && url.contains(" ")) {
            url = CommonUtil.spaceToUtf8(url);
        }
        if (StringUtil.isNull(url)) {
            mBackgroundImageView.setImageResource(R.mipmap.recommend_default);
            return;
        }

        final int screenWidth = ScreenUtils.getScreenWidth(this);
        // The image is sized to half the screen width minus 20 dp; for a 1080 px wide screen where
        // dpTopx returns 60, that gives 1080 / 2 - 60 = 480 px.
        final int screenHeight = screenWidth / 2 - DensityUtil.dpTopx(this, 20.0f);

        Phoenix.with(this)
            .setUrl(url)
            .setWidth(screenWidth).setHeight(screenHeight)
            .setResult(new IResult<Bitmap>() {
            @Override
            public void onResult(Bitmap result) {
                if (result != null) {
                    // Scaling forces the bitmap to exactly the computed width and height, whatever
                    // size the loader delivered.
                    Bitmap scaleBitmap = Bitmap.createScaledBitmap(result, screenWidth, screenHeight, true);
                    // The loaded bitmap is recycled right after scaling unless scaling returned the
                    // same object, so only scaleBitmap may be used from here on.
                    if (scaleBitmap != result) {
                        result.recycle();
                    }
                    mBackgroundImageView.setImageBitmap(scaleBitmap);
                }
            }
        }).load();
    }

    /**
     * Listen事件监听
     * 1.Handle监听
     */
    private Handler.Callback mCallback = new Handler.Callback() {
        // Dispatches the three paging messages; after onDestroy has nulled mHandler every message
        // is consumed with no action. Returning false lets the Handler's own handleMessage run as
        // well.
        @Override
        public boolean handleMessage(Message msg) {
            if (null == mHandler) {
                return true;
            }
            switch (msg.what) {
                case PROGRAM_REQUEST:
                    getProgramListFromServers();
                    break;

                case NO_MORE_RESOURCE:
                    mTopicRefreshGridView.onRefreshComplete();
                    break;

                case PROGRAM_REQUEST_RESULT:
                    // The indicator is closed before parsing, so it finishes whether or not the
                    // response adds any items.
                    mHandler.sendEmptyMessage(NO_MORE_RESOURCE);
                    String response = (String) msg.obj;
                    if (updateMoreProgramList(response)) {
                        refrechGridView();
                    }
                    break;
            }
            return false;
        }
    };

    /**
     * 从服务器获取更多节目
     * 1，获取url
     * 2.put数据(token 和 url)
     * 3.传递数据
     * 4.显示到对应的pulltorefreshListView上
     */
    private void getProgramListFromServers() {
        //1判断网路
        if (!NetworkUtil.checkNetState(this)) {
            toast.ShowToast(R.string.network_invalid);
            return;
        }

        if (null == mCategoryDatas || StringUtil.isNull(mCategoryDatas.getProgramListUrl())) {
            return;
        }

        // The offset is the number of items already held; for example, with 40 loaded the request
        // asks for start=40 and total=20.
        int start = (mProgramLists == null ? 0 : mProgramLists.size()); //默认值为0

        //2,3,put(tokenUrl ProgramListUrl) 传数据
        String params = String.format(
            CommonUtil.getBaseFormatUrl(mCategoryDatas.getProgramListUrl(),
                "usertoken=%1$s&start=%2$d&total=%3$d&isGetImgList=1&type=AndroidMobile"),
            "%s", start, PAGE_NUM);
        // The usertoken slot was filled with a literal %s by the format call above, leaving it as
        // a placeholder that getTokenUrl receives.
        params = CommonUtil.getTokenUrl(params);
        // Cancelling any pending request with the same tag leaves at most one page request in
        // flight.
        RetrofitClient.getInstance().cancel(TAG);
        new HttpRequest.Builder()
                .tag(TAG)
                .url(params)
                .build().get(String.class, new Listener<String>() {
            @Override
            public void onSuccess(String obj) {
                // The response string is handed to the handler rather than processed here, so
                // parsing and view updates happen in mCallback.
                if (mHandler != null) {
                    Message message = mHandler.obtainMessage();
                    message.what = PROGRAM_REQUEST_RESULT;
                    message.obj = obj;
                    mHandler.sendMessage(message);
                }
            }

            @Override
            public void onError(Throwable e) {
                // A failed request only closes the refresh indicator; the list and mTotalNum stay
                // as they were, so the next pull retries the same offset.
                if (mHandler != null) {
                    mHandler.sendEmptyMessage(NO_MORE_RESOURCE);
                }
            }
        });
    }

    /**
     * 更新更多数据列表
     *
     * @param jsonString
     * @return
     */
    private boolean updateMoreProgramList(String jsonString) {
        // Returns true only when a successful response (return code "0") appended at least one
        // item; null, failed or empty responses leave the list untouched.
        if (StringUtil.isNull(jsonString)) {
            return false;
        }

        ProgramDatas programDatas = JsonConverter.getProgramData(jsonString);
        if (programDatas == null || !"0".equals(programDatas.getReturnCode())) {
            return false;
        } else if (programDatas != null && programDatas.getList() != null && programDatas.getList().size() > 0) {
            // With a total of 45, pages of 20, 20 and 5 make the size 20, 40 and then 45, and only
            // after the third page do the footer labels switch to the no-more text.
            if (mTotalNum == 0) {
                mTotalNum = programDatas.getTotalNum(); // 节目总数
            }
            mProgramLists.addAll(programDatas.getList());

            // 到底了
            if (mProgramLists.size() == mTotalNum) {
                modifyRefreshRemind();
            }
            return true;
        } else if (programDatas != null && programDatas.getList() != null && programDatas.getList().size() == 0) {
            // 到底了
            modifyRefreshRemind();
            return false;
        }
        return false;
    }

    /**
     * 修改刷新时显示的提示信息
     */
    private void modifyRefreshRemind() {
        // The (false, true) arguments select only the end (pull-up) loading layout, so the header
        // pull labels keep their text.
        mTopicRefreshGridView.getLoadingLayoutProxy(false, true).setPullLabel(getResources().getString(R.string.no_more_resource));
        mTopicRefreshGridView.getLoadingLayoutProxy(false, true).setRefreshingLabel(getResources().getString(R.string.no_more_resource));
        mTopicRefreshGridView.getLoadingLayoutProxy(false, true).setReleaseLabel(getResources().getString(R.string.no_more_resource));
    }

    /**
     * 刷新内容列表
     */
    private void refrechGridView() {
        // The adapter is built on the first successful page and later pages are pushed through
        // notifyNewData, keeping the grid's adapter instance the same.
        if (mTopicContentAdapter == null) {
            mTopicContentAdapter = new TopicContentAdapter(this, mProgramLists, R.layout.more_program_grid_item, mTopicRefreshGridView, 2);
            mTopicRefreshGridView.setAdapter(mTopicContentAdapter);
        } else {
            mTopicContentAdapter.notifyNewData(mProgramLists);
        }

        String storyCount = getResources().getString(R.string.total) + mTotalNum + getResources().getString(R.string.enu_story);
        mStroryCountTextView.setText(storyCount);
        //--获取到高度
        //向上滑块显示
        mShowNumLocation = PAGE_NUM / ((GridView) mTopicRefreshGridView.getRefreshableView()).getNumColumns() * CommonUtil.getGridViewItemHeight(getApplicationContext(), ((GridView) mTopicRefreshGridView.getRefreshableView()));
    }

    /**
     * 自定义View
     * ScrollLayout需要使用
     */
    @Override
    public boolean giveUpTouchEvent(MotionEvent event) {

        // Reports true when the grid sits exactly at its top (first position visible with its top
        // at 0) or has no children while the list is empty or absent, and false otherwise;
        // ScrollLayout consults it through the listener set in initView.
        View child = ((GridView) mTopicRefreshGridView.getRefreshableView()).getChildAt(0);
        if (child != null) {

            //FirstVisiblePosition 可见的第一个
            if (((GridView) mTopicRefreshGridView.getRefreshableView()).getFirstVisiblePosition() == 0 && ((GridView) mTopicRefreshGridView.getRefreshableView()).getChildAt(0).getTop() == 0) {
                return true;// 判断是否向下移动
            }

        } else {

            if (mProgramLists != null && mProgramLists.size() == 0) {
                return true;
            } else if (mProgramLists == null) {
                return true;
            }
        }
        return false;
    }

    /**
     * 自定义View
     * ScrollLayout需要使用
     */
    @Override
    public void upTouchComplete() {
        //设置标题
        mTopicName.setVisibility(View.VISIBLE);
    }


    /**
     * 自定义View
     * ScrollLayout需要使用
     */
    private void showDesp() {
        // Fades the description area in over 300 ms; setFillAfter keeps it fully opaque once the
        // animation ends.
        mExpandLayout.setVisibility(View.VISIBLE);

        AlphaAnimation aa = new AlphaAnimation(0.0f, 1.0f);
        aa.setDuration(300);
        aa.setFillAfter(true);
        mExpandLayout.startAnimation(aa);
    }


    /**
     * 自定义View
     * ScrollLayout需要使用
     */
    @Override
    public void downTouchComplete() {
        // Counterpart of upTouchComplete: hides the title while keeping its space in the layout.
        mTopicName.setVisibility(View.INVISIBLE);
        LogU.e("tester hh :" + mHeaderHeight);

    }

    private void hideDesp() {
        // Reverse of showDesp with a 50 ms fade; the visibility is set to GONE straight after the
        // animation is started.
        AlphaAnimation aa = new AlphaAnimation(1.0f, 0.0f);
        aa.setDuration(50);
        aa.setFillAfter(true);
        mExpandLayout.startAnimation(aa);
        //动画结束后,GONE
        mExpandLayout.setVisibility(View.GONE);
    }


    /**
     * 获取行数
     */
    private void getLine() {
        // Line count and measured header height are only known after layout, so they are read in a
        // global layout listener that removes itself on its first call and therefore runs once.
        mDespTextView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mDespTextView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                // More than two laid-out lines make the expand button visible; the text itself
                // starts collapsed.
                if (mDespTextView.getLineCount() > 2) {
                    mExpandImg.setVisibility(View.VISIBLE);
                } else {
                    mExpandImg.setVisibility(View.GONE);
                }

                //扩展失效
                mDespTextView.setExpandable(false);
                mHeaderHeight = mHeaderLayout.getMeasuredHeight();

            }
        });
    }

    @Override
    public void onClick(View v) {
        // The expand button toggles isExpand: expanding grows the ScrollLayout header to the
        // measured mHeaderHeight, collapsing restores its original height.
        switch (v.getId()) {
            case R.id.goto_top_topic_second:
                //返回顶部的实现
                ((GridView) mTopicRefreshGridView.getRefreshableView()).smoothScrollToPositionFromTop(0, 0);
                // After the smooth scroll to the top the go-top widget is animated out and
                // switched to its alternate icon.
                CommonUtil.startAppearanceAnimation(this, mGoTopImage, false);
                mGoTopImage.setImgResourse(R.mipmap.icon_top2);
                break;
            case R.id.iv_back_topic_second:
                this.finish();
                break;

            case R.id.iv_expand_desp:
                if (!isExpand) {
                    mScrollLayout.setHeaderHeight(mHeaderHeight, true);
                    mDespTextView.setExpandable(true);
                    isExpand = true;
                } else {
                    //关闭扩展
                    mDespTextView.setExpandable(false);
                    isExpand = false;

                    //向下移动
                    mScrollLayout.setHeaderHeight(mScrollLayout.getOriginalHeight(), true);
                }
                break;
            case R.id.volume_play_topic_second:
                super.openAudioPlayer();
                break;
        }
    }


    /**
     * ListView监听器
     * 点击item
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Offline clicks only show a toast and do not update the click time.
        if (!NetworkUtil.checkNetState(this)) {
            toast.ShowToast(R.string.network_invalid);
            return;
        }

        //防止快速点击
        long currentTime = System.currentTimeMillis();
        long difTime = currentTime - mLastClictTime;
        if (difTime < CLICK_TIME) {
            return;
        }
        mLastClictTime = currentTime;

        // The whole loaded list is passed along with the clicked position and the known total.
        super.openProgram(mHomeMenuDatas,mCategoryDatas,mProgramLists,position,mTotalNum);
    }

    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        // A request is made while no total is known yet or fewer items are loaded than the known
        // total. Otherwise the indicator is closed after 500 ms, so the pull gesture still finishes visibly.
        if (mProgramLists != null && (mTotalNum == 0 || mProgramLists.size() < mTotalNum)) {
            getProgramListFromServers();
        } else if (mHandler != null) {
            mHandler.sendEmptyMessageDelayed(NO_MORE_RESOURCE, 500);
        }
    }

    private int getScrollY() {
        // Estimated scroll offset in pixels: firstVisiblePosition * child height minus the first
        // child's top; position 4, height 300 and top -120 give 4 * 300 + 120 = 1320.
        View child = ((GridView) mTopicRefreshGridView.getRefreshableView()).getChildAt(0);
        if (child == null) {
            return 0;
        }
        int firstVisiblePosition = ((GridView) mTopicRefreshGridView.getRefreshableView()).getFirstVisiblePosition();
        int top = child.getTop();
        return -top + firstVisiblePosition * child.getHeight();
    }

    /**
     * 触控事件传递,用于更新GoTopImage
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On down and move the widget shows its page-number background and counters and is shown
        // or hidden against the threshold; on up it returns to its icon and its text is hidden.
        // The event is always passed on to the superclass.
        if (null != mGoTopImage) {
            if (ev.getAction() == MotionEvent.ACTION_DOWN || ev.getAction() == MotionEvent.ACTION_MOVE) {
                mGoTopImage.setImgResourse(R.mipmap.pagenumber_bg);
                if (mTopicRefreshGridView != null) {
                    count = ((GridView) mTopicRefreshGridView.getRefreshableView()).getLastVisiblePosition() + 1;
                    if (mShowNumLocation <= 0) { //初始化mShowNumLocation
                        mShowNumLocation = 3500;
                    }
                    if (getScrollY() >= mShowNumLocation) {
                        mGoTopImage.setVisibility(View.VISIBLE);
                        AlphaAnimation aa = new AlphaAnimation(0.0f, 1.0f);
                        mGoTopImage.startAnimation(aa);
                    } else {
                        mGoTopImage.setVisibility(View.GONE);
                    }
                }
                // Counts above 999 are shown in whole thousands with a k suffix; for example 1500
                // becomes "1k" by integer division.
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

    public void onEventMainThread(MsgEventBus event) {
        // On "updatePayProgramInfo" the first program whose id equals the event's video id gets
        // the first entry of its charge list set to free value 2 and the adapter is refreshed; a
        // match without charges changes nothing, and nothing happens before the adapter exists.
        if (event == null) {
            return;
        }
        switch (event.getType()) {
            case "updatePayProgramInfo":
                ProgramInfoData programInfoData = event.getData();
                if (mTopicContentAdapter == null || mProgramLists == null) {
                    break;
                }
                for (int i = 0; i < mProgramLists.size(); i++) {
                    if (mProgramLists.get(i).getId() == programInfoData.getVideoId()) {
                        if (mProgramLists.get(i).getCharge() == null || mProgramLists.get(i).getCharge().size() <= 0) {
                            break;
                        }
                        ((Charge) mProgramLists.get(i).getCharge().get(0)).setFree(2);
                        mTopicContentAdapter.notifyNewData(mProgramLists);
                        break;
                    }
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the volume widget, stops EventBus delivery, clears queued messages and nulls
        // the handler so pending callbacks find it null, then cancels requests with this screen's
        // tag.
        super.onDestroy();
        if (mVolumeView != null) {
            mVolumeView.destory();
        }
        EventBus.getDefault().unregister(this);
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        RetrofitClient.getInstance().cancel(TAG);
    }

    @Override
    protected final int setLayoutId() {
        // Layout inflated for this screen.
        return R.layout.activity_topic_second;
    }
}
