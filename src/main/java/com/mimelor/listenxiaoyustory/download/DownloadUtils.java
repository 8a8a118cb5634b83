/*
 * Static helpers that turn a download action on one program into a startService call to
 * DownloadService. Each public method differs only in the command code it hands to sendCommand.
 * The service receives the whole ProgramInfoData, not an id, so it works from the state the caller
 * passed.
 */
package com.mimelor.listenxiaoyustory.download;

import android.content.Context;
import android.content.Intent;

import com.mimelor.listenxiaoyustory.common.Constants;
import com.mimelor.listenxiaoyustory.datas.ProgramInfoData;
import com.mimelor.listenxiaoyustory.service.DownloadService;

/**
 * Front door of the downloads: each call sends one command to DownloadService, which reads the
 * command from the intent flags (150 start, 151 pause, 152 resume, 153 delete) and the program
 * from the "download_data" extra. The callers keep the DownLoadDB rows themselves.
 */
public class DownloadUtils implements Constants {

    public static void startDownload(Context context, ProgramInfoData data) {
        sendCommand(context, data, DOWNLOAD_START);
    }

    public static void pauseDownload(Context context, ProgramInfoData data) {
        sendCommand(context, data, DOWNLOAD_PAUSE);
    }

    public static void resumeDownload(Context context, ProgramInfoData data) {
        sendCommand(context, data, DOWNLOAD_RESUME);
    }

    public static void deleteDownload(Context context, ProgramInfoData data) {
        sendCommand(context, data, DOWNLOAD_DELETE);
    }

    private static void sendCommand(Context context, ProgramInfoData data, int command) {
        Intent intent = new Intent(context, DownloadService.class);
        // setFlags replaces all intent flags with the command code, so no other flag can travel on
        // this intent.
        intent.setFlags(command);
        // Going in as an extra requires ProgramInfoData to be Serializable or Parcelable.
        intent.putExtra(PARAM_DOWNLOAD_DATA, data);
        context.startService(intent);
    }
}
