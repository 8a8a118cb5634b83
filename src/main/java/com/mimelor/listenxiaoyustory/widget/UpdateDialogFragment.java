/*
 * A dialog that shows the notes for an available upgrade and, when confirmed, downloads and
 * installs the APK while showing progress. newInstance puts the package info in a static field;
 * onCreateView binds the views, dismisses if no info is present, and otherwise sets up
 * forced-update mode and the notes text. Tapping OK requests storage write permission on API 23
 * and above, then calls downloadApk. The download callbacks switch to the progress layout, update
 * the percentage, and finally dismiss and install, or show a failure toast. The cancel button and
 * onDestroy both cancel the download request.
 */
package com.mimelor.listenxiaoyustory.widget;

import android.Manifest;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.commontool.permisssion.IPermissionListener;
import com.common.commontool.permisssion.IRationaleListener;
import com.common.commontool.permisssion.PermissionActivity;
import com.common.commontool.permisssion.PermissionDialog;
import com.common.commontool.permisssion.PermissionRequest;
import com.common.commontool.util.ScreenUtils;
import com.common.commontool.widget.CustomToast;
import com.mimelor.listenxiaoyustory.R;
import com.mimelor.listenxiaoyustory.common.Constants;
import com.upgrade.api.InstallApkUtil;
import com.upgrade.api.UpgradeApi;
import com.upgrade.api.UpgradePackageInfo;

import java.io.File;

/**
 * 升级提示对话框
 *
 */
public class UpdateDialogFragment extends DialogFragment implements View.OnClickListener{

    public static final String TAG = UpdateDialogFragment.class.getSimpleName();
    private View mView = null;
    private RelativeLayout mDetailLayout = null;
    private RelativeLayout mProgressLayout = null;
    /**
     * Held in a static field rather than fragment arguments, so the latest newInstance call
     * applies to every instance. onCreateView dismisses the dialog when it is null.
     */
    private static UpgradePackageInfo mUpdateInfo = null;
    private TextView mPercentTv = null;
    private ProgressBar mProgressBar = null;
    private TextView mUpdateInfoTv = null;
    private TextView mCancelTextView = null;
    private TextView mOkTextView = null;
    private onClickOkListener mClickOkListener = null;
    private CustomToast mCustomToast = null;

    /**
     * The returned fragment carries no arguments; the info is held only in the static field.
     */
    public static UpdateDialogFragment newInstance(UpgradePackageInfo updateInfo) {
        UpdateDialogFragment dialog = new UpdateDialogFragment();
        mUpdateInfo = updateInfo;
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No title bar, plus the app's Dialog style.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Dialog);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.update_dialog, null);
        mDetailLayout = (RelativeLayout) mView.findViewById(R.id.rl_update_detail);
        mProgressLayout = (RelativeLayout) mView.findViewById(R.id.rl_progress_layout);
        mUpdateInfoTv = (TextView) mView.findViewById(R.id.tv_update_detail);
        mPercentTv = (TextView) mView.findViewById(R.id.tv_percent);
        mProgressBar = (ProgressBar) mView.findViewById(R.id.update_progress);
        mOkTextView = ((TextView) mView.findViewById(R.id.tv_ok));
        mCancelTextView = ((TextView) mView.findViewById(R.id.tv_cancel));
        mCustomToast = new CustomToast(getActivity());
        // The view is still returned, but no text is set and no click listeners are attached.
        if (mUpdateInfo == null) {
            dismiss();
            return mView;
        }
        initData();
        initEvent();
        return mView;
    }

    private void initEvent(){
        mOkTextView.setOnClickListener(this);
        mCancelTextView.setOnClickListener(this);
    }

    private void initData() {
        // 更新模式1：强制升级，不显示取消按钮
        if (mUpdateInfo.getUpdateMode() == 1) {
            mCancelTextView.setVisibility(View.GONE);
            RelativeLayout.LayoutParams params = new
                    RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 0, 0, 0);
            // New wrap-content params with zero margins replace the OK button's layout params,
            // removing the rules it had from XML.
            mOkTextView.setLayoutParams(params);
            //按返回无效
            setCancelDismiss();
        } else {
            mCancelTextView.setVisibility(View.VISIBLE);
        }

        String str = "";
        // The description is split on a literal pipe (escaped because split takes a regex), and
        // each part gets a trailing newline, e.g. "a|b" → "a\nb\n".
        String[] updateInfo = mUpdateInfo.getDescription().split("\\|");
        if (updateInfo != null && updateInfo.length > 0) {
            for (int i = 0; i < updateInfo.length; i++) {
                str = str + updateInfo[i] + "\n";
            }
            mUpdateInfoTv.setText(str);
        }
    }

    @Override
    public void onStart() {
        super.onStart();


        // Returns early when no dialog window exists to size.
        if (getDialog() == null) {
            return;
        }

        setCancelable(true);

        //宽度采用屏幕的6/7，高度根据对话框内容自适应。
        int dialogWidth = ScreenUtils.getScreenWidth(getActivity()) * 6 / 7;
        int dialogHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
        getDialog().getWindow().setLayout(dialogWidth, dialogHeight);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            // Removing any earlier transaction for this fragment lets the same instance be shown
            // again; an IllegalStateException, such as from committing after state is saved, is
            // swallowed, so the call does nothing.
            manager.beginTransaction().remove(this).commit();
            super.show(manager, tag);
        } catch (IllegalStateException e) {

        }
    }

    private void setCancelDismiss() {
        // Blocks cancel and outside touches, and the key listener below consumes the back key.
        getDialog().setCancelable(false);
        // 设置点击屏幕Dialog不消失
        getDialog().setCanceledOnTouchOutside(false);
        // 设置Dialog监听
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true consumes back; other keys pass through.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }else
                    return false;
            }
        });
    }

    public void showProgressBar(long progress, int maxProgress) {
        // Guards against progress callbacks that arrive after the fragment has been detached.
        if(getActivity() != null){
            mProgressBar.setMax(maxProgress);
            mProgressBar.setVisibility(View.VISIBLE);
            mProgressBar.setProgress((int)progress);
            // The text shows the raw progress value, which is a percentage only because
            // downloadApk passes a maximum of 100.
            mPercentTv.setText(progress + "%");
        }
    }

    public void startDownLoadApkUi(){
        //开始下载时，点击任何位置都不能消除对话框。
        setCancelDismiss();
        // Hides the notes and OK, but leaves cancel visible so the download can still be aborted.
        mDetailLayout.setVisibility(View.GONE);
        mOkTextView.setVisibility(View.GONE);
        mCancelTextView.setVisibility(View.VISIBLE);
        mProgressLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                //取消升级请求的网络，并关闭对话框
                UpgradeApi.cancelDownloadApkRequest();
                dismiss();
                break;
            case R.id.tv_ok:
                // API 23 introduced runtime permissions; below it, storage access was granted at
                // install time.
                if(Build.VERSION.SDK_INT >= 23){
                    singleRequest();
                }else{
                    downloadApk(mUpdateInfo);
                }

                break;
        }

    }

    private void downloadApk(final UpgradePackageInfo upgradePackageInfo){
        UpgradeApi.downloadApk(Constants.FILE_PATH, upgradePackageInfo, null,
                new UpgradeApi.OnDownloadApkListener() {

                    @Override
                    public void onStart() {
                        startDownLoadApkUi();
                    }


                    @Override
                    public void onDownloadProgress(float progress) {
                        // The download fraction 0..1 becomes a percentage, e.g. 0.42f → 42.
                        showProgressBar((long) (progress * 100f), 100);
                    }

                    @Override
                    public void onDownloadFinish(boolean success, boolean isCancell, File apkFile) {
                        if (success) {
                            // Installs only when the package name matches this app's own; for any
                            // other name, success leaves the dialog open and installs nothing.
                            if ("com.mimelor.listenxiaoyustory".equals(upgradePackageInfo.getPackageName())) {
                                dismiss();
                                InstallApkUtil.installApk(getActivity(),
                                        upgradePackageInfo, Constants.FILE_PATH);
                            }
                        }else{
                            dismiss();
                            new CustomToast(getActivity()).ShowToast(R.string.download_fail);
                        }
                    }
                });
    }

    private void singleRequest(){
        // A rationale dialog explains the request, and cancelling it reports a denial; grant
        // starts the download, and denial shows a toast.
        PermissionRequest.with(getActivity()).rationale(new IRationaleListener() {
            @Override
            public void OnRationale(final PermissionActivity activity) {
                //设置获取权限提示框
                PermissionDialog dialog = new PermissionDialog(activity);
                dialog.setFocusDir(PermissionDialog.FOCUS_DIR.FOCUS_YES);
                dialog.show();
                dialog.setOnCancelListener(new PermissionDialog.OnCancelListener() {
                    @Override
                    public void onCancel() {
                        activity.permissionsDenied();
                    }
                });
            }
        }).permission(Manifest.permission.WRITE_EXTERNAL_STORAGE).request(new IPermissionListener() {
            @Override
            public void onPermissionsGranted() {
                downloadApk(mUpdateInfo);
            }

            @Override
            public void onPermissionsDenied() {
                mCustomToast.ShowToast(R.string.permission_message_permission_failed);
            }
        });
    }

    @Override
    public void dismiss() {
        // Allowing state loss lets download callbacks dismiss the dialog even after the activity
        // has saved its state.
        super.dismissAllowingStateLoss();
    }

    public interface onClickOkListener{
        void onClickOk();
        void onClickCancel();
    }

    public void setOnClickOkListener(onClickOkListener listener){
        mClickOkListener = listener;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        //关闭Fragment时，应该停止升级请求的网络。
        UpgradeApi.cancelDownloadApkRequest();
    }

}
