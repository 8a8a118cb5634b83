package com.mimelor.listenxiaoyustory.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.commontool.util.ApkInfoUtil;
import com.common.commontool.util.SpTools;
import com.mimelor.listenxiaoyustory.BaseActivity;
import com.mimelor.listenxiaoyustory.R;
import com.mimelor.listenxiaoyustory.WelcomeActivity;
import com.mimelor.listenxiaoyustory.common.Constants;
import com.mimelor.listenxiaoyustory.common.ServersParam;
import com.mimelor.listenxiaoyustory.localdb.CacheDatabase;
import com.mimelor.listenxiaoyustory.localdb.IndexDB;
import com.mimelor.listenxiaoyustory.service.EPGHeartService;
import com.mimelor.listenxiaoyustory.service.ServiceValid;
import com.mimelor.listenxiaoyustory.tools.MsgEventBus;
import com.mimelor.listenxiaoyustory.util.CommonUtil;
import com.mimelor.listenxiaoyustory.util.SettingUtil;
import com.mimelor.listenxiaoyustory.widget.ClearPopWindow;
import com.mimelor.listenxiaoyustory.widget.CustomAskDialog;
import com.mimelor.listenxiaoyustory.widget.CustomSeekbar;
import com.mimelor.retrofit.HttpRequest;
import com.mimelor.retrofit.RetrofitClient;
import com.mimelor.retrofit.interfaces.Listener;
import com.facebook.fresco.helper.Phoenix;
import com.upgrade.api.UpgradePackageInfo;

import de.greenrobot.event.EventBus;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * 设置页面
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, Constants {
    /**
     * Simple class name, used as the base class tag, as the tag for both dialogs, and as the tag
     * for the logout HTTP request so that an earlier one can be cancelled.
     */
    private final static String TAG = SettingActivity.class.getSimpleName();

    /**
     * 标题
     */
    private TextView mTitleTv = null;

    /**
     * 返回按钮
     */
    private ImageView mBackIv = null;

    /**
     * 使用时长
     */
    private TextView mUseTimeTv = null;

    /**
     * 缓存清理大小
     */
    private TextView mCleanSizeTv = null;

    /**
     * 网络提醒开关
     */
    private SwitchCompat mNetSetSwitch = null;

    /**
     * 使用时长开关
     */
    private SwitchCompat mUseTimeSwitch = null;

    /**
     * 休息时长开关
     */
    private SwitchCompat mRestTimeSwitch = null;

    /**
     * 使用时长设置拖拽栏
     */
    private CustomSeekbar mUseTimeSeekBar = null;

    /**
     * 休息时长设置拖拽栏
     */
    private CustomSeekbar mRestTimeSeekBar = null;

    /**
     * 清理按钮布局
     */
    private RelativeLayout mCleanLayout = null;

    /**
     * 关于按钮布局
     */
    private RelativeLayout mVersionLayout = null;

    /**
     * 建议反馈按钮布局
     */
    private RelativeLayout mAdviseLayout = null;

    /**
     * 版权声明布局
     */
    private RelativeLayout mCopyrightLayout = null;

    /**
     * 版本更新小提示
     */
    private ImageView mUpdateNoticeIv = null;

    /**
     * 退出登录按钮
     */
    private Button mExitLoginBtn = null;

    /**
     * 版本更新信息类
     */
    private UpgradePackageInfo mApkInfo = null;

    /**
     * 是否需要更新版本
     */
    private boolean mHasUpdate = false;

    /**
     * 当前登录方式是否可以退出登录
     */
    private boolean mIsRightLoginWay = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hands this screen's tag to the base class field after the base onCreate has run.
        mTag = TAG;
    }

    /**
     * 初始化数据
     */
    @Override
    protected final void initData() {
        mApkInfo = ServersParam.getInstance().getUpgradePackageInfo();
        // A null upgrade info leaves mHasUpdate false. Otherwise an update is flagged only when
        // the server version code is strictly greater than the installed one, so equal codes such
        // as 12 and 12 show no dot.
        if (null != mApkInfo) {
            mHasUpdate = mApkInfo.getVersionCode() > ApkInfoUtil.getApkVersionCode(this.getApplicationContext());
        }
        // Login way 1 is the only value that hides the logout button; any other value makes it
        // visible and clickable.
        mIsRightLoginWay = !(ServersParam.getInstance().getLoginWay() == 1);
    }

    /**
     * 初始化控件
     */
    @Override
    protected final void initView() {
        mTitleTv = (TextView) findViewById(R.id.tv_title);
        mTitleTv.setText(R.string.setting);
        mBackIv = (ImageView) findViewById(R.id.iv_back);
        mUseTimeSwitch = (SwitchCompat) findViewById(R.id.switch_use_time);
        mRestTimeSwitch = (SwitchCompat) findViewById(R.id.switch_rest_time);
        mUseTimeSeekBar = (CustomSeekbar) findViewById(R.id.seek_bar_user_time);
        mRestTimeSeekBar = (CustomSeekbar) findViewById(R.id.seek_bar_rest_time);

        // Stored use and rest durations are converted to seek bar positions, so each bar opens at
        // its saved value.
        mUseTimeSeekBar.setProgress(SettingUtil.getSeekBarProgress(SettingUtil.getSetUseTime(this)));
        mRestTimeSeekBar.setProgress(SettingUtil.getSeekBarProgress(SettingUtil.getSetRestTime(this)));
        mUseTimeSeekBar.setParenlayout(true);
        mRestTimeSeekBar.setParenlayout(true);

        // Must run after both switches and both bars are found, since it sets their checked, touch
        // and alpha states.
        initParentView();

        mNetSetSwitch = (SwitchCompat) findViewById(R.id.switch_net_setting);
        mNetSetSwitch.setChecked(SettingUtil.isMobileNetSwitchOn(mContext));

        mCleanLayout = (RelativeLayout) findViewById(R.id.rl_clean);
        mVersionLayout = (RelativeLayout) findViewById(R.id.rl_version);
        mAdviseLayout = (RelativeLayout) findViewById(R.id.rl_advise);
        mCopyrightLayout = (RelativeLayout) findViewById(R.id.rl_copyright);

        mUpdateNoticeIv = (ImageView) findViewById(R.id.iv_update_notice);
        mCleanSizeTv = (TextView) findViewById(R.id.tv_clean_size);
        // Fills the cache size label once on open; it is refreshed again only when the clean
        // progress popup is dismissed.
        showCacheSize();

        mExitLoginBtn = (Button)findViewById(R.id.btn_exit);
        // initView reads mIsRightLoginWay and mHasUpdate here, so initData needs to have set them
        // first.
        showExitBtn(mIsRightLoginWay);
        setUpdateNoticeShow(mHasUpdate);
    }


    private void initParentView() {
        mUseTimeSwitch.setChecked(SettingUtil.isUseTimeSwitchOn(mContext));
        mUseTimeSeekBar.setTouch(SettingUtil.isUseTimeSwitchOn(mContext));
        // Rest-time controls are usable only while use time is on. When it is off, the rest switch
        // is disabled and shown unchecked, and both rest controls are drawn at half opacity; the
        // stored rest flag is not written here.
        if (SettingUtil.isUseTimeSwitchOn(mContext)) {
            mRestTimeSwitch.setEnabled(true);
            mRestTimeSeekBar.setTouch(SettingUtil.isRestTimeSwitchOn(mContext));
            mRestTimeSwitch.setChecked(SettingUtil.isRestTimeSwitchOn(mContext));
            mRestTimeSwitch.setAlpha(1f);
            mRestTimeSeekBar.setAlpha(1f);
        } else {
            mRestTimeSwitch.setEnabled(false);
            mRestTimeSeekBar.setTouch(false);
            mRestTimeSwitch.setChecked(false);
            mRestTimeSwitch.setAlpha(0.5f);
            mRestTimeSeekBar.setAlpha(0.5f);
        }
    }

    /**
     * 给控件设置监听
     */
    @Override
    protected final void setListener() {
        mBackIv.setOnClickListener(this);
        mCleanLayout.setOnClickListener(this);
        mVersionLayout.setOnClickListener(this);
        mAdviseLayout.setOnClickListener(this);
        mCopyrightLayout.setOnClickListener(this);
        mExitLoginBtn.setOnClickListener(this);

        mNetSetSwitch.setOnCheckedChangeListener(this);
        mUseTimeSwitch.setOnCheckedChangeListener(this);
        mRestTimeSwitch.setOnCheckedChangeListener(this);
        mUseTimeSeekBar.setResponseOnTouch(new CustomSeekbar.ResponseOnTouch() {
            @Override
            public void onTouchResponse(int depth) {
                // The touched section depth is turned into a duration. Nothing is written when it
                // equals the saved value, so releasing on the same section keeps the current begin
                // time.
                long t_mSetTime = SettingUtil.getSectionTime(depth, false);
                if (t_mSetTime != SettingUtil.getSetUseTime(mContext)) {
                    // A new begin time is recorded together with the new use time.
                    SettingUtil.setBeginUseTime(mContext);
                    SettingUtil.setUseTime(mContext, t_mSetTime);
                }
            }
        });

        mRestTimeSeekBar.setResponseOnTouch(new CustomSeekbar.ResponseOnTouch() {
            @Override
            public void onTouchResponse(int depth) {
                long t_mSetTime = SettingUtil.getSectionTime(depth, false);
                // Uses the same comparison with the saved value as the use-time bar, but no begin
                // time is recorded for rest.
                if (t_mSetTime != SettingUtil.getSetRestTime(mContext)) {
                    SettingUtil.setRestTime(mContext, t_mSetTime);
                }
            }
        });
    }

    private void setUpdateNoticeShow(boolean hasUpdate) {
        // INVISIBLE rather than GONE keeps the dot's space in the layout.
        if (hasUpdate) {
            mUpdateNoticeIv.setVisibility(View.VISIBLE);
        } else {
            mUpdateNoticeIv.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 处理控件的点击事件
     *
     * @param v 点击控件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.rl_clean:
                judgeCleanData();
                break;
            case R.id.rl_version:
                startActivity(new Intent(this, AboutActivity.class));
                break;
            case R.id.rl_advise:
                // Feedback opens only when CommonUtil.isOnLine reports a connection; otherwise the
                // click ends here without starting anything.
                if (!CommonUtil.isOnLine(mContext, this)) {
                    return;
                }
                startActivity(new Intent(this, AdviseActivity.class));
                break;

            case R.id.rl_copyright:
                Intent intent = new Intent(this, CopyrightActivity.class);
                intent.putExtra("statementType", "copyrightStatement");
                startActivity(intent);
                break;
            case R.id.btn_exit:
                // The button is already GONE when mIsRightLoginWay is false, and this check also
                // keeps the dialog from opening in that case.
                if (mIsRightLoginWay) {
                    showExitDialog();
                }
                break;

        }
    }

    /**
     * 开关的点击事件
     *
     * @param buttonView 点击控件
     * @param isChecked  控件选中状态
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.switch_net_setting:
                // Inverts the saved mobile-network flag from its stored value rather than reading
                // isChecked, then posts a netTypeChange event for subscribers.
                if (SettingUtil.isMobileNetSwitchOn(mContext)) {
                    SettingUtil.setMonileNetSwitch(mContext, false);
                } else {
                    SettingUtil.setMonileNetSwitch(mContext, true);
                }
                //通知网络设置已改变
                EventBus.getDefault().post(new MsgEventBus("netTypeChange"));
                break;
            case R.id.switch_use_time:
                // Turning use time off also clears the rest switch and the accumulated use time;
                // turning it on records a new begin time.
                if (SettingUtil.isUseTimeSwitchOn(mContext)) {
                    SettingUtil.setUseTimeSwitch(mContext, false);
                    SettingUtil.setRestTimeSwitch(mContext, false);
                    SettingUtil.cleanAlreadyUseTime(mContext);
                } else {
                    SettingUtil.setUseTimeSwitch(mContext, true);
                    SettingUtil.setBeginUseTime(mContext);
                }
                // Redraws the rest controls. Any change this makes to the rest switch re-enters
                // this method, and after use time is turned off the check below finds it off and
                // writes nothing.
                initParentView();
                break;
            case R.id.switch_rest_time:
                // Rest changes are ignored while use time is off, which is also when the rest
                // switch is disabled.
                if (SettingUtil.isUseTimeSwitchOn(mContext)) {
                    if (SettingUtil.isRestTimeSwitchOn(mContext)) {
                        SettingUtil.setRestTimeSwitch(mContext, false);
                        mRestTimeSeekBar.setTouch(false);
                    } else {
                        SettingUtil.setRestTimeSwitch(mContext, true);
                        mRestTimeSeekBar.setTouch(true);
                    }
                }
                break;
        }
    }


    private void showCacheSize() {
        // Float concatenation prints a size of 1.5 as "1.5M", not "1.50M".
        mCleanSizeTv.setText(getCacheSize() + "M");
    }

    /**
     * 判断是否有可清除的缓存
     */
    private void judgeCleanData() {
        // Sizes under 0.005 MB round to 0.00 in getCacheSize, so a nearly empty cache gets the
        // toast instead of the dialog.
        if (getCacheSize() > 0f) {
            showCleanDialog();
        } else {
            mToast.ShowToast(R.string.no_clear_content);
        }
    }

    /**
     * 显示清理弹窗
     */
    private void showCleanDialog() {
        final CustomAskDialog dialog = CustomAskDialog.newInstant(SettingActivity.this);
        dialog.setTitle(R.string.clear);
        dialog.setMessage(R.string.clear_dialog_content);
        dialog.setNegativeButton(R.string.no, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setPositiveButton(R.string.ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                startClean();
            }
        });
        dialog.show(getFragmentManager(), TAG);
    }

    /**
     * 开始清理数据
     */
    private void startClean() {
        // The progress popup is anchored on the clean row and shown before cleaning starts; when
        // it is dismissed, the label is recomputed from the cache size.
        ClearPopWindow clearPopWindow = new ClearPopWindow(SettingActivity.this);
        clearPopWindow.showPopupWindow(mCleanLayout);
        cleanData();
        clearPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                showCacheSize();
            }
        });
    }


    /**
     * 获取缓存内的数据大小
     *
     * @return 缓存内的数据大小
     */
    private float getCacheSize() {
        // Converts bytes to megabytes; for example, 1,572,864 / 1024 / 1024 = 1.5.
        float totalCacheSize = Phoenix.getMainDiskStorageCacheSize() / 1024f / 1024f;
        // Rounds to two decimals by formatting and parsing back. The US symbols keep a dot as the
        // decimal separator, so Float.parseFloat can read the result even in locales that use a
        // comma.
        return Float.parseFloat(new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US)).format(totalCacheSize));
    }

    /**
     * 清理图片缓存和缓存数据库
     */
    private void cleanData() {
        // Clears the image caches through Phoenix, then empties the local cache database.
        Phoenix.clearCaches();
        CacheDatabase cacheDatabase = new CacheDatabase(this);
        cacheDatabase.clearAllData();
    }

    /**
     * 退出登录
     */
    private void exitLogin(){
        IndexDB indexDB = new IndexDB(this);
        // The logout request is sent only when an offline URL is stored. Stopping the heartbeat,
        // resetting the login way and the restart below run either way.
        String offlineUrl = indexDB.queryBykey("EPGOfflineUrl");
        if(!TextUtils.isEmpty(offlineUrl)) {
            // The query template carries a %1$s usertoken placeholder and the AndroidMobile type,
            // and getTokenUrl turns it into the request URL.
            String  logoutFormatUrl =  CommonUtil.getBaseFormatUrl(offlineUrl, "usertoken=%1$s&type=AndroidMobile");
            String requestUrl = CommonUtil.getTokenUrl(logoutFormatUrl);


            // Cancels any request still tagged with TAG before tagging the new one the same way.
            RetrofitClient.getInstance().cancel(TAG);
            HttpRequest request = new HttpRequest.Builder().url(requestUrl).tag(TAG).build();
            request.get(String.class, new Listener<String>() {
                @Override
                public void onSuccess(String content) {
                    super.onSuccess(content);
                    mToast.ShowToast(R.string.success_logout);
                }

                // onError only calls the base listener, so a failed logout request shows nothing
                // to the user.
                @Override
                public void onError(Throwable t) {
                    super.onError(t);
                }
            });
        }
        //断开心跳
        if(ServiceValid.isServiceWork(this.getApplicationContext(), "com.mimelor.listenxiaoyustory.service.EPGHeartService")){
            // The heartbeat service is stopped only when ServiceValid reports it running.
            ServiceValid.stopService(this.getApplicationContext(),EPGHeartService.TAG);
        }
        //重置登录方式
        SpTools.setInt(getApplicationContext(), "login_way", 1);
        // Finishing, then starting WelcomeActivity with CLEAR_TASK and NEW_TASK, clears the whole
        // back stack, so Back cannot return to the earlier screens.
        finish();
        Intent toWelcomeIntent = new Intent();
        toWelcomeIntent.setClass(SettingActivity.this,WelcomeActivity.class);
        toWelcomeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        toWelcomeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(toWelcomeIntent);

    }

    /**
     * 展示退出按钮
     */
    private void showExitBtn(boolean isShow) {
        // GONE removes the button from the layout, so no gap is left.
        if (isShow) {
            mExitLoginBtn.setVisibility(View.VISIBLE);
        } else {
            mExitLoginBtn.setVisibility(View.GONE);
        }
    }

    /**
     * 展示退出登录的提示对话框
     */
    private void showExitDialog() {
        final CustomAskDialog dialog = CustomAskDialog.newInstant(this);
        dialog.setTitle(R.string.exit);
        dialog.setMessage(R.string.exit_count);
        dialog.setNegativeButton(R.string.no, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setPositiveButton(R.string.ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // exitLogin runs only after the dialog is dismissed.
                exitLogin();
            }
        });
        dialog.show(getFragmentManager(), TAG);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the seek bars' bitmaps once the screen is destroyed.
        mRestTimeSeekBar.recycleBitmap();
        mUseTimeSeekBar.recycleBitmap();
    }

    @Override
    protected final int setLayoutId() {
        // The layout resource handed to the base class.
        return R.layout.activity_setting;
    }
}
