/*
 * Builds the "my" page, which shows the user's avatar and profile, a menu grid, and a grid of
 * recently played stories. initView binds views and reads the login state from ServersParam, then
 * initData builds the menu adapter and opens the per-user HistoryDB, and onActivityCreated picks
 * the guest or logged-in layout. All deferred work goes through the WeakHandler: a one-shot layout
 * listener posts LOAD_HISTORY, and an "updatePhoto" broadcast posts SET_PHOTO, which uploads the
 * saved avatar file. Grid clicks open the bought, collection, download, settings, history or
 * player screens, and the profile edit screen returns its result under request code 4.
 */
package com.mimelor.listenxiaoyustory.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.commontool.permisssion.IPermissionListener;
import com.common.commontool.permisssion.IRationaleListener;
import com.common.commontool.permisssion.PermissionActivity;
import com.common.commontool.permisssion.PermissionDialog;
import com.common.commontool.permisssion.PermissionRequest;
import com.common.commontool.util.ApkInfoUtil;
import com.common.commontool.util.FileUtils;
import com.common.commontool.util.LogU;
import com.common.commontool.util.NetworkUtil;
import com.common.commontool.util.ScreenUtils;
import com.common.commontool.util.SpTools;
import com.common.commontool.util.StringUtil;
import com.common.commontool.util.TimeUtil;
import com.mimelor.listenxiaoyustory.ProApplication;
import com.mimelor.listenxiaoyustory.R;
import com.mimelor.listenxiaoyustory.WelcomeActivity;
import com.mimelor.listenxiaoyustory.activity.AudioPlayerActivity;
import com.mimelor.listenxiaoyustory.activity.BoughtActivity;
import com.mimelor.listenxiaoyustory.activity.CollectionActivity;
import com.mimelor.listenxiaoyustory.activity.CompilationHistoryActivity;
import com.mimelor.listenxiaoyustory.activity.DownloadActivity;
import com.mimelor.listenxiaoyustory.activity.HistoryActivity;
import com.mimelor.listenxiaoyustory.activity.MainActivity;
import com.mimelor.listenxiaoyustory.activity.PhotoEditActivity;
import com.mimelor.listenxiaoyustory.activity.SettingActivity;
import com.mimelor.listenxiaoyustory.activity.UserInfoEditActivity;
import com.mimelor.listenxiaoyustory.adapter.CommonAdapter;
import com.mimelor.listenxiaoyustory.adapter.HistoryGridAdapter;
import com.mimelor.listenxiaoyustory.adapter.ViewHolder;
import com.mimelor.listenxiaoyustory.common.Constants;
import com.mimelor.listenxiaoyustory.common.ServersParam;
import com.mimelor.listenxiaoyustory.common.WeakHandler;
import com.mimelor.listenxiaoyustory.datas.HomeMenuDatas;
import com.mimelor.listenxiaoyustory.datas.ProgramInfoData;
import com.mimelor.listenxiaoyustory.datas.SettingMenu;
import com.mimelor.listenxiaoyustory.datas.login.CustomerInfoData;
import com.mimelor.listenxiaoyustory.datas.register.ResponseUserInfo;
import com.mimelor.listenxiaoyustory.localdb.HistoryDB;
import com.mimelor.listenxiaoyustory.localdb.IndexDB;
import com.mimelor.listenxiaoyustory.service.ServiceValid;
import com.mimelor.listenxiaoyustory.tools.MsgEventBus;
import com.mimelor.listenxiaoyustory.util.CommonUtil;
import com.mimelor.listenxiaoyustory.widget.ScrollGridView;
import com.mimelor.retrofit.HttpRequest;
import com.mimelor.retrofit.RetrofitClient;
import com.mimelor.retrofit.interfaces.Listener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.fresco.helper.Phoenix;
import com.upgrade.api.UpgradePackageInfo;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Desc 我的界面
 */
public class MyFragment extends BaseProgramFragment implements View.OnClickListener, AdapterView.OnItemClickListener, Constants {
    public static final String TAG = "MyFragment";
    /**
     * Set from outside through initFragmentDatas; no other shown method of this class reads it.
     */
    private HomeMenuDatas mHomeMenuDatas = null;
    private ScrollGridView mHistoryGridView = null;
    private GridView menu_gridView = null;
    private SimpleDraweeView mUserIcon = null;
    private ImageView mSexImageView = null;
    private ImageView mEditImageView = null;
    private ImageView mHistoryImageView = null;
    private TextView mNameTextView = null;
    private TextView mAgeTextView = null;
    private TextView mRequestLogin = null;
    private RelativeLayout meditUserInfo = null;
    private CommonAdapter mAdapter = null;
    /**
     * Menu entries in the same order as the name and icon arrays; onItemClick and the update badge
     * both rely on index 3 being the settings entry.
     */
    private List<SettingMenu> mContentList = null;
    /**
     * What the history grid currently shows: at most the partial set from getHistoryData when more
     * than 3 records exist, otherwise every record.
     */
    private List<ProgramInfoData> mHistoryList = null;
    /**
     * Opened lazily under the name "StoryHistory" plus the stored user id, so each user gets a
     * separate history store.
     */
    private HistoryDB mHistoryDB = null;
    private HistoryGridAdapter historyGridAdapter = null;
    private ServersParam mServersParam = null;
    /**
     * Created in initData and set to null in onDestroy; the callback and the poster code both
     * check for null so messages that arrive after destruction do nothing.
     */
    private WeakHandler mHandler = null;

    /**
     * Distinct message codes for mCallback: LOAD_HISTORY is posted once after the history grid's
     * first layout, and SET_PHOTO is posted when the "updatePhoto" broadcast arrives.
     */
    private static final int LOAD_HISTORY = 0x32;
    private static final int SET_PHOTO = 0x73;
    /**
     * Full path of the avatar file, built by setUserIconPath; it stays null when no SD card path
     * exists or the folder cannot be created.
     */
    private String mAvatarPath = null;
    private String PICTURE_NAME = null;

    private CustomerInfoData mCustomerInfoData = null;
    /**
     * Snapshot of ServersParam's login way taken in initView; the value 1 is treated as guest
     * login, and setUserInfo shows profile details only for 0 or 5.
     */
    private int mLoginWay = 1;
    private ProApplication mProApplication = null;
    private UpgradePackageInfo mApkInfo = null;
    /**
     * True when the server's package version code is higher than the installed one; it controls
     * the new-version badge on menu item 3.
     */
    private boolean mHasUpdate = false;

    /**
     * 设置首页菜单数据
     */
    public void initFragmentDatas(HomeMenuDatas data) {
        mHomeMenuDatas = data;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerBroadcast();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Reads mServersParam and the views bound in initView, so initView must have run before
        // this point.
        super.onActivityCreated(savedInstanceState);
        setUserIcon();

        mProApplication = ProApplication.getInstance();
        /** 当前的登录方式不是游客登录，则显示修改的信息 */
        if (mServersParam.getLoginWay() != 1) {
            meditUserInfo.setVisibility(View.VISIBLE);
            mEditImageView.setVisibility(View.VISIBLE);
            mRequestLogin.setVisibility(View.GONE);
        } else {
            meditUserInfo.setVisibility(View.GONE);
            mEditImageView.setVisibility(View.GONE);
            mRequestLogin.setVisibility(View.VISIBLE);
        }

        /** 记录数据的时候，当View布局真正结束，才回调 */
        mHistoryGridView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener first makes it fire only once; later layout passes do not
                // reload history.
                mHistoryGridView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                if (mHandler != null) {
                    mHandler.sendEmptyMessage(LOAD_HISTORY);
                }
            }
        });
    }

    @Override
    protected final void initView() {
        super.initView();
        mServersParam = ServersParam.getInstance();
        mLoginWay = mServersParam.getLoginWay();
        mCustomerInfoData = mServersParam.getCustomerInfoData();
        mUserIcon = rootView.findViewById(R.id.user_imageView);
        mSexImageView = rootView.findViewById(R.id.iv_sex);
        mEditImageView = rootView.findViewById(R.id.iv_edit_user);
        mNameTextView = rootView.findViewById(R.id.tv_user_info_name);
        mAgeTextView = rootView.findViewById(R.id.tv_user_info_age);
        mHistoryGridView = rootView.findViewById(R.id.recently_gridView);
        menu_gridView = rootView.findViewById(R.id.menu_gridView);
        mRequestLogin = rootView.findViewById(R.id.request_login);
        meditUserInfo = rootView.findViewById(R.id.edit_layout);
        mHistoryImageView = rootView.findViewById(R.id.history_img);
    }

    @Override
    protected final void initData() {
        super.initData();
        // The handler wraps mCallback, so every LOAD_HISTORY and SET_PHOTO message ends up in that
        // single switch.
        mHandler = new WeakHandler(mCallback);
        mContentList = initMenuContentData();

        /** 获取服务端版本号 */
        mApkInfo = ServersParam.getInstance().getUpgradePackageInfo();
        if (mApkInfo != null) {
            /** 取出的为服务器的版本号 */
            mHasUpdate = (mApkInfo.getVersionCode() > ApkInfoUtil.getApkVersionCode(getActivity()));
        }

        mAdapter = new CommonAdapter<SettingMenu>(getContext(), mContentList, R.layout.item_content) {
            @Override
            public void convert(ViewHolder holder, SettingMenu settingMenu, int position) {
                holder.setText(R.id.name_textView, settingMenu.getmName());
                holder.setImageResource(R.id.icon_imageView, settingMenu.getmIconId());
                if (position == 3) {
                    if (mHasUpdate) {
                        holder.setVisible(R.id.iv_new_ver, View.VISIBLE);
                    } else {
                        holder.setVisible(R.id.iv_new_ver, View.GONE);
                    }
                }
            }
        };
        menu_gridView.setAdapter(mAdapter);
        // The same lazy creation appears in loadHistoryData, so whichever runs first opens the DB.
        // For example, a stored user id of "42" opens "StoryHistory42".
        if (mHistoryDB == null) {
            IndexDB indexDB = new IndexDB(getActivity());
            String currentUser = indexDB.queryBykey("userId");
            mHistoryDB = new HistoryDB(getActivity(), "StoryHistory" + currentUser);
        }
    }


    private void setUserIcon() {
        /** 登录方式 */
        int loginWay = SpTools.getInt(getActivity(), "login_way", 1);
        if (loginWay == 1) {
            mUserIcon.setImageResource(R.mipmap.login_user);
            return;
        }

        if (mCustomerInfoData == null) {
            mUserIcon.setImageResource(R.mipmap.login_user);
            return;
        }

        String userIcon = mServersParam.getUserIconUrl();

        if (StringUtil.isNull(userIcon)) {
            /** 没有设置用户头像 ,显示默认的头像 **/
            mUserIcon.setImageResource(R.mipmap.login_user);
        } else {
            // The avatar is decoded at a quarter of the screen width and kept square, for example
            // 1080 px wide gives 270 x 270.
            int width = ScreenUtils.getScreenWidth(getActivity()) / 4;
            int height = width;
            /** 本地地址，由于会发生文件覆盖，导致图片没更换，需要清理缓存，重新设置 **/
            if (!userIcon.startsWith("http://") && !userIcon.startsWith("https://")) {
                Phoenix.evictFromCache(userIcon);
            }
            Phoenix.with(mUserIcon)
                    .setWidth(width)
                    .setHeight(height)
                    .load(userIcon);
        }

        setUserInfo(mSexImageView, mAgeTextView, mNameTextView);

    }

    /* 设置用户信息，用户头像处 **/
    private void setUserInfo(ImageView sex, TextView age, TextView nickname) {
        /** 其他登录方式不显示昵称、性别，显示修改 **/
        if (!(mLoginWay == 0 || mLoginWay == 5)) {
            sex.setVisibility(View.GONE);
            nickname.setVisibility(View.GONE);
            age.setText(R.string.edit_user_info);
            return;
        }

        if (mCustomerInfoData != null) {
            /** -1 不设置，1 女孩 **/
            if (mCustomerInfoData.getSex() == -1) {
                sex.setVisibility(View.GONE);
            } else {
                sex.setVisibility(View.VISIBLE);
            }

            if (mCustomerInfoData.getSex() == 1) {
                sex.setImageResource(R.mipmap.icon_female);
            } else {
                sex.setImageResource(R.mipmap.icon_male);
            }

            // The age text is only written when a birthday exists, for example an age of "5"
            // followed by the localised suffix string.
            if (!StringUtil.isNull(mCustomerInfoData.getBirthday())) {
                String years = TimeUtil.getAgeFromBirthTime(mCustomerInfoData.getBirthday());
                age.setText(years + getResources().getString(R.string.old));
            }

            if (!StringUtil.isNull(mCustomerInfoData.getNickname())) {
                nickname.setVisibility(View.VISIBLE);
                nickname.setText(mCustomerInfoData.getNickname());
            } else {
                sex.setVisibility(View.GONE);
                age.setVisibility(View.GONE);
                nickname.setText(R.string.edit_user_info);
            }

        } else {
            sex.setVisibility(View.GONE);
            age.setVisibility(View.GONE);
            nickname.setText(R.string.edit_user_info);
        }
    }

    /**
     * 提交用户照片
     */
    private void submitUserIcon(File file) {
        // 检查网络状态
        if (!NetworkUtil.checkNetState(getActivity())) {
            toast.ShowToast(R.string.network_invalid);
            return;
        }

        if (mCustomerInfoData == null) {
            return;
        }
        String url = mCustomerInfoData.getUpdateCustomerAccountInfoUrl();
        if (StringUtil.isNull(url)) return;
        // The token placeholder is numbered, so the format call two lines down turns any %1$s left
        // in the built URL into a plain %s before getTokenUrl is applied to it.
        String params = "usertoken=%1$s&type=AndroidMobile";
        url = CommonUtil.getBaseFormatUrl(url, params);
        url = CommonUtil.getTokenUrl(String.format(url, "%s"));

        // Cancels requests filed under TAG before the upload starts.
        RetrofitClient.getInstance().cancel(TAG);

        new HttpRequest.Builder()
                .url(url)
                .build()
                .uploadFile("avatar", file, ResponseUserInfo.class, new Listener<ResponseUserInfo>() {
                    @Override
                    public void onSuccess(ResponseUserInfo response) {
                        /** 修改用户头像成功 **/
                        if (response != null && response.getResult() == 1) {
                            mServersParam.setUserIconUrl(mAvatarPath);

                            int width = ScreenUtils.getScreenWidth(getActivity()) / 4;
                            int height = width;
                            // The file name is the same on every upload, so the cached bitmap must
                            // be dropped or the old avatar would stay on screen.
                            Phoenix.evictFromCache(mAvatarPath);
                            Phoenix.with(mUserIcon)
                                    .setWidth(width)
                                    .setHeight(height)
                                    .load(mAvatarPath);
                        } else {
                            toast.ShowToast(R.string.uploadmsg_failed);
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        toast.ShowToast(R.string.uploadmsg_failed);
                    }
                });
    }

    @Override
    protected final void initListener() {
        super.initListener();
        mUserIcon.setOnClickListener(this);
        menu_gridView.setOnItemClickListener(this);
        mHistoryGridView.setOnItemClickListener(this);
        mEditImageView.setOnClickListener(this);
        mRequestLogin.setOnClickListener(this);
        mNameTextView.setOnClickListener(this);
    }

    /**
     * 获取标题列表数据
     *
     * @return List
     */
    private List<SettingMenu> initMenuContentData() {
        // Pairs names and icons by index, looping over the name count only; an icon index with no
        // resource resolves to 0.
        String[] menuNameArr = getResources().getStringArray(R.array.setting_menu_name);
        TypedArray iconIdArr = getResources().obtainTypedArray(R.array.setting_menu_icon);
        List<SettingMenu> menuList = new ArrayList<>();
        for (int i = 0; i < menuNameArr.length; i++) {
            SettingMenu menuData = new SettingMenu();
            menuData.setmName(menuNameArr[i]);
            menuData.setmIconId(iconIdArr.getResourceId(i, 0));
            menuList.add(menuData);
        }
        // Recycles the TypedArray once every id has been read, because it cannot be used after
        // recycle.
        iconIdArr.recycle();
        return menuList;
    }

    private void loadHistoryData() {
        if (mHistoryDB == null) {
            IndexDB indexDB = new IndexDB(getActivity());
            String currentUser = indexDB.queryBykey("userId");
            mHistoryDB = new HistoryDB(getActivity(), "StoryHistory" + currentUser);
        }
        // An empty history swaps the grid for the placeholder image; otherwise the grid is shown
        // and filled.
        if (mHistoryDB.getTotalCount() > 0) {
            mHistoryGridView.setVisibility(View.VISIBLE);
            mHistoryImageView.setVisibility(View.GONE);
            /** 超过3条时只取部分历史数据 */
            if (mHistoryDB.getTotalCount() > 3) {
                mHistoryList = mHistoryDB.getHistoryData();
            } else {
                mHistoryList = mHistoryDB.getAllData();
            }

            // The adapter is created once and afterwards only given new data and notified, so
            // repeated calls from onShow do not reset the grid's adapter.
            if (historyGridAdapter == null) {
                historyGridAdapter = new HistoryGridAdapter(getActivity(), mHistoryList, R.layout.history_layout, mHistoryGridView);
                mHistoryGridView.setAdapter(historyGridAdapter);
            } else {
                historyGridAdapter.setDatas(mHistoryList);
                historyGridAdapter.notifyDataSetChanged();
            }
        } else {
            mHistoryGridView.setVisibility(View.GONE);
            mHistoryImageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Public entry point for other classes to refresh the history grid directly, not through the
     * handler.
     */
    public void loadHistory() {
        loadHistoryData();
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Menu positions 0 to 2 need the user to be online; CommonUtil.isOnLine returns false to
        // stop the click, and settings at 3 opens regardless.
        switch (parent.getId()) {
            case R.id.menu_gridView:
                switch (position) {
                    case 0:
                        if (!CommonUtil.isOnLine(getActivity(), getActivity())) {
                            return;
                        }
                        Intent starBuyIntent = new Intent();
                        starBuyIntent.setClass(getActivity(), BoughtActivity.class);
                        startActivity(starBuyIntent);
                        break;
                    case 1:
                        if (!CommonUtil.isOnLine(getActivity(), getActivity())) {
                            return;
                        }
                        Intent collectionIntent = new Intent(getActivity(), CollectionActivity.class);
                        startActivity(collectionIntent);
                        break;
                    case 2:
                        if (!CommonUtil.isOnLine(getActivity(), getActivity())) {
                            return;
                        }
                        startActivity(new Intent(getActivity(), DownloadActivity.class));
                        break;
                    case 3:
                        startActivity(new Intent(getActivity(), SettingActivity.class));
                        break;
                    default:
                        break;
                }
                break;
            case R.id.recently_gridView:
                if (mHistoryList != null && mHistoryList.size() > 0) {
                    // Position 3 of the history grid opens the full history list instead of
                    // playing an entry.
                    if (position == 3) {
                        startActivity(new Intent(getActivity(), HistoryActivity.class));
                        return;
                    }
                    // The clicked entry is read again from the full record list at the same
                    // position; the size check ignores positions past its end.
                    List<ProgramInfoData> list = mHistoryDB.getAllData();
                    if (list != null && list.size() > position) {
                        ProgramInfoData programInfoData = list.get(position);
                        /** 音频条目 */
                        if (programInfoData.getMediaType() == 1) {
                            /** 单个的音频 **/
                            if (programInfoData.getType() == 2) {
                                app.setPlayGroupVideoInfoData(null);
                                app.setPlayGroupVideoInfoData(null);

                                Intent intent = new Intent();
                                Bundle bundle = new Bundle();
                                // "enterToPley" is true only when the audio service is running, a
                                // current program exists and its videoId equals the clicked one;
                                // every other branch passes false.
                                if (ServiceValid.isServiceWork(getActivity(), "com.mimelor.listenxiaoyustory.service.AudioPlayerService")) {
                                    /** 当播放器中存在音频播放数据的时候，且已经开始播放 */
                                    ProgramInfoData currentData = BaseProgramFragment.getCurrentProgramInfoData();
                                    if (currentData != null) {

                                        if (programInfoData.getVideoId() == currentData.getVideoId()) {
                                            /** 已经开启了播放器 */
                                            bundle.putBoolean("enterToPley", true);
                                        } else {
                                            bundle.putBoolean("enterToPley", false);
                                        }

                                    } else {
                                        bundle.putBoolean("enterToPley", false);
                                    }
                                } else {
                                    bundle.putBoolean("enterToPley", false);
                                }

                                /** 重新加载服务 */
                                MainActivity activity = (MainActivity) getActivity();
                                if (activity != null) {
                                    activity.startAudioPlayService();
                                }

                                EventBus.getDefault().post(new MsgEventBus("startAudioPlayerService"));

                                // The full record list and the clicked index become the play list,
                                // so playback can continue through the remaining history.
                                super.setPlayList(list, position);

                                bundle.putSerializable("categoryKey", null);

                                intent.setClass(getActivity(), AudioPlayerActivity.class);
                                intent.putExtras(bundle);
                                startActivity(intent);
                            } else if (programInfoData.getType() == 1) {

                                /** 合辑的音频 **/
                                Intent intent = new Intent();
                                Bundle bundle = new Bundle();
                                intent.setClass(getContext(), CompilationHistoryActivity.class);
                                bundle.putSerializable("programInfoData", programInfoData);
                                intent.putExtras(bundle);
                                startActivity(intent);
                            }
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Below API 23 storage access needs no runtime request, so the photo editor opens
            // directly; from API 23 the permission is requested first.
            case R.id.user_imageView:
                if (!CommonUtil.isOnLine(getActivity(), getActivity())) {
                    return;
                }
                if (Build.VERSION.SDK_INT < 23) {
                    editUserPhoto();
                } else {
                    singleRequest();
                }

                break;

            case R.id.request_login:

                /** 跳转到登录界面 */
                Intent intent = new Intent(getActivity(), WelcomeActivity.class);
                // Opens the welcome screen with the flag set, which asks it to go to login.
                intent.putExtra("isExitToLogin", true);
                startActivity(intent);
                break;

            case R.id.iv_edit_user:
            case R.id.tv_user_info_name:
                if (!CommonUtil.isOnLine(getActivity(), getActivity())) {
                    return;
                }
                Intent requestAlias = new Intent();
                requestAlias.setClass(getActivity(), UserInfoEditActivity.class);
                requestAlias.putExtra("customerInfoData", mCustomerInfoData);
                // Request code 4 is matched in onActivityResult, which merges the edited profile
                // back into the header.
                startActivityForResult(requestAlias, 4);
                break;
        }
    }

    private void singleRequest() {

        // Asks for external storage write access; granting opens the photo editor, denying shows a
        // toast, and cancelling the rationale dialog reports denial to the permission activity.
        PermissionRequest.with(getActivity()).
                rationale(new IRationaleListener() {
                    @Override
                    public void OnRationale(final PermissionActivity activity) {
                        final PermissionDialog permissionDialog = new PermissionDialog(activity);
                        permissionDialog.setFocusDir(PermissionDialog.FOCUS_DIR.FOCUS_YES);
                        permissionDialog.show();
                        permissionDialog.setOnCancelListener(new PermissionDialog.OnCancelListener() {
                            @Override
                            public void onCancel() {
                                activity.permissionsDenied();
                            }
                        });
                    }
                }).
                permission("android.permission.WRITE_EXTERNAL_STORAGE").
                request(new IPermissionListener() {
                    @Override
                    public void onPermissionsGranted() {
                        editUserPhoto();
                    }

                    @Override
                    public void onPermissionsDenied() {
                        toast.ShowToast(R.string.permission_message_permission_failed);
                    }

                });
    }

    private void editUserPhoto() {
        Intent intent = new Intent();
        // The editor is started without a result; the new avatar comes back through the
        // "updatePhoto" broadcast.
        intent.setClass(getActivity(), PhotoEditActivity.class);
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.fragment_my;
    }

    /**
     * 用来处理所有的Message的
     */
    private Handler.Callback mCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (mHandler == null) {
                return true;
            }
            switch (msg.what) {
                case LOAD_HISTORY:
                    loadHistoryData();
                    break;
                case SET_PHOTO:
                    // The avatar path is rebuilt before uploading, and the upload happens only
                    // when that file exists on disk.
                    setUserIconPath();
                    if (FileUtils.fileIsExists(mAvatarPath)) {
                        File file = new File(mAvatarPath);
                        submitUserIcon(file);
                    }
                    break;
            }
            return false;
        }
    };

    /**
     * Reacts only to "updatePhoto" and hands the work to the handler rather than uploading inside
     * onReceive.
     */
    public BroadcastReceiver PhotoBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("updatePhoto")) {
                if (mHandler != null) {
                    mHandler.sendEmptyMessage(SET_PHOTO);
                }
            }
        }
    };

    private void registerBroadcast() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("updatePhoto");
        getActivity().registerReceiver(PhotoBroadcastReceiver, filter);
    }

    /**
     * Builds SD path + "/XiaoyuStoryApp/Picture/" + userId + ".jpg"; for example "/sdcard" and
     * user id "42" give "/sdcard/XiaoyuStoryApp/Picture/42.jpg". A missing user id leaves the file
     * name as just ".jpg".
     */
    private void setUserIconPath() {
        //从SharedPreferences中读取用户id作为图片名
        PICTURE_NAME = SpTools.getString(getActivity(), "userId", "");
        //判断sd卡是否存在
        if (CommonUtil.getSDPath() == null) {
            mAvatarPath = null;
            toast.ShowToast(R.string.not_sd);
        } else {
            mAvatarPath = CommonUtil.getSDPath();
        }
        if (mAvatarPath != null) {

            mAvatarPath = mAvatarPath + "/XiaoyuStoryApp/Picture/";// 存放照片的文件夹
            boolean isExist = CommonUtil.createSDCardDir(mAvatarPath);
            // If the folder cannot be created the path is cleared and returned at once, so no file
            // name is appended.
            if (!isExist) {
                mAvatarPath = null;
                return;
            }
            mAvatarPath = mAvatarPath + PICTURE_NAME + ".jpg";// 图片名称
            LogU.e("wanqgian mAvatarPath :" + mAvatarPath);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mHandler != null) {
            // Drops pending messages and nulls the handler so late broadcasts and the layout
            // listener post nothing, then cancels every network call and unregisters the receiver.
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        RetrofitClient.getInstance().cancelAll();
        getActivity().unregisterReceiver(PhotoBroadcastReceiver);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only handles request code 4; a missing intent or missing "update_customer_info" extra
        // leaves the header unchanged.
        if (requestCode == 4) {
            if (data != null) {
                CustomerInfoData infoData = (CustomerInfoData) data.getSerializableExtra("update_customer_info");
                if (infoData != null) {
                    // With no existing record the returned one is adopted, so the setters below
                    // then write into that same object.
                    if (mCustomerInfoData == null) mCustomerInfoData = infoData;
                    // Nickname and birthday are copied only when non-empty, so a blank field in
                    // the result keeps the earlier value.
                    if (infoData.getNickname() != null && !TextUtils.isEmpty(infoData.getNickname())) {
                        String text = infoData.getNickname();
                        mCustomerInfoData.setNickname(text);
                        mNameTextView.setVisibility(View.VISIBLE);
                        mNameTextView.setText(text);
                    }

                    if (infoData.getBirthday() != null && !TextUtils.isEmpty(infoData.getBirthday())) {
                        mCustomerInfoData.setBirthday(infoData.getBirthday());
                        String age = TimeUtil.getAgeFromBirthTime(infoData.getBirthday());
                        mAgeTextView.setText(age + getResources().getString(R.string.old));
                    }

                    // Sex is always copied and the icon always made visible; 1 draws the female
                    // icon and every other value the male one.
                    mCustomerInfoData.setSex(infoData.getSex());
                    mSexImageView.setVisibility(View.VISIBLE);
                    if (infoData.getSex() == 1) {
                        mSexImageView.setImageResource(R.mipmap.icon_female);
                    } else {
                        mSexImageView.setImageResource(R.mipmap.icon_male);
                    }
                }

            }
        }
    }

    @Override
    protected final void onHide() {
        super.onHide();
    }

    @Override
    protected final void onShow() {
        super.onShow();
        loadHistoryData();
    }
}
