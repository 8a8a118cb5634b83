/*
 * Keeps a capped, newest-first history of played programs in one SQLite table per instance, whose
 * name comes from the caller and is created on first use. insertDatas writes a whole
 * ProgramInfoData row keyed by a unique video id, then trims the oldest row once the table holds
 * more than MAX_NUM rows. The three list readers and queryByVideoId map each cursor row back into
 * a ProgramInfoData using fixed column positions. The remaining lookups, deletes and updates build
 * SQL strings and hand them to BaseDatabase helpers. Each method that opens the database here
 * closes mDatabaseHelper before it returns.
 */
package com.mimelor.listenxiaoyustory.localdb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.mimelor.listenxiaoyustory.datas.ProgramInfoData;

import java.util.ArrayList;
import java.util.List;

public class HistoryDB extends BaseDatabase{

    private static final String TAG = "HistoryDB";
    public static final String STORY_TABLE_NAME = "StoryHistory";
    public static final String AUDIO_SERIES_TABLE_NAME = "AudioSeriesHistory";

    /**
     * Positions into rows read with SELECT * or query(...) with a null column list; ID sits at
     * position 0, so these follow the order of the CREATE TABLE statement below. Adding, removing
     * or reordering a column there shifts every later index and makes all four readers fill the
     * wrong fields.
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
    private static final int IsFromHistoryColume = 20;
    private static final int PlayCountColume = 21;
    private static final int PlayUrlColume = 22;
    private static final int SeriesPageUrlColume = 23;
    private static final int DurationColume = 24;
    private static final int TotalNumColume = 25;
    private static final int LookAtTheTimeColume = 26;
    private static final int IsListenerColume = 27;
    private static final int IsOriginalAuthorColume = 28;
    private static final int RecordPageUrlColume = 29;
    private static final int PictureBookRecordUrlColume = 30;
    private static final int ScreenStatusColume = 31;
    private static final int RecommendImgUrlColume = 32;
    private static final int ParentIsSeriesColume = 33;
    private static final int ManuscriptUrlColume = 34;

    /**
     * None of the three backup columns is written by insertDatas or read by any reader here, so
     * they stay null in every row this class stores.
     */
    private static final int BackUpStrOneColume = 35;   //备用字段
    private static final int BackUpStrTwoColume = 36;   //备用字段
    private static final int BackUpStrThreeColume = 37;   //备用字段


    /**
     * Set once from the constructor and concatenated into every SQL string, so it must be a plain
     * table identifier; STORY_TABLE_NAME and AUDIO_SERIES_TABLE_NAME are two such names.
     */
    private String TABLE_NAME = null;
    private Context mContext = null;
    /**
     * Upper bound checked after each insert: the table may reach 151 rows for a moment, then one
     * row is removed to return it to 150.
     */
    private static final int MAX_NUM = 150;

    private DatabaseHelper mDatabaseHelper = null;

    //playType 为表名
    public HistoryDB(Context context, String playType) {
        // The table name is not quoted or validated anywhere, so a playType that is not a valid
        // identifier makes the CREATE TABLE fail.
        super(context);

        mContext = context;
        TABLE_NAME = playType;
        if (mDatabaseHelper == null){
            mDatabaseHelper = new DatabaseHelper(context);
        }

        // The existence check avoids running the DDL on every construction; IF NOT EXISTS in the
        // statement keeps it harmless if another instance created the table in between.
        boolean isTableExit = mDatabaseHelper.tabbleIsExist(TABLE_NAME);
        if(!isTableExit) {
            // ID is AUTOINCREMENT, so insertion order can be read from it, and videoid is UNIQUE,
            // which is what lets insertDatas replace an existing entry instead of adding a
            // duplicate.
            String sql = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME +
                    "(ID INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "parentid INTEGER, " +
                    "parentname VARCHAR, " +
                    "parentimageurl VARCHAR, " +
                    "compilationid INTEGER, " +
                    "compilationname VARCHAR, " +
                    "compilationimageurl VARCHAR, " +
                    "videoid INTEGER UNIQUE, " +
                    "videoname VARCHAR, " +
                    "videoimageurl VARCHAR, " +
                    "type INTEGER, " +
                    "mediatype INTEGER, " +
                    "detailurl VARCHAR, " +
                    "programlisturl VARCHAR, " +
                    "free INTEGER, " +
                    "productid INTEGER, " +
                    "productprice INTEGER, " +
                    "terminalstateurl VARCHAR, " +
                    "historytime INTEGER, " +
                    "totalTime INTEGER, " +
                    "isfromhistory INTEGER, " +
                    "playcount INTEGER, " +
                    "playurl VARCHAR, " +
                    "seriespageurl VARCHAR, " +
                    "duration VARCHAR, " +
                    "totalnum INTEGER, " +
                    "lookatthetime VARCHAR, " +
                    "isListener INTEGER, " +
                    "isoriginalauthor INTEGER, " +
                    "recordpageurl VARCHAR, " +
                    "picturebookrecordUrl VARCHAR, " +
                    "screenstatus INTEGER, " +
                    "recommendimgurl VARCHAR, " +
                    "parentisseries INTEGER, " +
                    "manuscripturl VARCHAR, " +
                    "backupstrone VARCHAR, " +
                    "backupstrtwo VARCHAR, " +
                    "backupstrthree VARCHAR);";
            // Column names and their order here must match the *Colume constants above and the
            // keys used in insertDatas.
            mDatabaseHelper.createTable(sql);
        }
        if(mDatabaseHelper != null) {
            // The constructor closes the helper after the schema step; later methods open the
            // database again through getWritableDatabase.
            mDatabaseHelper.close();
        }
    }


    /**
     * Saves or refreshes one history entry, then applies the 150-row cap. Any exception during the
     * write is swallowed, so callers get no signal that the row was not stored.
     */
    public void insertDatas(ProgramInfoData data){
        try {
            ContentValues cv = new ContentValues();

            // ID is never put, so SQLite assigns a fresh one on every write, and the backup
            // columns are left out and stay null.
            cv.put("parentid", data.getParentId());
            cv.put("parentname", data.getParentName());
            cv.put("parentimageurl", data.getParentImageUrl());
            cv.put("compilationid", data.getCompilationId());
            cv.put("compilationname", data.getCompilationName());
            cv.put("compilationimageurl", data.getCompilationImage());
            cv.put("videoid", data.getVideoId());
            cv.put("videoname", data.getVideoName());
            cv.put("videoimageurl", data.getVideoImageUrl());
            cv.put("type", data.getType());
            cv.put("mediatype", data.getMediaType());
            cv.put("detailurl", data.getDetailUrl());
            cv.put("programlisturl", data.getProgramListUrl());
            cv.put("free", data.getFree());
            cv.put("productid", data.getProductid());
            cv.put("productprice", data.getProductprice());
            cv.put("terminalstateurl", data.getTerminalStateUrl());
            cv.put("historytime", data.getHistoryTime());
            cv.put("totalTime", data.getTotalTime());
            cv.put("isfromhistory", data.getIsFromHistory());
            cv.put("playcount", data.getPlayCount());
            cv.put("playurl", data.getPlayUrl());
            cv.put("seriespageurl", data.getSeriesPageUrl());
            cv.put("duration", data.getDuration());
            cv.put("totalnum", data.getTotalNum());
            cv.put("lookatthetime", data.getLookatthetime());
            cv.put("isListener", data.getIsListener());
            cv.put("isoriginalauthor", data.getIsOriginalAuthor());
            cv.put("recordpageurl", data.getRecordPageUrl());
            cv.put("picturebookrecordUrl", data.getPictureBookRecordUrl());
            cv.put("screenstatus", data.getScreenStatus());
            cv.put("recommendimgurl", data.getRecommendImgUrl());
            cv.put("parentisseries", data.getParentIsSeries());
            cv.put("manuscripturl", data.getManuscriptUrl());

            SQLiteDatabase sqLiteDatabase = mDatabaseHelper.getWritableDatabase();
            // REPLACE resolves the UNIQUE videoid conflict by deleting the old row and inserting a
            // new one with a new, larger ID. Example: video 42 saved with ID 5, replayed when the
            // highest ID is 20, comes back with ID 21 and so moves to the top of every ID DESC
            // list. The row count does not change.
            sqLiteDatabase.replace(TABLE_NAME, null, cv);
        } catch (Exception e) {}

        // The count is taken even when the write above failed, so the trim below can still run in
        // that case.
        int count = getTotalCount();
        //最多可存储150条数据，超出时删除最早的一条
        if (count > MAX_NUM) {
            // Removes exactly one row, the one with the lowest ID, which is the entry least
            // recently inserted or replaced. Example: 150 rows plus a new video gives 151 > 150,
            // so one row goes and 150 remain; replaying a stored video keeps 150 and deletes
            // nothing. If the table somehow held 160 rows, one call would only bring it to 159.
            String sql = "DELETE FROM " + TABLE_NAME + " WHERE id = (SELECT MIN(id) FROM " + TABLE_NAME + " );";
            try {
                mDatabaseHelper.getWritableDatabase().execSQL(sql);
            } catch (Exception e) {}
        }

        // Closes the helper after both the insert and the optional trim, which each called
        // getWritableDatabase.
        if(mDatabaseHelper != null) {
            mDatabaseHelper.close();
        }
    }



    /* 获取指定合集的所有数据*/
    public List<ProgramInfoData> getSeriesAllData(int compilationId) {
        // Returns an empty list, never null, when nothing matches.
        List<ProgramInfoData> programHistoryDataList = new ArrayList<ProgramInfoData>();


        ProgramInfoData data = null;
        // Fetches every row newest first and filters by compilation id in Java instead of in a
        // WHERE clause. Results keep the ID DESC order, most recently played episode of the series
        // first.
        SQLiteDatabase sqLiteDatbase = mDatabaseHelper.getWritableDatabase();
        Cursor cursor = sqLiteDatbase.query(TABLE_NAME, null, null,
                null, null, null, "ID DESC", null);

        if (cursor != null) {
            // On an empty cursor moveToFirst fails and isAfterLast is already true, so the loop
            // body never runs.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                try {
                    // Rows belonging to other compilations are skipped without being mapped.
                    if (cursor.getInt(CompilationIdColume) == compilationId) {
                        data = new ProgramInfoData();
                        data.setParentId(cursor.getInt(ParentIdColume));
                        data.setParentName(cursor.getString(ParentNameColume));
                        data.setParentImageUrl(cursor.getString(ParentImageUrlColume));
                        data.setCompilationId(cursor.getInt(CompilationIdColume));
                        data.setCompilationName(cursor.getString(CompilationNameColume));
                        data.setCompilationImage(cursor.getString(CompilationImageUrlColume));
                        data.setVideoId(cursor.getInt(VideoIdColume));
                        data.setVideoName(cursor.getString(VideoNameColume));
                        data.setVideoImageUrl(cursor.getString(VideoImageUrlColume));
                        data.setType(cursor.getInt(TypeColume));
                        data.setMediaType(cursor.getInt(MediaTypeColume));
                        data.setDetailUrl(cursor.getString(DetailUrlColume));
                        data.setProgramListUrl(cursor.getString(ProgramListUrlColume));
                        data.setFree(cursor.getInt(FreeColume));
                        data.setProductid(cursor.getInt(ProductIdColume));
                        data.setProductprice(cursor.getInt(ProductPriceColume));
                        data.setTerminalStateUrl(cursor.getString(TerminalStateUrlColume));
                        data.setHistoryTime(cursor.getInt(HistoryTimeColume));
                        data.setTotalTime(cursor.getInt(TotalTimeColume));
                        data.setIsFromHistory(cursor.getInt(IsFromHistoryColume));
                        data.setPlayCount(cursor.getInt(PlayCountColume));
                        data.setPlayUrl(cursor.getString(PlayUrlColume));
                        data.setSeriesPageUrl(cursor.getString(SeriesPageUrlColume));
                        data.setDuration(cursor.getString(DurationColume));
                        data.setTotalNum(cursor.getInt(TotalNumColume));
                        data.setLookatthetime(cursor.getString(LookAtTheTimeColume));
                        data.setIsListener(cursor.getInt(IsListenerColume));
                        data.setIsOriginalAuthor(cursor.getInt(IsOriginalAuthorColume));
                        data.setRecordPageUrl(cursor.getString(RecordPageUrlColume));
                        data.setPictureBookRecordUrl(cursor.getString(PictureBookRecordUrlColume));
                        data.setScreenStatus(cursor.getInt(ScreenStatusColume));
                        data.setRecommendImgUrl(cursor.getString(RecommendImgUrlColume));
                        data.setParentIsSeries(cursor.getInt(ParentIsSeriesColume));
                        data.setManuscriptUrl(cursor.getString(ManuscriptUrlColume));
                        programHistoryDataList.add(data);
                    }
                } catch (Exception e) {}
                cursor.moveToNext();
            }
        }

        if (cursor != null) {
            cursor.close();
        }

        if(mDatabaseHelper != null) {
            mDatabaseHelper.close();
        }

        return programHistoryDataList;
    }

    /* 获取历史记录数据，最多4条*/
    public List<ProgramInfoData> getHistoryData() {
        // Same row mapping as getAllData, limited to the newest entries.
        List<ProgramInfoData> programHistoryDataList = new ArrayList<ProgramInfoData>();


        ProgramInfoData data = null;
        SQLiteDatabase sqLiteDatbase = mDatabaseHelper.getWritableDatabase();
        // The limit "0,4" means offset 0 and count 4, so at most the four highest IDs, newest
        // first; a table with fewer rows returns all of them.
        Cursor cursor = sqLiteDatbase.query(TABLE_NAME, null, null,
                null, null, null, "ID DESC", "0,4");

        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                try {
                    data = new ProgramInfoData();
                    data.setParentId(cursor.getInt(ParentIdColume));
                    data.setParentName(cursor.getString(ParentNameColume));
                    data.setParentImageUrl(cursor.getString(ParentImageUrlColume));
                    data.setCompilationId(cursor.getInt(CompilationIdColume));
                    data.setCompilationName(cursor.getString(CompilationNameColume));
                    data.setCompilationImage(cursor.getString(CompilationImageUrlColume));
                    data.setVideoId(cursor.getInt(VideoIdColume));
                    data.setVideoName(cursor.getString(VideoNameColume));
                    data.setVideoImageUrl(cursor.getString(VideoImageUrlColume));
                    data.setType(cursor.getInt(TypeColume));
                    data.setMediaType(cursor.getInt(MediaTypeColume));
                    data.setDetailUrl(cursor.getString(DetailUrlColume));
                    data.setProgramListUrl(cursor.getString(ProgramListUrlColume));
                    data.setFree(cursor.getInt(FreeColume));
                    data.setProductid(cursor.getInt(ProductIdColume));
                    data.setProductprice(cursor.getInt(ProductPriceColume));
                    data.setTerminalStateUrl(cursor.getString(TerminalStateUrlColume));
                    data.setHistoryTime(cursor.getInt(HistoryTimeColume));
                    data.setTotalTime(cursor.getInt(TotalTimeColume));
                    data.setIsFromHistory(cursor.getInt(IsFromHistoryColume));
                    data.setPlayCount(cursor.getInt(PlayCountColume));
                    data.setPlayUrl(cursor.getString(PlayUrlColume));
                    data.setSeriesPageUrl(cursor.getString(SeriesPageUrlColume));
                    data.setDuration(cursor.getString(DurationColume));
                    data.setTotalNum(cursor.getInt(TotalNumColume));
                    data.setLookatthetime(cursor.getString(LookAtTheTimeColume));
                    data.setIsListener(cursor.getInt(IsListenerColume));
                    data.setIsOriginalAuthor(cursor.getInt(IsOriginalAuthorColume));
                    data.setRecordPageUrl(cursor.getString(RecordPageUrlColume));
                    data.setPictureBookRecordUrl(cursor.getString(PictureBookRecordUrlColume));
                    data.setScreenStatus(cursor.getInt(ScreenStatusColume));
                    data.setRecommendImgUrl(cursor.getString(RecommendImgUrlColume));
                    data.setParentIsSeries(cursor.getInt(ParentIsSeriesColume));
                    data.setManuscriptUrl(cursor.getString(ManuscriptUrlColume));
                    programHistoryDataList.add(data);
                } catch (Exception e) {}
                cursor.moveToNext();
            }
        }

        if (cursor != null) {
            cursor.close();
        }

        if(mDatabaseHelper != null) {
            mDatabaseHelper.close();
        }

        return programHistoryDataList;
    }


    /* 获取表所有数据*/
    public List<ProgramInfoData> getAllData() {
        // Returns every stored entry, up to the 150-row cap, as a new list ordered newest first;
        // an empty table gives an empty list.
        List<ProgramInfoData> programHistoryDataList = new ArrayList<ProgramInfoData>();


        ProgramInfoData data = null;
        SQLiteDatabase sqLiteDatbase = mDatabaseHelper.getWritableDatabase();
        // Same query as getSeriesAllData but without the compilation filter, so the list order
        // matches the order the cap uses to pick rows to delete: the last element is the next one
        // removed.
        Cursor cursor = sqLiteDatbase.query(TABLE_NAME, null, null,
                null, null, null, "ID DESC", null);

        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                try {
                    data = new ProgramInfoData();
                    data.setParentId(cursor.getInt(ParentIdColume));
                    data.setParentName(cursor.getString(ParentNameColume));
                    data.setParentImageUrl(cursor.getString(ParentImageUrlColume));
                    data.setCompilationId(cursor.getInt(CompilationIdColume));
                    data.setCompilationName(cursor.getString(CompilationNameColume));
                    data.setCompilationImage(cursor.getString(CompilationImageUrlColume));
                    data.setVideoId(cursor.getInt(VideoIdColume));
                    data.setVideoName(cursor.getString(VideoNameColume));
                    data.setVideoImageUrl(cursor.getString(VideoImageUrlColume));
                    data.setType(cursor.getInt(TypeColume));
                    data.setMediaType(cursor.getInt(MediaTypeColume));
                    data.setDetailUrl(cursor.getString(DetailUrlColume));
                    data.setProgramListUrl(cursor.getString(ProgramListUrlColume));
                    data.setFree(cursor.getInt(FreeColume));
                    data.setProductid(cursor.getInt(ProductIdColume));
                    data.setProductprice(cursor.getInt(ProductPriceColume));
                    data.setTerminalStateUrl(cursor.getString(TerminalStateUrlColume));
                    data.setHistoryTime(cursor.getInt(HistoryTimeColume));
                    data.setTotalTime(cursor.getInt(TotalTimeColume));
                    data.setIsFromHistory(cursor.getInt(IsFromHistoryColume));
                    data.setPlayCount(cursor.getInt(PlayCountColume));
                    data.setPlayUrl(cursor.getString(PlayUrlColume));
                    data.setSeriesPageUrl(cursor.getString(SeriesPageUrlColume));
                    data.setDuration(cursor.getString(DurationColume));
                    data.setTotalNum(cursor.getInt(TotalNumColume));
                    data.setLookatthetime(cursor.getString(LookAtTheTimeColume));
                    data.setIsListener(cursor.getInt(IsListenerColume));
                    data.setIsOriginalAuthor(cursor.getInt(IsOriginalAuthorColume));
                    data.setRecordPageUrl(cursor.getString(RecordPageUrlColume));
                    data.setPictureBookRecordUrl(cursor.getString(PictureBookRecordUrlColume));
                    data.setScreenStatus(cursor.getInt(ScreenStatusColume));
                    data.setRecommendImgUrl(cursor.getString(RecommendImgUrlColume));
                    data.setParentIsSeries(cursor.getInt(ParentIsSeriesColume));
                    data.setManuscriptUrl(cursor.getString(ManuscriptUrlColume));
                    programHistoryDataList.add(data);
                } catch (Exception e) {}
                cursor.moveToNext();
            }
        }

        if (cursor != null) {
            cursor.close();
        }

        if(mDatabaseHelper != null) {
            mDatabaseHelper.close();
        }

        return programHistoryDataList;
    }



    /* 按videoId查询历史表的字段，无记录时返回null*/
    public ProgramInfoData queryByVideoId(int videoId) {
        // Starts as a fresh object and is turned into null on either a missing row or any
        // exception, so callers must null-check the result.
        ProgramInfoData data = new ProgramInfoData();

        Cursor cursor = null;
        // videoid is UNIQUE in the schema, so at most one row can match and only the first is
        // read.
        String sqlStr = "SELECT * FROM " + TABLE_NAME + " " + "WHERE videoid = " + videoId;
        try {
            SQLiteDatabase sqLiteDatbase = mDatabaseHelper.getWritableDatabase();
            cursor = sqLiteDatbase.rawQuery(sqlStr, null);
            // hasRows comes from BaseDatabase; when it is false the method returns null without
            // reading the cursor.
            if (hasRows(cursor)) {
                cursor.moveToFirst();

                data.setParentId(cursor.getInt(ParentIdColume));
                data.setParentName(cursor.getString(ParentNameColume));
                data.setParentImageUrl(cursor.getString(ParentImageUrlColume));
                data.setCompilationId(cursor.getInt(CompilationIdColume));
                data.setCompilationName(cursor.getString(CompilationNameColume));
                data.setCompilationImage(cursor.getString(CompilationImageUrlColume));
                data.setVideoId(cursor.getInt(VideoIdColume));
                data.setVideoName(cursor.getString(VideoNameColume));
                data.setVideoImageUrl(cursor.getString(VideoImageUrlColume));
                data.setType(cursor.getInt(TypeColume));
                data.setMediaType(cursor.getInt(MediaTypeColume));
                data.setDetailUrl(cursor.getString(DetailUrlColume));
                data.setProgramListUrl(cursor.getString(ProgramListUrlColume));
                data.setFree(cursor.getInt(FreeColume));
                data.setProductid(cursor.getInt(ProductIdColume));
                data.setProductprice(cursor.getInt(ProductPriceColume));
                data.setTerminalStateUrl(cursor.getString(TerminalStateUrlColume));
                data.setHistoryTime(cursor.getInt(HistoryTimeColume));
                data.setTotalTime(cursor.getInt(TotalTimeColume));
                data.setIsFromHistory(cursor.getInt(IsFromHistoryColume));
                data.setPlayCount(cursor.getInt(PlayCountColume));
                data.setPlayUrl(cursor.getString(PlayUrlColume));
                data.setSeriesPageUrl(cursor.getString(SeriesPageUrlColume));
                data.setDuration(cursor.getString(DurationColume));
                data.setTotalNum(cursor.getInt(TotalNumColume));
                data.setLookatthetime(cursor.getString(LookAtTheTimeColume));
                data.setIsListener(cursor.getInt(IsListenerColume));
                data.setIsOriginalAuthor(cursor.getInt(IsOriginalAuthorColume));
                data.setRecordPageUrl(cursor.getString(RecordPageUrlColume));
                data.setPictureBookRecordUrl(cursor.getString(PictureBookRecordUrlColume));
                data.setScreenStatus(cursor.getInt(ScreenStatusColume));
                data.setRecommendImgUrl(cursor.getString(RecommendImgUrlColume));
                data.setParentIsSeries(cursor.getInt(ParentIsSeriesColume));
                data.setManuscriptUrl(cursor.getString(ManuscriptUrlColume));

            } else {
                // An unknown video id gives null rather than an empty ProgramInfoData.
                data = null;
            }
        } catch (Exception e) {
            data = null;
        }

        if (cursor != null) {
            cursor.close();
        }
        if(mDatabaseHelper != null) {
            mDatabaseHelper.close();
        }

        return data;
    }

    /**
     * Changes only historytime; ID stays the same, so, unlike insertDatas, this does not move the
     * entry up in the newest-first lists.
     */
    public void updatePlayTimeById(int videoId, int playTime) {
        String sqlstr = "UPDATE " + TABLE_NAME + " SET historytime = " + playTime
                + " WHERE videoid= " + videoId;

        // Goes through execSqlStrict, while the delete methods here use execSql and clearAllData
        // uses execSqlSilently.
        super.execSqlStrict(sqlstr);
    }

    /**
     * True when at least one episode of the compilation is stored; the query itself is run and
     * judged by existsBySql.
     */
    public boolean isExistByCompilationId(int compilationId) {
        String sqlstr = "SELECT * FROM " + TABLE_NAME + " WHERE compilationid = " + compilationId;
        return super.existsBySql(sqlstr);
    }


    /**
     * Removes every episode of the compilation in one statement, not just the newest.
     */
    public void deleteDataByCompilationId(int compilationId) {
        String sqlstr = "DELETE FROM " + TABLE_NAME + " WHERE compilationid = " + compilationId;
        super.execSql(sqlstr);
    }



    /**
     * Because videoid is UNIQUE, this checks for the single row with that id.
     */
    public boolean isExistById(int videoId) {
        String sqlstr = "SELECT * FROM " + TABLE_NAME + " WHERE videoid = " + videoId;
        return super.existsBySql(sqlstr);
    }

    /**
     * Deletes at most one row, since videoid is unique.
     */
    public void deleteDataById(int videoId) {
        String sqlstr = "DELETE FROM " + TABLE_NAME + " WHERE videoid = " + videoId;
        super.execSql(sqlstr);
    }


    /**
     * Null, the literal text "null" and the empty string all count as absent without touching the
     * database.
     */
    public boolean isExistByName(String name) {
        if (name == null || "null".equals(name) || TextUtils.isEmpty(name)) {
            return false;
        }

        // The name goes between double quotes with any inner double quote doubled by escapeQuotes,
        // so a title containing a quote still forms one quoted value.
        String sqlstr = "SELECT * FROM " + TABLE_NAME + " WHERE videoname = " + "\"" + escapeQuotes(name) + "\"";
        return super.existsBySql(sqlstr);
    }


    /**
     * Unlike isExistByName there is no empty or null guard here; escapeQuotes passes null through
     * and string concatenation turns it into the text null inside the quotes.
     */
    public void deleteDataByName(String name) {
        String sqlstr = "DELETE FROM " + TABLE_NAME + " WHERE videoname = " + "\"" + escapeQuotes(name) + "\"";

        super.execSql(sqlstr);
    }


    /**
     * DELETE without WHERE empties the table but keeps it. With AUTOINCREMENT, SQLite does not
     * reuse IDs after a delete, so later rows keep getting larger IDs and ordering by ID stays
     * newest first.
     */
    public void clearAllData() {
        String sqlstr = "DELETE FROM " + TABLE_NAME;
        super.execSqlSilently(sqlstr);
    }


    //获取总条数
    public int getTotalCount() {
        // Selecting only id keeps the rows small; the number returned is whatever countBySql
        // derives from this query. insertDatas relies on it for the cap.
        String sqlstr = "SELECT id From " + TABLE_NAME;
        int count = super.countBySql(sqlstr);

        return count;
    }

    /**
     * Both conditions must hold: the row must have this video id and exactly this escaped, quoted
     * name.
     */
    public boolean isExistByIdAndName(int videoId, String Name) {
        String sqlstr = "SELECT * FROM " + TABLE_NAME + " WHERE videoid = "
                + videoId + " AND videoname = " + "\"" + escapeQuotes(Name) + "\"";

        return super.existsBySql(sqlstr);
    }


    /**
     * Deletes only when the id and the name both match, so a stored entry with the same id but a
     * different name is kept.
     */
    public void deleteDataByIdAndName(int videoId, String Name) {
        String sqlstr = "DELETE FROM " + TABLE_NAME + " WHERE videoid = "
                + videoId + " AND videoname = " + "\"" + escapeQuotes(Name) + "\"";
        super.execSql(sqlstr);
    }


    /**
     * A null programInfoData makes this a no-op; otherwise it rewrites free, productid and
     * productprice for the row with this video id and leaves its ID, and so its position,
     * unchanged.
     */
    public void updatePayInfoById(int videoId, ProgramInfoData programInfoData) {
        if(programInfoData != null){
            String sqlstr = "UPDATE " + TABLE_NAME + " SET free = " + programInfoData.getFree()
                    + ",productid = " + programInfoData.getProductid()
                    + ",productprice = " + programInfoData.getProductprice()
                    + " WHERE videoid= " + videoId;

            // The three values are concatenated as numbers straight into the UPDATE text.
            super.execSqlStrict(sqlstr);
        }
    }

    //双引号内的值需将"转义为""
    private static String escapeQuotes(String value) {
        // Doubles each double quote so the value can sit inside a double-quoted SQL literal: the
        // title say "hi" becomes say ""hi"". Null is returned as null.
        return value == null ? null : value.replace("\"", "\"\"");
    }

}
