/*
 * Drives the full-screen audio player. It binds to AudioPlayerService and talks to it only through
 * Messenger messages, then redraws the title, cover, progress, play button, lyrics and playlist
 * window from the replies that arrive on MyHandler. The playback targets are a group list, a
 * child-list map keyed by group videoId and two current positions, all kept in ProApplication;
 * this activity writes them before asking the service to play. A second handler, built on
 * mCallback, brings results of this activity's own requests (history detail, share URL, ordering
 * and payment) back onto the main thread. Playback that would stream over mobile data goes through
 * a gate first, and the waiting action is remembered in mCurrentClick so the allow dialog or a
 * returning screen can resume it. A chain of requests ends in the Alipay or WeChat SDK, after
 * which the affected cached items get a new free value.
 */
package com.mimelor.listenxiaoyustory.activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.text.style.RelativeSizeSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.ShareDatas;

import com.alipay.sdk.app.PayTask;
import com.common.commontool.permisssion.IPermissionListener;
import com.common.commontool.permisssion.IRationaleListener;
import com.common.commontool.permisssion.PermissionActivity;
import com.common.commontool.permisssion.PermissionDialog;
import com.common.commontool.permisssion.PermissionRequest;
import com.common.commontool.util.FileUtils;
import com.common.commontool.util.NetworkUtil;
import com.common.commontool.util.SpTools;
import com.common.commontool.util.StringUtil;
import com.common.commontool.util.TimeUtil;
import com.common.commontool.widget.FocusTextView;
import com.mimelor.listenxiaoyustory.BaseActivity;
import com.mimelor.listenxiaoyustory.ProApplication;
import com.mimelor.listenxiaoyustory.R;
import com.mimelor.listenxiaoyustory.WelcomeActivity;
import com.mimelor.listenxiaoyustory.common.Constants;
import com.mimelor.listenxiaoyustory.common.ServersParam;
import com.mimelor.listenxiaoyustory.common.WeakHandler;
import com.mimelor.listenxiaoyustory.datas.CategoryDatas;
import com.mimelor.listenxiaoyustory.datas.Charge;
import com.mimelor.listenxiaoyustory.datas.DetailInfoDatas;
import com.mimelor.listenxiaoyustory.datas.Mediacontents;
import com.mimelor.listenxiaoyustory.datas.ProgramInfoData;
import com.mimelor.listenxiaoyustory.datas.SeriesList;
import com.mimelor.listenxiaoyustory.download.DownloadUtils;
import com.mimelor.listenxiaoyustory.localdb.CollectionDB;
import com.mimelor.listenxiaoyustory.localdb.DownLoadDB;
import com.mimelor.listenxiaoyustory.localdb.IndexDB;
import com.mimelor.listenxiaoyustory.pay.PayLoadingDialog;
import com.mimelor.listenxiaoyustory.pay.PayOrderResult;
import com.mimelor.listenxiaoyustory.pay.alipay.PayResult;
import com.mimelor.listenxiaoyustory.service.AudioPlayerService;
import com.mimelor.listenxiaoyustory.tools.JsonConverter;
import com.mimelor.listenxiaoyustory.tools.MsgEventBus;
import com.mimelor.listenxiaoyustory.tools.WeChatPayEventBus;
import com.mimelor.listenxiaoyustory.util.CommonUtil;
import com.mimelor.listenxiaoyustory.util.MobclickUtil;
import com.mimelor.listenxiaoyustory.util.ShareUtil;
import com.mimelor.listenxiaoyustory.widget.AudioPlayerListWindow;
import com.mimelor.listenxiaoyustory.widget.CompilationPayWindow;
import com.mimelor.listenxiaoyustory.widget.CustomDialog;
import com.mimelor.listenxiaoyustory.widget.DialogNetSetActivity;
import com.mimelor.listenxiaoyustory.widget.PosterView;
import com.mimelor.listenxiaoyustory.widget.SetTimeWindow;
import com.mimelor.retrofit.HttpRequest;
import com.mimelor.retrofit.RetrofitClient;
import com.mimelor.retrofit.interfaces.Listener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.fresco.helper.ImageLoader;
import com.facebook.fresco.helper.Phoenix;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Player screen, and also the listener for the playlist window, the pay window and the mobile-data
 * dialog. It implements Constants so the shared message codes used by both handlers and by the
 * service messages can be written unqualified.
 */
public class AudioPlayerActivity extends BaseActivity implements View.OnClickListener, Constants, AudioPlayerListWindow.OnAudioListClickListener, CompilationPayWindow.PayResultListener, DialogNetSetActivity.AllowOneceListener {
    /**
     * Intent extra keys read in initData; missing extras fall back to 0, false or null. When the
     * enter-to-play flag is false, onServiceConnected additionally sends INIT_START_PLAY to the
     * service.
     */
    public static final String INTENT_START_REQUEST_POSITION_KEY = "startRequestPositionKey";
    public static final String INTENT_GROUP_TOTAL_NUM_KEY = "groupTotalNumKey";
    public static final String INTENT_ENTER_TO_PLAY_KEY = "enterToPley";
    public static final String INTENT_CATEGORY_KEY = "categoryKey";
    public static final String INTENT_HISTORY_SERIES_DETAIL_INFO_KEY = "historySeriesDetailInfoKey";
    public static final String INTENT_FROM_PAY_DETAIL_ACTIVITY_KEY = "fromPayDetailActivityKey";
    public static final String INTENT_IS_SHOW_PAY_LAYOUT_KEY = "isShowPayLayoutKey";
    public static final String INTENT_PAY_VIDEOINFODATA_KEY = "payVideoInfoDataKey";
    private static final String TAG = AudioPlayerActivity.class.getSimpleName();
    /**
     * Codes kept in mCurrentClick, values 1 to 6, naming the playback action that is waiting on
     * the mobile-data gate; onAllowClick and onActivityResult read the code to replay that action.
     */
    private static final int ENTER_TO_PLAY = 1;
    private static final int PAUSE_TO_PLAY = ENTER_TO_PLAY + 1;
    private static final int NEXT_TO_PLAY = PAUSE_TO_PLAY + 1;
    private static final int PRIVIOUS_TO_PLAY = NEXT_TO_PLAY + 1;
    private static final int CHILD_TO_PLAY = PRIVIOUS_TO_PLAY + 1;
    private static final int LIST_TO_PLAY = CHILD_TO_PLAY + 1;
    /**
     * Local code for the delayed network check posted from onCreate; mCallback handles it and
     * nothing is sent to the service.
     */
    private static final int START_NET_JUAGE = 668;
    /**
     * Seek bar scale: progress is a percentage, so time values are converted as current * 100 /
     * total and back again.
     */
    private static final int MAX_PROGRESS = 100;
    /**
     * Local code posted by onEventMainThread when a WeChat success event arrives, so
     * weChatPaySuccess runs inside mCallback like the other payment steps.
     */
    private static final int WECHAT_PAY_SUCCESS = 902;
    private static final int PAGE_NUMBER = 20;
    /**
     * Minimum gap in milliseconds between two accepted clicks in onClick; a tap within 300 ms of
     * the last accepted one is dropped, whatever button it hits.
     */
    private static final int CLICK_TIME = 300;

    private ProApplication mProApplication = null;
    private FocusTextView mTitleTextView = null; //节目标题
    private ImageView mNext = null;//下一曲按钮
    private ImageView mPrevious = null;//上一曲按钮
    private ImageView mBackImageView = null; //返回按钮
    private ImageView mPlayModeImageView = null;//播放模式
    private ImageView mAudioShare = null;//分享按钮
    private ImageView mPlay = null;//播放暂停按钮
    private ImageView mPlayList = null;//播放列表按钮
    private ImageView mSetTime = null;//设置播放定时
    private ImageView mDownLoad = null;//下载
    private ImageView mLove = null;//收藏
    private ImageView mText = null;//文稿

    private SeekBar mSeekBar = null;//播放进度控制
    private ProgressBar mLoadingProgress = null;//加载进度
    private TextView mPercentText = null;//进度百分比
    private TextView mCurrentTimeTxt = null;//当前时间
    private TextView mTotalTimeTxt = null;//总时间

    private PosterView mCenterPosterView = null; //专辑图片旋转
    private LinearLayout mFunctionLinearLayout = null;
    private RelativeLayout mAudioPlayLayout = null;
    private RelativeLayout mMoveRelativeLayout = null;
    private SimpleDraweeView moveImageView = null;

    private PullToRefreshGridView mGroupPullToRefreshView = null;

    private AudioPlayerListWindow mAudioPlayerListWindow = null; //播放列表
    private CompilationPayWindow mCompilationPayWindow = null; //支付窗体

    private RelativeLayout mTopLayout = null;
    private ScrollView mScrollView = null;

    /**
     * Handler over mCallback for this activity's delayed steps and request results. onDestroy sets
     * it to null, and every callback checks it first, so results that arrive late are dropped.
     */
    private WeakHandler handler = null;
    private ServersParam mServersParam = null;

    private boolean mIsShare = false;
    private boolean mIsEnterToPlay = false;

    private DownLoadDB mDownLoadAudioDB = null; //音频下载数据库
    private CollectionDB mCollectionDB = null;//收藏

    private Random random = null;
    /**
     * Index 0 to 3 into both background arrays. initView picks it at random, and each track change
     * advances it by one. sendRequestToGetShareUrl sends it plus one as bgStyle.
     */
    private int switchImageViewNum = 0;
    /**
     * Angle the cover spin restarts from. It is set from mFract whenever the animator is
     * cancelled, so a pause followed by a resume continues at the same angle.
     */
    private float mFirstIndex = 0f;
    /**
     * Latest rotation angle reported by the running animator.
     */
    private float mFract = 0f;
    private ObjectAnimator objectAnimator = null;
    /**
     * Time of the last click that onClick accepted, compared against CLICK_TIME.
     */
    private long mLastClictTime = 0;
    /**
     * Paging data from the caller: where the next page would start and the total count. Equal
     * values mean every page is already loaded.
     */
    private int mStartRequestPosition = 0;
    private int mGroupTotalNum = 0;

    private CategoryDatas mCategoryDatas = null;
    private List<ProgramInfoData> mGroupDataList = null;
    private Map<Integer, List<ProgramInfoData>> mChildDataListMap = null;

    /**
     * Service side of the binding, null until onServiceConnected. Every send checks it, so the
     * controls do nothing before the service is bound.
     */
    private Messenger mAudioServiceMessenger = null;
    /**
     * Reply channel handed to the service in INIT_AUDIO_PLAY_UI; messages sent to it are handled
     * by myHandler.
     */
    private Messenger mPlaygingClientMessenger = null;

    private MyHandler myHandler = null;

    /**
     * Local copies of the positions held in ProApplication. getCurrentPlayData and isPlayLast read
     * the ProApplication values, so every change here is also written there.
     */
    private int mCurrentPlayGroupPosition = 0;
    private int mCurrentPlayPosition = mCurrentPlayGroupPosition;
    /**
     * Last position and duration reported by the service, in milliseconds. The seek bar listener
     * multiplies by mTotalTime to turn a percentage back into a time.
     */
    private int mCurrentTime = 0;
    private int mTotalTime = 0;
    /**
     * Seek bar percentage captured while the user drags, read in onStopTrackingTouch.
     */
    private int mCurrentProgress = 0;

    /**
     * Item chosen for purchase in OnPayClick. It is used to unlock the lists and to resume
     * playback after a single-item payment.
     */
    private ProgramInfoData mPayData = null;
    private ProgramInfoData mCurrentPlayData = null;
    /**
     * Item being shared. It is non-null only between the start of a share request and the share
     * sheet or a failure, both of which clear it.
     */
    private ProgramInfoData mCurrentShareData = null;
    /**
     * Played item passed in from history. When it has a detail URL, its series is fetched and
     * replaces the group list.
     */
    private ProgramInfoData mHistorySeriesInfoData = null;
    /**
     * Compilation shown in the group pay layout. It comes from the intent or, if the intent has
     * none, from ProApplication.
     */
    private ProgramInfoData mPayDetailVideoInfo = null;
    /**
     * Cached login_way. A value of 1 is the one isOnLogin treats as not logged in.
     */
    private int mLoginWay = 1;

    /**
     * Screen backgrounds and the matching cover backgrounds. One index selects from both, so the
     * two arrays must stay the same length.
     */
    private int[] backgroundImageView = {R.mipmap.audio_play_bg1,
            R.mipmap.audio_play_bg2,
            R.mipmap.audio_play_bg3,
            R.mipmap.audio_play_bg4
    };

    private int[] backgroundPosterView = {R.mipmap.cover_bg1,
            R.mipmap.cover_bg2,
            R.mipmap.cover_bg3,
            R.mipmap.cover_bg4
    };

    /**
     * Lyric view and the text last received in LOAD_SONG_LRC; READ_LRC_REQUEST copies the text
     * into the view.
     */
    private TextView mTextLrc = null;
    private String mLrcString = null;

    /**
     * True only when bindService succeeded, so onDestroy unbinds only a real binding.
     */
    private boolean mIsBound = false;
    /**
     * Pending gated action, one of ENTER_TO_PLAY through LIST_TO_PLAY.
     */
    private int mCurrentClick = 0;

    /**
     * Child item tapped in the playlist, kept so onAudioChildListClickToPlay can work from fields.
     */
    private int mAudioChildPosition = 0;
    private ProgramInfoData mAudioChildInfoData = null;
    private SeekBarChangeListeger mSeekBarChangeListeger = null;
    /**
     * False while the lyric view is shown; onTouchEvent then refuses swipes.
     */
    private boolean isTouch = true;
    private ShareUtil mShareUtil = null;
    /**
     * Payment channel from the pay window. 2 goes to openAliPay, 1 goes to openWxPay, and -1 means
     * none was chosen, which makes getPayOrderInfo fail at once.
     */
    private int mPayChannel = -1;
    private PayLoadingDialog mPayLoadingDialog = null;
    /**
     * True when the screen opened to pay for a whole compilation. After payment the group list is
     * unlocked instead of the child list, and Listen now starts from group 0.
     */
    private boolean mIsShowGroupPayLayout = false;
    private boolean mIsFromPayDetailActivity = false;
    /**
     * Order number from the unified order response. checkOrderStatus uses it once and sets it back
     * to null.
     */
    private String mOrderId = null;

    private SetTimeWindow mTimeWindow = null;
    private DialogNetSetActivity mDialogNetSetActivity = null;
    /**
     * Touch coordinates recorded by onTouchEvent for swipe detection.
     */
    private float touchDownX = 0f;
    private float touchUpX = 0f;
    private float touchDownY = 0f;
    /**
     * Current background bitmap, recycled when replaced in updateAudioDataUi and again in
     * onDestroy.
     */
    private Bitmap mBgBitmap = null;
    /**
     * Mirror of the stored mobileNetSwitchOnece flag. While true, mobile-data playback goes ahead
     * without the dialog.
     */
    private boolean mIsAllowOnece = false;
    /**
     * Target positions for a list tap that waits on the gate; clickPlayListToPlayer copies them
     * into the current positions.
     */
    private int mListCurrentPlayPosition = 0;
    private int mListCurrentPlayGroupPosition = 0;

    @Override
    protected final int setLayoutId() {
        return R.layout.activity_audio_player;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageName = AudioPlayerActivity.TAG;
        // Registers onEventMainThread(WeChatPayEventBus); onDestroy unregisters it.
        EventBus.getDefault().register(AudioPlayerActivity.this);
        initUserImage();
        initUi();
        // Creates the playlist window from the group list read in initData.
        refreshAudioPlayList();
        // The network check and the history request are posted 100 and 200 ms later instead of
        // being called here, so they run after onCreate returns, with the check first.
        if (null != handler) {
            handler.sendEmptyMessageDelayed(START_NET_JUAGE, 100);
            handler.sendEmptyMessageDelayed(DETAIL_REQUEST, 200);
        }
    }

    @Override
    protected final void initData() {
        super.initData();
        // Both handlers are created before anything can post to them; myHandler backs the
        // Messenger the service replies to.
        handler = new WeakHandler(mCallback);
        myHandler = new MyHandler(this);
        mServersParam = ServersParam.getInstance();
        // Read once here; setIsCollection, setIsDownload and isOnLogin read login_way again on
        // every call.
        mLoginWay = SpTools.getInt(AudioPlayerActivity.this, "login_way", 1);
        mIsAllowOnece = SpTools.getBoolean(AudioPlayerActivity.this, "mobileNetSwitchOnece", false);

        mPlaygingClientMessenger = new Messenger(myHandler);
        mProApplication = ProApplication.getInstance();
        // The shared playlist and both positions come from ProApplication, so this screen opens on
        // whatever the previous screen set up there.
        mGroupDataList = mProApplication.getGroupDataList();
        mChildDataListMap = mProApplication.getChildDataListMap();
        mCurrentPlayGroupPosition = mProApplication.getCurrentGroupPlayerPosition();
        mCurrentPlayPosition = mProApplication.getCurrentPlayerPosition();
        // Paging data and entry options from the caller.
        mStartRequestPosition = getIntent().getIntExtra(INTENT_START_REQUEST_POSITION_KEY, 0);
        mGroupTotalNum = getIntent().getIntExtra(INTENT_GROUP_TOTAL_NUM_KEY, 0);
        mIsEnterToPlay = getIntent().getBooleanExtra(INTENT_ENTER_TO_PLAY_KEY, false);
        mCategoryDatas = (CategoryDatas) getIntent().getSerializableExtra(INTENT_CATEGORY_KEY);
        mHistorySeriesInfoData = (ProgramInfoData) getIntent().getSerializableExtra(INTENT_HISTORY_SERIES_DETAIL_INFO_KEY);

        mIsFromPayDetailActivity = getIntent().getBooleanExtra(INTENT_FROM_PAY_DETAIL_ACTIVITY_KEY,false);
        mIsShowGroupPayLayout = getIntent().getBooleanExtra(INTENT_IS_SHOW_PAY_LAYOUT_KEY,false);
        // For a compilation payment, an item from the intent is stored in ProApplication; without
        // one, the item stored earlier is reused.
        if (mIsShowGroupPayLayout) {
            mPayDetailVideoInfo = (ProgramInfoData) getIntent().getSerializableExtra(INTENT_PAY_VIDEOINFODATA_KEY);
            if (mPayDetailVideoInfo == null) {
                mPayDetailVideoInfo = mProApplication.getPlayGroupVideoInfoData();
            }else {
                mProApplication.setPlayGroupVideoInfoData(mPayDetailVideoInfo);
            }
        }
        // Must run after mIsEnterToPlay has been read from the intent above.
        setIsEnterPlay();
    }

    @Override
    protected final void initView() {
        super.initView();

        mScrollView = findViewById(R.id.scroll_lrc_layout);
        mTextLrc = findViewById(R.id.text_lrc);

        /**实现文本滚动*/
        mTextLrc.setMovementMethod(ScrollingMovementMethod.getInstance());

        mFunctionLinearLayout = findViewById(R.id.ll_function);
        mAudioPlayLayout = findViewById(R.id.activity_audio_player);
        mTitleTextView = findViewById(R.id.title_textview);
        mAudioShare = findViewById(R.id.iv_share);
        mBackImageView = findViewById(R.id.iv_back);
        mPrevious = findViewById(R.id.iv_play_previous);
        mPlayModeImageView = findViewById(R.id.iv_play_model);
        mNext = findViewById(R.id.iv_play_next);
        mCurrentTimeTxt = findViewById(R.id.tv_start_time);
        mTotalTimeTxt = findViewById(R.id.tv_end_time);
        mSeekBar = findViewById(R.id.sb_play_progress);
        // The bar always runs from 0 to 100, whatever the track length.
        mSeekBar.setMax(MAX_PROGRESS);
        mPlay = findViewById(R.id.iv_play);
        mPlayList = findViewById(R.id.iv_play_list);
        mSetTime = findViewById(R.id.iv_set_time);
        mDownLoad = findViewById(R.id.iv_download);
        mLove = findViewById(R.id.iv_collection);
        mText = findViewById(R.id.iv_text);
        mLoadingProgress = findViewById(R.id.audio_progress_bar);
        mPercentText = findViewById(R.id.percent_text);
        // The screen starts in the loading state: the play button stays hidden until
        // updatePlayButton reports a non-loading status.
        mPercentText.setVisibility(View.GONE);
        mPlay.setVisibility(View.GONE);
        mPlay.setImageResource(R.mipmap.button_pause);
        mLoadingProgress.setVisibility(View.VISIBLE);

        mMoveRelativeLayout = findViewById(R.id.ll_move);
        moveImageView = findViewById(R.id.photo_circle_imageview);

        mCenterPosterView = findViewById(R.id.center_poster_view);

        //产生随机数让每次刷新都发生变化
        random = new Random();
        // One random index picks both backgrounds; for example, 2 selects audio_play_bg3 and
        // cover_bg3.
        switchImageViewNum = random.nextInt(backgroundImageView.length);
        mCenterPosterView.setPosterBackground(backgroundPosterView[switchImageViewNum]);
        mBgBitmap = BitmapFactory.decodeResource(AudioPlayerActivity.this.getResources(), backgroundImageView[switchImageViewNum]);
        mAudioPlayLayout.setBackground(new BitmapDrawable(AudioPlayerActivity.this.getResources(), mBgBitmap));
    }

    @Override
    protected final void setListener() {
        super.setListener();
        mAudioShare.setOnClickListener(AudioPlayerActivity.this);
        mBackImageView.setOnClickListener(AudioPlayerActivity.this);
        mSetTime.setOnClickListener(AudioPlayerActivity.this);
        mDownLoad.setOnClickListener(AudioPlayerActivity.this);
        mLove.setOnClickListener(AudioPlayerActivity.this);
        mText.setOnClickListener(AudioPlayerActivity.this);
        mPrevious.setOnClickListener(AudioPlayerActivity.this);
        mPlayModeImageView.setOnClickListener(AudioPlayerActivity.this);
        mNext.setOnClickListener(AudioPlayerActivity.this);
        mPlay.setOnClickListener(AudioPlayerActivity.this);
        mPlayList.setOnClickListener(AudioPlayerActivity.this);
        mCenterPosterView.setOnClickListener(AudioPlayerActivity.this);
        mTextLrc.setOnClickListener(AudioPlayerActivity.this);

        // The listener holds the activity weakly; its callbacks send pause and seek messages to
        // the service.
        mSeekBarChangeListeger = new SeekBarChangeListeger(this);

        mSeekBar.setOnSeekBarChangeListener(mSeekBarChangeListeger);
    }

    /**
     * Cancels the direct-play request when the device is on mobile data and neither the permanent
     * switch nor the one-time allowance is set. Example: on mobile data with both flags false, a
     * true extra becomes false, so onServiceConnected sends INIT_START_PLAY and judgeIsAllowPlay
     * falls through to the dialog.
     */
    private void setIsEnterPlay() {
        if (mIsEnterToPlay) {
            if (NetworkUtil.checkNetState(AudioPlayerActivity.this)) {
                if (NetworkUtil.isMobileNet(AudioPlayerActivity.this)) {
                    if (!SpTools.getBoolean(AudioPlayerActivity.this, "mobile_net_switch", false)
                            && !SpTools.getBoolean(AudioPlayerActivity.this, "mobileNetSwitchOnece", false)) {
                        mIsEnterToPlay = false;
                    }
                }
            }
        }
    }

    /**
     * Binds the service without any network check when the current item is fully downloaded
     * (isFinish 1) and its file still exists. In every other case, including when there is no
     * current item, judgeIsAllowPlay decides.
     */
    private void isHaveNetToStartService() {
        ProgramInfoData data = getCurrentPlayData();
        if (data != null) {
            if (null == mDownLoadAudioDB) {
                mDownLoadAudioDB = new DownLoadDB(this, "AudioDownloads");
            }
            if (mDownLoadAudioDB.isExistById(data.getVideoId())) {
                ProgramInfoData programInfoData = mDownLoadAudioDB.queryByVideoId(data.getVideoId());
                if (programInfoData.getIsFinish() == 1 && FileUtils.fileIsExists(programInfoData.getFilePath())) {
                    startAudioPlayService();
                    return;
                }
            }
        }
        judgeIsAllowPlay();
    }

    /**
     * Gate for the first bind. It records ENTER_TO_PLAY, then binds at once on a non-mobile
     * connection, or on mobile data when the permanent switch, the direct-play flag or the
     * one-time allowance is set. Otherwise it shows the dialog, and onAllowClick or
     * onNetDialogDisMiss completes or abandons the bind. Unlike judgeClickIsAllowPlay, it does not
     * test for a missing network.
     */
    private void judgeIsAllowPlay() {
        mCurrentClick = ENTER_TO_PLAY;
        if (NetworkUtil.isMobileNet(AudioPlayerActivity.this)) {
            if (SpTools.getBoolean(AudioPlayerActivity.this, "mobile_net_switch", false)) {
                startAudioPlayService();
            } else if (mIsEnterToPlay) {
                startAudioPlayService();
            } else if (mIsAllowOnece) {
                startAudioPlayService();
            } else {
                // The dialog is built once and reused; the isShowing check keeps it from being
                // shown twice.
                if (null == mDialogNetSetActivity) {
                    mDialogNetSetActivity = new DialogNetSetActivity(this);
                    mDialogNetSetActivity.setAllowOneceListener(this);
                }
                if (!mDialogNetSetActivity.isShowing()) {
                    mDialogNetSetActivity.show();
                }
            }
        } else {
            startAudioPlayService();
        }
    }

    /**
     * Fetches the full series of the history item and passes the raw response to
     * DETAIL_REQUEST_RESULT on the main thread. With no history item or no detail URL it does
     * nothing, so the list from ProApplication stays. Request errors are ignored.
     */
    private void getHistorySeries() {
        if (mHistorySeriesInfoData == null || StringUtil.isNull(mHistorySeriesInfoData.getDetailUrl())) {
            return;
        }
        // isPagination is set to 0. The usertoken slot receives a literal %s, so the URL still
        // holds a placeholder when it is passed to getTokenUrl.
        String url = String.format(CommonUtil.getBaseFormatUrl(mHistorySeriesInfoData.getDetailUrl(),
                "usertoken=%1$s&isPagination=%2$s&type=AndroidMobile"),
                "%s", "0").trim();
        String tokenUrl = CommonUtil.getTokenUrl(url);

        //请求
        RetrofitClient.getInstance().cancel(TAG);
        // Every request in this activity carries TAG, the same tag that is passed to cancel before
        // each new request and again in onDestroy.
        HttpRequest request = new HttpRequest.Builder()
                .tag(TAG)
                .url(tokenUrl)
                .build();
        request.get(String.class, new Listener<String>() {
            @Override
            public void onSuccess(String result) {
                if (handler != null) {
                    /**获取详情数据用于更新UI*/
                    Message message = handler.obtainMessage();
                    message.what = DETAIL_REQUEST_RESULT;
                    message.obj = result;
                    handler.sendMessage(message);
                }
            }

            @Override
            public void onError(Throwable throwable) {
            }
        });
    }

    /**
     * Rebuilds the group list from a detail response. Only a return code of "0" is accepted, and
     * only series entries with mediaType 1 are kept. Each kept entry copies the parent,
     * compilation and URL fields from the history item and takes its own id, name, duration and
     * listen flags. position is the index, among kept entries, of the entry whose id equals the
     * history videoId. Example: entries of mediaType 2, 1 (id 7) and 1 (id 9) with history id 9
     * give the list [7, 9] and position 1.
     */
    private void dealDetailInfoDatas(String result) {
        DetailInfoDatas detailInfoData = JsonConverter.getDetailInfoData(result);
        if (detailInfoData == null) {
            return;
        }
        if (!"0".equals(detailInfoData.getReturnCode())) {
            return;
        }
        List<ProgramInfoData> newGroupList = null;
        int position = -1;
        if (detailInfoData.getSeriesList() != null && detailInfoData.getSeriesList().getList() != null
                && detailInfoData.getSeriesList().getList().size() > 0) {
            List<SeriesList> list = detailInfoData.getSeriesList().getList();
            newGroupList = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                SeriesList seriesItem = list.get(i);
                if (seriesItem.getMediaType() == 1) {
                    ProgramInfoData infoData = new ProgramInfoData();
                    infoData.setParentId(mHistorySeriesInfoData.getParentId());
                    infoData.setParentName(mHistorySeriesInfoData.getParentName());
                    infoData.setParentImageUrl(mHistorySeriesInfoData.getParentImageUrl());
                    infoData.setVideoId(seriesItem.getId());
                    infoData.setVideoName(seriesItem.getName());
                    // Falls back to the history item's image when the entry has none.
                    if (StringUtil.isNull(seriesItem.getImage())) {
                        infoData.setVideoImageUrl(mHistorySeriesInfoData.getVideoImageUrl());
                    } else {
                        infoData.setVideoImageUrl(seriesItem.getImage());
                    }
                    infoData.setCompilationId(mHistorySeriesInfoData.getCompilationId());
                    infoData.setCompilationName(mHistorySeriesInfoData.getCompilationName());
                    infoData.setCompilationImage(mHistorySeriesInfoData.getCompilationImage());
                    infoData.setType(2);
                    infoData.setParentIsSeries(1);
                    infoData.setMediaType(seriesItem.getMediaType());
                    infoData.setDetailUrl(mHistorySeriesInfoData.getDetailUrl());
                    infoData.setRecommendImgUrl(mHistorySeriesInfoData.getRecommendImgUrl());
                    infoData.setPlayCount(seriesItem.getPlaycount());
                    infoData.setTerminalStateUrl(seriesItem.getTerminalStateUrl());
                    infoData.setDuration(seriesItem.getDuration());
                    infoData.setLookatthetime(seriesItem.getLookatthetime());
                    infoData.setIsListener(seriesItem.getIsListener());
                    infoData.setManuscriptUrl(seriesItem.getManuscriptUrl());
                    // The price fields come from the first charge record and are applied to every
                    // entry.
                    if (detailInfoData.getCharge() != null && detailInfoData.getCharge().size() > 0) {
                        infoData.setFree(((Charge) detailInfoData.getCharge().get(0)).getFree());
                        infoData.setProductid(((Charge) detailInfoData.getCharge().get(0)).getProductid());
                        infoData.setProductprice(((Charge) detailInfoData.getCharge().get(0)).getProductprice());
                    }
                    List<Mediacontents> mediacontents = seriesItem.getMediacontents();
                    // The first non-empty play URL among the media contents becomes the download
                    // URL; any later ones are ignored.
                    if (mediacontents != null && mediacontents.size() > 0) {
                        for (int j = 0; j < mediacontents.size(); j++) {
                            if (!StringUtil.isNull(mediacontents.get(j).getPlayurl())) {
                                infoData.setDownloadUrl(mediacontents.get(j).getPlayurl());
                                break;
                            }
                        }
                    }
                    newGroupList.add(infoData);
                    // Only the first match counts if the same id appears more than once.
                    if (position == -1) {
                        if (list.get(i).getId() == mHistorySeriesInfoData.getVideoId()) {
                            position = newGroupList.size() - 1;
                        }
                    }
                }
            }
        }
        // If the history item is not in the response, the current list and positions are left
        // unchanged.
        if (position == -1 || newGroupList == null || newGroupList.size() <= 0) {
            return;
        }
        // The child map is cleared because the new items are type 2 and have no children. Both
        // positions are set to the found index, which is how getCurrentPlayData reads a type 2
        // group.
        mProApplication.setGroupDataList(newGroupList);
        mProApplication.setChildDataListMap(null);

        mProApplication.setCurrentGroupPlayerPosition(position);
        mProApplication.setCurrentPlayerPosition(position);

        mGroupDataList = newGroupList;
        mCurrentPlayGroupPosition = position;
        mCurrentPlayPosition = position;

        refreshAudioPlayList();
    }

    //绑定播放服务
    private void startAudioPlayService() {
        // BIND_AUTO_CREATE creates the service if needed. The message exchange starts in
        // onServiceConnected, and mIsBound records whether the bind succeeded.
        Intent service = new Intent(this, AudioPlayerService.class);
        mIsBound = bindService(service, audioServiceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * On connect, four messages go to the service in a fixed order. INIT_AUDIO_PLAY_UI carries the
     * play mode, the direct-play flag and the reply Messenger, so it goes first for later replies
     * to reach myHandler. INIT_START_PLAY follows only when not entering to play and the group
     * list is not empty. JUDGE_IS_LOAD_AUDIO_PLAY_LIST passes the paging data, and UPDATE_SONG_LRC
     * asks for lyrics.
     */
    ServiceConnection audioServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mAudioServiceMessenger = new Messenger(service);
            //服务连接上之后进行消息的通信，注册消息接收者，即播放模式
            if (mAudioServiceMessenger != null) {
                // Mode 1 is used when no mode is stored.
                int playModel = SpTools.getInt(AudioPlayerActivity.this, "playModel", 1);
                Message message = Message.obtain();
                message.arg1 = playModel;
                //mIsEnterToPlay用来表示是不是直接进入播放的
                message.obj = mIsEnterToPlay;
                message.replyTo = mPlaygingClientMessenger;
                message.what = INIT_AUDIO_PLAY_UI;
                try {
                    mAudioServiceMessenger.send(message);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            if (mAudioServiceMessenger != null) {
                //传一次消息
                if (!mIsEnterToPlay) {
                    Message msg = Message.obtain();
                    if (mGroupDataList != null && mGroupDataList.size() > 0) {
                        msg.what = INIT_START_PLAY;
                        try {
                            mAudioServiceMessenger.send(msg);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            if (mAudioServiceMessenger != null) {
                Message message = Message.obtain();
                message.what = JUDGE_IS_LOAD_AUDIO_PLAY_LIST;
                Object category = null;
                int startPosition = 0;
                int totalNum = 0;
                // Paging data is sent only when more pages remain and the category has a list URL;
                // otherwise obj is null and both args are 0. Example: start 20 and total 45 send
                // the category with 20 and 45, while start 45 and total 45 send null, 0 and 0.
                if (mStartRequestPosition < mGroupTotalNum
                        && mCategoryDatas != null
                        && mCategoryDatas.getProgramListUrl() != null) {
                    category = mCategoryDatas;
                    startPosition = mStartRequestPosition;
                    totalNum = mGroupTotalNum;
                }
                message.obj = category;
                message.arg1 = startPosition;
                message.arg2 = totalNum;
                try {
                    mAudioServiceMessenger.send(message);
                } catch (RemoteException e) {
                }
            }

            if (mAudioServiceMessenger != null) {
                Message message = Message.obtain();
                message.what = UPDATE_SONG_LRC;
                try {
                    mAudioServiceMessenger.send(message);
                } catch (RemoteException e) {
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    /**
     * Shows the default avatar when login_way is 1 or no icon URL is stored; otherwise it loads
     * the stored URL.
     */
    private void initUserImage() {
        /**获取用户名和头像设置头像*/
        if (mLoginWay == 1) {
            ImageLoader.loadDrawable(moveImageView, R.mipmap.login_user);
        } else {
            String userIconUrl = mServersParam.getUserIconUrl();
            if (StringUtil.isNull(userIconUrl)) {
                ImageLoader.loadDrawable(moveImageView, R.mipmap.login_user);
            } else {
                //本地头像先清除缓存
                if (!userIconUrl.startsWith("http://") && !userIconUrl.startsWith("https://")) {
                    Phoenix.evictFromCache(userIconUrl);
                }
                Phoenix.with(moveImageView).load(userIconUrl);
            }
        }
    }

    /**
     * Draws the first state before the service replies: the collection and download icons, the
     * title and cover of the current item, and the mode icon. The databases are opened only when
     * there is a current item; for a null item the icon setters show disabled icons.
     */
    private void initUi() {
        ProgramInfoData data = getCurrentPlayData();
        if (data != null) {
            initDB(data.getParentName());
        }
        setCurrentPlayData(data);
        int playModel = SpTools.getInt(AudioPlayerActivity.this, "playModel", 1);
        initPlayModelView(playModel);
    }

    /**
     * Maps the stored modes 1, 2 and 3 to their icons; any other value leaves the icon unchanged.
     */
    private void initPlayModelView(int playModel) {
        switch (playModel) {
            case 1:
                mPlayModeImageView.setImageResource(R.mipmap.icon_shuffle);
                break;
            case 2:
                mPlayModeImageView.setImageResource(R.mipmap.icon_cycle);
                break;
            case 3:
                mPlayModeImageView.setImageResource(R.mipmap.icon_repeatonce);
                break;
        }
    }

    /**
     * Opens the per-user collection table, named StoryCollection followed by the stored userId,
     * and the shared AudioDownloads table.
     */
    private void initDB(String parentName) {
        IndexDB indexDB = new IndexDB(getApplicationContext());
        String userId = indexDB.queryBykey("userId");
        if (AudioPlayerActivity.this.getResources().getString(R.string.story).equals(parentName)) {
            mCollectionDB = new CollectionDB(AudioPlayerActivity.this, "StoryCollection" + userId);
        } else {
            mCollectionDB = new CollectionDB(AudioPlayerActivity.this, "StoryCollection" + userId);
        }
        mDownLoadAudioDB = new DownLoadDB(AudioPlayerActivity.this, "AudioDownloads");
    }

    /**
     * Main-thread dispatcher for this activity's own messages: the delayed startup steps, lyric
     * display, history results, the payment chain and share results. Once onDestroy has set
     * handler to null, it returns true without doing anything.
     */
    private Handler.Callback mCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (null == handler) {
                return true;
            }
            switch (msg.what) {
                case READ_LRC_REQUEST: {
                    // With no lyrics, the placeholder text is drawn at 0.8 of normal size; real
                    // lyrics are set without the span.
                    RelativeSizeSpan sizeSpan = new RelativeSizeSpan(0.8f);
                    if (mLrcString != null && !TextUtils.isEmpty(mLrcString)) {
                        SpannableString spanText = new SpannableString(mLrcString);
                        mTextLrc.setText(spanText);
                    } else {
                        CharSequence lrcString = getResources().getString(R.string.no_lrc);
                        Spannable span = new SpannableString(lrcString);
                        span.setSpan(sizeSpan, 0, lrcString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        mTextLrc.setText(span);
                    }
                    break;
                }
                case START_NET_JUAGE: {
                    isHaveNetToStartService();
                    break;
                }
                case DETAIL_REQUEST: {
                    getHistorySeries();
                    break;
                }
                case DETAIL_REQUEST_RESULT: {
                    String result = (String)msg.obj;
                    dealDetailInfoDatas(result);
                    break;
                }
                // Second payment step: the unified order response is parsed and getPayOrderInfo
                // requests the payment parameters. A null body fails the payment.
                case GET_UNIFIED_ORDER_PRODUCT_ID_REQUEST: {
                    String payJson = (String)msg.obj;
                    if (payJson != null) {
                        PayOrderResult payOrderResult = JsonConverter.getPayOrderResult(payJson);
                        getPayOrderInfo(payOrderResult);
                    }else {
                        payFailed();
                    }
                    break;
                }
                // Third step: only a parsed result of 1 opens the SDK for the chosen channel;
                // anything else fails the payment.
                case GET_PAY_ORDERS_INFO_REQUEST: {
                    String payOrderResultJson = (String)msg.obj;
                    if (payOrderResultJson != null) {
                        PayOrderResult payOrderResult = JsonConverter.getPayOrderResult(payOrderResultJson);
                        if (payOrderResult != null && payOrderResult.getResult() == 1) {
                            openPay(payOrderResult);
                        } else {
                            payFailed();
                        }
                    }else {
                        payFailed();
                    }
                    break;
                }
                // Posted after a successful payment. checkOrderStatus queries the order once and
                // then clears the order number.
                case CHECK_ORDERS_STATUS:
                    checkOrderStatus();
                    break;
                case PAY_FAILED:
                    dealPayFailed();
                    break;
                // Alipay result from the worker thread in openAliPay. Only status 9000 counts as
                // success; every other status shows the failure dialog.
                case SDK_PAY_RESULT:
                    PayResult payResult = new PayResult((Map<String, String>)msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    if (TextUtils.equals(resultStatus, "9000")) {
                        aliPaySuccess();
                    } else {
                        // 判断resultStatus 为非“9000”则代表可能支付失败
                        dealPayFailed();
                    }
                    break;
                case WECHAT_PAY_SUCCESS: {
                    weChatPaySuccess();
                }
                    break;
                // Turns the share page response into the final URL. channelType is 5 for a type 1
                // item, 4 for type 2 and 0 otherwise. mCurrentShareData was set before the request
                // was sent.
                case SHARE_PAGE_URL_REQUEST: {
                    if (mShareUtil == null) {
                        mShareUtil = new ShareUtil(AudioPlayerActivity.this);
                    }
                    int channelType = 0;
                    if (mCurrentShareData.getType() == 1) {
                        channelType = 5;
                    } else if (mCurrentShareData.getType() == 2) {
                        channelType = 4;
                    }
                    mShareUtil.setVideoInfoDatas(mCurrentShareData, channelType);
                    String shareUrl = mShareUtil.getShareUrl((String) msg.obj);
                    if (shareUrl != null) {
                        startShare(shareUrl);
                    } else {
                        mIsShare = false;
                        toastUtil.ShowToast(getString(R.string.share_failed));
                        mCurrentShareData = null;
                    }
                    break;
                }
            }
            return false;
        }
    };

    /**
     * Refreshes the collection icon, the download icon, then the title and cover for one item. A
     * null item shows disabled icons and leaves the title and cover as they were.
     */
    private void setCurrentPlayData(ProgramInfoData data) {
        setIsCollection(data);
        setIsDownload(data);
        setAudioPlayUi(data);
    }

    /**
     * Icon rules: a null item or free value 1 shows the disabled icon. Otherwise a user with
     * login_way 1 sees the plain icon, and a logged-in user sees the selected icon only if the
     * item's videoId is in the collection table.
     */
    private void setIsCollection(ProgramInfoData data) {
        if (data == null) {
            mLove.setImageResource(R.mipmap.play_collection_disable);
            return;
        }
        if (SpTools.getInt(AudioPlayerActivity.this, "login_way", 1) == 1) {
            if (data.getFree() == 1) {
                mLove.setImageResource(R.mipmap.play_collection_disable);
            } else {
                mLove.setImageResource(R.mipmap.play_icon_collection);
            }
        } else {
            if (data.getFree() == 1) {
                mLove.setImageResource(R.mipmap.play_collection_disable);
            } else {
                if (mCollectionDB != null) {
                    if (mCollectionDB.isExistById(data.getVideoId())) {
                        mLove.setImageResource(R.mipmap.play_icon_collection_sel);
                    } else {
                        mLove.setImageResource(R.mipmap.play_icon_collection);
                    }
                } else {
                    mLove.setImageResource(R.mipmap.play_icon_collection);
                }
            }
        }
    }

    /**
     * Same rules as setIsCollection, using the download table. For a logged-in user, any row with
     * the videoId, finished or not, shows the downloaded icon.
     */
    private void setIsDownload(ProgramInfoData data) {
        if (data == null) {
            mDownLoad.setImageResource(R.mipmap.play_download_disable);
            return;
        }
        if (SpTools.getInt(AudioPlayerActivity.this, "login_way", 1) == 1) {
            if (data.getFree() == 1) {
                mDownLoad.setImageResource(R.mipmap.play_download_disable);
            } else {
                mDownLoad.setImageResource(R.mipmap.play_download);
            }
        } else {
            if (data.getFree() == 1) {
                mDownLoad.setImageResource(R.mipmap.play_download_disable);
            } else {
                if (mDownLoadAudioDB != null) {
                    if (mDownLoadAudioDB.isExistById(data.getVideoId())) {
                        mDownLoad.setImageResource(R.mipmap.play_downloaded);
                    } else {
                        mDownLoad.setImageResource(R.mipmap.play_download);
                    }
                } else {
                    mDownLoad.setImageResource(R.mipmap.play_download);
                }
            }
        }
    }

    private void setAudioPlayUi(ProgramInfoData data) {
        if (data == null) {
            return;
        }
        mTitleTextView.setText(data.getVideoName());
        mCenterPosterView.setImageSrc(data.getVideoImageUrl());
    }

    /**
     * Runs on each UPDATE_AUDIO_UI_DATA from the service. status 1 means playing and
     * differenceStatus 2 means loading; both go to updatePlayButton. Progress is reset to zero and
     * the playlist mark is moved first. For a locked series item (free 1, isListener not 0), the
     * rest is skipped unless it is the last item while isFinished is false; when isFinished is
     * true, the button is forced to paused and the pay toast is shown. In all other cases the
     * icons, title, cover and both backgrounds change, and mCurrentPlayData becomes the new item.
     */
    private void updateAudioDataUi(int status, int differenceStatus, boolean isFinished) {
        ProgramInfoData data = getCurrentPlayData();
        if (data == null) {
            return;
        }
        updateProgress(0, 0);
        updatePlayButton(status, differenceStatus);
        notifyGroupAndChildList(false);
        updateLoadingPercent(false, 0);
        if (data.getParentIsSeries() == 1
                && data.getFree() == 1
                && data.getIsListener() != 0) {
            if (!isFinished) {
                if (!isPlayLast()) {
                    return;
                }
            } else {
                updatePlayButton(0, 3);
                toastUtil.ShowToast(R.string.pay_listener);
            }
        }
        setIsDownload(data);
        setIsCollection(data);
        setAudioPlayUi(data);
        // Cycles through the four backgrounds, so 3 wraps to 0.
        ++switchImageViewNum;
        if (switchImageViewNum == 4) {
            switchImageViewNum = 0;
        }
        // The old bitmap is recycled before the next one is decoded, so only one full-screen
        // bitmap is held at a time.
        if (mBgBitmap != null && !mBgBitmap.isRecycled()) {
            mBgBitmap.recycle();
            mBgBitmap = null;
        }
        mBgBitmap = BitmapFactory.decodeResource(AudioPlayerActivity.this.getResources(), backgroundImageView[switchImageViewNum]);
        mAudioPlayLayout.setBackground(new BitmapDrawable(AudioPlayerActivity.this.getResources(), mBgBitmap));
        mCenterPosterView.setPosterBackground(backgroundPosterView[switchImageViewNum]);
        mCurrentPlayData = data;
    }

    /**
     * Converts milliseconds to the 0–100 scale and moves the avatar marker along the bar. Example:
     * current 30000 and total 120000 give progress 25; with a bar 500 px wide and 20 px of left
     * padding, the marker sits (500 - 40) * 25 / 100 = 115 px right of its layout position. A
     * total of 0 forces the bar and the current time to zero.
     */
    private void updateProgress(int current, int total) {
        int progress = 0;
        if (total == 0) {
            current = 0;
        } else {
            progress = current * MAX_PROGRESS / total;
        }
        mSeekBar.setProgress(progress);
        mMoveRelativeLayout.setX(mMoveRelativeLayout.getLeft()
                + (mSeekBar.getWidth() - 2 * mSeekBar.getPaddingLeft()) * progress
                / MAX_PROGRESS);
        mCurrentTimeTxt.setText(TimeUtil.millisecondToTimeFormat(current));
        mTotalTimeTxt.setText(TimeUtil.millisecondToTimeFormat(total));
    }

    /**
     * differenceStatus 2 shows the spinner in place of the button, and any other value does the
     * reverse. status 1 shows the play image and starts the cover spin from the last stopped
     * angle. Any other status shows the pause image and cancels the spin; the cancel listener
     * saves the angle before objectAnimator is set to null.
     */
    private void updatePlayButton(int status, int differenceStatus) {
        if (differenceStatus == 2) {
            if (mLoadingProgress.getVisibility() != View.VISIBLE) {
                mLoadingProgress.setVisibility(View.VISIBLE);
                mPlay.setVisibility(View.GONE);
            }
        } else {
            if (mLoadingProgress.getVisibility() == View.VISIBLE) {
                mLoadingProgress.setVisibility(View.GONE);
                mPlay.setVisibility(View.VISIBLE);
            }
        }
        if (1 == status) {
            // Playing overrides loading: the spinner is hidden even if it was shown just above.
            if (differenceStatus == 2 && mLoadingProgress.getVisibility() == View.VISIBLE) {
                mLoadingProgress.setVisibility(View.GONE);
                mPlay.setVisibility(View.VISIBLE);
            }
            mPlay.setImageResource(R.mipmap.button_play);
            roateAnimation(mCenterPosterView, mFirstIndex);
        } else {
            mPlay.setImageResource(R.mipmap.button_pause);
            if (objectAnimator != null) {
                objectAnimator.cancel();
                objectAnimator = null;
            }
        }
    }

    /**
     * Shows the buffering percentage, for example 42 as 42%. When loading ends, the text is reset
     * to 100% and hidden.
     */
    private void updateLoadingPercent(boolean isLoading, int percent) {
        if (isLoading) {
            mPercentText.setVisibility(View.VISIBLE);
            mPercentText.setText(percent + "%");
        } else {
            mPercentText.setText("100%");
            mPercentText.setVisibility(View.GONE);
        }
    }

    /**
     * Reports whether the current item is the last one the list offers. An empty group list counts
     * as last, and a missing current item as not last. Without a compilation id (-1 or 0), only
     * the group position matters. With one, the group must be the last and the child position must
     * be the last of that compilation's cached children; with an empty cached list the group test
     * decides, and a missing map gives false. Example: 5 groups, group 4, 8 children and child 7
     * give true; child 6 gives false.
     */
    private boolean isPlayLast() {
        if (mProApplication.getGroupDataList() == null || mProApplication.getGroupDataList().size() <= 0) {
            return true;
        }
        ProgramInfoData programInfoData = getCurrentPlayData();
        if (programInfoData == null) {
            return false;
        }
        int groupPlayerPosition = mProApplication.getCurrentGroupPlayerPosition();
        int playerPosition = mProApplication.getCurrentPlayerPosition();
        if (programInfoData.getCompilationId() == -1 || programInfoData.getCompilationId() == 0) {
            return groupPlayerPosition == mProApplication.getGroupDataList().size() - 1;
        }
        if (groupPlayerPosition != mProApplication.getGroupDataList().size() - 1) {
            return false;
        }
        Map<Integer, List<ProgramInfoData>> childDataListMap = mProApplication.getChildDataListMap();
        if (childDataListMap == null) {
            return false;
        }
        List<ProgramInfoData> programInfoDataList = childDataListMap.get(programInfoData.getCompilationId());
        if (programInfoDataList != null && programInfoDataList.size() > 0) {
            return playerPosition == programInfoDataList.size() - 1;
        } else {
            List<ProgramInfoData> list = mProApplication.getGroupDataList();
            if (list != null && list.size() > 0) {
                return groupPlayerPosition == list.size() - 1;
            }
        }
        return false;
    }

    /**
     * Spins the view from value to value + 359 degrees in 11 seconds, repeating forever at
     * constant speed. The update listener stores each angle in mFract and the cancel listener
     * copies it to mFirstIndex, so passing mFirstIndex next time resumes where the spin stopped.
     * Any previous animator is cancelled first, so only one runs.
     */
    private void roateAnimation(View view, float value) {
        if (objectAnimator != null) {
            objectAnimator.cancel();
        }
        objectAnimator = ObjectAnimator.ofFloat(view, "rotation", value, value + 359);
        objectAnimator.setDuration(11000);
        objectAnimator.setRepeatCount(ValueAnimator.INFINITE);
        LinearInterpolator linearInterpolator = new LinearInterpolator();
        objectAnimator.setInterpolator(linearInterpolator);
        objectAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mFract = (float) animation.getAnimatedValue();
            }
        });
        objectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {
                mFirstIndex = mFract;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        objectAnimator.start();
    }

    /**
     * On the first call, creates the playlist window with the group list, an empty child list and
     * the current group marked; later calls only push the new group list, as after
     * dealDetailInfoDatas. Pull-to-load is on only when a category was passed in, and never in
     * compilation pay mode.
     */
    private void refreshAudioPlayList() {
        if (null == mAudioPlayerListWindow) {
            mAudioPlayerListWindow = new AudioPlayerListWindow(this,
                    findViewById(R.id.activity_audio_player),
                    mGroupDataList,
                    new ArrayList<ProgramInfoData>(),
                    mCurrentPlayGroupPosition);
            mAudioPlayerListWindow.setOnAudioListClickListener(this);
            mGroupPullToRefreshView = mAudioPlayerListWindow.getGroupPullToRefreshView();
            reSetRefeshGridViewTitle();
            if (mCategoryDatas == null) {
                mAudioPlayerListWindow.isPullToRefresh(false);
            } else {
                mAudioPlayerListWindow.isPullToRefresh(true);
            }
            if (mIsShowGroupPayLayout) {
                mAudioPlayerListWindow.isPullToRefresh(false);
                if (mPayDetailVideoInfo != null) {
                    mAudioPlayerListWindow.setGroupPayLayout(mPayDetailVideoInfo);
                }
            }
        } else {
            mAudioPlayerListWindow.notityAudioGroupDataList(mGroupDataList, mCurrentPlayGroupPosition);
        }
    }

    /**
     * When the next start position equals the total, every label of the bottom loading layout
     * shows the no-more text.
     */
    private void reSetRefeshGridViewTitle() {
        if (mGroupPullToRefreshView != null) {
            if (mStartRequestPosition == mGroupTotalNum) {
                mGroupPullToRefreshView.getLoadingLayoutProxy(false, true).setPullLabel(getResources().getString(R.string.no_more_resource));
                mGroupPullToRefreshView.getLoadingLayoutProxy(false, true).setRefreshingLabel(getResources().getString(R.string.no_more_resource));
                mGroupPullToRefreshView.getLoadingLayoutProxy(false, true).setReleaseLabel(getResources().getString(R.string.no_more_resource));
            }
        }
    }

    /**
     * Keeps the open playlist in step with the current item. With isShow false, it returns unless
     * the window is showing, and it updates the child list only if that list is open; with isShow
     * true, it updates both. A type 1 group refreshes its cached child list with the playing child
     * marked; any other type closes the child panel.
     */
    private void notifyGroupAndChildList(boolean isShow) {
        if (!(isShow || mAudioPlayerListWindow.isShowing())) {
            //如果不显示时，列表在隐藏的状态就不需要更新播放列表了
            return;
        }
        //仅仅需要更新item之间对号的切换
        int groupPosition = mProApplication.getCurrentGroupPlayerPosition();
        mAudioPlayerListWindow.notityAudioGroupDataListByPosition(groupPosition);

        if (!(isShow || mAudioPlayerListWindow.childIsShow())) {
            return;
        }
        //如果不是child就把它隐藏了
        List<ProgramInfoData> groupDataList = mProApplication.getGroupDataList();
        if (groupDataList == null || groupPosition >= groupDataList.size()) {
            return;
        }
        ProgramInfoData data = groupDataList.get(groupPosition);
        if (data.getType() == 1) {
            int childPosition = mProApplication.getCurrentPlayerPosition();
            Map<Integer, List<ProgramInfoData>> childDataListMap = mProApplication.getChildDataListMap();
            if (childDataListMap != null && childDataListMap.containsKey(data.getVideoId())) {
                List<ProgramInfoData> childList = childDataListMap.get(data.getVideoId());
                mAudioPlayerListWindow.notifyChildList(childList, data, childPosition);
            }
        } else {
            if (!isShow) {
                mAudioPlayerListWindow.hideChildLayout();
            } else {
                if (isShow && data.getType() == 2) {
                    if (mAudioPlayerListWindow.childIsShow()) {
                        mAudioPlayerListWindow.hideChildLayout();
                    }
                }
            }
        }
    }

    /**
     * Resolves the playing item from ProApplication. A type 1 group is a container whose children
     * are cached in the map under the group's videoId and indexed by the child position. Any other
     * type is itself the item, and the child position is ignored. Example: group 2 of type 1 with
     * videoId 40 and child position 3 returns map[40][3]. Returns null for an out-of-range
     * position or children that are not cached.
     */
    private ProgramInfoData getCurrentPlayData() {
        ProgramInfoData data = null;
        int groupPosition = mProApplication.getCurrentGroupPlayerPosition();
        int childPosition = mProApplication.getCurrentPlayerPosition();
        List<ProgramInfoData> groupDataList = mProApplication.getGroupDataList();
        if (groupDataList == null || groupDataList.size() <= groupPosition) {
            return null;
        }
        if (groupDataList.get(groupPosition).getType() == 1) {
            Map<Integer, List<ProgramInfoData>> childDataListMap = mProApplication.getChildDataListMap();
            if (childDataListMap != null
                    && childDataListMap.containsKey(groupDataList.get(groupPosition).getVideoId())) {
                List<ProgramInfoData> childDataList = childDataListMap.get(groupDataList.get(groupPosition).getVideoId());
                if (childDataList != null && childDataList.size() > childPosition) {
                    data = childDataList.get(childPosition);
                }
            }

        } else {
            data = groupDataList.get(groupPosition);
        }
        return data;
    }

    private void showPlayModel(int playModel) {
        switch (playModel) {
            case 2:
                toastUtil.ShowToast(this.getResources().getString(R.string.all_cycle_play));
                break;
            case 3:
                toastUtil.ShowToast(this.getResources().getString(R.string.repeat_play));
                break;
            case 1:
                toastUtil.ShowToast(this.getResources().getString(R.string.play_in_order));
                break;
        }
    }

    /**
     * Requests a share page URL for the current item; the reply arrives as SHARE_PAGE_URL_REQUEST.
     * A missing item, share page URL or cpspid stops early with a failure toast and clears
     * mIsShare, so the button works again.
     */
    private void sendRequestToGetShareUrl() {
        mCurrentShareData = mCurrentPlayData;
        if (mCurrentShareData == null) {
            mCurrentShareData = getCurrentPlayData();
        }
        if (mCurrentShareData == null) {
            mIsShare = false;
            toastUtil.ShowToast(getString(R.string.share_failed));
            return;
        }
        IndexDB indexDB = new IndexDB(this);
        String shareUrlPage = indexDB.queryBykey("sharePageUrl");
        if (StringUtil.isNull(shareUrlPage)) {
            mIsShare = false;
            mCurrentShareData = null;
            toastUtil.ShowToast(getString(R.string.share_failed));
            return;
        }
        //bgStyle
        int bgStyle = switchImageViewNum + 1;
        String title = mCurrentShareData.getVideoName();
        String cpspid = indexDB.queryBykey("cpspid");
        if (StringUtil.isNull(cpspid)) {
            mIsShare = false;
            mCurrentShareData = null;
            toastUtil.ShowToast(getString(R.string.share_failed));
            return;
        }
        String cId = indexDB.queryBykey("FunctionPid");
        String format = CommonUtil.getBaseFormatUrl(shareUrlPage,
                "cpspid=%1$s&type=3&title=%2$s&contentImgUrl=%3$s&pid=%4$d&cid=%5$s&programtype=%6$d" +
                        "&categoryName=%7$s&bgStyle=%8$d&broadcastType=4&usertoken=%9$s");
        // Arguments fill the slots by number. title and contentImgUrl get null, which
        // String.format writes as the text null. The name goes into categoryName, programtype is
        // 1, bgStyle is the background index plus one (1 to 4), and usertoken gets a literal %s.
        String url = String.format(format, cpspid, null, null, mCurrentShareData.getVideoId(), cId, 1, title, bgStyle, "%s");
        String tokenUrl = CommonUtil.getTokenUrl(url);
        RetrofitClient.getInstance().cancel(TAG);
        HttpRequest request = new HttpRequest.Builder().tag(TAG).url(tokenUrl).build();
        request.get(String.class, new Listener<String>() {
            @Override
            public void onSuccess(String result) {
                if (null != handler) {
                    Message message = handler.obtainMessage();
                    message.what = SHARE_PAGE_URL_REQUEST;
                    message.obj = result;
                    handler.sendMessage(message);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                // A network error clears the share state so a later tap can retry.
                mIsShare = false;
                mCurrentShareData = null;
                toastUtil.ShowToast(getString(R.string.share_failed));
            }
        });
    }

    /**
     * Builds the share data and opens the share sheet. Success and failure both reset mIsShare and
     * mCurrentShareData; failure also shows a toast.
     */
    private void startShare(String shareUrl) {
        if (mShareUtil == null) {
            mShareUtil = new ShareUtil(AudioPlayerActivity.this);
        }
        int channelType = 0;
        if (mCurrentShareData.getType() == 1) {
            channelType = 5;
        } else if (mCurrentShareData.getType() == 2) {
            channelType = 4;
        }
        mShareUtil.setVideoInfoDatas(mCurrentShareData, channelType);
        ShareDatas shareDatas = mShareUtil.getShareData(shareUrl, mCurrentShareData);
        if (shareDatas != null) {
            mShareUtil.showShare(shareDatas);
            mIsShare = false;
            mCurrentShareData = null;
        } else {
            mIsShare = false;
            toastUtil.ShowToast(getString(R.string.share_failed));
            mCurrentShareData = null;
        }
    }

    /**
     * Toggles the current item in the collection table. Locked items (free 1) only get a toast.
     * Otherwise an existing row is deleted and a missing one inserted, and the icon and toast
     * follow the change.
     */
    private void collectionProgram() {
        if (mCurrentPlayData.getFree() != 1) {
            // Opens the tables here if initUi had no current item at startup.
            if (mCollectionDB == null) {
                initDB(mCurrentPlayData.getParentName());
            }
            if (mCollectionDB.isExistById(mCurrentPlayData.getVideoId())) {
                mCollectionDB.deleteDataById(mCurrentPlayData.getVideoId());
                mLove.setImageResource(R.mipmap.play_icon_collection);
                toastUtil.ShowToast(getResources().getString(R.string.cancel_collection));
            } else {
                mLove.setImageResource(R.mipmap.play_icon_collection_sel);
                mCollectionDB.insertDatas(mCurrentPlayData);
                toastUtil.ShowToast(getResources().getString(R.string.collection_success));
            }
        } else {
            toastUtil.ShowToast(getString(R.string.pay_collection));
        }
    }

    /**
     * Horizontal swipes above the function bar change tracks. A swipe of more than 100 px to the
     * left plays the next item, and to the right the previous one. Example: down at x 400 and up
     * at x 250 is 150 px to the left, so next. Downloaded items skip the network gate. While
     * lyrics show, isTouch is false and the event is refused.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isTouch) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                touchDownX = event.getX();
                touchDownY = event.getY();
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                touchUpX = event.getX();
                int[] positions = new int[2];
                // Only the function bar's top edge on screen is used; a swipe that starts below it
                // is ignored.
                mFunctionLinearLayout.getLocationOnScreen(positions);
                if (touchDownX - touchUpX > 100
                        && (touchDownY < positions[1])) {
                    ProgramInfoData data = getCurrentPlayData();
                    if (data != null && data.getIsFinish() == 1) {
                        reStartTimer();
                        startNextProgram();
                    } else {
                        mCurrentClick = NEXT_TO_PLAY;
                        if (judgeClickIsAllowPlay()) {
                            reStartTimer();
                            startNextProgram();
                        }
                    }
                } else if (touchUpX - touchDownX > 100
                        && (touchDownY < positions[1])) {
                    ProgramInfoData data = getCurrentPlayData();
                    if (data != null && data.getIsFinish() == 1) {
                        reStartTimer();
                        startPreviousProgram();
                    } else {
                        mCurrentClick = PRIVIOUS_TO_PLAY;
                        if (judgeClickIsAllowPlay()) {
                            reStartTimer();
                            startPreviousProgram();
                        }
                    }
                }
            }
            return super.onTouchEvent(event);
        }
        return false;
    }

    /**
     * Gate for playback the user starts. It returns true on a non-mobile connection, or on mobile
     * data with the one-time allowance or the permanent switch. Otherwise, on mobile data, it
     * shows the dialog and returns false, leaving the action in mCurrentClick for onAllowClick.
     * With no network it shows a toast and returns false.
     */
    private boolean judgeClickIsAllowPlay() {
        if (NetworkUtil.checkNetState(AudioPlayerActivity.this)) {
            if (NetworkUtil.isMobileNet(AudioPlayerActivity.this)) {
                if (mIsAllowOnece) {
                    return true;
                }
                if (SpTools.getBoolean(AudioPlayerActivity.this, "mobile_net_switch", false)) {
                    return true;
                }
                if (null == mDialogNetSetActivity) {
                    mDialogNetSetActivity = new DialogNetSetActivity(this);
                    mDialogNetSetActivity.setAllowOneceListener(this);
                }
                if (!mDialogNetSetActivity.isShowing()) {
                    mDialogNetSetActivity.show();
                }
            } else {
                return true;
            }
        } else {
            toastUtil.ShowToast(R.string.network_invalid);
        }
        return false;
    }

    /**
     * Central click handler; any click within CLICK_TIME of the last accepted one is ignored, on
     * any button.
     */
    @Override
    public void onClick(View v) {
        long current = System.currentTimeMillis();
        if (current - mLastClictTime < CLICK_TIME) {
            return;
        }
        mLastClictTime = current;
        switch (v.getId()) {
            // Tapping the lyrics returns to the cover and turns swipes back on.
            case R.id.text_lrc:
                mCenterPosterView.setVisibility(View.VISIBLE);
                mTextLrc.setVisibility(View.GONE);
                mScrollView.setVisibility(View.GONE);
                isTouch = true;
                break;
            // Tapping the cover shows the lyrics and turns swipes off; it needs a network.
            case R.id.center_poster_view:
                if (!NetworkUtil.checkNetState(this)) {
                    toastUtil.ShowToast(getResources().getString(R.string.network_invalid));
                    return;
                }
                mCenterPosterView.setVisibility(View.GONE);
                mTextLrc.setVisibility(View.VISIBLE);
                mScrollView.setVisibility(View.VISIBLE);
                isTouch = false;
                break;
            case R.id.iv_set_time:
                if (null == mTimeWindow) {
                    mTimeWindow = new SetTimeWindow(this, findViewById(R.id.activity_audio_player));
                }
                mTimeWindow.showTimeWindow();
                if (null == mCurrentPlayData) {
                    mCurrentPlayData = getCurrentPlayData();
                }
                MobclickUtil.addMobclick(context, "play_timing_event_id",
                        getResources().getString(R.string.audio_play_ui),
                        getResources().getString(R.string.timing));
                break;
            // Download and collection require CommonUtil.isOnLine to pass. mCurrentPlayData is
            // filled from ProApplication if no track update has set it yet.
            case R.id.iv_download:
                if (null == mCurrentPlayData) {
                    mCurrentPlayData = getCurrentPlayData();
                }
                if (!CommonUtil.isOnLine(context, this)) {
                    return;
                }
                if (null != mCurrentPlayData) {
                    downloadProgram(mCurrentPlayData);
                    MobclickUtil.addMobclick(context, "play_download_event_id",
                            getResources().getString(R.string.audio_play_ui),
                            getResources().getString(R.string.download));
                }
                break;
            case R.id.iv_collection:
                if (null == mCurrentPlayData) {
                    mCurrentPlayData = getCurrentPlayData();
                }
                if (!CommonUtil.isOnLine(context, this)) {
                    return;
                }
                if (null != mCurrentPlayData) {
                    collectionProgram();
                }
                MobclickUtil.addMobclick(context, "play_collection_event_id",
                        getResources().getString(R.string.audio_play_ui),
                        getResources().getString(R.string.collection));
                break;
            case R.id.iv_text:
                enterManuscriptActivity();
                MobclickUtil.addMobclick(context, "play_manuscript_event_id",
                        getResources().getString(R.string.audio_play_ui),
                        getResources().getString(R.string.manuscript));
                break;
            // mIsShare blocks a second request while one is running; a second tap only repeats the
            // waiting toast.
            case R.id.iv_share:
                if (!mIsShare) {
                    mIsShare = true;
                    toastUtil.ShowToast(R.string.share_waiting);
                    sendRequestToGetShareUrl();
                } else {
                    toastUtil.ShowToast(R.string.share_waiting);
                }
                break;

            // Previous and next: a downloaded item goes straight to the service. Otherwise the
            // action is recorded and runs only if the gate allows it.
            case R.id.iv_play_previous:
                ProgramInfoData data = getCurrentPlayData();
                if (data != null && data.getIsFinish() == 1) {
                    reStartTimer();
                    startPreviousProgram();
                } else {
                    mCurrentClick = PRIVIOUS_TO_PLAY;
                    if (judgeClickIsAllowPlay()) {
                        reStartTimer();
                        startPreviousProgram();
                    }
                }
                break;
            // Cycles the mode 1 → 2 → 3 → 1, stores it, updates the icon and toast, and sends
            // CHANGE_PLAY_MODEL to the service.
            case R.id.iv_play_model:
                int playModel = SpTools.getInt(this, "playModel", 1);
                switch (playModel) {
                    case 1:
                        playModel = 2;
                        break;
                    case 2:
                        playModel = 3;
                        break;
                    case 3:
                        playModel = 1;
                        break;
                }
                SpTools.setInt(this, "playModel", playModel);
                initPlayModelView(playModel);

                showPlayModel(playModel);
                if (mAudioServiceMessenger != null) {
                    Message message = Message.obtain();
                    message.arg1 = playModel;
                    message.what = CHANGE_PLAY_MODEL;
                    try {
                        mAudioServiceMessenger.send(message);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case R.id.iv_play_next:
                data = getCurrentPlayData();
                if (data != null && data.getIsFinish() == 1) {
                    reStartTimer();
                    startNextProgram();
                } else {
                    mCurrentClick = NEXT_TO_PLAY;
                    if (judgeClickIsAllowPlay()) {
                        reStartTimer();
                        startNextProgram();
                    }
                }
                break;
            case R.id.iv_back:
                finish();
                break;
            // Play/pause: locked items (free 1, isListener not 0) only show a toast. A completed
            // download whose file still exists toggles at once; otherwise PAUSE_TO_PLAY is
            // recorded and the gate decides.
            case R.id.iv_play:
                data = getCurrentPlayData();
                if (data != null) {
                    if (data.getFree() == 1
                            && data.getIsListener() != 0) {
                        toastUtil.ShowToast(R.string.pay_listener);
                        return;
                    }
                    if (null == mDownLoadAudioDB) {
                        mDownLoadAudioDB = new DownLoadDB(this, "AudioDownloads");
                    }
                    ProgramInfoData programInfoData = mDownLoadAudioDB.queryByVideoId(data.getVideoId());
                    if (programInfoData != null && programInfoData.getIsFinish() == 1
                            && FileUtils.fileIsExists(programInfoData.getFilePath())) {
                        if (mAudioServiceMessenger != null) {
                            reStartTimer();
                            Message message = Message.obtain();
                            message.what = PLAY_OR_PAUSE;
                            try {
                                mAudioServiceMessenger.send(message);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        mCurrentClick = PAUSE_TO_PLAY;
                        if (judgeClickIsAllowPlay()) {
                            pauseToPlay();
                        } else {
                            toastUtil.ShowToast(R.string.network_invalid);
                        }
                    }
                }
                break;
            // Opens the playlist and forces both lists to mark the playing item.
            case R.id.iv_play_list:
                if (null != mAudioPlayerListWindow && !mAudioPlayerListWindow.isShowing()) {
                    mAudioPlayerListWindow.showAudioListWindow();
                    notifyGroupAndChildList(true);
                }
                break;
        }
    }

    /**
     * Opens ManuscriptActivity with the current item under the key programInfoData; this needs a
     * network and a current item.
     */
    private void enterManuscriptActivity() {
        if (!NetworkUtil.checkNetState(this)) {
            toastUtil.ShowToast(R.string.network_invalid);
            return;
        }
        if (null == mCurrentPlayData) {
            mCurrentPlayData = getCurrentPlayData();
            if (null == mCurrentPlayData) {
                return;
            }
        }
        Intent intent = new Intent();
        intent.setClass(this, ManuscriptActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("programInfoData",
                mCurrentPlayData);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Locked items (free 1) and items already in the download table only show a toast. On API 23
     * and above, the storage permission is requested first and the download starts in its
     * callback; below that, it starts at once.
     */
    private void downloadProgram(ProgramInfoData data) {
        if (data == null) {
            return;
        }
        if (null == mDownLoadAudioDB) {
            mDownLoadAudioDB = new DownLoadDB(this, "AudioDownloads");
        }
        if (data.getFree() == 1) {
            toastUtil.ShowToast(getString(R.string.pay_download));
            return;
        }
        if (mDownLoadAudioDB.isExistById(data.getVideoId())) {
            toastUtil.ShowToast(R.string.download_exist);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                singleRequest(data);
            } else {
                startDownLoad(data);
            }
        }
    }

    /**
     * Marks the item in the playlist, records it in the download table, then starts the download.
     * The file path is the SD path, then /XiaoyuStoryApp/Download/, then the video name with .mp3.
     * The row exists before the download finishes, so setIsDownload shows the downloaded icon from
     * that moment.
     */
    private void startDownLoad(ProgramInfoData data) {
        if (data != null) {
            mAudioPlayerListWindow.notifyGroupAndChildDownloadById(data.getVideoId());

            String downloadPath = CommonUtil.getSDPath() + "/XiaoyuStoryApp/Download/";
            // The file name comes only from the video name, so two items with the same name map to
            // the same path.
            data.setFilePath(downloadPath + data.getVideoName() + ".mp3");
            mDownLoadAudioDB.insertDatas(data);
            toastUtil.ShowToast(R.string.download_success);

            DownloadUtils.startDownload(context, data);
            if (mCurrentPlayData != null && mCurrentPlayData.getVideoId() == data.getVideoId()) {
                mDownLoad.setImageResource(R.mipmap.play_downloaded);
            }
        }
    }

    /**
     * Requests WRITE_EXTERNAL_STORAGE. When a rationale is needed, a dialog is shown, and
     * cancelling it counts as a denial. Granted starts the download; denied shows a toast.
     */
    private void singleRequest(final ProgramInfoData data) {
        PermissionRequest.with(this)
                .rationale(new IRationaleListener() {
                    @Override
                    public void OnRationale(final PermissionActivity activity) {
                        PermissionDialog permissionDialog = new PermissionDialog(activity);
                        permissionDialog.setFocusDir(PermissionDialog.FOCUS_DIR.FOCUS_YES);
                        permissionDialog.show();
                        permissionDialog.setOnCancelListener(new PermissionDialog.OnCancelListener() {
                            @Override
                            public void onCancel() {
                                activity.permissionsDenied();
                            }
                        });
                    }
                })
                .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .request(new IPermissionListener() {
                    @Override
                    public void onPermissionsGranted() {
                        startDownLoad(data);
                    }

                    @Override
                    public void onPermissionsDenied() {
                        toastUtil.ShowToast(R.string.permission_message_permission_failed);
                    }
                });
    }

    /**
     * Toggles play/pause in the service; nothing happens before the service is bound.
     */
    private void pauseToPlay() {
        if (mAudioServiceMessenger != null) {
            reStartTimer();
            Message message = Message.obtain();
            message.what = PLAY_OR_PAUSE;
            try {
                mAudioServiceMessenger.send(message);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Asks the service for the previous item, and startNextProgram below for the next; both do
     * nothing before the service is bound.
     */
    private void startPreviousProgram() {
        if (mAudioServiceMessenger != null) {
            Message message = Message.obtain();
            message.what = PLAY_PRE;
            try {
                mAudioServiceMessenger.send(message);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    private void startNextProgram() {
        if (mAudioServiceMessenger != null) {
            Message message = Message.obtain();
            message.what = PLAY_NEXT;
            try {
                mAudioServiceMessenger.send(message);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Group tap: a downloaded item updates the positions and plays without the gate. Otherwise the
     * tap is stored in the pending list fields as LIST_TO_PLAY and replayed by
     * clickPlayListToPlayer once the gate allows. In both cases the group index is also used as
     * the child index.
     */
    @Override
    public void OnAudioGroupListItemClick(View view, int mCurrentPlayGroupPosition, ProgramInfoData programInfoData) {
        if (programInfoData != null && programInfoData.getIsFinish() == 1) {
            this.mCurrentPlayGroupPosition = mCurrentPlayGroupPosition;
            mCurrentPlayPosition = mCurrentPlayGroupPosition;
            mProApplication.setCurrentGroupPlayerPosition(mCurrentPlayGroupPosition);
            mProApplication.setCurrentPlayerPosition(mCurrentPlayGroupPosition);
            if (mAudioServiceMessenger != null) {
                reStartTimer();
                Message message = Message.obtain();
                message.what = CLICK_TO_PLAY;
                try {
                    mAudioServiceMessenger.send(message);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        } else {
            mCurrentClick = LIST_TO_PLAY;
            mListCurrentPlayGroupPosition = mCurrentPlayGroupPosition;
            mListCurrentPlayPosition = mCurrentPlayGroupPosition;
            if (judgeClickIsAllowPlay()) {
                clickPlayListToPlayer();
            }
        }
    }

    /**
     * Copies the pending list positions into the fields and into ProApplication, where
     * getCurrentPlayData reads them, then sends CLICK_TO_PLAY.
     */
    private void clickPlayListToPlayer() {
        /**记录当前的专辑播放组和播放program的位置*/
        mCurrentPlayGroupPosition = mListCurrentPlayGroupPosition;
        mCurrentPlayPosition = mListCurrentPlayPosition;

        mProApplication.setCurrentGroupPlayerPosition(mListCurrentPlayGroupPosition);
        mProApplication.setCurrentPlayerPosition(mListCurrentPlayPosition);

        if (mAudioServiceMessenger != null) {
            reStartTimer();
            Message message = Message.obtain();
            message.what = CLICK_TO_PLAY;
            try {
                mAudioServiceMessenger.send(message);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void OnAudioGroupAddClick(View view, int position, ProgramInfoData programInfoData) {

    }

    /**
     * Download from the playlist: the same checks as the download button, applied to the tapped
     * item.
     */
    @Override
    public void OnAudioGroupDownloadClick(View view, int position, ProgramInfoData programInfoData) {
        if (null == mCurrentPlayData) {
            mCurrentPlayData = getCurrentPlayData();
        }
        if (!CommonUtil.isOnLine(context, this)) {
            return;
        }
        downloadProgram(programInfoData);
    }

    /**
     * Expanding a group: if no child list is cached, or the cached one is empty, the service is
     * asked to fetch the series, which needs a network. With a cached list, the child view is
     * filled with it, marking the playing child when this group is the playing one and using -1
     * for no mark otherwise.
     */
    @Override
    public void onAudioGroupExpandClick(View view, int groupPosition, ProgramInfoData programInfoData) {
        Map<Integer, List<ProgramInfoData>> childDataListMap = mProApplication.getChildDataListMap();
        if (childDataListMap != null && childDataListMap.containsKey(programInfoData.getVideoId())) {
            if (childDataListMap.get(programInfoData.getVideoId()) == null || childDataListMap.get(programInfoData.getVideoId()).size() <= 0) {
                if (NetworkUtil.checkNetState(this)) {
                    sendRequestSeries(groupPosition, programInfoData);
                } else {
                    toastUtil.ShowToast(R.string.network_invalid);
                }
                return;
            }
            mAudioPlayerListWindow.notityAudioChildDataList(mGroupDataList, 0);
            ProgramInfoData currentPlayData = getCurrentPlayData();
            if (currentPlayData != null) {
                int playGroupPosition = mProApplication.getCurrentGroupPlayerPosition();
                int playChildPosition = mProApplication.getCurrentPlayerPosition();
                List<ProgramInfoData> childList = childDataListMap.get(programInfoData.getVideoId());
                if (groupPosition == playGroupPosition && playChildPosition < childList.size()) {
                    mAudioPlayerListWindow.notityAudioChildDataList(childList, playChildPosition);
                } else {
                    mAudioPlayerListWindow.notityAudioChildDataList(childList, -1);
                }
            }
        } else {
            if (NetworkUtil.checkNetState(this)) {
                sendRequestSeries(groupPosition, programInfoData);
            } else {
                toastUtil.ShowToast(R.string.network_invalid);
            }
        }
    }

    /**
     * Sends the group index and item to the service with CLICK_TO_REQUEST_SERIES; nothing is sent
     * before the service is bound.
     */
    private void sendRequestSeries(int groupPosition, ProgramInfoData programInfoData) {
        if (mAudioServiceMessenger != null) {
            Message message = Message.obtain();
            message.arg1 = groupPosition;
            message.obj = programInfoData;
            message.what = CLICK_TO_REQUEST_SERIES;
            try {
                mAudioServiceMessenger.send(message);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Handles UPDATE_CHILD_PROGRAM_LIST by showing the compilation's cached children with no item
     * marked. A compilation id of -1, a missing key or an empty list all show an empty list.
     */
    private void updateChildProgramList(int compilationId) {
        if (compilationId == -1) {
            mAudioPlayerListWindow.notityAudioChildDataList(new ArrayList<ProgramInfoData>(), -1);
        } else {
            Map<Integer, List<ProgramInfoData>> childDataListMap = mProApplication.getChildDataListMap();
            if (childDataListMap != null && childDataListMap.containsKey(compilationId)) {
                List<ProgramInfoData> programInfoDataList = childDataListMap.get(compilationId);
                if (programInfoDataList != null && programInfoDataList.size() > 0) {
                    mAudioPlayerListWindow.notityAudioChildDataList(programInfoDataList, -1);
                } else {
                    mAudioPlayerListWindow.notityAudioChildDataList(new ArrayList<ProgramInfoData>(), -1);
                }
            } else {
                mAudioPlayerListWindow.notityAudioChildDataList(new ArrayList<ProgramInfoData>(), -1);
            }
        }
    }

    /**
     * Pull-up on the group list asks the service for the next page with LOAD_AUDIO_PLAY_LIST;
     * LOAD_FINISH or REFRESH_AUDIO_PLAY_LIST on myHandler then ends the pull.
     */
    @Override
    public void OnGroupRefreshView(final PullToRefreshGridView mGroupPullToRefreshView) {
        this.mGroupPullToRefreshView = mGroupPullToRefreshView;
        if (mAudioServiceMessenger != null) {
            Message message = Message.obtain();
            message.what = LOAD_AUDIO_PLAY_LIST;
            message.obj = true;
            try {
                mAudioServiceMessenger.send(message);
            } catch (RemoteException e) {
            }
        }
    }

    @Override
    public void OnChildRefreshView(PullToRefreshGridView mChildPullToRefreshView) {
    }

    /**
     * Child tap: a downloaded item plays at once after its group is found by compilation id.
     * Otherwise, with a network, the tap goes through onAudioChildListClickToPlay and the gate;
     * without a network nothing happens.
     */
    @Override
    public void OnAudioChildListItemClick(View view, int childPosition, ProgramInfoData programInfoData) {
        if (programInfoData != null && programInfoData.getIsFinish() == 1) {
            if (programInfoData == null) {
                toastUtil.ShowToast(R.string.program_does_not_exist);
                return;
            }
            int parentPosition = getSeriesParentPosition(programInfoData.getCompilationId());
            if (parentPosition < 0) {
                toastUtil.ShowToast(R.string.program_does_not_exist);
                return;
            }
            mProApplication.setCurrentGroupPlayerPosition(parentPosition);
            mProApplication.setCurrentPlayerPosition(childPosition);
            if (mAudioServiceMessenger != null) {
                reStartTimer();
                Message message = Message.obtain();
                message.what = CLICK_TO_PLAY;
                try {
                    mAudioServiceMessenger.send(message);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        } else {
            if (NetworkUtil.checkNetState(this)) {
                mAudioChildPosition = childPosition;
                mAudioChildInfoData = programInfoData;
                onAudioChildListClickToPlay();
            }
        }
    }

    /**
     * Returns the index of the first group whose videoId equals the compilation id. For example,
     * compilation 40 with groups [12, 40, 55] gives 1; it returns -1 when no group matches or the
     * list is empty.
     */
    private int getSeriesParentPosition(int compilationId) {
        List<ProgramInfoData> groupDataList = mProApplication.getGroupDataList();
        if (groupDataList != null && groupDataList.size() > 0) {
            for (int i = 0; i < groupDataList.size(); i++) {
                if (compilationId == groupDataList.get(i).getVideoId()) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Turns the stored child tap into pending list positions (parent group, child index) under
     * LIST_TO_PLAY and runs the gate.
     */
    private void onAudioChildListClickToPlay() {
        if (mAudioChildInfoData == null) {
            toastUtil.ShowToast(R.string.program_does_not_exist);
            return;
        }
        int compilationId = mAudioChildInfoData.getCompilationId();
        int parentPosition = getSeriesParentPosition(compilationId);
        if (parentPosition < 0) {
            toastUtil.ShowToast(R.string.program_does_not_exist);
            return;
        }
        int childPosition = mAudioChildPosition;
        mCurrentClick = LIST_TO_PLAY;
        mListCurrentPlayGroupPosition = parentPosition;
        mListCurrentPlayPosition = childPosition;
        if (judgeClickIsAllowPlay()) {
            clickPlayListToPlayer();
        }
    }

    @Override
    public void OnAudioChildAddClick(View view, int position, ProgramInfoData programInfoData) {

    }

    @Override
    public void OnChildListenClick(ProgramInfoData programInfoData) {

    }

    @Override
    public void OnAudioChildDownloadClick(View view, int position, ProgramInfoData programInfoData) {
        if (null == mCurrentPlayData) {
            mCurrentPlayData = getCurrentPlayData();
        }
        if (!CommonUtil.isOnLine(context, this)) {
            return;
        }
        downloadProgram(programInfoData);
    }

    /**
     * First payment step: stores the channel, then requests a unified order for the item.
     */
    @Override
    public void onSurePay(ProgramInfoData payData, int payChannel) {
        mPayChannel = payChannel;
        getUnifiedOrderProductId(payData, payChannel);
    }

    /**
     * Needs a network and a login; otherwise a toast or the login dialog appears. Stores the item
     * and opens the pay window.
     */
    @Override
    public void OnPayClick(ProgramInfoData programInfoData) {
        if (!isOnLogin(1)) {
            return;
        }
        if (programInfoData == null) {
            return;
        }
        mPayData = programInfoData;
        showPayWindow(programInfoData);
    }

    /**
     * Tapping a locked item: users with a cached login_way of 1 get the login dialog, and
     * logged-in users get the pay toast when the item is locked.
     */
    @Override
    public void payToListener(ProgramInfoData programInfoData) {
        if (programInfoData != null) {
            if (mLoginWay == 1) {
                showLoginDialog(1);
            } else if (programInfoData.getFree() == 1) {
                toastUtil.ShowToast(R.string.pay_listener);
            }
        }
    }

    private void showPayLoadingDialog() {
        if (mPayLoadingDialog == null) {
            mPayLoadingDialog = new PayLoadingDialog(this);
        }
        mPayLoadingDialog.showPayLoadingDialog();
    }

    private void hidePayLoadingDialog() {
        if (mPayLoadingDialog != null) {
            mPayLoadingDialog.hideLoadingDialog();
        }
    }

    /**
     * After a successful payment: queries the order status, clears the stored compilation, and
     * posts updatePayProgramInfo with the paid item. It then unlocks either the whole compilation
     * or the single item in the cached lists and shows the success dialog.
     */
    private void aliPaySuccess() {
        if (null != handler) {
            handler.sendEmptyMessage(CHECK_ORDERS_STATUS);
        }
        mProApplication.setPlayGroupVideoInfoData(null);
        EventBus.getDefault().post(new MsgEventBus("updatePayProgramInfo", mPayData));
        if (mIsShowGroupPayLayout) {
            setPayCompilationResultCode();
            refreshGroupDataAfterPay();
        }else{
            refreshChildDataAfterPay();
        }
        showPaySuccessDialog();
    }

    /**
     * Same steps as aliPaySuccess, except that no success dialog is shown.
     */
    private void weChatPaySuccess() {
        if (null != handler) {
            handler.sendEmptyMessage(CHECK_ORDERS_STATUS);
        }
        mProApplication.setPlayGroupVideoInfoData(null);
        EventBus.getDefault().post(new MsgEventBus("updatePayProgramInfo", mPayData));
        if (mIsShowGroupPayLayout) {
            setPayCompilationResultCode();
            refreshGroupDataAfterPay();
        }else{
            refreshChildDataAfterPay();
        }
    }

    /**
     * Hides the loading dialog and posts PAY_FAILED, so the failure dialog is shown on the main
     * thread even when this runs from a network callback.
     */
    private void payFailed() {
        hidePayLoadingDialog();
        if (null != handler) {
            handler.sendEmptyMessage(PAY_FAILED);
        }
    }

    private void dealPayFailed() {
        showPayFailDialog();
    }

    /**
     * Channel 2 opens the Alipay SDK and channel 1 the WeChat SDK; any other value does nothing.
     */
    private void openPay(PayOrderResult payOrderResult) {
        if (mPayChannel == 2) {
            openAliPay(payOrderResult);
        } else if (mPayChannel == 1) {
            openWxPay(payOrderResult);
        }
    }

    /**
     * payV2 blocks until the Alipay flow ends, so it runs on a new thread, and its result map
     * returns through handler as SDK_PAY_RESULT. The record id is passed as the order string
     * unchanged.
     */
    private void openAliPay(PayOrderResult payOrderResult) {
        final String orderInfo = payOrderResult.getRecordId();
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(AudioPlayerActivity.this);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Message msg = new Message();
                msg.what = SDK_PAY_RESULT;
                msg.obj = result;
                // 页面可能已销毁
                WeakHandler currentHandler = handler;
                // handler was copied into a local just above, so it cannot turn null between this
                // check and the send if onDestroy runs in between.
                if (currentHandler != null) {
                    currentHandler.sendMessage(msg);
                }
            }
        };
        hidePayLoadingDialog();
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * The record id is a JSON object whose fields fill a PayReq, which is sent through the WeChat
     * API; the outcome arrives later as a WeChatPayEventBus event. A missing record id, a missing
     * app_id or malformed JSON fails the payment.
     */
    private void openWxPay(PayOrderResult payOrderResult) {
        String recordId = payOrderResult.getRecordId();
        if (recordId == null) {
            payFailed();
            return;
        }
        try {
            JSONObject json = new JSONObject(recordId);
            if (json.has("app_id")) {
                PayReq req = new PayReq();
                req.appId = json.getString("app_id");
                req.partnerId = json.getString("partner_id");
                req.prepayId = json.getString("prepay_id");
                req.nonceStr = json.getString("nonce_str");
                req.timeStamp = json.getString("timestamp");
                req.packageValue = json.getString("package");
                req.sign = json.getString("sign");
                WXAPIFactory.createWXAPI(AudioPlayerActivity.this, "YOUR_WECHAT_APP_ID").sendReq(req);
                hidePayLoadingDialog();
            } else {
                payFailed();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            payFailed();
        }
    }

    /**
     * EventBus delivers WeChat results on the main thread. paySuccess continues through
     * WECHAT_PAY_SUCCESS, listener starts playback of the paid content, and retryPay reopens the
     * pay window for the compilation or the single item.
     */
    public void onEventMainThread(WeChatPayEventBus eventBus) {
        if (eventBus != null) {
            String type = eventBus.getType();
            switch (type) {
                case "paySuccess":
                    if (handler != null) {
                        handler.sendEmptyMessage(WECHAT_PAY_SUCCESS);
                    }
                    break;
                case "listener":
                    if (mIsShowGroupPayLayout) {
                        listenGroupNow();
                    }else {
                        listenChildNow();
                    }
                    break;
                case "retryPay":
                    if (mIsShowGroupPayLayout && mPayDetailVideoInfo != null) {
                        showPayWindow(mPayDetailVideoInfo);
                    }else {
                        showPayWindow(mPayData);
                    }
                    break;
            }
        }
    }

    /**
     * Unlocks a paid compilation by setting free to 2 on it, on every group whose compilation id
     * equals its videoId, and on every cached child under its videoId. It then hides the pay
     * layout, redraws the list and refreshes the icons from the first group.
     */
    private void refreshGroupDataAfterPay() {
        if (mPayDetailVideoInfo == null) {
            return;
        }
        mPayDetailVideoInfo.setFree(2);
        mGroupDataList = mProApplication.getGroupDataList();
        mCurrentPlayGroupPosition = mProApplication.getCurrentGroupPlayerPosition();
        if (mGroupDataList != null && mGroupDataList.size() > 0) {
            for (int i = 0; i < mGroupDataList.size(); i++) {
                if (mGroupDataList.get(i).getCompilationId() == mPayDetailVideoInfo.getVideoId()) {
                    mGroupDataList.get(i).setFree(2);
                }
            }
            mAudioPlayerListWindow.hideGroupPayLayout();
            mAudioPlayerListWindow.notityAudioGroupDataList(mGroupDataList, mCurrentPlayGroupPosition);
            /**刷新详情页面的收藏和下载*/
            ProgramInfoData infoData = mGroupDataList.get(0);
            setIsDownload(infoData);
            setIsCollection(infoData);
        }
        mChildDataListMap = mProApplication.getChildDataListMap();
        if (mChildDataListMap != null && mChildDataListMap.containsKey(mPayDetailVideoInfo.getVideoId())) {
            List<ProgramInfoData> list = mChildDataListMap.get(mPayDetailVideoInfo.getVideoId());
            if (list != null && list.size() > 0) {
                for (int i = 0; i < list.size(); i ++) {
                    list.get(i).setFree(2);
                }
                // Stores the same list again under the same key.
                mChildDataListMap.put(mPayDetailVideoInfo.getVideoId(), list);
            }
        }
    }

    /**
     * Unlocks one paid item: the first group with the same videoId and all of its cached children
     * get free 2. The child pay layout is hidden, and the child view is redrawn with no mark, or
     * emptied when nothing is cached.
     */
    private void refreshChildDataAfterPay() {
        if (mPayData == null) {
            return;
        }
        mPayData.setFree(2);
        mGroupDataList = mProApplication.getGroupDataList();
        mCurrentPlayGroupPosition = mProApplication.getCurrentGroupPlayerPosition();
        mCurrentPlayPosition = mProApplication.getCurrentPlayerPosition();

        if (mGroupDataList != null && mGroupDataList.size() > 0) {
            for (int i = 0; i < mGroupDataList.size(); i++) {
                if (mGroupDataList.get(i).getVideoId() == mPayData.getVideoId()) {
                    mGroupDataList.get(i).setFree(2);
                    mAudioPlayerListWindow.notityAudioGroupDataList(mGroupDataList, mCurrentPlayGroupPosition);
                    break;
                }
            }
        }
        mChildDataListMap = mProApplication.getChildDataListMap();
        if (mChildDataListMap != null && mChildDataListMap.containsKey(mPayData.getVideoId())) {
            List<ProgramInfoData> list = mChildDataListMap.get(mPayData.getVideoId());
            if (list != null && list.size() > 0) {
                for (int i = 0; i < list.size(); i ++) {
                    list.get(i).setFree(2);
                }
                mChildDataListMap.put(mPayData.getVideoId(), list);

                mAudioPlayerListWindow.hideChildPayLayout();

                mAudioPlayerListWindow.notityAudioChildDataList(list, -1);
            } else {
                mAudioPlayerListWindow.notityAudioChildDataList(new ArrayList<ProgramInfoData>(), -1);
            }
        } else {
            mAudioPlayerListWindow.notityAudioChildDataList(new ArrayList<ProgramInfoData>(), -1);
        }
    }

    /**
     * Requests an order from the stored unifiedOrderUrl, formatted with the userId, product id,
     * videoId, content type 1, parent id and a literal %s for usertoken. A null item or a missing
     * URL fails before the loading dialog appears. Otherwise mOrderId is cleared and the reply
     * goes to GET_UNIFIED_ORDER_PRODUCT_ID_REQUEST.
     */
    private void getUnifiedOrderProductId(ProgramInfoData data, int payChannel) {
        if (data == null) {
            if (null != handler) {
                handler.sendEmptyMessage(PAY_FAILED);
            }
            return;
        }
        IndexDB indexDB = new IndexDB(AudioPlayerActivity.this);
        String unOrderId = indexDB.queryBykey("unifiedOrderUrl");
        if (StringUtil.isNull(unOrderId)) {
            if (null != handler) {
                handler.sendEmptyMessage(PAY_FAILED);
            }
            return;
        }
        mOrderId = null;
        showPayLoadingDialog();
        String userId = indexDB.queryBykey("userId");
        String format = CommonUtil.getBaseFormatUrl(unOrderId, "userid=%1$s&productid=%2$d&contentid=%3$d" +
                "&contenttype=%4$d&categoryid=%5$d&usertoken=%6$s");
        String url = String.format(format, userId, data.getProductid(), data.getVideoId(), 1, data.getParentId(), "%s");
        String tokenUrl = CommonUtil.getTokenUrl(url.trim());
        RetrofitClient.getInstance().cancel(TAG);
        HttpRequest request = new HttpRequest.Builder().tag(TAG).url(tokenUrl).build();
        request.get(String.class, new Listener<String>() {
            @Override
            public void onSuccess(String result) {
                if (null != handler) {
                    Message message = handler.obtainMessage();
                    message.what = GET_UNIFIED_ORDER_PRODUCT_ID_REQUEST;
                    message.obj = result;
                    handler.sendMessage(message);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                payFailed();
            }
        });
    }

    /**
     * Needs a chosen channel and a result of 1 with a record id. That id becomes mOrderId and is
     * sent with the channel as payType to the stored payOrdersUrl; the reply goes to
     * GET_PAY_ORDERS_INFO_REQUEST. Any missing piece fails the payment.
     */
    private void getPayOrderInfo(PayOrderResult orderIdResult) {
        if (mPayChannel == -1) {
            payFailed();
            return;
        }
        if (orderIdResult != null && orderIdResult.getResult() == 1) {
            if (orderIdResult.getRecordId() != null) {
                IndexDB indexDB = new IndexDB(AudioPlayerActivity.this);
                String urlInfo = indexDB.queryBykey("payOrdersUrl");
                if (StringUtil.isNull(urlInfo)) {
                    payFailed();
                    return;
                }
                mOrderId = orderIdResult.getRecordId();
                String format = CommonUtil.getBaseFormatUrl(urlInfo, "orderNums=%1$s&payType=%2$d" +
                        "&serviceType=10005&is_test=1&iot_client_id=payCleint_xy&usertoken=%3$s");
                String url = String.format(format, mOrderId, mPayChannel, "%s");
                String tokenUrl = CommonUtil.getTokenUrl(url.trim());
                RetrofitClient.getInstance().cancel(TAG);
                HttpRequest request = new HttpRequest.Builder().tag(TAG).url(tokenUrl).build();
                request.get(String.class, new Listener<String>() {
                    @Override
                    public void onSuccess(String result) {
                        if (null != handler) {
                            Message message = handler.obtainMessage();
                            message.what = GET_PAY_ORDERS_INFO_REQUEST;
                            message.obj = result;
                            handler.sendMessage(message);
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        payFailed();
                    }
                });
            } else {
                payFailed();
            }
        } else {
            payFailed();
        }
    }

    /**
     * Sends one status query for mOrderId to the stored getOrderStatusUrl, then clears mOrderId so
     * repeated CHECK_ORDERS_STATUS messages do nothing. The response is posted as
     * GET_ORDERS_STATUS_REQUEST.
     */
    private void checkOrderStatus() {
        if (StringUtil.isNull(mOrderId)) {
            return;
        }
        IndexDB indexDB = new IndexDB(AudioPlayerActivity.this);
        String urlInfo = indexDB.queryBykey("getOrderStatusUrl");
        if (StringUtil.isNull(urlInfo)) {
            return;
        }
        String format = CommonUtil.getBaseFormatUrl(urlInfo, "orderNum=%1$s&usertoken=%2$s");
        String url = String.format(format, mOrderId, "%s");
        String tokenUrl = CommonUtil.getTokenUrl(url.trim());
        RetrofitClient.getInstance().cancel(TAG);
        HttpRequest request = new HttpRequest.Builder().tag(TAG).url(tokenUrl).build();
        request.get(String.class, new Listener<String>() {
            @Override
            public void onSuccess(String result) {
                if (null != handler) {
                    Message message = handler.obtainMessage();
                    message.what = GET_ORDERS_STATUS_REQUEST;
                    message.obj = result;
                    handler.sendMessage(message);
                }
            }

            @Override
            public void onError(Throwable throwable) {
            }
        });
        mOrderId = null;
    }

    /**
     * Returns true only with a network and a stored login_way other than 1. With login_way 1 it
     * shows the login dialog for msgCode; offline it shows a toast.
     */
    private boolean isOnLogin(int msgCode) {
        if (NetworkUtil.checkNetState(this)) {
            int loginWay = SpTools.getInt(this, "login_way", 1);
            if (loginWay != 1) {
                return true;
            } else {
                showLoginDialog(msgCode);
                return false;
            }
        } else {
            toastUtil.ShowToast(getResources().getString(R.string.network_invalid));
        }
        return false;
    }

    /**
     * Creates the pay window once, fills it with the item and shows it, closing the playlist. A
     * window already on screen is left as it is.
     */
    private void showPayWindow(ProgramInfoData programInfoData) {
        if (null == mCompilationPayWindow) {
            mCompilationPayWindow = new CompilationPayWindow(this, findViewById(R.id.activity_audio_player));
            mCompilationPayWindow.setOnPayResultListener(this);
        }
        if (null != mCompilationPayWindow && !mCompilationPayWindow.isShowing()) {
            mCompilationPayWindow.updateData(programInfoData);
            mCompilationPayWindow.showAudioListWindow();
            mAudioPlayerListWindow.dismiss();
        }
    }

    /**
     * Listen now starts playback of what was just bought, as a compilation or as a single item.
     */
    private void showPaySuccessDialog() {
        CustomDialog.Builder customBuilder = new CustomDialog.Builder(this, R.layout.dialog_pay_failed_layout);
        customBuilder.setTopBackground(R.mipmap.popup_paid_bg);
        customBuilder.setMessage(R.string.pay_success);
        customBuilder.setPositiveButton(R.string.finish, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        customBuilder.setNegativeButton(R.string.listen_now, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (mIsShowGroupPayLayout) {
                    listenGroupNow();
                }else {
                    listenChildNow();
                }
                dialog.dismiss();
            }
        });
        CustomDialog customDialog = customBuilder.create(false);
        customDialog.show();
    }

    /**
     * Retry reopens the pay window with the compilation in compilation mode, and with mPayData
     * otherwise.
     */
    private void showPayFailDialog() {
        CustomDialog.Builder customBuilder = new CustomDialog.Builder(this, R.layout.dialog_pay_failed_layout);
        customBuilder.setTopBackground(R.mipmap.popup_failure_bg);
        customBuilder.setMessage(R.string.pay_fail);
        customBuilder.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        customBuilder.setNegativeButton(R.string.pay_restart, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (mIsShowGroupPayLayout && mPayDetailVideoInfo != null) {
                    showPayWindow(mPayDetailVideoInfo);
                }else {
                    showPayWindow(mPayData);
                }
                dialog.dismiss();
            }
        });
        CustomDialog customDialog = customBuilder.create(false);
        customDialog.show();
    }

    /**
     * msgCode picks the message: 1 for pay, 2 for collection, 3 for download, and anything else
     * for the generic text. The login button opens WelcomeActivity.
     */
    private void showLoginDialog(int msgCode) {
        int message;
        switch (msgCode) {
            case 2:
                message = R.string.login_colletion;
                break;
            case 3:
                message = R.string.login_download;
                break;
            case 1:
                message = R.string.login_pay;
                break;
            default:
                message = R.string.login_function;
        }
        CustomDialog.Builder customBuilder = new CustomDialog.Builder(this, R.layout.dialog_pay_failed_layout);
        customBuilder.setTopBackground(R.mipmap.popup_login_bg);
        customBuilder.setMessage(message);
        customBuilder.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        customBuilder.setNegativeButton(R.string.login, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                gotoLoginActivity();
                dialog.dismiss();
            }
        });
        CustomDialog customDialog = customBuilder.create(false);
        customDialog.show();
    }

    /**
     * Plays a paid compilation from its start: both positions become 0 and CLICK_TO_PLAY is sent.
     * It needs a network.
     */
    private void listenGroupNow() {
        if (mPayDetailVideoInfo == null) {
            return;
        }
        if (NetworkUtil.checkNetState(this)) {
            mCurrentPlayGroupPosition = 0;
            mCurrentPlayPosition = 0;
            mProApplication.setCurrentGroupPlayerPosition(0);
            mProApplication.setCurrentPlayerPosition(0);
            if (mAudioServiceMessenger != null) {
                reStartTimer();
                Message message = Message.obtain();
                message.what = CLICK_TO_PLAY;
                try {
                    mAudioServiceMessenger.send(message);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        } else {
            toastUtil.ShowToast(R.string.network_invalid);
        }
    }

    /**
     * Finds the paid item in the group list by video name, then its first playable cached child.
     * It sets both positions in ProApplication and sends CLICK_TO_PLAY. Nothing happens if no
     * group matches, or no child is cached or playable.
     */
    private void listenChildNow() {
        if (mPayData == null) {
            return;
        }
        if (!NetworkUtil.checkNetState(this)) {
            toastUtil.ShowToast(R.string.network_invalid);
            return;
        }
        mGroupDataList = mProApplication.getGroupDataList();
        mChildDataListMap = mProApplication.getChildDataListMap();
        mCurrentPlayGroupPosition = mProApplication.getCurrentGroupPlayerPosition();
        mCurrentPlayPosition = mProApplication.getCurrentPlayerPosition();

        if (mGroupDataList != null && mGroupDataList.size() > 0) {
            ProgramInfoData currentPlayData = null;
            int currentGroupPosition = -1;
            for (int i = 0; i < mGroupDataList.size(); i++) {
                if (TextUtils.equals(mGroupDataList.get(i).getVideoName(), mPayData.getVideoName())) {
                    currentPlayData = mGroupDataList.get(i);
                    currentGroupPosition = i;
                    break;
                }
            }
            if (currentPlayData != null) {
                if (mChildDataListMap != null && mChildDataListMap.containsKey(currentPlayData.getVideoId())) {
                    if (mChildDataListMap.get(currentPlayData.getVideoId()) != null
                            && mChildDataListMap.get(currentPlayData.getVideoId()).size() > 0) {
                        List<ProgramInfoData> list = mChildDataListMap.get(currentPlayData.getVideoId());
                        int childPosition = getFirstFreeProgramPosition(list);
                        if (childPosition >= 0) {
                            mAudioChildPosition = childPosition;
                            mAudioChildInfoData = list.get(childPosition);

                            mProApplication.setCurrentGroupPlayerPosition(currentGroupPosition);
                            mProApplication.setCurrentPlayerPosition(childPosition);
                            if (mAudioServiceMessenger != null) {
                                reStartTimer();
                                Message message = Message.obtain();
                                message.what = CLICK_TO_PLAY;
                                try {
                                    mAudioServiceMessenger.send(message);
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the index of the first item that is not locked, where locked means free 1 with
     * isListener not 0. Example: [locked, locked, free 2] gives 2; an all-locked or empty list
     * gives -1.
     */
    private int getFirstFreeProgramPosition(List<ProgramInfoData> list) {
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                ProgramInfoData data = list.get(i);
                if (data.getFree() == 1
                        && data.getIsListener() != 0) {
                    continue;
                }
                return i;
            }
        }
        return -1;
    }

    private void gotoLoginActivity() {
        Intent intent = new Intent();
        intent.setClass(this, WelcomeActivity.class);
        //退出登录
        intent.putExtra("isExitToLogin",true);
        startActivity(intent);
    }

    /**
     * Handles REFRESH_AUDIO_PLAY_LIST after a new page by rebuilding the group list from
     * ProApplication. If the window is missing, it is created with the group list passed for both
     * lists.
     */
    private void refreshProgramList() {
        List<ProgramInfoData> groupDataList = mProApplication.getGroupDataList();
        int currentGroupPlayerPosition = mProApplication.getCurrentGroupPlayerPosition();
        if (null == mAudioPlayerListWindow) {
            mAudioPlayerListWindow = new AudioPlayerListWindow(this,
                    findViewById(R.id.activity_audio_player),
                    groupDataList,
                    groupDataList,
                    currentGroupPlayerPosition);
            mAudioPlayerListWindow.setOnAudioListClickListener(this);
            mGroupPullToRefreshView = mAudioPlayerListWindow.getGroupPullToRefreshView();
            if (mCategoryDatas == null) {
                mAudioPlayerListWindow.isPullToRefresh(false);
            } else {
                mAudioPlayerListWindow.isPullToRefresh(true);
            }
        } else {
            mAudioPlayerListWindow.notityAudioGroupDataList(groupDataList, currentGroupPlayerPosition);
        }
    }

    /**
     * Sets the bottom loading labels to the no-more text once the service reports the last page.
     */
    private void noMoreProgram(){
        if (mGroupPullToRefreshView != null) {
            mGroupPullToRefreshView.getLoadingLayoutProxy(false, true).setPullLabel(getResources().getString(R.string.no_more_resource));
            mGroupPullToRefreshView.getLoadingLayoutProxy(false,true).setRefreshingLabel(getResources().getString(R.string.no_more_resource));
            mGroupPullToRefreshView.getLoadingLayoutProxy(false,true).setReleaseLabel(getResources().getString(R.string.no_more_resource));
        }

    }

    /**
     * For request code 888, re-reads the one-time allowance. If the permanent switch is still off,
     * the matching gate runs again; if it is on, the pending action starts directly.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 888) {
            mIsAllowOnece = SpTools.getBoolean(this, "mobileNetSwitchOnece", false);
            if (mCurrentClick == ENTER_TO_PLAY) {
                if (!SpTools.getBoolean(AudioPlayerActivity.this, "mobile_net_switch", false)) {
                    judgeIsAllowPlay();
                } else {
                    startAudioPlayService();
                }
            } else {
                if (!SpTools.getBoolean(AudioPlayerActivity.this, "mobile_net_switch", false)) {
                    judgeClickIsAllowPlay();
                } else if (mCurrentClick == PRIVIOUS_TO_PLAY) {
                    startPreviousProgram();
                } else if (mCurrentClick == NEXT_TO_PLAY) {
                    startNextProgram();
                } else if (mCurrentClick == PAUSE_TO_PLAY) {
                    pauseToPlay();
                }  else if (mCurrentClick == LIST_TO_PLAY) {
                    clickPlayListToPlayer();
                }
            }
        }
    }

    /**
     * Allow once from the dialog: stores and sets the one-time allowance, then runs the action
     * recorded in mCurrentClick.
     */
    @Override
    public void onAllowClick(View v) {
        SpTools.setBoolean(this, "mobileNetSwitchOnece", true);
        mIsAllowOnece = true;
        if (mCurrentClick == ENTER_TO_PLAY) {
            startAudioPlayService();
        } else if (mCurrentClick == PRIVIOUS_TO_PLAY) {
            startPreviousProgram();
        } else if (mCurrentClick == NEXT_TO_PLAY) {
            startNextProgram();
        } else if (mCurrentClick == PAUSE_TO_PLAY) {
            pauseToPlay();
        }  else if (mCurrentClick == LIST_TO_PLAY) {
            clickPlayListToPlayer();
        }
    }

    /**
     * Only the first bind reacts. On a connection that is not mobile, or with the permanent switch
     * on, the service is bound. On mobile data with the switch off, the screen closes. With no
     * network, nothing happens.
     */
    @Override
    public void onNetDialogDisMiss() {
        if (mCurrentClick == ENTER_TO_PLAY) {
            if (NetworkUtil.checkNetState(this)) {
                if (!NetworkUtil.isMobileNet(this) || SpTools.getBoolean(AudioPlayerActivity.this, "mobile_net_switch", false)) {
                    startAudioPlayService();
                } else {
                    finish();
                }
            }
        }
    }

    /**
     * Tears down so that late callbacks find nothing to act on: unregisters EventBus and unbinds.
     * It also clears and nulls both handlers, so request results and service replies are dropped.
     * Finally it cancels the spin, recycles the cover and background bitmaps, and cancels requests
     * tagged TAG.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (mIsBound) {
            unbindService(audioServiceConnection);
            mIsBound = false;
        }
        if (null != handler) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (myHandler != null) {
            myHandler.removeCallbacksAndMessages(null);
            myHandler = null;
        }
        if (objectAnimator != null) {
            objectAnimator.cancel();
            objectAnimator = null;
        }
        if (mCenterPosterView != null) {
            mCenterPosterView.recycle();
        }
        if (mBgBitmap != null && !mBgBitmap.isRecycled()) {
            mBgBitmap.recycle();
            mBgBitmap = null;
        }
        RetrofitClient.getInstance().cancel(TAG);
    }

    /**
     * Static handler for replies from the service. It holds the activity weakly, so a queued
     * message never keeps a destroyed activity alive; once the activity is collected, messages are
     * ignored.
     */
    static class MyHandler extends Handler {
        private WeakReference<AudioPlayerActivity> weakActivity = null;

        public MyHandler(AudioPlayerActivity activity) {
            weakActivity = new WeakReference<AudioPlayerActivity>(activity);
        }

        @Override
        public void handleMessage(Message message) {
            AudioPlayerActivity activity = weakActivity.get();
            if (null == activity) {
                return;
            }
            switch (message.what) {
                // obj must be a Boolean, the finished flag. Lyrics are cleared because they belong
                // to the previous item.
                case UPDATE_AUDIO_UI_DATA:
                    if (activity.mTextLrc != null) {
                        activity.mTextLrc.setText("");
                    }
                    activity.updateAudioDataUi(message.arg1, message.arg2, (boolean) message.obj);
                    break;
                // Progress with a total of 0 or a position past the end is stored but not drawn.
                case UPDATE_PROGRESS:
                    activity.mCurrentTime = message.arg1;
                    activity.mTotalTime = message.arg2;
                    if (activity.mTotalTime == 0 || activity.mCurrentTime > activity.mTotalTime) {
                        break;
                    }
                    activity.updateProgress(activity.mCurrentTime, activity.mTotalTime);
                    break;
                case UPDATE_PLAY_BUTTON_STATUS:
                    activity.updatePlayButton(message.arg1, message.arg2);
                    break;
                // Lyrics are stored here and drawn through the other handler's READ_LRC_REQUEST.
                case LOAD_SONG_LRC:
                    activity.mLrcString = (String)message.obj;
                    if (activity.mTextLrc != null && activity.handler != null) {
                        activity.handler.sendEmptyMessage(READ_LRC_REQUEST);
                    }
                    break;
                case UPDATE_CHILD_PROGRAM_LIST:
                    activity.updateChildProgramList(message.arg1);
                    break;
                case LOAD_FINISH:
                    if (activity.mGroupPullToRefreshView != null) {
                        activity.mGroupPullToRefreshView.onRefreshComplete();
                    }
                    break;
                // A new page ends the pull and redraws the list.
                case REFRESH_AUDIO_PLAY_LIST:
                    if (activity.mGroupPullToRefreshView != null) {
                        activity.mGroupPullToRefreshView.onRefreshComplete();
                    }
                    activity.refreshProgramList();
                    break;
                case UPDATE_LOADING_PERCENT:
                    activity.updateLoadingPercent((boolean) message.obj, message.arg1);
                    break;
                case NO_MORE_AUDIO_PLAY_LIST:
                    activity.noMoreProgram();
                    break;
            }
            super.handleMessage(message);
        }
    }

    /**
     * Dragging pauses playback, tracks the chosen percentage and previews the time; releasing
     * sends the service a seek to that time.
     */
    private class SeekBarChangeListeger implements SeekBar.OnSeekBarChangeListener {
        private WeakReference<AudioPlayerActivity> weakActivity = null;

        public SeekBarChangeListeger(AudioPlayerActivity activity) {
            weakActivity = new WeakReference<AudioPlayerActivity>(activity);
        }

        /**
         * Only user drags are handled. Preview example: 40% of 150000 ms is 40 * 150000 / 100 =
         * 60000 ms.
         */
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            AudioPlayerActivity activity = weakActivity.get();
            if (!fromUser) {
                return;
            }
            if (null == activity) {
                return;
            }
            mCurrentProgress = mSeekBar.getProgress();
            mSeekBar.setProgress(mCurrentProgress);
            int currentTime = mCurrentProgress * mTotalTime;
            updateProgress(currentTime / MAX_PROGRESS, mTotalTime);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            if (mAudioServiceMessenger != null) {
                Message message = Message.obtain();
                message.what = PAUSE_PLAY;
                try {
                    mAudioServiceMessenger.send(message);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Converts the percentage back to milliseconds, so 25% of 120000 is 30000; a result of 0
         * is sent as 1000.
         */
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            AudioPlayerActivity activity = weakActivity.get();
            if (null == activity) {
                return;
            }
            int seek = mCurrentProgress * mTotalTime / MAX_PROGRESS;
            Message message = Message.obtain();
            message.what = SEEK_TO_PLAY;
            message.arg1 = (seek == 0 ? 1000 : seek);
            try {
                if (mAudioServiceMessenger != null) {
                    mAudioServiceMessenger.send(message);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * When the screen was opened from the pay detail screen, sets result code 2 with an empty
     * intent.
     */
    private void setPayCompilationResultCode() {
        if (mIsFromPayDetailActivity) {
            setResult(2, new Intent());
        }
    }

    private void reStartTimer() {
    }
}
