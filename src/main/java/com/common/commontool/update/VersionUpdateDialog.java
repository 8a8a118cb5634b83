/*
 * Shows a frameless dialog that describes an available APK update (name, version, size, update
 * time) and, when the user confirms or the update mode is "1", downloads the APK into a folder on
 * external storage on a background thread, then opens the system installer and kills the current
 * process. The worker thread talks to the UI only through mHandler, using three message codes:
 * progress ticks, finish (dismiss and install), and a detail message that swaps the progress
 * layout for an error panel. Cancelling works by setting mCancelUpdate, which the download loop
 * checks after each chunk. Dismissal, the cancel button and network changes all set it, and
 * mIsCancel also silences errors thrown after a cancel. Views are bound in onCreateView and filled
 * and wired in initView from onActivityCreated, so they exist before data and listeners are
 * attached.
 */
package com.common.commontool.update;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.commontool.NetworkType;
import com.common.commontool.R;
import com.common.commontool.util.DensityUtil;
import com.common.commontool.util.NetworkUtil;
import com.common.commontool.util.StringUtil;
import com.common.commontool.widget.CustomToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 更新下载对话框
 */
public class VersionUpdateDialog extends DialogFragment implements View.OnClickListener, NetworkType.OnNetworkChangeListener {

    public static final String TAG = "VersionUpdateDialog";
    private static final String ARG_PARAM_INFO = "info";
    /**
     * Computed once when the class loads. The worker thread, removeDownloadFile and installApk all
     * resolve the APK as mFilePath plus mApkInfo.getName(), so the three must keep using the same
     * name.
     */
    private static final String mFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/updateDownload";
    /**
     * Message codes for mHandler: DOWNLOAD refreshes the progress bar, DOWNLOAD_FINISH dismisses
     * and installs, UPDATE_UI shows mDetailStr in the detail panel.
     */
    private static final int DOWNLOAD = 1;
    private static final int DOWNLOAD_FINISH = 2;
    private static final int UPDATE_UI = 3;

    private CustomToast mCustomToast = null;
    private ApkInfo mApkInfo = null;
    private View parent = null;

    private RelativeLayout mSelectLayout = null;
    private RelativeLayout mUpdatingLayout = null;
    private Button mUpdateBtn = null;
    private Button mCancelBtn = null;
    private Button mCancelUpdateBtn = null;
    private TextView mName = null;
    private TextView mVersion = null;
    private TextView mSize = null;
    private TextView mUpdateTime = null;
    private ProgressBar mUpdateProgress = null;
    /**
     * Stop flag for the download loop, read by the worker thread. Any dismissal sets it, and only
     * downloadApk resets it to false.
     */
    private boolean mCancelUpdate = false;
    private RelativeLayout mDetailLayout = null;
    private TextView mDetailTextView = null;
    private String mDetailStr = null;
    private Button mExitButton = null;
    private ImageView mLogoImage = null;

    /**
     * Percentage written by the worker just before each DOWNLOAD message and read by the handler
     * on the UI thread.
     */
    private int progress;
    /**
     * When true, exceptions in the download thread return without showing an error, so a user or
     * network cancel does not surface as a failure.
     */
    private boolean mIsCancel = false;

    private NetworkType networkType = null; //网络连接类型判断
    private boolean mIsFisrtNetwork = true; //网络连接状态若为true第一次被监听到


    /**
     * The ApkInfo travels in the arguments bundle so it survives fragment recreation; onCreate
     * reads it back with the same key.
     */
    public static VersionUpdateDialog newInstance(ApkInfo info) {
        VersionUpdateDialog fragment = new VersionUpdateDialog();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PARAM_INFO, info);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes the fragment was built through newInstance; otherwise getArguments has no bundle
        // to read.
        mApkInfo = (ApkInfo) getArguments().getSerializable(ARG_PARAM_INFO);

        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.VersionUpdateTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated without a parent; the window size is set later in onStart rather than by layout
        // params.
        parent = inflater.inflate(R.layout.version_update_dialog_layout, null);
        mSelectLayout = (RelativeLayout) parent.findViewById(R.id.check_update_select_layout);

        mUpdatingLayout = (RelativeLayout) parent
                .findViewById(R.id.check_update_progress_layout);
        mUpdateBtn = (Button) parent.findViewById(R.id.btn_update);
        mCancelBtn = (Button) parent.findViewById(R.id.btn_cancel);
        mName = (TextView) parent.findViewById(R.id.app_name);
        mVersion = (TextView) parent.findViewById(R.id.app_version);
        mSize = (TextView) parent.findViewById(R.id.app_size);
        mUpdateTime = (TextView) parent.findViewById(R.id.update_time);

        mUpdateProgress = (ProgressBar) parent
                .findViewById(R.id.update_progress);
        mCancelUpdateBtn = (Button) parent.findViewById(R.id.cancel_update_btn);

        mDetailLayout = (RelativeLayout) parent.findViewById(R.id.detail_layout);
        mDetailTextView = (TextView) parent.findViewById(R.id.detail_textview);
        mExitButton = (Button) parent.findViewById(R.id.exit_download_btn);
        mLogoImage = (ImageView) parent.findViewById(R.id.check_update_logo);


        return parent;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        networkType = new NetworkType(getActivity().getApplicationContext());
        networkType.setOnNetworkChangeListener(this);
    }

    /**
     * 初始化控件
     */
    private void initView() {
        mCustomToast = CustomToast.getInstance(getActivity());

        mLogoImage.setImageResource(mApkInfo.getImageLogo());

        // getUpdateMode must be non-null here. In mode "1" the select layout and the cancel button
        // are hidden, so the user has no control that stops the download.
        if (mApkInfo.getUpdateMode().equals("1")) {
            // 强制升级处理
            mSelectLayout.setVisibility(View.GONE);
            mUpdatingLayout.setVisibility(View.VISIBLE);
            mCancelUpdateBtn.setVisibility(View.GONE);
            mDetailLayout.setVisibility(View.GONE);
            // 强制升级-直接启动升级
            if (NetworkUtil.checkNetState(getActivity())) {
                // 删除已经存在的文件
                removeDownloadFile();
                // If the network check fails, no download starts and the progress layout stays on
                // screen with nothing in progress.
                downloadApk();
            }
        }

        mName.setText(mApkInfo.getName());
        mVersion.setText(mApkInfo.getVersionName());

        // Integer division in two steps truncates the size. For example, 5,500,000 bytes becomes
        // 5371 and then 5, shown as "5M"; anything under 1,048,576 bytes shows "0M".
        long size = mApkInfo.getLength() / 1024 / 1024;
        mSize.setText(size + "M");
        mUpdateTime.setText(mApkInfo.getUpdateTime());


        // Gives the update button initial focus for key or remote navigation.
        mUpdateBtn.requestFocus();

        mUpdateBtn.setOnClickListener(this);
        mCancelBtn.setOnClickListener(this);
        mCancelUpdateBtn.setOnClickListener(this);
        mExitButton.setOnClickListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog == null) {
            return;
        }

        // 设置点击外部不让返回
        setCancelable(false);
        Window window = dialog.getWindow();

        // 设置该dialog的大小值
        WindowManager.LayoutParams lp = window.getAttributes();
        // Fixes the window at 270 by 200 dp, converted to pixels for the current screen density.
        lp.width = DensityUtil.dpTopx(getActivity(), 270);
        lp.height = DensityUtil.dpTopx(getActivity(), 200);
        window.setAttributes(lp);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_update) {
            // 更新
            mSelectLayout.setVisibility(View.GONE);
            mUpdatingLayout.setVisibility(View.VISIBLE);
            mCancelUpdateBtn.setFocusable(true);
            // Moves focus to the cancel button in the progress layout that has just become
            // visible.
            mCancelUpdateBtn.requestFocus();
            if (NetworkUtil.checkNetState(getActivity())) {
                removeDownloadFile();
                downloadApk();
            }
        } else if (id == R.id.btn_cancel) {
            // 取消
            dismissAllowingStateLoss();
        } else if (id == R.id.cancel_update_btn) {
            // 取消更新
            mIsCancel = true;
            dismissAllowingStateLoss();
            mCancelUpdate = true;
        } else if (id == R.id.exit_download_btn) {
            // 退出下载
            removeDownloadFile();
            dismissAllowingStateLoss();
        }
    }

    /**
     * 删除已经下载的文件
     */
    private void removeDownloadFile() {
        // Must build the same path as new File(mFilePath, name) in the worker and in installApk,
        // or the wrong file is deleted.
        String path = mFilePath + "/" + mApkInfo.getName();
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
    }

    @Override
    public void dismiss() {
        // Every dismissal, including calls from the framework, also stops a running download loop.
        super.dismiss();
        mCancelUpdate = true;
    }

    @Override
    public void dismissAllowingStateLoss() {
        super.dismissAllowingStateLoss();
        mCancelUpdate = true;
    }

    /**
     * 下载apk
     */
    private void downloadApk() {
        // Both flags are reset before the thread starts. Otherwise an earlier cancel or dismissal
        // would stop the new download after its first chunk and hide its errors.
        mCancelUpdate = false;
        mIsCancel = false;
        new downloadApkThread().start();
    }

    /**
     * 下载apk线程
     */
    private class downloadApkThread extends Thread {
        /**
         * Looked up when the thread object is built on the UI thread and kept for the string
         * lookups made later from the worker.
         */
        private final Resources mRes = getResources();

        @Override
        public void run() {
            try {
                if (Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED)) {
                    String url = mApkInfo.getDownloadLink();
                    // 构造URL
                    URL theUrl = new URL(url);
                    // 打开连接
                    HttpURLConnection conn = (HttpURLConnection) theUrl
                            .openConnection();
                    // Asks for an uncompressed body so the Content-Length matches the bytes read,
                    // which the percentage depends on.
                    conn.setRequestProperty("Accept-Encoding", "identity");
                    conn.setRequestMethod("GET");
                    conn.setConnectTimeout(5000);
                    // 处理响应，打开输入流
                    if (conn.getResponseCode() == 200) {
                        // 获取文件大小
                        int length = conn.getContentLength();
                        // 读入流
                        InputStream is = conn.getInputStream();

                        File fileDir = new File(mFilePath);
                        if (!fileDir.exists()) {
                            // mkdir creates only the last folder level, under the external storage
                            // root.
                            fileDir.mkdir();
                        }
                        // 新建文件
                        File file = new File(mFilePath, mApkInfo.getName());
                        FileOutputStream fos = new FileOutputStream(file);

                        // 循环读取流
                        int count = 0;
                        boolean finished = false;
                        byte[] buf = new byte[1024];
                        // Each pass reads up to 1024 bytes and recomputes the percentage against
                        // Content-Length. For example, 512,000 of 1,024,000 bytes gives 50. It
                        // posts one DOWNLOAD message per chunk. A read that returns -1 posts
                        // DOWNLOAD_FINISH and leaves the loop before writing.
                        do {
                            int number = is.read(buf);
                            count += number;
                            progress = (int) (((float) count / length) * 100);
                            mHandler.sendEmptyMessage(DOWNLOAD);
                            if (number <= 0) {
                                finished = true;
                                mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
                                // 下载完成通知安装
                                break;
                            }
                            fos.write(buf, 0, number);
                        } while (!mCancelUpdate);// 点击取消就停止下载.
                        fos.close();
                        is.close();

                        // The loop stopped through the flag rather than reaching the end of the
                        // stream, so the partial file is deleted and the dialog is dismissed from
                        // this worker thread.
                        if (mCancelUpdate && !finished) {
                            // 用户取消下载
                            removeDownloadFile();
                            dismissAllowingStateLoss();
                        }
                    } else { // 服务器失败
                        // Any response code other than 200 is reported through the detail panel
                        // instead of being written to disk.
                        mDetailStr = mRes.getString(R.string.connect_server_fail).toString();
                        mHandler.sendEmptyMessage(UPDATE_UI);
                    }
                } else {
                    // 没有SD卡
                    mDetailStr = mRes.getString(R.string.storage_invalid).toString();
                    mHandler.sendEmptyMessage(UPDATE_UI);
                }
            } catch (MalformedURLException e) {
                // A cancel that breaks the connection ends up here; mIsCancel keeps it from being
                // reported as a failed download.
                if (mIsCancel) {
                    // 用户取消下载.
                    return;
                }
                mDetailStr = mRes.getString(R.string.download_fail).toString();
                mHandler.sendEmptyMessage(UPDATE_UI);
                e.printStackTrace();
            } catch (IOException e) {
                if (mIsCancel) {
                    // 用户取消下载.
                    return;
                }
                mDetailStr = mRes.getString(R.string.download_fail).toString();
                mHandler.sendEmptyMessage(UPDATE_UI);
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onOnNetworkChange(int networkType) {
        // The first callback only clears mIsFisrtNetwork. After that, type 1 always cancels; type
        // 0 cancels only when NetworkUtil.checkNetState passes. Cancelling sets both flags so the
        // worker stops silently, shows a toast and deletes the file, whether or not a download is
        // running.
        if (!mIsFisrtNetwork) {
            mIsFisrtNetwork = false;
            if (networkType == 1) {
                // 下载失败
                mCancelUpdate = true;
                mIsCancel = true;
                mCustomToast.ShowToast(R.string.download_fail);
                removeDownloadFile();
            } else if (networkType == 0) {
                if (NetworkUtil.checkNetState(getActivity())) {
                    // 下载失败
                    mCancelUpdate = true;
                    mIsCancel = true;
                    mCustomToast.ShowToast(R.string.download_fail);
                    removeDownloadFile();
                }

            }
        } else {
            mIsFisrtNetwork = false;
        }
    }

    // 安装下载后的软件
    private void installApk() {
        // The application id is required to build the FileProvider authority below.
        if (mApkInfo == null || StringUtil.isNull(mApkInfo.getApplicationId())) {
            return;
        }
        // 下载完成之后，开始安装软件，首先判断安装文件是否存在
        File apkfile = new File(mFilePath, mApkInfo.getName());
        if (!apkfile.exists()) {
            return;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= 24) {//判读版本
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//添加这一句表示对目标应用临时授权该Uri所代表的文件
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri uri = FileProvider.getUriForFile(getContext(), mApkInfo.getApplicationId() + ".fileProvider", apkfile);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri uri = Uri.parse("file://" + apkfile.toString());
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
        }
        // The installer is started only when some activity resolves the intent, and the current
        // process is killed right after starting it.
        if (getActivity() != null
                && getActivity().getPackageManager() != null
                && getActivity().getPackageManager()
                .queryIntentActivities(intent, 0) != null
                && getActivity().getPackageManager()
                .queryIntentActivities(intent, 0).size() > 0) {
            getActivity().startActivity(intent);
            //杀死该应用进程
            Process.killProcess(Process.myPid());
        }
    }

    // 更新的ui
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_UI:
                    mExitButton.setFocusable(true);
                    mExitButton.requestFocus();
                    mUpdatingLayout.setVisibility(View.GONE);
                    mDetailLayout.setVisibility(View.VISIBLE);
                    mDetailTextView.setText(mDetailStr);
                    break;
                case DOWNLOAD:
                    mUpdateProgress.setProgress(progress);
                    break;
                case DOWNLOAD_FINISH:
                    // By the time this arrives the loop has already ended, so the mCancelUpdate
                    // set by dismissing does not affect the finished file.
                    dismissAllowingStateLoss();
                    // 安装apk
                    installApk();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (networkType != null) {
            // Unregisters the network listener set up in onActivityCreated; the null check covers
            // a fragment destroyed before that ran.
            networkType.unregisterNetworkRexeiver();
        }
    }
}
