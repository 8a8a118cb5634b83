/*
 * Holds the details and playback, history and download state of one program in a mutable,
 * serializable bean, with each value kept in a private field behind a plain getter and setter. No
 * method checks, converts or links values. Int flags such as free, finish and pause, and numbers
 * kept as strings such as duration and look-at time, hold whatever the caller last set. Several
 * fields start from non-zero defaults, so a new instance already reads as paused, with a look-at
 * time of "-1" and a listened state of -1.
 */
package com.mimelor.listenxiaoyustory.datas;

import java.io.Serializable;

/**
 * Implementing Serializable lets whole instances go through Java object serialization. Every field
 * is a primitive or a String, so the default serialized form covers the whole state.
 */
public class ProgramInfoData implements Serializable {
	/**
	 * The UID is fixed at 1L, so streams written before fields were added or removed still pass
	 * the version check. On deserialization, fields that a stream lacks get 0 or null, not their
	 * initializer values, because field initializers of a Serializable class are not run then.
	 */
	private static final long serialVersionUID = 1L;

	// 父标题ID
	private int mParentId = 0;
	// 父标题名称
	private String mParentName = null;
	// 父标题图片
	private String mParentImageUrl = null;
	// 合集ID
	private int mCompilationId = 0;
	// 合集名称
	private String mCompilationName = null;
	// 合集图片
	private String mCompilationImage = null;
	// 点播节目ID
	private int mVideoId = 0;
	// 点播节目名称
	private String mVideoName = null;
	// 点播节目图片
	private String mVideoImageUrl = null;
	// 节目类型
	private int mType = 0;
	// 播放类型
	private int mMediaType = 0;
	// 节目详情
	private String mDetailUrl = null;
	// 节目列表
	private String mProgramListUrl = null;
	// 推荐图片
	private String mRecommendImgUrl = null;
	// 包月标示
	private int mFree = 0;
	// productid
	private int mProductid = 0;
	// productprice
	private int mProductprice = 0;
	// 终端状态地址
	private String mTerminalStateUrl = null;
	// 记录播放时长（当前）
	private int mHistoryTime = 0;
	// 记录播放时长（总的）
	private int mTotalTime = 0;
	// 是否为历史记录
	private int mIsFromHistory = 0;
	// 播放次数
	private int mPlayCount = 0;
	// 当前播放URL地址
	private String mPlayUrl = null;
	// 集数列表页面地址
	private String mSeriesPageUrl = null;
	// 播放时长
	private String mDuration = "0";
	// 播放总数
	private int mTotalNum = 0;
	// 当前播放到的时长
	private String mLookatthetime = "-1";
	// 判断当前节目是否收听过
	private int mIsListener = -1;
	// 是否是原创节目 1表示是，0表示不是
	private int mIsOriginalAuthor = 0;
	// 打开录音界面的URL地址
	private String mRecordPageUrl = null;
	// 绘本录制URL的地址
	private String mPictureBookRecordUrl = null;
	// 当前播放状态，是横屏还是竖屏
	private int mScreenStatus = 0;
	// 当前节目的总字节数
	private int mProgramSize = 0;
	// 当前节目已经下载的字节数
	private int mCurrentProgress = 0;
	// 当前节目是否下载完成
	private int mIsFinish = 0;
	// 当前节目是否已暂停下载
	private int mIsPause = 1;
	// 当前节目的文件保存路径
	private String mFilePath = null;
	// 当前节目的下载地址
	private String mDownloadUrl = null;
	// 表示播放的节目是否有合集
	private int mParentIsSeries = 0;
	// 歌词内容
	private String mLrcContent = null;
	// 绘本
	private String mManuscriptUrl = null;

	/**
	 * Returns 0 until set, and 0 is also a value a caller may store, so the getter alone cannot
	 * tell whether a parent was ever assigned.
	 */
	public int getParentId() {
		return mParentId;
	}

	/**
	 * Each setter parameter reuses its field's name, so the this. qualifier is what makes the
	 * assignment reach the field. Without it, the parameter would be assigned to itself and the
	 * field would keep its old value.
	 */
	public void setParentId(int mParentId) {
		this.mParentId = mParentId;
	}

	public String getParentName() {
		return mParentName;
	}

	public void setParentName(String mParentName) {
		this.mParentName = mParentName;
	}

	public String getParentImageUrl() {
		return mParentImageUrl;
	}

	public void setParentImageUrl(String mParentImageUrl) {
		this.mParentImageUrl = mParentImageUrl;
	}

	public int getCompilationId() {
		return mCompilationId;
	}

	public void setCompilationId(int mCompilationId) {
		this.mCompilationId = mCompilationId;
	}

	public String getCompilationName() {
		return mCompilationName;
	}

	public void setCompilationName(String mCompilationName) {
		this.mCompilationName = mCompilationName;
	}

	public String getCompilationImage() {
		return mCompilationImage;
	}

	public void setCompilationImage(String mCompilationImage) {
		this.mCompilationImage = mCompilationImage;
	}

	public int getVideoId() {
		return mVideoId;
	}

	public void setVideoId(int mVideoId) {
		this.mVideoId = mVideoId;
	}

	public String getVideoName() {
		return mVideoName;
	}

	public void setVideoName(String mVideoName) {
		this.mVideoName = mVideoName;
	}

	public String getVideoImageUrl() {
		return mVideoImageUrl;
	}

	public void setVideoImageUrl(String mVideoImageUrl) {
		this.mVideoImageUrl = mVideoImageUrl;
	}

	public int getType() {
		return mType;
	}

	public void setType(int mType) {
		this.mType = mType;
	}

	public int getMediaType() {
		return mMediaType;
	}

	public void setMediaType(int mMediaType) {
		this.mMediaType = mMediaType;
	}

	public String getDetailUrl() {
		return mDetailUrl;
	}

	public void setDetailUrl(String mDetailUrl) {
		this.mDetailUrl = mDetailUrl;
	}

	public String getProgramListUrl() {
		return mProgramListUrl;
	}

	public void setProgramListUrl(String mProgramListUrl) {
		this.mProgramListUrl = mProgramListUrl;
	}

	public String getRecommendImgUrl() {
		return mRecommendImgUrl;
	}

	public void setRecommendImgUrl(String mRecommendImgUrl) {
		this.mRecommendImgUrl = mRecommendImgUrl;
	}

	public int getFree() {
		return mFree;
	}

	public void setFree(int mFree) {
		this.mFree = mFree;
	}

	public int getProductid() {
		return mProductid;
	}

	public void setProductid(int mProductid) {
		this.mProductid = mProductid;
	}

	public int getProductprice() {
		return mProductprice;
	}

	public void setProductprice(int mProductprice) {
		this.mProductprice = mProductprice;
	}

	public String getTerminalStateUrl() {
		return mTerminalStateUrl;
	}

	public void setTerminalStateUrl(String mTerminalStateUrl) {
		this.mTerminalStateUrl = mTerminalStateUrl;
	}

	/**
	 * History time and total time are ints, while the duration below is a String. Comparing them
	 * means parsing the duration first, and a non-numeric duration would make that parse fail.
	 */
	public int getHistoryTime() {
		return mHistoryTime;
	}

	public void setHistoryTime(int mHistoryTime) {
		this.mHistoryTime = mHistoryTime;
	}

	public int getTotalTime() {
		return mTotalTime;
	}

	public void setTotalTime(int mTotalTime) {
		this.mTotalTime = mTotalTime;
	}

	public int getIsFromHistory() {
		return mIsFromHistory;
	}

	public void setIsFromHistory(int mIsFromHistory) {
		this.mIsFromHistory = mIsFromHistory;
	}

	public int getPlayCount() {
		return mPlayCount;
	}

	public void setPlayCount(int mPlayCount) {
		this.mPlayCount = mPlayCount;
	}

	public String getPlayUrl() {
		return mPlayUrl;
	}

	public void setPlayUrl(String mPlayUrl) {
		this.mPlayUrl = mPlayUrl;
	}

	public String getSeriesPageUrl() {
		return mSeriesPageUrl;
	}

	public void setSeriesPageUrl(String mSeriesPageUrl) {
		this.mSeriesPageUrl = mSeriesPageUrl;
	}

	public String getDuration() {
		return mDuration;
	}

	/**
	 * Stores the string as given, with no parsing. The default is "0" rather than null, so a
	 * caller that parses it gets 0 on a fresh instance, but whatever string is set later is
	 * returned unchanged.
	 */
	public void setDuration(String mDuration) {
		this.mDuration = mDuration;
	}

	public int getTotalNum() {
		return mTotalNum;
	}

	public void setTotalNum(int mTotalNum) {
		this.mTotalNum = mTotalNum;
	}

	/**
	 * Defaults to "-1", not null or "0". A caller can therefore tell a never-set position from a
	 * stored position of "0", provided it compares the string or parses it as a signed number.
	 */
	public String getLookatthetime() {
		return mLookatthetime;
	}

	public void setLookatthetime(String mLookatthetime) {
		this.mLookatthetime = mLookatthetime;
	}

	/**
	 * Defaults to -1, so an untouched instance differs from one explicitly set to 0. Code that
	 * tests only for 1 treats both the same.
	 */
	public int getIsListener() {
		return mIsListener;
	}

	public void setIsListener(int mIsListener) {
		this.mIsListener = mIsListener;
	}

	public int getIsOriginalAuthor() {
		return mIsOriginalAuthor;
	}

	public void setIsOriginalAuthor(int mIsOriginalAuthor) {
		this.mIsOriginalAuthor = mIsOriginalAuthor;
	}

	public String getRecordPageUrl() {
		return mRecordPageUrl;
	}

	public void setRecordPageUrl(String mRecordPageUrl) {
		this.mRecordPageUrl = mRecordPageUrl;
	}

	public String getPictureBookRecordUrl() {
		return mPictureBookRecordUrl;
	}

	public void setPictureBookRecordUrl(String mPictureBookRecordUrl) {
		this.mPictureBookRecordUrl = mPictureBookRecordUrl;
	}

	public int getScreenStatus() {
		return mScreenStatus;
	}

	public void setScreenStatus(int mScreenStatus) {
		this.mScreenStatus = mScreenStatus;
	}

	/**
	 * Total and downloaded sizes are int byte counts, so neither can exceed 2147483647. Both start
	 * at 0, so a caller computing progress as current over size must guard against dividing by
	 * zero on a new instance.
	 */
	public int getProgramSize() {
		return mProgramSize;
	}

	public void setProgramSize(int mProgramSize) {
		this.mProgramSize = mProgramSize;
	}

	public int getCurrentProgress() {
		return mCurrentProgress;
	}

	public void setCurrentProgress(int mCurrentProgress) {
		this.mCurrentProgress = mCurrentProgress;
	}

	/**
	 * Finish and pause are two independent int flags. Nothing here keeps them consistent, so an
	 * instance can report finished and paused at once.
	 */
	public int getIsFinish() {
		return mIsFinish;
	}

	public void setIsFinish(int mIsFinish) {
		this.mIsFinish = mIsFinish;
	}

	public int getIsPause() {
		return mIsPause;
	}

	/**
	 * The pause flag starts at 1, so a new instance reads as paused until a caller sets 0. An
	 * instance rebuilt by deserialization from a stream without this field gets 0 instead.
	 */
	public void setIsPause(int mIsPause) {
		this.mIsPause = mIsPause;
	}

	public String getFilePath() {
		return mFilePath;
	}

	public void setFilePath(String mFilePath) {
		this.mFilePath = mFilePath;
	}

	public String getDownloadUrl() {
		return mDownloadUrl;
	}

	public void setDownloadUrl(String mDownloadUrl) {
		this.mDownloadUrl = mDownloadUrl;
	}

	public int getParentIsSeries() {
		return mParentIsSeries;
	}

	public void setParentIsSeries(int mParentIsSeries) {
		this.mParentIsSeries = mParentIsSeries;
	}

	/**
	 * Keeps the whole lyric text in memory and in the serialized form, so large lyrics grow every
	 * serialized copy of the instance.
	 */
	public String getLrcContent() {
		return mLrcContent;
	}

	public void setLrcContent(String mLrcContent) {
		this.mLrcContent = mLrcContent;
	}

	public String getManuscriptUrl() {
		return mManuscriptUrl;
	}

	public void setManuscriptUrl(String mManuscriptUrl) {
		this.mManuscriptUrl = mManuscriptUrl;
	}

}
