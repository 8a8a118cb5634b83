/*
 * Keeps the app's network-access, usage-limit, rest-period and timed-playback settings as stored
 * values read and written by key through SpTools. The access checks combine the live network state
 * with two stored flags: on mobile data the caller either proceeds at once or gets a dialog or
 * toast. The usage-limit methods form a cycle: setBeginUseTime stamps a session start,
 * setAlreadyUseTime adds that session to the stored total, and finishToOpenApkTime clears the
 * total unless the gap since the last exit fits within the rest time. isUseTime, isRestTime and
 * getCurStatus derive the current state from these stored times, always gated by the use-time
 * switch.
 */
package com.mimelor.listenxiaoyustory.util;

import android.content.Context;

import com.common.commontool.util.NetworkUtil;
import com.common.commontool.util.SpTools;
import com.common.commontool.widget.CustomToast;
import com.mimelor.listenxiaoyustory.R;
import com.mimelor.listenxiaoyustory.widget.DialogNetSetActivity;

/**
 * 设置工具类
 */
public class SettingUtil {
    public static final int NORMALSTATUS = 0;//正常状态
    public static final int USESTATUS = 1;//使用时间状态
    public static final int RESTSTATUS = 2;//休息时间状态
    public static final long EACH_SECTION_TIME = 15L;//使用时间seekbar进度一格所代表的15分钟
    /**
     * 15 × 60 × 1000 = 900000 ms; the default for both the usage and the rest length when nothing
     * has been stored.
     */
    public static final long MIN_SECTION_TIME = EACH_SECTION_TIME * 60 * 1000L;//最短使用时间的默认时长15分钟
    /**
     * Replaced on every prompt, so it refers only to the most recently created dialog.
     */
    private static DialogNetSetActivity dialogNetSetActivity;

    /**
     *播放音频以及视频前的验证
     * @param context
     * @return true 可以使用流量，用户同意使用流量或已设置过使用流量, false 不允许访问网络，用户不同意使用流量或关闭网络
     */
    public static boolean isAllowAccess(Context context){
        // No connection at all: the toast at the end is shown and access is refused.
        if (NetworkUtil.checkNetState(context)) {
            if (NetworkUtil.isMobileNet(context)) {
                // The one-time flag is read before the permanent switch, so either one being true
                // skips the prompt.
                if (SpTools.getBoolean(context, "mobileNetSwitchOnece", false))/**移动网络跳过询问*/ {
                    return true;
                }
                if (SpTools.getBoolean(context, "mobile_net_switch",false) )/**移动网络可以使用*/ {
                    return true;
                }else{
                    dialogNetSetActivity = new DialogNetSetActivity(context);
                    if (!dialogNetSetActivity.isShowing()) {
                        dialogNetSetActivity.show();
                    }
                    // Both flags were just read as false; the caller gets whatever the one-time
                    // flag holds right after show() returns.
                    return SpTools.getBoolean(context, "mobileNetSwitchOnece", false);
                }
            }else{
                return true;
            }
        }else {
            CustomToast customToast = new CustomToast(context);
            customToast.ShowToast(context.getString(R.string.network_invalid));
            return false;
        }
    }

    /**
     *播放音频以及视频前的验证
     * @param context
     * @return true 可以使用流量，用户同意使用流量或已设置过使用流量, false 不允许访问网络，用户不同意使用流量或关闭网络
     */
    public static boolean isAllowAccess(Context context, DialogNetSetActivity.AllowOneceListener allowOneceListener){
        if (NetworkUtil.checkNetState(context)) {
            if (NetworkUtil.isMobileNet(context)) {
                if (SpTools.getBoolean(context, "mobileNetSwitchOnece", false))/**移动网络跳过询问*/ {
                    return true;
                }
                if (SpTools.getBoolean(context, "mobile_net_switch",false) )/**移动网络可以使用*/ {
                    return true;
                }else{
                    dialogNetSetActivity = new DialogNetSetActivity(context);
                    if (!dialogNetSetActivity.isShowing()) {
                        dialogNetSetActivity.show();
                        // The listener is attached only when this new dialog is shown, giving the
                        // caller a way to react to the user's later choice.
                        dialogNetSetActivity.setAllowOneceListener(allowOneceListener);
                    }
                    return SpTools.getBoolean(context, "mobileNetSwitchOnece", false);
                }
            }else{
                return true;
            }
        }else {
            CustomToast customToast = new CustomToast(context);
            customToast.ShowToast(context.getString(R.string.network_invalid));
            return false;
        }
    }

    /**
     *service中播放音频
     * @param context
     * @return ture 可以使用流量,false 不允许访问网络
     */
    public static boolean isAllowAccessInService(Context context){
        if (NetworkUtil.checkNetState(context)) {
            if (NetworkUtil.isMobileNet(context)) {
                if (SpTools.getBoolean(context, "mobileNetSwitchOnece", false))/**移动网络跳过询问*/ {
                    return true;
                }
                if (SpTools.getBoolean(context, "mobile_net_switch",false) )/**移动网络可以使用*/ {
                    return true;
                }else{
                    // Shows a toast rather than the dialog that the other two checks open.
                    CustomToast customToast = new CustomToast(context);
                    customToast.ShowToast(context.getResources().getString(R.string.net_moblie));
                    return SpTools.getBoolean(context, "mobileNetSwitchOnece", false);
                }
            }else{
                return true;
            }
        }else {
            CustomToast customToast = new CustomToast(context);
            customToast.ShowToast(context.getString(R.string.network_invalid));
            return false;
        }
    }

    /**
     * 设置移动网络开关状态，勾上(true),没勾上(false)
     * @param b
     */
    public static void setMonileNetSwitch(Context context,boolean b){
        SpTools.setBoolean(context.getApplicationContext(),"mobile_net_switch",b);
    }

    /**
     * 获取移动网络开关,勾上(true),没勾上(false)
     * @return
     */
    public static boolean isMobileNetSwitchOn(Context context){
        return SpTools.getBoolean(context.getApplicationContext(), "mobile_net_switch", false);
    }

    /**
     * 设置使用时间开关状态，勾上(true),没勾上(false)
     */
    public static void setUseTimeSwitch(Context context,boolean b){
        SpTools.setBoolean(context.getApplicationContext(),"use_time_switch", b);
    }

    /**
     * 获取使用时间开关状态，勾上(true),没勾上(false)
     * @return
     */
    public static boolean isUseTimeSwitchOn(Context context){
        return SpTools.getBoolean(context.getApplicationContext(),"use_time_switch", false);
    }

    /**
     * 设置休息时间关闭状态，勾上(true),没勾上(false)
     */
    public static void setRestTimeSwitch(Context context,boolean b){
        SpTools.setBoolean(context.getApplicationContext(),"rest_time_switch", b);
    }

    /**
     * 获取休息时间开关状态，勾上(true),没勾上(false)
     * @return
     */
    public static boolean isRestTimeSwitchOn(Context context){
        return SpTools.getBoolean(context.getApplicationContext(), "rest_time_switch",false);
    }

    /**
     * 设置用户使用时长，并清空已使用时长
     * @param time
     */
    public static void setUseTime(Context context,long time){
        // Changing the limit clears the accumulated total, so counting starts again against the
        // new value.
        cleanAlreadyUseTime(context);
        SpTools.setLong(context.getApplicationContext(), "setting_ues_time", time);
    }

    /**
     * 获取用户设置的使用时长，默认时长15分钟
     * @return
     */
    public static long getSetUseTime(Context context){
        return SpTools.getLong(context, "setting_ues_time", MIN_SECTION_TIME);
    }

    /**
     * 设置用户休息时长
     * @param time
     */
    public static void setRestTime(Context context,long time){
        SpTools.setLong(context.getApplicationContext(), "setting_rest_time", time);
    }

    /**
     * 获取用户休息时长，默认时长15分钟
     * @return
     */
    public static long getSetRestTime(Context context){
        return SpTools.getLong(context.getApplicationContext(), "setting_rest_time", MIN_SECTION_TIME);
    }

    /**
     * 设置应用开始使用时间
     */
    public static void setBeginUseTime(Context context){
        SpTools.setLong(context.getApplicationContext(), "openApkTime",System.currentTimeMillis());
    }

    /**
     * 获取应用开始使用时间，默认为系统当前时间
     * @return
     */
    public static long getBeginUseTime(Context context){
        // With no stored start the current time is returned, so elapsed-time sums built on it come
        // out as zero.
        return SpTools.getLong(context.getApplicationContext(), "openApkTime",System.currentTimeMillis());
    }

    public static void setFinishApkTime(Context context){
        SpTools.setLong(context.getApplicationContext(), "finishApkTime", System.currentTimeMillis());
    }

    public static long getFinishApkTime(Context context){
        // 0 when no exit has been recorded, which makes the gap in finishToOpenApkTime as large as
        // the current epoch time, and the used time is then cleared.
        return SpTools.getLong(context.getApplicationContext(), "finishApkTime", 0L);
    }

    /**
     * 根据退出到再次打开应用的间隔判断是否清空已使用时长
     */
    public static void finishToOpenApkTime(Context context){
        // setBeginUseTime must already have stamped the new session for this to be the pause
        // length. Example: rest time 15 min (900000 ms), reopened 10 min after exit gives 600000 ≤
        // 900000, so the used time is kept; 20 min gives 1200000, so it is cleared.
        long alreadyRestTime=getBeginUseTime(context)-getFinishApkTime(context);
        // The empty branch means the rest switch is on and the pause was short enough; the
        // accumulated used time is carried over.
        if (isRestTimeSwitchOn(context) && alreadyRestTime <= getSetRestTime(context)){

        }else{
            cleanAlreadyUseTime(context);
        }
    }

    /**
     * 设置已使用时长
     */
    public static void setAlreadyUseTime(Context context){
        if(isUseTimeSwitchOn(context)){
            // Adds the time since the session start to the stored total, e.g. 5 min stored plus a
            // session started 10 min ago gives 15 min. The start must be re-stamped after each
            // call, or the same span is added again.
            long alreadyUseTime=(System.currentTimeMillis()-getBeginUseTime(context))+SpTools.getLong(context.getApplicationContext(), "already_use_time",0L);
            SpTools.setLong(context.getApplicationContext(), "already_use_time",alreadyUseTime);
        }else{
            // With the use-time switch off the total is kept at zero.
            SpTools.setLong(context.getApplicationContext(), "already_use_time",0L);
        }
    }

    /**
     * 获取已使用时长
     */
    public static long getAlreadyUseTime(Context context){
        return SpTools.getLong(context.getApplicationContext(), "already_use_time",0L);
    }


    /**
     * 清空已使用时长
     */
    public static void cleanAlreadyUseTime(Context context){
        SpTools.setLong(context.getApplicationContext(), "already_use_time", 0L);
    }

    /**
     * 清空休息的起始时间
     */
    public static void cleanAlreadyRestTime(Context context){
        SpTools.setLong(context.getApplicationContext(), "begin_rest_time", 0L);
    }

    /**
     * 设置已休息时长的起始时间
     */
    public static void setBeginRestTime(Context context){
        // A rest start is recorded only when both the use-time and rest-time switches are on.
        if(isUseTimeSwitchOn(context)&&isRestTimeSwitchOn(context)){
            // Returns early while still inside a rest period so the existing start is kept and the
            // rest window is not restarted.
            if (isRestTime(context)) {
                return;
            }
            SpTools.setLong(context.getApplicationContext(), "begin_rest_time", System.currentTimeMillis());
        }else{
            SpTools.setLong(context.getApplicationContext(), "begin_rest_time", 0L);
        }
    }

    /**
     * 获取已休息时长
     */
    public static long getAlreadyRestTime(Context context){
        long beginRestTime = SpTools.getLong(context.getApplicationContext(), "begin_rest_time", 0L);
        // With no start stored (0) this is the whole current epoch time, far above any rest
        // length, so isRestTime reports false.
        return System.currentTimeMillis() - beginRestTime;
    }


    /**
     * 判断是否处于休息时间
     */
    public static boolean isRestTime(Context context){
        if (!isUseTimeSwitchOn(context) || !isRestTimeSwitchOn(context))
            return false;
        return getAlreadyRestTime(context) <= getSetRestTime(context);
    }

    /**
     * 判断是否处于使用使用时间
     */
    public static boolean isUseTime(Context context){
        if (!isUseTimeSwitchOn(context))
            return false;
        // Stored total plus the current session compared with the limit, e.g. 10 min stored + 15
        // min now = 25 min ≤ 30 min limit, so still in use time.
        return (System.currentTimeMillis()-getBeginUseTime(context)+getAlreadyUseTime(context)) <= getSetUseTime(context);
    }

    /**
     * 获取当前状态
     */
    public static int getCurStatus(Context context){
        // Once the use-time switch is on, any state other than use time is reported as rest,
        // whether or not the rest switch is on.
        if (!isUseTimeSwitchOn(context))
            return NORMALSTATUS;

        if(isUseTime(context)){
            return USESTATUS;
        }else {
            return RESTSTATUS;
        }
    }

    /**
     * 根据要设置的使用时间Ms，设置SeekBar的进度
     * @param time
     * @return
     */
    public static int getSeekBarProgress(long time){
        // Whole minutes divided by 15, then one subtracted so 15 min is the first step: 45 min
        // (2700000 ms) gives 45/15 − 1 = 2; anything under 30 min gives 0 after the clamp below.
        int progress=(int)Math.floor(time/1000L/60L*1.0)/15-1;//整分钟数除以每格15分钟
        return progress <= 0 ? 0 : progress;
    }

    /**
     * 设置定时播放的开始时间
     */
    public static void setAudioPlayTime(Context context,long playTime){
        SpTools.setLong(context,"settingAudioPlayTime",playTime);
    }

    /**
     * 获取定时播放的开始时间
     */
    public static long getAudioPlayTime(Context context){
        return SpTools.getLong(context, "settingAudioPlayTime",0L);
    }

    /**
     * 设置定时播放的停止时间
     */
    public static void setAudioStopTime(Context context,long stopTime){
        SpTools.setLong(context, "stopAudioPlayTime",stopTime);
    }

    /**
     * 获取定时播放的停止时间
     */
    public static long getAudioStopTime(Context context){
        return SpTools.getLong(context, "stopAudioPlayTime",0L);
    }

    /**
     * 是否到达定时播放的停止时间
     * @return
     */
    public static boolean isToAudioStopTime(Context context){
        // Reached only when a start time above 0 is stored and the stop time is also above 0 and
        // not in the future.
        if (SettingUtil.getAudioPlayTime(context) > 0) {
            long stopTime = SettingUtil.getAudioStopTime(context);
            if (stopTime > 0 && stopTime <= System.currentTimeMillis())
                return true;
        }
        return false;
    }

    /**
     * 获取使用时间段时长
     */
    public static long getSectionTime(int position,boolean isStart){
        // Positions outside 0–4 fall through the switch and keep this 15-minute value.
        long sectionTime=15L;
        switch (position){
            case 0:
                sectionTime = isStart ? 0L : 15L;
                break;
            case 1:
                sectionTime = isStart ? 15L : 30L;
                break;
            case 2:
                sectionTime = isStart ? 30L : 45L;
                break;
            case 3:
                sectionTime = isStart ? 45L : 60L;
                break;
            case 4:
                sectionTime = isStart ? 60L : 90L;
                break;
        }
        // Minutes converted to milliseconds, e.g. position 4 with isStart false gives 90 × 60000 =
        // 5400000 ms.
        return sectionTime*1000*60;
    }
}
