/*
 * Shared base for screens that list programs. It turns a tapped program, history entry or
 * favourite into either a series screen or the audio player. For a single episode it writes a
 * window of up to 50 entries around the tap into the ProApplication playlist state, with the
 * tapped item at index 10 or lower. It then binds the audio player service, posts a start event on
 * EventBus and opens AudioPlayerActivity with a flag saying whether the tapped item is the one
 * already playing. Once bound, one message carrying messageWhat and a reply Messenger goes to the
 * service; playing-state replies drive updateVolumeView, which subclasses override. The binding is
 * released in onDestroy.
 */
package com.mimelor.listenxiaoyustory;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.mimelor.listenxiaoyustory.activity.AudioPlayerActivity;
import com.mimelor.listenxiaoyustory.activity.CompilationHistoryActivity;
import com.mimelor.listenxiaoyustory.activity.PaySeriesActivity;
import com.mimelor.listenxiaoyustory.common.Constants;
import com.mimelor.listenxiaoyustory.datas.CategoryDatas;
import com.mimelor.listenxiaoyustory.datas.HomeMenuDatas;
import com.mimelor.listenxiaoyustory.datas.ImageList;
import com.mimelor.listenxiaoyustory.datas.ProgramInfoData;
import com.mimelor.listenxiaoyustory.datas.ProgramList;
import com.mimelor.listenxiaoyustory.service.AudioPlayerService;
import com.mimelor.listenxiaoyustory.service.ServiceValid;
import com.mimelor.listenxiaoyustory.tools.MsgEventBus;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class BaseProgramActivity extends BaseActivity {
    // 每次放入播放列表的最多条数
    private static final int INIT_PLAY_NUM = 50;
    // 点击位置之前最多保留的条数
    private static final int BEFORE_NUM = 10;
    /**
     * Holds the application singleton; it stays null until onCreate runs, so the open methods must
     * not be called before that.
     */
    private ProApplication mProApplication = null;
    /**
     * Sent as the what code of the first message to the player service after binding, so a
     * subclass that needs a different request sets it before calling bindAudioService.
     */
    protected int messageWhat = 0;

    /**
     * Filled in onServiceConnected from the service binder; it stays null until the first
     * connection.
     */
    private Messenger mAudioServiceMessenger = null;
    // 是否已绑定播放服务
    private boolean mIsBound = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The super call runs before the singleton is read so that BaseActivity setup, including
        // mToastUtil used in openAudioPlayer, is in place first.
        super.onCreate(savedInstanceState);
        mProApplication = ProApplication.getInstance();
    }

    /**
     * 节目条目点击处理
     *
     * @param mTopMenusData 首页栏目数据
     * @param mCategoryData 目录数据
     * @param programLists  页面数据
     * @param adapterPos    当前项目所在节目列表的位置
     * @param groupTotalNum 列表总数
     */
    protected final void openProgram(HomeMenuDatas mTopMenusData, CategoryDatas mCategoryData, List<ProgramList> programLists, int adapterPos, int groupTotalNum) {
        // Guards an out-of-range position, so a tap that arrives after the list shrank is ignored
        // instead of throwing.
        if (mTopMenusData == null || programLists == null || programLists.size() <= adapterPos) {
            return;
        }
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        ProgramList programList = programLists.get(adapterPos);
        // Only media type 1 is handled. Within it, type 1 is a series and type 2 is a single
        // episode; any other combination does nothing.
        if (programList.getMediaType() == 1) {
            // 连续剧点击处理
            if (programList.getType() == 1) {
                // The series screen gets the same converted record that the playlist uses, so both
                // see one field layout.
                ProgramInfoData programInfoData = getProgramInfoData(mTopMenusData, programList);
                intent.setClass(this, PaySeriesActivity.class);
                bundle.putSerializable("programInfoData", programInfoData);
                intent.putExtras(bundle);
                startActivity(intent);
            } else if (programList.getType() == 2) {
                // 单集点击处理
                mProApplication.setPlayGroupVideoInfoData(null);
                mProApplication.setPlayGroupVideoInfoData(null);
                // The enterToPley flag is true only when the player service is running and the
                // item that is playing has the same video id as the tapped one. It lets the player
                // screen continue the current playback instead of starting again.
                if (ServiceValid.isServiceWork(this, "com.mimelor.listenxiaoyustory.service.AudioPlayerService")) {
                    ProgramInfoData programInfoData = getCurrentPlayData();
                    if (programInfoData != null && programList.getId() == programInfoData.getVideoId()) {
                        bundle.putBoolean("enterToPley", true);
                    } else {
                        bundle.putBoolean("enterToPley", false);
                    }
                } else {
                    bundle.putBoolean("enterToPley", false);
                }
                // Binding comes before the playlist is rewritten and the player screen opens, so
                // the reply Messenger is registered early; bindAudioService itself does nothing if
                // the screen is already bound.
                bindAudioService();
                EventBus.getDefault().post(new MsgEventBus("startAudioPlayerService"));
                // This replaces the application playlist before AudioPlayerActivity starts, so
                // that screen reads the new window and positions.
                setAudioGroupList(mTopMenusData, programLists, adapterPos);
                bundle.putSerializable("categoryKey", mCategoryData);
                // Passes the index just past the loaded window, so the player knows where to
                // continue loading. Example: a tap at 25 in a list of 100 gives 65.
                bundle.putInt("startRequestPositionKey", getStartRequestPosition(programLists, adapterPos));
                bundle.putInt("groupTotalNumKey", groupTotalNum);
                intent.setClass(this, AudioPlayerActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        }
    }

    /**
     * 获取下一次请求的起始位置
     *
     * @param programLists local data
     * @param adapterPos   当前点击位置
     * @return 起始请求位置
     */
    private int getStartRequestPosition(List<ProgramList> programLists, int adapterPos) {
        // Uses the same window as setAudioGroupList. The start is the tap position minus 10, or 0
        // for a tap at 10 or lower. The result is start plus 50, capped at the list size. Example:
        // tap 25 with size 40 gives a start of 15; 40 is not above 65, so the result is 40. An
        // empty or null list gives 0.
        int startRequestPosition = 0;
        //初始列表项位置（初始值为点击位置）
        int initItemPosition = adapterPos;

        // 初始列表项位置大于向前保留数，获取初始位置(初始位置-向前保留数)
        if (initItemPosition > BEFORE_NUM) {
            startRequestPosition = initItemPosition - BEFORE_NUM;
        }
        if (programLists != null && programLists.size() > 0) {
            if (programLists.size() > (startRequestPosition + INIT_PLAY_NUM)) {
                startRequestPosition = startRequestPosition + INIT_PLAY_NUM;
            } else {
                startRequestPosition = programLists.size();
            }
        } else {
            startRequestPosition = 0;
        }
        return startRequestPosition;
    }

    /**
     * 设置云端数据条目到播放列表
     * @param mTopMenusData 顶部菜单数据
     * @param programLists  节目数据列表
     * @param adapterPos    当前所点击的列表索引
     */
    private void setAudioGroupList(HomeMenuDatas mTopMenusData, List<ProgramList> programLists, int adapterPos) {
        //初始列表项位置（初始值为点击位置）
        int initItemPosition = adapterPos;
        // The window starts 10 items before the tap. For a tap at 10 or lower it starts at 0 and
        // the tap keeps its own index. Example: a tap at 25 gives a start of 15 and a local index
        // of 10, so entry 10 of the window is list item 25.
        int startRequestPosition = 0;

        // 初始列表项位置大于向前保留数，获取初始位置(初始位置-向前保留数)
        if (initItemPosition > BEFORE_NUM) {
            startRequestPosition = initItemPosition - BEFORE_NUM;
            initItemPosition = BEFORE_NUM;
        }

        if (programLists != null && programLists.size() > 0) {
            int endRequestPosition = 0;//终止请求数据位置

            // The end is exclusive and capped at the list size. Example: a start of 15 in a list
            // of 40 gives the range 15 to 39, which is 25 items.
            if (startRequestPosition + INIT_PLAY_NUM >= programLists.size()) {
                //超出列表总数，终止项为列表总数
                endRequestPosition = programLists.size();
            } else {
                //未超出列表总数，终止项为起始项+初始显示的条数
                endRequestPosition = startRequestPosition + INIT_PLAY_NUM;
            }

            List<ProgramInfoData> mProgrmDatas = new ArrayList<>();
            for (int i = startRequestPosition; i < endRequestPosition; i++) {
                ProgramList mProgramList = programLists.get(i);
                // Each row is converted into a playback record carrying the menu's id and name as
                // its parent. A null row converts to null and is left out.
                ProgramInfoData programInfoData = getProgramInfoData(mTopMenusData, mProgramList);
                if (programInfoData != null) {
                    mProgrmDatas.add(programInfoData);
                }
            }
            // The shared state changes only if at least one record was built. Group and child
            // positions both point at the tapped item, because a single episode has no child list.
            if (mProgrmDatas.size() > 0) {
                mProApplication.setCurrentGroupPlayerPosition(initItemPosition);
                mProApplication.setCurrentPlayerPosition(initItemPosition);
                mProApplication.setGroupDataList(mProgrmDatas);
                // The cached episode lists are dropped once more than 100 series are stored, which
                // keeps the cache size bounded.
                if (mProApplication.getChildDataListMap() != null && mProApplication.getChildDataListMap().size() > 100) {
                    mProApplication.setChildDataListMap(null);
                }
            }
        }
    }

    /**
     * 获取当前播放对象
     *
     * @return 当前播放数据，无则为null
     */
    private ProgramInfoData getCurrentPlayData() {
        // Resolves what is playing from the shared state. A group entry that is not type 1 is
        // itself the item. A series entry is looked up in the child map by its video id and then
        // indexed by the child position. Any missing or out-of-range step returns null.
        ProgramInfoData programInfoData = null;
        ProApplication mProApplication = ProApplication.getInstance();
        int mCurrentGroupPlayerPosition = mProApplication.getCurrentGroupPlayerPosition();//当前播放组别index
        int mCurrentPlayerPosition = mProApplication.getCurrentPlayerPosition();//当前播放子列表index
        List<ProgramInfoData> groupDataList = mProApplication.getGroupDataList();
        /*数据判空*/
        if (groupDataList == null || groupDataList.size() <= mCurrentGroupPlayerPosition) {
            return null;
        }
        /*单集*/
        if (groupDataList.get(mCurrentGroupPlayerPosition).getType() != 1) {
            return groupDataList.get(mCurrentGroupPlayerPosition);
        }

        //连续剧分集数据
        Map<Integer, List<ProgramInfoData>> childDataListMap = mProApplication.getChildDataListMap();
        // When a series' episodes have not been cached yet, null is returned, so a freshly opened
        // episode is never matched to it.
        if (childDataListMap == null || !childDataListMap.containsKey(groupDataList.get(mCurrentGroupPlayerPosition).getVideoId())) {
            return null;
        }
        List<ProgramInfoData> mChildDatas = childDataListMap.get(groupDataList.get(mCurrentGroupPlayerPosition).getVideoId());
        /*分集数据判断*/
        if (mChildDatas == null || mChildDatas.size() <= mCurrentPlayerPosition) {
            return null;
        }
        programInfoData = mChildDatas.get(mCurrentPlayerPosition);
        return programInfoData;
    }

    /**
     * 节目数据转换为播放数据
     *
     * @param mTopMenusData 顶部菜单数据
     * @param programList   节目数据
     * @return 转换后的播放数据
     */
    private static ProgramInfoData getProgramInfoData(HomeMenuDatas mTopMenusData, ProgramList programList) {
        // Returns null when either input is missing; setAudioGroupList relies on this to skip
        // rows.
        if (programList == null || mTopMenusData == null) {
            return null;
        }

        ProgramInfoData programInfoData = new ProgramInfoData();
        // 顶部栏目基本信息
        programInfoData.setParentId(mTopMenusData.getId());
        programInfoData.setParentName(mTopMenusData.getName());
        programInfoData.setParentImageUrl(null);
        // 节目列表基本信息
        if (programList.getType() == 1) {
            // 连续剧类型处理
            programInfoData.setCompilationId(programList.getId());
            programInfoData.setCompilationName(programList.getName());
            programInfoData.setCompilationImage(programList.getImageUrl());
            programInfoData.setVideoId(programList.getId());
            programInfoData.setVideoName(programList.getName());
            programInfoData.setVideoImageUrl(programList.getImageUrl());
        } else if (programList.getType() == 2) {
            // 单集类型处理
            programInfoData.setCompilationId(0);
            programInfoData.setCompilationName(null);
            programInfoData.setCompilationImage(null);
            programInfoData.setVideoId(programList.getId());
            programInfoData.setVideoName(programList.getName());
            programInfoData.setVideoImageUrl(programList.getImageUrl());
        }
        //获取推荐图
        List<ImageList> imageList = programList.getImageList();
        if (imageList != null && imageList.size() > 0) {
            String imgUrl = null;
            // The recommended image is the file URL of the first image whose type is 4. If none
            // matches, it is set to null; it stays unset only when there are no images at all.
            for (int i = 0; i < imageList.size(); i++) {
                if (imageList.get(i).getType() == 4) {
                    imgUrl = imageList.get(i).getFileurl();
                    break;
                }
            }
            programInfoData.setRecommendImgUrl(imgUrl);
        }

        //收费相关信息
        if (programList.getCharge() != null && programList.getCharge().size() > 0) {
            // Only the first charge entry is used for the free flag, product id and price. Without
            // charges those fields keep their defaults.
            programInfoData.setFree(programList.getCharge().get(0).getFree());
            programInfoData.setProductid(programList.getCharge().get(0).getProductid());
            programInfoData.setProductprice(programList.getCharge().get(0).getProductprice());
        }

        //常用信息
        programInfoData.setParentIsSeries(0);
        programInfoData.setType(programList.getType());
        programInfoData.setMediaType(programList.getMediaType());
        programInfoData.setProgramListUrl(programList.getProgramListUrl());
        programInfoData.setDetailUrl(programList.getDetailUrl());
        programInfoData.setTerminalStateUrl(programList.getTerminalStateUrl());
        programInfoData.setDuration(programList.getDuration());
        programInfoData.setPlayCount(programList.getPlaycount());
        programInfoData.setParentIsSeries(0);
        return programInfoData;
    }

    protected final void startCategoryActivity(Context context, Class<?> tClass, CategoryDatas groupDatas, HomeMenuDatas mTopMenusData) {
        // Nothing opens without category data. The menu data is passed as is and may be null.
        if (groupDatas == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(context, tClass);
        Bundle bundle = new Bundle();
        bundle.putSerializable("categoryDataIntent", groupDatas);
        bundle.putSerializable("homeMenuData", mTopMenusData);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * 历史条目打开
     *
     * @param programHistoryList 当前页面数据
     * @param mPos               当前项目所在节目列表的位置
     * @param type               来源类型
     */
    protected final void openHistoryItem(List<ProgramInfoData> programHistoryList, int mPos, String type) {
        // A position at or beyond the list size is ignored. Media types other than 1 are also
        // ignored.
        if (programHistoryList == null || programHistoryList.size() <= mPos) {
            return;
        }
        // The shared playlist takes these records directly, so no menu conversion is needed.
        ProgramInfoData mData = programHistoryList.get(mPos);

        if (mData.getMediaType() == 1) {
            if (mData.getType() == 2) {
                // 单集类型处理
                mProApplication.setPlayGroupVideoInfoData(null);
                mProApplication.setPlayGroupVideoInfoData(null);

                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                //判断播放器服务是否启动
                if (ServiceValid.isServiceWork(this, "com.mimelor.listenxiaoyustory.service.AudioPlayerService")) {
                    //判断启动历史条目是否与当前播放条目一致
                    ProgramInfoData programInfoData = getCurrentPlayData();
                    // As in openProgram, the player is told to continue only when the running
                    // service is already playing this video id.
                    if (programInfoData != null && mData.getVideoId() == programInfoData.getVideoId()) {
                        bundle.putBoolean("enterToPley", true);
                    } else {
                        bundle.putBoolean("enterToPley", false);
                    }
                } else {
                    //未启动播放器服务
                    bundle.putBoolean("enterToPley", false);
                }
                //这些来源不绑定播放服务
                if (type != "history" && type != "historySeriesItem" && type != "collection" && type != "audioDownload") {
                    bindAudioService();
                }
                //通知启动播放器服务
                EventBus.getDefault().post(new MsgEventBus("startAudioPlayerService"));

                //处理列表排序条目List
                setHistoryOrCollectionGroupList(programHistoryList, mPos);

                // History and favourites have no category, so the player receives an explicit null
                // for the category key.
                bundle.putSerializable("categoryKey", null);
                if ("historySeriesItem".equals(type)) {
                    //设置播放音频的描述
                    bundle.putSerializable("historySeriesDetailInfoKey", mData);
                }
                intent.setClass(this, AudioPlayerActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            } else if (mData.getType() == 1) {
                // A series in history or favourites opens a screen chosen by source; a media type
                // 1 entry that is neither type 1 nor type 2 does nothing.
                clickHistoryOrCollectionSeries(mData, type);
            }
        }
    }

    /**
     * 对连续剧历史或者收藏点击处理
     *
     * @param mData 当前点击连续剧数据
     * @param type  历史或者收藏
     */
    private void clickHistoryOrCollectionSeries(ProgramInfoData mData, String type) {
        // Only the "history" source opens CompilationHistoryActivity, and only "collection" opens
        // PaySeriesActivity. Any other source does nothing. Because the switch is on a String, a
        // null type throws a NullPointerException.
        boolean isStartNextPage = false;//是否允许启动下一个页面
        Intent intent = new Intent();
        Bundle bundle = new Bundle();

        switch (type) {
            case "history":
                //历史
                intent.setClass(this, CompilationHistoryActivity.class);
                bundle.putSerializable("programInfoData", mData);
                isStartNextPage = true;
                break;
            case "collection":
                //收藏
                intent.setClass(this, PaySeriesActivity.class);
                bundle.putSerializable("programInfoData", mData);
                isStartNextPage = true;
                break;
            default:
                break;
        }

        if (isStartNextPage) {
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    /**
     * 历史或者收藏条目单集，数据捆绑
     *
     * @param listenHistoryList 历史列表数据
     * @param mPos              当前点击历史索引
     */
    private void setHistoryOrCollectionGroupList(List<ProgramInfoData> listenHistoryList, int mPos) {
        // Same window rule as setAudioGroupList: the start is up to 10 before the tap and there
        // are at most 50 entries. Example: mPos 30 in a list of 45 gives start 20, end 45 and a
        // local index of 10, which is item 30.
        int initItemPosition = mPos;
        int startRequestPosition = 0;
        if (initItemPosition > BEFORE_NUM) {
            startRequestPosition = initItemPosition - BEFORE_NUM;
            initItemPosition = BEFORE_NUM;
        }

        if (listenHistoryList != null && listenHistoryList.size() > 0) {
            int endRequestPosition = 0;//终止请求数据位置

            if (startRequestPosition + INIT_PLAY_NUM >= listenHistoryList.size()) {
                //超出列表总数，终止项为列表总数
                endRequestPosition = listenHistoryList.size();
            } else {
                //未超出列表总数，终止项为起始项+初始显示的条数
                endRequestPosition = startRequestPosition + INIT_PLAY_NUM;
            }

            List<ProgramInfoData> mProgrmDatas = new ArrayList<>();
            // Entries are copied one for one, so the local index always lands on the tapped entry.
            for (int i = startRequestPosition; i < endRequestPosition; i++) {
                ProgramInfoData mProgramInfoData = listenHistoryList.get(i);
                mProgrmDatas.add(mProgramInfoData);
            }
            // As with program taps, both positions point at the tapped entry, and the episode
            // cache is cleared once it holds more than 100 series.
            if (mProgrmDatas.size() > 0) {
                mProApplication.setCurrentGroupPlayerPosition(initItemPosition);
                mProApplication.setCurrentPlayerPosition(initItemPosition);
                mProApplication.setGroupDataList(mProgrmDatas);
                if (mProApplication.getChildDataListMap() != null && mProApplication.getChildDataListMap().size() > 100) {
                    mProApplication.setChildDataListMap(null);
                }
            }
        }
    }

    /**
     * 播放器列表打开
     */
    protected final void openAudioPlayer() {
        // getGroupDataList returns an empty list instead of null, so this effectively checks for a
        // non-empty playlist; if it is empty, a toast is shown and nothing opens.
        if (mProApplication.getGroupDataList() != null && mProApplication.getGroupDataList().size() > 0) {
            Intent intent = new Intent(this, AudioPlayerActivity.class);
            // Here enterToPley depends only on whether the service is running, because the
            // existing playlist is reopened as it stands.
            if (!ServiceValid.isServiceWork(this, "com.mimelor.listenxiaoyustory.service.AudioPlayerService")) {
                //未启动播放器， 进入播放器此值为false
                intent.putExtra("enterToPley", false);
            } else {
                //已启动播放器， 进入播放器此值为true
                intent.putExtra("enterToPley", true);
            }
            // Tells the player screen to show its payment layout.
            intent.putExtra("isShowPayLayoutKey", true);
            //启动播放器，以及绑定播放器服务
            bindAudioService();
            EventBus.getDefault().post(new MsgEventBus("startAudioPlayerService"));
            startActivity(intent);
        } else {
            mToastUtil.ShowToast(getResources().getString(R.string.empty_playlist));
        }
    }

    /**
     * 更改VolumeIcon内容
     */
    protected void updateVolumeView(boolean isOpen) {
    }

    /**
     * 与播放服务的连接
     */
    ServiceConnection audioServiceConnection = new ServiceConnection() {
        // Each successful connection sends one message to the service. Its replyTo is
        // replyMessenger, so the service can answer this screen, and its what is the current
        // messageWhat. A RemoteException is only printed.
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            mAudioServiceMessenger = new Messenger(service);
            if (mAudioServiceMessenger != null) {
                Message message = Message.obtain();
                message.replyTo = replyMessenger;
                message.what = messageWhat;
                try {
                    mAudioServiceMessenger.send(message);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }

        // Nothing is reset on disconnect; mIsBound stays true and the old Messenger stays in
        // place.
        @Override
        public void onServiceDisconnected(ComponentName className) {
        }
    };

    //UI线程创建Messenger，接收播放服务回传的消息
    Messenger replyMessenger = new Messenger(new Handler(new Handler.Callback() {
        // The Handler is created while the activity object is being built on the main thread, so
        // replies run on the UI thread and can touch views.
        @Override
        public boolean handleMessage(Message msg) {
            // A null message is reported as handled.
            if (msg == null) {
                return true;
            }
            // 音量状态消息，arg1为1表示有音量
            if (msg.what == Constants.AUDIO_PLAYER_SERVICE_IS_PLAYING) {
                // An arg1 of 1 shows the volume icon; any other value hides it.
                if (msg.arg1 == 1) {
                    updateVolumeView(true);//更新图标，显示有音量
                } else {
                    updateVolumeView(false);//更新图标，隐藏音量
                }
            }
            // Returning false lets the Handler's own handleMessage see the message too, and any
            // other what code is ignored here.
            return false;
        }
    }));

    /**
     * 绑定播放服务{有必要时启动}
     */
    protected final void bindAudioService() {
        // The flag stops a second bind from the same screen. It holds whatever bindService
        // returned, so a failed bind can be retried on the next call. BIND_AUTO_CREATE creates the
        // service if it is not yet running.
        if (!mIsBound) {
            mIsBound = bindService(new Intent(this, AudioPlayerService.class), audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinding happens only while the service is still running and this screen holds a
        // binding. Clearing the flag afterwards keeps the pair balanced.
        if (ServiceValid.isServiceWork(this, "com.mimelor.listenxiaoyustory.service.AudioPlayerService")) {
            if (mIsBound) {
                /*解绑播放服务*/
                unbindService(audioServiceConnection);
                mIsBound = false;
            }
        }
    }
}
