/*
 * Keeps the user token fresh by logging in again on a timer while the service runs. Each start
 * computes an interval from the server's heartbeat and token-expiry settings and schedules a
 * DO_LOGIN message. Handling it fetches a login code, then sends a login request whose token, when
 * accepted, is stored in ServersParam; success schedules the next round after the same interval,
 * and any failure retries after one minute. A network change after the first notification triggers
 * an immediate login, and all requests share TAG so a new one cancels the previous chain.
 */
package com.mimelor.listenxiaoyustory.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.common.commontool.NetworkType;
import com.common.commontool.util.ApkInfoUtil;
import com.common.commontool.util.NetworkUtil;
import com.common.commontool.util.SpTools;
import com.common.commontool.util.StringUtil;
import com.mimelor.listenxiaoyustory.common.Constants;
import com.mimelor.listenxiaoyustory.common.ServersParam;
import com.mimelor.listenxiaoyustory.common.WeakHandler;
import com.mimelor.listenxiaoyustory.datas.login.AAAReturnDatas;
import com.mimelor.listenxiaoyustory.tools.JsonConverter;
import com.mimelor.listenxiaoyustory.util.AuthenticatorUtil;
import com.mimelor.retrofit.HttpRequest;
import com.mimelor.retrofit.RetrofitClient;
import com.mimelor.retrofit.interfaces.Listener;

/**
 * @请求登录验证码
 */

public class EPGHeartService extends Service implements NetworkType.OnNetworkChangeListener,
        Constants {
    public static final String TAG = EPGHeartService.class.getSimpleName();
    private static final int START_UPDATE_HEART = 888; //开始监听心跳
    private static final int DO_LOGIN = 889; //登录
    private ServersParam mServersParam = null;
    private NetworkType mNetworkType = null;
    private WeakHandler mHandler = null;
    /**
     * Milliseconds between successful logins, set by startUpdateHeart and reused after each login.
     */
    private int mUptateTime = 0;
    @Override
    public void onCreate() {
        super.onCreate();
        // The handler calls back through mCallback, and both are cleared together in onDestroy.
        mHandler = new WeakHandler(mCallback);
        mServersParam = ServersParam.getInstance();
        mNetworkType = new NetworkType(this);
        mNetworkType.setOnNetworkChangeListener(this);
        isFirst = true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startUpdateHeart();
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 开启心跳
     */
    private void startUpdateHeart() {
        // Both settings fall back to 300 seconds when missing or not plain digits; isDigitsOnly
        // also rejects negative values.
        if (mServersParam == null) {
            return;
        }

        //监听心跳周期
        int epgHeart = 300;
        String epgHeartTime = mServersParam.getEPGHeartTime();
        if(!StringUtil.isNull(epgHeartTime) && TextUtils.isDigitsOnly(epgHeartTime)){
            epgHeart = Integer.parseInt(mServersParam.getEPGHeartTime());
        }

        //token过期时间
        int tokenTime = 300;
        String tokenExpireTime = mServersParam.getTokenExpireTime();
        if(!StringUtil.isNull(tokenExpireTime) && TextUtils.isDigitsOnly(tokenExpireTime)){
            tokenTime = Integer.parseInt(mServersParam.getTokenExpireTime());
        }

        //取心跳的间隔
        if(epgHeart > tokenTime){
            mUptateTime = tokenTime;
        }else{
            mUptateTime = epgHeart;
        }

        // One minute is taken off and the result is turned into milliseconds: 300 becomes 240,000.
        // The floor then holds it at one minute or more, so 90 seconds, giving 30,000, is raised
        // to 60,000.
        mUptateTime = (mUptateTime - 60) * 1000; // 提前1分钟
        if(mUptateTime < 60000){
            mUptateTime = 60000;
        }

        if(mHandler != null){
            // Clearing any pending login first keeps repeated start commands from stacking several
            // timers.
            mHandler.removeMessages(DO_LOGIN);
            mHandler.sendEmptyMessageDelayed(DO_LOGIN, mUptateTime);
        }
    }

    /**
     * Set again in onCreate, so the first network notification after creation never triggers a
     * login.
     */
    private boolean isFirst = true;
    @Override
    public void onOnNetworkChange(int mNetworkState) {
        if(!isFirst){
            switch (mNetworkState){
                // Only states 1 and 0 trigger a login; any other state is ignored.
                case 1:
                case 0:
                    doLoginCode();
                    break;
            }
        }else{
            isFirst = false;
        }
    }

    private Handler.Callback mCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if(mHandler == null){
                // Returning true once the service is destroyed consumes a late message without
                // acting on it.
                return true;
            }

            switch (msg.what){
                case START_UPDATE_HEART: //更新心跳
                    startUpdateHeart();
                    break;

                case DO_LOGIN:
                    doLoginCode();
                    break;
            }
            return false;
        }
    };

    /**
     * 请求登录验证码
     */
    private void doLoginCode(){
       // The server address, port and user id are read at request time, so changes in ServersParam
       // apply on the next round.
       String login_code_url = String.format("http://%1$s:%2$s/aaa/ott/getLoginCode?userid=%3$s",
               mServersParam.getBaseURL(), mServersParam.getAAAport(), mServersParam.getUserId());
        // Cancelling by tag drops any login still in flight, so only one chain runs at a time.
        RetrofitClient.getInstance().cancel(TAG);
        new HttpRequest.Builder().tag(TAG).url(login_code_url).build().get(String.class, new Listener<String>() {
            @Override
            public void onSuccess(String code) {
                String loginCode = JsonConverter.getLoginCode(code);
                if(!StringUtil.isNull(loginCode)){
                    AAALogin(loginCode);
                }else{
                    // An empty code is handled like a network failure and retried in one minute.
                    retryUpdate();
                }
            }

            @Override
            public void onError(Throwable throwable) {
                retryUpdate();
            }
        });
    }

    /**
     * AAA登录
     */
    private void AAALogin(String loginCode) {
        //鉴权用户名
        String userId = mServersParam.getUserId();
        String password = mServersParam.getPassWord();
        //认证服务器地址
        String baseURL = mServersParam.getBaseURL();
        //认证服务器端口号
        String aaaport = mServersParam.getAAAport();
        String wifimac = NetworkUtil.getMac(getApplicationContext());
        if (wifimac == null) {
            // When the MAC cannot be read, the last saved value is used, with an all-zero default
            // on first run; a readable MAC is saved for later.
            wifimac = SpTools.getString(this, "macAddress", "00:00:00:00:00:00");
        } else {
            SpTools.setString(this, "macAddress", wifimac);
        }
        String version = ApkInfoUtil.getApkVersionName(this);
        String iptype = "";
        String encodeString = AuthenticatorUtil.getAuthenticationString(getApplicationContext(),
                userId, password, loginCode);
        String dataVersion = mServersParam.getDataVersion();
        int anonymouslogin = mServersParam.getLoginWay();
        String accountSource = mServersParam.getAccountSource();
        String thirdPartAccount = mServersParam.getThirdPartAccount();

        String login_url = String.format("http://%1$s:%2$s/aaa/ott/login?userid=%3$s&Authenticator=%4$s&software_type=%5$s&wifimac=%6$s&softwareid=com.mimelor.listenxiaoyustory&appversion=%7$s&dataversion=%8$s&anonymouslogin=%9$d&accountSource=%10$s&thirdPartAccount=%11$s&apptype=XiaoYuStory&type=AndroidMobile",
                baseURL, aaaport, userId, encodeString, iptype, wifimac, version, dataVersion
                , anonymouslogin, accountSource, thirdPartAccount);
        RetrofitClient.getInstance().cancel(TAG);
        new HttpRequest.Builder().tag(TAG).url(login_url).build().get(String.class,
                new Listener<String>() {
            @Override
            public void onSuccess(String loginData) {
                AAAReturnDatas aaaReturnDatas = JsonConverter.getAAAData(loginData);
                if (aaaReturnDatas != null) {
                    String returnCode = aaaReturnDatas.getReturnCode();
                    // The token changes only when the return code is "0"; any other code keeps the
                    // old one.
                    if (returnCode.equals("0")) {
                         mServersParam.setUserToken(aaaReturnDatas.getUsertoken());
                    }
                }
                // The next round is scheduled even when the login was refused or its reply could
                // not be parsed.
                if(mHandler != null){
                    mHandler.sendEmptyMessageDelayed(DO_LOGIN, mUptateTime);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                retryUpdate();
            }
        });
    }

    //1分钟后继续请求（网络异常）
    private void retryUpdate(){
        if(mHandler != null){
            // Removing the pending login before posting keeps only the one-minute retry queued.
            mHandler.removeMessages(DO_LOGIN);
            mHandler.sendEmptyMessageDelayed(DO_LOGIN, 60000L);
        }
    }


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mNetworkType != null){
            mNetworkType.unregisterNetworkRexeiver();
        }

        if(mHandler != null){
            // Clearing messages and nulling the handler makes late callbacks and messages do
            // nothing, since both check it for null.
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }

        RetrofitClient.getInstance().cancel(TAG);
    }


}
