/*
 * Binds the rows of an episode list: a sequence number, name, duration, download icon and a
 * playing indicator. The download icon depends on the mFree flag, the login way read at
 * construction, bulk and single "downloaded" flags set by callers, and finally a DownLoadDB lookup
 * by episode id. setPlayStatus picks the one row whose id matches; that row shows a VolumeView in
 * place of its number. Download taps go to OnDownloadClickListener together with the row's
 * SeriesList.
 */
package com.mimelor.listenxiaoyustory.adapter;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.commontool.util.TimeUtil;
import com.mimelor.listenxiaoyustory.R;
import com.mimelor.listenxiaoyustory.common.ServersParam;
import com.mimelor.listenxiaoyustory.datas.SeriesList;
import com.mimelor.listenxiaoyustory.localdb.DownLoadDB;
import com.mimelor.listenxiaoyustory.widget.VolumeView;

import java.util.List;

/**
 * @Type CompilationAdapter.java
 * @Desc 专辑类节目列表适配器
 */

public class CompilationAdapter extends CommonAdapter<SeriesList> {
    private Context mContext = null;
    private List<SeriesList> mDataList = null;
    private OnDownloadClickListener mDownloadListener = null;
    private boolean mIsAllDownload = false;
    private boolean mIsDownload = false;
    private int mProId = 0;
    private DownLoadDB mDownloadDB = null;
    private int mCurrentPlayId = 0;
    private boolean mIsPlaying = false;
    private int mLoginWay = 1;
    /**
     * When this is 1, the per-episode audition label is used and the download icon is always the
     * disabled one. Any other value takes the download-state path.
     */
    private int mFree = 0;

    public CompilationAdapter(Context context, List<SeriesList> dataList, @LayoutRes int layoutId,int isFree) {
        super(context, dataList, layoutId);
        mContext = context;
        mDataList = dataList;
        mFree = isFree;

        if (mDownloadDB == null) {
            // Uses the same "AudioDownloads" store that DownloadAdapter opens for audio items, so
            // episodes stored there show as downloaded.
            mDownloadDB = new DownLoadDB(mContext, "AudioDownloads");
        }
        // The login way is read once. A later change is not seen by this adapter instance.
        mLoginWay = ServersParam.getInstance().getLoginWay();
    }

    public void setData(List<SeriesList> dataList, int isFree) {
        mDataList = dataList;
        mFree = isFree;
    }

    public void setIsAllDownload(boolean isAllDownload) {
        mIsAllDownload = isAllDownload;
        this.notifyDataSetChanged();
    }

    /**
     * No notifyDataSetChanged here. The new play state appears only when rows are next rebound.
     */
    public void setPlayStatus(int playId, boolean isPlaying) {
        mCurrentPlayId = playId;
        mIsPlaying = isPlaying;
    }

    /**
     * Marks one episode id as downloaded at once, without waiting for the database lookup in
     * convert.
     */
    public void setIsSingleDownload(int proId, boolean isDownload) {
        mIsDownload = isDownload;
        mProId = proId;
        this.notifyDataSetChanged();
    }

    public interface OnDownloadClickListener {
        void onDownloadClick(View view, SeriesList SeriesData);
    }

    @Override
    public void convert(ViewHolder holder, final SeriesList series, int position) {
        TextView order_number = holder.getView(R.id.tv_num);
        TextView name = holder.getView(R.id.tv_name);
        TextView totalTime = holder.getView(R.id.tv_total_time);
        final ImageView download = holder.getView(R.id.iv_download);
        VolumeView playView = holder.getView(R.id.iv_compilation_play_view);
        LinearLayout downLayout = holder.getView(R.id.layout_download);
        TextView audition = holder.getView(R.id.audition);
        if (mFree != 1){
            audition.setVisibility(View.GONE);
            // Login ways other than 0 and 5 always get the plain download icon; neither flag nor
            // the database is consulted.
            if (mLoginWay != 0 && mLoginWay != 5) {
                download.setImageResource(R.mipmap.button_download);
            } else {
                // Priority is bulk flag first, then the single-id flag, then the database record
                // for this id.
                if (mIsAllDownload) {
                    download.setImageResource(R.mipmap.button_downloaded);
                } else {
                    if (mDownloadDB != null) {
                        if (mProId == series.getId() && mIsDownload) {
                            download.setImageResource(R.mipmap.button_downloaded);
                        } else {
                            if (mDownloadDB.isExistById(series.getId())) {
                                download.setImageResource(R.mipmap.button_downloaded);
                            } else {
                                download.setImageResource(R.mipmap.button_download);
                            }
                        }
                    }else {
                        download.setImageResource(R.mipmap.button_download);
                    }
                }
            }
        }else {//付费节目，免费试听
            // An isListener value of 0 shows the audition label; any other value hides it.
            if (series.getIsListener() == 0){
                audition.setVisibility(View.VISIBLE);
            }else {
                audition.setVisibility(View.GONE);
            }
            download.setImageResource(R.mipmap.button_download_disable);
        }

        // The zero padding width follows the total row count. For example, with 150 rows the
        // number "7" becomes "007", and with 12 rows it becomes "07". The trimmed number must
        // parse as an int, or parseInt throws.
        if (series.getNumber() != null && !series.getNumber().equals("null") && !TextUtils.isEmpty(series.getNumber())) {
            if (getCount() >= 1000) {
                order_number.setText(String.format("%04d", Integer.parseInt(series.getNumber().trim())));
            } else if (getCount() >= 100) {
                order_number.setText(String.format("%03d", Integer.parseInt(series.getNumber().trim())));
            } else if (getCount() >= 10) {
                order_number.setText(String.format("%02d", Integer.parseInt(series.getNumber().trim())));
            } else {
                order_number.setText(series.getNumber());
            }
        } else {
            // A non-null number reaching this point is empty or the literal "null" and is shown as
            // is. Only a null number falls back to position + 1, so position 0 shows "1".
            if (series.getNumber() != null) {
                order_number.setText(series.getNumber());
            }else {
                order_number.setText(position + 1 + "");
            }
        }
        name.setText(series.getName());
        // The duration is parsed as seconds with Long.parseLong. An empty value or "0" hides the
        // time view.
        if (series.getDuration() != null && !TextUtils.isEmpty(series.getDuration()) && !series.getDuration().equals("0")) {
            totalTime.setVisibility(View.VISIBLE);
            totalTime.setText(TimeUtil.secondToTimeFormat(Long.parseLong(series.getDuration())));
        } else {
            totalTime.setVisibility(View.GONE);
        }

        // The listener is set on every bind so a reused row reports its current series, not the
        // one it was first built for.
        downLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDownloadListener != null) {
                    mDownloadListener.onDownloadClick(v, series);
                }
            }
        });

        // Only the row matching mCurrentPlayId swaps its number for the VolumeView, which is
        // passed the playing flag. All other rows restore the number and hide the view.
        if (mCurrentPlayId == series.getId()&& mIsPlaying) {
            order_number.setVisibility(View.GONE);
            playView.setVisibility(View.VISIBLE);
            playView.updatePlayStatus(true);
        } else if (mCurrentPlayId == series.getId()&& !mIsPlaying) {
            order_number.setVisibility(View.GONE);
            playView.setVisibility(View.VISIBLE);
            playView.updatePlayStatus(false);
        } else {
            order_number.setVisibility(View.VISIBLE);
            playView.setVisibility(View.GONE);
            playView.updatePlayStatus(false);
        }
    }

    public void setOnDownloadClickListener(OnDownloadClickListener onClickListener)
    {
        mDownloadListener = onClickListener;
    }
}
