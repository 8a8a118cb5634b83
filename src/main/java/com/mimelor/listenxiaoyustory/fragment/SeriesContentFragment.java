/*
 * Shows a series' episodes in a pull-to-refresh grid and handles play-all, single-episode play,
 * collection toggling and single or bulk downloads. initFragmentData has to run before initView
 * and initData, because both read the stored program, detail and episode data and skip their work
 * without it. getProgramInfoData turns each episode into a ProgramInfoData. Lists of these records
 * are stored in the ProApplication singleton as the play group before the host starts the audio
 * service. The fragment casts its host to PaySeriesActivity for playback, data refreshes and the
 * play-screen flag.
 */
package com.mimelor.listenxiaoyustory.fragment;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.common.commontool.permisssion.IPermissionListener;
import com.common.commontool.permisssion.IRationaleListener;
import com.common.commontool.permisssion.PermissionActivity;
import com.common.commontool.permisssion.PermissionDialog;
import com.common.commontool.permisssion.PermissionRequest;
import com.common.commontool.util.NetworkUtil;
import com.common.commontool.util.StringUtil;
import com.common.commontool.widget.CustomToast;
import com.mimelor.listenxiaoyustory.ProApplication;
import com.mimelor.listenxiaoyustory.R;
import com.mimelor.listenxiaoyustory.activity.AudioPlayerActivity;
import com.mimelor.listenxiaoyustory.activity.PaySeriesActivity;
import com.mimelor.listenxiaoyustory.adapter.CompilationAdapter;
import com.mimelor.listenxiaoyustory.datas.Charge;
import com.mimelor.listenxiaoyustory.datas.DetailInfoDatas;
import com.mimelor.listenxiaoyustory.datas.Mediacontents;
import com.mimelor.listenxiaoyustory.datas.ProgramInfoData;
import com.mimelor.listenxiaoyustory.datas.SeriesList;
import com.mimelor.listenxiaoyustory.download.DownloadUtils;
import com.mimelor.listenxiaoyustory.localdb.CollectionDB;
import com.mimelor.listenxiaoyustory.localdb.DownLoadDB;
import com.mimelor.listenxiaoyustory.localdb.IndexDB;
import com.mimelor.listenxiaoyustory.service.ServiceValid;
import com.mimelor.listenxiaoyustory.tools.MsgEventBus;
import com.mimelor.listenxiaoyustory.util.CommonUtil;
import com.mimelor.listenxiaoyustory.util.MobclickUtil;
import com.mimelor.listenxiaoyustory.util.SettingUtil;
import com.mimelor.listenxiaoyustory.widget.VolumeView;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * @class describe 所有剧集
 */
public class SeriesContentFragment extends BaseFragment implements
    View.OnClickListener, AdapterView.OnItemClickListener,
    CompilationAdapter.OnDownloadClickListener {

  public static final String TAG = SeriesContentFragment.class.getSimpleName();

  private RelativeLayout mPlayAllLayout = null;

  private ImageView mPlayAllIv = null;

  private ImageView mCollectionIv = null;

  private ImageView mDownloadAllIv = null;

  private PullToRefreshGridView mRefreshGridView = null;

  private CompilationAdapter compilationAdapter = null;

  private List<SeriesList> mSeriesList = null;

  private DetailInfoDatas mDetailInfoDatas = null;

  private ProgramInfoData mProgramInfoData = null;

  /**
   * Last play state reported through setIsPlayStaus; enterPlayActivity reads it to tell the player
   * whether the tapped episode is already playing.
   */
  private boolean mIsPlaying = false;

  private boolean isClickPlayAll = false;

  /**
   * Tells the permission callback in singleRequest whether to download every episode or only
   * mCurrentDownloadData; downloadAll sets it and downloadSingleclick clears it.
   */
  private boolean isClickDownloadAll = false;

  private int mTotalNum = 0;

  public static final String INIT_TYPE_KEY = "initTypeKey";

  private static final int PAGE_NUMBER = 20;

  /**
   * Time in milliseconds of the last grid tap that was accepted, used by the CLICK_TIME check in
   * onItemClick.
   */
  private long mLastClictTime = 0;

  /**
   * Minimum gap in milliseconds between two accepted grid taps: a second tap 300 ms after the
   * first is ignored, while one 500 ms after is handled.
   */
  private static final int CLICK_TIME = 400;

  /**
   * 返回当前fragment显示界面view
   */
  public interface ContentFragmentCallBack {
    /**
     * Receives the grid when initData runs, so the host can reach the view this fragment fills.
     */
    void getContentFragmentView(PullToRefreshGridView gridView);
  }

  private ContentFragmentCallBack mCallBack = null;

  private CollectionDB mCollectionDB = null;

  private DownLoadDB mDownloadDB = null;

  /**
   * Episode queued for the next startDownload call; it is set before any permission request so the
   * granted callback knows what to fetch.
   */
  private SeriesList mCurrentDownloadData = null;

  public SeriesContentFragment() {
  }

  /**
   * Keeps the references as given. No view work happens here, so this may be called before the
   * view exists.
   */
  public void initFragmentData(DetailInfoDatas detailInfoDatas,
      List<SeriesList> seriesList, ProgramInfoData programInfoData) {
    mDetailInfoDatas = detailInfoDatas;
    mSeriesList = seriesList;
    mProgramInfoData = programInfoData;
  }

  /**
   * Hands the grid to the callback and shows play-all only for free values 0 and 2. It then fills
   * the grid. With no program data the grid stays empty, but the item listener is still attached.
   */
  @Override
  protected final void initData() {
    super.initData();
    if (mCallBack != null) {
      mCallBack.getContentFragmentView(mRefreshGridView);
    }

    if (mProgramInfoData != null) {
      if (mProgramInfoData.getFree() == 0 || mProgramInfoData.getFree() == 2) {
        mPlayAllLayout.setVisibility(View.VISIBLE);
      } else {
        mPlayAllLayout.setVisibility(View.GONE);
      }
      refreshGridView();
    }
    mRefreshGridView.setOnItemClickListener(this);
  }

  private void showPlayAllLayout(int free) {
    if (free == 0 || free == 2) {
      mPlayAllLayout.setVisibility(View.VISIBLE);
    } else {
      mPlayAllLayout.setVisibility(View.GONE);
    }
  }

  /**
   * Looks up the header and grid views. With program data present, it marks the program with
   * parent-is-series 0 and opens the databases for its parent name. The collection icon then shows
   * whether the program's id is already stored.
   */
  @Override
  protected final void initView() {
    super.initView();
    mPlayAllLayout = (RelativeLayout) rootView
        .findViewById(R.id.ll_compilation_play);
    mPlayAllIv = (ImageView) rootView
        .findViewById(R.id.iv_compilation_play_all);
    mCollectionIv = (ImageView) rootView
        .findViewById(R.id.iv_collection_compilation);
    mDownloadAllIv = (ImageView) rootView.findViewById(R.id.iv_download_all);
    mRefreshGridView = (PullToRefreshGridView) rootView
        .findViewById(R.id.series_refresh_gridView);

    if (mProgramInfoData != null) {
      mProgramInfoData.setParentIsSeries(0);
      initDB(mProgramInfoData.getParentName());
    }

    if (null != mCollectionDB) {
      if (mCollectionDB.isExistById(mProgramInfoData.getVideoId())) {
        mCollectionIv.setImageResource(R.mipmap.icon_download_collect);
      } else {
        mCollectionIv.setImageResource(R.mipmap.icon_collect_normal);
      }
    }
  }

  @Override
  protected final void initListener() {
    super.initListener();
    mPlayAllIv.setOnClickListener(this);
    mCollectionIv.setOnClickListener(this);
    mDownloadAllIv.setOnClickListener(this);
  }

  @Override
  protected final int getLayoutId() {
    return R.layout.fragment_content;
  }

  public void setContentFragmentCallBack(ContentFragmentCallBack callBack) {
    mCallBack = callBack;
  }

  /**
   * The collection table name is a fixed prefix joined with the user id read from IndexDB, so
   * collections are kept per user; downloads use one table shared by all users.
   */
  private void initDB(String parentName) {
    String userId = new IndexDB(getActivity())
        .queryBykey("userId");
    if (getResources().getString(R.string.story).equals(parentName)) {
      mCollectionDB = new CollectionDB(getActivity(), "StoryCollection"
          + userId);
      mDownloadDB = new DownLoadDB(getActivity(),
          "AudioDownloads");
    } else {
      mCollectionDB = new CollectionDB(getActivity(), "StoryCollection"
          + userId);
      mDownloadDB = new DownLoadDB(getActivity(),
          "AudioDownloads");
    }
  }

  /**
   * Handles the three header buttons, each followed by an analytics event. The collection and
   * download paths return early, without logging, when CommonUtil.isOnLine fails.
   */
  @Override
  public void onClick(View arg0) {
    switch (arg0.getId()) {
      case R.id.iv_compilation_play_all:
        if (NetworkUtil.checkNetState(getActivity())) {
          playAllProgram();
        } else {
          toast.ShowToast(R.string.network_invalid);
        }
        MobclickUtil.addMobclick(
            getActivity(),
            "story_series_play_all_event_id",
            getResources().getString(R.string.series_ui),
            getResources().getString(R.string.play_all));
        break;
      case R.id.iv_collection_compilation:
        if (!CommonUtil.isOnLine(getActivity(), getActivity())) {
          return;
        }
        // Opens the databases on first use if initView did not.
        if (mCollectionDB == null) {
          initDB(mProgramInfoData.getParentName());
        }

        // Toggles collection: an id already stored is deleted; otherwise the whole program record
        // is inserted. The icon and toast follow the new state.
        if (mCollectionDB.isExistById(mProgramInfoData.getVideoId())) {
          mCollectionDB.deleteDataById(mProgramInfoData.getVideoId());
          mCollectionIv.setImageResource(R.mipmap.icon_collect_normal);
          toast.ShowToast(getResources().getString(
              R.string.cancel_collection));
        } else {
          mCollectionIv.setImageResource(R.mipmap.icon_download_collect);
          mCollectionDB.insertDatas(mProgramInfoData);
          toast.ShowToast(getResources().getString(
              R.string.collection_success));
        }
        MobclickUtil.addMobclick(
            getActivity(),
            "story_series_collection_all_event_id",
            getResources().getString(R.string.series_ui),
            getResources().getString(
                R.string.collection));
        break;
      case R.id.iv_download_all:
        if (!CommonUtil.isOnLine(getActivity(), getActivity())) {
          return;
        }

        if (mDownloadDB == null) {
          initDB(mProgramInfoData.getParentName());
        }

        // Bulk download is refused for free value 1; otherwise it runs only if
        // SettingUtil.isAllowAccess allows it.
        if (mProgramInfoData.getFree() == 1) {
          CustomToast.getInstance(getActivity()).ShowToast(R.string.pay_download);
        }else {
          if (SettingUtil.isAllowAccess(getActivity())) {
            downloadAll();
          }
        }

        MobclickUtil.addMobclick(
            getActivity(),
            "story_series_download_all_event_id",
            getResources().getString(R.string.series_ui),
            getResources().getString(
                R.string.download_all));
        break;
      default:
        break;
    }
  }

  /**
   * Builds a play group of every episode, points both the group and child positions at 0, and
   * stores the group in the application. It then starts the host's audio service, posts the start
   * event and asks the host to play all. It does nothing for a null or empty list.
   */
  private void playAllProgram() {
    if (null == mSeriesList || mSeriesList.size() <= 0) {
      return;
    }
    // isClickPlayAll is set while play-all builds the group and is cleared once it is done.
    if (!isClickPlayAll) {
      isClickPlayAll = true;
      List<ProgramInfoData> groupList = new ArrayList<ProgramInfoData>();

      for (int i = 0; i < mSeriesList.size(); i++) {
        ProgramInfoData infoData = getProgramInfoData(mSeriesList.get(i));
        if (infoData != null) {
          groupList.add(infoData);
        }
      }

      if (groupList.size() > 0) {
        ProApplication application = ProApplication.getInstance();
        application.setCurrentGroupPlayerPosition(0);
        application.setCurrentPlayerPosition(0);
        application.setGroupDataList(groupList);
        // The application's child data map is dropped once it holds more than 100 entries: 101
        // entries clear it, 100 keep it.
        if (application.getChildDataListMap() != null
            && application.getChildDataListMap().size() > 100) {
          application.setChildDataListMap(null);
        }

        ((PaySeriesActivity) getContext()).startAudioPlayService();
        EventBus.getDefault().post(new MsgEventBus("startAudioPlayerService"));
        ((PaySeriesActivity) getContext()).playAll();
      }
      isClickPlayAll = false;
    }
  }

  /**
   * Builds a playable record for one episode. Parent and compilation fields come from the series
   * program and episode fields from seriesList; type 2 and parent-is-series 1 are set on every
   * record. Returns null only for a null episode.
   */
  private ProgramInfoData getProgramInfoData(SeriesList seriesList) {
    if (null == seriesList) {
      return null;
    }
    ProgramInfoData infoData = new ProgramInfoData();
    infoData.setParentId(mProgramInfoData.getParentId());
    infoData.setParentName(mProgramInfoData.getParentName());
    infoData.setParentImageUrl(mProgramInfoData.getParentImageUrl());
    infoData.setVideoId(seriesList.getId());
    infoData.setVideoName(seriesList.getName());
    // An episode without its own image takes the series program's image.
    if (StringUtil.isNull(seriesList.getImage())) {
      infoData.setVideoImageUrl(mProgramInfoData.getVideoImageUrl());
    } else {
      infoData.setVideoImageUrl(seriesList.getImage());
    }
    infoData.setCompilationId(mProgramInfoData.getVideoId());
    infoData.setCompilationName(mProgramInfoData.getVideoName());
    infoData.setCompilationImage(mProgramInfoData.getVideoImageUrl());
    infoData.setRecommendImgUrl(mProgramInfoData.getRecommendImgUrl());
    infoData.setType(2);
    infoData.setParentIsSeries(1);
    infoData.setMediaType(seriesList.getMediaType());
    infoData.setTerminalStateUrl(seriesList.getTerminalStateUrl());
    infoData.setDuration(seriesList.getDuration());
    infoData.setPlayCount(seriesList.getPlaycount());
    infoData.setDetailUrl(mProgramInfoData.getDetailUrl());
    infoData.setLookatthetime(seriesList.getLookatthetime());
    infoData.setIsListener(seriesList.getIsListener());
    infoData.setManuscriptUrl(seriesList.getManuscriptUrl());

    // Price fields come from the first charge entry of the detail data when there is one,
    // otherwise from the series program.
    if (mDetailInfoDatas != null && mDetailInfoDatas.getCharge() != null
        && mDetailInfoDatas.getCharge().size() > 0) {
      infoData.setFree(mDetailInfoDatas.getCharge().get(0).getFree());
      infoData.setProductid(mDetailInfoDatas.getCharge().get(0).getProductid());
      infoData.setProductprice(mDetailInfoDatas.getCharge().get(0).getProductprice());
    } else if (mProgramInfoData != null) {
      infoData.setFree(mProgramInfoData.getFree());
      infoData.setProductid(mProgramInfoData.getProductid());
      infoData.setProductprice(mProgramInfoData.getProductprice());
    }

    // Takes the first media entry with a non-empty play URL as the download URL. The file goes
    // under the SD path in XiaoyuStoryApp/Download, named after the episode: episode "Moon"
    // becomes .../XiaoyuStoryApp/Download/Moon.mp3. With no such entry, neither field is set.
    List<Mediacontents> mediacontentList = seriesList.getMediacontents();
    if (mediacontentList != null && mediacontentList.size() > 0) {
      for (int i = 0; i < mediacontentList.size(); i++) {
        if (!StringUtil.isNull(mediacontentList.get(i).getPlayurl())) {
          infoData.setDownloadUrl(mediacontentList.get(i).getPlayurl());
          infoData.setFilePath(CommonUtil.getSDPath() + "/XiaoyuStoryApp/Download/"
              + infoData.getVideoName() + ".mp3");
          break;
        }
      }
    }
    return infoData;
  }

  /**
   * Refreshes the grid each time the fragment is shown again, so it uses the current list and free
   * value.
   */
  @Override
  public void onHiddenChanged(boolean hidden) {
    super.onHiddenChanged(hidden);
    if (!hidden) {
      refreshGridView();
    }
  }

  /**
   * Needs detail data to do anything. The first call creates the adapter with the current free
   * value, attaches it with this fragment as download listener, and asks the host to refresh its
   * audio service. Later calls pass the list and free value to the existing adapter and redraw.
   */
  private void refreshGridView() {
    if (null == mDetailInfoDatas) {
      return;
    }

    if (null == compilationAdapter) {
      compilationAdapter = new CompilationAdapter(getActivity(), mSeriesList,
          R.layout.series_item,
          mProgramInfoData.getFree());
      mRefreshGridView.setAdapter(compilationAdapter);
      compilationAdapter.setOnDownloadClickListener(this);
      ((PaySeriesActivity) getContext()).refreshAudioService();
    } else {
      compilationAdapter.setData(mSeriesList, mProgramInfoData.getFree());
      compilationAdapter.notifyDataSetChanged();
    }
  }

  /**
   * Free values 0 and 2 open any tapped episode. Value 1 opens only episodes whose isListener is 0
   * and shows the pay toast for the rest. Any other value does nothing.
   */
  @Override
  public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
    long currentClickTime = System.currentTimeMillis();

    if (currentClickTime - mLastClictTime < CLICK_TIME) {
      return;
    } else {
      mLastClictTime = currentClickTime;
    }

    if (mProgramInfoData.getFree() == 2
        || mProgramInfoData.getFree() == 0) {
      enterPlayActivity(mSeriesList, mSeriesList.get(arg2), arg2);
    } else if (mProgramInfoData.getFree() == 1) {
      if (mSeriesList.get(arg2).getIsListener() == 0) {
        enterPlayActivity(mSeriesList, mSeriesList.get(arg2), arg2);
      } else {
        toast.ShowToast(R.string.pay_listener);
      }
    }
  }

  /**
   * Per-item download button from the adapter. It needs the online check and is refused for free
   * value 1; otherwise it passes SettingUtil.isAllowAccess before reaching downloadSingleclick.
   */
  @Override
  public void onDownloadClick(View view, SeriesList seriesList) {
    if (!CommonUtil.isOnLine(getActivity(), getActivity())) {
      return;
    }
    if (mProgramInfoData.getFree() == 1) {
      toast.ShowToast(R.string.pay_download);
    }else {
      if (SettingUtil.isAllowAccess(getActivity())) {
        downloadSingleclick(seriesList);
      }
    }
  }

  /**
   * Sets the bulk flag first, so the permission callback takes the bulk path. From API 23 the
   * storage permission is requested and the download starts in its callback; below that it starts
   * at once.
   */
  private void downloadAll() {
    isClickDownloadAll = true;
    if (mDownloadDB == null) {
      mDownloadDB = new DownLoadDB(getActivity(),
          "AudioDownloads");
    }

    if (Build.VERSION.SDK_INT >= 23) {
      singleRequest();
    } else {
      startDownloadAll();
    }
  }

  /**
   * Walks every episode: each one already in the download table gets the exists toast, and the
   * rest start one by one through mCurrentDownloadData. The adapter is then marked as
   * all-downloading. With five episodes of which two are stored, two toasts and three downloads
   * follow. A null or empty list does nothing.
   */
  private void startDownloadAll() {
    int seriesId;
    if (mSeriesList != null && mSeriesList.size() > 0) {
      for (int i = 0; i < mSeriesList.size(); i++) {
        seriesId = mSeriesList.get(i).getId();
        if (mDownloadDB.isExistById(seriesId)) {
          toast.ShowToast(R.string.download_exist);
        } else {
          mCurrentDownloadData = mSeriesList.get(i);
          startDownload();
        }
      }
      setDownloadall();
    }
  }

  /**
   * An episode already stored only gets a toast. Otherwise it is queued, bulk mode is cleared, and
   * the download starts directly or, from API 23, after the permission request. The adapter marks
   * the item as downloading straight away, before any permission result arrives.
   */
  public void downloadSingleclick(SeriesList seriesList) {
    if (mDownloadDB == null) {
      mDownloadDB = new DownLoadDB(getActivity(),
          "AudioDownloads");
    }

    if (mDownloadDB.isExistById(seriesList.getId())) {
      toast.ShowToast(R.string.download_exist);
    } else {
      mCurrentDownloadData = seriesList;
      isClickDownloadAll = false;
      if (Build.VERSION.SDK_INT >= 23) {
        singleRequest();
      } else {
        startDownload();
      }
      setDownloadSingle(mCurrentDownloadData.getId());
    }
  }

  /**
   * Converts the queued episode and records it in the download table. It then shows the success
   * toast and hands the record to DownloadUtils, so the table entry exists before the transfer
   * starts.
   */
  private void startDownload() {
    ProgramInfoData seriesList = getProgramInfoData(mCurrentDownloadData);
    mDownloadDB.insertDatas(seriesList);
    toast.ShowToast(R.string.download_success);
    DownloadUtils.startDownload(getActivity(), seriesList);
  }

  /**
   * Requests WRITE_EXTERNAL_STORAGE through PermissionRequest. The rationale hook shows a
   * PermissionDialog whose cancel reports denial to the permission activity. On grant, the bulk
   * flag picks the path and is cleared before a bulk run; on denial only a toast is shown.
   */
  private void singleRequest() {
    PermissionRequest.with(getActivity()).rationale(new IRationaleListener() {
      @Override
      public void OnRationale(final PermissionActivity activity) {
        PermissionDialog imf = new PermissionDialog(activity);
        imf.setFocusDir(PermissionDialog.FOCUS_DIR.FOCUS_YES);
        imf.show();
        imf.setOnCancelListener(new PermissionDialog.OnCancelListener() {
          @Override
          public void onCancel() {
            activity.permissionsDenied();
          }
        });
      }
    }).permission("android.permission.WRITE_EXTERNAL_STORAGE")
        .request(new IPermissionListener() {
          @Override
          public void onPermissionsGranted() {
            if (isClickDownloadAll) {
              isClickDownloadAll = false;
              startDownloadAll();
            } else {
              startDownload();
            }
          }

          @Override
          public void onPermissionsDenied() {
            toast.ShowToast(R.string.permission_message_permission_failed);
          }
        });
  }

  /**
   * This and setDownloadSingle need the adapter that refreshGridView creates.
   */
  private void setDownloadall() {
    compilationAdapter.setIsAllDownload(true);
  }

  private void setDownloadSingle(int seriesListId) {
    compilationAdapter.setIsSingleDownload(seriesListId, true);
  }

  /**
   * Reapplies play-all visibility from the program's current free value and refreshes the grid.
   */
  public void setPayed() {
    showPlayAllLayout(mProgramInfoData.getFree());
    refreshGridView();
  }

  /**
   * Stores the reported state, has the adapter mark the playing episode and redraw, then redraws
   * that item's animation. A null program clears the mark by passing id 0 with false.
   */
  public void setIsPlayStaus(boolean isPlay, ProgramInfoData programInfoData) {
    if (programInfoData != null) {
      mIsPlaying = isPlay;
      compilationAdapter.setPlayStatus(programInfoData.getVideoId(), isPlay);
      compilationAdapter.notifyDataSetChanged();
      updatePlayAnim(programInfoData.getVideoId());
    } else {
      mIsPlaying = false;
      compilationAdapter.setPlayStatus(0, false);
      compilationAdapter.notifyDataSetChanged();
    }
  }

  /**
   * Finds the episode's position by id and redraws its VolumeView only when it lies between the
   * grid's first and last visible positions. The child index is the position minus the first
   * visible one: position 12 with first visible 10 is child 2.
   */
  private void updatePlayAnim(int seriesId) {
    int position = -1;
    if (mSeriesList != null && mSeriesList.size() > 0) {
      for (int i = 0; i < mSeriesList.size(); i++) {
        if (mSeriesList.get(i).getId() == seriesId) {
          position = i;
          break;
        }
      }

      if (position == -1) {
        return;
      }

      if (position >= ((GridView) mRefreshGridView.getRefreshableView())
          .getFirstVisiblePosition()
          && position <= ((GridView) mRefreshGridView.getRefreshableView())
          .getLastVisiblePosition()) {
        View itemView = null;
        int offset = ((GridView) mRefreshGridView.getRefreshableView())
            .getFirstVisiblePosition();
        itemView = ((GridView) mRefreshGridView.getRefreshableView()).getChildAt(position
            - offset);
        VolumeView mVolumeView = (VolumeView) itemView
            .findViewById(R.id.iv_compilation_play_view);
        mVolumeView.postInvalidate();
      }
    }
  }

  /**
   * Status 1 opens the first episode whose isListener is 0, or shows the not-free toast when there
   * is none. Any other status opens the first episode.
   */
  public void freeListener(int status) {
    if (status == 1) {
      int position = getFirstFreeProgramPosition();
      if (position == -1) {
        CustomToast.getInstance(getActivity()).ShowToast(
            R.string.not_free_listener);
        return;
      }
      enterPlayActivity(mSeriesList, mSeriesList.get(position), position);
    } else {
      enterPlayActivity(mSeriesList, mSeriesList.get(0), 0);
    }
  }

  /**
   * 获取可免费试听的第一个位置
   *
   * @return -1表示不存在 大于等于0表示存在
   */
  private int getFirstFreeProgramPosition() {
    if (mSeriesList != null && mSeriesList.size() > 0) {
      for (int i = 0; i < mSeriesList.size(); i++) {
        if (mSeriesList.get(i).getIsListener() == 0) {
          return i;
        }
      }
    }
    return -1;
  }

  /**
   * Returns when the list is null or the position is past its end. enterToPley is true only when
   * the audio service is running, the host's current item has the tapped episode's id and the last
   * reported state was playing. The method then starts the service, stores the play group at the
   * position and opens AudioPlayerActivity with request code 6, which onActivityResult checks.
   */
  public void enterPlayActivity(List<SeriesList> seriesLists, SeriesList seriesList, int position) {
    if (seriesLists == null || (seriesLists != null && seriesLists.size() <= position)) {
      return;
    }
    Intent intent = new Intent();
    Bundle bundle = new Bundle();

    if (ServiceValid.isServiceWork(getActivity(),
        "com.mimelor.listenxiaoyustory.service.AudioPlayerService")) {
      ProgramInfoData audioParcilable = ((PaySeriesActivity) getActivity())
          .getCurrentPlayData();
      // When the service runs but the host has no current item, no enterToPley value is put into
      // the bundle.
      if (audioParcilable != null) {
        if (seriesList.getId() == audioParcilable.getVideoId()) {
          if (mIsPlaying) {
            bundle.putBoolean("enterToPley", true);
          } else {
            bundle.putBoolean("enterToPley", false);
          }
        } else {
          bundle.putBoolean("enterToPley", false);
        }
      }
    } else {
      bundle.putBoolean("enterToPley", false);
    }

    ((PaySeriesActivity) getContext()).startAudioPlayService();
    EventBus.getDefault().post(new MsgEventBus("startAudioPlayerService"));
    setAudioGroupList(seriesLists, position);
    intent.setClass(getActivity(), AudioPlayerActivity.class);
    bundle.putSerializable("payVideoInfoDataKey", mProgramInfoData);
    bundle.putBoolean("fromPayDetailActivityKey", true);
    // The player shows its pay layout only for free value 1.
    if (mProgramInfoData.getFree() == 1) {
      bundle.putBoolean("isShowPayLayoutKey", true);
    } else {
      bundle.putBoolean("isShowPayLayoutKey", false);
    }
    intent.putExtras(bundle);
    ((PaySeriesActivity) getActivity()).setIsEnterPlayActivity(true);
    startActivityForResult(intent, 6);
    getActivity()
        .overridePendingTransition(R.anim.translate_in_right,
            R.anim.translate_out_left);
  }

  /**
   * Builds the same group as playAllProgram but points the group and child positions at
   * currentPosition, so the player starts on the tapped episode.
   */
  private void setAudioGroupList(List<SeriesList> seriesLists, int currentPosition) {
    if (null == seriesLists || seriesLists.size() < currentPosition) {
      return;
    }

    List<ProgramInfoData> groupList = new ArrayList<ProgramInfoData>();
    for (int i = 0; i < seriesLists.size(); i++) {
      if (seriesLists.size() > i) {
        ProgramInfoData infoData = getProgramInfoData(seriesLists.get(i));
        if (infoData != null) {
          groupList.add(infoData);
        }
      }
    }

    if (groupList.size() > 0) {
      ProApplication application = ProApplication.getInstance();
      application.setCurrentGroupPlayerPosition(currentPosition);
      application.setCurrentPlayerPosition(currentPosition);
      application.setGroupDataList(groupList);
      if (application.getChildDataListMap() != null
          && application.getChildDataListMap().size() > 100) {
        application.setChildDataListMap(null);
      }
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  /**
   * Result code 2 for request 6 first clears the host's play-screen flag. It then sets free value
   * 2 on the program and the first charge entry, so later taps, downloads and getProgramInfoData
   * records use it, and asks the host to refresh.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode == 6
        && resultCode == 2) {
      ((PaySeriesActivity) getActivity()).setIsEnterPlayActivity(false);
      if (null != mProgramInfoData) {
        mProgramInfoData.setFree(2);
        if (mDetailInfoDatas != null && mDetailInfoDatas.getCharge() != null
            && mDetailInfoDatas.getCharge().size() > 0) {
          mDetailInfoDatas.getCharge().get(0).setFree(2);
        }

        // The refresh is skipped when the fragment no longer has a context.
        if (getContext() != null) {
          ((PaySeriesActivity) getContext()).refreshData();
        }
      }
    }
  }

}
