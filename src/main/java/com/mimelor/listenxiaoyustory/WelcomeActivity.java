/*
 * Runs the launch and login screen: it hosts the login-way and phone-login fragments and drives a
 * chained sign-in that ends by opening MainActivity. A login, started automatically from saved
 * preferences or by a fragment through startLogin, posts DO_LOGIN. Each HTTP callback then posts a
 * message to mCallback, which parses the reply and starts the next request: login code, AAA login,
 * Index, then function categories and customer info side by side. The ServersParam singleton
 * carries credentials and the endpoints learned along the way, and IndexDB and SpTools cache them.
 * MainActivity opens only after both the category step and the customer-info step have set their
 * flags.
 */
package com.mimelor.listenxiaoyustory;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.common.commontool.util.ApkInfoUtil;
import com.common.commontool.util.LogU;
import com.common.commontool.util.NetworkUtil;
import com.common.commontool.util.SpTools;
import com.common.commontool.util.StringUtil;
import com.mimelor.listenxiaoyustory.activity.ForgetPasswordActivity;
import com.mimelor.listenxiaoyustory.activity.MainActivity;
import com.mimelor.listenxiaoyustory.activity.RegisterActivity;
import com.mimelor.listenxiaoyustory.common.Constants;
import com.mimelor.listenxiaoyustory.common.ServersParam;
import com.mimelor.listenxiaoyustory.common.WeakHandler;
import com.mimelor.listenxiaoyustory.datas.CategoryDatas;
import com.mimelor.listenxiaoyustory.datas.login.AAAReturnDatas;
import com.mimelor.listenxiaoyustory.datas.login.CustomerInfoData;
import com.mimelor.listenxiaoyustory.datas.login.IndexReturnDatas;
import com.mimelor.listenxiaoyustory.fragment.BaseFragment;
import com.mimelor.listenxiaoyustory.fragment.LoginWayFragment;
import com.mimelor.listenxiaoyustory.fragment.PhoneLoginFragment;
import com.mimelor.listenxiaoyustory.localdb.IndexDB;
import com.mimelor.listenxiaoyustory.tools.JsonConverter;
import com.mimelor.listenxiaoyustory.util.AuthenticatorUtil;
import com.mimelor.listenxiaoyustory.util.CommonUtil;
import com.mimelor.retrofit.HttpRequest;
import com.mimelor.retrofit.RetrofitClient;
import com.mimelor.retrofit.interfaces.Listener;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 启动页面
 */
public class WelcomeActivity extends BaseActivity implements Constants {

    private final static String TAG = "WelcomeActivity";

    /**
     * Message codes for the login chain. In the normal order they run DO_LOGIN, AAA_LOGIN_RESULT,
     * INDEX_REQUEST_RESULT, then CATEGORY_REQUEST and USER_INFO_REQUEST/USER_INFO_RESULT, then
     * GOTO_MAIN_ACTIVITY. Any step may divert to LOAD_FAILED instead.
     */
    private static final int UPDATE_LOGIN_UI = 50;          // 更新登录ui
    private static final int LOAD_FAILED = 51;              // 登录过程出错
    private static final int DO_LOGIN = 52;                 // 获取loginCode
    private static final int AAA_LOGIN_RESULT = 53;         // AAA登录返回
    private static final int INDEX_REQUEST_RESULT = 54;     // Index请求返回
    private static final int CATEGORY_REQUEST = 55;         // 获取类目信息
    private static final int USER_INFO_REQUEST = 56;        // 请求获取用户信息
    private static final int USER_INFO_RESULT = 57;         // 查询用户信息返回
    private static final int GOTO_MAIN_ACTIVITY = 58;       // 跳转到mainActivity
    /**
     * Shared by the register and forget-password screens, so onActivityResult tells them apart
     * only by result code.
     */
    private static final int REQUEST_CODE = 1;
    /**
     * Separate request tag for the customer-info call, so the cancel(TAG) issued by the category
     * request does not cancel it while both run at once.
     */
    private static final String CUSTOMER_INFO_TAG = "customerInfo";
    private static final int TIME_INTERVAL = 2000;// 两次返回按钮最小时间间隔
    /**
     * Time of the last back press, in milliseconds; 0 means none yet. Compared against
     * TIME_INTERVAL in doubleClickToExit.
     */
    private long mLongBackPressed = 0; // 上次返回按键时间
    private WeakHandler mHandler = null;
    private ServersParam mServersParam = null;
    /**
     * The fragment now shown in the container. addOrHideFragment hides it, onKeyDown checks it,
     * and UPDATE_LOGIN_UI refreshes it.
     */
    private Fragment mFrontFragment = null;
    private IndexReturnDatas mIndexReturnDatas = null; //索引返回信息
    private List<CategoryDatas> mFunCategoryList = null; //功能分类
    private CustomerInfoData mCustomerInfoData = null; //用户信息
    /**
     * This flag and mIsRequestFinish form a two-part gate: gotoMainActivity returns early until
     * both are true. Whichever of the customer-info and category replies arrives second opens
     * MainActivity.
     */
    private boolean mIsGetUserInfo = false; //是否已经获取用户信息
    private boolean mIsRequestFinish = false; //参数请求是否完成
    private RelativeLayout mWelcomeLayout = null;
    private ProgressBar mProgressBar = null;
    /**
     * Profile supplied by a third-party login through setThirdLoginInfo. When login way 5 is used,
     * it fills the gaps in the server's customer data.
     */
    private CustomerInfoData mThirdUserIndoData = null; //第三方登录信息
    /**
     * Set when the server profile had no avatar, and passed on to MainActivity as isSubmitAvatar.
     */
    private boolean mIsSubmitAvatar = false; //第三方登录是否上传头像
    /**
     * Set when the server profile lacked a nickname or birthday, and passed on to MainActivity as
     * isSubmitUserInfo.
     */
    private boolean mIsSubmitUserInfo = false;// 用户信息是否需要完善
    /**
     * Read from the launching intent's isExitToLogin extra and handed to every LoginWayFragment
     * this activity creates.
     */
    private boolean mIsExitToLogin = false;// 判断是否是主页退出跳转过来的

    @Override
    protected final int setLayoutId() {
        return R.layout.activity_welcome;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Server parameters are set before the first fragment is added. Auto-login runs last, so
        // its startLogin call finds ServersParam already configured.
        super.onCreate(savedInstanceState);
        mTag = TAG;
        initServersParam();
        // 加载登录界面
        initFragment(LoginWayFragment.TAG);
        if (judgeIsAutoLogin()) {
            startAutoLogin();
        }
    }

    @Override
    protected final void initData() {
        super.initData();
        mHandler = new WeakHandler(mCallback);
        mServersParam = ServersParam.getInstance();
        Intent intent = getIntent();
        // Defaults to false when the activity is launched without the extra.
        mIsExitToLogin = intent.getBooleanExtra("isExitToLogin", false);
    }

    @Override
    protected final void initView() {
        super.initView();
        mWelcomeLayout = (RelativeLayout) findViewById(R.id.welecom_layout);
        // 进度条
        mProgressBar = (ProgressBar) findViewById(R.id.welecom_progress);
        mProgressBar.setProgress(0);
        // The listener returns true, so the progress bar consumes every touch on itself.
        mProgressBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;  //消费掉进度条的touch事件
            }
        });
    }

    @Override
    protected final void setListener() {
        super.setListener();
    }

    /**
     * 处理网络请求结果
     */
    private Handler.Callback mCallback = new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            if (mHandler == null) return true;
            switch (msg.what) {

                case UPDATE_LOGIN_UI:   //此状态为从注册页面返回时更新ui
                    // Only the phone login fragment has login fields to refresh; any other front
                    // fragment is left alone.
                    if (null != mFrontFragment && mFrontFragment instanceof PhoneLoginFragment) {
                        ((PhoneLoginFragment) mFrontFragment).updateLoginInfo();
                    }
                    break;

                case LOAD_FAILED:       //登录失败
                    String failed = (String) msg.obj;
                    // A server-supplied description is shown if there is one; otherwise the
                    // generic login_failed text is used. Either way the loading overlay is hidden
                    // and progress goes back to 0, so the user can try again.
                    if (!StringUtil.isNull(failed)) {
                        mToastUtil.ShowToast(failed);
                    } else {
                        mToastUtil.ShowToast(R.string.login_failed);
                    }
                    mWelcomeLayout.setVisibility(View.GONE);
                    mProgressBar.setProgress(0);
                    break;

                case DO_LOGIN:      //开始登录，获取LoginCode
                    // Progress milestones: 10 here, 20 in AAALogin, 30 after the AAA reply and 50
                    // after Index. The category reply then adds 15 and the customer-info reply
                    // adds 5, in whichever order they arrive (50 to 65 to 70), and
                    // gotoMainActivity jumps to 100.
                    mProgressBar.setProgress(10);
                    doLoginCode();
                    break;

                case AAA_LOGIN_RESULT:  //AAA登录返回
                    mProgressBar.setProgress(30);
                    String aaaResponse = (String) msg.obj;
                    AAAReturnDatas aaaReturnDatas = JsonConverter.getAAAData(aaaResponse);
                    //验证返回信息
                    if (aaaReturnDatas == null || !aaaReturnDatas.getReturnCode().equals("0")) {
                        if (aaaReturnDatas != null) {
                            Message tmpMessage = mHandler.obtainMessage();
                            tmpMessage.what = LOAD_FAILED;
                            tmpMessage.obj = aaaReturnDatas.getDescription();
                            mHandler.sendMessage(tmpMessage);
                        } else {
                            mHandler.sendEmptyMessage(LOAD_FAILED);
                        }
                        break;
                    }
                    // The token and endpoints are stored in ServersParam before the Index request
                    // is built, since that request's URL is completed from them.
                    saveAAADatas(aaaReturnDatas);
                    saveAAADataToDB(aaaReturnDatas); //缓存简要信息
                    sendIndexRequest(aaaReturnDatas.getEpgdomain());    //发送Index请求
                    break;

                case INDEX_REQUEST_RESULT:
                    mProgressBar.setProgress(50);
                    String indexReturnStr = (String) msg.obj;
                    mIndexReturnDatas = JsonConverter.getIndexData(indexReturnStr);
                    //验证返回信息
                    if (mIndexReturnDatas == null || !mIndexReturnDatas.getReturnCode().equals("0")) {
                        mHandler.sendEmptyMessage(LOAD_FAILED);
                        break;
                    }
                    // This only queues the customer-info request. It runs after this case
                    // finishes, so getFunctionData's cancel(TAG) cannot reach it, and it uses
                    // CUSTOMER_INFO_TAG anyway.
                    mHandler.sendEmptyMessage(USER_INFO_REQUEST);
                    getFunctionData(mIndexReturnDatas); //发送功能分类请求
                    saveIndexDataToDB();    //缓存简要信息
                    break;

                case CATEGORY_REQUEST:  //功能分类返回
                    int start = mProgressBar.getProgress();
                    mProgressBar.setProgress(start + 15);
                    String response = (String) msg.obj;
                    mFunCategoryList = JsonConverter.getCategoryDatas(response);
                    // Only a non-empty category list counts as success; an empty or unparseable
                    // reply fails the whole login.
                    if (mFunCategoryList != null && mFunCategoryList.size() > 0) {
                        mIsRequestFinish = true;
                        mHandler.sendEmptyMessage(GOTO_MAIN_ACTIVITY);
                    } else {
                        mHandler.sendEmptyMessage(LOAD_FAILED);
                    }
                    break;

                case USER_INFO_REQUEST: //发送用户信息请求
                    getQueryCustomerInfo();
                    break;

                case USER_INFO_RESULT:
                    int start2 = mProgressBar.getProgress();
                    mProgressBar.setProgress(start2 + 5);
                    String customerStr = (String) msg.obj;
                    mCustomerInfoData = JsonConverter.getCustomerInfoData(customerStr);
                    // Login way 5 patches the server profile with third-party data. If the server
                    // returned nothing usable, the third-party profile itself is used.
                    if (mServersParam.getLoginWay() == 5) {
                        judgeIsSubmitThirdUserInfo();
                        if (mCustomerInfoData == null) {
                            mCustomerInfoData = mThirdUserIndoData;
                        }
                    }
                    // Set even when parsing returned null, so a missing profile never blocks the
                    // move to MainActivity. The 200 ms delay lets the progress update show first.
                    mIsGetUserInfo = true;
                    mHandler.sendEmptyMessageDelayed(GOTO_MAIN_ACTIVITY, 200);
                    break;

                case GOTO_MAIN_ACTIVITY:
                    gotoMainActivity();
                    break;

                default:
                    break;
            }

            return false;
        }
    };

    /**
     * 判断是否是自动登录
     */
    private boolean judgeIsAutoLogin() {
        // Login way defaults to 1 when nothing has been saved. Any other stored value, including
        // the 0 used after registration, triggers auto-login.
        int loginWay = SpTools.getInt(this, "login_way", 1);
        if (loginWay != 1) {
            return true;
        }
        return false;
    }

    /**
     * 开始自定登录
     */
    private void startAutoLogin() {
        String userId = SpTools.getString(this, "userId", "");
        String password = SpTools.getString(this, "password", "");
        int loginWay = SpTools.getInt(this, "login_way", 1);
        String accountSource = SpTools.getString(this, "accountSource", "");
        String thirdPartAccount = SpTools.getString(this, "thirdPartAccount", "");
        // Auto-login is skipped unless both the user id and the password were saved. The screen
        // then simply stays on the login fragment.
        if (!StringUtil.isNull(userId) && !StringUtil.isNull(password)) {
            startLogin(userId, password, loginWay, accountSource, thirdPartAccount);
        }

    }

    private void initServersParam() {
        String baseUrl;
        // A stored serverType of 0 selects the test host; any other value, including the default
        // 1, selects the normal login host. The port and codes below are fixed either way.
        int severType = SpTools.getInt(this, "serverType", 1);
        if (severType == 0) {   //测试服务器
            baseUrl = "test-server.example";
        } else {
            baseUrl = "login-server.example";
        }
        mServersParam.setBaseURL(baseUrl);
        mServersParam.setAAAport("8660");
        mServersParam.setDataVersion("Test_XiaoYu_DataVersion");
        mServersParam.setSubmissionCode("xiaoyustorytougao");
        mServersParam.setFunctionCode("xiaoyujianggushigongneng");
        // Only a placeholder password; startLogin overwrites it with the real one before any
        // request is sent.
        mServersParam.setPassWord("DEFAULT_PASSWORD");
    }

    public void retrySetServiceType() {
        // Rebuilds the server parameters from whatever serverType is stored now, so a changed
        // server choice takes effect on the next login.
        initServersParam();
    }

    public void setThirdLoginInfo(CustomerInfoData customerInfoData) {
        // Nickname and avatar are cached in preferences under the third-party user id followed by
        // "nickName" or "avatar". gotoMainActivity reads the same key pattern back when the server
        // profile lacks them.
        mThirdUserIndoData = customerInfoData;
        if (mThirdUserIndoData != null) {
            if (!StringUtil.isNull(mThirdUserIndoData.getNickname()))
                SpTools.setString(this, mThirdUserIndoData.getUserid() + "nickName", mThirdUserIndoData.getNickname());
            if (!StringUtil.isNull(mThirdUserIndoData.getAvatar()))
                SpTools.setString(this, mThirdUserIndoData.getUserid() + "avatar", mThirdUserIndoData.getAvatar());
        }
    }

    /**
     * 开始登录方法
     */
    public void startLogin(String userId, String password, int loginWay, String accountSource, String thirdPartAccount) {
        // ServersParam is updated only when both credentials are present. Otherwise the values
        // already held there are used, which onActivityResult relies on. Missing account fields
        // are stored as empty strings so the login URL never contains "null".
        if (!StringUtil.isNull(userId) && !StringUtil.isNull(password)) {
            mServersParam.setUserId(userId);
            mServersParam.setPassWord(password);
            mServersParam.setLoginWay(loginWay);
            if (!StringUtil.isNull(accountSource)) {
                mServersParam.setAccountSource(accountSource);
            } else {
                mServersParam.setAccountSource("");
            }
            if (!StringUtil.isNull(thirdPartAccount)) {
                mServersParam.setThirdPartAccount(thirdPartAccount);
            } else {
                mServersParam.setThirdPartAccount("");
            }
        }

        if (!NetworkUtil.checkNetState(this)) {
            mToastUtil.ShowToast(R.string.network_invalid);
            return;
        }

        // The 700 ms delay shows the overlay at 0% before DO_LOGIN starts the first request. The
        // handler is null only after onDestroy.
        if (mHandler != null) {
            mWelcomeLayout.setVisibility(View.VISIBLE);
            mProgressBar.setProgress(0);
            mHandler.sendEmptyMessageDelayed(DO_LOGIN, 700);
        }
    }

    /**
     * 登录失败
     */
    private void loadFailed() {
        // Every network error path ends here, so after onDestroy a failure is dropped silently
        // instead of touching views.
        if (mHandler != null) mHandler.sendEmptyMessage(LOAD_FAILED);
    }

    /**
     * 获取登录码
     */
    private void doLoginCode() {
        if (!NetworkUtil.checkNetState(this)) {
            mToastUtil.ShowToast(R.string.network_invalid);
            return;
        }
        // Both gate flags are cleared at the start of each attempt, so replies from an earlier
        // attempt cannot combine with this one to open MainActivity.
        mIsGetUserInfo = false;
        mIsRequestFinish = false;
        String httpUrl = String.format("http://%1$s:%2$s/aaa/ott/getLoginCode?userid=%3$s", mServersParam.getBaseURL(),
                mServersParam.getAAAport(), mServersParam.getUserId());
        LogU.e("httpUrl:" + httpUrl);
        // Cancels any earlier request under this tag, so only one step of the main chain is ever
        // in flight.
        RetrofitClient.getInstance().cancel(TAG);
        HttpRequest httpRequest = new HttpRequest.Builder().tag(TAG).url(httpUrl).build();
        httpRequest.get(String.class, new Listener<String>() {
            @Override
            public void onSuccess(String data) {
                // The login code is passed straight on to AAALogin. An empty or unparseable code
                // fails the login without any AAA request.
                String loginCode = JsonConverter.getLoginCode(data);
                if (!StringUtil.isNull(loginCode)) {
                    AAALogin(loginCode);
                } else {
                    loadFailed();
                }
            }

            @Override
            public void onError(Throwable throwable) {
                loadFailed();
            }
        });
    }

    /**
     * AAA登录
     */
    private void AAALogin(String loginCode) {
        if (!NetworkUtil.checkNetState(this)) {
            mToastUtil.ShowToast(R.string.network_invalid);
            return;
        }
        mProgressBar.setProgress(20);
        String userId = mServersParam.getUserId();
        String password = mServersParam.getPassWord();
        String baseUrl = mServersParam.getBaseURL();
        String aaAport = mServersParam.getAAAport();
        String dataVersion = mServersParam.getDataVersion();
        int loginWay = mServersParam.getLoginWay();
        String accountSource = mServersParam.getAccountSource();
        String thirdPartAccount = mServersParam.getThirdPartAccount();

        String tvType = "";
        String macAddress;
        // When the device MAC cannot be read, the last value cached in preferences is used, or the
        // fixed default if none was ever cached. A readable MAC refreshes that cache.
        macAddress = NetworkUtil.getMac(this.getApplicationContext());
        if (macAddress == null) {
            macAddress = SpTools.getString(this, "macAddress", "00:00:00:00:00:00"); //如果为空从SharePreferences中获取
        } else {
            SpTools.setString(this, "macAddress", macAddress);
        }
        // The authenticator is derived from the user id, password and the login code just fetched,
        // so it only matches this login attempt.
        String authenticator = AuthenticatorUtil.getAuthenticationString(this
                .getApplicationContext(), userId, password, loginCode);
        String version = ApkInfoUtil.getApkVersionName(this);
        // Positional format: %9$d takes the integer login way as the anonymouslogin value, and
        // tvType stays empty, so software_type is sent blank.
        String httpUrl = String.format("http://%1$s:%2$s/aaa/ott/login?userid=%3$s&Authenticator=%4$s&software_type=%5$s&wifimac=%6$s&softwareid=com.mimelor.listenxiaoyustory&appversion=%7$s&dataversion=%8$s&anonymouslogin=%9$d&accountSource=%10$s&thirdPartAccount=%11$s&apptype=XiaoYuStory&type=AndroidMobile",
                baseUrl, aaAport,
                userId, authenticator, tvType, macAddress, version,
                dataVersion, loginWay, accountSource, thirdPartAccount);
        // 只打印地址部分，不打印认证参数
        LogU.e("httpUrl:" + httpUrl.substring(0, httpUrl.indexOf('?')));
        RetrofitClient.getInstance().cancel(TAG);
        HttpRequest httpRequest = new HttpRequest.Builder().tag(TAG).url(httpUrl).build();
        httpRequest.get(String.class, new Listener<String>() {

            @Override
            public void onSuccess(String response) {
                if (mHandler != null) {
                    Message msg = new Message();
                    msg.what = AAA_LOGIN_RESULT;
                    msg.obj = response;
                    mHandler.sendMessage(msg);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                loadFailed();
            }
        });

    }

    /**
     * 发送索引请求
     */
    private void sendIndexRequest(String epgHomeUrl) {
        if (!NetworkUtil.checkNetState(this)) {
            mToastUtil.ShowToast(R.string.network_invalid);
            return;
        }
        // With no EPG domain, the method returns without posting anything, so the progress overlay
        // stays where it was.
        if (StringUtil.isNull(epgHomeUrl)) return;

        // The query template keeps %1$s as the token placeholder. getTokenUrl is then given the
        // template to produce the final URL.
        String indexUrlFormat = CommonUtil.getBaseFormatUrl(epgHomeUrl, "interWay=1&usertoken=%1$s&type=AndroidMobile");
        String httpUrl = CommonUtil.getTokenUrl(indexUrlFormat);
        LogU.e("httpUrl:" + httpUrl);
        RetrofitClient.getInstance().cancel(TAG);
        HttpRequest httpRequest = new HttpRequest.Builder().tag(TAG).url(httpUrl).build();
        httpRequest.get(String.class, new Listener<String>() {
            @Override
            public void onSuccess(String response) {
                if (mHandler != null) {
                    Message msg = mHandler.obtainMessage();
                    msg.what = INDEX_REQUEST_RESULT;
                    msg.obj = response;
                    mHandler.sendMessage(msg);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                loadFailed();
            }
        });
    }

    /**
     * 获取功能数据
     */
    private void getFunctionData(IndexReturnDatas indexReturnDatas) {
        if (!NetworkUtil.checkNetState(this)) {
            mToastUtil.ShowToast(R.string.network_invalid);
            return;
        }

        // An Index reply with no categories at all fails the login, because the function menu is
        // looked up among them.
        if (indexReturnDatas == null || indexReturnDatas.getCategory() == null
                || indexReturnDatas.getCategory().size() <= 0) {
            loadFailed();
            return;
        }

        CategoryDatas functionMenu = null;
        // The first category whose code equals the configured function code is used; later matches
        // are ignored because of the break.
        for (int i = 0; i < indexReturnDatas.getCategory().size(); i++) {
            //匹配对应编号的栏目
            if (mServersParam.getFunctionCode().equals(indexReturnDatas.getCategory().get(i).getCode())) {
                functionMenu = indexReturnDatas.getCategory().get(i);
                // An id of 0 is not cached, so a FunctionPid value from an earlier session stays
                // in IndexDB.
                if (functionMenu.getId() != 0)  //缓存功能菜单pid
                    new IndexDB(this).insertDatas("FunctionPid", functionMenu.getId() + "");
                break;
            }
        }

        if (functionMenu == null) {
            loadFailed();
            return;
        }

        // The program list URL is stored even if the sub-category URL below turns out to be empty
        // and the login fails.
        mServersParam.setFunctionProgramListUrl(functionMenu.getProgramListUrl());
        String subCategoryUrl = functionMenu.getSubCategoryUrl();
        if (StringUtil.isNull(subCategoryUrl)) {
            loadFailed();
            return;
        }

        String httpFormat = CommonUtil.getBaseFormatUrl(subCategoryUrl, "usertoken=%1$s&type=AndroidMobile");
        String httpUrl = CommonUtil.getTokenUrl(httpFormat);
        RetrofitClient.getInstance().cancel(TAG);
        HttpRequest httpRequest = new HttpRequest.Builder().tag(TAG).url(httpUrl).build();
        httpRequest.get(String.class, new Listener<String>() {
            @Override
            public void onSuccess(String response) {
                if (mHandler != null) {
                    Message msg = mHandler.obtainMessage();
                    msg.what = CATEGORY_REQUEST;
                    msg.obj = response;
                    mHandler.sendMessage(msg);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                loadFailed();
            }
        });
    }

    /**
     * 获取用户信息
     */
    private void getQueryCustomerInfo() {
        // These early returns post no message, so mIsGetUserInfo stays false for this attempt.
        if (!NetworkUtil.checkNetState(this)) return;
        if (mIndexReturnDatas == null) return;
        String baseUrl = mIndexReturnDatas.getQueryCustomerInfoUrl();
        if (StringUtil.isNull(baseUrl)) return;

        // Formatting the template with "%s" turns its %1$s placeholder into a plain %s. For
        // example, "userToken=%1$s&type=AndroidMobile" becomes "userToken=%s&type=AndroidMobile"
        // before it goes to getTokenUrl.
        String quryCustomerUrl = String.format(CommonUtil.getBaseFormatUrl(baseUrl, "userToken=%1$s&type=AndroidMobile"), "%s");
        String httpUrl = CommonUtil.getTokenUrl(quryCustomerUrl);
        RetrofitClient.getInstance().cancel(CUSTOMER_INFO_TAG);
        HttpRequest httpRequest = new HttpRequest.Builder().tag(CUSTOMER_INFO_TAG).url(httpUrl).build();
        httpRequest.get(String.class, new Listener<String>() {
            @Override
            public void onSuccess(String response) {
                if (mHandler != null) {
                    Message msg = mHandler.obtainMessage();
                    msg.what = USER_INFO_RESULT;
                    msg.obj = response;
                    mHandler.sendMessage(msg);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                // A failed customer-info call still counts as done, so the login continues with
                // whatever profile data gotoMainActivity can assemble.
                mIsGetUserInfo = true;
                if (mHandler != null) mHandler.sendEmptyMessage(GOTO_MAIN_ACTIVITY);
            }
        });
    }

    /**
     * 第三方登录是否进行信息收集
     */
    private void judgeIsSubmitThirdUserInfo() {
        // Each missing field copies the whole third-party profile over the server one. For
        // example, with no avatar, updateCustomerInfo runs and mIsSubmitAvatar is set. If the
        // copied nickname and birthday are non-empty, the next two checks pass and
        // mIsSubmitUserInfo stays false.
        if (mCustomerInfoData == null) return;
        if (StringUtil.isNullOrEmpty(mCustomerInfoData.getAvatar())) {
            updateCustomerInfo();
            mIsSubmitAvatar = true;
        }
        if (StringUtil.isNullOrEmpty(mCustomerInfoData.getNickname())) {
            updateCustomerInfo();
            mIsSubmitUserInfo = true;
        }
        if (StringUtil.isNullOrEmpty(mCustomerInfoData.getBirthday())) {
            updateCustomerInfo();
            mIsSubmitUserInfo = true;
        }
    }

    private void updateCustomerInfo() {
        // Without third-party data nothing is copied, but the caller still sets its submit flags.
        if (mCustomerInfoData == null || mThirdUserIndoData == null) return;

        mCustomerInfoData.setUserid(mThirdUserIndoData.getUserid());
        mCustomerInfoData.setAvatar(mThirdUserIndoData.getAvatar());
        mCustomerInfoData.setBirthday(mThirdUserIndoData.getBirthday());
        mCustomerInfoData.setNickname(mThirdUserIndoData.getNickname());
        // The customer name is overwritten with the third-party nickname, not a separate name
        // field.
        mCustomerInfoData.setCustomername(mThirdUserIndoData.getNickname());
        mCustomerInfoData.setSex(mThirdUserIndoData.getSex());
    }

    /**
     * 保存AAA服务器信息
     */
    private void saveAAADatas(AAAReturnDatas aaaReturnDatas) {
        // Copies the session token, heartbeat, offline and update endpoints from the AAA reply
        // into the shared ServersParam, where later requests read them.
        mServersParam.setUserToken(aaaReturnDatas.getUsertoken());
        mServersParam.setServiceUserid(aaaReturnDatas.getUserid());
        mServersParam.setCpspid(aaaReturnDatas.getCpspid());
        mServersParam.setEPGHeartTime(aaaReturnDatas.getEPGHeartTime());
        mServersParam.setEPGHeartUrl(aaaReturnDatas.getEPGHeartUrl());
        mServersParam.setEPGOfflineUrl(aaaReturnDatas.getEPGOfflineUrl());
        mServersParam.setTokenExpireTime(aaaReturnDatas.getTokenExpireTime());
        mServersParam.setTokenUpdateUrl(aaaReturnDatas.getTokenUpdateUrl());
        mServersParam.setUpdateUrl(aaaReturnDatas.getUpgradedomain());
    }

    /**
     * 缓存适宜的AAA服务器信息
     */
    private void saveAAADataToDB(AAAReturnDatas aaaReturnDatas) {
        if (aaaReturnDatas == null) return;
        IndexDB db = new IndexDB(this);
        //缓存升级地址
        String apkUpdateUrl = aaaReturnDatas.getUpgradedomain();

        // The upgrade URL is cached only when it is non-empty, and the cpspid only when it is
        // non-null. The user id and offline URL are always written, even if null.
        if (!StringUtil.isNull(apkUpdateUrl))
            db.insertDatas("apkUpdateUrl", apkUpdateUrl);

        String cpspid = aaaReturnDatas.getCpspid();
        if (cpspid != null)
            db.insertDatas("cpspid", cpspid);
        db.insertDatas("userId", aaaReturnDatas.getUserid());
        db.insertDatas("EPGOfflineUrl", aaaReturnDatas.getEPGOfflineUrl());
    }

    /**
     * 缓存适宜的INDEX返回信息
     */
    private void saveIndexDataToDB() {
        // Caches the endpoints from the Index reply under fixed keys for other screens to read.
        // Note that the complaint URL is stored under the key "reportUrl".
        IndexDB db = new IndexDB(this);
        db.insertDatas("searchUrl", mIndexReturnDatas.getSearchUrl());
        db.insertDatas("favoritesUrl", mIndexReturnDatas.getFavoritesUrl());
        db.insertDatas("orderProductUrl", mIndexReturnDatas.getOrderProductUrl());
        db.insertDatas("orderHistoryUrl", mIndexReturnDatas.getOrderHistoryUrl());
        db.insertDatas("purchaseProductUrl", mIndexReturnDatas.getPurchaseProductUrl());
        db.insertDatas("chargeHistoryUrl", mIndexReturnDatas.getChargeHistoryUrl());
        db.insertDatas("purchaseHistoryUrl", mIndexReturnDatas.getPurchaseHistoryUrl());
        db.insertDatas("orderListUrl", mIndexReturnDatas.getOrderListUrl());
        db.insertDatas("getPaymentStatusUrl", mIndexReturnDatas.getGetPaymentStatusUrl());
        db.insertDatas("queryCustomerInfoUrl", mIndexReturnDatas.getQueryCustomerInfoUrl());
        db.insertDatas("uploadFileUrl", mIndexReturnDatas.getUploadFileUrl());
        db.insertDatas("getHotWordsUrl", mIndexReturnDatas.getGetHotWordsUrl());
        db.insertDatas("sharePageUrl", mIndexReturnDatas.getSharePageUrl());
        db.insertDatas("getUserAchievementUrl", mIndexReturnDatas.getGetUserAchievementUrl());
        db.insertDatas("addMemberPointsUrl", mIndexReturnDatas.getAddMemberPointsUrl());
        db.insertDatas("searchPictureBookUrl", mIndexReturnDatas.getSearchPictureBookUrl());
        db.insertDatas("reportUrl", mIndexReturnDatas.getComplaintUrl());
        db.insertDatas("unifiedOrderUrl", mIndexReturnDatas.getUnifiedOrderUrl());
        db.insertDatas("payOrdersUrl", mIndexReturnDatas.getPayOrdersUrl());
        db.insertDatas("getOrderStatusUrl", mIndexReturnDatas.getGetOrderStatusUrl());
        db.insertDatas("getOrdersUrl", mIndexReturnDatas.getGetOrdersUrl());
        db.insertDatas("TbkUatmFavoritesUrl", mIndexReturnDatas.getTbkUatmFavoritesUrl());
        db.insertDatas("TbkUatmFavoritesItemUrl", mIndexReturnDatas.getTbkUatmFavoritesItemUrl());
        db.insertDatas("getCustomerCategoryUrl", mIndexReturnDatas.getGetCustomerCategoryUrl());
    }

    /**
     * 初始化第一个加载的Fragment
     */
    private void initFragment(String tag) {
        if (tag == null) return;
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        BaseFragment fragment = null;
        // Only the two known tags create a fragment. The new fragment becomes mFrontFragment, so
        // later switches hide it.
        if (LoginWayFragment.TAG.equals(tag)) {
            fragment = new LoginWayFragment();
            ((LoginWayFragment) fragment).setIsExitToLogin(mIsExitToLogin);
        } else if (PhoneLoginFragment.TAG.equals(tag)) {
            fragment = new PhoneLoginFragment();
        }
        fragmentTransaction.add(R.id.welcome_fragment_content, fragment, tag);
        fragmentTransaction.commit();
        mFrontFragment = fragment;
    }

    /**
     * add或hide Fragment
     *
     * @param tag fragment的tag
     */
    public void addOrHideFragment(String tag) {
        FragmentTransaction transition = getSupportFragmentManager().beginTransaction();
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
        // A fragment not yet in the manager is created and added while the current one is hidden.
        // One that is already added is just shown again, which keeps its state.
        if (fragment == null) {  //需要add Fragment 的情况
            if (LoginWayFragment.TAG.equals(tag)) {
                fragment = new LoginWayFragment();
                ((LoginWayFragment) fragment).setIsExitToLogin(mIsExitToLogin);
            } else if (PhoneLoginFragment.TAG.equals(tag)) {
                fragment = new PhoneLoginFragment();
            }
            transition.hide(mFrontFragment).add(R.id.welcome_fragment_content, fragment, tag);
            transition.commit();
        } else {  //需要hide Fragment 的情况
            // Asking for the fragment already in front does nothing and leaves mFrontFragment
            // unchanged.
            if (fragment == mFrontFragment) return;

            transition.hide(mFrontFragment).show(fragment);
            transition.commit();
        }
        mFrontFragment = fragment;
    }

    /**
     * Saves the credentials and login way that judgeIsAutoLogin and startAutoLogin read on the
     * next launch. It runs only once a login has fully succeeded.
     */
    private void saveLoginInfo() {
        if (mServersParam == null) return;

        SpTools.setString(this, "userId", mServersParam.getUserId());
        SpTools.setString(this, "password", mServersParam.getPassWord());
        SpTools.setInt(this, "login_way", mServersParam.getLoginWay());
        SpTools.setString(this, "thirdPartAccount", mServersParam.getThirdPartAccount());
        SpTools.setString(this, "accountSource", mServersParam.getAccountSource());
    }

    /**
     * 进入主界面
     */
    private void gotoMainActivity() {
        // Called from both the category and customer-info replies; only the call that finds both
        // flags true goes on.
        if (!mIsRequestFinish || !mIsGetUserInfo) return;

        mProgressBar.setProgress(100);
        if (mCustomerInfoData != null) {
            // Fallback nickname and avatar come from the preference keys written by
            // setThirdLoginInfo, built from the user id held in preferences.
            String userId = SpTools.getString(this, "userId", "");
            if (StringUtil.isNullOrEmpty(mCustomerInfoData.getNickname())) {
                String nickName = SpTools.getString(this, userId + "nickName", null);
                mCustomerInfoData.setNickname(nickName);
                mCustomerInfoData.setCustomername(nickName);
            }
            if (StringUtil.isNullOrEmpty(mCustomerInfoData.getAvatar())) {
                String avatar = SpTools.getString(this, userId + "avatar", null);
                mCustomerInfoData.setAvatar(avatar);
            }
            if (StringUtil.isNullOrEmpty(mCustomerInfoData.getBirthday())) {
                // A missing birthday is filled with the current date in yyyy-MM-dd form, so
                // MainActivity always gets a non-empty birthday.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                Date curDate = new Date(System.currentTimeMillis());
                mCustomerInfoData.setBirthday(formatter.format(curDate));
            }
            mServersParam.setUserIconUrl(mCustomerInfoData.getAvatar());
            mServersParam.setCustomerInfoData(mCustomerInfoData);
        }
        saveLoginInfo();
        Intent intent = new Intent(this, MainActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("customerInfoData", mCustomerInfoData);
        // The category list is passed as a Serializable; it is non-empty here because
        // mIsRequestFinish is set only for a non-empty list.
        bundle.putSerializable("home_menu", (Serializable) mFunCategoryList);
        bundle.putBoolean("isSubmitAvatar", mIsSubmitAvatar);
        bundle.putBoolean("isSubmitUserInfo", mIsSubmitUserInfo);
        intent.putExtras(bundle);
        // CLEAR_TASK together with NEW_TASK removes this screen from the task, so Back from
        // MainActivity does not return to the login screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        overridePendingTransition(R.anim.right, R.anim.left);
        finish();
    }

    public void gotoRegisterActivity() {
        Intent intent = new Intent();
        intent.setClass(this, RegisterActivity.class);
        startActivityForResult(intent, REQUEST_CODE);
    }

    public void gotoForgetPasswordActivity() {
        Intent intent = new Intent(this, ForgetPasswordActivity.class);
        startActivityForResult(intent, REQUEST_CODE);
    }

    public void activityFinish() {
        finish();
    }

    /**
     * 双击退出
     */
    private boolean doubleClickToExit() {
        // A second press within TIME_INTERVAL of the previous one exits. For example, a press at
        // 10000 ms followed by one at 11500 ms exits, since 12000 > 11500. A press at 12500 ms
        // only shows the prompt again and restarts the window.
        if (mLongBackPressed + TIME_INTERVAL > System.currentTimeMillis()) {
            mToastUtil.CancelToast();
            super.onBackPressed();
            finish();
            return true;
        } else {
            mToastUtil.ShowToast(R.string.key_back_prompt);
            mLongBackPressed = System.currentTimeMillis();
            return true;
        }
    }

    /**
     * 拦截返回键事件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 判断按键值
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            // From the phone login fragment, Back returns to the login-way fragment and the key is
            // consumed. On any other fragment, the default Back handling runs.
            if (null != mFrontFragment && mFrontFragment instanceof PhoneLoginFragment) {
                addOrHideFragment(LoginWayFragment.TAG);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //注册或重置密码页面返回
        if (requestCode == REQUEST_CODE && (resultCode == 2 || resultCode == 3)) {
            startLogin(mServersParam.getUserId(), mServersParam.getPassWord(), 0, "", "");
            if (mHandler != null) mHandler.sendEmptyMessage(UPDATE_LOGIN_UI);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels both request tags, drops all queued messages and nulls the handler. Any late
        // callback then sees a null mHandler and posts nothing.
        RetrofitClient.getInstance().cancel(TAG);
        RetrofitClient.getInstance().cancel(CUSTOMER_INFO_TAG);
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
    }
}
