/*
 * Runs a bound background audio player over a two-level program list held in ProApplication, where
 * some group entries expand into child lists keyed by that entry's video id. Activities send
 * commands to MyHandler through mServiceMessenger and register their own Messengers via replyTo,
 * so the service can push play state, progress, lyrics and list updates back to them. Network
 * replies return through mHandler's mCallback, which parses them and calls play(). onPrepared then
 * saves history, starts playback and prefetches the next series or list page. Positions live in
 * ProApplication and are read again on every step.
 */
package com.mimelor.listenxiaoyustory.service;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.common.commontool.NetworkType;
import com.common.commontool.util.ApkInfoUtil;
import com.common.commontool.util.FileUtils;
import com.common.commontool.util.NetworkUtil;
import com.common.commontool.util.SpTools;
import com.common.commontool.util.StringUtil;
import com.common.commontool.widget.CustomToast;
import com.mimelor.listenxiaoyustory.ProApplication;
import com.mimelor.listenxiaoyustory.R;
import com.mimelor.listenxiaoyustory.common.Constants;
import com.mimelor.listenxiaoyustory.common.ServersParam;
import com.mimelor.listenxiaoyustory.common.WeakHandler;
import com.mimelor.listenxiaoyustory.datas.AudioPlayandLrcData;
import com.mimelor.listenxiaoyustory.datas.CategoryDatas;
import com.mimelor.listenxiaoyustory.datas.Charge;
import com.mimelor.listenxiaoyustory.datas.DetailInfoDatas;
import com.mimelor.listenxiaoyustory.datas.ImageList;
import com.mimelor.listenxiaoyustory.datas.Mediacontents;
import com.mimelor.listenxiaoyustory.datas.ProgramDatas;
import com.mimelor.listenxiaoyustory.datas.ProgramInfoData;
import com.mimelor.listenxiaoyustory.datas.ProgramList;
import com.mimelor.listenxiaoyustory.datas.SeriesList;
import com.mimelor.listenxiaoyustory.datas.TerminalInfoDatas;
import com.mimelor.listenxiaoyustory.datas.login.AAAReturnDatas;
import com.mimelor.listenxiaoyustory.localdb.DownLoadDB;
import com.mimelor.listenxiaoyustory.localdb.HistoryDB;
import com.mimelor.listenxiaoyustory.localdb.IndexDB;
import com.mimelor.listenxiaoyustory.tools.JsonConverter;
import com.mimelor.listenxiaoyustory.util.AuthenticatorUtil;
import com.mimelor.listenxiaoyustory.util.CommonUtil;
import com.mimelor.retrofit.HttpRequest;
import com.mimelor.retrofit.RetrofitClient;
import com.mimelor.retrofit.interfaces.Listener;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.schedulers.Schedulers;

/**
 * Implements Constants, so message codes used below such as PLAY_NEXT, PAUSE_PLAY and
 * UPDATE_PROGRESS come from that interface. The MediaPlayer callbacks and the network change
 * callback are all delivered to this one instance.
 */
public class AudioPlayerService extends Service implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener, NetworkType.OnNetworkChangeListener, Constants {

    /**
     * Used as the request tag for play-URL, lyrics and login requests, so that one cancel(TAG)
     * call drops all of them together.
     */
    private static final String TAG = "AudioPlayerService";
    /**
     * 播放下一个
     */
    private static final int NEXT_PLAY = 1;
    /**
     * 播放上一个
     */
    private static final int PRE_PLAY = 2;
    /**
     * 播放默认
     */
    private static final int DEFAULT_PLAY = 0;

    /**
     * 更新视图的百分比
     */
    private static final int UPDATE_PERCENT = 777;
    /**
     * 准备完毕定位播放
     */
    private static final int PREPARED_SEEK_TO_PLAY = 888;
    /**
     * 重新获取播放数据定位播放
     */
    private static final int RETRY_GET_PLAY_URL_TO_PLAY = 999;

    /**
     * Separate tag for list paging, so that cancel(TAG) during playback changes does not drop a
     * page request.
     */
    private static final String PROGRAM_LIST_TAG = "programListTag";
    /**
     * Separate tag for series detail requests, which requestSeriesProgram cancels before each new
     * request.
     */
    private static final String SERIES_TAG = "seriesTag";

    /**
     * 子项列表每页加载的条数
     */
    private static final int PAGE_NUMBER = 20;

    /**
     * Carried in arg2 of DETAIL_REQUEST; dealDetailInfoDatas starts playback only when the value
     * equals REQUEST_AND_PLAY.
     */
    private static final int REQUEST_AND_PLAY = 1;
    /**
     * Passed for click-to-expand and for prefetch requests, so the fetched child list is stored
     * without switching playback.
     */
    private static final int REQUEST_NOT_PLAY = 2;
    /**
     * Local message code handled only by mCallback, for lyrics responses that arrive after a
     * downloaded file has already started.
     */
    private static final int SONG_LRC_REQUEST = 666;
    /**
     * Holds the shared group list, the child list map and the current group and child positions
     * that every navigation step reads and writes.
     */
    private ProApplication mProApplication = null;
    private CustomToast mCustomToast = null;

    /**
     * Receives network responses and internal timers through mCallback. onDestroy sets it to null,
     * so request callbacks check it before posting.
     */
    private WeakHandler mHandler = null;
    /**
     * Backs mServiceMessenger and runs client commands. The service also posts PAUSE_PLAY to it
     * directly from several places.
     */
    private MyHandler myHandler = null;

    private MediaPlayer mMediaPlayer = null;

    /**
     * 音频管理器，用于申请和释放音频焦点
     */
    private AudioManager mAudioManager = null;
    /**
     * Emits once per second on the computation scheduler, so sendUpdateProgressMsg runs off the
     * main thread.
     */
    private Observable mObservable = null;
    /**
     * A single subscriber instance that onDestroy unsubscribes. It calls sendUpdateProgressMsg on
     * every tick.
     */
    private Subscriber mSubscriber = null;
    /**
     * Checked by updateSeekBarProgress so repeated resume() calls do not stack several tickers.
     */
    private Subscription mProgressSubscription = null;

    /**
     * 当前播放进度
     */
    private int mCurrentTime = 0;

    /**
     * Handed to clients from onBind. The service also sends PLAY_NEXT through it to reuse
     * MyHandler's next-item logic after errors and completion.
     */
    public Messenger mServiceMessenger = null;

    /**
     * 播放界面的信使
     */
    private Messenger mMessengerAudioPlayActivity = null;
    /**
     * These Messengers are set only from msg.replyTo when an activity sends its registration
     * message. No shown code clears them, so the last registered one keeps receiving updates.
     */
    private Messenger mMessengerMainActivity = null;
    private Messenger mMessengerPaySeriesActivity = null;
    private Messenger mMessengerMoreTopicActivity = null;
    private Messenger mMessengerTopicSecondActivity = null;
    private Messenger mMessengerMoreSortActivity = null;
    private Messenger mMessengerSortActivity = null;
    /**
     * Set from JUDGE_IS_LOAD_AUDIO_PLAY_LIST; loadProgramList reads its program list URL to fetch
     * further pages.
     */
    private CategoryDatas mCategoryDatas = null;
    /**
     * 是否正在刷新播放列表数据
     */
    private boolean mIsRefreshPlayList = false;
    /**
     * 请求开始的位置
     */
    private int mStartRequestPosition = 0;
    /**
     * 请求组列表总数
     */
    private int mGroupTotalNum = 0;
    /**
     * Taken from the first group entry by initParentData and stamped onto every entry of later
     * pages in getGroupDatas.
     */
    private int mParentId = 0;
    private String mParentName = null;
    /**
     * 歌词内容
     */
    private String mLrcContent = null;
    /**
     * 是否提前加载子列表
     */
    private boolean mIsAdvanceToRequest = false;
    /**
     * 进入异常状态标志
     */
    private boolean mIsEnterError = false;

    /**
     * 缓存百分比
     */
    private int mPercent = 0;
    /**
     * 缓存标志
     */
    private boolean mIsBuffering = false;

    /**
     * 是否需要付费
     */
    private boolean mIsNeedPay = false;
    /**
     * 是否成功获取播放链接
     */
    private boolean mIsLoadPlayUrlSuccess = false;
    /**
     * 数据库下载音频数据库
     */
    private DownLoadDB mDownLoadAudioDB = null;
    /**
     * 数据库存取个人历史记录
     */
    private HistoryDB mHistoryDB = null;
    /**
     * 系列的历史
     */
    private HistoryDB mSeriseHistoryDB = null;
    /**
     * The most recently parsed terminal response. mCallback reads its URL, lyrics and return code
     * right after dealTerminalInfoDatas stores it.
     */
    private TerminalInfoDatas mTerminalInfoDatas = null;
    /**
     * Set by MOBILE_NET_CHANGE. While true, resume() schedules a pause 500 ms after every newly
     * prepared item.
     */
    private boolean mIsNetChangeToPausePlay = false;

    /**
     * Makes onOnNetworkChange ignore the first callback it receives after construction.
     */
    private boolean isFirstNetwork;
    private NetworkType mNetworkType = null;

    /**
     * The network watcher is created in onCreate. Here only the flag is armed, so the first
     * network callback is ignored.
     */
    public AudioPlayerService() {
        mNetworkType = null;
        isFirstNetwork = true;
    }

    /**
     * 处理网络变化
     *
     * @param netType 网络类型
     */
    @Override
    public void onOnNetworkChange(final int netType) {
        /*只要是网络变化就进入这里回调*/
        if (isFirstNetwork) {
            //第一次回调不处理
            isFirstNetwork = false;
        } else {
            // Every later callback either reloads the current item or pauses, depending on netType
            // and on how far playback has got.
            isFirstNetwork = false;
            // Returns a copy of the current item, or null when the positions point past the loaded
            // lists; in that case nothing is done.
            ProgramInfoData programInfoData = getCurrentPlayData(mProApplication.getCurrentGroupPlayerPosition(),
                    mProApplication.getCurrentPlayerPosition());
            if (programInfoData == null) {
                return;
            }
            // Looked up before the branch because the no-network path needs it to decide whether
            // local playback can go on.
            ProgramInfoData downLoadAudio = mDownLoadAudioDB.queryByVideoId(programInfoData.getVideoId());
            // For netType 0 or 1, the current item is fetched again only if its URL never loaded
            // or playback has not progressed. An item already playing is left alone.
            if (netType == 1 || netType == 0) {
                if (!mIsLoadPlayUrlSuccess) {
                    getPlayUrlToPlay(NEXT_PLAY);
                    return;
                }
                // mCurrentTime stays 0 until the first progress tick while playing, so a change
                // before then restarts the current item from the start.
                if (mCurrentTime == 0) {
                    getPlayUrlToPlay(NEXT_PLAY);
                    return;
                }
            } else {
                // Any other netType shows the no_net toast. Playback then pauses unless the item
                // is a finished download whose file still exists on disk.
                mCustomToast.ShowToast(R.string.no_net);
                if (downLoadAudio == null || downLoadAudio.getIsFinish() != 1 || !FileUtils.fileIsExists(downLoadAudio.getFilePath())) {
                    if (myHandler != null) {
                        myHandler.sendEmptyMessage(PAUSE_PLAY);
                    }
                }
            }
        }
    }


    /**
     * Static, with a weak reference to the service, so queued commands do not keep a destroyed
     * service alive. Messages that arrive after that are dropped.
     */
    static class MyHandler extends Handler {
        private WeakReference<AudioPlayerService> weakService = null;

        public MyHandler(AudioPlayerService service) {
            weakService = new WeakReference<>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            // Null once the service has been collected; pending commands are then ignored.
            AudioPlayerService service = weakService.get();
            if (null == service) {
                return;
            }
            switch (msg.what) {
                // obj is the category, arg1 the next request offset and arg2 the total group
                // count. initParentData then captures the parent id and name for later pages.
                case JUDGE_IS_LOAD_AUDIO_PLAY_LIST:
                    service.mCategoryDatas = (CategoryDatas) msg.obj;
                    service.mStartRequestPosition = msg.arg1;
                    service.mGroupTotalNum = msg.arg2;
                    service.initParentData();
                    break;
                case LOAD_AUDIO_PLAY_LIST:
                    // obj must be a Boolean. It decides whether refreshPlayList tells the play
                    // screen to redraw once the page arrives.
                    service.mIsRefreshPlayList = (Boolean) msg.obj;
                    service.loadProgramList();
                    break;
                case PLAY_OR_PAUSE:
                    service.playOrPause();
                    break;
                case PLAY_PRE:
                    // isPlayFirst returns false in play model 2, so the previous command always
                    // wraps around in that model.
                    if (service.isPlayFirst()) {
                        // When nothing is actually playing, list animations are stopped, because
                        // no state change will follow to reset them.
                        if (service.mMediaPlayer == null || service.mCurrentTime <= 0 || !service.mMediaPlayer.isPlaying()) {
                            service.stopAllAnim();
                        }
                        service.mCustomToast.ShowToast(R.string.no_more_program);
                    } else {
                        // The current item is paused and mCurrentTime reset before moving. Later
                        // mCurrentTime checks then treat it as not started until the new item
                        // reports progress.
                        if (service.mMediaPlayer != null && service.mCurrentTime > 0 && service.mMediaPlayer.isPlaying()) {
                            service.mCurrentTime = 0;
                            service.mMediaPlayer.pause();
                        }
                        service.playPre();
                    }
                    break;
                case PLAY_NEXT:
                    // isPlayLast also sets mIsNeedPay as a side effect, so it must run before
                    // mIsNeedPay is read below.
                    if (service.isPlayLast()) {
                        if (service.mMediaPlayer == null || service.mCurrentTime <= 0 || !service.mMediaPlayer.isPlaying()) {
                            service.stopAllAnim();
                        }
                        // mIsNeedPay is true only when the last item has getFree() equal to 1, so
                        // a different toast is shown and the button is reported as not pending.
                        if (service.mIsNeedPay) {
                            service.sendIsPlayingMsg(false);
                            service.mCustomToast.ShowToast(R.string.pay_listener_last);
                        } else {
                            service.mCustomToast.ShowToast(R.string.no_more_program);
                        }
                    } else {
                        if (service.mMediaPlayer != null && service.mCurrentTime > 0 && service.mMediaPlayer.isPlaying()) {
                            service.mCurrentTime = 0;
                            service.mMediaPlayer.pause();
                        }
                        service.playNext();
                    }
                    break;
                case TIMER_TO_PAUSE_PLAY:
                    // A timer pause pauses only when playback has progressed. Otherwise it just
                    // clears the indicators in the activities.
                    if (service.mMediaPlayer == null) {
                        break;
                    }
                    if (service.mCurrentTime > 0) {
                        if (service.mMediaPlayer.isPlaying()) {
                            service.mMediaPlayer.pause();
                            service.sendIsPlayingMsg(false);
                        }
                    } else {
                        service.sendIsPlayingMsg(false);
                        service.stopAllAnim();
                    }
                    break;
                case CHANGE_PLAY_MODEL:
                    // arg1 is the play model. Only 3 turns on MediaPlayer looping; the wrap-around
                    // of model 2 is handled in playNext and playPre.
                    service.setPlayModel(msg.arg1);
                    break;
                case SEEK_TO_PLAY:
                    if (service.mMediaPlayer == null) {
                        break;
                    }
                    // arg1 is the target position in milliseconds and also becomes mCurrentTime,
                    // so a seek to 0 leaves the service treating the item as not started.
                    service.mCurrentTime = msg.arg1;
                    service.mMediaPlayer.seekTo(service.mCurrentTime);
                    if (service.mMediaPlayer.isPlaying()) {
                        service.mMediaPlayer.start();
                    } else {
                        // A paused player is started again after a seek only when the target is
                        // above 0.
                        if (service.mCurrentTime > 0) {
                            service.mMediaPlayer.start();
                            service.sendIsPlayingMsg(false);
                        }
                    }
                    break;
                case CLICK_TO_REQUEST_SERIES:
                    // Loads the clicked series' children without playing them. The result reaches
                    // the play screen as UPDATE_CHILD_PROGRAM_LIST.
                    service.requestSeriesProgram((ProgramInfoData) msg.obj, false, REQUEST_NOT_PLAY);
                    break;
                case CLICK_TO_PLAY:
                case PLAY_ALL_PROGRAM:
                    // Both codes play whatever positions are currently stored in ProApplication.
                    service.clickToPlay();
                    break;
                case INIT_AUDIO_PLAY_UI:
                    // Registers the play screen. arg1 carries the play model and obj a boolean
                    // sent by the screen; the replies sent below depend on it.
                    service.mMessengerAudioPlayActivity = msg.replyTo;
                    service.setPlayModel(msg.arg1);
                    boolean isPlaying = (boolean) msg.obj;
                    if (service.mMediaPlayer != null) {
                        if (isPlaying) {
                            // Playback has progressed but the player is stopped: mCurrentTime is
                            // reset and the player started again, and the state is reported as not
                            // pending.
                            if (service.mCurrentTime > 0) {
                                if (!service.mMediaPlayer.isPlaying()) {
                                    if (service.mCurrentTime > 0) {
                                        service.mCurrentTime = 0;
                                        service.mMediaPlayer.start();
                                        service.sendIsPlayingMsg(false);
                                    }
                                } else {
                                    service.sendIsPlayingMsg(true);
                                }
                            } else {
                                // The item has not started yet. When isNoPay is true the
                                // pay_listener toast is shown; otherwise the button is reported as
                                // pending until onPrepared reports again.
                                if (service.isNoPay()) {
                                    service.mCustomToast.ShowToast(R.string.pay_listener);
                                    service.sendIsPlayingMsg(false);
                                } else {
                                    service.sendIsPlayingMsg(true);
                                }
                            }
                        } else {
                            service.sendIsPlayingMsg(true);
                        }
                    }
                    break;
                case PAY_SERIES_ACTIVITY:
                    // Each list activity registers its Messenger and at once gets one
                    // AUDIO_PLAYER_SERVICE_IS_PLAYING reply with the current state.
                    service.mMessengerPaySeriesActivity = msg.replyTo;
                    service.sendPlayStatusToActivity(PAY_SERIES_ACTIVITY);
                    break;
                case MORE_TOPIC_ACTIVITY:
                    service.mMessengerMoreTopicActivity = msg.replyTo;
                    service.sendPlayStatusToActivity(MORE_TOPIC_ACTIVITY);
                    break;
                case TOPIC_SECOND_ACTIVITY:
                    service.mMessengerTopicSecondActivity = msg.replyTo;
                    service.sendPlayStatusToActivity(TOPIC_SECOND_ACTIVITY);
                    break;
                case MORE_SORT_ACTIVITY:
                    service.mMessengerMoreSortActivity = msg.replyTo;
                    service.sendPlayStatusToActivity(MORE_SORT_ACTIVITY);
                    break;
                case SORT_ACTIVITY:
                    service.mMessengerSortActivity = msg.replyTo;
                    service.sendPlayStatusToActivity(SORT_ACTIVITY);
                    break;
                case MAIN_ACTIVITY:
                    // The main activity only registers; it later gets play state and history
                    // refresh messages.
                    service.mMessengerMainActivity = msg.replyTo;
                    break;
                case INIT_START_PLAY:
                    // If something is already playing, it is paused and the button shown as
                    // pending while the new item's URL is resolved.
                    if (service.mMediaPlayer != null && service.mCurrentTime > 0 && service.mMediaPlayer.isPlaying()) {
                        service.mCurrentTime = 0;
                        service.mMediaPlayer.pause();
                        service.sendIsPlayingMsg(true);
                    }
                    service.getPlayUrlToPlay(NEXT_PLAY);
                    break;
                case UPDATE_SONG_LRC:
                    // Sends the lyrics cached for the current item again, for a screen that
                    // registered after playback began.
                    service.loadSongLrc(service.mLrcContent);
                    break;
                case MOBILE_NET_CHANGE:
                    // obj must be a Boolean. The flag is also kept so that resume() pauses items
                    // prepared later.
                    service.mIsNetChangeToPausePlay = (boolean) msg.obj;
                    if (service.mIsNetChangeToPausePlay) {
                        if (service.myHandler != null) {
                            service.myHandler.sendEmptyMessage(PAUSE_PLAY);
                        }
                    }
                    break;
                case PAUSE_PLAY:
                    // Pauses only when playback has progressed and the player is running, so it
                    // has no effect while an item is still being prepared.
                    if (service.mMediaPlayer != null && service.mCurrentTime > 0 && service.mMediaPlayer.isPlaying()) {
                        service.mMediaPlayer.pause();
                        service.sendIsPlayingMsg(false);
                    }
                    break;
                case SAVE_TO_HISTORY:
                    // History is written only once playback has progressed; arg1 and arg2 are the
                    // group and child positions to save.
                    if (service.mMediaPlayer == null || service.mCurrentTime <= 0) {
                        break;
                    }
                    service.saveToHistory(msg.arg1, msg.arg2);
                    break;
                default:
                    break;
            }
            // Calls the base handler after the switch.
            super.handleMessage(msg);
        }
    }

    /**
     * Handles replies to the service's own network requests and its internal timers. It runs on
     * mHandler, which onDestroy sets to null, hence the early return.
     */
    private Handler.Callback mCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (mHandler == null) {
                return true;
            }
            switch (msg.what) {
                case SONG_LRC_REQUEST:
                    String lrcData = (String) msg.obj;
                    // Lyrics fetched for a downloaded file are accepted only when the response
                    // also passes the play URL checks in dealTerminalInfoDatas.
                    if (dealTerminalInfoDatas(lrcData)) {
                        mLrcContent = mTerminalInfoDatas.getLyricsContent();
                        if (!StringUtil.isNull(mLrcContent)) {
                            loadSongLrc(mLrcContent);
                        }
                    }
                    break;
                case TERMINAL_REQUEST:
                    String playUrl = (String) msg.obj;
                    // On success the first URL entry is trimmed and played with online space
                    // handling. The lyrics are cached first, so they can be sent again later.
                    if (dealTerminalInfoDatas(playUrl)) {
                        playUrl = mTerminalInfoDatas.getUrlobj().get(0).getPlayUrl().trim();
                        mIsLoadPlayUrlSuccess = true;
                        mLrcContent = mTerminalInfoDatas.getLyricsContent();
                        play(playUrl, mLrcContent, true);
                    } else {
                        // Return code "202" starts the relogin chain in doLoginCode, which later
                        // retries the current item. Any other failure skips to the next item.
                        if (mTerminalInfoDatas != null && ("202").equals(mTerminalInfoDatas.getReturnCode())) {
                            doLoginCode();
                        } else {
                            Message message = Message.obtain();
                            message.what = PLAY_NEXT;
                            try {
                                mServiceMessenger.send(message);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    break;
                case RETRY_GET_PLAY_URL_TO_PLAY:
                    // Sent 100 ms after a relogin response to fetch the current item's URL again
                    // with the refreshed token.
                    getPlayUrlToPlay(PLAY_NEXT);
                    break;
                case PROGRAM_LIST_REQUEST:
                    String listData = (String) msg.obj;
                    // Appends the page to the shared group list before asking the play screen to
                    // redraw it.
                    getGroupDatas(listData);
                    refreshPlayList();
                    break;
                case DETAIL_REQUEST:
                    int videoId = msg.arg1;
                    int type = msg.arg2;
                    // arg1 is the series video id and arg2 the request type from
                    // requestSeriesProgram; only REQUEST_AND_PLAY starts playback after parsing.
                    boolean isAutoPlay = type == REQUEST_AND_PLAY ? true : false;
                    String seriesData = (String) msg.obj;
                    dealDetailInfoDatas(seriesData, videoId, isAutoPlay);
                    break;
                case LOCAL_AUDIO_PLAY:
                    AudioPlayandLrcData audioPlayandLrcData = (AudioPlayandLrcData) msg.obj;
                    if (audioPlayandLrcData != null) {
                        mIsLoadPlayUrlSuccess = true;
                        mLrcContent = audioPlayandLrcData.getLrcContent();
                        // Downloaded files are passed with isOnline false, so play() leaves their
                        // paths as they are, spaces included.
                        play(audioPlayandLrcData.getPlayUrl(), mLrcContent, false);
                    }
                    break;
                case UPDATE_PERCENT:
                    // Sent one second after buffering reaches 100 percent or ends. It only acts
                    // while the play screen is registered.
                    if (mMediaPlayer == null || mMessengerAudioPlayActivity == null) {
                        break;
                    }
                    // Clears the buffering flag so that onBufferingUpdate stops sending
                    // percentages. Focus is requested again before restarting the player.
                    mIsBuffering = false;
                    requestAudioFocus();
                    mMediaPlayer.start();
                    sendIsPlayingMsg(false);
                    Message mMessage = Message.obtain();
                    mMessage.obj = false;
                    // Reports 100 percent with obj false, which ends the loading display on the
                    // play screen.
                    mMessage.arg1 = 100;
                    mMessage.what = UPDATE_LOADING_PERCENT;
                    try {
                        mMessengerAudioPlayActivity.send(mMessage);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    break;
                case PREPARED_SEEK_TO_PLAY:
                    // 起播后仍停在0位置时重新定位一次
                    if (mMediaPlayer != null && !mIsEnterError && mMediaPlayer.isPlaying()
                            && mMediaPlayer.getCurrentPosition() == 0) {
                        // Posted 1500 ms after resume(). When the item is still at 0 ms, it is
                        // moved to 500 ms and started again.
                        mMediaPlayer.pause();
                        mMediaPlayer.seekTo(500);
                        mMediaPlayer.start();
                    }
                    break;
                default:
                    break;
            }

            // Returning false passes the message on to whatever default handling WeakHandler
            // applies.
            return false;
        }
    };
    /**
     * 定时发送播放进度
     */
    private void updateSeekBarProgress() {
        // A new subscription is made only if none exists or the last one ended, so one ticker
        // drives the progress updates.
        if (mProgressSubscription == null || mProgressSubscription.isUnsubscribed()) {
            mProgressSubscription = mObservable.subscribe(mSubscriber);
        }
    }

    private void sendUpdateProgressMsg() {
        // Runs on the computation thread once per second. It sends nothing unless the play screen
        // is registered and the player is running.
        if (mMessengerAudioPlayActivity == null || mMediaPlayer == null || !mMediaPlayer.isPlaying()) {
            return;
        }
        Message message = Message.obtain();
        message.what = UPDATE_PROGRESS;
        // arg1 is the position and arg2 the duration, both in milliseconds. Storing the position
        // in mCurrentTime is what makes the many mCurrentTime > 0 checks become true.
        message.arg1 = mMediaPlayer.getCurrentPosition();
        message.arg2 = mMediaPlayer.getDuration();
        mCurrentTime = mMediaPlayer.getCurrentPosition();
        try {
            mMessengerAudioPlayActivity.send(message);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        // Clients get the Binder of mServiceMessenger, so every command goes through MyHandler on
        // the thread where onCreate ran.
        return mServiceMessenger.getBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Opens the download table that is used to find finished local files for an item.
        if (mDownLoadAudioDB == null) {
            mDownLoadAudioDB = new DownLoadDB(this, "AudioDownloads");
        }
        mProApplication = ProApplication.getInstance();
        mCustomToast = new CustomToast(this);
        // Handlers and the messenger are built before the player, so onBind can return the binder
        // as soon as creation ends.
        mHandler = new WeakHandler(mCallback);
        myHandler = new MyHandler(this);
        mServiceMessenger = new Messenger(myHandler);
        mNetworkType = new NetworkType(this);
        mNetworkType.setOnNetworkChangeListener(this);
        // A single MediaPlayer is reused for every item; play() resets it before each new source.
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnPreparedListener(this);
        mMediaPlayer.setOnCompletionListener(this);
        mMediaPlayer.setOnErrorListener(this);
        mMediaPlayer.setOnBufferingUpdateListener(this);
        mMediaPlayer.setOnInfoListener(this);
        mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        // Focus is requested at creation and again on play, click and buffer recovery.
        requestAudioFocus();
        // First tick after one second, then every second, on the computation scheduler.
        mObservable = Observable.interval(1, 1, TimeUnit.SECONDS, Schedulers.computation());
        mSubscriber = new Subscriber() {

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(Object o) {
                sendUpdateProgressMsg();
            }
        };
    }

    private void requestAudioFocus() {
        // audioFocusListener is set by its field initializer and not reassigned in this class, so
        // the guard holds once the service exists.
        if (audioFocusListener != null) {
            mAudioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }
    }

    private AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                // A short loss goes through PAUSE_PLAY, which pauses only when playback has
                // progressed.
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    if (myHandler != null) {
                        myHandler.sendEmptyMessage(PAUSE_PLAY);
                    }
                    break;
                // A lasting loss pauses at once, saving the position for a later resume, and gives
                // focus up.
                case AudioManager.AUDIOFOCUS_LOSS:
                    pause();
                    abandonFocus();
                    break;
                // Regaining focus does not resume playback; the user has to press play.
                case AudioManager.AUDIOFOCUS_GAIN:
                    break;
            }
        }
    };

    private void abandonFocus() {
        if (audioFocusListener != null) {
            mAudioManager.abandonAudioFocus(audioFocusListener);
        }
    }

    private void play(String url, String lrcContent, boolean isOnline) {
        if (mMediaPlayer == null) {
            return;
        }
        // reset() returns the player to the idle state, which setDataSource requires even when an
        // item is already playing.
        mMediaPlayer.reset();
        // An empty URL skips to the next item instead of leaving the player idle.
        if (url == null || TextUtils.isEmpty(url)) {
            Message message = Message.obtain();
            message.what = PLAY_NEXT;
            try {
                mServiceMessenger.send(message);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            return;
        }
        // Spaces in online URLs become %20 while existing plus signs are kept. For "a b+c": a
        // placeholder stands in for "+", the space becomes "+", that "+" becomes "%20", and the
        // placeholder turns back into "+", giving "a%20b+c".
        if (isOnline && url.contains(" ")) {
            String replace_code = null;
            try {
                // URLEncoder encodes a space as "+", so replace_code is the plus sign here.
                replace_code = URLEncoder.encode(" ", "UTF-8");
                String temp = "<replace_space_char>";
                if (url.contains(replace_code)) {
                    url = url.replace(replace_code, temp);
                }
                url = url.replace(" ", URLEncoder.encode(" ", "UTF-8"));
                url = url.replace(replace_code, "%20");
                url = url.replace(temp, replace_code);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        try {
            // Lyrics are sent before preparing so the play screen can show them while buffering.
            // prepareAsync ends in onPrepared, or in onError.
            loadSongLrc(lrcContent);
            mMediaPlayer.setDataSource(getApplicationContext(), Uri.parse(url));
            mMediaPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void pause() {
        if (mMediaPlayer == null) {
            return;
        }
        if (mMediaPlayer.isPlaying()) {
            // The position is stored so that playOrPause treats the item as paused mid-way and
            // resumes it instead of ignoring the press.
            mCurrentTime = mMediaPlayer.getCurrentPosition();
            mMediaPlayer.pause();
            sendIsPlayingMsg(false);
        }
    }


    /**
     * Sends the current playing flag as arg1 (1 or 0) to the one list activity named by msgType.
     * Unregistered or unknown targets are skipped.
     */
    private void sendPlayStatusToActivity(int msgType) {
        if (mMediaPlayer == null) {
            return;
        }
        Message message = Message.obtain();
        if (message == null) {
            return;
        }
        message.arg1 = mMediaPlayer.isPlaying() == true ? 1 : 0;
        message.what = AUDIO_PLAYER_SERVICE_IS_PLAYING;
        Messenger messenger = null;
        switch (msgType) {
            case PAY_SERIES_ACTIVITY:
                messenger = mMessengerPaySeriesActivity;
                break;
            case MORE_TOPIC_ACTIVITY:
                messenger = mMessengerMoreTopicActivity;
                break;
            case TOPIC_SECOND_ACTIVITY:
                messenger = mMessengerTopicSecondActivity;
                break;
            case MORE_SORT_ACTIVITY:
                messenger = mMessengerMoreSortActivity;
                break;
            case SORT_ACTIVITY:
                messenger = mMessengerSortActivity;
                break;
            default:
                break;
        }
        if (messenger != null) {
            try {
                messenger.send(message);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * True only for a series child whose getFree() is 1 and whose getIsListener() is not 0. The
     * same pair of values makes getPlayUrlToPlay skip an item.
     */
    private boolean isNoPay() {
        if (mProApplication == null) {
            mProApplication = ProApplication.getInstance();
        }
        ProgramInfoData data = getCurrentPlayData(mProApplication.getCurrentGroupPlayerPosition(),
                mProApplication.getCurrentPlayerPosition());
        if (data == null) {
            return false;
        }
        if (data.getParentIsSeries() == 1 && data.getFree() == 1) {
            if (data.getIsListener() == 0) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * The play screen gets UPDATE_PLAY_BUTTON_STATUS with arg2 set to 2 when pending and 3 when
     * not. Every other registered activity gets only the playing flag.
     */
    private void sendIsPlayingMsg(final boolean isPending) {
        if (mMediaPlayer == null) {
            return;
        }
        try {
            if (mMessengerAudioPlayActivity != null) {
                Message message = Message.obtain();
                message.arg1 = mMediaPlayer.isPlaying() == true ? 1 : 0;
                if (isPending) {
                    message.arg2 = 2;
                } else {
                    message.arg2 = 3;
                }
                message.what = UPDATE_PLAY_BUTTON_STATUS;
                mMessengerAudioPlayActivity.send(message);
            }
            if (mMessengerMainActivity != null) {
                Message message = Message.obtain();
                message.arg1 = mMediaPlayer.isPlaying() == true ? 1 : 0;
                message.what = AUDIO_PLAYER_SERVICE_IS_PLAYING;
                mMessengerMainActivity.send(message);
            }
            if (mMessengerPaySeriesActivity != null) {
                Message message = Message.obtain();
                message.arg1 = mMediaPlayer.isPlaying() == true ? 1 : 0;
                message.what = AUDIO_PLAYER_SERVICE_IS_PLAYING;
                mMessengerPaySeriesActivity.send(message);
            }
            if (mMessengerMoreTopicActivity != null) {
                Message message = Message.obtain();
                message.arg1 = mMediaPlayer.isPlaying() == true ? 1 : 0;
                message.what = AUDIO_PLAYER_SERVICE_IS_PLAYING;
                mMessengerMoreTopicActivity.send(message);
            }
            if (mMessengerTopicSecondActivity != null) {
                Message message = Message.obtain();
                message.arg1 = mMediaPlayer.isPlaying() == true ? 1 : 0;
                message.what = AUDIO_PLAYER_SERVICE_IS_PLAYING;
                mMessengerTopicSecondActivity.send(message);
            }
            if (mMessengerMoreSortActivity != null) {
                Message message = Message.obtain();
                message.arg1 = mMediaPlayer.isPlaying() == true ? 1 : 0;
                message.what = AUDIO_PLAYER_SERVICE_IS_PLAYING;
                mMessengerMoreSortActivity.send(message);
            }
            if (mMessengerSortActivity != null) {
                Message message = Message.obtain();
                message.arg1 = mMediaPlayer.isPlaying() == true ? 1 : 0;
                message.what = AUDIO_PLAYER_SERVICE_IS_PLAYING;
                mMessengerSortActivity.send(message);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    private void setPlayModel(int playModel) {
        // Model 3 loops the current item in the player. onCompletion then moves on only after an
        // error.
        if (playModel == 3) {
            if (mMediaPlayer != null) {
                mMediaPlayer.setLooping(true);
            }
        } else {
            if (mMediaPlayer != null) {
                mMediaPlayer.setLooping(false);
            }
        }
    }

    /**
     * Only the first group entry is read, so every page loaded later inherits that entry's parent
     * id and name.
     */
    private void initParentData() {
        List<ProgramInfoData> mListDatas = mProApplication.getGroupDataList();
        if (mListDatas != null && mListDatas.size() > 0) {
            mParentId = mListDatas.get(0).getParentId();
            mParentName = mListDatas.get(0).getParentName();
        }
    }

    /**
     * Sends whatever lyrics text it gets, null included, so the play screen also clears old lyrics
     * when an item has none.
     */
    private void loadSongLrc(String lrcContent) {
        try {
            if (mMessengerAudioPlayActivity != null) {
                Message lrcMsg = Message.obtain();
                lrcMsg.what = LOAD_SONG_LRC;
                lrcMsg.obj = lrcContent;
                mMessengerAudioPlayActivity.send(lrcMsg);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新播放信息
     */
    private void updateAudioUiData(final boolean isNextOrPre) {
        // arg1 0, arg2 2 and obj (whether this came from a previous/next move) are what the play
        // screen receives before the new item loads.
        if (mMessengerAudioPlayActivity != null) {
            Message msg = Message.obtain();
            msg.arg1 = 0;
            msg.arg2 = 2;
            msg.obj = isNextOrPre;
            msg.what = UPDATE_AUDIO_UI_DATA;
            try {
                mMessengerAudioPlayActivity.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // History is saved first, while the position is still 0; the SAVE_TO_HISTORY command
        // records a real position later.
        saveToHistory(mProApplication.getCurrentGroupPlayerPosition(), mProApplication.getCurrentPlayerPosition());
        resume();
        // Prefetch runs after playback starts, so the next series' children or the next page are
        // usually loaded before playNext needs them.
        advanceToRequestSeries();
    }

    private void resume() {
        if (mMediaPlayer == null) {
            return;
        }
        // Clears the error flag, so a later completion with looping on is treated as a real loop.
        mIsEnterError = false;
        // mCurrentTime goes back to 0 even when resuming a paused item; the next progress tick
        // sets it again.
        mCurrentTime = 0;
        mMediaPlayer.start();
        updateSeekBarProgress();

        sendIsPlayingMsg(false);
        // Looping is set again from the saved "playModel" preference (default 1) on every start,
        // because reset() in play() clears it.
        setPlayModel(SpTools.getInt(this, "playModel", 1));
        mHandler.sendEmptyMessageDelayed(PREPARED_SEEK_TO_PLAY, 1500);
        if (mIsNetChangeToPausePlay) {
            myHandler.sendEmptyMessageDelayed(PAUSE_PLAY, 500);
        }
        // isPlayLast runs first and sets mIsNeedPay, so this pauses the last item 1200 ms after it
        // starts only when that item has getFree() equal to 1.
        if (isPlayLast() && mIsNeedPay) {
            myHandler.sendEmptyMessageDelayed(PAUSE_PLAY, 1200);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning false makes MediaPlayer call onCompletion next, where mIsEnterError lets a
        // looping item move on too.
        mCurrentTime = 0;
        mIsEnterError = true;
        return false;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Without looping, every completion moves to the next item. With looping, only a
        // completion after an error does.
        if (!mp.isLooping()) {
            completionEvent();
        } else {
            if (mIsEnterError) {
                completionEvent();
            }
        }
    }

    private void completionEvent() {
        Message mMsg = Message.obtain();
        mMsg.what = PLAY_NEXT;
        try {
            // Goes through MyHandler so that end-of-list checks and toasts are shared with the
            // next button.
            mServiceMessenger.send(mMsg);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        if (mMessengerAudioPlayActivity != null) {
            Message msg = Message.obtain();
            // Tells the play screen that playback stopped (arg1 0, arg2 3), even while the next
            // item is being loaded.
            msg.arg1 = 0;
            msg.arg2 = 3;
            msg.what = UPDATE_PLAY_BUTTON_STATUS;
            try {
                mMessengerAudioPlayActivity.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        // Percentages are forwarded only during a stall that onInfo flagged, not during the first
        // load.
        if (mIsBuffering && mMessengerAudioPlayActivity != null) {
            mPercent = percent;
            Message msg = Message.obtain();
            msg.obj = true;
            msg.arg1 = mPercent;
            msg.what = UPDATE_LOADING_PERCENT;
            try {
                mMessengerAudioPlayActivity.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            // At 100 percent, UPDATE_PERCENT restarts the player after one second, the same path
            // that buffering end takes.
            if (percent == 100) {
                if (mHandler != null) {
                    mHandler.sendEmptyMessageDelayed(UPDATE_PERCENT, 1000);
                }
            }
        }
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        // Buffering events are ignored until playback has progressed and the position is past
        // 20000 ms. At 15000 ms, for example, the method returns before any pause.
        if (mCurrentTime <= 0 || mp == null || mp.getCurrentPosition() <= 20000) {
            return true;
        }
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
            if (mMediaPlayer == null || mMessengerAudioPlayActivity == null) {
                return true;
            }
            // The flag allows onBufferingUpdate to forward percentages until UPDATE_PERCENT clears
            // it.
            mIsBuffering = true;
            if (mCurrentTime > 0) {
                if (mMediaPlayer.isPlaying()) {
                    mMediaPlayer.pause();
                }
            }
            // The button is shown as pending and the last known percent is sent, so the loading
            // display starts from the earlier value.
            sendIsPlayingMsg(true);
            Message mMessage = Message.obtain();
            mMessage.obj = true;
            mMessage.arg1 = mPercent;
            mMessage.what = UPDATE_LOADING_PERCENT;
            try {
                mMessengerAudioPlayActivity.send(mMessage);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
            // Restart is delayed one second and done by UPDATE_PERCENT, which also asks again for
            // audio focus.
            mHandler.sendEmptyMessageDelayed(UPDATE_PERCENT, 1000);
        }
        return true;
    }

    /**
     * Sends playing = 0 to every registered list activity but not to the play screen, whose button
     * is updated elsewhere.
     */
    private void stopAllAnim() {
        try {
            if (mMessengerMainActivity != null) {
                Message msg = Message.obtain();
                msg.arg1 = 0;
                msg.what = AUDIO_PLAYER_SERVICE_IS_PLAYING;
                mMessengerMainActivity.send(msg);
            }

            if (mMessengerPaySeriesActivity != null) {
                Message msg = Message.obtain();
                msg.arg1 = 0;
                msg.what = AUDIO_PLAYER_SERVICE_IS_PLAYING;
                mMessengerPaySeriesActivity.send(msg);
            }

            if (mMessengerMoreTopicActivity != null) {
                Message msg = Message.obtain();
                msg.arg1 = 0;
                msg.what = AUDIO_PLAYER_SERVICE_IS_PLAYING;
                mMessengerMoreTopicActivity.send(msg);
            }

            if (mMessengerTopicSecondActivity != null) {
                Message msg = Message.obtain();
                msg.arg1 = 0;
                msg.what = AUDIO_PLAYER_SERVICE_IS_PLAYING;
                mMessengerTopicSecondActivity.send(msg);
            }

            if (mMessengerMoreSortActivity != null) {
                Message msg = Message.obtain();
                msg.arg1 = 0;
                msg.what = AUDIO_PLAYER_SERVICE_IS_PLAYING;
                mMessengerMoreSortActivity.send(msg);
            }

            if (mMessengerSortActivity != null) {
                Message msg = Message.obtain();
                msg.arg1 = 0;
                msg.what = AUDIO_PLAYER_SERVICE_IS_PLAYING;
                mMessengerSortActivity.send(msg);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    private void playOrPause() {
        // Focus is requested even for a pause press, before the null check.
        requestAudioFocus();
        if (mMediaPlayer == null) {
            return;
        }
        if (mMediaPlayer.isPlaying()) {
            pause();
            return;
        }
        // A stopped player with mCurrentTime 0 means the item never started, so the press does
        // nothing. A positive value means it was paused and can be resumed.
        if (mCurrentTime > 0) {
            ProgramInfoData playData = getCurrentPlayData(mProApplication.getCurrentGroupPlayerPosition(),
                    mProApplication.getCurrentPlayerPosition());
            if (playData == null) {
                return;
            }
            ProgramInfoData audioDownloadInfo = mDownLoadAudioDB.queryByVideoId(playData.getVideoId());
            // A finished download whose file exists resumes without a network check; otherwise
            // resuming needs a connection.
            if ((audioDownloadInfo != null && audioDownloadInfo.getIsFinish() == 1 && FileUtils.fileIsExists(audioDownloadInfo.getFilePath()))) {
                resume();
            } else {
                if (NetworkUtil.checkNetState(this)) {
                    resume();
                }
            }
        }
    }

    private void clickToPlay() {
        requestAudioFocus();
        if (mMediaPlayer == null) {
            return;
        }
        if (mMediaPlayer != null) {
            // The current item is stopped before switching, and mCurrentTime reset so that no
            // check treats it as still in progress.
            if (mCurrentTime > 0) {
                if (mMediaPlayer.isPlaying()) {
                    mCurrentTime = 0;
                    mMediaPlayer.pause();
                }
            }
        }
        updateAudioUiData(false);
        // Plays whatever positions the caller stored in ProApplication beforehand.
        getPlayUrlToPlay(NEXT_PLAY);
    }


    /**
     * 是否播放第一个
     */
    private boolean isPlayFirst() {
        // Model 2 wraps around, so no item counts as first. An empty or missing group list counts
        // as first.
        int model = SpTools.getInt(this, "playModel", 1);
        if (model == 2) {
            return false;
        }
        if (mProApplication.getGroupDataList() == null || mProApplication.getGroupDataList().size() <= 0) {
            return true;
        }
        int mGroupPlayerPosition = mProApplication.getCurrentGroupPlayerPosition();
        int mItemPlayerPosition = mProApplication.getCurrentPlayerPosition();
        ProgramInfoData playData = getCurrentPlayData(mGroupPlayerPosition, mItemPlayerPosition);
        if (playData == null) {
            return false;
        }
        // A non-zero compilation id (not -1) marks a series child. Such a child is first only when
        // its series is group 0 and the child index is 0.
        if (playData.getCompilationId() != -1 && playData.getCompilationId() != 0) {
            if (mGroupPlayerPosition == 0) {
                Map<Integer, List<ProgramInfoData>> mChildListMaps = mProApplication.getChildDataListMap();
                if (mChildListMaps == null) {
                    return false;
                }
                List<ProgramInfoData> mChildList = mChildListMaps.get(playData.getCompilationId());
                if (mChildList != null && mChildList.size() > 0) {
                    // With the children of group 0 loaded, the child index decides. Without them,
                    // group 0 alone counts as first.
                    if (mItemPlayerPosition == 0) {
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    List<ProgramInfoData> mGroupList = mProApplication.getGroupDataList();
                    if (mGroupList != null && mGroupList.size() > 0) {
                        if (mGroupPlayerPosition == 0) {
                            return true;
                        } else {
                            return false;
                        }
                    } else {
                        return false;
                    }
                }
            } else {
                return false;
            }

        } else {
            // A plain entry is first exactly when it is group 0.
            if (mGroupPlayerPosition == 0) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * 是否播放最后一个
     */
    private boolean isPlayLast() {
        // Reset on each call, so mIsNeedPay always reflects the most recent isPlayLast result.
        // Callers read it only after calling this.
        mIsNeedPay = false;
        int model = SpTools.getInt(this, "playModel", 1);
        if (model == 2) {
            return false;
        }
        if (mProApplication.getGroupDataList() == null || mProApplication.getGroupDataList().size() <= 0) {
            return true;
        }
        int mGroupPlayerPosition = mProApplication.getCurrentGroupPlayerPosition();
        int mItemPlayerPosition = mProApplication.getCurrentPlayerPosition();
        ProgramInfoData playData = getCurrentPlayData(mGroupPlayerPosition, mItemPlayerPosition);
        if (playData == null) {
            return false;
        }
        // Mirrors isPlayFirst: a series child is last only when its series is the last group and
        // it is the last loaded child.
        if (playData.getCompilationId() != -1 && playData.getCompilationId() != 0) {
            if (mGroupPlayerPosition == mProApplication.getGroupDataList().size() - 1) {
                Map<Integer, List<ProgramInfoData>> mChildListMaps = mProApplication.getChildDataListMap();
                if (mChildListMaps == null) {
                    return false;
                }
                List<ProgramInfoData> mChildList = mChildListMaps.get(playData.getCompilationId());
                if (mChildList != null && mChildList.size() > 0) {
                    if (mItemPlayerPosition == mChildList.size() - 1) {
                        ProgramInfoData programInfoData = mChildList.get(mItemPlayerPosition);
                        // The pay flag is raised only when the final item has getFree() equal to
                        // 1; the method still returns true either way.
                        if (programInfoData != null && programInfoData.getFree() == 1) {
                            mIsNeedPay = true;
                        }
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    List<ProgramInfoData> mGroupList = mProApplication.getGroupDataList();
                    if (mGroupList != null && mGroupList.size() > 0) {
                        if (mGroupPlayerPosition == mGroupList.size() - 1) {
                            ProgramInfoData programInfoData = mGroupList.get(mGroupPlayerPosition);
                            if (programInfoData != null && programInfoData.getFree() == 1) {
                                mIsNeedPay = true;
                            }
                            return true;
                        } else {
                            return false;
                        }
                    } else {
                        return false;
                    }
                }
            } else {
                return false;
            }
        } else {
            // A plain entry is last when it is the last group; mIsNeedPay stays false here.
            if (mGroupPlayerPosition == mProApplication.getGroupDataList().size() - 1) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * A group entry whose type is not 1 is returned itself and childItemIndex is ignored. A type 1
     * entry is looked up in the child map by its video id. With groups [A, S(type 1, id 7)] and
     * map {7: [e0, e1]}, (1, 1) gives a copy of e1 and (0, 5) a copy of A.
     */
    private ProgramInfoData getCurrentPlayData(int groupIndex, int childItemIndex) {
        ProgramInfoData childItemInfoData = null;
        List<ProgramInfoData> mListDatas = mProApplication.getGroupDataList();
        if (mListDatas != null && mListDatas.size() > groupIndex) {
            if (mListDatas.get(groupIndex).getType() != 1) {
                childItemInfoData = mListDatas.get(groupIndex);
            } else {
                Map<Integer, List<ProgramInfoData>> mChildListMaps = mProApplication.getChildDataListMap();
                if (mChildListMaps != null &&
                        mChildListMaps.containsKey(mListDatas.get(groupIndex).getVideoId())) {
                    List<ProgramInfoData> mChildList = mChildListMaps.get(mListDatas.get(groupIndex).getVideoId());
                    if (mChildList != null && mChildList.size() > childItemIndex) {
                        childItemInfoData = mChildList.get(childItemIndex);
                    }
                }
            }
        }
        if (childItemInfoData != null) {
            // A fresh object is filled field by field, so saveToHistory can rewrite ids and types
            // on it without touching the shared list entry.
            ProgramInfoData temp = new ProgramInfoData();
            temp.setParentId(childItemInfoData.getParentId());
            temp.setParentName(childItemInfoData.getParentName());
            temp.setParentImageUrl(childItemInfoData.getParentImageUrl());
            temp.setVideoId(childItemInfoData.getVideoId());
            temp.setVideoName(childItemInfoData.getVideoName());
            temp.setVideoImageUrl(childItemInfoData.getVideoImageUrl());
            temp.setCompilationId(childItemInfoData.getCompilationId());
            temp.setCompilationName(childItemInfoData.getCompilationName());
            temp.setCompilationImage(childItemInfoData.getCompilationImage());
            temp.setRecommendImgUrl(childItemInfoData.getRecommendImgUrl());
            temp.setType(childItemInfoData.getType());
            temp.setParentIsSeries(childItemInfoData.getParentIsSeries());
            temp.setMediaType(childItemInfoData.getMediaType());
            temp.setDetailUrl(childItemInfoData.getDetailUrl());
            temp.setPlayCount(childItemInfoData.getPlayCount());
            temp.setTerminalStateUrl(childItemInfoData.getTerminalStateUrl());
            temp.setDuration(childItemInfoData.getDuration());
            temp.setFree(childItemInfoData.getFree());
            temp.setProductid(childItemInfoData.getProductid());
            temp.setProductprice(childItemInfoData.getProductprice());
            temp.setLookatthetime(childItemInfoData.getLookatthetime());
            temp.setIsListener(childItemInfoData.getIsListener());
            temp.setManuscriptUrl(childItemInfoData.getManuscriptUrl());
            return temp;
        }
        return null;
    }

    private void playNext() {
        int mGroupPlayerPosition = mProApplication.getCurrentGroupPlayerPosition();
        int mItemPlayerPosition = mProApplication.getCurrentPlayerPosition();
        List<ProgramInfoData> mParentDatas = mProApplication.getGroupDataList();
        Map<Integer, List<ProgramInfoData>> mChildListMaps = mProApplication.getChildDataListMap();
        // A position past the end of the list or an empty list leaves playback where it is.
        if (mParentDatas == null || mGroupPlayerPosition >= mParentDatas.size() || mParentDatas.size() <= 0) {
            return;
        }
        // Inside a loaded series, playback moves to the next child, and from the last child to the
        // next group entry.
        if (mParentDatas.get(mGroupPlayerPosition).getType() == 1) {
            if (mChildListMaps.containsKey(mParentDatas.get(mGroupPlayerPosition).getVideoId())) {
                List<ProgramInfoData> mChildList = mChildListMaps.get(mParentDatas.get(mGroupPlayerPosition).getVideoId());
                if (mChildList != null && mItemPlayerPosition < mChildList.size() - 1) {
                    mProApplication.setCurrentGroupPlayerPosition(mGroupPlayerPosition);
                    mProApplication.setCurrentPlayerPosition(mItemPlayerPosition + 1);
                    updateAudioUiData(false);
                    getPlayUrlToPlay(NEXT_PLAY);
                } else if (mChildList != null && mItemPlayerPosition == mChildList.size() - 1) {
                    // A following series goes through nextProgramIsSeries, which plays its cached
                    // children or fetches them first.
                    if (mGroupPlayerPosition < mParentDatas.size() - 1) {
                        if (mParentDatas.get(mGroupPlayerPosition + 1).getType() == 1) {
                            nextProgramIsSeries(mGroupPlayerPosition + 1, DEFAULT_PLAY);
                        } else {
                            mProApplication.setCurrentGroupPlayerPosition(mGroupPlayerPosition + 1);
                            mProApplication.setCurrentPlayerPosition(mGroupPlayerPosition + 1);
                            updateAudioUiData(false);
                            getPlayUrlToPlay(NEXT_PLAY);
                        }
                    } else {
                        // At the very end, model 1 only reports the stopped state and model 2
                        // wraps to group 0, child 0. Other models do nothing here.
                        int playModel = SpTools.getInt(this, "playModel", 1);
                        if (playModel == 1) {
                            sendIsPlayingMsg(false);
                        } else if (playModel == 2) {
                            mProApplication.setCurrentGroupPlayerPosition(0);
                            mProApplication.setCurrentPlayerPosition(0);
                            playFirstOrLastProgram(0, 0);
                        }
                    }
                }
            } else {
                // The current series' children are not loaded, so they are fetched and playback
                // starts from child 0 when they arrive.
                requestSeriesAndPlay();
            }
        } else {
            // For a plain current entry the same rules apply at group level.
            if (mGroupPlayerPosition < mParentDatas.size() - 1) {
                if (mParentDatas.get(mGroupPlayerPosition + 1).getType() == 1) {
                    nextProgramIsSeries(mGroupPlayerPosition + 1, DEFAULT_PLAY);
                } else {
                    mProApplication.setCurrentGroupPlayerPosition(mGroupPlayerPosition + 1);
                    mProApplication.setCurrentPlayerPosition(mGroupPlayerPosition + 1);
                    updateAudioUiData(false);
                    getPlayUrlToPlay(NEXT_PLAY);
                }
            } else if (mGroupPlayerPosition == mParentDatas.size() - 1) {
                int playModel = SpTools.getInt(this, "playModel", 1);
                if (playModel == 1) {
                    sendIsPlayingMsg(false);
                } else if (playModel == 2) {
                    mProApplication.setCurrentGroupPlayerPosition(0);
                    mProApplication.setCurrentPlayerPosition(0);
                    playFirstOrLastProgram(0, 0);
                }
            }
        }
    }

    private void playPre() {
        int mGroupPlayerPosition = mProApplication.getCurrentGroupPlayerPosition();
        int mItemPlayerPosition = mProApplication.getCurrentPlayerPosition();
        List<ProgramInfoData> mParentDatas = mProApplication.getGroupDataList();
        Map<Integer, List<ProgramInfoData>> mChildListMaps = mProApplication.getChildDataListMap();
        if (mParentDatas == null || mGroupPlayerPosition >= mParentDatas.size()) {
            return;
        }
        if (mParentDatas.get(mGroupPlayerPosition).getType() == 1) {
            if (mChildListMaps.containsKey(mParentDatas.get(mGroupPlayerPosition).getVideoId())) {
                List<ProgramInfoData> mChildList = mChildListMaps.get(mParentDatas.get(mGroupPlayerPosition).getVideoId());
                // Inside a loaded series, playback steps back one child. From child 0 it moves to
                // the previous group entry.
                if (mChildList != null && mItemPlayerPosition > 0) {
                    mProApplication.setCurrentGroupPlayerPosition(mGroupPlayerPosition);
                    mProApplication.setCurrentPlayerPosition(mItemPlayerPosition - 1);
                    updateAudioUiData(true);
                    getPlayUrlToPlay(PRE_PLAY);
                } else if (mChildList != null && mItemPlayerPosition == 0) {
                    if (mGroupPlayerPosition > 0) {
                        if (mParentDatas.get(mGroupPlayerPosition - 1).getType() == 1) {
                            // A previous series also starts at child 0, because
                            // nextProgramIsSeries always sets child position 0.
                            nextProgramIsSeries(mGroupPlayerPosition - 1, DEFAULT_PLAY);
                        } else {
                            mProApplication.setCurrentGroupPlayerPosition(mGroupPlayerPosition - 1);
                            mProApplication.setCurrentPlayerPosition(mGroupPlayerPosition - 1);
                            updateAudioUiData(true);
                            getPlayUrlToPlay(PRE_PLAY);
                        }
                    } else {
                        // At the very start, model 1 does nothing and model 2 wraps to the last
                        // group entry, child 0.
                        int playModel = SpTools.getInt(this, "playModel", 1);
                        if (playModel == 1) {

                        } else if (playModel == 2) {
                            int temp = mParentDatas.size() - 1;
                            mProApplication.setCurrentGroupPlayerPosition(temp);
                            mProApplication.setCurrentPlayerPosition(0);
                            playFirstOrLastProgram(temp, 0);
                        }
                    }
                }
            } else {
                requestSeriesAndPlay();
            }
        } else {
            // For a plain current entry the previous plain entry plays at once; a previous series
            // goes through nextProgramIsSeries.
            if (mGroupPlayerPosition > 0) {
                if (mParentDatas.get(mGroupPlayerPosition - 1).getType() == 1) {
                    nextProgramIsSeries(mGroupPlayerPosition - 1, DEFAULT_PLAY);
                } else {
                    mProApplication.setCurrentGroupPlayerPosition(mGroupPlayerPosition - 1);
                    mProApplication.setCurrentPlayerPosition(mGroupPlayerPosition - 1);
                    updateAudioUiData(true);
                    getPlayUrlToPlay(PRE_PLAY);
                }
            } else if (mGroupPlayerPosition == 0) {
                int playModel = SpTools.getInt(this, "playModel", 1);
                if (playModel == 1) {

                } else if (playModel == 2) {
                    int temp = mParentDatas.size() - 1;
                    mProApplication.setCurrentGroupPlayerPosition(temp);
                    mProApplication.setCurrentPlayerPosition(0);
                    playFirstOrLastProgram(temp, 0);
                }
            }
        }
    }

    private void nextProgramIsSeries(int index, int childItemIndex) {
        List<ProgramInfoData> mParentDatas = mProApplication.getGroupDataList();
        Map<Integer, List<ProgramInfoData>> mChildListMaps = mProApplication.getChildDataListMap();
        if (mChildListMaps == null) {
            return;
        }
        // Cached children start playing at child 0 at once. Otherwise positions are set first,
        // because requestSeriesAndPlay reads the group position to know what to fetch.
        List<ProgramInfoData> mChildList = mChildListMaps.get(mParentDatas.get(index).getVideoId());
        if (mChildList != null && mChildList.size() > 0) {
            mProApplication.setCurrentGroupPlayerPosition(index);
            mProApplication.setCurrentPlayerPosition(0);
            updateAudioUiData(false);
            getPlayUrlToPlay(PLAY_NEXT);
        } else {
            mProApplication.setCurrentGroupPlayerPosition(index);
            mProApplication.setCurrentPlayerPosition(0);
            requestSeriesAndPlay();
        }
    }

    /**
     * 播放首部或尾部节目
     */
    private void playFirstOrLastProgram(int index, int childItemIndex) {
        // Used only for wrap-around in play model 2. An out-of-range index or empty list does
        // nothing.
        List<ProgramInfoData> mParentDatas = mProApplication.getGroupDataList();
        Map<Integer, List<ProgramInfoData>> mChildListMaps = mProApplication.getChildDataListMap();
        if (mParentDatas == null || index >= mParentDatas.size() || mParentDatas.size() <= 0) {
            return;
        }
        ProgramInfoData firstOrLastData = mParentDatas.get(index);
        if (firstOrLastData == null) {
            return;
        }
        // A type 2 entry is played directly; any other type is treated as a series and goes
        // through nextProgramIsSeries.
        if (firstOrLastData.getType() == 2) {
            updateAudioUiData(false);
            getPlayUrlToPlay(NEXT_PLAY);
        } else {
            nextProgramIsSeries(index, DEFAULT_PLAY);
        }
    }

    /**
     * Fetches children for the group entry at the current group position, with REQUEST_AND_PLAY,
     * so dealDetailInfoDatas plays child 0 once they are parsed.
     */
    private void requestSeriesAndPlay() {
        int mGroupPlayerPosition = mProApplication.getCurrentGroupPlayerPosition();
        List<ProgramInfoData> mParentDatas = mProApplication.getGroupDataList();
        if (mParentDatas == null || mGroupPlayerPosition >= mParentDatas.size()) {
            return;
        }
        ProgramInfoData programInfoData = mParentDatas.get(mGroupPlayerPosition);
        if (programInfoData != null) {
            requestSeriesProgram(programInfoData, false, REQUEST_AND_PLAY);
        }
    }

    private void getPlayUrlToPlay(int type) {
        // Per-item state is cleared before resolving, so checks made while the URL is loading see
        // an item that has not started.
        mLrcContent = null;
        mIsLoadPlayUrlSuccess = false;
        mIsBuffering = false;
        mCurrentTime = 0;
        int mGroupPlayerPosition = mProApplication.getCurrentGroupPlayerPosition();
        int mItemPlayerPosition = mProApplication.getCurrentPlayerPosition();
        List<ProgramInfoData> mParentDatas = mProApplication.getGroupDataList();
        if (mParentDatas == null || mGroupPlayerPosition >= mParentDatas.size()) {
            return;
        }
        ProgramInfoData programInfoData = null;
        // The item is the child at the current child position for a type 1 group entry, or the
        // group entry itself. If the child is not loaded, nothing happens.
        if (mParentDatas.get(mGroupPlayerPosition).getType() == 1) {
            Map<Integer, List<ProgramInfoData>> mChildListMaps = mProApplication.getChildDataListMap();
            if (mChildListMaps != null &&
                    mChildListMaps.containsKey(mParentDatas.get(mGroupPlayerPosition).getVideoId())) {
                List<ProgramInfoData> mChildList = mChildListMaps.get(mParentDatas.get(mGroupPlayerPosition).getVideoId());
                if (mChildList != null && mChildList.size() > mItemPlayerPosition) {
                    programInfoData = mChildList.get(mItemPlayerPosition);
                }
            }
        } else {
            programInfoData = mParentDatas.get(mGroupPlayerPosition);
        }
        if (programInfoData != null) {
            // Items with getFree() 1 and getIsListener() not 0 are not played. For next moves a
            // PLAY_NEXT is posted so the following item is tried; DEFAULT_PLAY just stops.
            if (programInfoData.getFree() == 1 && programInfoData.getIsListener() != 0) {
                Message message = Message.obtain();
                if (type == NEXT_PLAY) {
                    message.what = PLAY_NEXT;
                } else if (type == PRE_PLAY) {
                    message.what = 2;
                }
                if (type != DEFAULT_PLAY) {
                    try {
                        mServiceMessenger.send(message);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                return;
            }
            if (mDownLoadAudioDB == null) {
                mDownLoadAudioDB = new DownLoadDB(this, "AudioDownloads");
            }
            // Earlier play-URL, lyrics or login requests under TAG are cancelled before this item
            // is resolved.
            RetrofitClient.getInstance().cancel(TAG);
            if (mDownLoadAudioDB.isExistById(programInfoData.getVideoId())) {
                ProgramInfoData audioDownload = mDownLoadAudioDB.queryByVideoId(programInfoData.getVideoId());
                // Only a finished download whose file still exists plays locally. Otherwise the
                // network URL is fetched, and only when a connection is present.
                if (audioDownload.getIsFinish() == 1 && FileUtils.fileIsExists(audioDownload.getFilePath())) {
                    String audioFilePath = audioDownload.getFilePath();
                    Message message = mHandler.obtainMessage();
                    message.what = LOCAL_AUDIO_PLAY;
                    AudioPlayandLrcData playData = new AudioPlayandLrcData();
                    playData.setLrcContent(audioDownload.getLrcContent());
                    playData.setPlayUrl(audioFilePath);
                    message.obj = playData;
                    mHandler.sendMessage(message);
                    // A download saved without lyrics gets them fetched separately; the lyrics
                    // arrive later as SONG_LRC_REQUEST.
                    if (StringUtil.isNull(audioDownload.getLrcContent())) {
                        getSongLrc(audioDownload.getTerminalStateUrl());
                    }
                } else {
                    if (NetworkUtil.checkNetState(this)) {
                        getPlayUrl(programInfoData);
                    }
                }
            } else {
                if (NetworkUtil.checkNetState(this)) {
                    getPlayUrl(programInfoData);
                }
            }
        }
    }

    private void getPlayUrl(ProgramInfoData programInfoData) {
        if (programInfoData == null) {
            return;
        }
        String terminalStateUrl = programInfoData.getTerminalStateUrl();
        if (StringUtil.isNull(terminalStateUrl)) {
            return;
        }
        // %1$s is filled with a literal "%s", which leaves the usertoken slot as a placeholder for
        // getTokenUrl, and %2$d becomes 0.
        String params = "usertoken=%1$s&mid=%2$d&isLookAt=1&type=AndroidMobile";
        params = CommonUtil.getBaseFormatUrl(terminalStateUrl, params);
        params = String.format(params, "%s", 0);
        params = CommonUtil.getTokenUrl(params.trim());
        RetrofitClient.getInstance().cancel(TAG);
        HttpRequest request = new HttpRequest.Builder()
                .tag(TAG)
                .url(params)
                .build();
        request.get(String.class, new Listener<String>() {
            @Override
            public void onSuccess(String response) {
                if (mHandler != null) {
                    Message message = mHandler.obtainMessage();
                    message.what = TERMINAL_REQUEST;
                    message.obj = response;
                    mHandler.sendMessage(message);
                }
            }

            @Override
            public void onError(Throwable e) {
                // A failed request skips to the next item, the same as a response that cannot be
                // played.
                if (mServiceMessenger != null) {
                    Message message = Message.obtain();
                    message.what = PLAY_NEXT;
                    try {
                        mServiceMessenger.send(message);
                    } catch (RemoteException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Returns true only for return code "0" with at least one URL entry whose play URL is not
     * empty. The parsed result stays in mTerminalInfoDatas whatever the result is.
     */
    private boolean dealTerminalInfoDatas(String data) {
        mTerminalInfoDatas = JsonConverter.getTerminalInfoDatas(data);
        if (mTerminalInfoDatas != null && "0".equals(mTerminalInfoDatas.getReturnCode())) {
            if (mTerminalInfoDatas != null) {
                if (mTerminalInfoDatas.getUrlobj() != null &&
                        mTerminalInfoDatas.getUrlobj().size() > 0) {
                    if (mTerminalInfoDatas.getUrlobj().get(0).getPlayUrl() != null &&
                            !TextUtils.isEmpty(mTerminalInfoDatas.getUrlobj().get(0).getPlayUrl())) {
                        return true;
                    }
                    return false;
                }
                return false;
            }
            return false;
        }
        return false;
    }

    /**
     * 获取歌词
     */
    private void getSongLrc(String url) {
        if (StringUtil.isNull(url)) {
            return;
        }
        // Built the same way as the play URL request, from the item's terminal state URL.
        String params = "usertoken=%1$s&mid=%2$d&isLookAt=1&type=AndroidMobile";
        params = CommonUtil.getBaseFormatUrl(url, params);
        params = String.format(params, "%s", 0);
        params = CommonUtil.getTokenUrl(params.trim());
        RetrofitClient.getInstance().cancel(TAG);
        HttpRequest request = new HttpRequest.Builder()
                .tag(TAG)
                .url(params)
                .build();
        request.get(String.class, new Listener<String>() {
            @Override
            public void onSuccess(String response) {
                if (mHandler != null) {
                    Message message = mHandler.obtainMessage();
                    message.what = SONG_LRC_REQUEST;
                    message.obj = response;
                    mHandler.sendMessage(message);
                }
            }

            // A lyrics failure is ignored; the item plays without lyrics.
            @Override
            public void onError(Throwable e) {

            }
        });
    }

    /**
     * 开始加载数据
     */
    private void loadProgramList() {
        // A missing category, an offset at or past the total, or a missing URL all end loading and
        // tell the play screen no more items exist.
        if (mCategoryDatas == null) {
            noMoreProgram();
            loadFinish();
            return;
        }

        if (mStartRequestPosition >= mGroupTotalNum) {
            noMoreProgram();
            loadFinish();
            return;
        }
        int startPosition = mStartRequestPosition;
        String url = mCategoryDatas.getProgramListUrl();
        if (StringUtil.isNull(url)) {
            noMoreProgram();
            loadFinish();
            return;
        }
        // Requests PAGE_NUMBER entries starting at mStartRequestPosition. With a total of 45 and
        // an offset of 40, it asks for 20 entries from 40 and gets 5 back.
        String params = "usertoken=%1$s&start=%2$d&total=%3$d&isGetImgList=1&type=AndroidMobile";
        params = CommonUtil.getBaseFormatUrl(url, params);
        params = String.format(params, "%s", startPosition, PAGE_NUMBER);
        params = CommonUtil.getTokenUrl(params);
        RetrofitClient.getInstance().cancel(PROGRAM_LIST_TAG);
        HttpRequest request = new HttpRequest.Builder()
                .tag(PROGRAM_LIST_TAG)
                .url(params)
                .build();
        request.get(String.class, new Listener<String>() {
            @Override
            public void onSuccess(String response) {
                if (mHandler != null) {
                    Message message = mHandler.obtainMessage();
                    message.what = PROGRAM_LIST_REQUEST;
                    message.obj = response;
                    mHandler.sendMessage(message);
                }
            }

            @Override
            public void onError(Throwable e) {
                // A failed page is reported as the end of the list, so the play screen stops
                // asking.
                noMoreProgram();
                loadFinish();
            }
        });
    }

    /**
     * 加载Json数据
     *
     * @param data 网络数据
     */
    private void getGroupDatas(String data) {
        ProgramDatas programData = JsonConverter.getProgramData(data);
        if (programData == null) {
            return;
        }
        if (!"0".equals(programData.getReturnCode())) {
            return;
        }
        // Only entries with media type 1 are added to the group list, but the offset advances by
        // the full page size so the next request does not repeat filtered entries.
        if (programData.getList() != null && programData.getList().size() > 0) {
            List<ProgramInfoData> mGroupList = mProApplication.getGroupDataList();
            // The total is updated from each page, so the end check below uses the latest count.
            mGroupTotalNum = programData.getTotalNum();
            for (int i = 0; i < programData.getList().size(); i++) {
                if (programData.getList().get(i).getMediaType() == 1) {
                    ProgramInfoData data1 = programListToProgramInfoData(programData.getList().get(i),
                            mParentName, mParentId);
                    if (data1 != null) {
                        mGroupList.add(data1);
                    }
                }
            }
            mStartRequestPosition += programData.getList().size();
            mProApplication.setGroupDataList(mGroupList);
            // With 40 loaded and a page of 5 out of 45, the offset becomes 45 and the end is
            // reported at once.
            if (mStartRequestPosition == mGroupTotalNum) {
                noMoreProgram();
            }
        } else {
            // An empty list on a successful response also marks the end.
            if (programData != null && programData.getList() != null && programData.getList().size() <= 0) {
                noMoreProgram();
            }
        }
    }

    private void noMoreProgram() {
        if (mMessengerAudioPlayActivity != null) {
            Message rMsg = Message.obtain();
            rMsg.what = NO_MORE_AUDIO_PLAY_LIST;
            try {
                mMessengerAudioPlayActivity.send(rMsg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    private void loadFinish() {
        if (mMessengerAudioPlayActivity != null) {
            Message rMsg = Message.obtain();
            rMsg.what = LOAD_FINISH;
            try {
                mMessengerAudioPlayActivity.send(rMsg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    private void refreshPlayList() {
        // Only loads started with the refresh flag redraw the play screen; other page loads are
        // added without notice.
        if (!mIsRefreshPlayList || mMessengerAudioPlayActivity == null) {
            return;
        }
        try {
            Message msg = Message.obtain();
            msg.what = REFRESH_AUDIO_PLAY_LIST;
            mMessengerAudioPlayActivity.send(msg);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 如果一个乐单下面有多集，把他们的信息显示在界面
     *
     * @param data 组数据
     * @param type 请求完成后是否播放
     */
    private void requestSeriesProgram(final ProgramInfoData data, final boolean isAdvance, final int type) {
        // Stored before the request, so updateChildProgramList knows whether to tell the play
        // screen about this result or stay silent for a prefetch.
        mIsAdvanceToRequest = isAdvance;
        if (data == null) {
            // -1 tells the play screen that no child list was loaded.
            updateChildProgramList(-1);
            return;
        }
        String url = data.getDetailUrl();
        if (StringUtil.isNull(url)) {
            updateChildProgramList(-1);
            return;
        }
        // usertoken stays a placeholder for getTokenUrl, and isPagination is filled with "0".
        String extend = "usertoken=%1$s&isPagination=%2$s&type=AndroidMobile";
        url = CommonUtil.getBaseFormatUrl(url, extend);
        url = String.format(url, "%s", "0");
        url = CommonUtil.getTokenUrl(url.trim());
        RetrofitClient.getInstance().cancel(SERIES_TAG);
        HttpRequest request = new HttpRequest.Builder()
                .tag(SERIES_TAG)
                .url(url)
                .build();
        request.get(String.class, new Listener<String>() {
            @Override
            public void onSuccess(String response) {
                if (mHandler != null) {
                    Message message = mHandler.obtainMessage();
                    message.what = DETAIL_REQUEST;
                    // The series video id travels in arg1, so the response handler can find the
                    // group entry and key the child list by it.
                    message.arg1 = data.getVideoId();
                    message.arg2 = type;
                    message.obj = response;
                    mHandler.sendMessage(message);
                }
            }

            @Override
            public void onError(Throwable e) {
                updateChildProgramList(-1);
            }
        });
    }

    /**
     * Looks one step ahead after each start so that the next item's children are cached. It does
     * nothing without a connection.
     */
    private void advanceToRequestSeries() {
        mIsAdvanceToRequest = false;
        if (!NetworkUtil.checkNetState(this)) {
            return;
        }
        int mGroupPlayerPosition = mProApplication.getCurrentGroupPlayerPosition();
        List<ProgramInfoData> mParentDatas = mProApplication.getGroupDataList();
        if (mParentDatas != null && mGroupPlayerPosition < mParentDatas.size() - 1) {
            // From a plain entry, it prefetches only when the next group entry is a series whose
            // children are not cached.
            if (mParentDatas.get(mGroupPlayerPosition).getType() == 2) {
                if (mParentDatas.get(mGroupPlayerPosition + 1).getType() == 1) {
                    ProgramInfoData data = mParentDatas.get(mGroupPlayerPosition + 1);
                    Map<Integer, List<ProgramInfoData>> mChildListMaps = mProApplication.getChildDataListMap();
                    if ((mChildListMaps == null || !mChildListMaps.containsKey(data.getVideoId()) ||
                            mChildListMaps.get(data.getVideoId()).size() <= 0)) {
                        requestSeriesProgram(data, true, REQUEST_NOT_PLAY);
                    }
                } else {
                    return;
                }
            } else {
                // From a series, it prefetches only when the current child is the last one and the
                // next group entry is a series without cached children.
                int mItemPlayerPosition = mProApplication.getCurrentPlayerPosition();
                Map<Integer, List<ProgramInfoData>> mChildListMaps = mProApplication.getChildDataListMap();
                List<ProgramInfoData> mChildList = mChildListMaps.get(mParentDatas.get(mGroupPlayerPosition).getVideoId());
                if (mChildList != null && mChildList.size() > 0) {
                    if (mItemPlayerPosition == mChildList.size() - 1) {
                        if (mParentDatas.get(mGroupPlayerPosition + 1).getType() == 1) {
                            ProgramInfoData data = mParentDatas.get(mGroupPlayerPosition + 1);
                            if (mChildListMaps == null || !mChildListMaps.containsKey(data.getVideoId()) ||
                                    mChildListMaps.get(data.getVideoId()).size() <= 0) {
                                requestSeriesProgram(data, true, REQUEST_NOT_PLAY);
                            }
                        } else {
                            return;
                        }
                    } else {
                        return;
                    }
                } else {
                    return;
                }
            }
        } else {
            // At the last group entry, or when no list exists, the next page is loaded and the
            // play screen is asked to redraw.
            mIsRefreshPlayList = true;
            loadProgramList();
        }
    }

    private void dealDetailInfoDatas(String response, int videoId, boolean isAutoPlay) {
        if (StringUtil.isNull(response)) {
            updateChildProgramList(-1);
            return;
        }

        // A videoId of 0 or less cannot match a group entry, so the response is rejected at once.
        if (videoId <= 0) {
            updateChildProgramList(-1);
            return;
        }
        DetailInfoDatas mDetailInfoDatas = JsonConverter.getDetailInfoData(response);
        if (mDetailInfoDatas != null && "0".equals(mDetailInfoDatas.getReturnCode())) {
            // Only responses of type "series" with a non-empty list are turned into children; all
            // other cases report -1.
            if (!("series").equals(mDetailInfoDatas.getType())) {
                updateChildProgramList(-1);
                return;
            }
            if (mDetailInfoDatas.getSeriesList() != null && mDetailInfoDatas.getSeriesList().getList() != null &&
                    mDetailInfoDatas.getSeriesList().getList().size() > 0) {
                List<SeriesList> mSeriesList = mDetailInfoDatas.getSeriesList().getList();
                // The series is found again by video id, because the list may have changed since
                // the request was sent.
                int groupPosition = getSeriesParentPosition(videoId);
                if (groupPosition < 0) {
                    updateChildProgramList(-1);
                    return;
                }
                ProgramInfoData tempParent = getSeriesParentData(groupPosition);
                List<ProgramInfoData> data = new ArrayList<>();
                for (int i = 0; i < mSeriesList.size(); i++) {
                    SeriesList seriesList = mSeriesList.get(i);
                    // Only media type 1 episodes are kept, matching the filter used for group
                    // pages.
                    if (seriesList.getMediaType() == 1) {
                        ProgramInfoData data1 = seriesListToProgramInfoData(tempParent, seriesList, mDetailInfoDatas);
                        if (data1 != null) {
                            data.add(data1);
                        }
                    }
                }
                if (data.size() > 0) {
                    Map<Integer, List<ProgramInfoData>> mChildListMaps = mProApplication.getChildDataListMap();
                    // The list is stored under the series video id, the key that
                    // getCurrentPlayData and playNext look it up with.
                    mChildListMaps.put(videoId, data);
                    mProApplication.setChildDataListMap(mChildListMaps);
                    if (isAutoPlay) {
                        // With auto play, the current position moves to the series' first child
                        // and playback starts. Otherwise only the play screen is told which series
                        // got children.
                        mProApplication.setCurrentGroupPlayerPosition(groupPosition);
                        mProApplication.setCurrentPlayerPosition(0);
                        updateAudioUiData(false);
                        getPlayUrlToPlay(NEXT_PLAY);
                    } else {
                        updateChildProgramList(videoId);
                    }
                } else {
                    updateChildProgramList(-1);
                }
            } else {
                updateChildProgramList(-1);
            }
        } else {
            updateChildProgramList(-1);
        }
    }

    /**
     * Linear search returning the first group index whose video id matches, or -1 when nothing
     * matches.
     */
    private int getSeriesParentPosition(int seriesId) {
        List<ProgramInfoData> mGroupList = mProApplication.getGroupDataList();
        if (mGroupList == null || mGroupList.size() <= 0) {
            return -1;
        }
        for (int i = 0; i < mGroupList.size(); i++) {
            if (seriesId == mGroupList.get(i).getVideoId()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns null for an out-of-range position; callers here pass an index just found by
     * getSeriesParentPosition.
     */
    private ProgramInfoData getSeriesParentData(int position) {
        List<ProgramInfoData> mGroupList = mProApplication.getGroupDataList();
        if (mGroupList == null || mGroupList.size() <= position) {
            return null;
        }
        return mGroupList.get(position);
    }

    private void updateChildProgramList(int seriesId) {
        // Prefetch results are not sent to the screen; the flag is cleared so the next requested
        // result is sent again.
        if (!mIsAdvanceToRequest) {
            if (mMessengerAudioPlayActivity != null) {
                Message msg = Message.obtain();
                msg.arg1 = seriesId;
                msg.what = UPDATE_CHILD_PROGRAM_LIST;
                try {
                    mMessengerAudioPlayActivity.send(msg);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        } else {
            mIsAdvanceToRequest = false;
        }
    }

    private void initDB(String parentName) {
        // Both branches open the same user-specific table, named from the stored user id, so the
        // parent name does not change the target.
        String userId = new IndexDB(getApplicationContext()).queryBykey("userId");
        if (getResources().getString(R.string.story).equals(parentName)) {
            mHistoryDB = new HistoryDB(this, "StoryHistory" + userId);
        } else {
            mHistoryDB = new HistoryDB(this, "StoryHistory" + userId);
        }
    }

    /**
     * 存入个人历史
     */
    private void saveToHistory(int groupPlayerPosition, int itemPlayerPosition) {
        ProgramInfoData playData = getCurrentPlayData(groupPlayerPosition, itemPlayerPosition);
        if (playData == null) {
            return;
        }
        // Items with getFree() 1 are never saved to history.
        if (playData.getFree() == 1) {
            return;
        }

        initDB(playData.getParentName());
        // A plain entry is saved once per video id: any older row is deleted and the new one
        // inserted, with the player's current position and duration in milliseconds.
        if (playData.getParentIsSeries() == 0) {
            if (mHistoryDB.isExistById(playData.getVideoId())) {
                mHistoryDB.deleteDataById(playData.getVideoId());
            }
            playData.setIsFromHistory(1);
            if (mMediaPlayer != null) {
                playData.setHistoryTime((int) Math.floor(mMediaPlayer.getCurrentPosition() * 1f));
                playData.setTotalTime((int) Math.floor(mMediaPlayer.getDuration() * 1f));
            }
            mHistoryDB.insertDatas(playData);
            updateMainActivityHistory(playData);
        } else {
            // A series child is saved in two tables. The episode goes into the series history
            // table, and a row for its whole series goes into the main history table.
            if (mSeriseHistoryDB == null) {
                String userId = new IndexDB(getApplicationContext()).queryBykey("userId");
                mSeriseHistoryDB = new HistoryDB(this, "AudioSeriesHistory" + userId);
            }
            if (mSeriseHistoryDB.isExistById(playData.getVideoId())) {
                mSeriseHistoryDB.deleteDataById(playData.getVideoId());
            }
            playData.setIsFromHistory(1);
            if (mMediaPlayer != null) {
                playData.setHistoryTime((int) Math.floor(mMediaPlayer.getCurrentPosition() * 1f));
                playData.setTotalTime((int) Math.floor(mMediaPlayer.getDuration() * 1f));
            }
            // Type 2 marks the episode row in the series table; the copy is then turned into a
            // type 1 row that carries the compilation id, name and image.
            playData.setType(2);
            mSeriseHistoryDB.insertDatas(playData);
            // The old row for the same series is replaced, so the main history keeps one entry per
            // series, pointing at the latest episode.
            if (mHistoryDB.isExistByCompilationId(playData.getCompilationId())) {
                mHistoryDB.deleteDataByCompilationId(playData.getCompilationId());
            }
            playData.setVideoId(playData.getCompilationId());
            playData.setVideoName(playData.getCompilationName());
            playData.setVideoImageUrl(playData.getCompilationImage());
            playData.setType(1);
            playData.setParentIsSeries(0);
            playData.setManuscriptUrl(null);
            mHistoryDB.insertDatas(playData);
            updateMainActivityHistory(playData);
        }

    }

    /**
     * 刷新历史记录
     */
    private void updateMainActivityHistory(ProgramInfoData programInfoData) {
        if (mMessengerMainActivity == null) {
            return;
        }
        Message message = Message.obtain();
        // obj carries the history type string; getHistoryType returns "Story" for any parent name.
        message.obj = getHistoryType(programInfoData.getParentName());
        message.what = UPDATE_MAINACTIVITY_HISTORY;
        try {
            mMessengerMainActivity.send(message);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    private String getHistoryType(String name) {
        String historyType = null;
        if (getResources().getString(R.string.story).equals(name)) {
            historyType = "Story";
        } else {
            historyType = "Story";
        }
        return historyType;
    }

    /**
     * Builds one playable child: its id, name and URLs come from the episode, and parent fields
     * and compilation id come from the series group entry.
     */
    private ProgramInfoData seriesListToProgramInfoData(ProgramInfoData tempParent, SeriesList seriesList, DetailInfoDatas detailInfoDatas) {
        if (seriesList == null) {
            return null;
        }
        ProgramInfoData programInfoData = new ProgramInfoData();
        programInfoData.setParentId(tempParent.getParentId());
        programInfoData.setParentName(tempParent.getParentName());
        programInfoData.setParentImageUrl(tempParent.getParentImageUrl());
        programInfoData.setVideoId(seriesList.getId());
        programInfoData.setVideoName(seriesList.getName());
        // An episode without its own image uses the series image.
        if (StringUtil.isNull(seriesList.getImage())) {
            programInfoData.setVideoImageUrl(tempParent.getVideoImageUrl());
        } else {
            programInfoData.setVideoImageUrl(seriesList.getImage());
        }
        programInfoData.setCompilationId(tempParent.getVideoId());
        programInfoData.setCompilationName(tempParent.getVideoName());
        programInfoData.setCompilationImage(tempParent.getCompilationImage());
        programInfoData.setType(2);
        programInfoData.setParentIsSeries(1);
        programInfoData.setMediaType(seriesList.getMediaType());
        programInfoData.setDetailUrl(tempParent.getDetailUrl());
        programInfoData.setRecommendImgUrl(tempParent.getRecommendImgUrl());
        programInfoData.setPlayCount(seriesList.getPlaycount());
        programInfoData.setTerminalStateUrl(seriesList.getTerminalStateUrl());
        programInfoData.setDuration(seriesList.getDuration());
        programInfoData.setLookatthetime(seriesList.getLookatthetime());
        programInfoData.setIsListener(seriesList.getIsListener());
        programInfoData.setManuscriptUrl(seriesList.getManuscriptUrl());
        List<Charge> charge = detailInfoDatas.getCharge();
        // Charge values are taken from the first charge entry of the series, so every episode gets
        // the same free flag, product id and price.
        if (charge != null && detailInfoDatas.getCharge().size() > 0) {
            programInfoData.setFree(detailInfoDatas.getCharge().get(0).getFree());
            programInfoData.setProductid(detailInfoDatas.getCharge().get(0).getProductid());
            programInfoData.setProductprice(detailInfoDatas.getCharge().get(0).getProductprice());
        }
        List<Mediacontents> mediacontents = seriesList.getMediacontents();
        if (mediacontents != null && mediacontents.size() > 0) {
            Mediacontents mediacontents1 = null;
            // The download URL is the first media entry with a non-empty play URL; none found
            // leaves it unset.
            for (int i = 0; i < mediacontents.size(); i++) {
                mediacontents1 = mediacontents.get(i);
                if (!StringUtil.isNull(mediacontents1.getPlayurl())) {
                    programInfoData.setDownloadUrl(mediacontents1.getPlayurl());
                    break;
                }
            }
        }
        return programInfoData;
    }

    /**
     * Turns one list page entry into a group entry. The parent id and name come from
     * initParentData, not from the entry.
     */
    private ProgramInfoData programListToProgramInfoData(ProgramList programList, String parentName, int parentId) {
        if (programList == null) {
            return null;
        }
        ProgramInfoData programInfoData = new ProgramInfoData();
        programInfoData.setParentId(parentId);
        programInfoData.setParentName(parentName);
        programInfoData.setParentImageUrl(null);

        // A type 1 entry is its own compilation, so its compilation id equals its video id and its
        // children are keyed by it. A type 2 entry gets compilation id 0, which isPlayFirst and
        // isPlayLast treat as a plain entry.
        if (programList.getType() == 1) {
            programInfoData.setCompilationId(programList.getId());
            programInfoData.setCompilationName(programList.getName());
            programInfoData.setCompilationImage(programList.getImageUrl());
            programInfoData.setVideoId(programList.getId());
            programInfoData.setVideoName(programList.getName());
            programInfoData.setVideoImageUrl(programList.getImageUrl());
        } else if (programList.getType() == 2) {
            programInfoData.setCompilationId(0);
            programInfoData.setCompilationName(null);
            programInfoData.setCompilationImage(null);
            programInfoData.setVideoId(programList.getId());
            programInfoData.setVideoName(programList.getName());
            programInfoData.setVideoImageUrl(programList.getImageUrl());
        }

        List<ImageList> imageList = programList.getImageList();
        if (imageList != null && imageList.size() > 0) {
            String recommendImgUrl = null;
            // The first image entry of type 4 supplies the recommend image; otherwise it stays
            // null.
            for (int i = 0; i < imageList.size(); i++) {
                if (imageList.get(i).getType() == 4) {
                    recommendImgUrl = imageList.get(i).getFileurl();
                    break;
                }
            }
            programInfoData.setRecommendImgUrl(recommendImgUrl);
        }

        if (programList.getCharge() != null && programList.getCharge().size() > 0) {
            programInfoData.setFree(programList.getCharge().get(0).getFree());
            programInfoData.setProductid(programList.getCharge().get(0).getProductid());
            programInfoData.setProductprice(programList.getCharge().get(0).getProductprice());
        }
        programInfoData.setParentIsSeries(0);
        programInfoData.setType(programList.getType());
        programInfoData.setMediaType(programList.getMediaType());
        programInfoData.setProgramListUrl(programList.getProgramListUrl());
        programInfoData.setDetailUrl(programList.getDetailUrl());
        programInfoData.setTerminalStateUrl(programList.getTerminalStateUrl());
        programInfoData.setDuration(programList.getDuration());
        programInfoData.setPlayCount(programList.getPlaycount());
        return programInfoData;
    }

    @Override
    public void onDestroy() {
        // Pending handler work is removed first and the handler set to null, so late network
        // callbacks find it null and post nothing to a released player.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        if (mMediaPlayer != null) {
            // The player is released and set to null; the null checks in the command handlers rely
            // on this.
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        if (myHandler != null) {
            myHandler.removeCallbacksAndMessages(null);
            myHandler = null;
        }

        // Stops the one-second progress ticker.
        if (mSubscriber != null && !mSubscriber.isUnsubscribed()) {
            mSubscriber.unsubscribe();
        }
        if (mNetworkType != null) {
            mNetworkType.unregisterNetworkRexeiver();
        }
        // Each request group is cancelled by its own tag, so no listener runs after the service is
        // gone.
        RetrofitClient.getInstance().cancel(TAG);
        RetrofitClient.getInstance().cancel(PROGRAM_LIST_TAG);
        RetrofitClient.getInstance().cancel(SERIES_TAG);
        super.onDestroy();
    }

    /**
     * 获取AAA登录码
     */
    private void doLoginCode() {
        // Requests a login code from the AAA server for the stored user. The code is used at once
        // by AAALogin; a failure ends the chain with the item not playing.
        ServersParam serversParam = ServersParam.getInstance();
        String loginCodeUrl = String.format("http://%1$s:%2$s/aaa/ott/getLoginCode?userid=%3$s",
                serversParam.getBaseURL(), serversParam.getAAAport(), serversParam.getUserId());
        // This also cancels any other TAG request still pending, such as lyrics.
        RetrofitClient.getInstance().cancel(TAG);
        HttpRequest loginCodeRequest = new HttpRequest.Builder()
                .tag(TAG)
                .url(loginCodeUrl)
                .build();
        loginCodeRequest.get(String.class, new Listener<String>() {
            @Override
            public void onSuccess(String response) {
                String loginCode = JsonConverter.getLoginCode(response);
                if (!StringUtil.isNull(loginCode)) {
                    AAALogin(loginCode);
                }
            }

            @Override
            public void onError(Throwable e) {

            }
        });
    }

    /**
     * 重新登录并更新用户令牌
     */
    private void AAALogin(String loginCode) {
        ServersParam serversParam = ServersParam.getInstance();
        // Eleven positional fields fill the login query; the user token comes back in the
        // response.
        String loginUrl = "http://%1$s:%2$s/aaa/ott/login?userid=%3$s&Authenticator=%4$s&software_type=%5$s&wifimac=%6$s" +
                "&softwareid=com.mimelor.listenxiaoyustory&appversion=%7$s&dataversion=%8$s&anonymouslogin=%9$d" +
                "&accountSource=%10$s&thirdPartAccount=%11$s&apptype=XiaoYuStory&type=AndroidMobile";
        String userId = serversParam.getUserId();
        String passWord = serversParam.getPassWord();
        String baseURL = serversParam.getBaseURL();
        String AAAport = serversParam.getAAAport();
        String software_type = "";
        String mac = NetworkUtil.getMac(getApplicationContext());
        String appVersion = ApkInfoUtil.getApkVersionName(this);
        // A missing MAC falls back to the last stored value, and a present MAC replaces the stored
        // value for later logins.
        if (mac == null) {
            mac = SpTools.getString(this, "macAddress", "00:00:00:00:00:00");
        } else {
            SpTools.setString(this, "macAddress", mac);
        }
        String dataVersion = serversParam.getDataVersion();
        int anonymouslogin = serversParam.getLoginWay();
        String accountSource = serversParam.getAccountSource();
        String thirdPartAccount = serversParam.getThirdPartAccount();
        String sloginUrl = String.format(loginUrl, baseURL, AAAport, userId,
                AuthenticatorUtil.getAuthenticationString(getApplicationContext(), userId, passWord, loginCode), software_type, mac,
                appVersion, dataVersion, anonymouslogin, accountSource, thirdPartAccount);
        HttpRequest request = new HttpRequest.Builder().tag(TAG).url(sloginUrl).build();
        request.get(String.class, new Listener<String>() {
            @Override
            public void onSuccess(String response) {
                AAAReturnDatas aaaReturnDatas = JsonConverter.getAAAData(response);
                // Only return code "0" updates the shared user token.
                if (aaaReturnDatas != null && aaaReturnDatas.getReturnCode().equals("0")) {
                    serversParam.setUserToken(aaaReturnDatas.getUsertoken());
                }
                // The current item is retried 100 ms later even when login failed, so the play URL
                // request runs again with whatever token is stored.
                if (mHandler != null) {
                    mHandler.sendEmptyMessageDelayed(RETRY_GET_PLAY_URL_TO_PLAY, 100);
                }
            }

            @Override
            public void onError(Throwable e) {

            }
        });
    }
}
