/*
 * Stores program download records in one SQLite table whose name the caller chooses, and maps each
 * ProgramInfoData field to a column and back. The constructor creates the table when it is
 * missing. insertDatas writes or replaces a record keyed by the unique videoid, then drops the
 * oldest row once the count passes the cap. getAllData and queryByVideoId read records back by
 * fixed column positions, and the remaining methods build SQL keyed by videoid for inherited
 * helpers. Every method that uses mDatabaseHelper directly closes it before returning, so no
 * connection is held between calls.
 */
package com.mimelor.listenxiaoyustory.localdb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.mimelor.listenxiaoyustory.datas.ProgramInfoData;

import java.util.ArrayList;
import java.util.List;

/**
 * Each instance works only on the table named at construction, and every statement splices
 * TABLE_NAME straight into its SQL, so the name must be a valid SQLite identifier.
 */
public class DownLoadDB extends BaseDatabase {

	public static final String AUDIO_TABLE_NAME = "AudioDownloads";
	/**
	 * Set once in the constructor and reused by every query of this instance.
	 */
	private String TABLE_NAME = null;
	private Context mContext = null;
	private DatabaseHelper mDatabaseHelper = null;
	private static final String TAG = "DownLoadDB";

	/**
	 * With a cap of 300, the insert that brings the table to 301 rows is followed by deleting the
	 * row with the smallest ID, which leaves 300; each insert removes at most one row.
	 */
	private static final int MAX_NUM = 300;// 下载表最大记录数

	/**
	 * Several instances may share one table name without harm: the table is built only when the
	 * helper reports it absent, and the CREATE statement also carries IF NOT EXISTS, so existing
	 * rows stay.
	 */
	public DownLoadDB(Context context, String tableName) {
		super(context);

		mContext = context;
		TABLE_NAME = tableName;

		if (mDatabaseHelper == null) {
			mDatabaseHelper = new DatabaseHelper(context);
		}

		if (!mDatabaseHelper.tabbleIsExist(TABLE_NAME)) {
			// This column order fixes the cursor positions in the Colume constants below (ID is 0,
			// parentid is 1, on through backupstrthree at 35), so adding or moving a column means
			// renumbering them; the UNIQUE on videoid is what lets insertDatas replace instead of
			// duplicating.
			mDatabaseHelper.createTable("CREATE TABLE IF NOT EXISTS " + TABLE_NAME
					+ "(ID INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "parentid INTEGER, " + "parentname VARCHAR, " + "parentimageurl VARCHAR, "
					+ "compilationid INTEGER, " + "compilationname VARCHAR, " + "compilationimageurl VARCHAR, "
					+ "videoid INTEGER UNIQUE, " + "videoname VARCHAR, " + "videoimageurl VARCHAR, "
					+ "type INTEGER, " + "mediatype INTEGER, " + "detailurl VARCHAR, "
					+ "programlisturl VARCHAR, " + "free INTEGER, " + "productid INTEGER, "
					+ "productprice INTEGER, " + "terminalstateurl VARCHAR, " + "historytime INTEGER, "
					+ "totalTime INTEGER, " + " playcount INTEGER, " + "playurl VARCHAR, "
					+ "seriespageurl VARCHAR, " + "isfinish INTEGER, " + "programsize INTEGER, "
					+ "currentprogress INTEGER, " + "filepath VARCHAR, " + "programduration INTEGER, "
					+ "ispause INTEGER, " + "downloadurl VARCHAR, "
					+ "parentisseries INTEGER, " + "lrccontent TEXT, "
					+ "manuscripturl VARCHAR, "
					+ "backupstrone VARCHAR, " + "backupstrtwo VARCHAR, " + "backupstrthree VARCHAR);");
		}
		// The helper is closed right after setup, so later methods open the database again through
		// getWritableDatabase.
		if (mDatabaseHelper != null) {
			mDatabaseHelper.close();
		}
	}

	/**
	 * Writes one record and then enforces MAX_NUM; the backup columns are not set here, so they
	 * are left NULL in the written row.
	 */
	public void insertDatas(ProgramInfoData pData) {
		try {
			ContentValues values = new ContentValues();
			values.put("parentid", Integer.valueOf(pData.getParentId()));
			values.put("parentname", pData.getParentName());
			values.put("parentimageurl", pData.getParentImageUrl());
			values.put("compilationid", Integer.valueOf(pData.getCompilationId()));
			values.put("compilationname", pData.getCompilationName());
			values.put("compilationimageurl", pData.getCompilationImage());
			values.put("videoid", Integer.valueOf(pData.getVideoId()));
			values.put("videoname", pData.getVideoName());
			values.put("videoimageurl", pData.getVideoImageUrl());
			values.put("type", Integer.valueOf(pData.getType()));
			values.put("mediatype", Integer.valueOf(pData.getMediaType()));
			values.put("detailurl", pData.getDetailUrl());
			values.put("programlisturl", pData.getProgramListUrl());
			values.put("free", Integer.valueOf(pData.getFree()));
			values.put("productid", Integer.valueOf(pData.getProductid()));
			values.put("productprice", Integer.valueOf(pData.getProductprice()));
			values.put("terminalstateurl", pData.getTerminalStateUrl());
			values.put("historytime", Integer.valueOf(pData.getHistoryTime()));
			values.put("totalTime", Integer.valueOf(pData.getTotalTime()));
			values.put("playcount", Integer.valueOf(pData.getPlayCount()));
			values.put("playurl", pData.getPlayUrl());
			values.put("seriespageurl", pData.getSeriesPageUrl());
			values.put("isfinish", Integer.valueOf(pData.getIsFinish()));
			values.put("programsize", Integer.valueOf(pData.getProgramSize()));
			values.put("currentprogress", Integer.valueOf(pData.getCurrentProgress()));
			values.put("filepath", pData.getFilePath());
			values.put("programduration", pData.getDuration());
			values.put("ispause", Integer.valueOf(pData.getIsPause()));
			values.put("downloadurl", pData.getDownloadUrl());
			values.put("parentisseries", Integer.valueOf(pData.getParentIsSeries()));
			values.put("lrccontent", pData.getLrcContent());
			values.put("manuscripturl", pData.getManuscriptUrl());
			// replace is an insert that, on the videoid UNIQUE conflict, deletes the old row and
			// inserts the new one, so re-adding a known videoid gives it a fresh, higher
			// AUTOINCREMENT ID and moves it to the newest end.
			mDatabaseHelper.getWritableDatabase().replace(TABLE_NAME, null, values);
		} catch (Exception e) {
		}
				
		// The count is checked even when the write above failed, because the empty catch lets
		// control fall through.
		int tmpCount = getTotalCount();
		if (tmpCount > MAX_NUM) {
			// MIN(id) picks the earliest surviving insert, since AUTOINCREMENT IDs only grow, even
			// after deletes.
			String sql = "DELETE FROM " + TABLE_NAME + " WHERE id = (SELECT MIN(id) FROM " + TABLE_NAME + " );";
			try {
				mDatabaseHelper.getWritableDatabase().execSQL(sql);
			} catch (Exception e) {
			}
		}	
		// Closes the helper whether or not the insert or trim succeeded.
		if (mDatabaseHelper != null) {
			mDatabaseHelper.close();
		}
	}

	/**
	 * Returns every stored record as a new list, which is empty when the table has no rows or the
	 * query yields no cursor.
	 */
	public List<ProgramInfoData> getAllData() {
		List<ProgramInfoData> list = new ArrayList<ProgramInfoData>();
		ProgramInfoData pData = null;
		// Sorting by ID DESC lists the most recently inserted or replaced records first.
		Cursor cursor = mDatabaseHelper.getWritableDatabase().query(TABLE_NAME,
				null, null, null, null, null, "ID DESC", null);
		
		if (cursor != null) {
			// 遍历出表里的所有值
			try {
				// If reading a row throws, the loop stops and the rows already added are still
				// returned.
				for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
					pData = new ProgramInfoData();
					pData.setParentId(cursor.getInt(ParentIdColume));
					pData.setParentName(cursor.getString(ParentNameColume));
					pData.setParentImageUrl(cursor.getString(ParentImageUrlColume));
					pData.setCompilationId(cursor.getInt(CompilationIdColume));
					pData.setCompilationName(cursor.getString(CompilationNameColume));
					pData.setCompilationImage(cursor.getString(CompilationImageUrlColume));
					pData.setVideoId(cursor.getInt(VideoIdColume));
					pData.setVideoName(cursor.getString(VideoNameColume));
					pData.setVideoImageUrl(cursor.getString(VideoImageUrlColume));
					pData.setType(cursor.getInt(TypeColume));
					pData.setMediaType(cursor.getInt(MediaTypeColume));
					pData.setDetailUrl(cursor.getString(DetailUrlColume));
					pData.setProgramListUrl(cursor.getString(ProgramListUrlColume));
					pData.setFree(cursor.getInt(FreeColume));
					pData.setProductid(cursor.getInt(ProductIdColume));
					pData.setProductprice(cursor.getInt(ProductPriceColume));
					pData.setTerminalStateUrl(cursor.getString(TerminalStateUrlColume));
					pData.setHistoryTime(cursor.getInt(HistoryTimeColume));
					pData.setTotalTime(cursor.getInt(TotalTimeColume));
					pData.setPlayCount(cursor.getInt(PlayCountColume));
					pData.setPlayUrl(cursor.getString(PlayUrlColume));
					pData.setSeriesPageUrl(cursor.getString(SeriesPageUrlColume));
					pData.setIsFinish(cursor.getInt(IsFinishColume));
					pData.setProgramSize(cursor.getInt(ProgramSizeColume));
					pData.setCurrentProgress(cursor.getInt(CurrentProgressColume));
					pData.setFilePath(cursor.getString(FilePathColume));
					pData.setDuration(cursor.getString(ProgramDurationColume));
					pData.setIsPause(cursor.getInt(IsPauseColume));
					pData.setDownloadUrl(cursor.getString(DownloadUrlColume));
					pData.setParentIsSeries(cursor.getInt(ParentIsSeriesColume));
					pData.setLrcContent(cursor.getString(LrcContentColume));
					pData.setManuscriptUrl(cursor.getString(ManuscriptUrlColume));
					list.add(pData);
					
				}
			} catch (Exception e) {
			}
		}
		// The cursor is closed after the catch, so it is released even when a row read failed.
		if (cursor != null) {
			cursor.close();
		}		
		if (mDatabaseHelper != null) {
			mDatabaseHelper.close();
		}
		
		return list;
	}

	/**
	 * Returns the record whose videoid matches, or null when no row matches or reading fails.
	 */
	public ProgramInfoData queryByVideoId(int videoId) {
		ProgramInfoData pData = new ProgramInfoData();
		// videoId is an int, so it enters the SQL as a bare number with no quoting.
		String sql = "SELECT * FROM " + TABLE_NAME + " WHERE videoid = " + videoId;
		ProgramInfoData result = null;
		Cursor cursor = null;

		try {
			cursor = mDatabaseHelper.getWritableDatabase().rawQuery(sql, null);
			// hasRows is inherited; moveToFirst is still needed because a fresh cursor sits before
			// the first row.
			if (hasRows(cursor)) {
				cursor.moveToFirst();
				pData.setParentId(cursor.getInt(ParentIdColume));
				pData.setParentName(cursor.getString(ParentNameColume));
				pData.setParentImageUrl(cursor.getString(ParentImageUrlColume));
				pData.setCompilationId(cursor.getInt(CompilationIdColume));
				pData.setCompilationName(cursor.getString(CompilationNameColume));
				pData.setCompilationImage(cursor.getString(CompilationImageUrlColume));
				pData.setVideoId(cursor.getInt(VideoIdColume));
				pData.setVideoName(cursor.getString(VideoNameColume));
				pData.setVideoImageUrl(cursor.getString(VideoImageUrlColume));
				pData.setType(cursor.getInt(TypeColume));
				pData.setMediaType(cursor.getInt(MediaTypeColume));
				pData.setDetailUrl(cursor.getString(DetailUrlColume));
				pData.setProgramListUrl(cursor.getString(ProgramListUrlColume));
				pData.setFree(cursor.getInt(FreeColume));
				pData.setProductid(cursor.getInt(ProductIdColume));
				pData.setProductprice(cursor.getInt(ProductPriceColume));
				pData.setTerminalStateUrl(cursor.getString(TerminalStateUrlColume));
				pData.setHistoryTime(cursor.getInt(HistoryTimeColume));
				pData.setTotalTime(cursor.getInt(TotalTimeColume));
				pData.setPlayCount(cursor.getInt(PlayCountColume));
				pData.setPlayUrl(cursor.getString(PlayUrlColume));
				pData.setSeriesPageUrl(cursor.getString(SeriesPageUrlColume));
				pData.setIsFinish(cursor.getInt(IsFinishColume));
				pData.setProgramSize(cursor.getInt(ProgramSizeColume));
				pData.setCurrentProgress(cursor.getInt(CurrentProgressColume));
				pData.setFilePath(cursor.getString(FilePathColume));
				pData.setDuration(cursor.getString(ProgramDurationColume));
				pData.setIsPause(cursor.getInt(IsPauseColume));
				pData.setDownloadUrl(cursor.getString(DownloadUrlColume));
				pData.setParentIsSeries(cursor.getInt(ParentIsSeriesColume));
				pData.setLrcContent(cursor.getString(LrcContentColume));
				pData.setManuscriptUrl(cursor.getString(ManuscriptUrlColume));
				
				// result is set only after every field was read, so an exception partway through
				// still yields null and not a half-filled object.
				result = pData;
			}
		} catch (Exception e) {
		}

		if (cursor != null) {
			cursor.close();
		}
		
		if (mDatabaseHelper != null) {
			mDatabaseHelper.close();
		}

		return result;
	}

	/**
	 * Delegates the existence check to the inherited existsBySql using the same WHERE videoid
	 * filter as queryByVideoId.
	 */
	public boolean isExistById(int videoId) {
		String sql = "SELECT * FROM " + TABLE_NAME + " WHERE videoid = " + videoId;
		return super.existsBySql(sql);
	}

	/**
	 * Because videoid is UNIQUE, this removes at most one row.
	 */
	public void deleteDataById(int videoId) {
		String sql = "DELETE FROM " + TABLE_NAME + " WHERE videoid = " + videoId;		
		super.execSql(sql);
	}
	
	/**
	 * Removes every row but keeps the table itself; AUTOINCREMENT IDs keep rising afterwards, so
	 * the oldest-first trim still works.
	 */
	public void clearAllData() {
		String sql = "DELETE FROM " + TABLE_NAME;		
		super.execSqlSilently(sql);
	}
	
	/**
	 * Counts rows by selecting only the id column; insertDatas relies on this count to decide
	 * whether to trim.
	 */
	public int getTotalCount() {
		String sql = "SELECT id From " + TABLE_NAME;
		return super.countBySql(sql);
	}

	/**
	 * Each of these update methods changes one column of the row with the given videoid and runs
	 * through the inherited execSqlStrict.
	 */
	public void updateIsFinishById(int isFinish, int videoId) {
		String sql = "UPDATE " + TABLE_NAME + " SET isfinish = " + isFinish
				+ " WHERE videoid= " + videoId;

		super.execSqlStrict(sql);
	}

	public void updateProgressById(int progress, int videoId) {
		String sql = "UPDATE " + TABLE_NAME + " SET currentprogress = " + progress
				+ " WHERE videoid= " + videoId;

		super.execSqlStrict(sql);
	}

	/**
	 * The value passed as progress is written to the programsize column, not to currentprogress.
	 */
	public void updateProgramSizeById(int progress, int videoId) {
		String sql = "UPDATE " + TABLE_NAME + " SET programsize = " + progress
				+ " WHERE videoid= " + videoId;

		super.execSqlStrict(sql);
	}

	public void updateIsPauseById(int isPause, int videoId) {
		String sql = "UPDATE " + TABLE_NAME + " SET ispause = " + isPause
				+ " WHERE videoid= " + videoId;

		super.execSqlStrict(sql);
	}
	
	/**
	 * For example, a lyric text a"b is written into the SQL as "a""b", which SQLite reads back as
	 * a"b.
	 */
	public void updateLrcById(String lrcContent, int videoId) {
		// double quotes inside the quoted literal are escaped by doubling them
		String escaped = lrcContent != null ? lrcContent.replace("\"", "\"\"") : null;
		String sql = "UPDATE " + TABLE_NAME + " SET lrccontent = \"" + escaped + "\" WHERE videoid= " + videoId;

		super.execSqlStrict(sql);
	}

	/**
	 * Returns 0 both when no record has this videoid and when the lookup fails, because
	 * queryByVideoId returns null in both cases.
	 */
	public int getFileSizeById(int videoId) {
		ProgramInfoData pData = queryByVideoId(videoId);
		if (pData != null) {
			return pData.getProgramSize();
		} else {
			return 0;
		}
	}

	/**
	 * Positions in a SELECT * row, matching the CREATE TABLE order, where ID takes position 0.
	 */
	private static final int ParentIdColume = 1;
	private static final int ParentNameColume = 2;
	private static final int ParentImageUrlColume = 3;
	private static final int CompilationIdColume = 4;
	private static final int CompilationNameColume = 5;
	private static final int CompilationImageUrlColume = 6;
	private static final int VideoIdColume = 7;
	private static final int VideoNameColume = 8;
	private static final int VideoImageUrlColume = 9;
	private static final int TypeColume = 10;
	private static final int MediaTypeColume = 11;
	private static final int DetailUrlColume = 12;
	private static final int ProgramListUrlColume = 13;
	private static final int FreeColume = 14;
	private static final int ProductIdColume = 15;
	private static final int ProductPriceColume = 16;
	private static final int TerminalStateUrlColume = 17;
	private static final int HistoryTimeColume = 18;
	private static final int TotalTimeColume = 19;
	private static final int PlayCountColume = 20;
	private static final int PlayUrlColume = 21;
	private static final int SeriesPageUrlColume = 22;
	private static final int IsFinishColume = 23;
	private static final int ProgramSizeColume = 24;
	private static final int CurrentProgressColume = 25;
	private static final int FilePathColume = 26;
	private static final int ProgramDurationColume = 27;
	private static final int IsPauseColume = 28;
	private static final int DownloadUrlColume = 29;
	private static final int ParentIsSeriesColume = 30;
	private static final int LrcContentColume = 31;
	private static final int ManuscriptUrlColume = 32;
	/**
	 * These three positions map to backupstrone, backupstrtwo and backupstrthree, the last three
	 * columns of the table.
	 */
	private static final int BackUpStrOneColume = 33;
	private static final int BackUpStrTwoColume = 34;
	private static final int BackUpStrThreeColume = 35;
}
