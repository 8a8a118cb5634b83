/*
 * Runs a program search for the term handed over in the intent, shows the results in a
 * pull-to-refresh grid that loads 20 more items on each pull, and opens audio items for playback
 * or downloads them. The first request and every server reply go through one WeakHandler, so
 * getProgramList, updateProgramList and refreshGridView all run on the main thread and share
 * mProgramList and mTotalNum. initData must run before initView, because initView reads the search
 * text and the list that initData sets up. EventBus is registered in onCreate and unregistered in
 * onDestroy, where the handler is also cleared so that late replies are dropped.
 */
package com.mimelor.listenxiaoyustory.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.commontool.permisssion.IPermissionListener;
import com.common.commontool.permisssion.IRationaleListener;
import com.common.commontool.permisssion.PermissionActivity;
import com.common.commontool.permisssion.PermissionDialog;
import com.common.commontool.permisssion.PermissionRequest;
import com.common.commontool.util.NetworkUtil;
import com.common.commontool.util.StringUtil;
import com.mimelor.listenxiaoyustory.BaseProgramActivity;
import com.mimelor.listenxiaoyustory.ProApplication;
import com.mimelor.listenxiaoyustory.R;
import com.mimelor.listenxiaoyustory.adapter.SearchAdapter;
import com.mimelor.listenxiaoyustory.common.Constants;
import com.mimelor.listenxiaoyustory.common.WeakHandler;
import com.mimelor.listenxiaoyustory.datas.HomeMenuDatas;
import com.mimelor.listenxiaoyustory.datas.ProgramDatas;
import com.mimelor.listenxiaoyustory.datas.ProgramInfoData;
import com.mimelor.listenxiaoyustory.datas.ProgramList;
import com.mimelor.listenxiaoyustory.download.DownloadUtils;
import com.mimelor.listenxiaoyustory.localdb.DownLoadDB;
import com.mimelor.listenxiaoyustory.localdb.IndexDB;
import com.mimelor.listenxiaoyustory.tools.JsonConverter;
import com.mimelor.listenxiaoyustory.tools.MsgEventBus;
import com.mimelor.listenxiaoyustory.util.CommonUtil;
import com.mimelor.listenxiaoyustory.util.SettingUtil;
import com.mimelor.retrofit.HttpRequest;
import com.mimelor.retrofit.RetrofitClient;
import com.mimelor.retrofit.interfaces.Listener;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SearchSecondActivity extends BaseProgramActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
        SearchAdapter.OnDownloadClickListener, PullToRefreshBase.OnRefreshListener {

    private ProApplication mProApplication = null;

    private static final String TAG = SearchSecondActivity.class.getSimpleName();

    public static final String SEARCH_CONTENT = "searchContent";

    private HomeMenuDatas mHomeMenuDatas = null;

    /**
     * The item whose download button was last pressed, set by onDownloadClick and read later by
     * downLoadClick, possibly after a permission prompt.
     */
    private ProgramList mCurrentData = null;

    private String mSearchContent = null;

    private String mSearchBaseUrl = null;

    private Button mBack = null;

    private EditText mEdit = null;

    private TextView mSearchRemindTxt = null;

    private PullToRefreshGridView mSearchRefreshGridView = null;

    private SearchAdapter mSearchAdapter = null;

    private List<ProgramList> mProgramList = null;

    /**
     * Total hit count reported by the server; 0 means no page has been received yet, which
     * onRefresh treats as more to load.
     */
    private int mTotalNum = 0;

    /**
     * Base offset added to the number of items held; nothing in this class changes it from 0.
     */
    private int mStartNum = 0;

    private static final int PAGE_NUMBER = 20;

    /**
     * Minimum gap in milliseconds between two grid item clicks that both open the player.
     */
    private static final int CLICK_TIME = 400;

    private long mLastClickTime = 0;

    private DownLoadDB mDownLoadDB = null;

    private WeakHandler mHandler = null;

    private LinearLayout mLayoutNoResult = null;

    /**
     * Handler codes: SEARCH_REQUEST carries a server reply (or null on error), and
     * GET_SEARCH_REQUEST starts the first request.
     */
    private static final int SEARCH_REQUEST = 11;
    private static final int GET_SEARCH_REQUEST = 12;

    @Override
    protected final int setLayoutId() {
        return R.layout.activity_search_second;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTag = TAG;
        // Hands the launching intent back with result code 1 to whatever started this screen.
        setResult(1, getIntent());

        // Registered here so onEventMainThread gets pay updates; the first search is then posted
        // with a 300 ms delay through mHandler, which is why initData must already have created
        // it.
        EventBus.getDefault().register(this);
        // send message
        mHandler.sendEmptyMessageDelayed(GET_SEARCH_REQUEST, 300);
    }

    @Override
    protected final void initView() {
        mLayoutNoResult = (LinearLayout) findViewById(R.id.layout_noresult);
        mLayoutNoResult.setVisibility(View.GONE);

        mBack = (Button) findViewById(R.id.btn_back);
        mEdit = (EditText) findViewById(R.id.et_search);
        mSearchRemindTxt = (TextView) findViewById(R.id.search_remind);
        mSearchRemindTxt.setVisibility(View.VISIBLE);
        // mSearchContent comes from initData; the field shows the current term, and clicking it
        // leads back to the search entry screen.
        mEdit.setText(mSearchContent);

        mEdit.requestFocus();

        mSearchRefreshGridView = (PullToRefreshGridView) findViewById(R.id.search_refresh_gridView);
        // The adapter wraps the same list object that updateProgramList appends to, so new pages
        // only need a notify.
        mSearchAdapter = new SearchAdapter(getApplicationContext(), mProgramList, R.layout.search_grid_item);

        mSearchRefreshGridView.setAdapter(mSearchAdapter);
        mSearchAdapter.setOnDownloadClickListener(this);
    }

    @Override
    protected final void initData() {
        mProApplication = ProApplication.getInstance();
        // The callback field is initialised before initData runs, so mCallback is not null here.
        mHandler = new WeakHandler(mCallback);
        mSearchContent = getIntent().getStringExtra(SEARCH_CONTENT);
        mProgramList = new ArrayList<ProgramList>();

        IndexDB indexDB = new IndexDB(this);
        // The search endpoint comes from the local IndexDB under "searchUrl"; if it is missing,
        // getProgramList sends nothing.
        mSearchBaseUrl = indexDB.queryBykey("searchUrl");

        mHomeMenuDatas = (HomeMenuDatas) getIntent().getSerializableExtra("homeMenuData");
    }

    @Override
    protected final void setListener() {
        super.setListener();

        mBack.setOnClickListener(this);
        mEdit.setOnClickListener(this);
        mSearchRefreshGridView.setOnItemClickListener(this);
        mSearchRefreshGridView.setOnRefreshListener(this);
    }

    /**
     * Requests the next page of results. The start offset is the number of items already held plus
     * mStartNum; with 40 items held, start is 40 and the server is asked for 20 more.
     */
    private void getProgramList() {
        int start = mStartNum;

        if (mProgramList == null) {
            start = mStartNum;
        } else {
            start = mProgramList.size() + mStartNum;
        }

        if (mSearchBaseUrl != null && !TextUtils.isEmpty(mSearchBaseUrl)) {
            String baseFormatUrl = CommonUtil.getBaseFormatUrl(mSearchBaseUrl,
                    "usertoken=%1$s&pid=%2$s&sorts=%3$d&start=%4$d&total=%5$d&type=AndroidMobile");

            IndexDB indexDB = new IndexDB(this);
            String strNum = indexDB.queryBykey("FunctionPid");

            // The program id comes from IndexDB "FunctionPid" and falls back to 0 when the key is
            // absent.
            int pid = Integer.valueOf(strNum == null ? "0" : strNum);
            // The token slot is filled with a literal "%s", so typeUrl keeps a placeholder for
            // CommonUtil.getTokenUrl; sorts is fixed at 1. For example, start 40 gives
            // "...sorts=1&start=40&total=20...".
            String typeUrl = String.format(baseFormatUrl, "%s", pid, 1, start, PAGE_NUMBER);
            final String requestUrl = CommonUtil.getTokenUrl(typeUrl);
            if (mSearchContent != null) {
                mSearchContent = mSearchContent.trim();
            }

            // The trimmed term goes in a form field rather than the URL. Both outcomes are posted
            // to the handler as SEARCH_REQUEST, with a null payload on error, and no message is
            // sent once onDestroy has cleared mHandler.
            new HttpRequest.Builder()
                    .url(requestUrl)
                    .param("search", mSearchContent)
                    .build()
                    .postForm(String.class, new Listener<String>() {
                        @Override
                        public void onSuccess(String response) {
                            if (mHandler != null) {
                                Message msg = mHandler.obtainMessage();
                                msg.what = SEARCH_REQUEST;
                                msg.obj = response;
                                mHandler.sendMessage(msg);
                            }
                        }
                        @Override
                        public void onError(Throwable e) {
                            if (null != mHandler) {
                                Message msg = mHandler.obtainMessage();
                                msg.what = SEARCH_REQUEST;
                                msg.obj = null;
                                mHandler.sendMessage(msg);
                            }
                        }
                    });
        }
    }

    private Handler.Callback mCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // After onDestroy sets mHandler to null, any message still in flight is swallowed here
            // instead of touching views.
            if (mHandler == null) {
                return true;
            }

            switch (msg.what) {
                // refresh finished
                case Constants.NO_MORE_RESOURCE:
                    mSearchRefreshGridView.onRefreshComplete();
                    break;
                case SEARCH_REQUEST:
                    // Every reply, success or failure, hides the reminder text and closes the pull
                    // indicator.
                    mSearchRemindTxt.setVisibility(View.GONE);
                    mSearchRefreshGridView.onRefreshComplete();
                    String content = (String) msg.obj;
                    if (updateProgramList(content)) {
                      refreshGridView();
                    } else {
                        // The no-result layout is shown only when nothing was ever loaded; a
                        // failed later page leaves the existing grid in place.
                        if (mProgramList == null || mProgramList.size() <= 0) {
                            mLayoutNoResult.setVisibility(View.VISIBLE);
                        }
                    }
                    break;

                case GET_SEARCH_REQUEST:
                    getProgramList();
                    break;

                default:
                    break;
            }

            return true;
        }

    };

    /**
     * Appends one server page to mProgramList and reports whether the grid needs redrawing. A null
     * or empty body, a missing parse result or a return code other than "0" all give false. When
     * the held count reaches the reported total, for example 20, 40 and then 45 of 45, the footer
     * labels switch to the no-more-resource text.
     */
    private boolean updateProgramList(String content) {
        if (StringUtil.isNull(content)) {
            return false;
        }

        ProgramDatas data = JsonConverter.getProgramData(content);
        if (data != null && "0".equals(data.getReturnCode())) {
        } else {
            return false;
        }

        if (data != null && data.getList() != null && data.getList().size() > 0) {
            mTotalNum = data.getTotalNum();

            for (int i = 0; i < data.getList().size(); i++) {
                ProgramList datas = data.getList().get(i);
                mProgramList.add(datas);
            }

            // The labels change only on an exact match, so a server total that differs from the
            // items actually delivered keeps the normal labels.
            if (mProgramList.size() == mTotalNum) {
            	mSearchRefreshGridView.getLoadingLayoutProxy(false, true).setPullLabel(this.getResources().getString(R.string.no_more_resource));
            	mSearchRefreshGridView.getLoadingLayoutProxy(false, true).setRefreshingLabel(this.getResources().getString(R.string.no_more_resource));
            	mSearchRefreshGridView.getLoadingLayoutProxy(false, true).setReleaseLabel(this.getResources().getString(R.string.no_more_resource));
            }

            // An empty page also switches the footer to no-more-resource, but returns false, so
            // the handler shows the no-result layout if the list is still empty.
            return true;
        } else if (data != null && data.getList() != null && data.getList().size() == 0) {
        	mSearchRefreshGridView.getLoadingLayoutProxy(false, true).setPullLabel(this.getResources().getString(R.string.no_more_resource));
        	mSearchRefreshGridView.getLoadingLayoutProxy(false, true).setRefreshingLabel(this.getResources().getString(R.string.no_more_resource));
        	mSearchRefreshGridView.getLoadingLayoutProxy(false, true).setReleaseLabel(this.getResources().getString(R.string.no_more_resource));

            return false;
        }

        return false;
    }

    /**
     * Normally the adapter already exists from initView, so the same list is just pushed again;
     * the null branch rebuilds and rewires it.
     */
    private void refreshGridView() {
        if (mSearchAdapter == null) {
            mSearchAdapter = new SearchAdapter(getApplicationContext(), mProgramList, R.layout.search_grid_item);
            mSearchRefreshGridView.setAdapter(mSearchAdapter);
            mSearchAdapter.setOnDownloadClickListener(this);
        } else {
            mSearchAdapter.notifyNewData(mProgramList);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                gotoSearchActivity();
                break;

            case R.id.et_search:
                finish();
                gotoSearchActivity();
                break;

            default:
                break;
        }
    }

    /**
     * Passes the home menu data back so SearchActivity can keep the same category context.
     */
    private void gotoSearchActivity() {
        Intent intent = new Intent();
        intent.setClass(this, SearchActivity.class);

        Bundle bundle = new Bundle();
        bundle.putSerializable("homeMenuData", mHomeMenuDatas);

        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // The hardware back key follows the same path as the back button instead of the
            // default finish only.
            case KeyEvent.KEYCODE_BACK:
                finish();
                gotoSearchActivity();
                return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRefresh(PullToRefreshBase base) {

        // More is requested while no total is known yet or fewer items are held than the reported
        // total. Otherwise the refresh is simply closed.
        if (mProgramList != null && (mTotalNum == 0 || mProgramList.size() < mTotalNum)) {
            getProgramList();
        } else {
            // nothing more to load, finish the refresh shortly
            mHandler.sendEmptyMessageDelayed(Constants.NO_MORE_RESOURCE, 500L);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Playback needs the network, so a click while offline only shows a toast.
        if (!NetworkUtil.checkNetState(this)) {
            mToast.ShowToast(R.string.network_invalid);
            return;
        }
        
        long nTime = System.currentTimeMillis();
        // Clicks less than 400 ms after the last accepted one are ignored, so a double tap opens
        // the player once.
        if ((nTime - mLastClickTime) < CLICK_TIME) {
            return;
        }

        mLastClickTime = nTime;

        enterPlayActivity(mProgramList, position);
    }

    /**
     * Builds a playlist of the audio items (media type 1) only and maps the clicked position into
     * it. With items A(audio), B(other), C(audio) and position 2, the list is [A, C] and the index
     * is 1. If the clicked item is not audio, the index stays 0 unless another audio item shares
     * its id, and nothing opens if the results contain no audio.
     */
    private void enterPlayActivity(List<ProgramList> itemList, int position) {
        if (itemList == null || itemList.size() <= position) {
            return;
        }

        ProgramList currentProgramList = itemList.get(position);
        List<ProgramList> mediaList = new ArrayList<ProgramList>();
        int mediaposition = 0;
        for (int i = 0; i < itemList.size(); i++) {
            ProgramList srcProgramList = itemList.get(i);
            // audio items only
            if (srcProgramList.getMediaType() == 1) {
                mediaList.add(srcProgramList);
                if (srcProgramList.getId() == currentProgramList.getId()) {
                    mediaposition = mediaList.size() - 1;
                }
            }
        }

        if (mediaList.size() > 0) {
            super.openProgram(mHomeMenuDatas, null, mediaList, mediaposition, 0);
        }
    }

    /**
     * Copies a result into the record used by the downloader and the download DB, so
     * mHomeMenuDatas from the intent must be present. Only the first charge entry is copied. Type
     * 2 items get compilation id -1 and an empty name, while other types count as their own
     * compilation.
     */
    private ProgramInfoData getProgramInfoData(ProgramList datas) {
        if (datas != null) {
            ProgramInfoData programInfoData = new ProgramInfoData();
            programInfoData.setParentId(mHomeMenuDatas.getId());
            programInfoData.setParentName(mHomeMenuDatas.getName());
            programInfoData.setVideoId(datas.getId());
            programInfoData.setVideoName(datas.getName());
            programInfoData.setType(datas.getType());
            programInfoData.setMediaType(datas.getMediaType());
            programInfoData.setVideoImageUrl(datas.getImageUrl());
            programInfoData.setProgramListUrl(datas.getProgramListUrl());
            programInfoData.setDetailUrl(datas.getDetailUrl());
            programInfoData.setTerminalStateUrl(datas.getTerminalStateUrl());

            if (datas != null && datas.getCharge() != null && datas.getCharge().size() > 0) {
                programInfoData.setFree(datas.getCharge().get(0).getFree());
                programInfoData.setProductid(datas.getCharge().get(0).getProductid());
                programInfoData.setProductprice(datas.getCharge().get(0).getProductprice());
            }

            if (datas != null && datas.getType() == 2) {
                programInfoData.setCompilationId(-1);
                programInfoData.setCompilationName("");
            } else {
                programInfoData.setCompilationId(datas.getId());
                programInfoData.setCompilationName(datas.getName());
            }

            programInfoData.setCompilationImage(datas.getImageUrl());

            return programInfoData;
        }

        return null;
    }

    // download begin
    @SuppressWarnings("deprecation")
    private void downLoadClick() {
        // Downloads mCurrentData to the SD card unless its first charge entry says free equals 1,
        // or the same video id is already in the download DB, in which case an "exists" toast is
        // shown instead.
        if (mCurrentData != null) {
            ProgramInfoData programInfoData = getProgramInfoData(mCurrentData);

            if (programInfoData != null) {
                if (programInfoData.getFree() != 1) {
                    String filePath = null;
                    if (mDownLoadDB == null) {
                        mDownLoadDB = new DownLoadDB(this,
                                "AudioDownloads");
                    }

                    // A name that would resolve outside the download folder yields null, and the
                    // download is dropped silently.
                    filePath = getDownloadFilePath(programInfoData.getVideoName());
                    if (filePath == null) {
                        return;
                    }

                    programInfoData.setFilePath(filePath);

                    if (mDownLoadDB.isExistById(programInfoData.getVideoId())) {
                        mToast.ShowToast(R.string.download_exist);
                    } else {
                        mToast.ShowToast(R.string.download_success);
                        // The download is started, recorded in the DB, and marked on the adapter
                        // row so the grid reflects it.
                        DownloadUtils.startDownload(this, programInfoData);
                        mDownLoadDB.insertDatas(programInfoData);
                        mSearchAdapter.setIsAddDownload(mCurrentData.getId(), true);
                    }
                }
            } else {
            	mToast.ShowToast(R.string.pay_download);
            }
        }
    }

    private String getDownloadFilePath(String name) {
        // Both strings share the same folder prefix; canonicalising each one turns a name like
        // "../x" into a path that no longer starts with the folder, so the check rejects it.
        String path = CommonUtil.getSDPath() + "/XiaoyuStoryApp/Download/" + name + ".mp3";
        File dir = new File(CommonUtil.getSDPath() + "/XiaoyuStoryApp/Download/");
        try {
            String dirPath = dir.getCanonicalPath() + File.separator;
            if (!new File(path).getCanonicalPath().startsWith(dirPath)) {
                return null;
            }
        } catch (IOException e) {
            return null;
        }
        return path;
    }

    private void download() {
        // The download only proceeds when SettingUtil allows access from this context.
        if (SettingUtil.isAllowAccess(this)) {
            downLoadClick();
        }
    }

    // when click download button
    @Override
    public void onDownloadClick(View view, ProgramList clickCurrentData, int position) {
        // Stored before the online check so that downLoadClick, reached directly or after the
        // permission callback, works on this item.
        mCurrentData = clickCurrentData;
        
        if (!CommonUtil.isOnLine(mContext, this)) {
            return;
        }

        // Type 1 items are not downloaded here; the button opens the player, using the same audio
        // filtering as a grid click.
        if (clickCurrentData.getType() == 1) {
            enterPlayActivity(mProgramList, position);
        } else {
            // From Android M onward, storage write access has to be granted at runtime, so the
            // request goes through singleRequest first.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                singleRequest();
            } else {
                download();
            }
        }
    }

    /**
     * Asks for WRITE_EXTERNAL_STORAGE and downloads once it is granted. The rationale dialog's
     * cancel path reports the permission as denied, so the denial toast shows in that case too.
     */
    private void singleRequest() {
        PermissionRequest.with(this)
                .rationale(new IRationaleListener() {
                    @Override
                    public void OnRationale(final PermissionActivity activity) {
                        PermissionDialog dialog = new PermissionDialog(activity);
                        dialog.setFocusDir(PermissionDialog.FOCUS_DIR.FOCUS_YES);
                        dialog.show();
                        dialog.setOnCancelListener(new PermissionDialog.OnCancelListener() {
                            @Override
                            public void onCancel() {
                                activity.permissionsDenied();
                            }
                        });
                    }
                })
                .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .request(new IPermissionListener() {
                    @Override
                    public void onPermissionsGranted() {
                        download();
                    }

                    @Override
                    public void onPermissionsDenied() {
                        mToast.ShowToast(R.string.permission_message_permission_failed);
                    }
                });

    }

    // download end

    // update data begin
    public void onEventMainThread(MsgEventBus event) {
        // Handles the "updatePayProgramInfo" event: the matching item's first charge entry is set
        // to free 2 and the grid is redrawn. The scan stops at the first id match, even when that
        // item has no charge entries.
        if (event != null) {
            String action = event.getType();
            switch (action) {
                case "updatePayProgramInfo":
                    ProgramInfoData mPayProgramData = (ProgramInfoData) event.getData();
                    if (mSearchAdapter != null && mProgramList != null) {
                        for (int i = 0; i < mProgramList.size(); i++) {
                            if (mProgramList.get(i).getId() == mPayProgramData.getVideoId()) {
                                if (mProgramList.get(i).getCharge() != null
                                        && mProgramList.get(i).getCharge().size() > 0) {
                                    mProgramList.get(i).getCharge().get(0).setFree(2);
                                    mSearchAdapter.notifyNewData(mProgramList);
                                }
                                return;
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Clearing queued messages and nulling mHandler makes pending network callbacks and the
        // delayed first search no-ops; requests tagged with TAG are then cancelled through
        // RetrofitClient.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        RetrofitClient.getInstance().cancel(TAG);
    }

    // update data end
}
