/*
 * Shows the bitmaps held in Bimp's tempSelectBitmap list as swipeable, zoomable pages and lets the
 * user delete the page on screen. Each bitmap becomes a full-size PhotoView in mListViews, which
 * MyPageAdapter serves to the ViewPagerFixed. onPageSelected keeps mLocation in step with the
 * visible page, so a delete removes the bitmap and view at the same index. The activity adds
 * itself to PublicWay's list on create and removes itself on destroy.
 */
package com.mimelor.listenxiaoyustory.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.mimelor.listenxiaoyustory.BaseActivity;
import com.mimelor.listenxiaoyustory.R;

import java.util.ArrayList;

import util.Bimp;
import util.PublicWay;
import util.Res;

import zoom.PhotoView;
import zoom.ViewPagerFixed;

public class GalleryActivity extends BaseActivity {
    /**
     * The launch intent. onCreate reads its position and ID extras, and the send listener reuses
     * it to open AdviseActivity.
     */
    private Intent mIntent = null;
    private ImageView mBack_bt = null;
    private Button mSend_bt = null;
    private ImageView mDel_bt = null;
    /**
     * Index of the page last reported by onPageSelected. The delete button uses it to choose which
     * bitmap and view to remove.
     */
    private int mLocation = 0;

    private ArrayList<View> mListViews = null;
    private ViewPagerFixed mViewPagerFixed = null;
    private MyPageAdapter mPageAdapter = null;

    private Context mContext = null;
    private int mPosition = 0;
    @Override
    protected final int setLayoutId() {
        return R.layout.activity_gallery;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Res is initialised with this activity before its widget, dimension and string lookups
        // below.
        Res.init(this);
        setContentView(setLayoutId());

        PublicWay.getInstance().addList(this);
        mContext = this;

        mBack_bt = (ImageView) findViewById(R.id.gallery_back);
        mSend_bt = (Button) findViewById(R.id.send_button);
        // The send button is hidden here, though isShowOkBt still sets its label and clickable
        // state.
        mSend_bt.setVisibility(View.GONE);
        mDel_bt = (ImageView) findViewById(R.id.gallery_del);

        mBack_bt.setOnClickListener(new BackListener());
        mSend_bt.setOnClickListener(new GallerySendListener());
        mDel_bt.setOnClickListener(new DelListener());
        mIntent = getIntent();

        // position arrives as a string extra and is parsed to an int only when present.
        if (mIntent.getStringExtra("position") != null) {
            mPosition = Integer.parseInt(mIntent.getStringExtra("position"));
        }
        isShowOkBt();
        mViewPagerFixed = (ViewPagerFixed) findViewById(Res
                .getWidgetID("gallery01"));
        mViewPagerFixed.setOnPageChangeListener(pageChangeListener);
        // One page per selected bitmap, in list order, so a page index equals its index in
        // tempSelectBitmap.
        for (int i = 0; i < Bimp.getInstanse().tempSelectBitmap.size(); i++) {
            initListViews(Bimp.getInstanse().tempSelectBitmap.get(i).getBitmap());
        }

        mPageAdapter = new MyPageAdapter(mListViews);
        mViewPagerFixed.setAdapter(mPageAdapter);
        mViewPagerFixed.setPageMargin(this.getResources()
                .getDimensionPixelOffset(Res.getDimenID("ui_10_dip")));
        // The starting page comes from the int extra ID and defaults to the first page.
        final int id = mIntent.getIntExtra("ID", 0);
        mViewPagerFixed.setCurrentItem(id);
    }

    /**
     * 页卡切换监听
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            mLocation = position;

        }
    };

    // 返回按钮添加的监听器
    private class BackListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            finish();
        }
    }

    // 完成按钮的监听
    private class GallerySendListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Reuses the launch intent with its extras, pointed at AdviseActivity.
            finish();
            mIntent.setClass(mContext, AdviseActivity.class);
            startActivity(mIntent);
        }

    }

    private void initListViews(Bitmap bm) {
        // The list is created lazily on the first bitmap, so it stays null when no bitmaps are
        // selected.
        if (mListViews == null)
            mListViews = new ArrayList<View>();
        PhotoView img = new PhotoView(this);
        img.setBackgroundColor(0xff000000);
        img.setImageBitmap(bm);
        img.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT));
        mListViews.add(img);
    }

    public void isShowOkBt() {
        if (Bimp.getInstanse().tempSelectBitmap.size() > 0) {
            // The label is the finish string followed by selected/limit. For example, 3 bitmaps
            // with num 9 gives the finish string plus (3/9).
            mSend_bt.setText(Res.getString("finish") + "("
                    + Bimp.getInstanse().tempSelectBitmap.size() + "/"
                    + PublicWay.getInstance().num + ")");
            mSend_bt.setPressed(true);
            mSend_bt.setClickable(true);
            mSend_bt.setTextColor(Color.WHITE);
        } else {
            mSend_bt.setPressed(false);
            mSend_bt.setClickable(false);
            mSend_bt.setTextColor(Color.parseColor("#E1E0DE"));
        }
    }

    // 删除按钮的监听
    private class DelListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Deleting the only remaining page clears the shared selection, resets max to 0, sends
            // the data.broadcast.action broadcast and closes the screen.
            if (mListViews.size() == 1) {
                Bimp.getInstanse().tempSelectBitmap.clear();
                Bimp.getInstanse().max = 0;
                mSend_bt.setText(Res.getString("finish") + "("
                        + Bimp.getInstanse().tempSelectBitmap.size() + "/"
                        + PublicWay.getInstance().num + ")");
                Intent intent = new Intent("data.broadcast.action");
                sendBroadcast(intent);
                finish();
            } else {
                // Removes the bitmap and its view at the same index so both lists stay aligned,
                // and decrements max. removeAllViews together with POSITION_NONE makes the pager
                // rebuild its pages from the updated list.
                Bimp.getInstanse().tempSelectBitmap.remove(mLocation);
                Bimp.getInstanse().max--;
                mViewPagerFixed.removeAllViews();
                mListViews.remove(mLocation);
                mPageAdapter.setListViews(mListViews);
                mSend_bt.setText(Res.getString("finish") + "("
                        + Bimp.getInstanse().tempSelectBitmap.size() + "/"
                        + PublicWay.getInstance().num + ")");
                mPageAdapter.notifyDataSetChanged();
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PublicWay.getInstance().remove(this);
    }

    class MyPageAdapter extends PagerAdapter {

        private ArrayList<View> listViews;// content
        private int size;// 页数

        public MyPageAdapter(ArrayList<View> listViews) {// 构造函数
            // 初始化viewpager的时候给的一个页面
            this.listViews = listViews;
            // size is cached from the list, so setListViews must be called after the list changes
            // and before notifyDataSetChanged for getCount to match.
            size = listViews == null ? 0 : listViews.size();
        }

        public void setListViews(ArrayList<View> listViews) {// 用来设置数据
            this.listViews = listViews;
            size = listViews == null ? 0 : listViews.size();
        }

        @Override
        public int getCount() {// 返回数量
            return size;
        }

        /**
         * position % size maps a page index onto the list. With at most size pages this is the
         * index itself.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPagerFixed) container).removeView(listViews.get(position % size)); // 删除页卡
        }

        @Override
        public Object instantiateItem(View container, int position) { // 这个方法用来实例化页卡
            try {
                ((ViewPagerFixed) container).addView(listViews.get(position % size), 0);// 添加页卡
            } catch (Exception ex) {

            }

            return listViews.get(position % size);// 返回该view对象，作为key
        }

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE marks every page as changed, so notifyDataSetChanged re-creates all
            // pages after a delete.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Pages are keyed by the view itself, since instantiateItem returns the view it added.
            return arg0 == arg1;
        }
    }
}
