/*
 * Hosts the app's home screen. It builds a bottom menu from the category list in the launching
 * intent, adds a fixed "mine" entry, and switches between a story fragment and a personal-center
 * fragment in one container by hiding and showing them. On create it starts the EPG heartbeat
 * service, registers a per-minute time-tick receiver for rest-time and timed-stop checks, queues
 * delayed profile uploads through mHandler, resets unfinished audio downloads on a worker thread
 * and checks for an upgrade. Playback goes through a bound AudioPlayerService: on connect the
 * activity hands over its own reply Messenger and then gets play-state and history messages back,
 * while EventBus events start, stop or inform the service. onDestroy undoes the registrations,
 * stops the services and records usage times.
 */
package com.mimelor.listenxiaoyustory.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.common.commontool.util.ApkInfoUtil;
import com.common.commontool.util.DensityUtil;
import com.common.commontool.util.FilePathUtil;
import com.common.commontool.util.FileUtils;
import com.common.commontool.util.LogU;
import com.common.commontool.util.NetworkUtil;
import com.common.commontool.util.SpTools;
import com.common.commontool.util.StringUtil;
import com.mimelor.listenxiaoyustory.BaseActivity;
import com.mimelor.listenxiaoyustory.ProApplication;
import com.mimelor.listenxiaoyustory.R;
import com.mimelor.listenxiaoyustory.common.Constants;
import com.mimelor.listenxiaoyustory.common.ServersParam;
import com.mimelor.listenxiaoyustory.common.WeakHandler;
import com.mimelor.listenxiaoyustory.datas.CategoryDatas;
import com.mimelor.listenxiaoyustory.datas.HomeMenuDatas;
import com.mimelor.listenxiaoyustory.datas.ProgramInfoData;
import com.mimelor.listenxiaoyustory.datas.login.CustomerInfoData;
import com.mimelor.listenxiaoyustory.datas.register.ResponseUserInfo;
import com.mimelor.listenxiaoyustory.fragment.BaseFragment;
import com.mimelor.listenxiaoyustory.fragment.BaseProgramFragment;
import com.mimelor.listenxiaoyustory.fragment.MyFragment;
import com.mimelor.listenxiaoyustory.fragment.StoryFragment;
import com.mimelor.listenxiaoyustory.localdb.DownLoadDB;
import com.mimelor.listenxiaoyustory.localdb.IndexDB;
import com.mimelor.listenxiaoyustory.service.AudioPlayerService;
import com.mimelor.listenxiaoyustory.service.DownloadService;
import com.mimelor.listenxiaoyustory.service.EPGHeartService;
import com.mimelor.listenxiaoyustory.service.ServiceValid;
import com.mimelor.listenxiaoyustory.tools.MsgEventBus;
import com.mimelor.listenxiaoyustory.util.CommonUtil;
import com.mimelor.listenxiaoyustory.util.SettingUtil;
import com.mimelor.listenxiaoyustory.util.StatusUtil;
import com.mimelor.listenxiaoyustory.widget.GoTopImage;
import com.mimelor.listenxiaoyustory.widget.ImageText;
import com.mimelor.listenxiaoyustory.widget.UpdateDialogFragment;
import com.mimelor.retrofit.HttpRequest;
import com.mimelor.retrofit.interfaces.Listener;
import com.upgrade.api.UpgradeApi;
import com.upgrade.api.UpgradePackageInfo;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Implementing Constants lets the Messenger and message codes below (MOBILE_NET_CHANGE,
 * MAIN_ACTIVITY, TIMER_TO_PAUSE_PLAY and others) be used without qualification.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, Constants {
    public static final String TAG = "MainActivity";

    /**
     * 按两次back键退出倒计时
     */
    private long mLongBackPressed = 0;
    /**
     * Width of the double-back exit window in milliseconds, compared against mLongBackPressed in
     * doubleClickToExit.
     */
    private static final int TIME_INTERVAL = 2000;

    /**
     * 个人中心提交的用户基本信息
     */
    public static final String CUSTOMER_INFO_DATA_KEY = "customerInfoData";

    /**
     * 全局application
     */
    private ProApplication mProApplication = null;

    /**
     * 首页搜索图标
     */
    private ImageView mSearchImg = null;

    /**
     * 主页
     */
    private ImageText mStroyImgText = null;

    /**
     * 控制播放图标
     */
    private ImageView mPlayImg = null;

    /**
     * 个人中心
     */
    private ImageText mMyImgText = null;

    /**
     * 底部菜单布局
     */
    private LinearLayout mButtomLayout = null;

    /**
     * 当前前端的Fragment
     */
    private Fragment mFrontFragment = null;

    /**
     * 新版本提示
     */
    private ImageView mNewVerTips = null;

    /**
     * 底部大菜单列表
     */
    public static final String HOME_MENU_KEY = "home_menu";
    /**
     * Built by initHomeMenuData. Index 0 is read as the story menu and the last index as "mine",
     * because "mine" is always appended last.
     */
    private List<HomeMenuDatas> mHomeMeneList = null;

    /**
     * 个人中心提交拍照裁剪过的用户基本信息
     */
    public static final String IS_SUBMIT_AVATAR = "isSubmitAvatar";
    public static final String IS_SUBMIT_USER_INFO = "isSubmitUserInfo";
    /**
     * What-codes handled by mCallback. Together with DOWNLOAD_THIRD_PIC (60) and
     * RESET_AUDIO_DOWNLOAD (63) they must stay distinct, since the switch tells them apart only by
     * value.
     */
    private static final int SUBMIT_USER_INFO = 61;
    private static final int SUBMIT_USER_INFO_AVATAR = 62;
    /**
     * Read from the intent in initData. It is null when the extra is absent, and both submit
     * methods then return without sending anything.
     */
    private CustomerInfoData mCustomerInfoData = null;

    /**
     * 返回顶部按钮
     */
    private GoTopImage mTop = null;

    /**
     * Service通信对象
     */
    private Messenger mAudioServiceMessenger = null;
    /**
     * Holds the result of bindService. startAudioPlayService only binds while it is false, and
     * stopAudioPlayService only unbinds while it is true.
     */
    private boolean mIsBound = false;

    /**
     * 是否已经‘X’掉了休息dialogActivity
     */
    private boolean mIsExitRest = false;

    /**
     * 是否已经拍照裁剪过的用户基本信息
     */
    private boolean mIsSubmitAvatar = false;
    /**
     * If both flags are set, onCreate takes the avatar path only. That path still sends the
     * nickname, birthday and sex along with the picture.
     */
    private boolean mIsSubmitUserInfo = false;

    /**
     * Created in initData around mCallback. All delayed profile work and the download reset are
     * posted through it.
     */
    private WeakHandler mHandler = null;
    private static final int DOWNLOAD_THIRD_PIC = 60;
    private static final int RESET_AUDIO_DOWNLOAD = 63;

    /**
     * Loaded in initView. The reply Messenger starts it on the play icon when the service reports
     * playing and clears it otherwise.
     */
    private Animation mAnimation = null;

    @Override
    protected final int setLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initFragment below touches mSearchImg and mTop, so those views must already have been
        // looked up by initView when this runs.
        mTag = TAG;

        // Enables onEventMainThread for MsgEventBus posts. onDestroy unregisters it, so the pair
        // must stay balanced.
        EventBus.getDefault().register(this);

        // 重置移动网络提醒标志
        SpTools.setBoolean(this, "mobileNetSwitchOnece", false);

        // 创建首页底部菜单数据和菜单UI
        initHomeMenuData();
        initHomeMenuUi();

        // 首页默认只添加/显示[小鱼故事]frament
        if (mHomeMeneList != null) {
            // After initHomeMenuData the list is never empty, because "mine" is always added. For
            // example, with no menu extra the list is just [mine], so initFragment("mine") shows
            // MyFragment first.
            if (mHomeMeneList.size() > 0) {
                initFragment(mHomeMeneList.get(0).getCode());
            }
        }

        // 黑屏提醒模块---用户登录、解锁屏、开机黑屏设置
        SettingUtil.setBeginUseTime(mContext);
        SettingUtil.finishToOpenApkTime(mContext);

        // 黑屏提醒模块---开机判断是否到达休息时间
        boolean isRest = SettingUtil.isRestTime(this);
        // When rest time has already been reached at launch, gotoRestDialogActivity runs. Its
        // pause message is dropped at this point because the audio service is not bound yet.
        if (isRest) {
            gotoRestDialogActivity();
        }

        // Started, not bound. onDestroy stops it only if ServiceValid reports it running.
        startUpdateHeart();

        // 注册时间广播接收者
        registerBroadcast();

        if (mHandler != null) {
            // The avatar path goes DOWNLOAD_THIRD_PIC → DownloadTask → SUBMIT_USER_INFO_AVATAR →
            // upload. The plain path sends SUBMIT_USER_INFO directly. Both wait 1000 ms before
            // starting.
            if (mIsSubmitAvatar) {
                // 提交下载第三方图片
                mHandler.sendEmptyMessageDelayed(DOWNLOAD_THIRD_PIC, 1000);
            } else if (mIsSubmitUserInfo) {
                // 提交个人中心用户基本信息
                mHandler.sendEmptyMessageDelayed(SUBMIT_USER_INFO, 1000);
            }
            // 开始重置音频下载数据
            mHandler.sendEmptyMessage(RESET_AUDIO_DOWNLOAD);
        }

        // 检查系统升级
        checkUpdate();
    }

    @Override
    protected final void initData() {
        // Runs the extra reads and resets. mHandler is built here because onCreate posts to it
        // later.
        super.initData();
        mProApplication = ProApplication.getInstance();
        mHandler = new WeakHandler(mCallback);
        mCustomerInfoData = (CustomerInfoData) getIntent().getSerializableExtra(CUSTOMER_INFO_DATA_KEY);
        mIsSubmitAvatar = getIntent().getBooleanExtra(IS_SUBMIT_AVATAR, false);
        mIsSubmitUserInfo = getIntent().getBooleanExtra(IS_SUBMIT_USER_INFO, false);

        // Clears the application's playback position and playlists. Until another screen fills the
        // group list again, playClick only shows the empty-playlist toast.
        mProApplication.setCurrentPlayerPosition(0);
        mProApplication.setCurrentGroupPlayerPosition(0);
        mProApplication.setChildDataListMap(null);
        mProApplication.setGroupDataList(null);
        mProApplication.setPlayGroupVideoInfoData(null);
    }

    @Override
    protected final void initView() {
        super.initView();
        mSearchImg = (ImageView) findViewById(R.id.iv_search_icon);
        mStroyImgText = (ImageText) findViewById(R.id.btn_Story);
        mPlayImg = (ImageView) findViewById(R.id.btn_play);
        mMyImgText = (ImageText) findViewById(R.id.btn_my);

        mButtomLayout = (LinearLayout) findViewById(R.id.main_buttom_layout);
        mMyImgText = (ImageText) findViewById(R.id.btn_my);
        mButtomLayout = (LinearLayout) findViewById(R.id.main_buttom_layout);

        mTop = (GoTopImage) findViewById(R.id.goto_top);

        mNewVerTips = (ImageView) findViewById(R.id.iv_new_ver);

        // Starts with the static play icon. Rotation begins only when the service reports that it
        // is playing.
        mPlayImg.setImageResource(R.mipmap.home_icon_play);

        mAnimation = AnimationUtils.loadAnimation(this, R.anim.main_play_img_rotate);
        // A linear interpolator keeps the icon turning at a constant speed instead of easing in
        // and out on each cycle.
        LinearInterpolator lin = new LinearInterpolator();
        mAnimation.setInterpolator(lin);

        // The params are RelativeLayout params, so mSearchImg's parent must be a RelativeLayout.
        // Only the left and top margins are set below.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        int statusBarHeight = StatusUtil.getStatusBarHeight(this);
        // The check is strictly greater-than, so KITKAT itself takes the else branch with a fixed
        // top margin and no status-bar height.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            // 高于KITKAT版本时，需要加上状态栏高度
            layoutParams.setMargins(DensityUtil.dpTopx(this, 20f), statusBarHeight + DensityUtil.dpTopx(this, 10f),
                    0, 0);
        } else {
            layoutParams.setMargins(DensityUtil.dpTopx(this, 20f), DensityUtil.dpTopx(this, 20f), 0, 0);
        }

        mSearchImg.setLayoutParams(layoutParams);
    }

    @Override
    protected final void setListener() {
        super.setListener();
        // All four views route to onClick, which tells them apart by view id.
        mSearchImg.setOnClickListener(this);
        mStroyImgText.setOnClickListener(this);
        mMyImgText.setOnClickListener(this);
        mPlayImg.setOnClickListener(this);
    }

    /**
     * 设置菜单Logo
     *
     * @param menuCode
     * @return
     */
    @SuppressLint("DefaultLocale")
    private int[] getMenuLogo(String menuCode) {
        // Returns {normal, selected} drawable ids. Null, empty and unknown codes fall back to the
        // story icons, and the code is trimmed first, so " mine " still gets the "my" icons.
        int[] logo = new int[2];
        if (menuCode == null || TextUtils.isEmpty(menuCode)) {
            logo[0] = R.mipmap.icon_story_normal;
            logo[1] = R.mipmap.icon_story_sel;

            return logo;
        }

        menuCode = menuCode.trim();

        if ("xiaoyugushi".equals(menuCode)) {
            // 小鱼故事
            logo[0] = R.mipmap.icon_story_normal;
            logo[1] = R.mipmap.icon_story_sel;
        } else if ("mine".equals(menuCode)) {
            // 我的
            logo[0] = R.mipmap.icon_my_normal;
            logo[1] = R.mipmap.icon_my_sel;
        } else {
            logo[0] = R.mipmap.icon_story_normal;
            logo[1] = R.mipmap.icon_story_sel;
        }

        return logo;
    }

    /**
     * 启动EPG心跳服务
     */
    private void startUpdateHeart() {
        Intent heartIntent = new Intent(this, EPGHeartService.class);
        startService(heartIntent);
    }

    /**
     * 获取大菜单数据，这里包括加上“我的”菜单项
     */
    private void initHomeMenuData() {
        // Only categories whose code is exactly "xiaoyugushi" are kept, in intent order, and other
        // categories are dropped. Unlike getMenuLogo, this comparison does not trim.
        mHomeMeneList = new ArrayList<HomeMenuDatas>();
        @SuppressWarnings("unchecked")
        List<CategoryDatas> meneList = (List<CategoryDatas>) getIntent().getSerializableExtra(HOME_MENU_KEY);
        if (meneList != null) {
            for (int i = 0; i < meneList.size(); i++) {
                CategoryDatas categoryDatas = meneList.get(i);
                if ("xiaoyugushi".equals(categoryDatas.getCode())) {
                    HomeMenuDatas homeMenu = new HomeMenuDatas();
                    homeMenu.setId(categoryDatas.getId());
                    homeMenu.setName(categoryDatas.getName());
                    homeMenu.setCode(categoryDatas.getCode());
                    homeMenu.setSubCategoryUrl(categoryDatas.getSubCategoryUrl());
                    homeMenu.setProgramListUrl(categoryDatas.getProgramListUrl());
                    homeMenu.setPoster(categoryDatas.getPoster());
                    homeMenu.setLogo(categoryDatas.getLogo());
                    homeMenu.setHpbcUrl(categoryDatas.getHpbcUrl());
                    // getMenuLogo is called once per slot: element 0 becomes the unselected logo
                    // and element 1 the focused logo.
                    homeMenu.setDefaultLogo(getMenuLogo(categoryDatas.getCode())[0]);
                    homeMenu.setFocusLogo(getMenuLogo(categoryDatas.getCode())[1]);
                    homeMenu.setGetMoreUrl(categoryDatas.getGetMoreUrl());
                    homeMenu.setProgramsAnDepisodesUrl(categoryDatas.getProgramsAnDepisodesUrl());

                    mHomeMeneList.add(homeMenu);
                }
            }

            // Published only when the intent carried a list. This happens before "mine" is
            // appended below.
            ServersParam.getInstance().setHomeMenuList(mHomeMeneList);
        }

        // 手动添加[我的]
        HomeMenuDatas myMenu = new HomeMenuDatas();
        myMenu.setName(getResources().getString(R.string.my));
        myMenu.setCode("mine");
        myMenu.setDefaultLogo(getMenuLogo("mine")[0]);
        myMenu.setFocusLogo(getMenuLogo("mine")[1]);
        mHomeMeneList.add(myMenu);
    }

    /**
     * 初始化菜单UI
     */
    private void initHomeMenuUi() {
        // The first pass gives the story button entry 0 with its focused logo. The second pass
        // fills the my button from entry 1 and returns, so entries after index 1 never reach the
        // UI. With a list of [mine] only, the story button shows the "mine" name and icon, and the
        // my button is left as laid out.
        if (mHomeMeneList != null) {
            for (int i = 0; i < mHomeMeneList.size(); i++) {
                if (i == 0) {
                    mStroyImgText.setText(mHomeMeneList.get(0).getName());
                    mStroyImgText.setImage(mHomeMeneList.get(0).getFocusLogo());
                } else {
                    // 默认只有2个菜单：[小鱼故事]和[我的]，我的只有1个，故直接写死
                    mMyImgText.setText(mHomeMeneList.get(1).getName());
                    mMyImgText.setImage(mHomeMeneList.get(1).getDefaultLogo());
                    return;
                }
            }
        }
    }

    /**
     * 切换菜单Logo
     */
    @SuppressLint("DefaultLocale")
    private void resetMenuLogo(String code) {
        // A Java switch on a null String throws NullPointerException, so the code must be
        // non-null; any other code changes nothing. The "xiaoyugushi" case reads index 1, so it
        // needs at least two entries.
        switch (code) {
            case "xiaoyugushi":
                mStroyImgText.setImage(mHomeMeneList.get(0).getFocusLogo());
                mMyImgText.setImage(mHomeMeneList.get(1).getDefaultLogo());
                break;
            case "mine":
                mStroyImgText.setImage(mHomeMeneList.get(0).getDefaultLogo());
                mMyImgText.setImage(mHomeMeneList.get(mHomeMeneList.size() - 1).getFocusLogo());
                break;
        }
    }

    /**
     * 加载首页初始Fragment，根据具体的菜单进行加载
     *
     * @param code
     */
    @SuppressLint("DefaultLocale")
    private void initFragment(String code) {
        // The fragment is added, not replaced, so addOrHideFragment can later hide it and show
        // another. An unknown code adds nothing and leaves mFrontFragment null.
        BaseProgramFragment fragment = null;
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        switch (code) {
            case "xiaoyugushi":
                // 默认进入首页的初始化加载
                mSearchImg.setVisibility(View.VISIBLE);
                fragment = new StoryFragment();
                ((StoryFragment) fragment).initFragmentDatas(mHomeMeneList.get(0));
                ft.add(R.id.fragment_content, fragment, StoryFragment.TAG);
                break;
            case "mine":
                fragment = new MyFragment();
                mSearchImg.setVisibility(View.GONE);
                mTop.setVisibility(View.GONE);
                ((MyFragment) fragment).initFragmentDatas(mHomeMeneList.get(mHomeMeneList.size() - 1));
                ft.add(R.id.fragment_content, fragment, MyFragment.TAG);
                break;
        }

        // 设置主页图标
        resetMenuLogo(code);

        // commitAllowingStateLoss does not throw if the activity state has already been saved, but
        // the transaction may then be lost on restore.
        ft.commitAllowingStateLoss();
        // Tracks the visible fragment. addOrHideFragment hides this one before showing or adding
        // the next.
        mFrontFragment = fragment;
    }

    /**
     * 通过点击底部菜单后动态加载Fragment或显示
     *
     * @param fragmentTag
     */
    private void addOrHideFragment(String fragmentTag, int position) {
        // Any tab switch hides the go-to-top button, whatever was showing before.
        if (mTop.isShown()) {
            mTop.setVisibility(View.GONE);
        }

        // 显示被隐藏的或新加入一个
        String action = null;
        // The tag is resolved from the display name compared with string resources. If a
        // server-supplied name differs from R.string.story or R.string.my, the menu code at
        // position decides the tag.
        if (fragmentTag != null && !TextUtils.isEmpty(fragmentTag)) {
            fragmentTag = fragmentTag.trim();
            if (fragmentTag.equals(getResources().getString(R.string.story).trim())) {
                action = StoryFragment.TAG;
            } else if (fragmentTag.equals(getResources().getString(R.string.my).trim())) {
                action = MyFragment.TAG;
            }
        }
        // For example, the story button passes entry 0's name. If that name equals the
        // R.string.story text, action is StoryFragment.TAG; otherwise entry 0's code "xiaoyugushi"
        // gives the same tag.
        if (action == null) {
            String code = mHomeMeneList.get(position).getCode();
            if ("xiaoyugushi".equals(code)) {
                action = StoryFragment.TAG;
            } else if ("mine".equals(code)) {
                action = MyFragment.TAG;
            }
        }

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Every menu code in the list maps to a tag, so a fragment is found or created here.
        Fragment mFragment = getSupportFragmentManager().findFragmentByTag(action);

        // The first visit to a tab creates and adds its fragment. Later visits only hide and show,
        // so each fragment keeps its state between switches.
        if (mFragment == null) {
            if (StoryFragment.TAG.equals(action)) {
                mFragment = new StoryFragment();
                ((StoryFragment) mFragment).initFragmentDatas(mHomeMeneList.get(position));
            } else if (MyFragment.TAG.equals(action)) {
                mFragment = new MyFragment();
                ((MyFragment) mFragment).initFragmentDatas(mHomeMeneList.get(position));
            }

            // hide(mFrontFragment) needs a non-null current fragment, which initFragment supplied
            // in onCreate.
            ft.hide(mFrontFragment).add(R.id.fragment_content, mFragment, action);
            ft.commitAllowingStateLoss();
        } else {
            // Tapping the tab that is already showing returns before the transaction is used and
            // before mFrontFragment changes.
            if (mFragment == mFrontFragment) {
                return;
            }

            ft.hide(mFrontFragment).show(mFragment);
            ft.commitAllowingStateLoss();
        }

        mFrontFragment = mFragment;
    }

    /**
     * 触摸事件分发
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Each touch is offered to a BaseFragment front fragment first. Its result is ignored, so
        // normal dispatch always follows and the fragment cannot consume the event here.
        if (null != mFrontFragment && mFrontFragment instanceof BaseFragment) {
            ((BaseFragment) mFrontFragment).dealTouchEvent(event);
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * 提交个人中心信息到服务器
     */
    private void submitCustomerInfoToServer() {
        // Each precondition fails silently: no network, no customer data, an empty update URL or
        // an empty token URL all end the method without a message to the user.
        boolean netState = NetworkUtil.checkNetState(this);
        if (!netState) {
            return;
        }

        if (mCustomerInfoData == null) {
            return;
        }

        String url = mCustomerInfoData.getUpdateCustomerAccountInfoUrl();
        if (StringUtil.isNull(url)) {
            return;
        }

        // 获取提交的用户基本信息内容
        int sex = mCustomerInfoData.getSex();
        String nickname = mCustomerInfoData.getNickname();
        String birthday = mCustomerInfoData.getBirthday();

        // 更新用户信息请求封装
        String httpUrl = CommonUtil.getBaseFormatUrl(url, "usertoken=%1$s&type=AndroidMobile");
        LogU.e("httpUrl:" + httpUrl);
        String requestUrl = CommonUtil.getTokenUrl(httpUrl);
        if (StringUtil.isNull(requestUrl)) {
            return;
        }

        // customername and nickname both carry the nickname. sex is sent as its decimal string, so
        // 1 becomes "1".
        new HttpRequest.Builder().url(requestUrl).param("customername", nickname).param("nickname", nickname)
                .param("birthday", birthday).param("sex", String.valueOf(sex)).build().postForm(String.class, new Listener<String>() {
            // Both callbacks are empty, so a failed or successful post has no visible effect and
            // is not retried.
            @Override
            public void onError(Throwable throwable) {
            }

            @Override
            public void onSuccess(String result) {
            }
        });
    }

    /**
     * 提交个人中心的用户信息和用户头像到服务器
     *
     * @param bitmapFile 用户头像File
     */
    private void submitUserMsgAndAvatar(File bitmapFile) {
        // Same checks and form fields as submitCustomerInfoToServer, plus a file check. bitmapFile
        // is null when saveBitmap failed, and the method then stops here.
        boolean netState = NetworkUtil.checkNetState(this);
        if (!netState) {
            return;
        }

        if (bitmapFile == null || !bitmapFile.exists()) {
            return;
        }

        if (mCustomerInfoData == null) {
            return;
        }

        String url = mCustomerInfoData.getUpdateCustomerAccountInfoUrl();
        if (StringUtil.isNull(url)) {
            return;
        }

        // 获取提交的用户基本信息内容
        int sex = mCustomerInfoData.getSex();
        String nickname = mCustomerInfoData.getNickname();
        String birthday = mCustomerInfoData.getBirthday();

        // 更新用户信息请求封装
        String httpUrl = CommonUtil.getBaseFormatUrl(url, "usertoken=%1$s&type=AndroidMobile");
        String requestUrl = CommonUtil.getTokenUrl(httpUrl);
        if (StringUtil.isNull(requestUrl)) {
            return;
        }

        new HttpRequest.Builder().url(requestUrl).param("customername", nickname).param("nickname", nickname)
                .param("birthday", birthday).param("sex", String.valueOf(sex)).build()
                .uploadFile("avatar", bitmapFile, ResponseUserInfo.class, new Listener<ResponseUserInfo>() {

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onSuccess(ResponseUserInfo result) {
                    }
                });
    }

    /**
     * 统一的消息响应处理
     */
    private Handler.Callback mCallback = new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            if (mHandler == null) {
                return true;
            }

            switch (msg.what) {
                case DOWNLOAD_THIRD_PIC:
                    // 下载第三方图片
                    if (!(mCustomerInfoData == null || StringUtil.isNull(mCustomerInfoData.getAvatar()))) {
                        new DownloadTask().execute(mCustomerInfoData.getAvatar());
                    }
                    break;
                case SUBMIT_USER_INFO:
                    // 只提交个人中心的用户基本信息
                    submitCustomerInfoToServer();
                    break;
                case SUBMIT_USER_INFO_AVATAR:
                    // Set by DownloadTask.onPostExecute. It can be null if saving the bitmap
                    // failed, which submitUserMsgAndAvatar checks.
                    File bitmapFile = (File) msg.obj;
                    // 提交用户信息和头像到服务器
                    submitUserMsgAndAvatar(bitmapFile);
                    break;
                case RESET_AUDIO_DOWNLOAD:
                    // The database and file work runs on a new thread on each message. onCreate
                    // sends this message once per launch.
                    new SetAudioDownloadThread().start();
                    break;
            }

            return false;
        }
    };

    /**
     * 异步下载第三方头像图片
     *
     * @return
     */
    @SuppressLint("StaticFieldLeak")
    class DownloadTask extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(String... params) {
            if (params == null) {
                return null;
            }

            // A null array, an empty array or an empty first URL all yield null, so onPostExecute
            // skips the upload. Only params[0] is used.
            if (params.length <= 0) {
                return null;
            }

            String urlPic = params[0];
            if (urlPic == null || TextUtils.isEmpty(urlPic)) {
                return null;
            }

            // A new client for each call performs a blocking request, which is allowed here
            // because doInBackground runs off the main thread.
            OkHttpClient client = new OkHttpClient();

            try {
                Request request = new Request.Builder().url(urlPic).build();
                Response response = client.newCall(request).execute();
                if (response != null) {
                    InputStream inputStream = response.body().byteStream();
                    if (inputStream != null) {
                        // 获取Bitmap
                        Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                        inputStream.close();
                        return bitmap;
                    }
                }
            } catch (IOException e) {
                // Only IOException is caught. The task then returns null.
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            if (result != null) {
                // 将Bitmap保存到本地内在
                File bitmapFile = saveBitmap(result);
                if (mHandler != null) {
                    Message msg = mHandler.obtainMessage();
                    msg.what = SUBMIT_USER_INFO_AVATAR;
                    msg.obj = bitmapFile;
                    mHandler.sendMessage(msg);
                }
            }
        }
    }

    /**
     * 保存Bitmap位图
     *
     * @param bitmap
     * @return
     */
    private File saveBitmap(Bitmap bitmap) {
        // Always writes to <dir>/thirdlogin/third.jpg, overwriting the previous picture at full
        // JPEG quality (100). Any exception while writing returns null.
        String storageBasePath = null;
        String bitmapFileDir = FilePathUtil.getInstallPackageDir(this);
        if (StringUtil.isNull(bitmapFileDir)) {
            bitmapFileDir = "data/data/com.mimelor.listenxiaoyustory";
        }

        storageBasePath = bitmapFileDir + "/thirdlogin/";
        File file = new File(storageBasePath);
        if (!file.exists()) {
            // The mkdirs result is not checked. If the folder cannot be made, opening the stream
            // throws and the method returns null.
            file.mkdirs();
        }

        String fileName = "third.jpg";
        String filePath = storageBasePath + fileName;

        try {
            file = new File(filePath);
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();

            return file;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public void onClick(View v) {
        // The my button works on the last menu entry and the story button on entry 0. Search is
        // visible only on the story tab.
        switch (v.getId()) {
            case R.id.iv_search_icon:
                enterSearchActivity();
                break;
            case R.id.btn_my:
                resetMenuLogo(mHomeMeneList.get(mHomeMeneList.size() - 1).getCode());
                // Passing size-1 as the position makes addOrHideFragment's code fallback read the
                // "mine" entry.
                addOrHideFragment(mHomeMeneList.get(mHomeMeneList.size() - 1).getName(), mHomeMeneList.size() - 1);
                mSearchImg.setVisibility(View.GONE);
                mTop.setVisibility(View.GONE);
                break;
            case R.id.btn_Story:
                addOrHideFragment(mHomeMeneList.get(0).getName(), 0);
                resetMenuLogo(mHomeMeneList.get(0).getCode());
                mSearchImg.setVisibility(View.VISIBLE);
                break;
            case R.id.btn_play:
                playClick();
                break;
        }
    }

    /**
     * 进入搜索界面
     */
    private void enterSearchActivity() {
        // Needs a front fragment and a network, or it returns. Since getMenuCode gives
        // "xiaoyugushi" for any front fragment, search opens with the story menu. If the intent
        // had no story category, getHomeMenuDatas returns null and nothing opens.
        if (mFrontFragment == null) {
            return;
        }

        boolean isConn = NetworkUtil.checkNetState(this);
        if (!isConn) {
            mToast.ShowToast(R.string.network_invalid);
            return;
        }

        String code = getMenuCode();
        HomeMenuDatas menu = getHomeMenuDatas(code);
        if (menu != null) {
            Intent intent = new Intent();

            intent.setClass(this, SearchActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("homeMenuData", menu);
            intent.putExtras(bundle);

            startActivity(intent);
        }
    }

    /**
     * 获取当前前台Fragment对应的大菜单code
     *
     * @return
     */
    private String getMenuCode() {
        if (mFrontFragment == null) {
            return null;
        }

        // Any non-null front fragment, including MyFragment, yields "xiaoyugushi"; the instanceof
        // check below leaves the value unchanged.
        String code = "xiaoyugushi";

        if (mFrontFragment instanceof StoryFragment) {
            code = "xiaoyugushi";
        }

        return code;
    }

    /**
     * 根据大菜单的code获取大菜单对象信息
     *
     * @param code
     * @return
     */
    private HomeMenuDatas getHomeMenuDatas(String code) {
        // Linear search that returns the first entry whose code matches exactly. A null code or an
        // empty list gives null.
        if (code == null) {
            return null;
        }

        if (mHomeMeneList == null || mHomeMeneList.size() <= 0) {
            return null;
        }

        for (int i = 0; i < mHomeMeneList.size(); i++) {
            if (code.equals(mHomeMeneList.get(i).getCode())) {
                return mHomeMeneList.get(i);
            }
        }

        return null;
    }

    /**
     * 控制音频播放图标点击
     */
    private void playClick() {
        // initData clears the group list, so this toast shows until a playlist has been set on the
        // application.
        if (mProApplication.getGroupDataList() == null || mProApplication.getGroupDataList().size() <= 0) {
            String toastMsg = getResources().getString(R.string.empty_playlist);
            mToast.ShowToast(toastMsg);
            return;
        }

        Intent playIntent = new Intent(this, AudioPlayerActivity.class);
        // Checked before startAudioPlayService below, so the flag reflects whether the service was
        // running before this click.
        boolean isRunning = ServiceValid.isServiceWork(this, "com.mimelor.listenxiaoyustory.service.AudioPlayerService");
        if (!isRunning) {
            playIntent.putExtra("enterToPley", false);
        } else {
            playIntent.putExtra("enterToPley", true);
        }

        // 启动后台音频服务
        startAudioPlayService();

        // 显示付费布局
        playIntent.putExtra("isShowPayLayoutKey", true);
        startActivity(playIntent);
    }

    /**
     * Eventbus收发消息
     */
    public void onEventMainThread(MsgEventBus event) {
        if (null == event)
            return;
        switch (event.getType()) {
            case "startAudioPlayerService":
                // 开启后台音频播
                startAudioPlayService();
                break;
            case "stopAudioPlayerService":
                // 解绑关闭后台的音频服务
                stopAudioPlayService();
                break;
            case "netTypeChange":
                // 网络切换广播信息通知后台服务更新类型

                boolean mblNetFlag = false;
                // The flag is true only when the "mobile_net_switch" preference is false and the
                // current network is mobile. For example, switch off on mobile data gives true,
                // and switch on gives false whatever the network.
                if (!SpTools.getBoolean(this, "mobile_net_switch", false)) {
                    mblNetFlag = true && NetworkUtil.isMobileNet(this);
                }
                // Without a connected service the update is dropped. Nothing is queued for a later
                // connection.
                if (mAudioServiceMessenger != null) {
                    Message msg = Message.obtain();
                    msg.what = MOBILE_NET_CHANGE;
                    msg.obj = mblNetFlag;
                    try {
                        mAudioServiceMessenger.send(msg);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case "updatePayProgramInfo":
                // 更新付费标签
                ProgramInfoData info = (ProgramInfoData) event.getData();
                // A null payload or no front fragment returns from the whole handler.
                if (info == null) {
                    return;
                }

                if (mFrontFragment == null) {
                    return;
                }
                // Only a StoryFragment at the front is refreshed. If MyFragment is showing, the
                // hidden story fragment gets no update.
                if (mFrontFragment instanceof StoryFragment) {
                    StoryFragment storyFragment = (StoryFragment) mFrontFragment;
                    if (storyFragment != null) {
                        storyFragment.refreshPayProgram(info);
                    }
                }
                break;
        }
    }

    /**
     * 开启后台音频播放
     */
    public void startAudioPlayService() {
        // BIND_AUTO_CREATE creates the service if needed. Because mIsBound takes bindService's
        // result, a bind that fails can be tried again on a later call.
        if (!mIsBound) {
            Intent playIntent = new Intent(this, AudioPlayerService.class);
            mIsBound = bindService(playIntent, mAudioServiceConnection, BIND_AUTO_CREATE);
        }
    }

    /**
     * 停止后台音频服务
     */
    public void stopAudioPlayService() {
        boolean isRunning = ServiceValid.isServiceWork(this, "com.mimelor.listenxiaoyustory.service.AudioPlayerService");
        // Unbinds only when ServiceValid reports the service running and this activity holds a
        // binding.
        if (isRunning && mIsBound) {
            unbindService(mAudioServiceConnection);
            mIsBound = false;
        }
    }

    /**
     * 已自定义Service进行通信
     */
    Messenger mReplyMessenger = new Messenger(new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            if (msg == null) {
                return true;
            }

            switch (msg.what) {
                case AUDIO_PLAYER_SERVICE_IS_PLAYING:
                    // 根据播放状态切换播放图标动画
                    boolean playFlag = (msg.arg1 == 1) ? true : false;
                    if (playFlag) {
                        mPlayImg.startAnimation(mAnimation);
                    } else {
                        mPlayImg.clearAnimation();
                    }
                    break;
                case UPDATE_MAINACTIVITY_HISTORY:
                    // 点击[立即收听]控制图标后的回调
                    String action = (String) msg.obj;
                    if (action != null) {
                        updateHistory(action);
                    }
                    break;

            }

            return false;
        }
    }));

    /**
     * 重新查询历史记录
     *
     * @param action
     */
    private void updateHistory(String action) {
        switch (action) {
            case "Story":
                // 点击[立即收听]控制图标后的回调
                if (mFrontFragment instanceof MyFragment) {
                    MyFragment myFragement = (MyFragment) mFrontFragment;
                    if (myFragement != null) {
                        myFragement.loadHistory();
                    }
                }
                break;
        }
    }

    /**
     * 去调音频播放Binder通信接口，处理双方交互逻辑
     */
    ServiceConnection mAudioServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName arg0, IBinder service) {
            mAudioServiceMessenger = new Messenger(service);
            if (mAudioServiceMessenger != null) {
                // 绑定后将返回信息对象传给音频播放服务进行通信
                Message msg = Message.obtain();
                // replyTo hands the service this activity's reply Messenger, which is how the
                // play-state and history messages above arrive. MAIN_ACTIVITY marks what the
                // message is for.
                msg.replyTo = mReplyMessenger;
                msg.what = MAIN_ACTIVITY;
                try {
                    mAudioServiceMessenger.send(msg);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }

    };

    /**
     * 升级对话框
     */
    private UpdateDialogFragment mUpdateDialogFragment = null;

    private void checkUpdate() {
        boolean isConn = NetworkUtil.checkNetState(this);
        if (!isConn) {
            return;
        }

        // The upgrade URL comes from the local IndexDB under "apkUpdateUrl". An empty value or the
        // literal string "null" both skip the check.
        IndexDB indexDB = new IndexDB(this);
        String upgradeUrl = indexDB.queryBykey("apkUpdateUrl");
        if (StringUtil.isNull(upgradeUrl) || "null".equals(upgradeUrl)) {
            return;
        }

        UpgradeApi.checkUpgrade(upgradeUrl, null, new UpgradeApi.OnCheckUpgradeListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onCheckUpgradeCallback(boolean isNewVersion, List<UpgradePackageInfo> list) {
                // Only a non-empty package list is passed on; isNewVersion is not consulted here.
                if (list != null && list.size() > 0) {
                    getXml(list);
                }
            }

        });
    }

    /**
     * Version code of the last matching package handled by getXml, also copied into ServersParam.
     */
    private int mVersionCode = 0;

    private void getXml(List<UpgradePackageInfo> list) {
        for (int position = 0; position < list.size(); position++) {
            // Only entries of file type "apk" for this app's package count. Each match overwrites
            // the values stored in ServersParam, so the last match wins.
            if ("apk".equals(list.get(position).getFileType()) && "com.mimelor.listenxiaoyustory".equals(list.get(position).getPackageName())) {
                mVersionCode = list.get(position).getVersionCode();
                ServersParam.getInstance().setVersionCode(mVersionCode);
                ServersParam.getInstance().setUpgradePackageInfo(list.get(position));

                // For example, a server version of 12 with 11 installed shows the dialog and the
                // tip. A server version of 11 with 11 installed hides the tip.
                if (mVersionCode > ApkInfoUtil.getApkVersionCode(MainActivity.this)) {
                    showUpdateDialog(list.get(position));
                    mNewVerTips.setVisibility(View.VISIBLE);
                } else {
                    mNewVerTips.setVisibility(View.GONE);
                }
            }
        }
    }

    private void showUpdateDialog(UpgradePackageInfo upgradePackageInfo) {
        // The dialog is shown only while RestDialogActivity's static mIsFinish is true. The
        // new-version tip in getXml is set regardless of this check.
        if (!RestDialogActivity.mIsFinish) {
            return;
        }

        if (mUpdateDialogFragment == null) {
            mUpdateDialogFragment = UpdateDialogFragment.newInstance(upgradePackageInfo);
        }
        mUpdateDialogFragment.show(getSupportFragmentManager(), UpdateDialogFragment.TAG);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back on key-down is always consumed, because doubleClickToExit returns true on both
        // paths.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    return doubleClickToExit();
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * 双击返回键退出
     */
    private boolean doubleClickToExit() {
        // For example, a press at t=10000 ms stores 10000 and shows the prompt. A second press at
        // 11500 ms exits because 12000 > 11500. A second press at 12500 ms would show the prompt
        // again and restart the window.
        if (mLongBackPressed + TIME_INTERVAL > System.currentTimeMillis()) {
            mToast.CancelToast();
            // super.onBackPressed is called directly, not this class's own back handling, and
            // finish follows it.
            super.onBackPressed();
            finish();
            return true;
        } else {
            mToast.ShowToast(R.string.key_back_prompt);
            mLongBackPressed = System.currentTimeMillis();
            return true;
        }
    }

    /**
     * 判断是否到达定停播放时间了
     */
    private void judgeIsStopAudioPlay() {
        // Called every minute from the time tick. The timed-stop setting is tied to a running
        // audio service, so it is cleared when the service is gone.
        boolean isServiceWork = ServiceValid.isServiceWork(this, "com.mimelor.listenxiaoyustory.service.AudioPlayerService");
        if (!isServiceWork) {
            // 因为此定时停止播放是依据后台音频服务是否还在运行的
            SettingUtil.setAudioStopTime(mContext, (long) 0);
            return;
        }

        boolean isToTime = SettingUtil.isToAudioStopTime(mContext);
        // When the stop time is reached, both timers are reset first, then the service is told to
        // pause, then the user is told.
        if (isToTime) {
            // 1、清除停播时间
            SettingUtil.setAudioStopTime(mContext, (long) 0);

            // 2、清除音频已播放时间
            SettingUtil.setAudioPlayTime(mContext, (long) 0);

            // 3、通知后台音频服务停止播放
            timerToPauseAudioPlay();

            // 4、弹出提示
            String toastMessage = getResources().getString(R.string.timer_stop_play);
            mToast.ShowToast(toastMessage);
        }
    }

    /**
     * 到达定时停止播放且给予提示后，通知服务进行停播处理
     */
    private void timerToPauseAudioPlay() {
        // Without a bound service the pause request is dropped silently.
        if (mAudioServiceMessenger != null) {
            Message msg = Message.obtain();
            msg.what = TIMER_TO_PAUSE_PLAY;
            try {
                mAudioServiceMessenger.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 判断是否到达了休息时间
     */
    private void judgeIsRestTime() {
        // Status 1 does nothing and status 2 opens the rest dialog. Any other value also does
        // nothing.
        int status = SettingUtil.getCurStatus(mContext);
        switch (status) {
            case 1:
                // 不是休息时间
                return;
            case 2:
                // 进入休息Dialog窗口
                gotoRestDialogActivity();
                break;
        }
    }

    /**
     * 控制播放到达休息时间，给予提示和切换屏幕
     */
    private void gotoRestDialogActivity() {
        // 1、通知后台音频服务暂停播放
        timerToPauseAudioPlay();

        // The pause above is always sent, but the rest screen opens only while
        // UnlockDialogActivity's static mIsFinish is true. FLAG_ACTIVITY_NEW_TASK lets it also be
        // started from the time-tick receiver.
        if (UnlockDialogActivity.mIsFinish) {
            Intent intent = new Intent(this, RestDialogActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    /**
     * 重置音频下载源，清除一些数据
     */
    class SetAudioDownloadThread extends Thread {
        @Override
        public void run() {
            super.run();

            // 1、查询有没有下载服务进行服务停止,如有，则要先进行停服
            boolean isRunning = ServiceValid.isServiceWork(MainActivity.this, "com.mimelor.listenxiaoyustory.service.DownloadService");
            if (isRunning) {
                ServiceValid.stopService(MainActivity.this, DownloadService.TAG);
            }

            // 2、清除音频数据库里面的一些无用数据:正在下载状态改为暂停
            DownLoadDB downLoadDB = new DownLoadDB(MainActivity.this, "AudioDownloads");
            List<ProgramInfoData> dataList = downLoadDB.getAllData();
            if (dataList != null && dataList.size() > 0) {
                for (int i = 0; i < dataList.size(); i++) {
                    // Only unfinished rows that are not yet paused change. For example, isFinish 0
                    // and isPause 0 becomes isPause 1, while an isFinish 1 row is left alone.
                    if (dataList.get(i).getIsFinish() != 1) {
                        if (dataList.get(i).getIsPause() == 0) {
                            // The row's existence is rechecked by video id before the update.
                            if (downLoadDB.isExistById(dataList.get(i).getVideoId())) {
                                downLoadDB.updateIsPauseById(1, dataList.get(i).getVideoId());
                            }
                        }
                    }
                }
            } else {
                // 3、清除音频数据路径下所有文件和文件夹
                FileUtils.deleteFolderFile(CommonUtil.getSDPath() + "/XiaoyuStoryApp/Download/", true);
            }
        }
    }

    /**
     * ACTION_TIME_TICK can only be received by a receiver registered in code, which is why this is
     * a field registered in registerBroadcast rather than a manifest entry.
     */
    public BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case Intent.ACTION_TIME_TICK:
                    // 时间广播每分钟触发一次
                    judgeIsRestTime();
                    judgeIsStopAudioPlay();
                    break;
            }
        }
    };

    /**
     * 注册时间广播接收者
     */
    private void registerBroadcast() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIME_TICK); // 每分钟变化
        registerReceiver(receiver, filter);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Only an intent with "exitRest" set to true acts. It records the start of rest and
        // finishes the activity, and onDestroy reads mIsExitRest to choose how usage time is
        // stored.
        super.onNewIntent(intent);

        if (intent == null) {
            return;
        }

        mIsExitRest = intent.getBooleanExtra("exitRest", false);
        if (mIsExitRest) {
            // 点击休息界面中的‘叉掉X’按钮才要进行休息完成设置
            SettingUtil.setBeginRestTime(mContext);

            // 结束当前页面
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unregistered first, so no EventBus event reaches the activity while the services are
        // being torn down.
        EventBus.getDefault().unregister(this);

        // 关EPG心跳服务
        boolean isHeartRun = ServiceValid.isServiceWork(this, "com.mimelor.listenxiaoyustory.service.EPGHeartService");
        if (isHeartRun) {
            ServiceValid.stopService(this, EPGHeartService.TAG);
        }

        // 关下载服务
        boolean isDownLoadRun = ServiceValid.isServiceWork(this, "com.mimelor.listenxiaoyustory.service.DownloadService");
        if (isDownLoadRun) {
            ServiceValid.stopService(this, DownloadService.TAG);
        }

        // 取消下载apk
        UpgradeApi.cancelDownloadApkRequest();

        // Unbinds the audio service if it is running and bound.
        stopAudioPlayService();

        // 取消时间广播
        unregisterReceiver(receiver);

        // 取消更新动画
        if (mPlayImg != null) {
            mPlayImg.clearAnimation();
            // The play icon is null-checked, but mAnimation is cancelled assuming initView ran and
            // loaded it.
            mAnimation.cancel();
        }

        // 控制黑屏提醒中休息完成结束
        if (mIsExitRest) {
            SettingUtil.cleanAlreadyUseTime(mContext);
        } else {
            SettingUtil.setAlreadyUseTime(mContext);
        }
        SettingUtil.setFinishApkTime(mContext);

        // Both audio timers are reset to 0 on every destroy, whatever path closed the activity.
        SettingUtil.setAudioPlayTime(mContext, 0);
        SettingUtil.setAudioStopTime(mContext, 0);
    }
}
