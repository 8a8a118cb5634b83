/*
 * Shows the installed app version and, when the server's package info has a higher version code,
 * the new version name, its release notes and an update dialog. initData reads the package info
 * from ServersParam and sets mHasUpdate. setViewData, called from initView, only reads that flag
 * and mApkInfo, so initData has to have run before initView. Tapping the new-version row goes
 * through checkUpdate: with no update a toast is shown, on Android 6.0 and later the storage write
 * permission is requested first, and only a grant or an older platform reaches showUpdateDialog.
 */
package com.mimelor.listenxiaoyustory.activity;

import android.Manifest;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.commontool.permisssion.IPermissionListener;
import com.common.commontool.permisssion.IRationaleListener;
import com.common.commontool.permisssion.PermissionActivity;
import com.common.commontool.permisssion.PermissionDialog;
import com.common.commontool.permisssion.PermissionRequest;
import com.common.commontool.util.ApkInfoUtil;
import com.mimelor.listenxiaoyustory.BaseActivity;
import com.mimelor.listenxiaoyustory.R;
import com.mimelor.listenxiaoyustory.common.Constants;
import com.mimelor.listenxiaoyustory.common.ServersParam;
import com.mimelor.listenxiaoyustory.widget.UpdateDialogFragment;
import com.upgrade.api.UpgradePackageInfo;

/**
 * 关于story界面
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener,Constants{
    /**
     * Copied into the base class's mTag in onCreate, and used as the fragment tag when the update
     * dialog is shown.
     */
    public static final String TAG = AboutActivity.class.getSimpleName();

    private TextView mTitleTv = null;           //标题
    private ImageView mBackIv = null;           //back

    private TextView mCurVersionTv = null;      //当前版本
    private TextView mNewVersionTv = null;      //最新版本
    private LinearLayout mNewVersionLayout = null;
    private RelativeLayout mUpdateDescriptionLayout = null;
    private TextView mUpdateDescriptionTv = null;

    private ImageView mNewVersionIcon = null;
    /**
     * Package info from the server. When it is null, mHasUpdate stays false and the version name
     * and description fall back to empty strings.
     */
    private UpgradePackageInfo mApkInfo = null;     //app信息
    private boolean mHasUpdate = false;             //是否更新
    /**
     * Created once on first use and reused, so later taps show the same fragment built from the
     * first mApkInfo.
     */
    private UpdateDialogFragment mUpdateDialogFragment = null;//更新对话框

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTag = TAG;
    }

    @Override
    protected final int setLayoutId() {
        return R.layout.activity_about;
    }

    @Override
    protected final void initData() {
        //获取apk info
        mApkInfo = ServersParam.getInstance().getUpgradePackageInfo();
        if (mApkInfo != null){
            int serviceCode = mApkInfo.getVersionCode();
            int currentVersionCode = ApkInfoUtil.getApkVersionCode(getApplicationContext());
            // Strictly greater: server 12 against installed 11 gives true, and equal codes give
            // false, so a server package with the same or a lower code is never offered.
            mHasUpdate = serviceCode > currentVersionCode;
        }else {
            mHasUpdate = false;
        }

    }

    @Override
    protected final void initView() {
        mTitleTv = (TextView) findViewById(R.id.tv_title);
        mTitleTv.setText(R.string.about);

        mBackIv = (ImageView) findViewById(R.id.iv_back);

        mCurVersionTv = (TextView) findViewById(R.id.tv_current_version);
        mNewVersionTv = (TextView) findViewById(R.id.tv_new_version);
        mNewVersionIcon = (ImageView) findViewById(R.id.iv_new_version_icon);
        mNewVersionLayout = (LinearLayout) findViewById(R.id.ll_new_version);
        mUpdateDescriptionLayout = (RelativeLayout) findViewById(R.id.rl_update_description);
        mUpdateDescriptionTv = (TextView) findViewById(R.id.tv_update_description);
        setViewData();
    }

    private void setViewData(){
        // The version name is appended straight after the label; if no name is found, only the
        // label shows.
        mCurVersionTv.setText(getString(R.string.current_version)+ getCurVersion());
        if (mHasUpdate){
            // Release notes can only be shown while an update exists; without one the layout is
            // hidden whatever the text.
            if (getUpdateDescription() != null){
                mUpdateDescriptionTv.setText(getUpdateDescription());
                mUpdateDescriptionLayout.setVisibility(View.VISIBLE);
            }else {
                mUpdateDescriptionLayout.setVisibility(View.GONE);
            }

            mNewVersionIcon.setVisibility(View.VISIBLE);
            mNewVersionTv.setText(getVersionName());
        }else {
            // INVISIBLE rather than GONE keeps the icon's space, so the row's layout does not
            // shift.
            mNewVersionIcon.setVisibility(View.INVISIBLE);
            mUpdateDescriptionLayout.setVisibility(View.GONE);
            mNewVersionTv.setText(getString(R.string.latest_version));
        }
    }

    @Override
    protected final void setListener() {
        mBackIv.setOnClickListener(this);
        // The whole new-version row takes the click, not just the icon.
        mNewVersionLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;

                //最新版本
            case R.id.ll_new_version:
                checkUpdate();
                break;

            default:
                break;
        }
    }

    /**
     * 返回最新版本号
     */
    private String getVersionName(){
        if (mApkInfo != null){
            return mApkInfo.getVersionName();
        }else {
            return "";
        }
    }

    /**
     * 返回当前版本信息
     */
    private String getCurVersion(){
        if (ApkInfoUtil.getApkVersionName(getApplicationContext()) != null){
            return ApkInfoUtil.getApkVersionName(getApplicationContext());
        }else {
            return "";
        }
    }

    /**
     * Splits the server description on '|', escaped because split takes a regex, and joins the
     * parts with a newline after each. For example, "Fix a|Add b" becomes "Fix a\nAdd b\n". A null
     * or empty description returns "".
     */
    private String getUpdateDescription(){
        String result = "";

        if ((mApkInfo != null) && (!TextUtils.isEmpty(mApkInfo.getDescription()))){
            String str = mApkInfo.getDescription();
            String[] arr = str.split("\\|");

            if (arr != null && arr.length > 0){
                for (int i=0; i<arr.length;i++){
                    result += arr[i] + "\n";
                }
            }
        }

        return result;
    }

    /**
     * 检查应用更新
     *
     */
    private void checkUpdate() {
        if (mHasUpdate){
            // Runtime permission requests exist only from API 23. Below that, the dialog opens
            // directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                singleRequest();
            }else{
                showUpdateDialog();
            }
        }else {
            mToast.ShowToast(R.string.latest_version);
        }
    }

    private void singleRequest() {
        PermissionRequest.with(this)
                .rationale(new IRationaleListener() {
                    @Override
                    public void OnRationale(final PermissionActivity activity) {
                        // Rationale dialog. Cancelling it reports denial to the permission
                        // activity.
                        PermissionDialog mDialog = new PermissionDialog(activity);
                        mDialog.setFocusDir(PermissionDialog.FOCUS_DIR.FOCUS_YES);
                        mDialog.show();
                        mDialog.setOnCancelListener(new PermissionDialog.OnCancelListener() {
                            @Override
                            public void onCancel() {
                                activity.permissionsDenied();
                            }
                        });
                    }
                }).
                permission(Manifest.permission.WRITE_EXTERNAL_STORAGE).
                request(new IPermissionListener() {
                    @Override
                    public void onPermissionsGranted() {
                        showUpdateDialog();
                    }

                    @Override
                    public void onPermissionsDenied() {
                        mToast.ShowToast(R.string.permission_message_permission_failed);
                    }
                });
    }


    private void showUpdateDialog(){
        if (mUpdateDialogFragment == null){
            // Built from mApkInfo as it was on the first call; a non-null mHasUpdate implies
            // mApkInfo is set here.
            mUpdateDialogFragment = UpdateDialogFragment.newInstance(mApkInfo);
        }
        mUpdateDialogFragment.show(getSupportFragmentManager(),TAG);
    }
}
