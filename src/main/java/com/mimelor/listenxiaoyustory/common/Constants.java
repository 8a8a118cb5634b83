/*
 * Holds the app's shared constants: a test and a release server setup, request templates, storage
 * path fragments, preference and intent keys, analytics event ids, and the integer codes for
 * requests, messages and states. Templates are filled with String.format, whose positional
 * specifiers such as %3$s pick arguments by index, so the call must pass arguments in the order of
 * those numbers. Full templates start with the scheme, host %1$s and port %2$s. The others hold
 * only a query string.
 */
package com.mimelor.listenxiaoyustory.common;

import android.os.Environment;

/**
 * Interface fields are implicitly public static final. The String and int literals are
 * compile-time constants that the compiler copies into each class using them, so changing one
 * means recompiling those classes. FILE_PATH is not such a constant: it calls
 * Environment.getExternalStorageDirectory() once, when the interface is first initialized, and
 * keeps that value for the process.
 */
public interface Constants {
    //是否为测试服务器
    int NORMAL_SERVER_TYPE = 1;//0: 测试版本 1: 正式版本
    /**
     * Six string slots: host, port, verification code, password, nPassword, mobile. %s prints any
     * object, so a null argument becomes the text null instead of failing.
     */
    String RESET_PASSWORD_REQUEST_URL = "http://%1$s:%2$s/aaa/customer/resetPass?verificationCode=%3$s&password=%4$s&nPassword=%5$s&mobile=%6$s&softwareid=com.mimelor.listenxiaoyustory&appversion=1&apptype=XiaoYuStory&type=AndroidMobile";
    int NORMAL_LOGIN = 0;
    int ANONYMOUS_LOGIN = 1;
    String THIRD_LOGIN_PIC_NAME = "third.jpg";
    boolean SHOW_SERVER = false;
    boolean SHOW_WECHAT = true;
    String IS_EXIT_APPLICATIION = "isExitApplication";//判断退出APP时是否彻底退出还是退到登录页面
    String IS_EXIT_TO_LOGIN = "isExitToLogin";//判断点击“注销”按钮时是否退出到登录界面
    String EXIT_REST = "exitRest";
    String MNT_DIR = "/mnt/";//查用户存储要用的点
    String PACKAGE_PATH = "data/data/com.mimelor.listenxiaoyustory";//默认保存下载内容的路径
    String NORMAL_BaseURL = "prod-server.example";//aaa服务器地址
    String NORMAL_AAAport = "8660";// aaa服务器端口号
    String NORMAL_FUNCTION_CODE = "xiaoyujianggushigongneng";//用以区分筛选的功能
    String NORMAL_SUBMISSION_CODE = "xiaoyustorytougao";//用于判断是否是该投稿
    String NORMAL_DATA_VERSION = "Test_XiaoYu_DataVersion";//服务器数据版本
    String TEST_BaseURL = "staging-server.example";//测试地址
    String TEST_AAAport = "8660";// 测试aaa服务器端口号
    String TEST_FUNCTION_CODE = "xiaoyujianggushigongneng";//用以区分筛选的功能
    String TEST_SUBMISSION_CODE = "xiaoyustorytougao";//用于判断是否是该投稿
    String TEST_DATA_VERSION = "Test_XiaoYu_DataVersion";//服务器数据版本
    int TEST_SERVER_TYPE = 0;
    /**
     * Fragments begin and end with '/', so root + fragment + file name joins with no extra
     * separator; the dot-prefixed folder in BOOK_PICTURE_SAVE_PATH is hidden from ordinary
     * listings on Unix-like systems.
     */
    String DOWNLOAD_SAVE_PATH = "/XiaoyuStoryApp/Download/";//下载存储歌曲的路径
    String BOOK_RECORD_SAVE_PATH = "/XiaoyuStoryApp/BookRecord/";//下载存储录音的文件夹
    String BOOK_PICTURE_SAVE_PATH = "/XiaoyuStoryApp/.BookPic/";//下载存储录音海报的文件夹
    String FILE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/XiaoyuStoryApp/Apk/";//存储更新软件的路径
    String PICTURE_SON_PATH = "/XiaoyuStoryApp/Picture/";//存储图片的文件夹
    String DEFAULT_PIC = "http://test.picture.com:4444/test.jpg";
    String HISTORY_STORY_TYPE = "Story";
    String KEY_BIRTHDAY = "birthday";
    String KEY_SEX = "sex";
    String KEY_CUSTOMER_NAME = "customername";
    String KEY_NICK_NAME = "nickname";
    String KEY_AVATAR = "avatar";
    String REQUEST_SUCCESS = "0";
    String APP_VERSION_INFO = "appVersionInfo";
    String MALE = "m";
    String FEMALE = "f";
    /**
     * The same text is written literally into several templates below, so changing this constant
     * alone does not change what those requests send.
     */
    String PAY_CLEINT_ID = "payCleint_xy";
    String PAY_SUCCESS_CODE = "9000";
    String DETAIL_REQUEST_URL = "usertoken=%1$s&isPagination=%2$s&type=AndroidMobile";
    int GET_UNIFIED_ORDER_PRODUCT_ID_REQUEST = 320;
    /**
     * Slots 2-5 are %d and need integer arguments such as int or Long; a String there throws
     * IllegalFormatConversionException.
     */
    String GET_UNIFIED_ORDER_PRODUCT_ID_REQUEST_URL =
            "userid=%1$s&productid=%2$d&contentid=%3$d&contenttype=%4$d&categoryid=%5$d&usertoken=%6$s";
    /**
     * Two literals joined with + are merged by the compiler into one constant; slot 4 is %d, an
     * int like REGISTER_CODE_TYPE.
     */
    String VERIFICATION_CODE_REQUEST_URL = "http://%1$s:%2$s/aaa/iot/customer/sendVerificationCode" +
            "?mobile=%3$s&code_type=%4$d&iot_client_id=payCleint_xy&type=AndroidMobile";
    //验证码类型
    int REGISTER_CODE_TYPE = 1;
    int FORGET_PASSWORD_CODE_TYPE = 2;
    String PLAY_TIMING_EVENT_ID = "play_timing_event_id";// 定时关闭按钮点击
    String PLAY_COLLECTION_EVENT_ID = "play_collection_event_id";
    String PLAY_DOWNLOAD_EVENT_ID = "play_download_event_id";
    String REGISTER_SKIP_EVENT_ID = "register_skip_event_id";//注册页面跳过按钮
    String STORY_BANNER_EVENT_ID = "story_banner_event_id";//故事首页上方滑动page点击
    String STORY_SORT_EVENT_ID = "story_sort_event_id";//故事首页分类点击
    String STORY_TOPIC_EVENT_ID = "story_topic_event_id";//故事精选专题点击
    String STORY_SERIES_PLAY_ALL_EVENT_ID = "story_series_play_all_event_id";//每个专辑【播放全部】按钮
    String STORY_SERIES_DOWNLOAD_ALL_EVENT_ID = "story_series_download_all_event_id";//每个专辑“下载”按钮
    String STORY_SERIES_COLLECTION_ALL_EVENT_ID = "story_series_collection_all_event_id";//专辑收藏按钮
    String REGISTER_LISTEN_STORY_EVENT_ID = "register_listen_story_event_id";//推送注册页面【开始听故事】
    int SDK_PAY_RESULT = 888;
    int PAY_FAILED = 889;//支付失败
    /**
     * serviceType and is_test are fixed in the text; only order numbers, an integer pay type
     * (%2$d) and the token vary.
     */
    String GET_PAY_ORDERS_INFO_REQUEST_URL = "orderNums=%1$s&payType=%2$d&serviceType=10005&is_test=" +
            "1&iot_client_id=payCleint_xy&usertoken=%3$s";
    int GET_ORDERS_STATUS_REQUEST = 322;
    int GET_PAY_ORDERS_INFO_REQUEST = 321;
    String GET_ORDERS_STATUS_REQUEST_URL = "orderNum=%1$s&usertoken=%2$s";
    int CHECK_ORDERS_STATUS = 323;
    int PAY_RESULT_FAILED = 0;//订单支付失败
    int PAY_RESULT_SUCCESS = 1;//订单支付成功
    String PICTURE_FORMAT = ".jpg";
    String AUDIO_FORMAT = ".mp3";
    int READ_LRC_REQUEST = 148;
    String QQ_ACCOUNT_SOURCE = "QQ";
    String WX_ACCOUNT_SOURCE = "WX";
    String XLWB_ACCOUNT_SOURCE = "XLWB";
    String SINA_WEI_BO = "SinaWeibo";
    String WECHAT_APPID = "YOUR_WECHAT_APP_ID";
    String WE_CHAT = "Wechat";
    /**
     * The two families number things the opposite way: for payment content types a movie is 2 and
     * a series 1, for program types a movie is 1 and a series 2, so a value from one must not be
     * passed as the other.
     */
    int PAY_MOVIE_CONTENT_TYPE = 2;
    int PAY_SERIES_CONTENT_TYPE = 1;
    int MOVIE_PROGRAM_TYPE = 1;
    int SERIES_PROGRAM_TYPE = 2;
    int PARENT_NOT_SERIES = 0;
    int PARENT_IS_SERIES = 1;
    int NOT_SERIES = -1;
    /**
     * Nine slots, with pid, programtype and bgStyle as integers; broadcastType is fixed at 4, the
     * same text as ANDROID_MOBILE_BROADCAST_TYPE.
     */
    String SHARE_PAGE_URL_REQUEST_URL = "cpspid=%1$s&type=3&title=%2$s" +
            "&contentImgUrl=%3$s&pid=%4$d&cid=%5$s&programtype=%6$d" +
            "&categoryName=%7$s&bgStyle=%8$d&broadcastType=4&usertoken=%9$s";
    int SHARE_PAGE_URL_REQUEST = 318;
    int ORDER_PRODUCT_REQUEST = 319;
    String ORDER_PRODUCT_REQUEST_URL = "usertoken=%1$s&start=%2$d&total=%3$d&state=%4$d" +
            "&isGetImgList=1&iot_client_id=payCleint_xy&type=AndroidMobile";
    String UPDATE_CUSTOMER_INFO = "update_customer_info";
    int NO_DATA = -1;
    String IPTV_BROADCAST_TYPE = "1";
    String ANDROID_MOBILE_BROADCAST_TYPE = "4";
    String ANDROID_STB_IPTV_BROADCAST_TYPE = "6";
    String broadcastType = "4";
    String USER_AGREEMENT = "userAgreement";
    String MINE_CODE = "mine";
    String REPORT_REQUEST_URL = "usertoken=%1$s&phone=%2$s&reportType=%3$s&reportReason=%4$s&activityid=%5$d&type=%6$d";
    String PLAY_MANUSCRIPT_EVENT_ID = "play_manuscript_event_id";// 投稿按钮

    String REPORT_DESP = "report";

    int AliPay = 2;
    int WXPay = 1;
    String QUERY_USER_IS_REGISTER_REQUEST_URL =
            "http://%1$s:%2$s/aaa/customer/checkIptvUserExists?mobile=%3$s&" +
                    "apptype=XiaoYuStory&type=AndroidMobile";
    String REGISTER_REQUEST_URL = "http://%1$s:%2$s/aaa/customer/registerMKCAccount" +
            "?verificationCode=%3$s&mobile=%4$s&areRanSun=false" +
            "&softwareid=com.mimelor.listenxiaoyustory&dataversion=%5$s&appversion=1" +
            "&apptype=XiaoYuStory&type=AndroidMobile";
    String LOGIN_CODE_URL = "http://%1$s:%2$s/aaa/ott/getLoginCode?userid=%3$s";
    /**
     * Eleven arguments in order: host, port, userid, Authenticator, software_type, wifimac,
     * appversion, dataversion, an integer anonymouslogin, accountSource, thirdPartAccount.
     * ServersParam's empty-string defaults for the last two give accountSource=&thirdPartAccount=
     * rather than the text null.
     */
    String LOGIN_AAA_URL = "http://%1$s:%2$s/aaa/ott/login?userid=%3$s&Authenticator=%4$s" +
            "&software_type=%5$s&wifimac=%6$s&softwareid=com.mimelor.listenxiaoyustory&appversion=%7$s" +
            "&dataversion=%8$s&anonymouslogin=%9$d&accountSource=%10$s" +
            "&thirdPartAccount=%11$s&apptype=XiaoYuStory&type=AndroidMobile";
    String EPG_OFF_LINE_URL = "usertoken=%1$s&type=AndroidMobile";
    String CATEGORY_REQUEST_URL = "usertoken=%1$s&type=AndroidMobile";
    String RECOMMEND_REQUEST_URL = "usertoken=%1$s&start=%2$d&total=%3$d&isGetImgList=1" +
            "&type=AndroidMobile";
    String INDEX_REQUEST_URL = "interWay=1&usertoken=%1$s&type=AndroidMobile";
    String SET_PASSWORD_REQUEST_URL = "password=%1$s&type=AndroidMobile";
    String UPLOAD_FILE_REQUEST_URL = "usertoken=%1$s&type=AndroidMobile";
    String QUERY_CUSTOMER_INFO_REQUEST_URL = "userToken=%1$s&type=AndroidMobile";
    String EDIT_USER_INFO_URL = "usertoken=%1$s&type=AndroidMobile";
    String CUSTOMER_CAGEGORY_REQUEST_URL = "usertoken=%1$s&apptype=%2$s&type=AndroidMobile";
    String CUSTOMER_INFO_REQUEST_URL = "usertoken=%1$s&sex=%2$d&nickname=%3$s&birthday=%4$s&type=AndroidMobile";
    String CUSTOMER_ICON_REQUEST_URL = "usertoken=%1$s&type=AndroidMobile";
    String PROGRAM_LIST_PAGE_REQUEST_URL = "usertoken=%1$s&start=%2$d&total=%3$d&isGetImgList=1&type=AndroidMobile";
    /**
     * The result window is fixed at start=0 and end=8, and type is a slot here instead of the
     * fixed AndroidMobile.
     */
    String GET_HOT_WORDS_REQUEST_URL = "usertoken=%1$s&start=0&end=8&type=%2$s";
    String SEARCH_REQUEST_URL = "usertoken=%1$s&pid=%2$s&sorts=%3$d&start=%4$d&total=%5$d&type=AndroidMobile";
    String PROGRAM_CATEGORY_URL = "usertoken=%1$s&parentid=%2$d&type=AndroidMobile";
    String CATEGORY_PAGE_REQUEST_URL = "usertoken=%1$s&start=%2$d&total=%3$d&type=AndroidMobile";
    String TERMINAL_REQUEST_URL = "usertoken=%1$s&mid=%2$d&isLookAt=1&type=AndroidMobile";
    String COPYRIGHE_STATEMENT = "copyrightStatement";
    String ANONYMOUS_LOGIN_PASSWORD = "123456";

    int NO_MORE_RESOURCE = 299;
    String HOME_MENU_DATA_INTENT = "homeMenuData";

    String CATEGORY_DATA_INTENT = "categoryDataIntent";
    String STATEMENT_TYPE = "statementType";
    String PARAM_DOWNLOAD_DATA = "download_data";
    String UPDATE_PHOTO = "updatePhoto";

    int SUBMIT_THIRD_USER_INFO = 298;
    /**
     * Requests and their _RESULT partners pair as even and odd numbers from 300/301 to 316/317;
     * 318-323 follow, and 298 and 299 sit just below.
     */
    int RECOMMEND_REQUEST = 300;

    int RECOMMEND_REQUEST_RESULT = 301;
    int CATEGORY_REQUEST = 302;
    int CATEGORY_REQUEST_RESULT = 303;
    int SORT_REQUEST = 304;
    int SORT_REQUEST_RESULT = 305;
    int TODAY_RECOMMEND_REQUEST = 306;
    int TODAY_RECOMMEND_REQUEST_RESULT = 307;
    int FEATURED_TOPICS_REQUEST = 308;
    int FEATURED_TOPICS_REQUEST_RESULT = 309;

    int MORE_STORY_REQUEST = 310;
    int MORE_STORY_REQUEST_RESULT = 311;
    int PROGRAM_REQUEST = 312;
    int PROGRAM_REQUEST_RESULT = 313;
    int DETAIL_REQUEST = 314;
    int DETAIL_REQUEST_RESULT = 315;
    int AGE_CATEGORY_REQUEST = 316;
    int AGE_CATEGORY_REQUEST_RESULT = 317;

    String STORY_CODE = "xiaoyugushi";
    String STORY_TODAY_RECOMMEND_CODE = "jinrituijian";
    String STORY_FEATURED_CODE = "jingxuanzhuanti";
    String STORY_MORE_CODE = "gengduogushi";
    String STORY_SORT_CODE = "gushifenlei";
    /**
     * Small flag families reuse the same numbers: LISTEN, VIDEO, STORY, FREE and HAVE_BOUGHT are
     * all 0, so a raw int does not show which family it came from.
     */
    int NOT_LISTEN = 1;
    int LISTEN = 0;

    int VIDEO = 0;
    int AUDIO = 1;

    //内容类型
    int STORY = 0;
    int MOVIE = 2;

    int NOT_PAY = 1;
    int PAYED = 2;
    /**
     * The codes from 110 to 153 are all distinct; a switch with two equal case constants does not
     * compile, so a new code in the same switch needs an unused value.
     */
    int TOPIC_SECOND_ACTIVITY = 129;
    int SEEK_TO_PLAY = 119;
    int UPDATE_AUDIO_UI_DATA = 114;
    int INIT_AUDIO_PLAY_UI = 111;
    int MAIN_ACTIVITY = 112;
    int AUDIO_PLAYER_SERVICE_IS_PLAYING = 113;
    int MOBILE_NET_CHANGE = 110;
    int INIT_START_PLAY = 115;
    int CLICK_TO_PLAY = 116;
    int UPDATE_PLAY_BUTTON_STATUS = 117;
    int UPDATE_PROGRESS = 118;
    int PLAY_OR_PAUSE = 120;
    int TIMER_TO_PAUSE_PLAY = 121;
    int CHANGE_PLAY_MODEL = 122;
    int PLAY_NEXT = 123;
    int PLAY_PRE = 124;
    int SAVE_TO_HISTORY = 127;
    int UPDATE_MAINACTIVITY_HISTORY = 128;
    int UPDATE_CHILD_PROGRAM_LIST = 126;
    int CATEGORY_LIST_ACTIVITY = 131;
    int UPDATE_LOADING_PERCENT = 133;
    int PAUSE_PLAY = 134;
    int JUDGE_IS_LOAD_AUDIO_PLAY_LIST = 135;
    int REFRESH_AUDIO_PLAY_LIST = 136;
    int LOAD_AUDIO_PLAY_LIST = 137;
    int NO_MORE_AUDIO_PLAY_LIST = 138;
    int LOAD_FINISH = 139;
    int LOAD_SONG_LRC = 140;
    int UPDATE_SONG_LRC = 141;
    int MORE_TOPIC_ACTIVITY = 142;
    int UNREGISTER_BROADCAST = 143;
    int PAY_SERIES_ACTIVITY = 144;
    int MORE_SORT_ACTIVITY = 145;
    int PROGRAM_LIST_REQUEST = 146;
    int LOCAL_AUDIO_PLAY = 147;
    int TERMINAL_REQUEST = 149;

    int DOWNLOAD_START = 150;
    int DOWNLOAD_PAUSE = 151;
    int DOWNLOAD_RESUME = 152;
    int DOWNLOAD_DELETE = 153;

    int HAVE_BOUGHT = 0;
    int FORCE_UPDATE = 1;
    int NOMAL_UPDATE = 0;
    /**
     * Timer options are ordinals, not minutes: FIFTEEN is 0, NINETY is 4, and TEN and TWENTY come
     * later as 5 and 6.
     */
    int FIFTEEN = 0;
    int THIRTY = 1;
    int FORTY_FIVE = 2;
    int SIXTY = 3;
    int NINETY = 4;
    int SORT_ACTIVITY = 130;
    int PLAY_ALL_PROGRAM = 132;
    int LOGIN_DIALOG_PAY = 1;
    int LOGIN_DIALOG_COLLECTION = 2;
    int LOGIN_DIALOG_DOWNLOAD = 3;

    int IS_PLAYING = 1;
    int NOT_PLAYING = 0;
    int MY_SETTING = 3;
    String APP_TYPE = "XiaoYuStory";
    int SERIES = 1;
    int MY_COLLECTION = 1;
    int MY_DOWNLOAD = 2;
    int TEN = 5;
    int TWENTY = 6;
    String SOFTWARE_ID = "com.mimelor.listenxiaoyustory";
    /**
     * Play modes start at 1, so an int left at its default 0 matches none of them.
     */
    int AUDIO_ORDER_PLAY = 1;
    int AUDIO_ALL_CYCLE_PLAY = 2;
    int AUDIO_SINGLE_CYCLE_PLAY = 3;
    int FREE = 0;
    int NOT_SHOW_LOADING_PROGRESS = 3;
    int SHOW_LOADING_PROGRESS = 2;
    int THIRD_LOGIN = 5;
    int CLICK_TO_REQUEST_SERIES = 125;

    int ACCORDING_UPDATE_SORT = 0;
    int ACCORDING_HOT_SORT = 1;
    int ACCORDING_PUBLIC_PRAISE_SORT = 2;
    int ACCORDING_CLICK_RATE_SORT = 3;
    int ACCORDING_ONLINE_TIME_SORT = 4;
}
