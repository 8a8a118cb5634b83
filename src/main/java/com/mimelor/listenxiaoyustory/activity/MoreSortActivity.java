/*
 * Builds the all-categories page by fetching a top-level category list and then drawing one
 * MoreSortView grid per category into a vertical LinearLayout. The first request uses the
 * sub-category URL of the category passed in the intent. Any entry coded SortHot is moved to index
 * 0 and its content comes from its program-list URL. Indexes 1 and 2 are fetched alongside it, and
 * once all three have answered, index 3 onward is fetched one at a time. Every network callback
 * posts a message to one handler callback, which parses the reply, stores it and updates the
 * views, so flags and pending lists decide what gets drawn when.
 */
package com.mimelor.listenxiaoyustory.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.commontool.util.NetworkUtil;
import com.common.commontool.util.StringUtil;
import com.mimelor.listenxiaoyustory.BaseProgramActivity;
import com.mimelor.listenxiaoyustory.ProApplication;
import com.mimelor.listenxiaoyustory.R;
import com.mimelor.listenxiaoyustory.common.Constants;
import com.mimelor.listenxiaoyustory.common.WeakHandler;
import com.mimelor.listenxiaoyustory.datas.CategoryDatas;
import com.mimelor.listenxiaoyustory.datas.HomeMenuDatas;
import com.mimelor.listenxiaoyustory.datas.ProgramDatas;
import com.mimelor.listenxiaoyustory.datas.ProgramList;
import com.mimelor.listenxiaoyustory.tools.JsonConverter;
import com.mimelor.listenxiaoyustory.util.CommonUtil;
import com.mimelor.listenxiaoyustory.widget.MoreSortView;
import com.mimelor.listenxiaoyustory.widget.VolumeView;
import com.mimelor.retrofit.HttpRequest;
import com.mimelor.retrofit.RetrofitClient;
import com.mimelor.retrofit.interfaces.Listener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 全部分类页面
 */
public class MoreSortActivity extends BaseProgramActivity implements View.OnClickListener,Constants{
    /**
     * Used as the page name and as the request tag for the all-category request and the
     * one-at-a-time requests, so cancelling it aborts whichever of those is in flight.
     */
    public static final String TAG = "MoreSortActivity";

    private ProApplication mProApplication = null;
    private HomeMenuDatas mHomeMenuDatas = null;
    private ImageView mBackIv = null;//回退图标
    private TextView mTitleNameTv = null;//栏目标题
    private VolumeView mVolumeView = null;//音量控件
    private LinearLayout mLayout = null;//分类Grid布局

    private CategoryDatas mCategoryDatas = null;
    private List<CategoryDatas> mAllCategoryDataList = null;//全部分类
    private List<CategoryDatas> mHotCategoryDataList = null;//热门分类
    private List<CategoryDatas> mFirstCategoryDataList = null;//下标1分类的子分类
    private List<CategoryDatas> mSecondCategoryDataList = null;//下标2分类的子分类
    /**
     * Maps a top-level category id to its child list; initSortGrid reads the list back from here
     * by the same id.
     */
    private Map<Integer, List<CategoryDatas>> mSecondCategoryMap = null;
    /**
     * Index into mAllCategoryDataList of the one-at-a-time request in flight; the result handler
     * reads it to know which category the reply belongs to.
     */
    private int mRequestCount = 0;

    private WeakHandler mHandler = null;
    /**
     * Each request code has a matching result code one higher; the request message starts the
     * network call and the result message carries the reply string in msg.obj.
     */
    private static final int ALL_CATEGORY_REQUEST = 70;//全部分类请求
    private static final int ALL_CATEGORY_REQUEST_RESULT = 71;//全部分类请求结果
    private static final int OTHER_CATEGORY_REQUEST = 72;//获取多请求 -- 轮询获取
    private static final int OTHER_CATEGORY_REQUEST_RESULT = 73;//获取多请求结果
    private static final int HOT_CATEGORY_REQUEST = 74;//热门获取分类请求
    private static final int HOT_CATEGORY_REQUEST_RESULT = 75;//热门获取分类请求结果
    private static final int FIRST_CATEGORY_REQUEST = 76;//下标1分类 获取请求
    private static final int FIRST_CATEGORY_REQUEST_RESULT = 77;//下标1分类 获取请求结果
    private static final int SECOND_CATEGORY_REQUEST = 78;//下标2分类 获取请求
    private static final int SECOND_CATEGORY_REQUEST_RESULT = 79;//下标2分类 获取请求结果

    /**
     * Time of the last accepted grid click, compared against CLICK_TIME in the item listener.
     */
    private long mLastClictTime = 0;
    private static final int CLICK_TIME = 400;//快速点击的时间间隔
    private static final String HOT_TAG = "SortHot";
    /**
     * Each flag turns true once its step has posted a result, including an empty one, and both
     * updateSortUi and sendOtherCategoryRequest wait on them.
     */
    private boolean mHotRequestIsSuccess = false;
    private boolean mFirstRequestIsSuccess = false;
    private boolean mSecondRequestIsSuccess = false;
    /**
     * Kept apart from TAG so that the cancel(TAG) done before each one-at-a-time request does not
     * abort the index 1 or index 2 request still running.
     */
    private static final String FIRST_REQUEST_TAG = "firstTag";
    private static final String SECOND_REQUEST_TAG = "secondTag";

    @Override
    protected final int setLayoutId(){
        return R.layout.activity_more_sort;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageName = TAG;
        messageWhat = MORE_SORT_ACTIVITY;
        // If mHandler is still null at this point, no first request is scheduled and the page
        // stays empty; it is created in initData.
        super.bindAudioService();
        if(mHandler != null){
            // The whole chain starts here, 200 ms after creation.
            mHandler.sendEmptyMessageDelayed(ALL_CATEGORY_REQUEST, 200);
        }
    }

    @Override
    protected final void initView(){
        super.initView();
        mBackIv = (ImageView)findViewById(R.id.iv_back_more_sort);
        mTitleNameTv = (TextView)findViewById(R.id.tv_mort_sort);
        mVolumeView = (VolumeView)findViewById(R.id.volume_play_more_sort);
        mLayout = (LinearLayout)findViewById(R.id.layout_id);
        initList();
    }

    @Override
    protected final void initData(){
        super.initData();
        mProApplication = ProApplication.getInstance();
        mHandler = new WeakHandler(mCallback);
        mSecondCategoryMap = new HashMap<Integer, List<CategoryDatas>>();
        // If this extra is missing, getAllCategoryRequest returns without sending anything.
        mCategoryDatas = (CategoryDatas)getIntent().getSerializableExtra("categoryDataIntent");
        mHomeMenuDatas = (HomeMenuDatas) getIntent().getSerializableExtra("homeMenuData");
        mRequestCount = 0;
    }

    @Override
    protected final void setListener(){
        super.setListener();
        mBackIv.setOnClickListener(this);
        mVolumeView.setOnClickListener(this);
    }

    @Override
    protected final void updateVolumeView(boolean flag){
        if(mVolumeView != null){
            mVolumeView.setPlaying(flag);
        }
    }

    /**
     * 初始化数据
     */
    private void initList(){
        // Clears any grids already in the layout so that grids added later appear only in the
        // order the callbacks add them.
        if(mLayout != null){
            mLayout.removeAllViews();
        }
    }

    private Handler.Callback mCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Once onDestroy has nulled the handler, a late message is marked handled and dropped,
            // so no UI work runs on a destroyed page.
            if (mHandler == null) return true;
            switch (msg.what) {
                case ALL_CATEGORY_REQUEST:/** 全部分类请求*/
                    getAllCategoryRequest();
                    break;

                case ALL_CATEGORY_REQUEST_RESULT:
                    String allCategoryResult = (String) msg.obj;
                    // An empty or unparsable reply gives no list, and the chain stops here with no
                    // grids.
                    List<CategoryDatas> firstCategoryList = JsonConverter.getCategoryDatas(allCategoryResult);
                    if(firstCategoryList != null && firstCategoryList.size() > 0){
                        getCategoryRequest(firstCategoryList);//获取分类
                    }
                    break;

                case HOT_CATEGORY_REQUEST: /**热门分类请求*/
                    getHotCategoryDataRequest();
                    break;

                case HOT_CATEGORY_REQUEST_RESULT:
                    String hotCategoryResult = (String) msg.obj;
                    // getHotCategoryList returns null for an empty string, so a failed hot request
                    // still sets the flag and lets the other steps go on.
                    mHotCategoryDataList = getHotCategoryList(hotCategoryResult);
                    mHotRequestIsSuccess = true;
                    updateSortUi();
                    // Called after each of the three parallel results; only the call that finds
                    // all three flags set starts the walk from index 3.
                    sendOtherCategoryRequest();
                    break;

                case FIRST_CATEGORY_REQUEST:/** 下标1分类*/
                    getFirstCategoryRequest();
                    break;

                case FIRST_CATEGORY_REQUEST_RESULT:
                    String firstResult = (String) msg.obj;
                    // The flag is set even when parsing gives null, because updateSortUi then only
                    // skips drawing this slot.
                    mFirstCategoryDataList = JsonConverter.getCategoryDatas(firstResult);
                    mFirstRequestIsSuccess = true;
                    updateSortUi();
                    sendOtherCategoryRequest();
                    break;

                case SECOND_CATEGORY_REQUEST:/** 下标2分类*/
                    getSecondCategoryRequest();
                    break;

                case SECOND_CATEGORY_REQUEST_RESULT:
                    String SecondResult = (String) msg.obj;
                    mSecondCategoryDataList = JsonConverter.getCategoryDatas(SecondResult);
                    mSecondRequestIsSuccess = true;
                    // Unlike the other two results, an empty list does not call updateSortUi,
                    // since there would be nothing to draw at index 2. The flag is still set so
                    // the walk can start.
                    if(mSecondCategoryDataList != null && mSecondCategoryDataList.size()>0){
                        updateSortUi();
                    }
                    sendOtherCategoryRequest();
                    break;

                case OTHER_CATEGORY_REQUEST:/** 获取其他多个分类请求*/
                    getOtherCategoryRequest(mRequestCount);
                    break;

                case OTHER_CATEGORY_REQUEST_RESULT:
                    String otherResult = (String) msg.obj;
                    // Requests are sent one at a time, so mRequestCount still holds the index this
                    // reply was requested for.
                    List<CategoryDatas> categoryDatasList = JsonConverter.getCategoryDatas(otherResult);
                    // An empty or failed reply draws nothing but still advances to the next index.
                    if(categoryDatasList != null && categoryDatasList.size() > 0){
                        mSecondCategoryMap.put(mAllCategoryDataList.get(mRequestCount).getId(), categoryDatasList);
                        initSortGrid(mAllCategoryDataList.get(mRequestCount), mRequestCount);
                    }

                    // Stops after the last index. For example, with 6 categories the walk requests
                    // 3, 4 and 5, and at 5 the test 5 < 5 fails.
                    if(mRequestCount < mAllCategoryDataList.size() - 1){
                        mRequestCount++;
                        mHandler.sendEmptyMessageDelayed(OTHER_CATEGORY_REQUEST, 50);
                    }
                    break;
                default:
                    break;
            }
            return false;
        }
    };

    /**
     * 全部分类数据请求
     */
    private void getAllCategoryRequest() {
        // Unlike the later steps, this one posts no result when offline or on error, so no later
        // step runs.
        if(!NetworkUtil.checkNetState(MoreSortActivity.this)){
            toaster.ShowToast(R.string.network_invalid);
            return;
        }
        if(mCategoryDatas == null) return;
        String url = mCategoryDatas.getSubCategoryUrl();
        if(StringUtil.isNull(url)) return;
        // The template's usertoken slot is filled with a literal "%s", so the URL still carries a
        // %s placeholder when it is handed to getTokenUrl.
        String baseUrl = CommonUtil.getBaseFormatUrl(url, "usertoken=%1$s&type=AndroidMobile");
        baseUrl = String.format(baseUrl, "%s");
        String realeaseUrl = CommonUtil.getTokenUrl(baseUrl);
        // Drops any earlier request with the same tag before the new one is sent.
        RetrofitClient.getInstance().cancel(TAG);
        HttpRequest httpRequest = new HttpRequest.Builder().tag(TAG).url(realeaseUrl).build();
        httpRequest.get(String.class, new Listener<String>() {
            @Override
            public void onSuccess(String result) {
                if(mHandler != null){
                    Message msg = mHandler.obtainMessage();
                    msg.what = ALL_CATEGORY_REQUEST_RESULT;
                    msg.obj = result;
                    mHandler.sendMessage(msg);
                }
            }

            @Override
            public void onError(Throwable throwable) {
            }
        });
    }

    /**
     * 获取分类数据
     * @param categoryDatasList： 全部分类数据
     */
    private void getCategoryRequest(List<CategoryDatas> categoryDatasList) {
        // The list is reused and cleared, so a second all-category reply replaces its entries
        // rather than adding to them.
        if(mAllCategoryDataList == null){
            mAllCategoryDataList = new ArrayList<CategoryDatas>();
        }
        mAllCategoryDataList.clear();

        // Moves at most the first entry whose code is SortHot to the front. The break right after
        // remove keeps the loop from using the shifted indexes.
        for(int i = 0; i < categoryDatasList.size(); i++){
            if(HOT_TAG.equals(categoryDatasList.get(i).getCode())){
                mAllCategoryDataList.add(categoryDatasList.get(i));
                categoryDatasList.remove(i);
                break;
            }
        }

        // The rest of the entries keep their server order after the hot entry.
        if(categoryDatasList != null && categoryDatasList.size()>0) {
            mAllCategoryDataList.addAll(categoryDatasList);
        }

        if(mAllCategoryDataList != null && mAllCategoryDataList.size() > 0){
            // Without a hot entry, the hot step counts as done at once, so neither updateSortUi
            // nor the walk past index 2 waits for it.
            if(HOT_TAG.equals(mAllCategoryDataList.get(0).getCode())){
                mHandler.sendEmptyMessage(HOT_CATEGORY_REQUEST);
            }else {
                mHotRequestIsSuccess = true;
            }
            if(mAllCategoryDataList.size() > 1){
                // Index 1 and index 2 requests are staggered by 50 ms and 100 ms and run alongside
                // the hot request. With only two categories, the index 2 flag is never set, and
                // nothing past index 1 is drawn or fetched.
                mHandler.sendEmptyMessageDelayed(FIRST_CATEGORY_REQUEST, 50);
            }
            if(mAllCategoryDataList.size() > 2){
                mHandler.sendEmptyMessageDelayed(SECOND_CATEGORY_REQUEST, 100);
            }
        }
    }

    /**
     * 热门分类请求
     */
    private void getHotCategoryDataRequest() {
        if(!NetworkUtil.checkNetState(MoreSortActivity.this)){
            toaster.ShowToast(R.string.network_invalid);
            // An empty result still sets the hot flag, so the other steps are not blocked offline.
            sendEmptyResult(HOT_CATEGORY_REQUEST_RESULT);
            return;
        }
        // With an empty category list, nothing is posted and the hot flag stays false.
        if(mAllCategoryDataList != null && mAllCategoryDataList.size() > 0){
            CategoryDatas categoryDatas = mAllCategoryDataList.get(0);
            if(categoryDatas == null || StringUtil.isNull(categoryDatas.getProgramListUrl())){
                sendEmptyResult(HOT_CATEGORY_REQUEST_RESULT);
                return;
            }
            String baseUrl = CommonUtil.getBaseFormatUrl(categoryDatas.getProgramListUrl(), "usertoken=%1$s&start=%2$d&total=%3$d&isGetImgList=1&type=AndroidMobile");
            // The usertoken slot is filled with a literal "%s" for getTokenUrl; start becomes 0
            // and total becomes 25.
            String realeaseUrl = String.format(baseUrl, "%s", 0, 25);
            realeaseUrl = CommonUtil.getTokenUrl(realeaseUrl);
            // This request has its own tag, so cancel(TAG) in the other requests leaves it
            // running.
            HttpRequest httpRequest = new HttpRequest.Builder().tag(HOT_TAG).url(realeaseUrl).build();
            httpRequest.get(String.class, new Listener<String>() {
                @Override
                public void onSuccess(String result) {
                    if(mHandler != null){
                        Message msg = mHandler.obtainMessage();
                        msg.what = HOT_CATEGORY_REQUEST_RESULT;
                        msg.obj = result;
                        mHandler.sendMessage(msg);
                    }
                }

                @Override
                public void onError(Throwable throwable) {
                    if(mHandler != null){
                        Message msg = mHandler.obtainMessage();
                        msg.what = HOT_CATEGORY_REQUEST_RESULT;
                        msg.obj = "";
                        mHandler.sendMessage(msg);
                    }
                }
            });
        }
    }

    /**
     * 下标1分类请求
     */
    private void getFirstCategoryRequest() {
        if(!NetworkUtil.checkNetState(MoreSortActivity.this)){
            toaster.ShowToast(R.string.network_invalid);
            sendEmptyResult(FIRST_CATEGORY_REQUEST_RESULT);
            return;
        }
        // No result is posted here, because this step is only scheduled when there are at least
        // two categories.
        if(mAllCategoryDataList == null || mAllCategoryDataList.size() < 2) return;
        CategoryDatas categoryDatas = mAllCategoryDataList.get(1);
        if(categoryDatas == null){
            sendEmptyResult(FIRST_CATEGORY_REQUEST_RESULT);
            return;
        }
        String url = categoryDatas.getSubCategoryUrl();
        if(StringUtil.isNull(url)){
            sendEmptyResult(FIRST_CATEGORY_REQUEST_RESULT);
            return;
        }
        String baseUrl = CommonUtil.getBaseFormatUrl(url, "usertoken=%1$s&type=AndroidMobile");
        baseUrl = String.format(baseUrl, "%s");
        String realeaseUrl = CommonUtil.getTokenUrl(baseUrl);
        HttpRequest httpRequest = new HttpRequest.Builder().tag(FIRST_REQUEST_TAG).url(realeaseUrl).build();
        httpRequest.get(String.class, new Listener<String>() {
            @Override
            public void onSuccess(String result) {
                if(mHandler != null){
                    Message msg = mHandler.obtainMessage();
                    msg.what = FIRST_CATEGORY_REQUEST_RESULT;
                    msg.obj = result;
                    mHandler.sendMessage(msg);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                if(mHandler != null){
                    Message msg = mHandler.obtainMessage();
                    msg.what = FIRST_CATEGORY_REQUEST_RESULT;
                    msg.obj = "";
                    mHandler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * 下标2分类请求
     */
    private void getSecondCategoryRequest() {
        if(!NetworkUtil.checkNetState(MoreSortActivity.this)){
            toaster.ShowToast(R.string.network_invalid);
            sendEmptyResult(SECOND_CATEGORY_REQUEST_RESULT);
            return;
        }
        // As with index 1, this step is only scheduled when there are at least three categories,
        // so no result is needed here.
        if(mAllCategoryDataList == null || mAllCategoryDataList.size() < 3) return;
        CategoryDatas categoryDatas = mAllCategoryDataList.get(2);
        if(categoryDatas == null){
            sendEmptyResult(SECOND_CATEGORY_REQUEST_RESULT);
            return;
        }
        String url = categoryDatas.getSubCategoryUrl();
        if(StringUtil.isNull(url)){
            sendEmptyResult(SECOND_CATEGORY_REQUEST_RESULT);
            return;
        }
        String baseUrl = CommonUtil.getBaseFormatUrl(url, "usertoken=%1$s&type=AndroidMobile");
        baseUrl = String.format(baseUrl, "%s");
        String realeaseUrl = CommonUtil.getTokenUrl(baseUrl);
        HttpRequest httpRequest = new HttpRequest.Builder().tag(SECOND_REQUEST_TAG).url(realeaseUrl).build();
        httpRequest.get(String.class, new Listener<String>() {
            @Override
            public void onSuccess(String result) {
                if(mHandler != null){
                    Message msg = mHandler.obtainMessage();
                    msg.what = SECOND_CATEGORY_REQUEST_RESULT;
                    msg.obj = result;
                    mHandler.sendMessage(msg);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                if(mHandler != null){
                    Message msg = mHandler.obtainMessage();
                    msg.what = SECOND_CATEGORY_REQUEST_RESULT;
                    msg.obj = "";
                    mHandler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * 发送获取其他多个分类的消息
     */
    private void sendOtherCategoryRequest(){
        // With three or fewer categories, the parallel requests have already covered every index.
        if(mAllCategoryDataList == null || mAllCategoryDataList.size() < 4) return;
        // This is called after each of the three parallel results, but only the last of them gets
        // past this check. That keeps the index 3 onward walk from being started more than once. A
        // step that cannot send its request, such as with no network or an empty URL, posts an
        // empty result, so the walk still starts.
        if(mHotRequestIsSuccess && mFirstRequestIsSuccess && mSecondRequestIsSuccess){
            if(mHandler != null){
                // The walk always starts at index 3, the first index not covered by the hot, index
                // 1 and index 2 requests.
                mRequestCount = 3;
                mHandler.sendEmptyMessageDelayed(OTHER_CATEGORY_REQUEST, 50);
            }
        }
    }
    /**
     * Posts a result message with an empty body, so the result handler runs its normal path: the
     * flag is set or the walk advances with nothing drawn.
     */
    private void sendEmptyResult(int what){
        if(mHandler != null){
            Message msg = mHandler.obtainMessage();
            msg.what = what;
            msg.obj = "";
            mHandler.sendMessage(msg);
        }
    }
    /**
     * 获取分类请求
     * @param pos : 第pos个分类
     */
    private void getOtherCategoryRequest(final int pos){
        // Offline, each index in turn posts an empty result, so the walk still runs to the end
        // with a toast at every step.
        if(!NetworkUtil.checkNetState(MoreSortActivity.this)){
            toaster.ShowToast(R.string.network_invalid);
            sendEmptyResult(OTHER_CATEGORY_REQUEST_RESULT);
            return;
        }
        // No result is posted when pos is past the end, so the walk stops here.
        if(mAllCategoryDataList == null || mAllCategoryDataList.size() <= pos) return;
        CategoryDatas categoryDatas = mAllCategoryDataList.get(pos);
        if(categoryDatas == null){
            sendEmptyResult(OTHER_CATEGORY_REQUEST_RESULT);
            return;
        }
        String url = categoryDatas.getSubCategoryUrl();
        if(StringUtil.isNull(url)){
            sendEmptyResult(OTHER_CATEGORY_REQUEST_RESULT);
            return;
        }
        String baseUrl = CommonUtil.getBaseFormatUrl(url, "usertoken=%1$s&type=AndroidMobile");
        baseUrl = String.format(baseUrl, "%s");
        String realeaseUrl = CommonUtil.getTokenUrl(baseUrl);
        // Cancels the previous one-at-a-time request, and the all-category request if it is still
        // running, before this one is sent.
        RetrofitClient.getInstance().cancel(TAG);
        HttpRequest httpRequest = new HttpRequest.Builder().tag(TAG).url(realeaseUrl).build();
        httpRequest.get(String.class, new Listener<String>() {
            @Override
            public void onSuccess(String result) {
                if(mHandler != null){
                    Message msg = mHandler.obtainMessage();
                    msg.what = OTHER_CATEGORY_REQUEST_RESULT;
                    msg.obj = result;
                    mHandler.sendMessage(msg);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                if(mHandler != null){
                    Message msg = mHandler.obtainMessage();
                    msg.what = OTHER_CATEGORY_REQUEST_RESULT;
                    msg.obj = "";
                    mHandler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * 解析热门分类列表数据
     * @param response ： 服务器列表返回数据
     * @return 热门分类列表
     */
    private List<CategoryDatas> getHotCategoryList(String response){
        // A null or empty reply, for example from a failed request, gives null, so the hot slot is
        // not drawn.
        if(StringUtil.isNull(response)) return null;
        ProgramDatas datas = JsonConverter.getProgramData(response);
        // The list is only read when the reply's return code is the string "0".
        if(datas != null && "0".equals(datas.getReturnCode())) {
            if(datas.getList() != null && datas.getList().size() > 0){
                List<ProgramList> programLists = datas.getList();
                List<CategoryDatas> categoryDatas = new ArrayList<CategoryDatas>();
                for(int i = 0; i < programLists.size(); i++){
                    CategoryDatas categoryDatas1 = getCategoryDatas(programLists.get(i));
                    if(categoryDatas1 != null){
                        categoryDatas.add(categoryDatas1);
                    }
                }
                // Returns null rather than an empty list when no item converted, which matches the
                // null checks in updateSortUi.
                if(categoryDatas.size()>0) {
                    return categoryDatas;
                }
            }
        }
        return null;
    }

    /**
     * 转换程序单数据
     * @param programList ： 服务器返回的程序单
     * @return CategoryDatas
     */
    private CategoryDatas getCategoryDatas(ProgramList programList){
        // Only items whose getType() is 6 are turned into categories; any other item, or null,
        // gives null and is skipped by the caller.
        if(programList != null && programList.getType() == 6){
            CategoryDatas categoryDatas = new CategoryDatas();
            categoryDatas.setId(programList.getId());
            categoryDatas.setName(programList.getName());
            categoryDatas.setLogo(programList.getImageUrl());
            categoryDatas.setProgramListUrl(programList.getProgramListUrl());
            return categoryDatas;
        }
        return null;
    }

    /**
     * 更新UI
     */
    private void updateSortUi(){
        // Grids are appended in call order, so index 0 must be drawn before 1 and 2. Nothing is
        // drawn until the hot step is done, and the lists that arrived earlier wait in their
        // fields.
        if(mHotRequestIsSuccess){
            if(mHotCategoryDataList != null && mHotCategoryDataList.size() > 0){
                // Index 0 is treated as the hot slot here, even when its code is not HOT_TAG. In
                // that case no hot request is sent and mHotRequestIsSuccess is set at once, so
                // this slot stays empty.
                mSecondCategoryMap.put(mAllCategoryDataList.get(0).getId(), mHotCategoryDataList);
                initSortGrid(mAllCategoryDataList.get(0), 0);
                // Clearing the pending list after drawing stops a later call from adding the same
                // grid a second time.
                mHotCategoryDataList = null;
            }

            // Index 2 is held back until index 1 has answered. For example, if replies arrive in
            // the order second, hot, first, the first call draws nothing, the second draws index 0
            // and returns, and the third draws 1 and then 2.
            if(mFirstRequestIsSuccess){
                if(mFirstCategoryDataList != null && mFirstCategoryDataList.size() > 0){
                    mSecondCategoryMap.put(mAllCategoryDataList.get(1).getId(), mFirstCategoryDataList);
                    initSortGrid(mAllCategoryDataList.get(1), 1);
                    mFirstCategoryDataList = null;
                }
            }else {
                return;
            }

            if(mSecondRequestIsSuccess){
                if(mSecondCategoryDataList != null && mSecondCategoryDataList.size() > 0){
                    mSecondCategoryMap.put(mAllCategoryDataList.get(2).getId(), mSecondCategoryDataList);
                    initSortGrid(mAllCategoryDataList.get(2), 2);
                    mSecondCategoryDataList = null;
                }
            }
        }
    }

    /**
     * 初始化分类grid
     * @param categoryDatas ：分类数据
     * @param pos ： 当前分类数据的下标
     */
    private void initSortGrid(CategoryDatas categoryDatas, int pos){
        // The child list is looked up by the category id, so it must be put into
        // mSecondCategoryMap before this call; with no list or an empty one, no view is added.
        List<CategoryDatas> categoryDatasList = mSecondCategoryMap.get(categoryDatas.getId());
        if(categoryDatasList == null || categoryDatasList.size() <= 0) return;
        MoreSortView moreSortView = new MoreSortView(MoreSortActivity.this);
        // Each grid view takes its category id as its view id.
        moreSortView.setId(categoryDatas.getId());
        mLayout.addView(moreSortView);
        moreSortView.setData(categoryDatas, categoryDatasList, pos, new MoreSortView.OnItemclicklistener() {
            @Override
            public void onItemClick(View view, int position, List<CategoryDatas> list, int pos) {
                if(!NetworkUtil.checkNetState(MoreSortActivity.this)){
                    toaster.ShowToast(R.string.network_invalid);
                    return;
                }
                long currentTime = System.currentTimeMillis();
                long spaceTime = currentTime - mLastClictTime;
                // Clicks under 400 ms after the last accepted click are ignored and do not reset
                // the timer. For example, with clicks at 1000, 1300 and 1450 ms, the second is
                // dropped and the third, 450 ms after the first, goes through.
                if(spaceTime < CLICK_TIME) return;
                mLastClictTime = currentTime;
                gotoSortSecondActivity(list, pos);
            }
        });
    }

    /**
     * 类别跳转到list页面
     * @param categoryDatasList ： 二级分类数据
     * @param pos ： 点击分类的下标
     */
    private void  gotoSortSecondActivity(List<CategoryDatas> categoryDatasList, int pos){
        // An index outside the list does nothing.
        if(categoryDatasList == null || categoryDatasList.size()<=pos){
            return;
        }
        startCategoryActivity(MoreSortActivity.this, SortActivity.class, categoryDatasList.get(pos), mHomeMenuDatas);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.iv_back_more_sort://退出页面
                // Only the back icon and the volume view have this activity as their click
                // listener.
                finish();
                break;

            case R.id.volume_play_more_sort://播放控件
                super.openAudioPlayer();
                break;

            default:break;
        }
    }

    /**
     * 取消当前Activity的请求 在onDestroy方法里面调用
     */
    private void cancelRequest(){
        // Cancels by all four tags, covering every request this page sends.
        RetrofitClient.getInstance().cancel(TAG);
        RetrofitClient.getInstance().cancel(HOT_TAG);
        RetrofitClient.getInstance().cancel(FIRST_REQUEST_TAG);
        RetrofitClient.getInstance().cancel(SECOND_REQUEST_TAG);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mVolumeView != null){
            mVolumeView.destory();
        }
        if(mHandler != null){
            // Pending request and result messages are removed. Nulling the field makes the network
            // callbacks skip posting, and it makes the handler callback drop any message already
            // being delivered.
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        if(mLayout != null){
            mLayout.removeAllViews();
        }
        cancelRequest();
    }
}
