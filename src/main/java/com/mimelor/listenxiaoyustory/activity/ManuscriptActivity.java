/*
 * Shows the manuscript web page of a program passed in the intent under PROGRAM_INFO_DATA_INTENT.
 * If the program already has a manuscript URL, it is loaded at once. Otherwise a DETAIL_REQUEST
 * message is posted after 200 ms and getDetailInfo fetches the program's detail JSON. The response
 * comes back through mHandler as DETAIL_REQUEST_RESULT, and a return code of "0" supplies the URL
 * to load. A failed lookup, an empty URL or a WebView load error shows mResultLayout instead, and
 * onDestroy clears the handler, cancels the request tagged TAG and tears down the WebView.
 */
package com.mimelor.listenxiaoyustory.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.common.commontool.util.DensityUtil;
import com.common.commontool.util.NetworkUtil;
import com.common.commontool.util.StringUtil;
import com.mimelor.listenxiaoyustory.BaseActivity;
import com.mimelor.listenxiaoyustory.R;
import com.mimelor.listenxiaoyustory.common.WeakHandler;
import com.mimelor.listenxiaoyustory.datas.DetailInfoDatas;
import com.mimelor.listenxiaoyustory.datas.ProgramInfoData;
import com.mimelor.listenxiaoyustory.tools.JsonConverter;
import com.mimelor.listenxiaoyustory.util.CommonUtil;
import com.mimelor.retrofit.HttpRequest;
import com.mimelor.retrofit.RetrofitClient;
import com.mimelor.retrofit.interfaces.Listener;

public class ManuscriptActivity extends BaseActivity implements View.OnClickListener{
    private  static final String TAG = ManuscriptActivity.class.getSimpleName();
    /**
     * Intent extra key; its value is read back and cast to ProgramInfoData.
     */
    public static final String PROGRAM_INFO_DATA_INTENT = "programInfoData";

    private ProgramInfoData mProgramInfoData = null;

    private WeakHandler mHandler = null;
    private static final int DETAIL_REQUEST = 800; //获取详情链接
    private static final int DETAIL_REQUEST_RESULT = 801; //获取详情链接结果

    private RelativeLayout mWebLayout = null;
    private WebView mWebView = null;
    private ImageView mBackIv = null;
    private LinearLayout mResultLayout = null;

    @Override
    protected final int setLayoutId() {
        return R.layout.activity_manuscript;
    }

    private Handler.Callback mCallback = new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // Once onDestroy has nulled mHandler, any message still being delivered is ignored.
            if (mHandler == null) {
                return true;
            }

            switch (msg.what) {
                case DETAIL_REQUEST:
                    getDetailInfo();
                    break;

                case DETAIL_REQUEST_RESULT:
                    String result = (String) msg.obj;
                    if (result != null) {
                        DetailInfoDatas detailInfoData = JsonConverter.getDetailInfoData(result);
                        // Only a non-null parsed reply with return code "0" gives a URL to load; a
                        // null response, a null DetailInfoDatas or any other code shows the result
                        // layout.
                        if ((detailInfoData != null) && ("0".equals(detailInfoData.getReturnCode()))) {
                            loadWeb(detailInfoData.getManuscriptUrl());
                        } else {
                            mResultLayout.setVisibility(View.VISIBLE);
                        }
                    } else {
                        mResultLayout.setVisibility(View.VISIBLE);
                    }
                    break;

                default:
                    break;
            }
            return false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTag = TAG;
        // mProgramInfoData and mHandler are read here, so initData has to have set them during
        // super.onCreate; with a null mHandler no detail request is posted.
        if (mProgramInfoData == null || (StringUtil.isNullOrEmpty(mProgramInfoData.getManuscriptUrl())) ) {
            if (mHandler != null) {
                mHandler.sendEmptyMessageDelayed(DETAIL_REQUEST, 200L);
            }
        } else {
            loadWeb(mProgramInfoData.getManuscriptUrl());
        }
    }

    @Override
    protected final void initData() {
        super.initData();
        mHandler = new WeakHandler(mCallback);
        mProgramInfoData = (ProgramInfoData) getIntent().getSerializableExtra(PROGRAM_INFO_DATA_INTENT);
    }

    @Override
    protected final void initView() {
        super.initView();
        mWebLayout = (RelativeLayout) findViewById(R.id.txt_web_layout);
        mBackIv = (ImageView) findViewById(R.id.back_iv);
        mResultLayout = (LinearLayout) findViewById(R.id.result_layout);
        mResultLayout.setVisibility(View.GONE);
    }

    @Override
    protected final void setListener() {
        super.setListener();
        mBackIv.setOnClickListener(this);
    }
    /**
     * 获取详情
     *
     */
    private void getDetailInfo() {
        // The checks run in order (network, program data, detail URL) and each failure returns
        // before any request is made; the first two also show a toast.
        if (!NetworkUtil.checkNetState(this)) {
            mToast.ShowToast(R.string.network_invalid);
            return;
        }

        if (mProgramInfoData == null) {
            mToast.ShowToast(R.string.load_web_error);
            return;
        }
        String detailUrl = mProgramInfoData.getDetailUrl();
        if (StringUtil.isNull(detailUrl)) {
            return;
        }

        // String.format puts a literal %s in the usertoken slot and 1 in the isPagination slot, so
        // the query part reads usertoken=%s&isPagination=1&type=AndroidMobile before
        // CommonUtil.getTokenUrl receives the string.
        String tokenUrl = CommonUtil.getTokenUrl(String.format(CommonUtil.getBaseFormatUrl(detailUrl, "usertoken=%1$s&isPagination=%2$s&type=AndroidMobile"), "%s", "1").trim());
        // Any earlier request tagged TAG is cancelled before the new one is built with the same
        // tag, which onDestroy also cancels.
        RetrofitClient.getInstance().cancel(TAG);
        HttpRequest request = new HttpRequest.Builder()
                .tag(TAG)
                .url(tokenUrl)
                .build();
        request.get(String.class, new Listener<String>() {
            @Override
            public void onSuccess(String response) {
                // The response is handed to mHandler instead of being parsed here; after onDestroy
                // mHandler is null and the response is dropped.
                if (mHandler != null) {
                    Message msg = mHandler.obtainMessage();
                    msg.what = DETAIL_REQUEST_RESULT;
                    msg.obj = response;
                    mHandler.sendMessage(msg);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                // A request failure only shows a toast; mResultLayout is not changed here.
                mToast.ShowToast(R.string.load_web_error);
            }
        });
    }

    private void loadWeb(String url) {
        // An empty URL goes straight to the result layout, and no WebView is created.
        if (StringUtil.isNullOrEmpty(url)) {
            mResultLayout.setVisibility(View.VISIBLE);
            return;
        }
        // The WebView is built on the application context and added to mWebLayout; destoryWebView
        // later removes and destroys it.
        mWebView = new WebView(getApplicationContext());
        mWebView.setVerticalScrollBarEnabled(false);
        mWebLayout.addView(mWebView);
        WebSettings webSettings = mWebView.getSettings();
        // 18 dp is converted by DensityUtil.dpTopx and used as the default font size, and text
        // zoom 100 keeps it at that size.
        int defaultFontSize = DensityUtil.dpTopx(this,18f);
        webSettings.setDefaultFontSize(defaultFontSize);
        webSettings.setTextZoom(100);   //设置文本字符缩放比例

        webSettings.setUseWideViewPort(true); //设置此属性，可任意比例缩放。webview 支持 ViewPort 属性<meta name="viewport" content="width=500, user-scalable=yes" />
        webSettings.setLoadWithOverviewMode(true); //设置此属性，webview 能自适应所有手机屏幕的尺寸，并进行缩放。webview 不支持 ViewPort

        webSettings.setDomStorageEnabled(true);  //是否开启 DOM storage API,默认为 false
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);  //设置可以访问文件

        webSettings.setBuiltInZoomControls(false);// 设置是否出现缩放工具
        webSettings.setDisplayZoomControls(false);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);//自适应屏幕

        mWebView.setOverScrollMode(View.OVER_SCROLL_NEVER); //禁止过度滚动效果

        mWebView.loadUrl(url);
        // 设置web视图客户端
        mWebView.setWebViewClient(new MyWebViewClient());
    }

    private class MyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // http and https links are loaded in this same WebView.
            if (url.startsWith("http:") || url.startsWith("https:")) {
                view.loadUrl(url);
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // Any error reported through this callback shows mResultLayout over the page.
            mResultLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_iv:
                finish();
                break;
        }
    }

    private void destoryWebView() {
        mWebLayout.removeAllViews(); //析构之前remove webView，否则有可能出现内存泄漏
        // mWebView is null when loadWeb never created one, and then only the container is cleared.
        if (mWebView != null) {
            mWebView.removeAllViews();
            mWebView.destroy();
            mWebView = null;
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The handler is emptied and nulled first so that neither queued messages nor a late
        // onSuccess reach the views; then the HTTP request is cancelled and the WebView is
        // destroyed.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        RetrofitClient.getInstance().cancel(TAG);
        destoryWebView();
    }
}
