/*
 * Shows a detail page by loading the URL passed to initFragmentData into a NoScrollWebView that is
 * added to the detail layout at runtime. If that URL is null or empty, or a load error occurs, the
 * result layout is shown instead. loadWeb reads the URL once, during initView, so initFragmentData
 * must be called before the view is set up. Scroll callbacks from the web view tell the host
 * activity, which is cast to PaySeriesActivity, whether the page sits at its top. onDestroy
 * detaches and destroys the web view.
 */
package com.mimelor.listenxiaoyustory.fragment;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.common.commontool.util.DensityUtil;
import com.common.commontool.util.StringUtil;
import com.mimelor.listenxiaoyustory.R;
import com.mimelor.listenxiaoyustory.activity.PaySeriesActivity;
import com.mimelor.listenxiaoyustory.widget.NoScrollWebView;

public class SeriesDetailFragment extends BaseFragment {

    public static final String TAG = SeriesDetailFragment.class.getSimpleName();

    /**
     * URL loaded into the web view; it is read only once, when loadWeb runs from initView.
     */
    private String mDetailImg = null;

    private LinearLayout mWebLayout = null;
    private NoScrollWebView mWebView = null;
    private LinearLayout mResultLayout = null;

    /**
     * 初始化Fragment数据
     *
     * @param mDetailImgIn 详情图片链接
     */
    public void initFragmentData(String mDetailImgIn) {
        mDetailImg = mDetailImgIn;
    }

    @Override
    protected final void initData() {
        super.initData();
    }

    @Override
    protected final void initView() {
        super.initView();

        mWebLayout = (LinearLayout) rootView.findViewById(R.id.detail_layout);

        mResultLayout = (LinearLayout) rootView.findViewById(R.id.result_layout);
        // The result layout starts hidden and is shown only for a missing URL or a load error.
        mResultLayout.setVisibility(View.GONE);

        // Initial web view.
        mWebView = new NoScrollWebView(getActivity().getApplicationContext());
        // The web view exists before loadWeb runs, even when the URL is empty, so initListener can
        // attach its listener in every case.
        loadWeb();
    }

    @Override
    protected final void initListener() {
        super.initListener();

        // initListener dereferences mWebView, so it relies on initView having run first. Only
        // onPageTop reports true; reaching the end or any other scroll reports false, and the host
        // activity uses this flag through setTopScroll.
        mWebView.setOnScrollChangeListener(new NoScrollWebView.OnScrollChangeListener() {
            @Override
            public void onPageEnd(int l, int t, int oldl, int oldt) {
                ((PaySeriesActivity) getActivity()).setTopScroll(false);
            }

            @Override
            public void onPageTop(int l, int t, int oldl, int oldt) {
                ((PaySeriesActivity) getActivity()).setTopScroll(true);
            }

            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt) {
                ((PaySeriesActivity) getActivity()).setTopScroll(false);
            }
        });
    }

    /**
     * 加载网页
     */
    private void loadWeb() {
        // On a null or empty URL the web view is never added to the layout or configured; the
        // method returns after showing the result layout.
        if (StringUtil.isNullOrEmpty(mDetailImg)) {
            // Show no result.
            mResultLayout.setVisibility(View.VISIBLE);
            return;
        }

        // The web view is attached before it is configured and loaded, so it occupies the detail
        // layout while the page loads.
        mWebLayout.addView(mWebView);
        mWebView.setVerticalScrollBarEnabled(false);
        WebSettings webSettings = mWebView.getSettings();
        // 设置默认字体大小
        webSettings.setDefaultFontSize(DensityUtil.dpTopx(getActivity(), 18.0F));
        // 设置网页内容字体大小的缩放百分比
        webSettings.setTextZoom(100);
        //适应手机屏宽
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        //开启localstorage
        webSettings.setDomStorageEnabled(true);
        // 支持JS脚本
        webSettings.setJavaScriptEnabled(true);
        // 允许应用程序使用File协议
        webSettings.setAllowFileAccess(true);
        // 不显示webview缩放按钮
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDisplayZoomControls(false);

        // SINGLE_COLUMN together with wide viewport and overview mode fits the page content to the
        // screen width.
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWebView.setBackgroundResource(R.drawable.dialog_corner);
        // Handle over scroll the effect.
        mWebView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // The client is set after loadUrl is called; it handles redirects, link clicks and errors
        // for this load.
        mWebView.loadUrl(mDetailImg);
        mWebView.setWebViewClient(new MyWebViewClient());
    }

    /**
     * 销毁WebView
     */
    private void destoryWebView() {
        // Detaches the web view from its parent before destroying it. The null check and reset
        // below make a repeat call skip the destroy.
        mWebLayout.removeAllViews();
        if (mWebView != null) {
            mWebView.removeAllViews();
            mWebView.destroy();
            mWebView = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        destoryWebView();
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.fragment_detail;
    }

    /**
     * Keeps link navigation inside the web view and switches to the result layout when a resource
     * fails to load.
     */
    private class MyWebViewClient extends WebViewClient {

        /**
         * 网页中跳转链接时，防止用系统的Browse或者第三方的Browse打开<br>
         * 添加此段代码后，点击链接后在WebView中打开链接内容。
         *
         * @param web webview
         * @param url 网页链接
         * @return 是否重写URL请求
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView web, String url) {
            // Only http: and https: links are reloaded in this web view; any other scheme goes
            // straight to the default handling.
            if (url.startsWith("http:") || url.startsWith("https:")) {
                web.loadUrl(url);
            }
            return super.shouldOverrideUrlLoading(web, url);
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
            // The web view stays in the layout, and the result layout is made visible as well.
            super.onReceivedError(view, request, error);

            // Show no result.
            mResultLayout.setVisibility(View.VISIBLE);
        }
    }
}
