/*
 * Application subclass that serves as a process-wide singleton and shared playback state. onCreate
 * stores the instance, then sets up the analytics, speech, Retrofit, Fresco image-loading and
 * WeChat SDKs. The fields hold the current playlist window, an episode cache keyed by series video
 * id, and two positions into them. Screens write these before opening the player and read them to
 * find what is playing.
 */
package com.mimelor.listenxiaoyustory;

import android.app.Application;

import com.mimelor.listenxiaoyustory.datas.ProgramInfoData;
import com.mimelor.listenxiaoyustory.okhttp.HttpLogInterceptor;
import com.mimelor.listenxiaoyustory.okhttp.OkHttpNetworkFetcher;
import com.mimelor.retrofit.RetrofitClient;
import com.facebook.fresco.helper.Phoenix;
import com.facebook.fresco.helper.config.PhoenixConfig;
import com.facebook.imagepipeline.listener.RequestListener;
import com.facebook.imagepipeline.listener.RequestLoggingListener;
import com.iflytek.cloud.SpeechUtility;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.commonsdk.UMConfigure;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.OkHttpClient;

public class ProApplication extends Application {
    // 微信开放平台AppId
    private static final String WX_APP_ID = "YOUR_WECHAT_APP_ID";

    /**
     * Assigned in onCreate; getInstance returns null before that.
     */
    private static ProApplication proInstance;//我们自定义的Application实例

    /**
     * The current playlist window. mCurrentGroupPlayerPosition indexes into it.
     */
    private List<ProgramInfoData> mGroupDataList = null;
    /**
     * Episode lists keyed by a series' video id. For a series entry, mCurrentPlayerPosition
     * indexes into its list.
     */
    private Map<Integer, List<ProgramInfoData>> mChildDataListMap = null;
    /**
     * Both positions start at 0, and callers bounds-check them against the lists before use.
     */
    private int mCurrentGroupPlayerPosition = 0;
    private int mCurrentPlayerPosition = 0;

    /**
     * Callers clear this to null before opening a single episode.
     */
    private ProgramInfoData mPlayGroupVideoInfoData = null;

    public static ProApplication getInstance() {
        return proInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The instance is stored before any SDK setup, so getInstance already works if setup code
        // calls back into it.
        proInstance = this;
        // 集成umeng
        UMConfigure.init(this, "YOUR_UMENG_APP_KEY", null, UMConfigure.DEVICE_TYPE_PHONE, null);
        // 讯飞语音初始化
        SpeechUtility.createUtility(this, "appid=" + "YOUR_IFLYTEK_APP_ID");
        //retrofit框架初始化
        new RetrofitClient.Builder(this).addLog(false)
                .baseUrl("http://www.baidu.com").build();

        initFresco();
        initWeChatPay();
    }

    private void initFresco() {
        //设置请求日志信息打印
        Set<RequestListener> listeners = new HashSet<>();
        // Logs each image request through the request listener.
        listeners.add(new RequestLoggingListener());

        //okhttp日志拦截器
        HttpLogInterceptor httpLogInterceptor = new HttpLogInterceptor();
        // Logs full request and response bodies for image downloads.
        httpLogInterceptor.setLevel(HttpLogInterceptor.Level.BODY);

        //设置图片加载使用OkHttp
        OkHttpClient mOkHttpClient = new OkHttpClient.Builder()
                .addInterceptor(httpLogInterceptor)
                .build();
        // Fresco fetches images through this OkHttp client, so the logging interceptor sees every
        // image request.
        Phoenix.init(this, new PhoenixConfig.Builder(this)
                .setNetworkFetcher(new OkHttpNetworkFetcher(mOkHttpClient))
                .setRequestListeners(listeners)
                .build());
    }

    private void initWeChatPay() {
        // Creates the WeChat API object and registers the app id with the WeChat client.
        IWXAPI api = WXAPIFactory.createWXAPI(this, WX_APP_ID, false);
        api.registerApp(WX_APP_ID);
    }

    /**
     * 设置填充数据集
     *
     * @param GroupDataList 填充数据集
     */
    public void setGroupDataList(List<ProgramInfoData> GroupDataList) {
        this.mGroupDataList = GroupDataList;
    }

    /**
     * 得到填充数据集
     *
     * @return 填充数据集
     */
    public List<ProgramInfoData> getGroupDataList() {
        // A fresh empty list is returned and not stored, so adding to the returned list leaves the
        // state unchanged; use setGroupDataList instead.
        if (mGroupDataList == null) {
            return new ArrayList<>();
        }
        return mGroupDataList;
    }

    /**
     * 设置子清单数据
     *
     * @param childDataListMap 子清单数据
     */
    public void setChildDataListMap(Map<Integer, List<ProgramInfoData>> childDataListMap) {
        this.mChildDataListMap = childDataListMap;
    }

    /**
     * 获得子清单数据
     *
     * @return 子清单数据
     */
    public Map<Integer, List<ProgramInfoData>> getChildDataListMap() {
        // As with the playlist, a fresh empty map is returned and not stored, so callers never see
        // null but cannot fill the cache through it.
        if (mChildDataListMap == null) {
            return new HashMap<>();
        }
        return mChildDataListMap;
    }

    /**
     * 设置当前播放组位置
     *
     * @param CurrentGroupPlayerPosition 当前播放组位置
     */
    public void setCurrentGroupPlayerPosition(int CurrentGroupPlayerPosition) {
        this.mCurrentGroupPlayerPosition = CurrentGroupPlayerPosition;
    }

    /**
     * 得到当前播放组位置
     *
     * @return 当前播放组位置
     */
    public int getCurrentGroupPlayerPosition() {
        return mCurrentGroupPlayerPosition;
    }

    /**
     * 设置当前播放位置
     *
     * @param CurrentPlayerPosition 当前播放位置
     */
    public void setCurrentPlayerPosition(int CurrentPlayerPosition) {
        this.mCurrentPlayerPosition = CurrentPlayerPosition;
    }

    /**
     * 得到当前播放位置
     *
     * @return 当前播放位置
     */
    public int getCurrentPlayerPosition() {
        return mCurrentPlayerPosition;
    }

    /**
     * 设置当前播放视频信息数据
     *
     * @param GroupVideoInfoData 当前播放视频信息
     */
    public void setPlayGroupVideoInfoData(ProgramInfoData GroupVideoInfoData) {
        this.mPlayGroupVideoInfoData = GroupVideoInfoData;
    }

    /**
     * 得到当前播放视频信息
     *
     * @return 当前播放视频信息
     */
    public ProgramInfoData getPlayGroupVideoInfoData() {
        return mPlayGroupVideoInfoData;
    }
}
