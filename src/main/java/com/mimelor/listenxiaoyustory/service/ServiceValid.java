/*
 * Helpers for services: one checks whether a service class is listed as running by
 * ActivityManager, the other stops one of the app's own services by its simple-name TAG.
 */
package com.mimelor.listenxiaoyustory.service;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import java.util.List;

/**
 * @des : 判断服务是否存活,并根据名称终止服务
 */

public class ServiceValid {
    /**
     * Full class names, matched exactly against the running-service list in isServiceWork.
     */
    public static final String EPG_SERVICE = "com.mimelor.listenxiaoyustory.service.EPGHeartService";
    public static final String AUDIO_PLAYER_SERVICE = "com.mimelor.listenxiaoyustory.service.AudioPlayerService";
    public static final String DOWNLOAD_SERVICE = "com.mimelor.listenxiaoyustory.service.DownloadService";

    /**
     * 判断服务是否开启
     */
    public static boolean isServiceWork(Context mContext,String serviceWhere) {
        boolean isWork = false;
        try{
            ActivityManager myAM = (ActivityManager) mContext
                    .getSystemService(Context.ACTIVITY_SERVICE);
            // Integer.MAX_VALUE asks for the whole list, so no running service is cut off.
            List<ActivityManager.RunningServiceInfo> myList = myAM.getRunningServices(Integer.MAX_VALUE);
            if(myList.size() <= 0){
                return false;
            }
            for (int i = 0; i < myList.size(); i++) {
                String mName = myList.get(i).service.getClassName().toString();
                if (mName.equals(serviceWhere)) {
                    isWork = true;
                    break;
                }
            }
        }catch (Exception e){

        }
        return isWork;
    }

    /**
     * 根据服务名称关闭服务
     */
    public static void stopService(Context mContext, String startActivityName){
        Intent serviceIntent = null;
        // The name is compared with the services' TAG simple names, such as "EPGHeartService", not
        // with the full-name constants above; any other name stops nothing, and the name must be
        // non-null.
        if(startActivityName.equals(EPGHeartService.TAG)){
            serviceIntent = new Intent(mContext, EPGHeartService.class);
        }else if(startActivityName.equals(DownloadService.TAG)){
            serviceIntent = new Intent(mContext, DownloadService.class);
        }

        if(serviceIntent != null){
            mContext.stopService(serviceIntent);
        }
    }
}
