/*
 * Binds a grid of downloaded and downloading programs, each cell with an image, a name, an
 * optional edit icon and a RoundProgressBar. convert works out the bar's state from the file size
 * on disk against the program size, falling back to a size stored in DownLoadDB when the program
 * size is 0. setDownloadError, updateProgress and setProgress update one cell in place: they find
 * the item by video id and touch only cells currently visible in mCommonGrid, without a full
 * redraw. Edit taps and pause/resume taps go to OnChannelItemEditListener.
 */
package com.mimelor.listenxiaoyustory.adapter;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.commontool.util.DensityUtil;
import com.common.commontool.util.FileUtils;
import com.mimelor.listenxiaoyustory.R;
import com.mimelor.listenxiaoyustory.common.Constants;
import com.mimelor.listenxiaoyustory.datas.ProgramInfoData;
import com.mimelor.listenxiaoyustory.localdb.DownLoadDB;
import com.mimelor.listenxiaoyustory.util.CommonUtil;
import com.mimelor.listenxiaoyustory.widget.RoundProgressBar;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.fresco.helper.Phoenix;

import java.util.List;

/**
 * @Type DownloadAdapter.java
 */
public class DownloadAdapter extends CommonAdapter<ProgramInfoData> implements Constants {
    private final static String TAG = "DownloadAdapter";
    private GridView mCommonGrid = null;
    private Context mContext = null;
    private RoundProgressBar mProgressBar = null;
    private ImageView editImageView = null;
    private boolean isDelete = false;
    /**
     * Holds the same list reference given to the base adapter. Id lookups search it, so a list
     * later swapped in through notifyNewData is not seen here.
     */
    private List<ProgramInfoData> videoDownloadInfoDataList = null;
    private OnChannelItemEditListener mOnChannelItemEditListener = null;
    private DownLoadDB mDownLoadDB = null;
    private long fileSize = 0L;

    public DownloadAdapter(GridView view, Context context, List<ProgramInfoData> programInfoDataList, boolean isDelete, @LayoutRes int layoutID) {
        super(context, programInfoDataList, layoutID);
        mCommonGrid = view;
        mContext = context;
        this.isDelete = isDelete;
        videoDownloadInfoDataList = programInfoDataList;
        if (null != programInfoDataList && programInfoDataList.size() > 0) {
            // The download database is opened only when the first item's media type is 1.
            // Otherwise mDownLoadDB stays null and convert skips the database fallback.
            if (programInfoDataList.get(0).getMediaType() == 1) {
                //存储音频专辑的数据库
                mDownLoadDB = new DownLoadDB(mContext, "AudioDownloads");
            }
        }

    }

    /**
     * 下载出错，更新状态
     *
     * @param info
     */
    public void setDownloadError(ProgramInfoData info) {
        // An id that is not found gives -1, which is below any first visible position, so the call
        // does nothing.
        int position = findProgramInfoDataById(info.getVideoId());
        if (position >= mCommonGrid.getFirstVisiblePosition() && position <= mCommonGrid.getLastVisiblePosition()) {
            // Grid children are indexed from the first visible cell. For example, position 7 with
            // first visible 4 is child 3.
            View view = mCommonGrid.getChildAt(position - mCommonGrid.getFirstVisiblePosition());
            RoundProgressBar progressBar = (RoundProgressBar) view.findViewById(R.id.roundProgressBar);
            progressBar.setError(true);
        }
    }

    public void setIsShowDelete(boolean isShowDelete) {
        isDelete = isShowDelete;
    }

    /**
     * Progress is file bytes on disk over the expected size. For example, 3,000,000 of 12,000,000
     * gives 100 × 3,000,000 / 12,000,000 = 25. Multiplying before dividing keeps whole percents in
     * long arithmetic.
     */
    public void updateProgress(ProgramInfoData info, boolean isPause) {

        int position = findProgramInfoDataById(info.getVideoId());
        if (position >= mCommonGrid.getFirstVisiblePosition() && position <= mCommonGrid.getLastVisiblePosition()) {
            View view = mCommonGrid.getChildAt(position - mCommonGrid.getFirstVisiblePosition());
            RoundProgressBar progressBar = (RoundProgressBar) view.findViewById(R.id.roundProgressBar);
            if (progressBar.getVisibility() == View.GONE) {
                progressBar.setVisibility(View.VISIBLE);
            }

            progressBar.setPause(isPause);
            long fileSize = FileUtils.judgeIsExistAndGetSize(info.getFilePath());
            if (info.getProgramSize() != 0) {
                int progress = (int) (100 * fileSize / info.getProgramSize());
                progressBar.setProgress(progress);
            } else {
                progressBar.setProgress(0);
            }

        }
    }

    /**
     * Shows a percentage worked out by the caller. A hidden bar is made visible first.
     */
    public void setProgress(ProgramInfoData info, int progress) {
        int position = findProgramInfoDataById(info.getVideoId());
        if (position >= mCommonGrid.getFirstVisiblePosition() && position <= mCommonGrid.getLastVisiblePosition()) {
            View view = mCommonGrid.getChildAt(position - mCommonGrid.getFirstVisiblePosition());
            RoundProgressBar progressBar = (RoundProgressBar) view.findViewById(R.id.roundProgressBar);
            if (progressBar.getVisibility() == View.GONE) {
                progressBar.setVisibility(View.VISIBLE);
            }
            progressBar.setProgress(progress);
        }
    }

    /**
     * Linear scan that returns the first index whose video id matches.
     */
    private int findProgramInfoDataById(int id) {
        for (int i = 0; i < videoDownloadInfoDataList.size(); i++) {
            if (videoDownloadInfoDataList.get(i).getVideoId() == id) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void convert(ViewHolder holder, final ProgramInfoData data, final int position) {
        FrameLayout downloadImageFrame = holder.getView(R.id.layout_download);
        downloadImageFrame.setVisibility(View.VISIBLE);
        // The field is overwritten on every bind, so it refers to the bar of the row bound most
        // recently.
        mProgressBar = (RoundProgressBar) holder.getView(R.id.roundProgressBar);

        SimpleDraweeView imageView = holder.getView(R.id.list_img);
        String url = data.getVideoImageUrl();
        // An empty URL is replaced by a fixed fallback address. Chinese characters and spaces are
        // then encoded before the image is loaded.
        if (null == url || TextUtils.isEmpty(url)) {
            url = "http://image.example:4444/test.jpg";
        }
        if (CommonUtil.isContainChinese(url)) {
            url = CommonUtil.charEncodeToUtf_8(url);
        }
        if (url.contains(" ")) {
            url = CommonUtil.spaceToUtf8(url);
        }
        // The image is requested at 90 × 80 dp, converted to pixels for this device.
        Phoenix.with(imageView).setWidth(DensityUtil.dpTopx(mContext, 90)).setHeight(DensityUtil.dpTopx(mContext, 80)).load(url);
        imageView.setTag(position);
        TextView textView = (TextView) holder.getView(R.id.name_textView);
        textView.setText(data.getVideoName());
        editImageView = (ImageView) holder.getView(R.id.img_edit);

        // Edit mode shows the edit icon. Its click listener captures this row's data and position.
        if (isDelete) //表示编辑状态
        {
            editImageView.setVisibility(View.VISIBLE);
            editImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mOnChannelItemEditListener != null) {
                        mOnChannelItemEditListener.onChannelItemEdit(view, data, position);
                    }
                }
            });
        } else { //非编辑状态
            editImageView.setVisibility(View.GONE);
        }

        Boolean isPause = false;
        // Any isPause value above 0 counts as paused.
        if (data.getIsPause() > 0) {
            isPause = true;
        } else {
            isPause = false;
        }
        mProgressBar.setPause(isPause);
        mProgressBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Rows with isFinish of -1 (failed) ignore pause/resume taps.
                if (mOnChannelItemEditListener != null && (data.getIsFinish() != -1)) {
                    mOnChannelItemEditListener.onDownloadPauseOrResume(view, position, data);
                }
            }
        });

        if (data.getFilePath() != null) {
            fileSize = FileUtils.judgeIsExistAndGetSize(data.getFilePath());
        }
        //没有下载文件
        if (fileSize == 0) {
            mProgressBar.setVisibility(View.VISIBLE);
            mProgressBar.setProgress(0);
        } else if (data.getIsFinish() == 1) { //已经下载完成
            mProgressBar.setVisibility(View.GONE);
        } else { // 正在下载或暂停，或者是下载失败,或者是未知状态
            if (data.getProgramSize() > 0) { //ProgramSize > 0时，用下载文件的大小/ProgramSize*100算出下载进度
                long programSize = data.getProgramSize();
                // A file at or past the expected size that has not failed counts as complete, so
                // the bar is hidden even if isFinish is not yet 1.
                if (fileSize >= programSize && data.getIsFinish() != -1) { //下载文件的大小>=programSize且没有下载失败
                    mProgressBar.setVisibility(View.GONE);
                } else {
                    mProgressBar.setVisibility(View.VISIBLE);
                    if (data.getIsFinish() == -1) {//下载出错,则按照下载错误显示
                        mProgressBar.setError(true);
                    } else {
                        // For example, 4,500,000 bytes of 9,000,000 gives 50.
                        int progress = (int) (100 * fileSize / programSize);
                        mProgressBar.setProgress(progress);
                    }
                }
            }//ProgramSize为0时，取数据库中保存的文件大小，如果 > 0,则按下载文件大小/该大小进行显示。
            else {
                //按已经下载的数据库进行算
                if (mDownLoadDB != null) {
                    // The size is taken from the record saved for this video id. The branch runs
                    // only when that value is positive and is then handled like the program-size
                    // case above.
                    long programSize = mDownLoadDB.getFileSizeById(data.getVideoId());
                    if (programSize > 0) {
                        if (fileSize >= programSize && data.getIsFinish() != -1) {
                            mProgressBar.setVisibility(View.GONE);
                        } else {
                            mProgressBar.setVisibility(View.VISIBLE);
                            if (data.getIsFinish() == -1) {
                                mProgressBar.setError(true);
                            } else {
                                int progress = (int) (100 * fileSize / programSize);
                                mProgressBar.setProgress(progress);
                            }
                        }
                    }
                }
            }
        }
    }

    public void setOnChannelItemEditListener(OnChannelItemEditListener l) {
        mOnChannelItemEditListener = l;
    }

    /**
     * onChannelItemEdit comes from the edit icon in edit mode, and onDownloadPauseOrResume from
     * the progress bar of any row that has not failed.
     */
    public interface OnChannelItemEditListener {
        void onChannelItemEdit(View view, ProgramInfoData info, int position);

        void onDownloadPauseOrResume(View view, int position, ProgramInfoData info);
    }
}
