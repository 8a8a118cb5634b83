/*
 * A bottom popup for choosing a stop-playback timer from five sections on a CustomSeekbar. The
 * constructor sizes it full-width at a quarter of the screen height, loads the section labels and
 * moves the seek bar to a section derived from the stored play time. Each touch response from the
 * seek bar saves the chosen duration and the absolute stop time through SettingUtil. The close
 * button and showTimeWindow both toggle the popup's visibility.
 */
package com.mimelor.listenxiaoyustory.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.common.commontool.util.ScreenUtils;
import com.mimelor.listenxiaoyustory.R;
import com.mimelor.listenxiaoyustory.common.Constants;
import com.mimelor.listenxiaoyustory.util.SettingUtil;

import java.util.ArrayList;

public class SetTimeWindow extends PopupWindow implements
        View.OnClickListener, Constants, CustomSeekbar.ResponseOnTouch {

    private  Context mContext = null;
    private View convertView = null;
    private View mParentView = null;
    private  CustomSeekbar mSetTimeSeekBar = null;
    private Button mCloseBtn = null;
    /**
     * Section labels; their order sets the section index that the seek bar reports to
     * onTouchResponse.
     */
    private  ArrayList<String> timeSections = new ArrayList<String>();

    public SetTimeWindow(Context context, View view) {
        mContext = context;
        mParentView = view;

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        convertView = inflater.inflate(R.layout.set_time_popupwindow, null);
        setContentView(convertView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // A quarter of the screen height, e.g. 480 px on a 1920 px screen.
        setHeight(ScreenUtils.getScreenHight(mContext) / 4);
        setFocusable(true); // 设置PopupWindow可获得焦点
        setOutsideTouchable(true); // 设置PopupWindow外部可触摸
        setBackgroundDrawable(new BitmapDrawable());
        setAnimationStyle(R.style.enterBottom);
        mSetTimeSeekBar = (CustomSeekbar) convertView.findViewById(R.id.set_time_SeekBar);
        mCloseBtn = (Button) convertView.findViewById(R.id.close_btn);
        initTimeData();

        mSetTimeSeekBar.setResponseOnTouch(this);

        mCloseBtn.setOnClickListener(this);

    }
    private void initTimeData(){
        timeSections.add(mContext.getResources().getString(
                R.string.timing_ten));
        timeSections.add(mContext.getResources().getString(
                R.string.timing_twenty));
        timeSections.add(mContext.getResources().getString(
                R.string.timing_thirty));
        timeSections.add(mContext.getResources().getString(
                R.string.timing_forty_five));
        timeSections.add(mContext.getResources().getString(
                R.string.timing_sixty));
        // The labels have to be loaded into the seek bar before setProgress below picks a section.
        mSetTimeSeekBar.initData(timeSections);
        mSetTimeSeekBar.setTouch(true);

        long endTime = SettingUtil.getAudioPlayTime(mContext);
        // The stored time is in milliseconds; integer division gives whole minutes, and dividing
        // by 15 gives the section, e.g. 1,800,000 ms → 30 min → section 2.
        int sectionValue = (int) (Math.floor((endTime/1000/60) * 1.0));
        sectionValue = sectionValue/15;
        int progress = sectionValue;
        mSetTimeSeekBar.setProgress(progress);
    }
    /**
     * A toggle: it opens at the bottom of the parent view, or closes if already showing.
     */
    public void showTimeWindow(){
        if (isShowing()) {
            dismiss();
        }else{
            showAtLocation(mParentView, Gravity.BOTTOM, 0, 0);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.close_btn:
                // The close button lies inside the popup, so toggling here always dismisses it.
                showTimeWindow();
                break;

            default:
                break;
        }

    }
    @Override
    public void onTouchResponse(int who) {
        long time = SettingUtil.getSectionTime(who, true);
        SettingUtil.setAudioPlayTime(mContext, time);
        // A positive duration sets the stop moment to now plus the duration; anything else stores
        // 0 as the stop time.
        if (time > 0){
            SettingUtil.setAudioStopTime(mContext, System.currentTimeMillis() + time );
        }else{
            SettingUtil.setAudioStopTime(mContext, 0);
        }
    }
}
