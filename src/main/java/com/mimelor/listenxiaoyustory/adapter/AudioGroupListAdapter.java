/*
 * Binds a list of programs to rows built from the expanded_group_item layout, where an item of
 * type 1 shows a right arrow and other items show download, add and listening-status controls.
 * Taps on the arrow, download and add icons are debounced together and passed to one registered
 * listener. Items with free 1 get disabled icons and a toast instead of a callback. Download state
 * is taken from mDownloadProId and the AudioDownloads table in DownLoadDB. Setters only store
 * values, so the caller must notify the adapter for them to show.
 */
package com.mimelor.listenxiaoyustory.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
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
 * Description : 专辑列表适配器
 */
public class AudioGroupListAdapter extends BaseAdapter {
    private Context mContext = null;
    private List<ProgramInfoData> mDataList = null;
    private LayoutInflater inflater = null;
    /**
     * Overwritten by each getView call, so it refers only to the row bound last.
     */
    private ViewHolder viewHolder = null;
    private OnAudioGroupListClickListener mOnAudioListClickListener = null;
    private long mLastClickTime = 0;
    private static final int CLICK_TIME = 400;
    /**
     * Starts at -1, which matches no position, so no name is red until setCurrentPosition or
     * setData supplies one.
     */
    private int mCurrentPosition = -1;
    private DownLoadDB mDownloadDB = null;
    private int mDownloadProId = 0;
    private int mLoginWay = 1;
    private CustomToast mChildToast = null;

    /**
     * Login way is read here once, and the download table is opened for the adapter's whole life.
     */
    public AudioGroupListAdapter(Context context, List<ProgramInfoData> dataList) {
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
     * Keeps the caller's list reference and the highlighted row; nothing redraws until the adapter
     * is notified.
     */
    public void setData(List<ProgramInfoData> dataList, int position) {
        mDataList = dataList;
        mCurrentPosition = position;
    }

    /**
     * Lets an item whose download has just started or finished show as downloaded before
     * DownLoadDB lists it.
     */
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
        // Views are found only on inflation; a recycled row reuses the holder from its tag, so
        // every state below is set on each bind.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.expanded_group_item, null);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.name_textview);
            viewHolder.listenerView = (TextView) convertView.findViewById(R.id.listener_textview);
            viewHolder.timeView = (TextView) convertView.findViewById(R.id.time_textview);
            viewHolder.addView = (ImageView) convertView.findViewById(R.id.add_imageview);
            // The add icon's image from the layout is kept here so each bind can restore it after
            // a recycled row had the disabled image.
            viewHolder.addDefaultDrawable = viewHolder.addView.getDrawable();
            viewHolder.downloadView = (ImageView) convertView.findViewById(R.id.download_imageview);
            viewHolder.expandView = (ImageView) convertView.findViewById(R.id.expand_imageView);
            viewHolder.listenerStatusView = (TextView) convertView.findViewById(R.id.is_listener_text);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Captured for the click handlers' free check; the listener itself receives the item at
        // the same position in the current list.
        final ProgramInfoData infoData = mDataList.get(position);
        //显示编号，如果大于10，个位前加0；100，十位前加0,1000百位前加0
        String orderStr;
        // The padding width follows the list size: with 1200 items, position 7 becomes "0008-",
        // and with 12 items it becomes "08-".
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
            // The current row is red and every other row is set back to black, so recycled rows
            // lose an old highlight.
            viewHolder.nameView.setTextColor(mContext.getResources().getColor(R.color.red));
        } else {
            viewHolder.nameView.setTextColor(mContext.getResources().getColor(R.color.text_black));
        }
        // A null, empty or "0" duration hides the time view.
        if (infoData.getDuration() == null || TextUtils.isEmpty(infoData.getDuration()) || infoData.getDuration().equals("0")) {
            viewHolder.timeView.setVisibility(View.GONE);
        } else {
            viewHolder.timeView.setVisibility(View.VISIBLE);
            // The duration is taken as whole seconds; non-numeric text after trimming throws
            // NumberFormatException from parseLong.
            long visualTime = Long.parseLong(infoData.getDuration().trim());
            viewHolder.timeView.setText(TimeUtil.secondToTimeFormat(visualTime));
        }
        int playCount = infoData.getPlayCount();
        String playCountStr = String.valueOf(playCount);
        // Above 99999, the count is divided by ten thousand and rounded to two decimals: 250000
        // becomes "25.00" plus the play_count string.
        if(playCount>99999){
            String playTenThousand=String.format("%.2f",playCount/10000.0);
            playCountStr=playTenThousand+mContext.getResources().getString(R.string.play_count);
        }
        viewHolder.listenerView.setText(playCountStr);
        // Reset first, because only the free 1 branch below replaces this image.
        viewHolder.addView.setImageDrawable(viewHolder.addDefaultDrawable);
        // Type 1 rows swap the download icon for the arrow and never show the listening label; the
        // add icon stays visible in both kinds of row.
        if (infoData.getType() == 1) {
            viewHolder.downloadView.setVisibility(View.GONE);
            viewHolder.expandView.setVisibility(View.VISIBLE);
            viewHolder.expandView.setImageResource(R.mipmap.icon_arrow_right);
            viewHolder.listenerStatusView.setVisibility(View.GONE);
        } else {
            viewHolder.downloadView.setVisibility(View.VISIBLE);
            viewHolder.expandView.setVisibility(View.GONE);
            // The label shows only when free is 1 and isListener is exactly 0; an isListener of -1
            // or 1 hides it.
            if (infoData.getFree() == 1 && infoData.getIsListener() != -1) {
                if (infoData.getIsListener() == 0) {
                    viewHolder.listenerStatusView.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.listenerStatusView.setVisibility(View.GONE);
                }
            } else {
                viewHolder.listenerStatusView.setVisibility(View.GONE);
            }

            // Free 1 disables both icons; otherwise only the download icon varies and the add icon
            // keeps the default restored above.
            if (infoData.getFree() == 1) {
                viewHolder.downloadView.setImageResource(R.mipmap.button_download_disable);
                viewHolder.addView.setImageResource(R.mipmap.icon_add_disable);
            } else {
                // With login way not 1, a match with mDownloadProId or a hit in DownLoadDB shows
                // the downloaded icon; login way 1 always gets the plain download icon.
                if (mLoginWay != 1 && mDownloadDB != null) {
                    if(infoData.getVideoId()==mDownloadProId){
                        viewHolder.downloadView.setImageResource(R.mipmap.button_downloaded);
                    } else{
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
        }

        // Bound on every row, even when the arrow is hidden, and checks no free flag; it shares
        // the debounce stamp with the other icons.
        viewHolder.expandView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long time = System.currentTimeMillis();
                // Taps less than 400 ms after the last accepted tap on any icon in this adapter
                // are dropped without updating the stamp.
                if ((time - mLastClickTime) > CLICK_TIME) {
                    mLastClickTime = time;
                    if (mOnAudioListClickListener != null) {
                        mOnAudioListClickListener.onExpandClick(v, position, mDataList.get(position));
                    }
                }
            }
        });

        // A fresh handler per bind keeps the captured position in step with a recycled row.
        viewHolder.downloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unpaid items (free 1) only show a toast; the listener is called only for the rest, and only
                // if set.
                if (infoData.getFree() != 1) {
                    long time = System.currentTimeMillis();
                    if ((time - mLastClickTime) > CLICK_TIME) {
                        mLastClickTime = time;
                        if (mOnAudioListClickListener != null) {
                            mOnAudioListClickListener.onGroupDownloadClick(v, position, mDataList.get(position));
                        }
                    }
                } else {
                    mChildToast.ShowToast(R.string.pay_download);
                }
            }
        });

        // Same free check and shared stamp as the download handler: a download tap at 2000 ms
        // blocks an add tap at 2300 ms.
        viewHolder.addView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (infoData.getFree() != 1) {
                    long time = System.currentTimeMillis();
                    if ((time - mLastClickTime) > CLICK_TIME) {
                        mLastClickTime = time;
                        if (mOnAudioListClickListener != null) {
                            mOnAudioListClickListener.onGroupAddClick(v, position, mDataList.get(position));
                        }

                    }
                } else {
                    mChildToast.ShowToast(R.string.pay_add);
                }
            }
        });

        return convertView;
    }

    public void setOnAudioGroupListClickListener(OnAudioGroupListClickListener onAudioListClickListener) {
        this.mOnAudioListClickListener = onAudioListClickListener;
    }

    /**
     * Caches the row's views and the add icon's image from the layout, all filled only on
     * inflation.
     */
    private class ViewHolder {
        TextView nameView = null;
        TextView timeView = null;
        TextView listenerView = null;
        ImageView addView = null;
        Drawable addDefaultDrawable = null;
        ImageView downloadView = null;
        ImageView expandView = null;
        TextView listenerStatusView = null;
    }

    /**
     * Lets the owning screen react to downloads, adds and expansion; each call carries the tapped
     * view, its position and that position's item.
     */
    public interface OnAudioGroupListClickListener {
        void onGroupDownloadClick(View view, int position, ProgramInfoData info);

        void onGroupAddClick(View view, int position, ProgramInfoData info);

        void onExpandClick(View view, int position, ProgramInfoData info);
    }

}
