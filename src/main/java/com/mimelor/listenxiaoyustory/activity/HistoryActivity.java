/*
 * Shows the user's play history as a ViewPager with one page per home menu tab. The tab list comes
 * from ServersParam, minus a trailing entry named R.string.my. initData has to run before
 * initView: it copies the tab list, opens the story HistoryDB for the stored userId and seeds
 * mProgramPageMap with an empty list per tab name, and initView then reads these to label the tab
 * bar and build a CollectionPageAdapter. Swipes and tab taps update mCurrentPage, recolor the tab
 * texts and slide a blue indicator view under the selected tab. Tapping a history item opens the
 * current page's list through the base class, and an empty first page brings up the no-result
 * layout through mHandler.
 */
package com.mimelor.listenxiaoyustory.activity;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.common.commontool.util.NetworkUtil;
import com.mimelor.listenxiaoyustory.BaseProgramActivity;
import com.mimelor.listenxiaoyustory.ProApplication;
import com.mimelor.listenxiaoyustory.R;
import com.mimelor.listenxiaoyustory.adapter.CollectionPageAdapter;
import com.mimelor.listenxiaoyustory.common.ServersParam;
import com.mimelor.listenxiaoyustory.common.WeakHandler;
import com.mimelor.listenxiaoyustory.datas.HomeMenuDatas;
import com.mimelor.listenxiaoyustory.datas.ProgramInfoData;
import com.mimelor.listenxiaoyustory.localdb.HistoryDB;
import com.mimelor.listenxiaoyustory.localdb.IndexDB;
import com.mimelor.listenxiaoyustory.util.StatusUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HistoryActivity extends BaseProgramActivity implements ViewPager.OnPageChangeListener, View
        .OnClickListener, CollectionPageAdapter.OnChannelItemClickListener, CollectionPageAdapter.OnRefreshListener {

    private static final String TAG = HistoryActivity.class.getSimpleName();
    private TextView mTitleText = null;

    /**
     * Message codes for mHandler; mCallback acts only on EMPTY_COLLECTION.
     */
    private static final int REFRESH_VIEWPAGER = 100;
    private static final int EMPTY_COLLECTION = 101; //无收藏
    private static final int EDIT_REFRESH_VIEWPAGER = 102;// 删除后刷新Viewpager

    private LinearLayout mMenuLinearLayout = null;
    private TextView mMenuText1 = null;
    private TextView mMenuText2 = null;
    private TextView mMenuText3 = null;
    private TextView mMenuText4 = null;
    private TextView mCurrentMenuText = null;
    private ViewPager mViewPager = null;
    private ImageView mBackImageView = null;
    private RelativeLayout mTopLayout = null;
    private View mAnimView = null; // 底部动画view
    /**
     * Holds the window x of mMenuText1, captured when the indicator is first created, not a width;
     * animMenu subtracts it so translationX is measured from the indicator's starting place.
     */
    private int mAnimViewInitWidth = 0;// 底部动画的初始化宽度

    private LinearLayout mLayoutNoResult = null;// 无收藏布局
    private Button mBtnDelete = null; //保存底部删除、增加按钮
    private LinearLayout mBackgroundLayout = null;

    private HistoryDB mStoryHistoryDB = null;

    private List<HomeMenuDatas> mHomeMenuList = null;
    private List<HomeMenuDatas> mHomeMenuListTemp = null;
    /**
     * Maps a tab name to the history records shown on that page. initData gives every tab an empty
     * list, and only the story tab is then filled from its database.
     */
    private Map<String, List<ProgramInfoData>> mProgramPageMap = null;//节目ViewPager的View数据

    private CollectionPageAdapter mViewPagerAdapter = null;
    /**
     * Index of the selected page, shared by tab taps, swipes, setSelectTextColor and
     * onChannelItemClick as an index into mHomeMenuListTemp.
     */
    private int mCurrentPage = 0;
    private RelativeLayout mMenuParentLayout = null;
    
    private WeakHandler mHandler = null;
    /**
     * Runs messages posted to mHandler: EMPTY_COLLECTION swaps in the no-result layout and hides
     * the delete button, and every message is reported as handled by returning true.
     */
    private Handler.Callback mCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case EMPTY_COLLECTION:
                    mLayoutNoResult.setVisibility(View.VISIBLE);
                    mBtnDelete.setVisibility(View.GONE);
                    break;

                default:
                    break;
            }
            return true;
        }
    };

    private Map<Integer, Boolean> mIsEditMap = null;//每一页的编辑状态
    private ProApplication mProApplication = null;

    @Override
    protected final int setLayoutId() {
        return R.layout.activity_history;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTag = TAG;
    }

    @Override
    protected final void setStatus() {
        // 0xFFFFFFFF is opaque white in ARGB, passed as the status bar color.
        StatusUtil.setUseStatusBarColor(this, 0, 0xFFFFFFFF);
        StatusUtil.setSystemStatus(this, true, false);
    }

    @Override
    protected final void initView() {
        super.initView();
        mLayoutNoResult = (LinearLayout) findViewById(R.id.layout_noresult);
        mLayoutNoResult.setVisibility(View.GONE);
        mBtnDelete = (Button) findViewById(R.id.btn_delete);
        mTopLayout = (RelativeLayout) findViewById(R.id.top_title);
        mBackgroundLayout = (LinearLayout) findViewById(R.id.activity_collection);
        mBackImageView = (ImageView) findViewById(R.id.img_back);
        mTitleText = (TextView) findViewById(R.id.txt_title);
        mMenuLinearLayout = (LinearLayout) findViewById(R.id.menu_layout);
        mMenuText1 = (TextView) findViewById(R.id.text1);
        mMenuText2 = (TextView) findViewById(R.id.text2);
        mMenuText3 = (TextView) findViewById(R.id.text3);
        mMenuText4 = (TextView) findViewById(R.id.text4);

        mViewPager = (ViewPager) findViewById(R.id.pager);
        mMenuParentLayout = (RelativeLayout) findViewById(R.id.parent_layout);
        //设置默认选中的字体
        mCurrentMenuText = mMenuText1;

        // With zero or one tab there is nothing to choose between, so the tab bar is hidden;
        // otherwise child i of the menu layout is shown and labelled with the name of menu entry
        // i.
        if ((mHomeMenuListTemp.size() == 1) || (mHomeMenuListTemp.size() == 0)) {
            mMenuParentLayout.setVisibility(View.GONE);
        } else {
            if (mHomeMenuListTemp != null && mHomeMenuListTemp.size() > 0) {
                for (int i = 0; i < mHomeMenuListTemp.size(); i++) {
                    mMenuLinearLayout.getChildAt(i).setVisibility(View.VISIBLE);
                    ((TextView) mMenuLinearLayout.getChildAt(i)).setText(mHomeMenuListTemp.get(i).getName());
                }
            }
        }

        // On this first call mAnimView is still null, so animMenu only registers the layout
        // listener that later creates the indicator.
        animMenu();
        //初始化ViewPager
        initViewPager();
    }

    @Override
    protected final void initData() {
        super.initData();
        mHandler = new WeakHandler(mCallback);
        mHomeMenuList = ServersParam.getInstance().getHomeMenuList();
        mHomeMenuListTemp = new ArrayList<HomeMenuDatas>(mHomeMenuList);
        mProApplication = ProApplication.getInstance();
        // The last menu entry is dropped when its name matches R.string.my, so that tab gets no
        // history page.
        if (mHomeMenuListTemp.get(mHomeMenuListTemp.size() - 1).getName().equals(getResources()
                .getString(R.string.my))) {
            mHomeMenuListTemp.remove(mHomeMenuListTemp.size() - 1); // 移除我的
        }

        mProgramPageMap = new HashMap<String, List<ProgramInfoData>>();
        // Only the story tab opens a HistoryDB in initDB; every tab gets an empty list so the
        // adapter has an entry for each page until initFirstPage loads real records.
        if (mHomeMenuListTemp != null && mHomeMenuListTemp.size() > 0) {
            for (int i = 0; i < mHomeMenuListTemp.size(); i++) {
                initDB(mHomeMenuListTemp.get(i).getName());
                mProgramPageMap.put(mHomeMenuListTemp.get(i).getName(), new ArrayList<ProgramInfoData>());
            }
        }
    }

    /**
     * The database name is StoryHistory followed by the userId stored in IndexDB, so each userId
     * value reads its own history; for any other menu name mStoryHistoryDB stays null.
     */
    private void initDB(String menuName) {
        if (getResources().getString(R.string.story).equals(menuName)) {
            IndexDB indexDB = new IndexDB(getApplicationContext());
            String userId = indexDB.queryBykey("userId");
            mStoryHistoryDB = new HistoryDB(this, "StoryHistory" + userId);
        }
    }

    /**
     * Loads data for the story page, at whatever index it sits. When page 0 has no records, the
     * empty-history layout is shown through the handler and the delete button is hidden.
     */
    private void initFirstPage() {
        if (mHomeMenuListTemp != null && mHomeMenuListTemp.size() > 0) {
            String menuName = mHomeMenuListTemp.get(0).getName(); // 默认第1页
            for (int i = 0; i < mHomeMenuListTemp.size(); i++) {
                String pageName = mHomeMenuListTemp.get(i).getName();
                if (getResources().getString(R.string.story).equals(pageName)) {
                    initProgramPageMap(R.color.story_color, pageName, mStoryHistoryDB);
                }
            }

            // Only page 0 is checked: with tabs story then music, an empty story history posts
            // EMPTY_COLLECTION.
            if (mProgramPageMap.get(menuName) == null || mProgramPageMap.get(menuName).size() <= 0) {
                if (mHandler != null) {
                    mHandler.sendEmptyMessage(EMPTY_COLLECTION);
                }
            }
        }
    }

    /**
     * Stores the full contents of programHistoryDB under name, replacing any earlier list for that
     * tab.
     */
    private void initProgramPageMap(int colorId, String name, HistoryDB programHistoryDB) {
        if (mProgramPageMap.containsKey(name)) {
            mProgramPageMap.remove(name);
            mProgramPageMap.put(name, programHistoryDB.getAllData());
        } else {
            mProgramPageMap.put(name, programHistoryDB.getAllData());
        }
    }

    private void initViewPager() {
        initFirstPage();
        //初始化ViewPager
        if (mProgramPageMap != null && mProgramPageMap.size() > 0) {
            mViewPagerAdapter = new CollectionPageAdapter(getApplicationContext(), mHomeMenuListTemp,
                    mProgramPageMap);
            mViewPagerAdapter.setOnRefreshListener(this);
            mViewPager.setAdapter(mViewPagerAdapter);
            mViewPagerAdapter.setOnChannelItemClickListener(this);
        }
    }

    @Override
    protected final void setListener() {
        super.setListener();
        mBackImageView.setOnClickListener(this);
        mMenuText1.setOnClickListener(this);
        mMenuText2.setOnClickListener(this);
        mMenuText3.setOnClickListener(this);
        mMenuText4.setOnClickListener(this);
        mBtnDelete.setOnClickListener(this);
        mViewPager.addOnPageChangeListener(this);

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    // viewpage切换监听
    @Override
    public void onPageSelected(int position) {
        Toast.makeText(this, "page : " + position, Toast.LENGTH_SHORT).show();
        mCurrentPage = position;
        setCurrentTextView(position);
        animMenu();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View v) {
        // The four tab texts map to page indexes 0 to 3 in layout order, and the back image closes
        // the activity.
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.text1:
                clickSelectCurrentPage(0, v);
                break;
            case R.id.text2:
                clickSelectCurrentPage(1, v);
                break;
            case R.id.text3:
                clickSelectCurrentPage(2, v);
                break;
            case R.id.text4:
                clickSelectCurrentPage(3, v);
                break;

            default:
                break;
        }
    }

    /**
     * 单击选择当前的page
     *
     * @param clickPage 点击选中的page
     */
    private void clickSelectCurrentPage(int clickPage, View v) {
        // A tap on the tab already selected does nothing. mCurrentPage and mCurrentMenuText are
        // set before animMenu so the indicator slides toward the tapped view; setCurrentItem then
        // moves the pager, and onPageSelected sets the tab colors.
        if (mCurrentPage != clickPage) {
            mCurrentPage = clickPage;
            mCurrentMenuText = (TextView) v;
            animMenu();
            mViewPager.setCurrentItem(mCurrentPage);
        }
    }

    /**
     * 滑动动画
     */
    private void animMenu() {
        // The width and window position of mMenuText1 are only known after layout, so the first
        // call defers creating the indicator to a one-shot global layout listener; later calls
        // animate the existing indicator.
        if (mAnimView == null) {
            mMenuText1.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    // 布局完成后只执行一次，此时才能取得控件的宽度和位置
                    mMenuText1.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    // The indicator takes mMenuText1's width and a left margin equal to its window
                    // x, so a translation of zero puts it under the first tab.
                    mAnimView = new View(HistoryActivity.this);
                    mAnimView.setBackgroundColor(getResources().getColor(R.color.blue));
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(mMenuText1.getWidth(),
                            ViewGroup.LayoutParams.MATCH_PARENT);
                    int[] location = new int[2];
                    mMenuText1.getLocationInWindow(location);
                    // Tab one starts selected, which also runs the empty-history check for
                    // mCurrentPage.
                    setSelectTextColor(mMenuText1, mMenuText2, mMenuText3, mMenuText4);
                    layoutParams.setMargins(location[0], 0, 0, 0);
                    mAnimViewInitWidth = location[0];
                    mAnimView.setLayoutParams(layoutParams);
                    RelativeLayout editLayout = (RelativeLayout) findViewById(R.id.menu_anim_layout);
                    editLayout.addView(mAnimView);
                }
            });
        } else {
            int[] editOriginal = new int[2];
            int[] editCurrent = new int[2];
            mAnimView.getLocationInWindow(editOriginal);
            mCurrentMenuText.getLocationInWindow(editCurrent);
            // Both positions are window x values, so subtracting the starting x turns them into
            // translations. With tab one at x 40, the indicator now at 220 and the target tab at
            // 400, translationX animates from 180 to 360 over 300 ms.
            ObjectAnimator animator = ObjectAnimator.ofFloat(mAnimView, "translationX",
                    editOriginal[0] - mAnimViewInitWidth, editCurrent[0] - mAnimViewInitWidth);
            animator.setDuration(300);
            animator.start();
        }
    }

    /**
     * 设置选择的文字颜色
     */
    private void setSelectTextColor(TextView selectTextView, TextView textView1, TextView textView2, TextView
            textView3) {
        selectTextView.setTextColor(getResources().getColor(R.color.white));
        textView1.setTextColor(getResources().getColor(R.color.text_black));
        textView2.setTextColor(getResources().getColor(R.color.text_black));
        textView3.setTextColor(getResources().getColor(R.color.text_black));

        // After recoloring, the records are read again from the current page's database, not from
        // mProgramPageMap, to decide whether the no-result layout shows. getHistoryDB gives null
        // for tabs other than story, which leaves the visibility as it was.
        if (mHomeMenuListTemp != null) {
            HistoryDB programHistoryDB = getHistoryDB(mHomeMenuListTemp.get(mCurrentPage).getName());
            if (programHistoryDB != null) {
                List<ProgramInfoData> deleteList = programHistoryDB.getAllData();
                if (deleteList != null && deleteList.size() > 0) {
                    mLayoutNoResult.setVisibility(View.GONE);
                } else {
                    mLayoutNoResult.setVisibility(View.VISIBLE);
                    mBtnDelete.setVisibility(View.GONE);
                }
            }
        }
    }


    /**
     * Maps a tab name to its HistoryDB; only the story name has one, and it is null until initDB
     * has seen the story tab.
     */
    private HistoryDB getHistoryDB(String menuName) {
        if (getResources().getString(R.string.story).equals(menuName)) {
            return mStoryHistoryDB;
        }
        return null;
    }

    /**
     * Each case passes the selected tab first and the other three after it, as setSelectTextColor
     * expects; positions above 3 change nothing.
     */
    private void setCurrentTextView(int position) {
        switch (position) {
            case 0:
                mCurrentMenuText = mMenuText1;
                setSelectTextColor(mCurrentMenuText, mMenuText2, mMenuText3, mMenuText4);
                break;
            case 1:
                mCurrentMenuText = mMenuText2;
                setSelectTextColor(mCurrentMenuText, mMenuText1, mMenuText3, mMenuText4);
                break;
            case 2:
                mCurrentMenuText = mMenuText3;
                setSelectTextColor(mCurrentMenuText, mMenuText2, mMenuText1, mMenuText4);
                break;
            case 3:
                mCurrentMenuText = mMenuText4;
                setSelectTextColor(mCurrentMenuText, mMenuText2, mMenuText3, mMenuText1);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping queued messages keeps a pending EMPTY_COLLECTION from touching views after
        // destroy.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
    }

    /**
     * 下拉列表刷新节目监听
     * @param refreshView
     */
    @Override
    public void OnRefresh(PullToRefreshBase<GridView> refreshView) {

    }

    /**
     * 删除历史记录
     * @param deleteView
     * @param postion
     * @param deleteAll
     */
    @Override
    public void onDeleteItemClick(View deleteView, int postion, ProgramInfoData deleteAll) {

    }


    /**
     * 打开节目
     * @param view
     * @param data
     * @param position
     */
    @Override
    public void onChannelItemClick(View view, ProgramInfoData data, int position) {
        // Opening an item needs the network, so without a connection a toast is shown and nothing
        // opens.
        if (!NetworkUtil.checkNetState(this)) {
            mToast.ShowToast(R.string.network_invalid);
            return;
        }

        // The size check keeps mCurrentPage a valid index into mHomeMenuListTemp. The whole list
        // for the current tab and the tapped position go to the base class's openHistoryItem with
        // the history tag.
        if (mProgramPageMap != null && mHomeMenuListTemp != null && mHomeMenuListTemp.size() > mCurrentPage) {
            super.openHistoryItem(mProgramPageMap.get(mHomeMenuListTemp.get(mCurrentPage).getName()), position,
                    "history");
        }
    }

}
