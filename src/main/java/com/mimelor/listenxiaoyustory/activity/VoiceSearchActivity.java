/*
 * Voice search screen: it records one spoken query with the iFlytek SpeechRecognizer, shows the
 * recognized text, and on confirmation opens SearchSecondActivity with that text and saves it to
 * search history. initData creates the recognizer and picks up to five hot words, and initView
 * shows them in a list. Tapping the speak icon asks for storage and microphone permissions on
 * Android 6.0 and later, then calls setParam and startListening. Recognizer callbacks switch the
 * layout between idle, speaking, success and failure states. Result segments gather in mIatResults
 * until the confirm button reads the text back out of mSearchContent.
 */
package com.mimelor.listenxiaoyustory.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.common.commontool.permisssion.IPermissionListener;
import com.common.commontool.permisssion.IRationaleListener;
import com.common.commontool.permisssion.PermissionActivity;
import com.common.commontool.permisssion.PermissionDialog;
import com.common.commontool.permisssion.PermissionRequest;
import com.common.commontool.util.LogU;
import com.mimelor.listenxiaoyustory.BaseActivity;
import com.mimelor.listenxiaoyustory.R;
import com.mimelor.listenxiaoyustory.adapter.VoiceSearchAdapter;
import com.mimelor.listenxiaoyustory.datas.HomeMenuDatas;
import com.mimelor.listenxiaoyustory.localdb.SearchHistoryDB;
import com.mimelor.listenxiaoyustory.tools.JsonParser;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 语音搜索页面
 */
public class VoiceSearchActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = VoiceSearchActivity.class.getSimpleName();
    /**
     * 筛选的热词
     */
    public static final String HOT_WORDS_KEY = "hotwordskey";
    /**
     * 回退图标
     */
    private ImageView mVoiceBackImage = null;
    /**
     * 语音搜索图标
     */
    private ImageView mVoiceIconImage = null;
    /**
     * Speak icon; its click starts a recognition session, and it stays unclickable while the
     * recorder is running.
     */
    private ImageView mSayImageView = null;
    /**
     * 按住图标
     */
    private ImageView mPressImage = null;
    /**
     * 搜索提示
     */
    private TextView mSearchTitleText = null;
    /**
     * 说话时声波
     */
    private ImageView mVoiceWaveImage = null;
    /**
     * 未说话时提示语音
     */
    private TextView mSearchNoticeText = null;
    /**
     * 确认搜索内容
     */
    private TextView mSearchContent = null;
    /**
     * 确认搜索
     */
    private TextView mPromptlySearch = null;
    /**
     * 说话声音的波
     */
    private ImageView mSpeakWave = null;
    /**
     * Frame animation taken from mVoiceWaveImage's drawable when the wave starts or stops, and
     * released in onDestroy.
     */
    private AnimationDrawable mAnimationDrawable = null;
    /**
     * 热词显示的adapter
     */
    private VoiceSearchAdapter mVoiceSearchAdapter = null;
    /**
     * 热词显示区
     */
    private ListView mVoiceSearchListView = null;
    /**
     * 文本内容
     */
    private List<TextView> mTextViewList = null;
    /**
     * 数据库
     */
    private SearchHistoryDB mSearchHistoryDB = null;
    /**
     * 搜索的内容
     */
    private String searchContent = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTag = TAG;
        // Sets result code 1 with the launching intent up front, so the caller gets this result
        // however the screen is closed, including by the back icon.
        setResult(1, getIntent());
    }

    @Override
    protected final int setLayoutId() {
        return R.layout.activity_voice_search;
    }

    @Override
    protected final void initData() {
        super.initData();
        //1.创建SpeechRecognizer对象，第二个参数：本地听写时传InitListener
        mIat = SpeechRecognizer.createRecognizer(this, mInitListener);

        // Passed through unchanged to SearchSecondActivity in startVoiceSearch.
        mHomeMenuDatas = (HomeMenuDatas) getIntent().getSerializableExtra("homeMenuData");
        mHotWordArray = getIntent().getStringArrayExtra(HOT_WORDS_KEY);
        // A missing or empty hot word extra falls back to the app's hot_words string array
        // resource.
        if (mHotWordArray == null || mHotWordArray.length <= 0) {
            mHotWordArray = getResources().getStringArray(R.array.hot_words);
        }
        // The null check keeps an existing SearchHistoryDB if initData runs again, so only one is
        // created per activity.
        if (mSearchHistoryDB == null) {
            mSearchHistoryDB = new SearchHistoryDB(this, "SearchHistory");
        }

        //默认热词
        mTextViewList = new ArrayList<>();
        // Caps the number of hot word TextViews at five. For example, 8 hot words give len 5 and 3
        // hot words give len 3.
        int len = 0;
        if (mHotWordArray != null) {
            if (mHotWordArray.length > 5) {
                len = 5;
            } else {
                len = mHotWordArray.length;
            }
        } else {
            len = 0;
        }
        // These empty TextViews are handed to VoiceSearchAdapter together with the full word array
        // in initView.
        for (int i = 0; i < len; i++) {
            TextView textView = new TextView(this);
            mTextViewList.add(textView);
        }
    }

    @Override
    protected final void initView() {
        super.initView();
        mVoiceBackImage = (ImageView) findViewById(R.id.voice_back_image);
        mVoiceIconImage = (ImageView) findViewById(R.id.voice_icon_image);
        mPressImage = (ImageView) findViewById(R.id.press_image);
        mSayImageView = (ImageView) findViewById(R.id.speak_icon_image);
        mSearchTitleText = (TextView) findViewById(R.id.search_title_text);
        mVoiceWaveImage = (ImageView) findViewById(R.id.voice_wave_image);
        mVoiceSearchListView = (ListView) findViewById(R.id.voice_notice_list);

        mSearchNoticeText = (TextView) findViewById(R.id.search_notice_text);
        mSearchContent = (TextView) findViewById(R.id.voice_search_content);
        mPromptlySearch = (TextView) findViewById(R.id.promptly_search);
        mSpeakWave = (ImageView) findViewById(R.id.speak_wave);

        // Needs mHotWordArray and mTextViewList from initData, so initData must run before
        // initView.
        mVoiceSearchAdapter = new VoiceSearchAdapter(this, mHotWordArray, mTextViewList, R.layout.voice_search_item);
        mVoiceSearchListView.setAdapter(mVoiceSearchAdapter);
        //listview加载渐显动画
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.anim_item);
        // Plays the anim_item animation on each list row as the list first lays out, giving the
        // fade-in.
        LayoutAnimationController controller = new LayoutAnimationController(animation);
        mVoiceSearchListView.setLayoutAnimation(controller);
    }

    @Override
    protected final void setListener() {
        super.setListener();
        mVoiceBackImage.setOnClickListener(this);
        mSayImageView.setOnClickListener(this);
        mPromptlySearch.setOnClickListener(this);
    }

    /**
     * Dispatches on view id. Only the back icon, the speak icon and the confirm button are given
     * this listener in setListener.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.promptly_search) {
            startVoiceSearch();
        } else if (id == R.id.speak_icon_image) {
            // Runtime permissions exist only from Android 6.0 (M). Older versions start recording
            // directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                morePermissionRequest();
            } else {
                startSpeaking();
            }
        } else if (id == R.id.voice_back_image) {
            finish();
        }
    }

    // 数据（key:编号，value：内容）用HashMap存储
    private HashMap<String, String> mIatResults = new LinkedHashMap<String, String>();
    //1.创建SpeechRecognizer对象，第二个参数：本地听写时传InitListener
    private SpeechRecognizer mIat = null;
    // 引擎类型
    private String mEngineType = SpeechConstant.TYPE_CLOUD;
    /**
     * Return code of startListening. It is stored but not checked here.
     */
    private int ret = 0;
    /**
     * 手动输写搜索内容以及语音搜索
     */
    private HomeMenuDatas mHomeMenuDatas = null;
    /**
     * Hot words taken from the intent or from resources, and also passed to the list adapter.
     */
    private String[] mHotWordArray = null;

    /**
     * Asks for storage read/write and RECORD_AUDIO together. Recording starts only after the
     * listener reports that the permissions were granted.
     */
    private void morePermissionRequest() {
        //可以在对话框弹出之前先做操作
        //可以在取消权限之后取消进度条等
        PermissionRequest.with(this)
                .rationale(new IRationaleListener() {
                    @Override
                    public void OnRationale(final PermissionActivity activity) {
                        // Rationale step: a PermissionDialog is shown first, and cancelling it
                        // tells the permission activity that the permissions are denied.
                        PermissionDialog permissionDialog = new PermissionDialog(activity);
                        permissionDialog.setFocusDir(PermissionDialog.FOCUS_DIR.FOCUS_YES);
                        permissionDialog.show();
                        permissionDialog.setOnCancelListener(new PermissionDialog.OnCancelListener() {
                            @Override
                            public void onCancel() {
                                activity.permissionsDenied();
                            }
                        });
                    }
                })
                .permission(Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO)
                .request(new IPermissionListener() {
                    @Override
                    public void onPermissionsGranted() {
                        startSpeaking();
                    }

                    @Override
                    public void onPermissionsDenied() {
                        // On denial no recognition starts, and a toast explains the failure.
                        mToastUtil.ShowToast(R.string.permission_message_permission_failed);
                    }
                });
    }

    /**
     * Order matters here. The UI switches to the speaking state first, then parameters are reset
     * and set, then old result segments are cleared so a new session does not append to the
     * previous text, and only then does listening start.
     */
    private void startSpeaking() {
        speakingUI();
        //设置参数
        setParam();
        mIatResults.clear();
        //2.开始听写，开始听写之后的结果在回调方法onResult()
        ret = mIat.startListening(mRecognizerListener);
    }

    /**
     * Puts the screen into the recording state. It hides the hot word list, the notice, the
     * recognized text and the confirm button, and shows the wave images.
     */
    private void speakingUI() {
        mVoiceIconImage.setImageResource(R.mipmap.lion2);
        mSearchTitleText.setText(R.string.saying);
        mVoiceWaveImage.setVisibility(View.VISIBLE);
        mPressImage.setVisibility(View.INVISIBLE);
        mSpeakWave.setVisibility(View.VISIBLE);
        mVoiceSearchListView.setVisibility(View.GONE);
        mSearchNoticeText.setVisibility(View.GONE);
        mSearchContent.setVisibility(View.GONE);
        mPromptlySearch.setVisibility(View.GONE);

        // Resets the volume wave to its base frame, so a level from the previous session is not
        // left showing.
        mSpeakWave.setImageResource(R.mipmap.speak);
    }

    private void startAnimPlay() {
        // Visibility is set before the check because isShown is true only when the view and all
        // its ancestors are visible.
        mVoiceWaveImage.setVisibility(View.VISIBLE);
        if (mVoiceWaveImage.isShown()) {
            mAnimationDrawable = (AnimationDrawable) mVoiceWaveImage.getDrawable();
            // Starts the animation only if it is not already running, so repeated begin callbacks
            // do not restart it.
            if (!mAnimationDrawable.isRunning()) {
                mAnimationDrawable.start();
            }
        }
    }

    /**
     * Returns the idle layout: the wave image is hidden and the "press" hint image is shown again.
     */
    private void stopAnimPlay() {
        mVoiceWaveImage.setVisibility(View.GONE);
        mPressImage.setVisibility(View.VISIBLE);
        if (mVoiceWaveImage.isShown()) {
            mAnimationDrawable = (AnimationDrawable) mVoiceWaveImage.getDrawable();
            if (mAnimationDrawable.isRunning()) {
                mAnimationDrawable.stop();
                mAnimationDrawable.selectDrawable(0);
            }
        }

    }

    //在线本地识别请求一次就返回
    private InitListener mInitListener = new InitListener() {
        // The init status code is ignored. The recognizer is used without waiting for this
        // callback.
        @Override
        public void onInit(int i) {

        }
    };

    // 听写监听器
    private RecognizerListener mRecognizerListener = new RecognizerListener() {
        @Override
        public void onBeginOfSpeech() {
            // 此回调表示：sdk内部录音机已经准备好了，用户可以开始语音输入
            startAnimPlay();
            // Disabling the speak icon stops a second tap from starting another session while the
            // SDK is recording.
            mSayImageView.setClickable(false);
            LogU.e("jdoe onBeginOfSpeech");
        }

        // On any recognition error the screen shows the same "nothing heard" state as an empty
        // result in printResult. It also clears collected segments and makes the speak icon
        // clickable again.
        @Override
        public void onError(SpeechError speechError) {
            stopAnimPlay();
            mSearchContent.setText("");
            mIatResults.clear();
            mPromptlySearch.setVisibility(View.GONE);
            mSpeakWave.setVisibility(View.GONE);
            //未能识别搜索内容--现语音搜索内容展示区以及确认搜索按钮隐藏起来，且将提示语音显示出来
            mSearchNoticeText.setVisibility(View.VISIBLE);
            mSearchTitleText.setText(R.string.no_speak);
            mSearchNoticeText.setText(R.string.voice_search_notice);
            mVoiceIconImage.setImageResource(R.mipmap.lion3);
            mSayImageView.setClickable(true);
            LogU.e("jdoe error :" + speechError);
        }

        @Override
        public void onEndOfSpeech() {
            // 此回调表示：检测到了语音的尾端点，已经进入识别过程，不再接受语音输入
            stopAnimPlay();
            mSpeakWave.setVisibility(View.GONE);
            // Recording has stopped and recognition is in progress, so the user may start a new
            // session.
            mSayImageView.setClickable(true);
        }

        // isLast is not used. Every result callback is merged into mIatResults, and the shown text
        // is rebuilt each time.
        @Override
        public void onResult(RecognizerResult results, boolean isLast) {
            stopAnimPlay();
            mSpeakWave.setVisibility(View.GONE);
            printResult(results);
        }

        @Override
        public void onVolumeChanged(int volume, byte[] data) {
            long cTime = System.currentTimeMillis();
            // Throttles volume updates to at most one every 180 ms. If the last update was sent at
            // t, a callback at t+100 is dropped and one at t+200 is sent. The first callback
            // always passes because mPreTime starts at 0.
            if (cTime - mPreTime >= 180) {
                mPreTime = cTime;
                android.os.Message message = android.os.Message.obtain();
                message.what = VOLUME_CHANGE;
                message.arg1 = volume;
                // handler is nulled in onDestroy, and this check stops volume messages from being
                // posted after that.
                if (handler != null) {
                    handler.sendMessage(message);
                }
            }
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {

        }


    };

    /**
     * Called before every startListening. Clearing PARAMS first makes each session start from
     * exactly the values set below. Saving audio under external storage is why storage permissions
     * are requested with the microphone.
     */
    public void setParam() {
        // 清空参数
        mIat.setParameter(SpeechConstant.PARAMS, null);
        //设置引擎为"cloud"
        mIat.setParameter(SpeechConstant.ENGINE_TYPE, mEngineType);
        // 设置返回结果为json格式
        mIat.setParameter(SpeechConstant.RESULT_TYPE, "json");

        //设置语音输入语言，zh_cn为简体中文
        mIat.setParameter(SpeechConstant.LANGUAGE, "zh_cn");
        //设置口音为普通话
        mIat.setParameter(SpeechConstant.ACCENT, "mandarin");
        // 设置语音前端点:静音超时时间，即用户多长时间不说话则当做超时处理
        //取值范围{1000～10000}
        mIat.setParameter(SpeechConstant.VAD_BOS, "4000");
        //设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入，
        //自动停止录音，范围{0~10000}
        mIat.setParameter(SpeechConstant.VAD_EOS, "1000");
        //设置标点符号,设置为"0"返回结果无标点,设置为"1"返回结果有标点
        mIat.setParameter(SpeechConstant.ASR_PTT, "0");
        // 设置音频保存路径，保存音频格式支持pcm、wav，设置路径为sd卡请注意WRITE_EXTERNAL_STORAGE权限
        mIat.setParameter(SpeechConstant.AUDIO_FORMAT, "wav");
        //asr_audio_path保存录音文件路径
        mIat.setParameter(SpeechConstant.ASR_AUDIO_PATH,
                Environment.getExternalStorageDirectory() + "/msc/iat.wav");
    }

    private void printResult(RecognizerResult results) {
        // Gets the text of this segment from the JSON result through JsonParser. The raw string is
        // parsed again below only to read its sn field.
        String text = JsonParser.parseIatResult(results.getResultString());

        String sn = null;
        // 读取json结果中的sn字段
        try {
            JSONObject resultJson = new JSONObject(results.getResultString());
            // If the JSON cannot be parsed, sn stays null. LinkedHashMap accepts a null key, so
            // the text is still stored under it.
            sn = resultJson.optString("sn");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Segments are keyed by sn, so a repeated sn replaces the earlier text. Insertion order is
        // kept, so the text is joined in arrival order. For example, sn "1" with "今天" then sn "2"
        // with "天气" gives "今天天气".
        mIatResults.put(sn, text);

        StringBuffer resultBuffer = new StringBuffer();
        // The shown text is the concatenation of every segment collected since startSpeaking last
        // cleared the map.
        for (String key : mIatResults.keySet()) {
            resultBuffer.append(mIatResults.get(key));
        }

        //识别到搜索内容--现语音搜索内容展示区以及确认搜索按钮显示出来，且将提示语音隐藏起来
        if (resultBuffer.toString().length() > 0) {
            // Non-empty text: the recognized content and the confirm button become visible. This
            // is the only place the confirm button is shown.
            mSearchContent.setVisibility(View.VISIBLE);
            mPromptlySearch.setVisibility(View.VISIBLE);
            mVoiceIconImage.setImageResource(R.mipmap.lion1);
            mSearchTitleText.setText(R.string.voice_search_success);
            mSearchContent.setText(resultBuffer.toString());
        } else {
            // Empty text: collected segments are discarded and the "nothing heard" prompt is
            // shown, the same as in onError.
            mSearchContent.setText("");
            mIatResults.clear();
            mPromptlySearch.setVisibility(View.GONE);
            //未能识别搜索内容--现语音搜索内容展示区以及确认搜索按钮隐藏起来，且将提示语音显示出来
            mSearchNoticeText.setVisibility(View.VISIBLE);
            mSearchTitleText.setText(R.string.no_speak);
            mSearchNoticeText.setText(R.string.voice_search_notice);
            mVoiceIconImage.setImageResource(R.mipmap.lion3);

        }
    }

    /**
     * 跳转到搜索第二个界面
     */
    private void startVoiceSearch() {
        Intent intent = new Intent(this, SearchSecondActivity.class);
        Bundle mBundle = new Bundle();
        // The query is read back from the TextView that printResult filled, not from mIatResults.
        searchContent = String.valueOf(mSearchContent.getText());
        intent.putExtra("searchContent", searchContent);
        mBundle.putSerializable("homeMenuData", mHomeMenuDatas);
        intent.putExtras(mBundle);
        // The query is saved to search history before the next screen is started.
        mSearchHistoryDB.insertDatas(searchContent);
        startActivity(intent);
        // Finishing removes this screen, so going back from the search results does not return
        // here.
        finish();
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Time of the last volume message sent; used by the 180 ms throttle in onVolumeChanged.
     */
    private long mPreTime = 0L;
    private static final int VOLUME_CHANGE = 0X01;
    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs on that
     * thread and can change views safely.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case VOLUME_CHANGE:
                    // Maps volume to a wave frame: 1–6 speak1, 7–12 speak2, 13–18 speak3, 19–24
                    // speak4, 25–30 speak5, and 0 or above 30 the base speak image. For example, a
                    // volume of 15 shows speak3.
                    if (msg.arg1 > 0 && msg.arg1 <= 6) {
                        mSpeakWave.setImageResource(R.mipmap.speak1);
                    } else if (msg.arg1 > 6 && msg.arg1 <= 12) {
                        mSpeakWave.setImageResource(R.mipmap.speak2);
                    } else if (msg.arg1 > 12 && msg.arg1 <= 18) {
                        mSpeakWave.setImageResource(R.mipmap.speak3);
                    } else if (msg.arg1 > 18 && msg.arg1 <= 24) {
                        mSpeakWave.setImageResource(R.mipmap.speak4);
                    } else if (msg.arg1 > 24 && msg.arg1 <= 30) {
                        mSpeakWave.setImageResource(R.mipmap.speak5);
                    } else {
                        mSpeakWave.setImageResource(R.mipmap.speak);
                    }
                    // Drops any volume messages still queued, so the wave never plays back a
                    // backlog of older levels.
                    if (handler.hasMessages(VOLUME_CHANGE)) {
                        handler.removeMessages(VOLUME_CHANGE);
                    }
                    break;
                default:
                    break;

            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The session is cancelled before the recognizer is destroyed, so no recognizer callbacks
        // arrive for this screen after it is gone.
        if (mIat != null) {
            mIat.cancel();
            mIat.destroy();
        }
        if (handler != null) {
            // Passing null removes every pending message and callback, including queued
            // VOLUME_CHANGE messages.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

        // mAnimationDrawable is set only once the wave animation has been started or stopped, so
        // nothing is released if recording never began.
        if (mAnimationDrawable != null) {
            recycleAnimationDrawable(mAnimationDrawable);
            mAnimationDrawable = null;
            mVoiceWaveImage.setBackground(null);
        }
    }


    /**
     * Stops the animation and clears the drawable callbacks on every frame and on the animation
     * itself, so no drawable keeps a reference back to the view.
     */
    private void recycleAnimationDrawable(AnimationDrawable animationDrawable) {
        if (animationDrawable != null) {
            animationDrawable.stop();
            for (int i = 0; i < animationDrawable.getNumberOfFrames(); i++) {
                Drawable frame = animationDrawable.getFrame(i);
                if (frame instanceof BitmapDrawable) {
                    Bitmap b = ((BitmapDrawable) frame).getBitmap();
                    if (b != null) {
                        b.isRecycled();
                    }
                }
                frame.setCallback(null);
            }
            animationDrawable.setCallback(null);
        }
    }
}
