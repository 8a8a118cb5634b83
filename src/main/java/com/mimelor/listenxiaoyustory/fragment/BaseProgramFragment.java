/*
 * Base for program-list fragments that fill a recommendation banner and start playback of a chosen
 * item. onActivityCreated sets up the application object, then runs the subclass hooks, then the
 * banner, then data loading; subclasses pass their results to updateBanner, startPlayProgram or
 * setPlayList. Playing a single episode converts a window of up to 50 list items around the chosen
 * one into ProgramInfoData. That window and the selected index are stored on the shared
 * ProApplication, and getCurrentProgramInfoData later reads them back to find what is playing.
 * Banner auto-play follows the fragment's hidden state.
 */
package com.mimelor.listenxiaoyustory.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.common.commontool.util.StringUtil;
import com.mimelor.listenxiaoyustory.ProApplication;
import com.mimelor.listenxiaoyustory.activity.AudioPlayerActivity;
import com.mimelor.listenxiaoyustory.activity.MainActivity;
import com.mimelor.listenxiaoyustory.activity.PaySeriesActivity;
import com.mimelor.listenxiaoyustory.datas.CategoryDatas;
import com.mimelor.listenxiaoyustory.datas.Charge;
import com.mimelor.listenxiaoyustory.datas.HomeMenuDatas;
import com.mimelor.listenxiaoyustory.datas.ImageList;
import com.mimelor.listenxiaoyustory.datas.ProgramDatas;
import com.mimelor.listenxiaoyustory.datas.ProgramInfoData;
import com.mimelor.listenxiaoyustory.datas.ProgramList;
import com.mimelor.listenxiaoyustory.service.ServiceValid;
import com.mimelor.listenxiaoyustory.widget.BannerImageLoader;
import com.youth.banner.Banner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class BaseProgramFragment extends BaseFragment {
    protected int maxBannerCount = 8;  //推荐位图片数量
    /**
     * Null by default; a subclass must assign it before initBannerImageLoader runs, for example in
     * initView or initParams, or every banner call here does nothing.
     */
    Banner banner = null;  //推荐位
    private List<ProgramList> mRecommendDataList = null;  //推荐发现列表
    /**
     * Set only in onActivityCreated, so it is still null while BaseFragment calls initData, which
     * runs first inside super.onActivityCreated.
     */
    ProApplication app = null;
    private static final int BEFORE_NUM = 10;  //从选中位置前开始加载的数目
    private static final int INIT_PLAY_NUM = 50;  //加载的数目

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // super runs initData before the lines below, so initData cannot rely on app or a started
        // banner; loadData runs last, after the banner is ready to receive images.
        super.onActivityCreated(savedInstanceState);
        app = ProApplication.getInstance();
        initParams();
        initBannerImageLoader();
        loadData();
    }

    /**
     * Starts the banner with an empty image list, its image loader and a 5000 ms slide interval;
     * real images arrive later through updateBanner.
     */
    private void initBannerImageLoader() {
        if (banner != null) {
            banner.setImages(new ArrayList<String>()).setImageLoader(new BannerImageLoader())
                    .setDelayTime(5000).start();
        }
    }

    protected void initParams(){}
    protected void loadData(){}
    protected void initExtra(){}

    /**
     * 更新Banner
     */
    protected final void updateBanner(ProgramDatas datas) {
        // Builds one image URL per list item, in order, until maxBannerCount URLs are collected,
        // then replaces the banner's images. A null or empty list leaves the current images
        // unchanged.
        if (banner == null) {
            return;
        }
        if (datas == null || datas.getList() == null || datas.getList().size() <= 0) {
            return;
        }
        mRecommendDataList = datas.getList();
        List<String> images = new ArrayList<>();
        for (int i = 0; i < mRecommendDataList.size(); i++) {
            List<ImageList> imageLists = mRecommendDataList.get(i).getImageList();
            if (imageLists != null && imageLists.size() > 0) {
                String imgUrl = null;
                for (int n = 0; n < imageLists.size(); n++) {
                    // The first image of type 4 wins; if none has that type, the first image's URL
                    // is used, and a blank result falls back to a fixed URL. Example: types [1, 4,
                    // 4] pick the second entry, and types [1, 2] pick the first.
                    if (imageLists.get(n).getType() == 4) {
                        imgUrl = imageLists.get(n).getFileurl();
                        break;
                    }
                }
                if (imgUrl == null) {
                    imgUrl = imageLists.get(0).getFileurl();
                }
                if (StringUtil.isNull(imgUrl)) {
                    imgUrl =  "http://test.picture.com:4444/test.jpg";
                }
                images.add(imgUrl);
            } else {
                // Items without an image list use their own image URL, with the same fixed
                // fallback when it is blank.
                String imageUrl = mRecommendDataList.get(i).getImageUrl();
                if (StringUtil.isNull(imageUrl)) {
                    imageUrl = "http://test.picture.com:4444/test.jpg";
                }
                images.add(imageUrl);
            }
            // With the default of 8, a list of 20 items yields only the first 8 URLs.
            if (images.size() > 0 && images.size() >= maxBannerCount) {
                break;
            }
        }
        banner.update(images);
    }

    /**
     * 播放指定节目
     * @param dataList 节目列表
     * @param position 指定播放的位置
     * @param groupTotalNum 列表节目总数
     */
    protected final void startPlayProgram(HomeMenuDatas homeMenuData, CategoryDatas categoryData,
                                        List<ProgramList> dataList, int position, int groupTotalNum) {
        // Only items with mediaType 1 act: type 1 opens PaySeriesActivity with the converted item,
        // type 2 plays audio, and other values do nothing. A position at or past the list end
        // returns without action.
        if (dataList == null || dataList.size() <= position) {
            return;
        }
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        ProgramList data = dataList.get(position);
        if(data.getMediaType() == 1) {
            if(data.getType() == 1){   //专辑
                ProgramInfoData programInfoData = getProgramInfoData(homeMenuData, data);
                intent.setClass(getActivity(), PaySeriesActivity.class);
                bundle.putSerializable("programInfoData", programInfoData);
                intent.putExtras(bundle);
                startActivity(intent);
            } else if(data.getType() == 2){ //单集
                app.setPlayGroupVideoInfoData(null);
                app.setPlayGroupVideoInfoData(null);
                // enterToPley is true only when the audio service is already running and the
                // clicked item's id equals the video id of the program currently playing, as read
                // back from the shared play list.
                if (ServiceValid.isServiceWork(getActivity(), "com.mimelor.listenxiaoyustory.service.AudioPlayerService")) {
                    ProgramInfoData programInfoData = getCurrentProgramInfoData();
                    if (programInfoData != null &&  data.getId() == programInfoData.getVideoId()){
                        bundle.putBoolean("enterToPley", true);
                    } else {
                        bundle.putBoolean("enterToPley", false);
                    }
                } else {
                    bundle.putBoolean("enterToPley", false);
                }
                MainActivity activity = (MainActivity)getActivity();
                if (activity != null) {
                    activity.startAudioPlayService();
                }
                // Replaces the shared play list with a window around position.
                // startRequestPositionKey gets the index just past that window, and
                // groupTotalNumKey gets the full count reported by the caller.
                setAudioGroupList(homeMenuData, dataList, position);
                bundle.putSerializable("categoryKey", categoryData);
                bundle.putInt("startRequestPositionKey", getStartRequestPosition(dataList, position));
                bundle.putInt("groupTotalNumKey", groupTotalNum);
                intent.setClass(getActivity(), AudioPlayerActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        }
    }

    /**
     * 获取听单详情开始请求数据的位置
     */
    private int getStartRequestPosition(List<ProgramList> dataList, int position){
        // Returns the exclusive end of the same window that setAudioGroupList builds. The window
        // starts BEFORE_NUM items before position when position exceeds 10 and spans up to
        // INIT_PLAY_NUM items. Example: position 25 in 100 items gives start 15 and result 65,
        // while in 40 items the result is 40. Position 5 gives start 0 and min(size, 50), and a
        // null or empty list gives 0.
        int startIndex = 0;
        if (position > BEFORE_NUM){
            startIndex = position - BEFORE_NUM;
        }
        if (dataList != null && dataList.size() > 0) {
            if (dataList.size() <= startIndex + INIT_PLAY_NUM) {
                return dataList.size();
            } else {
                return startIndex + INIT_PLAY_NUM;
            }
        } else {
            return 0;
        }
    }

    /**
     * 设置听单列表
     */
    private void setAudioGroupList(HomeMenuDatas homeMenuData, List<ProgramList> dataList, int position){
        // firstPosition is where the chosen item sits inside the window. Example: position 25
        // gives startIndex 15 and firstPosition 10, so play-list entry 10 is item 25; position 7
        // gives startIndex 0 and firstPosition 7.
        int firstPosition = position;
        if (position > BEFORE_NUM){
            firstPosition = BEFORE_NUM;
        }
        int startIndex = 0;
        if (position > BEFORE_NUM){
            startIndex = position - BEFORE_NUM;
        }
        int endIndex = 0;
        if (dataList != null && dataList.size() > 0) {
            if (dataList.size() <= startIndex + INIT_PLAY_NUM) {
                endIndex = dataList.size();
            } else {
                endIndex = startIndex + INIT_PLAY_NUM;
            }
        } else {
            return;
        }
        // Each item is converted by getProgramInfoData, and a null item is skipped.
        List<ProgramInfoData> playList = new ArrayList<>();
        for (int i = startIndex; i < endIndex; i++) {
            ProgramInfoData data = getProgramInfoData(homeMenuData, dataList.get(i));
            if (data != null) {
                playList.add(data);
            }
        }
        // Shared state changes only when the window produced at least one entry; the group and
        // child positions are both set to the chosen index.
        if (playList.size() > 0) {
            app.setCurrentGroupPlayerPosition(firstPosition);
            app.setCurrentPlayerPosition(firstPosition);
            app.setGroupDataList(playList);
            // The child-list cache is dropped once it holds more than 100 entries, checked each
            // time a new play list is stored.
            if (app.getChildDataListMap() != null && app.getChildDataListMap().size() > 100) {
                app.setChildDataListMap(null);
            }
        }
    }

    static ProgramInfoData getCurrentProgramInfoData() {
        // Reads what is playing from ProApplication: normally the group entry at the current group
        // position. When that entry is type 1, it instead reads the child list cached under the
        // entry's video id, indexed by the current player position. Returns null when the group
        // list is missing or too short, or when the child list is absent or too short.
        ProApplication app = ProApplication.getInstance();
        int groupPosition = app.getCurrentGroupPlayerPosition();
        int posiiton = app.getCurrentPlayerPosition();
        List<ProgramInfoData> groupList = app.getGroupDataList();
        if (groupList == null || groupList.size() <= groupPosition) {
            return null;
        }
        if (groupList.get(groupPosition).getType() == 1) {
            Map<Integer, List<ProgramInfoData>> childListMap = app.getChildDataListMap();
            if (childListMap != null && childListMap.containsKey(
                    groupList.get(groupPosition).getVideoId())) {
                List<ProgramInfoData> programInfoDataList = childListMap.get(
                        groupList.get(groupPosition).getVideoId());
                if (programInfoDataList != null && programInfoDataList.size() > posiiton) {
                    return programInfoDataList.get(posiiton);
                }
            }
            return null;
        } else {
            return groupList.get(groupPosition);
        }
    }

    /**
     * Unlike setAudioGroupList, this keeps the first INIT_PLAY_NUM items. Only for a position of 50
     * or more does the window start BEFORE_NUM items before it, and the stored position is shifted
     * to match.
     */
    final void setPlayList(List<ProgramInfoData> dataList, int position) {
        // Example: with 200 items, position 60 gives start 50, end 100 and a stored position of
        // 10, while position 30 gives start 0, end 50 and a stored position of 30.
        if (dataList == null || dataList.size() <= position) {
            return;
        }
        int startIndex = 0;
        if (position >= INIT_PLAY_NUM) {
            startIndex = position - BEFORE_NUM;
        }
        int endIndex = 0;
        if (dataList.size() <= startIndex + INIT_PLAY_NUM) {
            endIndex = dataList.size();
        } else {
            endIndex = startIndex + INIT_PLAY_NUM;
        }
        List<ProgramInfoData> playList = new ArrayList<>();
        for (int i  = startIndex; i < endIndex; i++) {
            playList.add(dataList.get(i));
        }
        if (playList.size() > 0) {
            app.setCurrentGroupPlayerPosition(position - startIndex);
            app.setCurrentPlayerPosition(position - startIndex);
            app.setGroupDataList(playList);
            // Same cache limit as in setAudioGroupList.
            if (app.getChildDataListMap() != null && app.getChildDataListMap().size() > 100) {
                app.setChildDataListMap(null);
            }
        }
    }

    private static ProgramInfoData getProgramInfoData(HomeMenuDatas homeMenuDatas,
                                                      ProgramList listItemData) {
        // Builds a new ProgramInfoData from a list item under the given menu, and homeMenuDatas
        // must be non-null. Type 1 fills both the compilation and the video fields with the item's
        // own id, name and image. Type 2 leaves the compilation fields empty, and other types set
        // neither. Returns null for a null item.
        if(listItemData != null){
            ProgramInfoData programInfoData = new ProgramInfoData();
            programInfoData.setParentId(homeMenuDatas.getId());
            programInfoData.setParentName(homeMenuDatas.getName());
            programInfoData.setParentImageUrl(null);
            if (listItemData.getType() == 1) {
                programInfoData.setCompilationId(listItemData.getId());
                programInfoData.setCompilationName(listItemData.getName());
                programInfoData.setCompilationImage(listItemData.getImageUrl());
                programInfoData.setVideoId(listItemData.getId());
                programInfoData.setVideoName(listItemData.getName());
                programInfoData.setVideoImageUrl(listItemData.getImageUrl());
            } else if (listItemData.getType() == 2) {
                programInfoData.setCompilationId(0);
                programInfoData.setCompilationName(null);
                programInfoData.setCompilationImage(null);
                programInfoData.setVideoId(listItemData.getId());
                programInfoData.setVideoName(listItemData.getName());
                programInfoData.setVideoImageUrl(listItemData.getImageUrl());
            }
            List<ImageList> tempLists = listItemData.getImageList();
            // The recommend image is the first type-4 image, or null if there is none; unlike
            // updateBanner, there is no fallback to the first image.
            if( tempLists != null && tempLists.size() > 0 ){
                String imgUrl = null;
                for(int n = 0; n < tempLists.size(); n++){
                    if(tempLists.get(n).getType() == 4){
                        imgUrl = tempLists.get(n).getFileurl();
                        break;
                    }
                }
                programInfoData.setRecommendImgUrl(imgUrl);
            }
            // The price fields come only from the first charge entry; without charges they keep
            // the object's defaults.
            if (listItemData.getCharge() != null && listItemData.getCharge().size() > 0) {
                programInfoData.setFree(((Charge) listItemData.getCharge().get(0)).getFree());
                programInfoData.setProductid(((Charge) listItemData.getCharge().get(0)).getProductid());
                programInfoData.setProductprice(((Charge) listItemData.getCharge().get(0)).getProductprice());
            }
            programInfoData.setParentIsSeries(0);
            programInfoData.setType(listItemData.getType());
            programInfoData.setMediaType(listItemData.getMediaType());
            programInfoData.setProgramListUrl(listItemData.getProgramListUrl());
            programInfoData.setDetailUrl(listItemData.getDetailUrl());
            programInfoData.setTerminalStateUrl(listItemData.getTerminalStateUrl());
            programInfoData.setDuration(listItemData.getDuration());
            programInfoData.setPlayCount(listItemData.getPlaycount());
            programInfoData.setParentIsSeries(0);
            return programInfoData;
        }
        return null;
    }

    protected final void startCategoryActivity(Context context, Class<?> targetActivityClass,
                                               CategoryDatas categoryData,
                                               HomeMenuDatas homeMenuData){
        // A null category opens nothing; homeMenuData is put in the extras as given, even when it
        // is null.
        if (categoryData == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(context, targetActivityClass);
        Bundle bundle = new Bundle();
        bundle.putSerializable("categoryDataIntent", categoryData);
        bundle.putSerializable("homeMenuData", homeMenuData);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    protected void onHide() {
        super.onHide();
        // Banner auto-play stops while hidden and resumes when shown, driven by
        // BaseFragment.onHiddenChanged.
        if (banner != null) {
            banner.stopAutoPlay();
        }
    }

    @Override
    protected void onShow() {
        super.onShow();
        if (banner != null) {
            banner.startAutoPlay();
        }
    }
}
