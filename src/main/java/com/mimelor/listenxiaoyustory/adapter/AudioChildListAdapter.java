/*
 * Binds a list of programs to rows built from the expanded_child_item layout, and forwards taps on
 * each row's download and add icons to one registered listener. Each row shows a zero-padded order
 * number with the name, a formatted duration, a play count and audition and download state. Rows
 * with free 1 get disabled icons and a toast when tapped. Download state comes from mDownloadProId
 * and the AudioDownloads table in DownLoadDB. After setData, setCurrentPosition or setDownloadId,
 * the caller must notify the adapter before the list redraws with the new values.
 */
package com.mimelor.listenxiaoyustory.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.commontool.util.TimeUtil;
import com.common.commontool.widget.CustomToast;
import com.mimelor.listenxiaoyustory.R;
import com.mimelor.listenxiaoyustory.common.ServersParam;
import com.mimelor.listenxiaoyustory.datas.ProgramInfoData;
import com.mimelor.listenxiaoyustory.localdb.DownLoadDB;

import java.util.List;

/**
 *
 * Description : 节目列表适配器
 */
public class AudioChildListAdapter extends BaseAdapter {
    private Context mContext = null;
    private List<ProgramInfoData> mDataList = null;
    private LayoutInflater inflater = null;
    /**
     * Holds only the holder of the row bound most recently; getView overwrites it on every call,
     * so click handlers must not read it later.
     */
    private ViewHolder viewHolder = null;
    private OnAudioChildListClickListener mOnAudioListClickListener = null;
    /**
     * Shared by the download and add handlers of every row, so a tap on any icon blocks taps on
     * all icons for CLICK_TIME milliseconds.
     */
    private long mLastClickTime = 0;
    private static final int CLICK_TIME = 400;
    /**
     * Row whose name is drawn in red; it starts at 0, so the first row is highlighted until a
     * position is set.
     */
    private int mCurrentPosition = 0;
    private boolean mIsAdd = false;
    private DownLoadDB mDownloadDB = null;
    /**
     * Video id treated as downloaded even when DownLoadDB has no row for it yet.
     */
    private int mDownloadProId = 0;
    /**
     * Read once in the constructor; a later change in ServersParam does not reach this adapter.
     */
    private int mLoginWay = 1;
    private CustomToast mChildToast = null;

    /**
     * The context must outlive the adapter, since it supplies colours, strings, the toast and the
     * database for every bound row.
     */
    public AudioChildListAdapter(Context context, List<ProgramInfoData> dataList) {
        mContext = context;
        mDataList = dataList;
        mChildToast = new CustomToast(context);
        inflater = LayoutInflater.from(mContext);
        mLoginWay = ServersParam.getInstance().getLoginWay();
        if(mDownloadDB == null) {
            mDownloadDB = new DownLoadDB(mContext, "AudioDownloads");
        }
    }

    public void setCurrentPosition(int position) {
        mCurrentPosition = position;
    }

    /**
     * Replaces the list reference without copying it, so later changes the caller makes to that
     * list show up on the next redraw.
     */
    public void setData(List<ProgramInfoData> dataList, int position) {
        mDataList = dataList;
        mCurrentPosition = position;
    }

    public void setDownloadId(int proId) {
        mDownloadProId = proId;
    }

    @Override
    public int getCount() {
        if (mDataList == null) {
            return 0;
        } else {
            return mDataList.size();
        }
    }

    @Override
    public Object getItem(int position) {
        if (mDataList == null) {
            return null;
        } else {
            return mDataList.get(position);
        }
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated only when the list has no recycled view; otherwise the holder
        // stored in its tag is reused, so every view state below must be set in both branches.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.expanded_child_item, null);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.name_textview);
            viewHolder.listenerView = (TextView) convertView.findViewById(R.id.listener_textview);
            viewHolder.timeView = (TextView) convertView.findViewById(R.id.time_textview);
            viewHolder.addView = (ImageView) convertView.findViewById(R.id.add_imageview);
            viewHolder.downloadView = (ImageView) convertView.findViewById(R.id.download_imageview);
            viewHolder.auditionView = (TextView) convertView.findViewById(R.id.audition);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The item is captured at bind time and read later by the click handlers for the free
        // check, while the listener receives the item at the same position in the current list.
        final ProgramInfoData info = mDataList.get(position);
        final ProgramInfoData infoData = info;
        // The audition label shows only when free is 1 and isListener is 0; every other
        // combination hides it, which clears a recycled row.
        if (infoData.getFree() == 1) {
            if (infoData.getIsListener() == 0) {
                viewHolder.auditionView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.auditionView.setVisibility(View.GONE);
            }
        } else {
            viewHolder.auditionView.setVisibility(View.GONE);
        }
        // The add icon is set to the disabled image in both branches; only the download icon
        // depends on free.
        if (infoData.getFree() == 1) {
            viewHolder.downloadView.setImageResource(R.mipmap.button_download_disable);
            viewHolder.addView.setImageResource(R.mipmap.icon_add_disable);
        } else {
            viewHolder.addView.setImageResource(R.mipmap.icon_add_disable);
            // With login way not 1, an item counts as downloaded when its id equals mDownloadProId
            // or DownLoadDB has it; with login way 1, every item with free other than 1 shows the
            // plain download icon.
            if(mLoginWay!=1&&mDownloadDB != null) {
                if(infoData.getVideoId()==mDownloadProId){
                    viewHolder.downloadView.setImageResource(R.mipmap.button_downloaded);
                }else{
                    if(mDownloadDB.isExistById(infoData.getVideoId())) {
                        viewHolder.downloadView.setImageResource(R.mipmap.button_downloaded);
                    }else {
                        viewHolder.downloadView.setImageResource(R.mipmap.button_download);
                    }
                }
            }else {
                viewHolder.downloadView.setImageResource(R.mipmap.button_download);
            }
        }
        //显示编号，如果大于10，个位前加0；100，十位前加0,1000百位前加0
        String orderStr;
        // The padding width follows the total count, not the position, so all numbers line up:
        // with 150 items, position 4 becomes "005-", and with 9 items it becomes "5-".
        if (getCount() >= 1000){
            orderStr=String.format("%04d",position + 1)+"-";
        }else if (getCount() >= 100){
            orderStr=String.format("%03d",position + 1)+"-";
        }else if (getCount() >= 10){
            orderStr=String.format("%02d",position + 1)+"-";
        }else{
            orderStr=(position + 1)+"-";
        }
        viewHolder.nameView.setText(orderStr+infoData.getVideoName());
        //设置红色这条
        if (mCurrentPosition == position) {
            // Only the row equal to mCurrentPosition is red; every other row is reset to black,
            // which clears a recycled red row.
            viewHolder.nameView.setTextColor(mContext.getResources().getColor(R.color.red));
        } else {
            viewHolder.nameView.setTextColor(mContext.getResources().getColor(R.color.text_black));
        }
        // A null, empty or "0" duration hides the time view.
        if (infoData.getDuration() == null || TextUtils.isEmpty(infoData.getDuration()) || infoData.getDuration().equals("0")) {
            viewHolder.timeView.setVisibility(View.GONE);
        } else {
            viewHolder.timeView.setVisibility(View.VISIBLE);
            // The duration is read as seconds; text that is not a whole number after trimming
            // makes parseLong throw NumberFormatException.
            long visualTime = Long.parseLong(infoData.getDuration().trim());
            viewHolder.timeView.setText(TimeUtil.secondToTimeFormat(visualTime));
        }
        int playCount = infoData.getPlayCount();
        String playCountStr = String.valueOf(playCount);
        // Counts above 99999 are shown in units of ten thousand with two decimals, in the default
        // locale: 123456 becomes "12.35" followed by the play_count string, while 99999 stays
        // "99999".
        if(playCount>99999){
            String playTenThousand=String.format("%.2f",playCount/10000.0);
            playCountStr=playTenThousand+mContext.getResources().getString(R.string.play_count);
        }
        viewHolder.listenerView.setText(playCountStr);

        // A new listener is set on each bind, so a recycled icon always reports its current
        // position.
        viewHolder.downloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (infoData.getFree() != 1) {
                    long time = System.currentTimeMillis();
                    // A tap counts only if more than 400 ms passed since the last accepted one:
                    // after an accepted tap at 1000, a tap at 1300 is ignored and the stamp stays
                    // 1000, so one at 1450 is accepted.
                    if ((time - mLastClickTime) > CLICK_TIME) {
                        mLastClickTime = time;
                        if (mOnAudioListClickListener != null) {
                            mOnAudioListClickListener.onChildDownloadClick(v, position, mDataList.get(position));
                        }

                    }
                } else {
                    mChildToast.ShowToast(R.string.pay_download);
                }
            }
        });

        // The add handler uses the same free check and the same debounce stamp as the download
        // handler.
        viewHolder.addView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (infoData.getFree() != 1) {
                    long time = System.currentTimeMillis();
                    if ((time - mLastClickTime) > CLICK_TIME) {
                        mLastClickTime = time;
                        if (mOnAudioListClickListener != null) {
                            mOnAudioListClickListener.onChildAddClick(v, position, mDataList.get(position));
                        }
                    }
                } else {
                    mChildToast.ShowToast(R.string.pay_add);
                }
            }
        });
        return convertView;
    }

    public void setOnAudioChildListClickListener(OnAudioChildListClickListener onAudioListClickListener) {
        this.mOnAudioListClickListener = onAudioListClickListener;
    }

    /**
     * Caches the row's views so that findViewById runs only when a row is inflated.
     */
    private class ViewHolder {
        TextView nameView = null;
        TextView timeView = null;
        TextView listenerView = null;
        ImageView addView = null;
        ImageView downloadView = null;
        ImageView spareImageView = null;
        TextView auditionView = null;
    }

    /**
     * Implemented by the screen that owns the list; both methods get the tapped view, its position
     * and the item at that position.
     */
    public interface OnAudioChildListClickListener {
        void onChildDownloadClick(View view, int position, ProgramInfoData info);

        void onChildAddClick(View view, int position, ProgramInfoData info);
    }

}
