/*
 * Gathers fixed string keys that callers share so they all use one spelling. The groups cover
 * address and user identity, login details, use and rest timers, the mobile network switch, audio
 * stop timing, app open and close times, and play mode.
 */
package com.mimelor.listenxiaoyustory.common;

public interface SpConstants {

    String IP_ADDRESS = "ipAddress";
    String MAC_ADDRESS = "macAddress";
    String USER_ID = "userId";
    String SERVIER_TYPE = "serverType";


    String PASSWORD = "password";
    String THIRD_PART_ACCOUNT = "thirdPartAccount";
    String ACCOUNT_SOURCE = "accountSource";
    String AUTO_LOGIN = "auto_login";
    String LOGIN_WAY = "login_way";
    String NICK = "nickName";
    String AVATAR = "avatar";


    String USE_TIME_SWITCH = "use_time_switch";
    String REST_TIME_SWITCH = "rest_time_switch";
    /**
     * A lookup matches the value string, not the constant name, so values such as this one must
     * stay exactly as written.
     */
    String SETTING_USE_TIME = "setting_ues_time";
    String SETTING_REST_TIME = "setting_rest_time";
    String ALREADYUSETIME = "already_use_time";
    String BEGINRESTTIME = "begin_rest_time";

    String MOBILE_NET_SWITCH = "mobile_net_switch";
    String MOBILE_NET_SWITCH_ONECE  = "mobileNetSwitchOnece";


    String STOP_AUDIO_PLAY_TIME = "stopAudioPlayTime";
    String SETTING_AUDIO_PLAY_TIME = "settingAudioPlayTime";


    String OPEN_APK_TIME = "openApkTime";
    String FINISH_APK_TIME = "finishApkTime";

    String PLAY_MODEL = "playModel";
}
