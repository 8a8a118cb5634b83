/*
 * Lets the user search stories by typing, tapping a saved history entry or hot keyword, or
 * switching to voice search, and hands the query to SearchSecondActivity. History comes from
 * SearchHistoryDB when initData runs, and initView turns it into tappable chips. Hot keywords are
 * loaded through the message handler: GET_HOT_REQUEST triggers getHotSearchWords, which either
 * reuses the array cached in ServersParam or fetches it from a URL stored in IndexDB. The response
 * comes back as a GET_HOT_WORDS_REQUEST message, is parsed by getHotWords and rendered by
 * initHotSearch. The handler is created in initData, so the messages sent from onCreate and
 * onClick depend on initData having run first.
 */
package com.mimelor.listenxiaoyustory.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.commontool.util.DensityUtil;
import com.common.commontool.util.NetworkUtil;
import com.common.commontool.widget.CustomToast;
import com.mimelor.listenxiaoyustory.BaseActivity;
import com.mimelor.listenxiaoyustory.R;
import com.mimelor.listenxiaoyustory.common.ServersParam;
import com.mimelor.listenxiaoyustory.common.WeakHandler;
import com.mimelor.listenxiaoyustory.datas.HomeMenuDatas;
import com.mimelor.listenxiaoyustory.localdb.IndexDB;
import com.mimelor.listenxiaoyustory.localdb.SearchHistoryDB;
import com.mimelor.listenxiaoyustory.util.CommonUtil;
import com.mimelor.listenxiaoyustory.widget.AdatpteSizeTextView;
import com.mimelor.listenxiaoyustory.widget.ClearEditText;
import com.mimelor.listenxiaoyustory.widget.CustomAskDialog;
import com.mimelor.listenxiaoyustory.widget.FluidLayout;
import com.mimelor.retrofit.HttpRequest;
import com.mimelor.retrofit.RetrofitClient;
import com.mimelor.retrofit.interfaces.Listener;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索页面
 */
public class SearchActivity extends BaseActivity implements View.OnClickListener, ClearEditText.OnVoiceClickListener {

    private static final String TAG = "SearchActivity";

    /**
     * Message code that closes the activity; onClick posts it with a 300 ms delay after the back
     * button hides the keyboard.
     */
    private static final int FINISH = 11;

    /**
     * Message code carrying the raw hot-words response string in msg.obj from the network callback
     * to mCallback.
     */
    private static final int GET_HOT_WORDS_REQUEST = 12;

    /**
     * Message code that starts loading hot keywords; onCreate posts it with a 200 ms delay.
     */
    private static final int GET_HOT_REQUEST = 13;

    private ImageView mBackIv = null;

    private ClearEditText mSearchClearEditText = null;

    private TextView mSearchText = null;

    private RelativeLayout mHistoryRl = null;

    private FluidLayout mHistoryFluidLayout = null;

    private ImageView mDeleteHistoryIv = null;

    private FluidLayout mHotFluidLayout = null;

    /**
     * Hot keywords as currently displayed; null until loaded from ServersParam or parsed from the
     * server response.
     */
    private String[] mHotWordArray = null;

    private SearchHistoryDB mSearchHistoryDB = null;

    /**
     * History read once in initData; insertions in startSearch and clearing in showDeleteDialog do
     * not update this list.
     */
    private List<String> mHistoryValues = null;

    /**
     * Set in turn to each history chip built in initSearchHistory, so it ends up referring to the
     * last chip added.
     */
    private AdatpteSizeTextView textViewHistoryRecords = null;

    private String searchContent = null;

    /**
     * Sent as the type query parameter of the hot-words request; initData sets it to 0.
     */
    private int mHotType = 0;
    private HomeMenuDatas mHomeMenuDatas = null;

    private WeakHandler mHandler = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTag = TAG;
        // The hot-word load is posted only if the handler already exists, which requires initData
        // to have run during super.onCreate; otherwise no hot words are requested from here.
        if (mHandler != null) {
            mHandler.sendEmptyMessageDelayed(GET_HOT_REQUEST, 200);
        }
    }

    @Override
    protected final int setLayoutId() {
        return R.layout.activity_search;
    }

    @Override
    protected final void initData() {
        super.initData();
        // Carried through unchanged into the extras for SearchSecondActivity and
        // VoiceSearchActivity.
        mHomeMenuDatas = (HomeMenuDatas) getIntent().getSerializableExtra("homeMenuData");
        mHandler = new WeakHandler(mCallback);

        // The null check opens the history database and reads its entries only once per activity
        // instance, even if initData runs again.
        if (mSearchHistoryDB == null) {
            mSearchHistoryDB = new SearchHistoryDB(this, "SearchHistory");
            mHistoryValues = mSearchHistoryDB.getAllSearchHistory();
            mHotType = 0;
        }
    }

    @Override
    protected final void initView() {
        super.initView();

        mBackIv = (ImageView) findViewById(R.id.iv_back_search);
        mSearchClearEditText = (ClearEditText) findViewById(R.id.etSearch);
        mSearchText = (TextView) findViewById(R.id.tv_search);

        mHistoryRl = (RelativeLayout) findViewById(R.id.rl_history);
        mHistoryFluidLayout = (FluidLayout) findViewById(R.id.flowLayout_history);
        mDeleteHistoryIv = (ImageView) findViewById(R.id.iv_delete_history_search);
        mHotFluidLayout = (FluidLayout) findViewById(R.id.flowLayout_hot);

        // Runs after every view lookup above, because initSearchHistory writes to mHistoryRl and
        // mHistoryFluidLayout.
        initSearchHistory();
    }

    @Override
    protected final void setListener() {
        super.setListener();

        mBackIv.setOnClickListener(this);
        mDeleteHistoryIv.setOnClickListener(this);
        mSearchClearEditText.setOnVoiceClickListener(this);
        mSearchText.setOnClickListener(this);
    }

    private void initSearchHistory() {
        // An empty or missing history hides both the header row and the chip area instead of
        // showing an empty section.
        if (mHistoryValues != null && mHistoryValues.size() > 0) {
            mHistoryRl.setVisibility(View.VISIBLE);
            mHistoryFluidLayout.setVisibility(View.VISIBLE);

            // Clearing existing chips first keeps a repeated call from adding duplicates.
            mHistoryFluidLayout.removeAllViews();

            // One 5 dp value, converted to pixels, serves as the chip's side padding and as its
            // margin on all four sides.
            int defaultPadding = DensityUtil.dpTopx(getApplicationContext(), 5f);
            for (int i = 0; i < mHistoryValues.size(); ++i) {
                textViewHistoryRecords = new AdatpteSizeTextView(this);
                textViewHistoryRecords.setPadding(defaultPadding, 0, defaultPadding, 0);
                textViewHistoryRecords.setGravity(Gravity.CENTER);
                textViewHistoryRecords.setText(mHistoryValues.get(i));
                textViewHistoryRecords.setMaxLines(1);
                textViewHistoryRecords.setTextSize(14f);
                textViewHistoryRecords.setTextColor(getResources().getColor(R.color.text_black));
                textViewHistoryRecords.setBackgroundResource(R.drawable.search_button_bg);

                FluidLayout.LayoutParams lp = new FluidLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.setMargins(defaultPadding, defaultPadding, defaultPadding, defaultPadding);
                mHistoryFluidLayout.addView(textViewHistoryRecords, lp);

                textViewHistoryRecords.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mSearchClearEditText.setText(((TextView) v).getText());
                        //光标移动到最后
                        CharSequence text = mSearchClearEditText.getText();
                        // The search starts only when the editable text is a Spannable, because
                        // the cursor has to be placed at the end first.
                        if (text instanceof Spannable) {
                            Spannable spanText = (Spannable) text;
                            Selection.setSelection(spanText, text.length());
                            startSearch();
                        }
                    }
                });
            }
        } else {
            mHistoryRl.setVisibility(View.GONE);
            mHistoryFluidLayout.setVisibility(View.GONE);
        }
    }

    private void initHotSearch() {
        // Also checks the layout, since a hot-words message could in principle be handled before
        // initView has found the view.
        if (mHotWordArray != null && mHotFluidLayout != null) {
            mHotFluidLayout.removeAllViews();

            int defaultPadding = DensityUtil.dpTopx(getApplicationContext(), 5f);
            for (int i = 0; i < mHotWordArray.length; ++i) {
                AdatpteSizeTextView hotSearchTextView = new AdatpteSizeTextView(this);
                hotSearchTextView.setPadding(defaultPadding, 0, defaultPadding, 0);
                hotSearchTextView.setGravity(Gravity.CENTER);
                hotSearchTextView.setText(mHotWordArray[i]);
                hotSearchTextView.setTextColor(getResources().getColor(R.color.text_black));
                hotSearchTextView.setTextSize(14f);
                hotSearchTextView.setMaxLines(1);
                hotSearchTextView.setBackgroundResource(R.drawable.search_button_bg);

                FluidLayout.LayoutParams lp = new FluidLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.setMargins(defaultPadding, defaultPadding, defaultPadding, defaultPadding);
                mHotFluidLayout.addView(hotSearchTextView, lp);

                hotSearchTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mSearchClearEditText.setText(((TextView) v).getText());
                        mSearchClearEditText.requestFocus();
                        //光标移动到最后
                        CharSequence text = mSearchClearEditText.getText();
                        if (text instanceof Spannable) {
                            Spannable spanText = (Spannable) text;
                            Selection.setSelection(spanText, text.length());
                            startSearch();
                        }
                    }
                });
            }
        }
    }

    private void getHotSearchWords() {
        mHotWordArray = ServersParam.getInstance().getHotSearchArray();
        // A non-empty array cached in ServersParam by an earlier parse is reused, which avoids a
        // network call.
        if (mHotWordArray != null && mHotWordArray.length > 0) {
            initHotSearch();
        } else {
            IndexDB indexDB = new IndexDB(this);
            // The endpoint is not hard-coded; it is read from IndexDB under the key
            // getHotWordsUrl, and if no entry exists, hot words are simply not loaded.
            String hotWordsUrl = indexDB.queryBykey("getHotWordsUrl");
            if (hotWordsUrl != null && !TextUtils.isEmpty(hotWordsUrl)) {
                String urlSearch = CommonUtil.getBaseFormatUrl(hotWordsUrl, "usertoken=%1$s&start=0&end=8&type=%2$s");

                // %1$s is filled with the literal "%s" so the token slot survives as a
                // placeholder, and %2$s gets mHotType; the template's query part becomes
                // usertoken=%s&start=0&end=8&type=0, which is then passed to getTokenUrl.
                String parmaUrlSearch = String.format(urlSearch, "%s", mHotType);

                String requestUrl = CommonUtil.getTokenUrl(parmaUrlSearch);

                new HttpRequest.Builder()
                        .tag(TAG)
                        .url(requestUrl)
                        .build()
                        .get(String.class, new Listener<String>() {
                            @Override
                            public void onSuccess(String data) {
                                // The body is posted to mCallback instead of being parsed here;
                                // after onDestroy sets mHandler to null, late responses are
                                // dropped.
                                if (mHandler != null) {
                                    Message msg = mHandler.obtainMessage();
                                    msg.what = GET_HOT_WORDS_REQUEST;
                                    msg.obj = data;
                                    mHandler.sendMessage(msg);
                                }
                            }

                            @Override
                            public void onError(Throwable throwable) {

                            }
                        });

            }
        }
    }

    /**
     * Returns null for a null or empty input, a missing keywordList key (JSONException) or an
     * empty list, so callers only need a null check.
     */
    private String[] getHotWords(String json) {
        if (json != null && !TextUtils.isEmpty(json)) {
            try {
                JSONObject jb = new JSONObject(json);
                String hostWords = jb.getString("keywordList");
                // keywordList is an array string: strip brackets and quotes, then split on commas
                if (hostWords != null && !TextUtils.isEmpty(hostWords)) {
                    // For example, a keywordList of ["story","song"] becomes story,song and then
                    // splits into {"story", "song"}.
                    String hotString = hostWords.replaceAll("\\[|\\]|\"", "");
                    if (hotString != null && !TextUtils.isEmpty(hotString)) {
                        String[] hotWords = hotString.split(",");
                        if (hotWords != null) {
                            // Caches the parsed array so later calls to getHotSearchWords skip the
                            // request.
                            ServersParam.getInstance().setHotSearchArray(hotWords);
                            return hotWords;
                        } else {
                            return null;
                        }
                    } else {
                        return null;
                    }
                } else {
                    return null;
                }
            } catch (JSONException e) {
                return null;
            }
        } else {
            return null;
        }
    }

    private void startSearch() {
        Intent intent = new Intent(this, SearchSecondActivity.class);
        Bundle bundle = new Bundle();
        // The query is copied from the text field at launch time and saved to history under the
        // same string that is sent as searchContent.
        searchContent = String.valueOf(mSearchClearEditText.getText());
        bundle.putSerializable("homeMenuData", mHomeMenuDatas);
        intent.putExtra("searchContent", searchContent);
        intent.putExtras(bundle);
        startActivityForResult(intent, 1);

        mSearchHistoryDB.insertDatas(searchContent);
        // This activity closes right after launching the results screen, so the search page is not
        // left on the back stack.
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Hides the soft keyboard through the focused view's window token, then closes after a
            // delay instead of finishing immediately.
            case R.id.iv_back_search:
                ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow(getCurrentFocus()
                                .getWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS);
                if (mHandler != null) {
                    mHandler.sendEmptyMessageDelayed(FINISH, 300);
                }
                break;

            case R.id.tv_search:
                // An empty field does nothing, so blank queries never reach SearchSecondActivity
                // or the history.
                if (mSearchClearEditText.getText().length() > 0) {
                    startSearch();
                }
                break;

            case R.id.iv_delete_history_search:
                showDeleteDialog();
                break;

            default:
                break;
        }
    }

    private void showDeleteDialog() {
        final CustomAskDialog dialog = CustomAskDialog.newInstant(this);
        dialog.setTitle(R.string.delete);
        dialog.setMessage(R.string.record_delete_content);
        dialog.setNegativeButton(R.string.no, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setPositiveButton(R.string.ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empties the stored history and hides the section, but leaves mHistoryValues as
                // it was.
                mSearchHistoryDB.clearAllData();
                mHistoryRl.setVisibility(View.GONE);
                mHistoryFluidLayout.setVisibility(View.GONE);
                dialog.dismiss();
            }
        });

        dialog.show(getFragmentManager(), TAG);
    }

    @Override
    public void onVoiceClick() {
        // Without a network connection the user gets a toast and voice search is not opened.
        if (!NetworkUtil.checkNetState(this)) {
            CustomToast.getInstance(this).ShowToast(R.string.network_invalid);
            return;
        }
        Intent mIntent = new Intent(this, VoiceSearchActivity.class);
        Bundle bundle = new Bundle();
        String[] mHotKeys = null;
        // Hot keywords are preferred as suggestions, and history entries are the fallback; if both
        // are empty, null is stored under hotwordskey.
        if (mHotWordArray != null && mHotWordArray.length > 0) {
            mHotKeys = mHotWordArray;
        } else {
            if (mHistoryValues != null && mHistoryValues.size() > 0) {
                mHotKeys = mHistoryValues.toArray(new String[mHistoryValues.size()]);
            }
        }
        bundle.putCharSequenceArray(
                "hotwordskey", mHotKeys);
        bundle.putSerializable("homeMenuData", mHomeMenuDatas);
        mIntent.putExtras(bundle);
        startActivity(mIntent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Responds only to request code 1, which is the code startSearch uses, together with
        // result code 1.
        if (requestCode == 1 && resultCode == 1) {
            if (mSearchClearEditText != null) {
                // Empties the text field in place through its Editable rather than setting new
                // text.
                mSearchClearEditText.getText().clear();
            }
            if (mHistoryValues != null && mHistoryValues.size() > 0) {
                for (int i = 0; i < mHistoryValues.size(); i++) {
                    textViewHistoryRecords.setText(mHistoryValues.get(i));
                }
                mHistoryRl.setVisibility(View.VISIBLE);
                mHistoryFluidLayout.setVisibility(View.VISIBLE);
            } else {
                mHistoryRl.setVisibility(View.GONE);
                mHistoryFluidLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mHandler != null) {
            // Drops pending FINISH and hot-word messages so none of them runs against a destroyed
            // activity; nulling the handler also makes mCallback and onSuccess ignore anything
            // that arrives late.
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        // Cancels any hot-words request still running under this screen's tag.
        RetrofitClient.getInstance().cancel(TAG);
    }

    /**
     * Every message posted through mHandler is handled here on the handler's thread; this is where
     * network results are turned into UI.
     */
    private Handler.Callback mCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (mHandler == null) {
                // Returning true marks the message as handled, so nothing further is done for it
                // once the activity has been destroyed.
                return true;
            }
            switch (msg.what) {
                case FINISH:
                    SearchActivity.this.finish();
                    break;

                case GET_HOT_WORDS_REQUEST:
                    String json = (String) msg.obj;
                    mHotWordArray = getHotWords(json);
                    // A failed parse leaves the hot section as it was instead of clearing it.
                    if (mHotWordArray != null) {
                        initHotSearch();
                    }
                    break;

                case GET_HOT_REQUEST:
                    getHotSearchWords();
                    break;
            }
            // Returning false for handled codes lets the Handler run its own handleMessage as
            // well.
            return false;
        }

    };
}
