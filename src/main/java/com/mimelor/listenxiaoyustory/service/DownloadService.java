/*
 * Runs audio downloads in the background, driven by start commands that carry a ProgramInfoData
 * under the extra "download_data" and an action code in the intent flags. Start and resume either
 * use the stored play URL or first fetch one from the server, then hand the file to the shared
 * FileDownloader, which is keyed by file path and video id. Pause, resume and delete act on the
 * matching controller when one exists. Download callbacks write progress, size and finish state to
 * the "AudioDownloads" database for media type 1 and post DownLoadEvenBus events so other
 * components can follow each program's status.
 */
package com.mimelor.listenxiaoyustory.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.common.commontool.util.FileUtils;
import com.common.commontool.util.StringUtil;
import com.mimelor.listenxiaoyustory.common.Constants;
import com.mimelor.listenxiaoyustory.datas.PlayUrlobj;
import com.mimelor.listenxiaoyustory.datas.ProgramInfoData;
import com.mimelor.listenxiaoyustory.datas.TerminalInfoDatas;
import com.mimelor.listenxiaoyustory.download.DownLoadEvenBus;
import com.mimelor.listenxiaoyustory.download.Netroid;
import com.mimelor.listenxiaoyustory.localdb.DownLoadDB;
import com.mimelor.listenxiaoyustory.util.CommonUtil;
import com.mimelor.retrofit.HttpRequest;
import com.mimelor.retrofit.interfaces.Listener;
import com.vincestyling.netroid.NetroidError;
import com.vincestyling.netroid.toolbox.FileDownloader;

import de.greenrobot.event.EventBus;

import java.io.File;

/**
 * @des : 下载服务
 */

public class DownloadService extends Service implements Constants {
    public static final String TAG = DownloadService.class.getSimpleName();
    /**
     * Only rows that already exist for the program's video id are updated; the database is never
     * inserted into here.
     */
    private DownLoadDB mDownloadDBAudio = null; //下载的数据库
    private FileDownloader mFileDownloader = null;
    @Override
    public void onCreate() {
        super.onCreate();
        // Pairs with Netroid.destroy in onDestroy, so the downloader lives as long as this
        // service.
        Netroid.initFileDownload(null,3);
        mFileDownloader = Netroid.getFileDownloader();
        mDownloadDBAudio = new DownLoadDB(this,"AudioDownloads");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // Commands without a program are ignored, but the service still returns the default
            // start mode.
            ProgramInfoData programInfoData = (ProgramInfoData)intent.getSerializableExtra("download_data");
            if (programInfoData == null) {
                return super.onStartCommand(intent, flags, startId);
            }

            // The action comes from the intent flags rather than an extra, so callers must put one
            // of the DOWNLOAD_ constants in via setFlags; any other value does nothing.
            switch (intent.getFlags()) {
            case DOWNLOAD_START:
                if (!TextUtils.isEmpty(programInfoData.getPlayUrl())) { //数据库中保存的播放地址
                    startDownload(programInfoData);
                } else {
                    requestDownloadUrl(programInfoData);
                }
                break;

            case DOWNLOAD_PAUSE:
                pauseDownload(programInfoData);
                break;

            case DOWNLOAD_RESUME:
                resumeDownload(programInfoData);
                break;

            case DOWNLOAD_DELETE:
                deleteDownload(programInfoData);
                break;
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 接口获取播放地址
     */
    private void requestDownloadUrl(final ProgramInfoData programInfoData) {
        final int bitrate = 0;
        // The outer format passes the literal "%s" as the first argument, so whichever slot takes
        // it stays a placeholder in the result, and puts the bitrate 0 in the second slot.
        final String url = CommonUtil.getTokenUrl(String.format(CommonUtil.
                getBaseFormatUrl(programInfoData.getTerminalStateUrl(), "usertoken=%1$s&mid=%2$d&isLookAt=1&type=AndroidMobile"),
                "%s", bitrate));
        // A null or empty URL ends the request silently: no error event is posted and the program
        // state is left unchanged.
        if (TextUtils.isEmpty(url)) {
            return;
        }

        new HttpRequest.Builder().url(url).build().get(TerminalInfoDatas.class,
                new Listener<TerminalInfoDatas>() {
            @Override
            public void onSuccess(TerminalInfoDatas terminalInfoDatas) {
                super.onSuccess(terminalInfoDatas);
                if(terminalInfoDatas != null && terminalInfoDatas.getUrlobj() != null &&
                        terminalInfoDatas.getUrlobj().size() > 0){
                    // Only the first entry is used. An old URL wins when it is non-empty and ends
                    // in ".mp3"; for example "a/b.mp3" is chosen, but "a/b.m4a" falls back to the
                    // entry's play URL. An empty list posts no event at all.
                    String oldplayUrl = ((PlayUrlobj) terminalInfoDatas.getUrlobj().get(0)).getOldplayUrl();
                    if(!StringUtil.isNull(oldplayUrl) && oldplayUrl.endsWith(".mp3")){
                        programInfoData.setPlayUrl(oldplayUrl);
                    }else{
                        programInfoData.setPlayUrl(((PlayUrlobj) terminalInfoDatas.getUrlobj().get(0)).getPlayUrl());
                    }
                    // The download starts before the lyrics are saved, so a lyrics write does not
                    // delay the transfer.
                    startDownload(programInfoData);
                    if (mDownloadDBAudio != null) {
                        //保存歌词
                        mDownloadDBAudio.updateLrcById(terminalInfoDatas.getLyricsContent(),
                                programInfoData.getVideoId());
                    }
                 }
            }

            @Override
            public void onError(Throwable throwable) {
                super.onError(throwable);
                // A failed URL lookup is reported with the same finish value -1 and event code 4
                // as a failed transfer, so listeners cannot tell the two apart.
                programInfoData.setIsFinish(-1);
                if (programInfoData.getMediaType() == 1 && mDownloadDBAudio != null &&
                        mDownloadDBAudio.isExistById(programInfoData.getVideoId())) {
                    mDownloadDBAudio.updateIsFinishById(-1, programInfoData.getVideoId());
                }
                EventBus.getDefault().post(new DownLoadEvenBus(4, programInfoData));
            }
        });
    }

    /**
     * 开始下载，判断网络文件地址格式
     */
    private void startDownload(ProgramInfoData programInfoData) {
        // An existing controller means the task is already known to the downloader; resuming it
        // avoids adding a second task for the same file and id.
        FileDownloader.DownloadController downloadController = mFileDownloader.get(programInfoData.getFilePath(), programInfoData.getVideoId());
        if (downloadController != null) {
            downloadController.resume();
            return;
        }
        String networkFileString = programInfoData.getPlayUrl();
        if (!StringUtil.isNull(networkFileString)) {
            // Only one rewrite is applied: a URL with both Chinese characters and spaces gets only
            // the UTF-8 encoding branch.
            if (StringUtil.isContainsChinese(networkFileString)) {
                //url含有中文，需要进行utf-8转化
                networkFileString = StringUtil.urlEncodeUtf8(networkFileString);
            } else if (networkFileString.contains(" ")) {
                //Url地址包含空格
                networkFileString = StringUtil.spaceToUtf8(networkFileString);
            }

            File mFile = new File(programInfoData.getFilePath());
            // An empty play URL skips this, so the start is dropped with no event.
            mFileDownloader.add(mFile, networkFileString, "", programInfoData.getVideoId(), getListener(programInfoData));
        }
    }

    /**
     * 暂停下载
     */
    private void pauseDownload(ProgramInfoData programInfoData) {
        // Pausing something that was never added is a no-op.
        FileDownloader.DownloadController downloadController = mFileDownloader.get(programInfoData.getFilePath(), programInfoData.getVideoId());
        if (downloadController != null) {
            downloadController.pause();
        }
    }

    /**
     * 恢复下载
     */
    private void resumeDownload(ProgramInfoData programInfoData) {
        FileDownloader.DownloadController downloadController = mFileDownloader.get(programInfoData.getFilePath(), programInfoData.getVideoId());
        if (downloadController != null) {
            downloadController.resume();
        } else {
            if (!TextUtils.isEmpty(programInfoData.getPlayUrl())) { //数据库中保存的播放地址
                startDownload(programInfoData);
            } else {
                requestDownloadUrl(programInfoData);
            }
        }
    }

    /**
     * 删除下载
     */
    private void deleteDownload(ProgramInfoData programInfoData) {
        FileDownloader.DownloadController downloadController = mFileDownloader.get(programInfoData.getFilePath(), programInfoData.getVideoId());
        if (downloadController != null) {
            // Only the in-memory task is discarded here; the file on disk and the database row are
            // not touched.
            downloadController.discard();
        }
    }

    /**
     * 获取下载的状态监听
     */
    private com.vincestyling.netroid.Listener<Void> getListener(final ProgramInfoData programInfo) {
        // Each listener captures one program, so every callback reports and persists state for
        // that program alone.
        com.vincestyling.netroid.Listener<Void> listener = new com.vincestyling.netroid.Listener<Void>() {
            @Override
            public void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            public void initFileSize(long fileSize) {
                super.initFileSize(fileSize);
                if (programInfo != null) {
                    // The long size goes through a float and floor before the int cast that the
                    // database update takes.
                    int totalSize = (int) Math.floor(1f * fileSize);
                    if (programInfo.getMediaType() == 1 && mDownloadDBAudio.isExistById(programInfo.getVideoId())) {
                        mDownloadDBAudio.updateProgramSizeById(totalSize,
                                programInfo.getVideoId()); //更新文件大小
                        // A known size marks the row as not paused (0), and event code 0 follows.
                        mDownloadDBAudio.updateIsPauseById(0,
                                programInfo.getVideoId());
                    }
                    EventBus.getDefault().post(new DownLoadEvenBus(0, programInfo));
                }
            }

            @Override
            public void onProgressChange(long fileSize, long downloadedSize) {
                super.onProgressChange(fileSize, downloadedSize);
                // The ratio is floored to a whole percent before being stored as a float; for
                // example 500,000 of 2,000,000 bytes gives 25.0. It is posted in the same slot
                // that other callbacks use for their status codes.
                float percent = (int) Math.floor(1f * downloadedSize / fileSize * 100f);
                EventBus.getDefault().post(new DownLoadEvenBus(percent, programInfo));
            }

            @Override
            public void onSuccess(Void response) {
                super.onSuccess(response);
                if (programInfo != null) {
                    // The in-memory finish value 1 travels with the event, and the row is updated
                    // only for media type 1.
                    programInfo.setIsFinish(1);
                    if (programInfo.getMediaType() == 1 && mDownloadDBAudio != null &&
                            mDownloadDBAudio.isExistById(programInfo.getVideoId())) {
                        mDownloadDBAudio.updateIsFinishById(1, programInfo.getVideoId());
                    }
                    EventBus.getDefault().post(new DownLoadEvenBus(2, programInfo));
                }
            }

            @Override
            public void onError(NetroidError netroidError) {
                super.onError(netroidError);
                if (programInfo != null) {
                    // Setting -1 here is what lets onFinish below tell a failed transfer apart
                    // from a good one.
                    programInfo.setIsFinish(-1);
                    if (programInfo.getMediaType() == 1 && mDownloadDBAudio != null &&
                            mDownloadDBAudio.isExistById(programInfo.getVideoId())) {
                        mDownloadDBAudio.updateIsFinishById(-1, programInfo.getVideoId());
                    }
                    EventBus.getDefault().post(new DownLoadEvenBus(4, programInfo));
                }
            }

            @Override
            public void onCancel() {
                super.onCancel();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (programInfo != null) {
                    if (programInfo.getMediaType() == 1 &&
                            mDownloadDBAudio.isExistById(programInfo.getVideoId())) {
                        // The final state is decided from the file actually on disk: a non-empty
                        // file with no recorded error marks the row paused (1), while anything
                        // else posts code 4.
                        long realFileSize = FileUtils.judgeIsExistAndGetSize(programInfo.getFilePath());
                        //下载成功
                        if (realFileSize > 0 && programInfo.getIsFinish() != -1) {
                             mDownloadDBAudio.updateIsPauseById(1,
                                    programInfo.getVideoId());
                        } else {
                            EventBus.getDefault().post(new DownLoadEvenBus(4, programInfo));
                        }
                    }
                    // Code 1 is posted for every finished program, whatever its media type and
                    // outcome.
                    EventBus.getDefault().post(new DownLoadEvenBus(1, programInfo));
                }
            }
        };
        return listener;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Netroid.destroy();
    }
}
