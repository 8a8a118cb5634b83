/*
 * Shows one paid story series. It loads the series' details and categories from the server, fills
 * a header with the cover, price and category tags, and switches between a description fragment
 * and an episode-list fragment. Network listeners never touch the UI; they post their replies to
 * mHandler, so mCallback runs every step in a fixed order: detail request, then header and
 * fragments, then the category query and tag layout. Buying runs an order request, a pay-info
 * request and an Alipay or WeChat SDK call, and ends in a success or failure dialog. On success
 * the program and its cached child lists are marked with free value 2. The bound
 * AudioPlayerService is reached through Messenger objects, and replyMessenger takes its play-state
 * replies to update the volume icon and the episode list.
 */
package com.mimelor.listenxiaoyustory.activity;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.ShareDatas;

import com.alipay.sdk.app.PayTask;
import com.common.commontool.util.DensityUtil;
import com.common.commontool.util.NetworkUtil;
import com.common.commontool.util.ScreenUtils;
import com.common.commontool.util.SpTools;
import com.common.commontool.util.StringUtil;
import com.common.commontool.widget.FocusTextView;
import com.mimelor.listenxiaoyustory.BaseActivity;
import com.mimelor.listenxiaoyustory.ProApplication;
import com.mimelor.listenxiaoyustory.R;
import com.mimelor.listenxiaoyustory.WelcomeActivity;
import com.mimelor.listenxiaoyustory.common.Constants;
import com.mimelor.listenxiaoyustory.common.WeakHandler;
import com.mimelor.listenxiaoyustory.datas.Charge;
import com.mimelor.listenxiaoyustory.datas.DetailInfoDatas;
import com.mimelor.listenxiaoyustory.datas.ProgramCategoryData;
import com.mimelor.listenxiaoyustory.datas.ProgramInfoData;
import com.mimelor.listenxiaoyustory.datas.SeriesList;
import com.mimelor.listenxiaoyustory.fragment.SeriesContentFragment;
import com.mimelor.listenxiaoyustory.fragment.SeriesDetailFragment;
import com.mimelor.listenxiaoyustory.localdb.IndexDB;
import com.mimelor.listenxiaoyustory.pay.PayLoadingDialog;
import com.mimelor.listenxiaoyustory.pay.PayOrderResult;
import com.mimelor.listenxiaoyustory.pay.alipay.PayResult;
import com.mimelor.listenxiaoyustory.service.AudioPlayerService;
import com.mimelor.listenxiaoyustory.service.ServiceValid;
import com.mimelor.listenxiaoyustory.tools.JsonConverter;
import com.mimelor.listenxiaoyustory.tools.MsgEventBus;
import com.mimelor.listenxiaoyustory.tools.WeChatPayEventBus;
import com.mimelor.listenxiaoyustory.util.CommonUtil;
import com.mimelor.listenxiaoyustory.util.ShareUtil;
import com.mimelor.listenxiaoyustory.widget.AdatpteSizeTextView;
import com.mimelor.listenxiaoyustory.widget.CompilationPayWindow;
import com.mimelor.listenxiaoyustory.widget.CustomDialog;
import com.mimelor.listenxiaoyustory.widget.FluidLayout;
import com.mimelor.listenxiaoyustory.widget.ScrollLayout;
import com.mimelor.listenxiaoyustory.widget.VolumeView;
import com.mimelor.retrofit.HttpRequest;
import com.mimelor.retrofit.RetrofitClient;
import com.mimelor.retrofit.interfaces.Listener;
import com.facebook.fresco.helper.Phoenix;
import com.facebook.fresco.helper.listener.IResult;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own click listener, as the episode fragment's callback, as the pay window's result
 * listener and as both ScrollLayout touch listeners. Message codes such as DETAIL_REQUEST,
 * SDK_PAY_RESULT and PAY_FAILED come from the Constants interface it implements.
 */
public class PaySeriesActivity extends BaseActivity implements View.OnClickListener,
        Constants, SeriesContentFragment.ContentFragmentCallBack,
        CompilationPayWindow.PayResultListener,
        ScrollLayout.OnGiveUpTouchEventListener, ScrollLayout.OnUpTouchCompleteListener {

    /**
     * Tag shared by the detail, category, order, pay-info and order-status requests. Several of
     * these steps cancel everything under this tag before sending their own request, so only the
     * newest of them stays in flight; onDestroy cancels the rest.
     */
    private static final String TAG = "PaySeriesActivity";

    /** 节目信息Intent键 */
    public static final String PROGRAM_INFO_DATA_INTENT = "programInfoData";
    /** 查询商品类别 */
    private static final int QUERY_PROGRAM_CAGEGORY_REQUEST = 900;
    /** 查询商品类别结果 */
    private static final int QUERY_PROGRAM_CAGEGORY_REQUEST_RESULT = 901;
    /** 微信支付成功 */
    private static final int WECHAT_PAY_SUCCESS = 902;
    /** 分享 */
    private static final String SHARE_TAG = "share";
    /**
     * Application singleton that holds the playlist state read here: the group list, the
     * child-list map keyed by video id, the current positions and the playing group data. It is
     * set in initData.
     */
    private ProApplication mProApplication = null;
    /** handler */
    private WeakHandler mHandler = null;
    /** 上半部分大图 */
    private ImageView mBackImage = null;
    /** 返回 */
    private ImageView mBackIv = null;
    /** 分享 */
    private ImageView mShareIv = null;
    /** 当前播放 */
    private VolumeView mVolumeView = null;
    /** 导航菜单 1 */
    private TextView mMenuText1 = null;
    /** 导航菜单 2 */
    private TextView mMenuText2 = null;
    /** 导航菜单 layout1 */
    private LinearLayout mDetailLayout = null;
    /** 导航菜单 layout2 */
    private LinearLayout mContentLayout = null;
    /** 滑动ScrollLayout */
    private ScrollLayout mScrollLayout = null;
    /** Toolbar */
    private Toolbar mToolbar = null;
    /** 节目列表 */
    private PullToRefreshGridView mRefreshGridView = null;
    /** 价格 */
    private TextView mPrises = null;
    /** 商品名字 */
    private FocusTextView mNameText = null;
    /** Toolbar标题 */
    private FocusTextView mTitleNameText = null;
    /** 商品名字布局 */
    private RelativeLayout mNameLayout = null;
    /** 故事个数 */
    private TextView mStroyCountTv = null;
    /** listTypesFlowLayout */
    private FluidLayout mStoryFluidLayout = null;
    /** 支付布局 */
    private LinearLayout mPayLayout = null;
    /** 免费试听 */
    private TextView mFreeListen = null;
    /** 现在支付 */
    private TextView mPayText = null;
    /** 介绍fragment载体 */
    private FrameLayout mFrameLayout = null;
    /** 顶部菜单栏 */
    private LinearLayout mHeaderLayout = null;
    /** 打开的Fragment */
    private Fragment mCurrentFragment = null;
    /** 宝贝介绍图片地址 */
    private String mDetailImg = null;
    /** 商品详情对象 （外面传进来） */
    private ProgramInfoData mProgramInfoData = null;
    /** 商品详情对象 （接口获取的） */
    private DetailInfoDatas mDetailInfoDatas = null;
    /** 节目集合 */
    private List<SeriesList> mSeriesList = null;
    /** 顶部背景图 */
    private String mTopBackImageUrl = null;
    /** 支付弹窗 */
    private CompilationPayWindow mCompilationPayWindow = null;
    /** 加载支付显示框 */
    private PayLoadingDialog mPayLoadingDialog = null;
    /** 订单号 */
    private String mOrderId = null;
    /** 支付通道1微信2支付宝*/
    private int mPayChannel = -1;
    /** 分享工具类 */
    private ShareUtil mShareUtil = null;
    /** 播放service信使 */
    private Messenger mAudioServiceMessenger = null;
    /** 是否滑到顶部 */
    private boolean isTopScroll = true;
    /** 是否正在分享 */
    private boolean mIsShare = false;
    /** 绑定后播放service */
    private boolean mIsBound = false;
    /** 是否已进入播放页 */
    private boolean mIsEnterPlayActivity = false;
    /** 是否已注册EventBus */
    private boolean mIsRegisterEvenBus = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The flag is read only after super.onCreate has returned. initView sets it for content
        // whose free value is 1, so WeChat pay events reach onEventMainThread only when initView
        // has already run by this point; onDestroy checks the same flag before unregistering.
        if (mIsRegisterEvenBus) {
            EventBus.getDefault().register(this);
        }

        // Binding here lets mAudioServiceMessenger be ready before any play action;
        // startAudioPlayService skips the bind when mIsBound is already true.
        startAudioPlayService();
        // The first detail request goes through mCallback after a 300 ms delay. mHandler is
        // created in initData, and if it were still null here no detail data would ever load.
        if (mHandler != null) {
            mHandler.sendEmptyMessageDelayed(DETAIL_REQUEST, 300);
        }
    }

    @Override
    protected final int setLayoutId() {
        return R.layout.activity_pay_series;
    }

    @Override
    protected final void initView() {
        super.initView();
        mHeaderLayout = (LinearLayout) findViewById(R.id.sticky_header);
        mFrameLayout = (FrameLayout) findViewById(R.id.content);
        mBackImage = (ImageView) findViewById(R.id.sd_top_background);
        mVolumeView = (VolumeView) findViewById(R.id.volume_play_series);
        mVolumeView.setPlaying(false);
        mBackIv = (ImageView) findViewById(R.id.iv_back_series);
        mShareIv = (ImageView) findViewById(R.id.iv_share);
        mTitleNameText = (FocusTextView) findViewById(R.id.tv_title_series_name);
        mPrises = (TextView) findViewById(R.id.tv_paries);
        mNameText = (FocusTextView) findViewById(R.id.tv_series_name);
        mNameLayout = (RelativeLayout) findViewById(R.id.rl_name_layout);
        mStroyCountTv = (TextView) findViewById(R.id.tv_story_count);
        mStoryFluidLayout = (FluidLayout) findViewById(R.id.flowLayout_sort);
        mMenuText1 = (TextView) findViewById(R.id.text_detail);
        mMenuText2 = (TextView) findViewById(R.id.text_content);
        mDetailLayout = (LinearLayout) findViewById(R.id.layout_detail);
        mContentLayout = (LinearLayout) findViewById(R.id.layout_content);
        mPayLayout = (LinearLayout) findViewById(R.id.pay_layout);
        mFreeListen = (TextView) findViewById(R.id.free_listen);
        mPayText = (TextView) findViewById(R.id.sure_pay);
        mScrollLayout = (ScrollLayout) findViewById(R.id.sticky_layout);
        // Sticky behaviour stays off until the header height is known. afterDrawSetHeaderHeight, a
        // failed category query or an empty category reply turns it back on.
        mScrollLayout.setSticky(false);

        mToolbar = (Toolbar) findViewById(R.id.toolbar_pay_series);
        mToolbar.setTitle("");
        int barHeight = CommonUtil.getBarHeight(this);
        mToolbar.setPadding(0, barHeight, 0, 0);
        // The toolbar gets an empty title because the series name is shown by mTitleNameText,
        // which fades in and out with the scroll.
        setSupportActionBar(mToolbar);
        // The price and the pay bar depend on mProgramInfoData from the intent. When it is null,
        // both keep their layout defaults until the detail reply reaches initBackTopImag.
        if (mProgramInfoData != null) {
            //非免费内容
            if (mProgramInfoData.getFree() == 1) {
                // Free value 1 is the not-yet-paid case (see the comment above). It is the only
                // case that asks for EventBus registration, which WeChat pay results need.
                mIsRegisterEvenBus = true;
            }

            // The price label shows "¥ " plus CommonUtil.getRealPrice of the product price for
            // value 1, and the ordered string for value 2. Any other value hides it with
            // INVISIBLE, which keeps its space in the layout.
            if (mProgramInfoData.getFree() == 1) {
                mPrises.setVisibility(View.VISIBLE);
                mPrises.setText("¥ " + CommonUtil.getRealPrice(mProgramInfoData.getProductprice()));
            } else if (mProgramInfoData.getFree() == 2) {
                mPrises.setVisibility(View.VISIBLE);
                mPrises.setText(getResources().getString(R.string.ordered));
            } else {
                mPrises.setVisibility(View.INVISIBLE);
            }
        }

        if (mProgramInfoData != null) {
            // The pay bar is removed for values 0 and 2. For any other value it is shown, and the
            // fragment container gets 30 dp of bottom padding.
            if (mProgramInfoData.getFree() == 0
                    || mProgramInfoData.getFree() == 2) {
                mPayLayout.setVisibility(View.GONE);
            } else {
                mPayLayout.setVisibility(View.VISIBLE);
                mFrameLayout.setPadding(0, 0, 0, DensityUtil.dpTopx(this, 30));
            }
        }
    }


    @Override
    protected final void initData() {
        super.initData();
        mProApplication = ProApplication.getInstance();
        // Every network reply is routed through this handler into mCallback. onDestroy sets it to
        // null, so the mHandler != null checks in the listeners drop replies that arrive late.
        mHandler = new WeakHandler(mCallback);
        Intent intent = getIntent();
        mProgramInfoData = (ProgramInfoData) intent.getSerializableExtra(
                PROGRAM_INFO_DATA_INTENT);
    }

    @Override
    protected final void setListener() {
        // All clickable views share onClick, which routes by view id; the ScrollLayout gets the
        // two touch callbacks implemented here.
        super.setListener();
        mBackIv.setOnClickListener(this);
        mShareIv.setOnClickListener(this);
        mVolumeView.setOnClickListener(this);
        mScrollLayout.setOnGiveUpTouchEventListener(this);
        mScrollLayout.setOnUpTouchCompleteListener(this);
        mDetailLayout.setOnClickListener(this);
        mContentLayout.setOnClickListener(this);
        mFreeListen.setOnClickListener(this);
        mPayText.setOnClickListener(this);
    }

    /**
     * Records whether the player screen has been opened. While this is true, the WeChat "retryPay"
     * and "listener" events are ignored, so no pay window or playback starts behind that screen.
     */
    public void setIsEnterPlayActivity(boolean isEnterPlayActivity) {
        mIsEnterPlayActivity = isEnterPlayActivity;
    }

    /**
     * 绘制完毕后设置头部高度 --为了让获取到标签整体高度
     */
    private void afterDrawSetHeaderHeight() {
        // Sticky mode is switched back on even when the tag layout is missing, so scrolling still
        // works without a header height.
        if (mStoryFluidLayout == null || mScrollLayout == null) {
            mScrollLayout.setSticky(true);
            return;
        }
        ViewTreeObserver vto = mStoryFluidLayout.getViewTreeObserver();
        // The tag views added just before are not measured until the next layout pass, so the
        // header height is read inside a global-layout callback. The callback removes itself first
        // and therefore runs only once; it then passes mHeaderLayout's measured height to the
        // ScrollLayout.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                mScrollLayout.setSticky(true);
                mStoryFluidLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                mScrollLayout.setHeaderHeight(mHeaderLayout.getMeasuredHeight(), true);
            }
        });
    }


    /**
     * 动态创建标签 故事分类
     *
     * @param programDatas 标签
     */
    private void initStroySortFluidLayout(List<ProgramCategoryData> programDatas) {
        // Clears the old tags and then inserts, at index 0 of the given list, a made-up entry
        // whose name is the story-count text. That text comes from mSeriesList, which the detail
        // reply must already have filled. The caller's list is changed in place.
        if (programDatas != null || programDatas.size() > 0 && mStoryFluidLayout != null) {
            mStoryFluidLayout.removeAllViews();
            // Each tag gets 8 dp horizontal and 3 dp vertical padding and a 3 dp margin on every
            // side, converted to pixels once.
            int pl = DensityUtil.dpTopx(getApplicationContext(), 8);
            int pt = DensityUtil.dpTopx(getApplicationContext(), 3);
            int pr = DensityUtil.dpTopx(getApplicationContext(), 8);
            int pb = DensityUtil.dpTopx(getApplicationContext(), 3);
            int margin = DensityUtil.dpTopx(getApplicationContext(), 3);

            String total = getResources().getString(R.string.total)
                    + mSeriesList.size()
                    + getResources().getString(R.string.enu_story);
            ProgramCategoryData programCategoryData = new ProgramCategoryData();
            programCategoryData.setName(total);
            programDatas.add(0, programCategoryData);

            int size = programDatas.size();
            // At most 9 tags are drawn, the count entry included. With 12 filtered categories the
            // list grows to 13, and only the count plus the first 8 categories are added.
            if (programDatas.size() > 9){
                size = 9;
            }
            for (int i = 0; i < size; i++) {
                AdatpteSizeTextView text = new AdatpteSizeTextView(this);
                text.setPadding(pl, pt, pr, pb);
                text.setText(programDatas.get(i).getName());
                // The first entry (the count) is drawn as plain 12 sp text with no background;
                // real categories are drawn as 11 sp chips with the corner background.
                if (i == 0) {
                    text.setTextColor(getResources().getColor(R.color.little_series_text_color));
                    text.setTextSize(12);
                } else {
                    text.setTextColor(getResources().getColor(R.color.series_type_text_color));
                    text.setTextSize(11);
                    text.setBackgroundResource(R.drawable.series_type_corner);
                }
                FluidLayout.LayoutParams lp = new FluidLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                lp.setMargins(margin, margin, margin, margin);
                mStoryFluidLayout.addView(text, lp);
            }
        }
    }

    /**
     * Binds with BIND_AUTO_CREATE, which creates the service if it is not running. mIsBound keeps
     * the result, so calls from onCreate and playVolumeClick bind only once, and onDestroy knows
     * whether to unbind.
     */
    public void startAudioPlayService() {
        if (!mIsBound) {
            Intent playIntent = new Intent(this, AudioPlayerService.class);
            mIsBound = bindService(playIntent, audioServiceConnection, BIND_AUTO_CREATE);
        }
    }

    private void sendRequestToGetShareUrl() {
        //请求分享地址
        if (mProgramInfoData == null) {
            // Every early exit clears mIsShare and shows the failure toast, so the share button
            // can start a new attempt.
            mIsShare = false;
            toast.ShowToast(getString(R.string.share_failed));
            return;
        }

        IndexDB indexDB = new IndexDB(PaySeriesActivity.this);

        // The share page base URL, cpspid and FunctionPid come from the local IndexDB key-value
        // store, not from this screen's data.
        String shareUrl = indexDB.queryBykey("sharePageUrl");
        if (StringUtil.isNull(shareUrl)) {
            mIsShare = false;
            toast.ShowToast(getString(R.string.share_failed));
            return;
        }
        String categoryName = mProgramInfoData.getVideoName();
        String cpspid = indexDB.queryBykey("cpspid");
        if (StringUtil.isNull(cpspid)) {
            mIsShare = false;
            toast.ShowToast(getString(R.string.share_failed));
            return;
        }
        String cid = indexDB.queryBykey("FunctionPid");
        // title and contentImgUrl stay null, so String.format writes the text "null" into those
        // two query fields.
        String title = null;
        String contentImgUrl = null;

        int programtype = 2;

        Random rand = new Random();
        // rand.nextInt(4) gives 0 to 3, "% 4" leaves that range unchanged, and adding 1 gives
        // bgStyle 1 to 4; for example a draw of 2 gives 3.
        int bgStyle = rand.nextInt(4) % 4 + 1;
        String url = CommonUtil.getBaseFormatUrl(shareUrl, "cpspid=%1$s&type=3&title=%2$s&contentImgUrl=%3$s&pid=%4$d&cid=%5$s&programtype=%6$d&categoryName=%7$s&bgStyle=%8$d&broadcastType=4&usertoken=%9$s");
        // The nine arguments fill the nine numbered slots in order. The last one is a literal
        // "%s", so the usertoken slot stays a placeholder in realUrl, which is then passed to
        // CommonUtil.getTokenUrl.
        String realUrl = String.format(url, cpspid, title, contentImgUrl, mProgramInfoData.getVideoId(), cid, programtype, categoryName, bgStyle, "%s");

        url = CommonUtil.getTokenUrl(realUrl);
        // Cancels any share request still pending under SHARE_TAG before sending a new one, so
        // only one share reply can arrive.
        RetrofitClient.getInstance().cancel(SHARE_TAG);
        HttpRequest httpRequest = new HttpRequest.Builder().tag(SHARE_TAG).url(url).build();
        httpRequest.get(String.class, new Listener<String>() {
            @Override
            public void onSuccess(String result) {
                if (mHandler != null) {
                    Message message = mHandler.obtainMessage();
                    message.what = SHARE_PAGE_URL_REQUEST;
                    message.obj = result;
                    mHandler.sendMessage(message);
                }
            }

            @Override
            public void onError(Throwable t) {
                // A failed request also clears mIsShare, so the next tap can retry.
                mIsShare = false;
                toast.ShowToast(getString(R.string.share_failed));
            }
        });
    }

    private void startShare(String shareUrl) {
        if (mShareUtil == null) {
            mShareUtil = new ShareUtil(this);
        }
        // Maps the program type to a share type: type 1 gives 5, type 2 gives 4, and any other
        // type leaves 0.
        int types = 0;
        if (mProgramInfoData.getType() == 1) {
            types = 5;
        } else if (mProgramInfoData.getType() == 2) {
            types = 4;
        }

        mShareUtil.setVideoInfoDatas(mProgramInfoData, types);
        ShareDatas shareDatas = mShareUtil.getShareData(shareUrl, mProgramInfoData);
        // mIsShare is cleared in both branches. It was set on tap to block repeated requests, and
        // it must end false once the share sheet is shown or has failed.
        if (shareDatas != null) {
            mShareUtil.showShare(shareDatas);
            mIsShare = false;
        } else {
            mIsShare = false;
            toast.ShowToast(getString(R.string.share_failed));
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.volume_play_series:
                playVolumeClick();
                break;
            case R.id.iv_back_series:
                finish();
                break;
            case R.id.layout_detail:
                selectDetailFragment();
                break;
            case R.id.layout_content:
                selectContentFragment();
                break;
            case R.id.free_listen:
                nowToListener();
                break;
            case R.id.sure_pay:
                // Payment needs both network and login. isOnLogin(1) shows the network toast or a
                // login prompt with the payment message, and returns false in either case.
                if (!isOnLogin(1)) {
                    break;
                }
                // 付费才需要支付
                if (mProgramInfoData!=null && mSeriesList!=null && mSeriesList.size()>0) {
                    showPayWindow();
                }
                break;
            case R.id.iv_share:
                // A tap while a share request is pending only repeats the waiting toast, so at
                // most one request is in flight.
                if (!mIsShare) {
                    mIsShare = true;
                    toast.ShowToast(R.string.share_waiting);
                    sendRequestToGetShareUrl();
                } else {
                    toast.ShowToast(R.string.share_waiting);
                }
                break;
            default:
                break;
        }
    }

    private void playVolumeClick() {
        // The player opens only when the application holds a non-empty group list; otherwise the
        // empty-playlist toast is shown.
        if (mProApplication.getGroupDataList() != null && mProApplication.getGroupDataList().size() > 0) {
            Intent intent = new Intent(this, AudioPlayerActivity.class);
            // The "enterToPley" extra tells the player screen whether AudioPlayerService is
            // already running (true) or not (false).
            boolean isServiceWork = ServiceValid.isServiceWork(this,
                    "com.mimelor.listenxiaoyustory.service.AudioPlayerService");
            if (!isServiceWork) {
                intent.putExtra("enterToPley", false);
            } else {
                intent.putExtra("enterToPley", true);
            }
            intent.putExtra("isShowPayLayoutKey", true);

            // Makes sure the service is bound and posts "startAudioPlayerService" on EventBus
            // before the player screen starts.
            startAudioPlayService();
            EventBus.getDefault().post(new MsgEventBus("startAudioPlayerService"));
            startActivity(intent);
        } else {
            toast.ShowToast(getResources().getString(R.string.empty_playlist));
        }
    }


    /**
     * 设置头部资料
     *
     * @param url 图片地址
     */
    private void initBackTopImag(String url) {
        // Normalizes the image URL before loading: URLs with Chinese characters go through
        // charEncodeToUtf_8, and URLs with spaces go through spaceToUtf8. A null or empty result
        // falls back to the default image.
        if (url != null && CommonUtil.isContainChinese(url)) {
            url = CommonUtil.charEncodeToUtf_8(url);
        }
        if (url != null && url.contains(" ")) {
            url = CommonUtil.spaceToUtf8(url);
        }

        if (StringUtil.isNull(url)) {
            mBackImage.setImageResource(R.mipmap.recommend_default);
        } else {
            final int screenWidth = ScreenUtils.getScreenWidth(this);
            // The target height is half the screen width minus 20 dp. On a 1080 px wide screen
            // where 20 dp is 60 px, that gives 540 − 60 = 480 px. The loaded bitmap is scaled
            // again to exactly this size before it is set.
            final int imageHeight = screenWidth / 2 - DensityUtil.dpTopx(this, 20);

            Phoenix.with(this).setUrl(url)
                    .setWidth(screenWidth)
                    .setHeight(imageHeight)
                    .setResult(new IResult<Bitmap>() {
                        @Override
                        public void onResult(Bitmap bitmap) {
                            if (bitmap != null) {
                                Bitmap bt = Bitmap.createScaledBitmap(bitmap, screenWidth, imageHeight, true);
                                mBackImage.setImageBitmap(bt);
                            }

                        }
                    }).load();
        }
        //设定故事个数
        String total = getResources().getString(R.string.total)
                + mSeriesList.size()
                + getResources().getString(R.string.enu_story);
        mStroyCountTv.setText(total);

        //设定故事名
        mNameText.setText(mDetailInfoDatas.getName());
        // Repeats initView's price and pay-bar rules, so the header shows the program's free value
        // at the moment the details arrive.
        if (mProgramInfoData.getFree() == 1) {
            mPrises.setVisibility(View.VISIBLE);
            mPrises.setText("¥ " + CommonUtil.getRealPrice(mProgramInfoData.getProductprice()));
        } else if (mProgramInfoData.getFree() == 2) {
            mPrises.setVisibility(View.VISIBLE);
            mPrises.setText(getResources().getString(R.string.ordered));
        } else {
            mPrises.setVisibility(View.INVISIBLE);
        }

        // 是否需要支付
        if (mProgramInfoData.getFree() == 0
                || mProgramInfoData.getFree() == 2) {
            mPayLayout.setVisibility(View.GONE);
        } else {
            mPayLayout.setVisibility(View.VISIBLE);
            mFrameLayout.setPadding(0, 0, 0, DensityUtil.dpTopx(this, 30));
        }
    }

    /**
     * 获取产品详情
     */
    private void getDetailInfo() {
        // With no network, the user gets a toast and nothing is requested; a missing program or
        // detail URL stops the load without a message.
        if (!NetworkUtil.checkNetState(this)) {
            toast.ShowToast(R.string.network_invalid);
            return;
        }
        if (mProgramInfoData==null){
            return;
        }
        String mDetailInfoUrl = mProgramInfoData.getDetailUrl();
        if (StringUtil.isNull(mDetailInfoUrl)) {
            return;
        }

        String url = CommonUtil.getBaseFormatUrl(mDetailInfoUrl, "usertoken=%1$s&isPagination=%2$s&type=AndroidMobile");
        // isPagination is filled with "0" and usertoken is left as a "%s" placeholder for
        // getTokenUrl; trim removes surrounding whitespace.
        String realUrl = String.format(url, "%s", "0").trim();
        url = CommonUtil.getTokenUrl(realUrl);

        HttpRequest httpRequest = new HttpRequest.Builder().tag(TAG).url(url).build();
        httpRequest.get(String.class, new Listener<String>() {
            @Override
            public void onSuccess(String result) {
                if (mHandler != null) {
                    Message message = mHandler.obtainMessage();
                    message.what = DETAIL_REQUEST_RESULT;
                    message.obj = result;
                    mHandler.sendMessage(message);
                }
            }

            @Override
            public void onError(Throwable t) {

            }
        });

    }

    /**
     * 查询商品类别
     */
    private void queryProgramCategoryName() {
        // Needs the category URL from the detail reply and a numeric FunctionPid from IndexDB. The
        // isDigitsOnly check keeps the later parseInt from meeting a non-numeric string.
        if (mDetailInfoDatas == null || StringUtil.isNull(mDetailInfoDatas.getCatetoryUrl())) {
            return;
        }
        IndexDB indexDB = new IndexDB(this);
        String parentId = indexDB.queryBykey("FunctionPid");
        if (parentId ==null || !TextUtils.isDigitsOnly(parentId)){
            return;
        }

        String catetoryUrl = mDetailInfoDatas.getCatetoryUrl();
        if (StringUtil.isNull(catetoryUrl)) {
            return;
        }


        String url = CommonUtil.getBaseFormatUrl(catetoryUrl, "usertoken=%1$s&parentid=%2$d&type=AndroidMobile");
        // parentid fills a %d slot, so the stored string is parsed to an int first; usertoken
        // again stays "%s".
        String realUrl = String.format(url, "%s", Integer.parseInt(parentId)).trim();
        url = CommonUtil.getTokenUrl(realUrl);

        // Cancels any other pending request under TAG, such as the detail request, before sending
        // this one.
        RetrofitClient.getInstance().cancel(TAG);
        HttpRequest httpRequest = new HttpRequest.Builder().tag(TAG).url(url).build();
        httpRequest.get(String.class, new Listener<String>() {
            @Override
            public void onSuccess(String result) {
                if (mHandler != null) {
                    Message message = mHandler.obtainMessage();
                    message.what = QUERY_PROGRAM_CAGEGORY_REQUEST_RESULT;
                    message.obj = result;
                    mHandler.sendMessage(message);
                }
            }

            @Override
            public void onError(Throwable t) {
                // On failure, sticky mode is switched back on without a header height, so the
                // scroll layout keeps working without tags.
                mScrollLayout.setSticky(true);
            }
        });

    }

    /**
     * 初始化
     */
    private void initFragments() {
        // Adds the detail fragment as the first one shown and records it in mCurrentFragment,
        // which addOrHideFragment later hides. commitAllowingStateLoss avoids the exception that
        // commit throws if the state was already saved, since this runs from an asynchronous
        // reply.
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        SeriesDetailFragment seriesDetailFragment = new SeriesDetailFragment();
        seriesDetailFragment.initFragmentData(mDetailImg);
        transaction.add(R.id.content, seriesDetailFragment, SeriesDetailFragment.TAG);
        transaction.commitAllowingStateLoss();
        mCurrentFragment = seriesDetailFragment;
    }

    /**
     * 添加或切换Fragment
     *
     * @param tag 标记
     */
    private void addOrHideFragment(String tag) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        // The first request for a tag builds the fragment from the current data and adds it,
        // hiding the current fragment. Later requests only hide and show, so each fragment is
        // built once and keeps its state. Asking for the fragment already shown does nothing.
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment == null) {
            if (SeriesDetailFragment.TAG.equals(tag)) {
                fragment = new SeriesDetailFragment();
                ((SeriesDetailFragment) fragment).initFragmentData(mDetailImg);
            } else if (SeriesContentFragment.TAG.equals(tag)) {
                fragment = new SeriesContentFragment();
                ((SeriesContentFragment) fragment).initFragmentData(mDetailInfoDatas,
                        mSeriesList, mProgramInfoData);
                // The callback is set on the new content fragment only while no grid view has been
                // recorded yet.
                if (mRefreshGridView == null) {
                    ((SeriesContentFragment) fragment).setContentFragmentCallBack(this);
                }
            }
            transaction.hide(mCurrentFragment).add(R.id.content, fragment, tag);
            transaction.commitAllowingStateLoss();
        } else {
            if (fragment == mCurrentFragment) {
                return;
            }
            transaction.hide(mCurrentFragment).show(fragment);
            transaction.commitAllowingStateLoss();
        }
        mCurrentFragment = fragment;
    }

    private void selectDetailFragment() {
        // Acts only when the episode list is showing. It swaps the two tab drawables and text
        // colours; selectContentFragment applies the mirror-image change.
        if (mCurrentFragment instanceof SeriesContentFragment) {
            addOrHideFragment(SeriesDetailFragment.TAG);
            mMenuText2.setBackgroundResource(R.drawable.series_title_corner);
            mMenuText1.setBackgroundResource(R.drawable.series_title_unselect_corner);

            mMenuText2.setTextColor(getResources().getColor(R.color.series_detail_color));
            mMenuText1.setTextColor(getResources().getColor(R.color.text_black));
        }
    }

    private void selectContentFragment() {
        // Acts only when the description is showing; it switches to the episode list with the
        // swapped tab styles.
        if (mCurrentFragment instanceof SeriesDetailFragment) {
            addOrHideFragment(SeriesContentFragment.TAG);
            mMenuText1.setBackgroundResource(R.drawable.series_title_corner);
            mMenuText2.setBackgroundResource(R.drawable.series_title_unselect_corner);

            mMenuText1.setTextColor(getResources().getColor(R.color.series_detail_color));
            mMenuText2.setTextColor(getResources().getColor(R.color.text_black));
        }
    }

    /**
     * Handles every asynchronous result on the handler's thread. If onDestroy has already set
     * mHandler to null, it returns at once, so no step runs on a destroyed screen. It returns
     * false for handled messages.
     */
    private Handler.Callback mCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (mHandler == null) {
                return true;
            }

            switch (msg.what) {
                case DETAIL_REQUEST:
                    getDetailInfo();
                    break;
                //处理产品详情
                case DETAIL_REQUEST_RESULT:
                    String result = (String) msg.obj;
                    if (result != null) {
                        mDetailInfoDatas = JsonConverter.getDetailInfoData(result);
                        // Accepts only a parsed reply whose return code is "0" and that has a
                        // series list. Anything else leaves the page empty and skips the category
                        // query.
                        if (mDetailInfoDatas != null && "0".equals(mDetailInfoDatas.getReturnCode())
                                && mDetailInfoDatas.getSeriesList() != null) {

                            // The top image prefers the recommend image from the intent data and
                            // falls back to the image in the detail reply; mTopBackImageUrl stays
                            // null when neither is set.
                            if (mProgramInfoData != null && mProgramInfoData.getRecommendImgUrl() != null) {
                                mTopBackImageUrl = mProgramInfoData.getRecommendImgUrl();
                            } else if (mDetailInfoDatas.getImage() != null) {
                                mTopBackImageUrl = mDetailInfoDatas.getImage();
                            }
                            mSeriesList = mDetailInfoDatas.getSeriesList().getList();
                            mDetailImg = mDetailInfoDatas.getDetailDescUrl();

                            //设定头部资料
                            initBackTopImag(mTopBackImageUrl);
                            //初始化fragment
                            initFragments();

                            // The category query is queued only after mSeriesList is set and the
                            // fragments exist, because building the tags reads the series count.
                            mHandler.sendEmptyMessage(QUERY_PROGRAM_CAGEGORY_REQUEST);
                        }
                    }
                    break;
                //查询商品类别
                case QUERY_PROGRAM_CAGEGORY_REQUEST:
                    queryProgramCategoryName();
                    break;
                //处理查询商品类别结果
                case QUERY_PROGRAM_CAGEGORY_REQUEST_RESULT:
                    String programCategoryResult = (String) msg.obj;
                    // The raw reply is parsed into category entries. An empty or unparsable reply
                    // goes to the else branch, which switches sticky mode on without tags.
                    List<ProgramCategoryData> programCategoryDatas = JsonConverter.getProgramCategoryData(programCategoryResult);
                    if (programCategoryDatas != null && programCategoryDatas.size() > 0) {
                        //过滤
                        List<ProgramCategoryData> programDatas = new ArrayList<ProgramCategoryData>();

                        for (int i = 0; i < programCategoryDatas.size(); i++) {
                            // Entries with the codes gushifenlei, jinrituijian and gengduogushi
                            // are skipped.
                            if ("gushifenlei".equals(programCategoryDatas.get(i).getCode())) {
                                continue;
                            }
                            if ("jinrituijian".equals(programCategoryDatas.get(i).getCode())) {
                                continue;
                            }
                            if ("gengduogushi".equals(programCategoryDatas.get(i).getCode())) {
                                continue;
                            }
                            if ("gushifenlei".equals(programCategoryDatas.get(i).getCode())) {
                                continue;
                            }
                            // Removes entries with a repeated name and keeps the first one, so the
                            // names [A, B, A] become [A, B]. Each check scans the kept list.
                            boolean isExit = false;
                            for (int j = 0; j < programDatas.size(); j++) {
                                if (programDatas.get(j).getName().equals(programCategoryDatas.get(i).getName())) {
                                    isExit = true;
                                    break;
                                }
                            }
                            if (!isExit) {
                                programDatas.add(programCategoryDatas.get(i));
                            }
                        }

                        //设定分类标签
                        initStroySortFluidLayout(programDatas);
                        // Runs after the tags are added, so the layout pass it waits for includes
                        // them.
                        afterDrawSetHeaderHeight();

                    } else {
                        mScrollLayout.setSticky(true);
                    }
                    break;
                case SHARE_PAGE_URL_REQUEST:
                    if (mShareUtil == null) {
                        mShareUtil = new ShareUtil(PaySeriesActivity.this);
                    }
                    int types = 0;
                    if (mProgramInfoData.getType() == 1) {
                        types = 5;
                    } else if (mProgramInfoData.getType() == 2) {
                        types = 4;
                    }

                    mShareUtil.setVideoInfoDatas(mProgramInfoData, types);
                    // The share reply is passed through ShareUtil.getShareUrl; a null result ends
                    // the share with the failure toast and clears mIsShare.
                    String shareResultUrl = mShareUtil.getShareUrl((String) msg.obj);
                    if (shareResultUrl != null) {
                        startShare(shareResultUrl);
                    } else {
                        mIsShare = false;
                        toast.ShowToast(getString(R.string.share_failed));
                    }
                    break;
                case GET_UNIFIED_ORDER_PRODUCT_ID_REQUEST: {
                    // obj is the raw unified-order JSON. It is parsed here, and getPayOrderInfo
                    // checks the result code and record id; a null reply fails the payment at
                    // once.
                    String orderId = (String) msg.obj;
                    if (orderId != null) {
                        PayOrderResult payOrderResult = JsonConverter.getPayOrderResult(orderId);
                        getPayOrderInfo(payOrderResult);
                    } else {
                        payFailed();
                    }
                    break;
                }
                case GET_PAY_ORDERS_INFO_REQUEST: {
                    String orderInfo = (String) msg.obj;
                    if (orderInfo != null) {
                        PayOrderResult payOrderResult = JsonConverter.getPayOrderResult(orderInfo);
                        // Only result code 1 leads to the SDK call. Any other code, or a reply
                        // that cannot be parsed, goes to payFailed, which hides the loading dialog
                        // and shows the failure dialog.
                        if (payOrderResult != null && payOrderResult.getResult() == 1) {
                            openPay(payOrderResult);
                        } else {
                            //失败
                            payFailed();
                        }
                    } else {
                        payFailed();
                    }
                    break;
                }
                case WECHAT_PAY_SUCCESS:
                    weChatPaySuccess();
                    break;
                case CHECK_ORDERS_STATUS:
                    checkOrderStatus();
                    break;
                case SDK_PAY_RESULT:
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        aliPaySuccess();
                    } else {
                        dealPayFailed();
                    }
                    break;
                case PAY_FAILED:
                    dealPayFailed();
                    break;
                default:
                    break;
            }
            return false;
        }
    };


    /**
     * 执行添加动画
     */
    private void showAnimation() {
        // Called when the ScrollLayout reports an upward scroll is complete. It shows the toolbar
        // title with the series name, if the details have loaded, and fades it in over 500 ms;
        // setFillAfter keeps the end state.
        mTitleNameText.setVisibility(View.VISIBLE);
        if (mDetailInfoDatas != null){
            mTitleNameText.setText(mDetailInfoDatas.getName());
        }
        mTitleNameText.setHasFocus(true);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setDuration(500);
        alphaAnimation.setFillAfter(true);
        mTitleNameText.startAnimation(alphaAnimation);
    }

    /**
     * 执行消失动画
     */
    private void HideAnimation() {
        // The mirror of showAnimation: it hides the toolbar title, removes its focus and runs a
        // 500 ms fade-out.
        mTitleNameText.setVisibility(View.GONE);
        mTitleNameText.setHasFocus(false);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
        alphaAnimation.setDuration(500);
        alphaAnimation.setFillAfter(true);
        mTitleNameText.startAnimation(alphaAnimation);
    }

    @Override
    public void upTouchComplete() {
        showAnimation();
    }

    @Override
    public void downTouchComplete() {
        HideAnimation();
    }

    /**
     * 设置是否滑到顶部
     *
     * @param isTopScroll 是否
     */
    public void setTopScroll(boolean isTopScroll) {
        // Set from outside to say whether the description content is scrolled to its top;
        // giveUpTouchEvent reads it while the description is showing.
        this.isTopScroll = isTopScroll;
    }

    @Override
    public boolean giveUpTouchEvent(MotionEvent event) {
        //故事fragment正在显示
        if (mCurrentFragment instanceof SeriesContentFragment) {
            //required check mRefreshGridView childView
            mRefreshGridView = (PullToRefreshGridView) mCurrentFragment.getView().findViewById(R.id.series_refresh_gridView);
            if (mRefreshGridView != null && ((GridView) mRefreshGridView.getRefreshableView()).getChildAt(0) != null) {
                if (((GridView) mRefreshGridView.getRefreshableView()).getFirstVisiblePosition() == 0 && ((GridView) mRefreshGridView.getRefreshableView()).getChildAt(0).getTop() == 0) {
                    return true;
                }
            } else {
                if (mSeriesList != null && mSeriesList.size() == 0) {
                    return true;
                } else if (mSeriesList == null) {
                    return true;
                }
            }
            return false;
        } else {
            if (mDetailImg == null || "".equals(mDetailImg)) {
                return true;
            } else {
                if (isTopScroll) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void getContentFragmentView(PullToRefreshGridView refreshGridView) {
        // Lets the episode fragment hand over its grid view, which giveUpTouchEvent uses.
        mRefreshGridView = refreshGridView;
    }

    /**
     * 播放全部
     */
    public void playAll() {
        // Sends PLAY_ALL_PROGRAM to the player service with replyMessenger as replyTo, so
        // play-state replies come back here. Nothing is sent until the service connection has set
        // mAudioServiceMessenger.
        if (mAudioServiceMessenger != null) {
            Message message = Message.obtain();
            message.replyTo = replyMessenger;
            message.what = PLAY_ALL_PROGRAM;
            try {
                mAudioServiceMessenger.send(message);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 显示支付弹出层
     */
    private void showPayWindow() {
        // The pay window is created once, anchored to pay_series_layout, and reused. Each time it
        // opens it gets the current program data, and it is not reopened while already showing.
        if (mCompilationPayWindow == null) {
            mCompilationPayWindow = new CompilationPayWindow(this, findViewById(R.id.pay_series_layout));
            mCompilationPayWindow.setOnPayResultListener(this);
        }
        if (mCompilationPayWindow != null && !mCompilationPayWindow.isShowing()) {
            mCompilationPayWindow.updateData(mProgramInfoData);
            mCompilationPayWindow.showAudioListWindow();
        }
    }

    @Override
    public void onSurePay(ProgramInfoData programInfoData, int payChannel) {
        // Stores the chosen channel (1 WeChat, 2 Alipay) for getPayOrderInfo and openPay, then
        // starts the order chain.
        mPayChannel = payChannel;
        getUnifiedOrderProductId(programInfoData, payChannel);
    }

    /**
     * 统一下单
     *
     */
    private void getUnifiedOrderProductId(ProgramInfoData programInfoDatas, int payChannel) {
        // A null program or a missing unifiedOrderUrl fails before the loading dialog appears, by
        // posting PAY_FAILED straight to the handler.
        if (programInfoDatas == null) {
            if (mHandler != null) {
                mHandler.sendEmptyMessage(PAY_FAILED);
            }
            return;
        }
        IndexDB indexDB = new IndexDB(PaySeriesActivity.this);
        String unifiedOrderUrl = indexDB.queryBykey("unifiedOrderUrl");
        if (StringUtil.isNull(unifiedOrderUrl)) {
            if (mHandler != null) {
                mHandler.sendEmptyMessage(PAY_FAILED);
            }
            return;
        }
        // Clears any earlier order id, so a status check cannot use an order from a previous
        // attempt.
        mOrderId = null;
        showPayLoadingDialog();
        String userId = indexDB.queryBykey("userId");
        int programId = programInfoDatas.getProductid();
        int videoId = programInfoDatas.getVideoId();
        int categoryId = programInfoDatas.getParentId();
        int contentType = 1;
        // The query sends userid, productid, contentid (video id), contenttype fixed at 1 and
        // categoryid (parent id); usertoken stays "%s" for getTokenUrl.
        String url = CommonUtil.getBaseFormatUrl(unifiedOrderUrl, "userid=%1$s&productid=%2$d&contentid=%3$d&contenttype=%4$d&categoryid=%5$d&usertoken=%6$s");
        String realUrl = String.format(url, userId, programId, videoId, contentType, categoryId, "%s").trim();
        url = CommonUtil.getTokenUrl(realUrl);
        RetrofitClient.getInstance().cancel(TAG);
        HttpRequest httpRequest = new HttpRequest.Builder().tag(TAG).url(url).build();
        httpRequest.get(String.class, new Listener<String>() {
            @Override
            public void onSuccess(String result) {
                if (mHandler != null) {
                    Message message = mHandler.obtainMessage();
                    message.what = GET_UNIFIED_ORDER_PRODUCT_ID_REQUEST;
                    message.obj = result;
                    mHandler.sendMessage(message);
                }
            }

            @Override
            public void onError(Throwable t) {
                payFailed();
            }
        });
    }

    /**
     * 请求获取支付信息
     *
     */
    private void getPayOrderInfo(PayOrderResult payOrderResult) {
        // A channel of -1 means onSurePay never set one. Every missing or unsuccessful piece fails
        // the payment before any request is sent.
        if (mPayChannel == -1 || payOrderResult == null || payOrderResult.getResult() != 1 || payOrderResult.getRecordId() == null) {
            payFailed();
            return;
        }

        IndexDB indexDB = new IndexDB(PaySeriesActivity.this);
        String payOrderUrl = indexDB.queryBykey("payOrdersUrl");
        if (StringUtil.isNull(payOrderUrl)) {
            payFailed();
            return;
        }
        // The unified order's record id is kept as mOrderId for the status check after a
        // successful payment.
        mOrderId = payOrderResult.getRecordId();
        String url = CommonUtil.getBaseFormatUrl(payOrderUrl, "orderNums=%1$s&payType=%2$d&serviceType=10005&is_test=1&iot_client_id=payCleint_xy&usertoken=%3$s");
        // orderNums is filled from mOrderId and payType from mPayChannel; the other query values
        // are fixed in the format string.
        String realUrl = String.format(url, mOrderId, mPayChannel, "%s").trim();
        url = CommonUtil.getTokenUrl(realUrl);
        RetrofitClient.getInstance().cancel(TAG);
        HttpRequest httpRequest = new HttpRequest.Builder().tag(TAG).url(url).build();
        httpRequest.get(String.class, new Listener<String>() {
            @Override
            public void onSuccess(String result) {
                if (mHandler != null) {
                    Message message = mHandler.obtainMessage();
                    message.what = GET_PAY_ORDERS_INFO_REQUEST;
                    message.obj = result;
                    mHandler.sendMessage(message);
                }
            }

            @Override
            public void onError(Throwable t) {
                payFailed();
            }
        });
    }

    private void openPay(PayOrderResult payOrderResult) {
        // Channel 2 goes to the Alipay SDK and channel 1 to WeChat; any other value starts no SDK
        // call.
        if (mPayChannel == 2) {
            openAliPay(payOrderResult);
        } else if (mPayChannel == 1) {
            openWxPay(payOrderResult);
        }
    }

    /**
     * 调起支付宝
     *
     */
    private void openAliPay(PayOrderResult payOrderResult) {
        // The record id from the pay-info reply is passed to payV2 as the order string.
        final String recordId = payOrderResult.getRecordId();

        // PayTask.payV2 blocks until the user finishes, so it runs on a new thread, and its result
        // goes back to the handler as SDK_PAY_RESULT.
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // 构造PayTask 对象
                if (mHandler != null) {
                    PayTask alipay = new PayTask(PaySeriesActivity.this);
                    // 调用支付接口，获取支付结果
                    Map<String, String> result = alipay.payV2(recordId, true);

                    Message msg = new Message();
                    msg.what = SDK_PAY_RESULT;
                    msg.obj = result;
                    // Copies mHandler into a local first, because onDestroy may set the field to
                    // null on the main thread between the check and the send.
                    WeakHandler handler = mHandler;
                    if (handler != null) {
                        handler.sendMessage(msg);
                    }
                }
            }
        };
        // The loading dialog is hidden before the thread starts, so it does not stay over the
        // SDK's payment screen.
        hidePayLoadingDialog();
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * 调起微信支付
     *
     */
    private void openWxPay(PayOrderResult payOrderResult) {
        String recordId = payOrderResult.getRecordId();
        if (recordId == null) {
            payFailed();
            return;
        }

        try {
            // For WeChat, the record id is JSON holding the seven PayReq fields. A missing app_id
            // fails the payment directly; another missing key makes getString throw JSONException,
            // which also goes to payFailed.
            JSONObject jsonObject = new JSONObject(recordId);
            if (!jsonObject.has("app_id")) {
                payFailed();
                return;
            }
            PayReq request = new PayReq();
            request.appId = jsonObject.getString("app_id");
            request.partnerId = jsonObject.getString("partner_id");
            request.prepayId = jsonObject.getString("prepay_id");
            request.nonceStr = jsonObject.getString("nonce_str");
            request.timeStamp = jsonObject.getString("timestamp");
            request.packageValue = jsonObject.getString("package");
            request.sign = jsonObject.getString("sign");
            IWXAPI wxapi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
            // sendReq returns before the payment ends; the outcome arrives later as a
            // WeChatPayEventBus event in onEventMainThread.
            wxapi.sendReq(request);
            hidePayLoadingDialog();
        } catch (JSONException e) {
            e.printStackTrace();
            payFailed();
        }
    }

    /**
     * 接受微信支付结果
     *
     * @param event 微信支付事件
     */
    public void onEventMainThread(WeChatPayEventBus event) {
        // EventBus calls this on the main thread, and only while the activity is registered.
        // "paySuccess" is sent on through the handler; "retryPay" and "listener" reopen the pay
        // window or start listening, but only if the player screen has not been opened.
        if (event!=null) {
            String type = event.getType();
            switch (type) {
                case "paySuccess":
                    if (mHandler != null) {
                        mHandler.sendEmptyMessage(WECHAT_PAY_SUCCESS);
                    }
                    break;
                case "retryPay":
                    if (!mIsEnterPlayActivity) {
                        showPayWindow();
                    }
                    break;
                case "listener":
                    if (!mIsEnterPlayActivity) {
                        nowToListener();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private void aliPaySuccess() {
        // Queues the order-status check and then marks the purchase everywhere: the program, the
        // first Charge of the details, the price label, other EventBus subscribers through
        // "updatePayProgramInfo", the episode fragment and the application's child lists. It then
        // shows the success dialog.
        if (mHandler != null && mProgramInfoData != null) {
            //查询订单状态
            mHandler.sendEmptyMessage(CHECK_ORDERS_STATUS);
            mProgramInfoData.setFree(2);

            if (mDetailInfoDatas != null && mDetailInfoDatas.getCharge()!=null && mDetailInfoDatas.getCharge().size()>0) {
                ((Charge) mDetailInfoDatas.getCharge().get(0)).setFree(2);
            }

            // free was set to 2 just above, so this branch always runs and the label shows the
            // ordered text.
            if (mProgramInfoData.getFree() == 2) {
                mPrises.setVisibility(View.VISIBLE);
                mPrises.setText(getResources().getString(R.string.ordered));
            }

            EventBus.getDefault().post(new MsgEventBus("updatePayProgramInfo", mProgramInfoData));
            refreshData();
            refreshChildPlayList();
            showPaySuccessDialog();
            // If the application's playing group data has the same name as this series, it is
            // cleared to null.
            ProgramInfoData currentPlayProgramInfoData = mProApplication.getPlayGroupVideoInfoData();
            // 当前已播放的价格更新
            if (currentPlayProgramInfoData != null
                    && currentPlayProgramInfoData.getVideoName() != null
                    && currentPlayProgramInfoData.getVideoName().equals(mDetailInfoDatas.getName())) {
                mProApplication.setPlayGroupVideoInfoData(null);
            }
        }
    }

    private void weChatPaySuccess() {
        // Marks the purchase the same way as aliPaySuccess but shows no success dialog.
        if (mHandler != null && mProgramInfoData != null) {
            //查询订单状态
            mHandler.sendEmptyMessage(CHECK_ORDERS_STATUS);
            mProgramInfoData.setFree(2);

            if (mDetailInfoDatas != null && mDetailInfoDatas.getCharge()!=null && mDetailInfoDatas.getCharge().size()>0) {
                ((Charge) mDetailInfoDatas.getCharge().get(0)).setFree(2);
            }
            if (mProgramInfoData.getFree() == 2) {
                mPrises.setVisibility(View.VISIBLE);
                mPrises.setText(getResources().getString(R.string.ordered));
            }

            EventBus.getDefault().post(new MsgEventBus("updatePayProgramInfo", mProgramInfoData));
            refreshData();
            refreshChildPlayList();

            ProgramInfoData currentPlayProgramInfoData = mProApplication.getPlayGroupVideoInfoData();
            // 当前已播放的价格更新
            if (currentPlayProgramInfoData != null
                    && currentPlayProgramInfoData.getVideoName() != null
                    && currentPlayProgramInfoData.getVideoName().equals(mDetailInfoDatas.getName())) {
                mProApplication.setPlayGroupVideoInfoData(null);
            }
        }
    }

    /**
     * 查询订单状态
     *
     */
    private void checkOrderStatus() {
        // A single check per order. It needs the id stored by getPayOrderInfo and clears mOrderId
        // right after sending, so a second CHECK_ORDERS_STATUS returns early. The reply is posted
        // as GET_ORDERS_STATUS_REQUEST.
        if (StringUtil.isNull(mOrderId)) {
            return;
        }
        IndexDB indexDB = new IndexDB(PaySeriesActivity.this);
        String getOrderStatusUrl = indexDB.queryBykey("getOrderStatusUrl");
        if (StringUtil.isNull(getOrderStatusUrl)) {
            return;
        }
        String url = CommonUtil.getBaseFormatUrl(getOrderStatusUrl, "orderNum=%1$s&usertoken=%2$s");
        String realUrl = String.format(url, mOrderId, "%s").trim();
        url = CommonUtil.getTokenUrl(realUrl);
        RetrofitClient.getInstance().cancel(TAG);
        HttpRequest httpRequest = new HttpRequest.Builder().tag(TAG).url(url).build();
        httpRequest.get(String.class, new Listener<String>() {
            @Override
            public void onSuccess(String result) {
                if (mHandler != null) {
                    Message message = mHandler.obtainMessage();
                    message.what = GET_ORDERS_STATUS_REQUEST;
                    message.obj = result;
                    mHandler.sendMessage(message);
                }
            }

            @Override
            public void onError(Throwable t) {

            }
        });
        mOrderId = null;
    }

    public void refreshAudioService() {
        // Sends PAY_SERIES_ACTIVITY again with replyMessenger, the same message as on connect, so
        // the service replies to this activity once more.
        if (mAudioServiceMessenger != null) {
            Message message = Message.obtain();
            message.replyTo = replyMessenger;
            message.what = PAY_SERIES_ACTIVITY;
            try {
                mAudioServiceMessenger.send(message);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 刷新付费项目
     */
    public void refreshData(){
        // Only the episode fragment that is showing is marked as paid. The pay bar is removed and
        // the price set to the ordered text. mProgramInfoData must not be null; both success paths
        // check this before calling.
        if (mCurrentFragment instanceof SeriesContentFragment) {
            ((SeriesContentFragment) mCurrentFragment).setPayed();
        }
        mPayLayout.setVisibility(View.GONE);
        mProgramInfoData.setFree(2);
        mPrises.setVisibility(View.VISIBLE);
        mPrises.setText(getResources().getString(R.string.ordered));
    }

    private void refreshChildPlayList() {
        if (mProApplication == null) {
            return;
        }
        if (mProApplication == null) {
            mProApplication = ProApplication.getInstance();
        }
        Map<Integer, List<ProgramInfoData>> childDataListMap = mProApplication.getChildDataListMap();
        // Child lists are keyed by the program's video id. Every entry in this program's list gets
        // free value 2, and the same list is put back under the same key.
        if (childDataListMap != null && childDataListMap.containsKey(mProgramInfoData.getVideoId())) {
            List<ProgramInfoData> programInfoDatas = childDataListMap.get(mProgramInfoData.getVideoId());
            if (programInfoDatas != null && programInfoDatas.size() > 0) {
                for (int i = 0; i < programInfoDatas.size(); i++) {
                    programInfoDatas.get(i).setFree(2);
                }
                childDataListMap.put(mProgramInfoData.getVideoId(), programInfoDatas);
            }
        }
    }

    private void payFailed() {
        // Hides the loading dialog and routes through PAY_FAILED, so the failure dialog is shown
        // from the handler. Its retry button reopens the pay window.
        hidePayLoadingDialog();
        if (mHandler != null) {
            mHandler.sendEmptyMessage(PAY_FAILED);
        }
    }

    private void dealPayFailed() {
        showPayFailDialog();
    }

    private void showPaySuccessDialog() {
        // A non-cancelable dialog: "finish" only dismisses it, and "listen now" calls
        // nowToListener first.
        CustomDialog.Builder builder = new CustomDialog.Builder(this, R.layout.dialog_pay_failed_layout);
        builder.setTopBackground(R.mipmap.popup_paid_bg);
        builder.setMessage(R.string.pay_success);
        builder.setPositiveButton(R.string.finish, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.listen_now, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                nowToListener();
                dialog.dismiss();
            }
        });
        CustomDialog customDialog = builder.create(false);
        customDialog.show();
    }

    /**
     * 现在试听
     */
    private void nowToListener() {
        // From the description this only switches to the episode list. From the list it calls
        // freeListener with the current free value, so after a purchase the value passed is 2.
        if (mCurrentFragment == null){
            return;
        }
        if (mCurrentFragment instanceof  SeriesDetailFragment) {
            selectContentFragment();
        } else if (mCurrentFragment instanceof SeriesContentFragment) {
            (( SeriesContentFragment) mCurrentFragment).freeListener(mProgramInfoData.getFree());
        }
    }

    private void showPayFailDialog() {
        // A non-cancelable dialog: cancel dismisses it, and the restart button reopens the pay
        // window for another attempt.
        CustomDialog.Builder builder = new CustomDialog.Builder(this, R.layout.dialog_pay_failed_layout);
        builder.setTopBackground(R.mipmap.popup_failure_bg);
        builder.setMessage(R.string.pay_fail);
        builder.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.pay_restart, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showPayWindow();
                dialog.dismiss();
            }
        });
        CustomDialog customDialog = builder.create(false);
        customDialog.show();
    }

    private void showPayLoadingDialog() {
        // The loading dialog is created once and reused for each payment attempt.
        if (mPayLoadingDialog == null) {
            mPayLoadingDialog = new PayLoadingDialog(this);
        }

        mPayLoadingDialog.showPayLoadingDialog();
    }

    private void hidePayLoadingDialog() {
        // Does nothing if no payment has been started and the dialog was never created.
        if (mPayLoadingDialog != null) {
            mPayLoadingDialog.hideLoadingDialog();
        }
    }

    //判断网络与登录状态
    private boolean isOnLogin(int flag) {
        // With no network it shows a toast and returns false. The "login_way" preference defaults
        // to 1 when absent, and 1 means not logged in, which shows the login prompt with the
        // message chosen by flag.
        boolean isNetWork = NetworkUtil.checkNetState(this);
        if (isNetWork){
            int userLoginFlag = SpTools.getInt(this, "login_way", 1);
            if (userLoginFlag == 1){//未登录
                showLoginDialog(flag);
                return false;
            } else {//已登陆
                return true;
            }
        } else {
            toast.ShowToast(getResources().getString(R.string.network_invalid));
            return false;
        }

    }

    private void showLoginDialog(int status) {
        // Picks the prompt text by status: 1 payment, 2 collection, 3 download, anything else the
        // general login message. The login button opens WelcomeActivity.
        int toastId = R.string.login_function;
        switch (status) {
            case 1:
                toastId = R.string.login_pay;
                break;
            case 2:
                toastId = R.string.login_colletion;
                break;
            case 3:
                toastId = R.string.login_download;
                break;
            default:
                break;
        }

        CustomDialog.Builder builder = new CustomDialog.Builder(this, R.layout.dialog_pay_failed_layout);
        builder.setTopBackground(R.mipmap.popup_login_bg);
        builder.setMessage(toastId);
        builder.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.login, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                gotoLoginActivity();
                dialog.dismiss();
            }
        });
        CustomDialog customDialog = builder.create(false);
        customDialog.show();
    }

    public ProgramInfoData getCurrentPlayData() {
        ProApplication proApplication = ProApplication.getInstance();
        // Finds the playing item from the application's indices. A group of type 1 is looked up in
        // the child-list map by its video id and then at the child index. For example, group 2
        // with video id 57 and child index 3 gives entry 3 of list 57. An index out of range gives
        // null.
        int groupIndex = proApplication.getCurrentGroupPlayerPosition();
        int childrenIndex = proApplication.getCurrentPlayerPosition();

        List<ProgramInfoData> groupData = proApplication.getGroupDataList();
        ProgramInfoData info = null;
        if (groupData != null && groupData.size() > groupIndex) {
            //获取当前播放的对象
            if (groupData.get(groupIndex).getType() == 1) {//组合节目
                Map<Integer, List<ProgramInfoData>> childGroupDataList = proApplication.getChildDataListMap();
                if (childGroupDataList != null && childGroupDataList.containsKey(groupData.get(groupIndex).getVideoId())) {
                    List<ProgramInfoData> dataList = childGroupDataList.get(groupData.get(groupIndex).getVideoId());
                    if (dataList != null && dataList.size() > childrenIndex) {
                        info = dataList.get(childrenIndex);
                    }
                }
            } else {//单个节目
                info = groupData.get(groupIndex);
            }
        }
        return info;
    }

    /**
     * Receives the player service's replies on the thread that created the activity. It handles
     * only AUDIO_PLAYER_SERVICE_IS_PLAYING, where arg1 of 1 means playing and any other value
     * means stopped. Nothing changes when no current item is found.
     */
    Messenger replyMessenger = new Messenger(new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg == null) {
                return true;
            }

            if (msg.what == AUDIO_PLAYER_SERVICE_IS_PLAYING) {
                int playerState = msg.arg1;
                ProgramInfoData currentPlayListProgramInfo = getCurrentPlayData();
                if (currentPlayListProgramInfo != null) {
                    if (playerState == 1) {
                        mVolumeView.setPlaying(true);
                        if (mCurrentFragment instanceof SeriesContentFragment) {
                            ((SeriesContentFragment) mCurrentFragment).setIsPlayStaus(true, currentPlayListProgramInfo);
                        }
                    } else {
                        mVolumeView.setPlaying(false);
                        if (mCurrentFragment instanceof SeriesContentFragment) {
                            ((SeriesContentFragment) mCurrentFragment).setIsPlayStaus(false, currentPlayListProgramInfo);
                        }
                    }
                }
            }
            return false;
        }
    }));

    /**
     * On connect it wraps the binder in a Messenger and at once sends PAY_SERIES_ACTIVITY with
     * replyMessenger, so the service knows where to send play-state updates. On disconnect the old
     * messenger is kept.
     */
    ServiceConnection audioServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mAudioServiceMessenger = new Messenger(service);
            if (mAudioServiceMessenger != null) {
                Message message = Message.obtain();
                message.replyTo = replyMessenger;
                message.what = PAY_SERIES_ACTIVITY;
                try {
                    mAudioServiceMessenger.send(message);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };


    private void gotoLoginActivity() {
        Intent intent = new Intent();
        intent.setClass(this, WelcomeActivity.class);
        // The "isExitToLogin" extra is set to true for WelcomeActivity when it opens from the
        // login prompt.
        intent.putExtra("isExitToLogin", true);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleanup order: release the volume view, unregister EventBus by the same flag used at
        // registration, clear pending messages and set mHandler to null so late replies are
        // dropped, unbind only when the service runs and was bound, then cancel both request tags.
        if (mVolumeView != null) {
            mVolumeView.destory();
        }
        if (mIsRegisterEvenBus) {
            EventBus.getDefault().unregister(this);
        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        boolean isServiceWork = ServiceValid.isServiceWork(PaySeriesActivity.this, "com.mimelor.listenxiaoyustory.service.AudioPlayerService");

        if (isServiceWork && mIsBound) {
            unbindService(audioServiceConnection);
            mIsBound = false;
        }
        RetrofitClient.getInstance().cancel(TAG);
        RetrofitClient.getInstance().cancel(SHARE_TAG);
    }
}
