/*
 * Stores ProgramInfoData records in one SQLite table per instance, keyed by a unique videoid, and
 * reads them back as objects. The constructor creates the table through DatabaseHelper if it is
 * missing. insertDatas, getAllData and queryByVideoId open the helper's writable database, work on
 * it, and close the helper when they finish. The remaining methods build SQL strings and hand them
 * to BaseDatabase methods. Rows come back ordered by the autoincrement ID, newest first, and each
 * insert trims the table back toward 300 rows. Reads map columns by fixed position, so the column
 * constants must match the CREATE TABLE order.
 */
package com.mimelor.listenxiaoyustory.localdb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mimelor.listenxiaoyustory.datas.ProgramInfoData;

import java.util.ArrayList;
import java.util.List;

public class CollectionDB extends BaseDatabase {
    private static final String TAG = "CollectionDB";
    public static final String STORY_TABLE_NAME = "StoryCollection";
    /**
     * Row cap checked after each insert: once the count goes above this, the row with the smallest
     * ID is deleted.
     */
    private static final int MAX_NUM = 300;

    /**
     * Each index is the column's zero-based position in the CREATE TABLE statement, with ID at 0.
     * getAllData and queryByVideoId read SELECT * results by these numbers, so adding or
     * reordering a schema column means updating every constant after it.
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
    private static final int HistoryTimeColume = 18; //已经播放时间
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

    /**
     * Set once in the constructor and concatenated directly into every SQL string in this class,
     * so it has to be a bare table name such as STORY_TABLE_NAME.
     */
    private String TABLE_NAME = null;

    /**
     * Positions 34 to 36 hold the backup text columns. No method here writes or reads them, so
     * rows inserted by this class leave them null.
     */
    private static final int BackUpStrOneColume = 34;
    private static final int BackUpStrTwoColume = 35;
    private static final int BackUpStrThreeColume = 36;

    /**
     * Declared after the backup constants but placed before them in the schema, at positions 32
     * and 33 right after screenstatus.
     */
    private static final int RecommendImgUrlColume = 32;
    private static final int ParentIsSeriesColume = 33;


    private Context mContext = null;
    private DatabaseHelper mDatabaseHelper = null;


    /**
     * Makes sure the table exists before any other call: tabbleIsExist checks sqlite_master, and
     * the CREATE TABLE runs only when the name is absent.
     */
    public CollectionDB(Context context, String tableName) {
        super(context);
        this.mContext = context;
        TABLE_NAME = tableName;
        // The field is still null when the constructor body starts, so each instance creates its
        // own helper here.
        if (mDatabaseHelper == null) {
            mDatabaseHelper = new DatabaseHelper(context);
        }
        boolean isExiste = mDatabaseHelper.tabbleIsExist((TABLE_NAME));
        if (!isExiste) {
            // videoid is UNIQUE, which lets insertDatas use replace to overwrite an existing entry
            // instead of adding a second row for the same item.
            String createSql = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME
                    + "(ID INTEGER PRIMARY KEY AUTOINCREMENT, parentid INTEGER, parentname VARCHAR, parentimageurl VARCHAR, "
                    + "compilationid INTEGER, compilationname VARCHAR, compilationimageurl VARCHAR, "
                    + "videoid INTEGER UNIQUE, videoname VARCHAR, videoimageurl VARCHAR, type INTEGER, mediatype INTEGER, "
                    + "detailurl VARCHAR, "
                    + "programlisturl VARCHAR, free INTEGER, productid INTEGER, productprice INTEGER, terminalstateurl VARCHAR, "
                    + "historytime INTEGER, totalTime INTEGER, isfromhistory INTEGER, playcount INTEGER, playurl VARCHAR, "
                    + "seriespageurl VARCHAR, duration VARCHAR, totalnum INTEGER, lookatthetime VARCHAR, isListener INTEGER, "
                    + "isoriginalauthor INTEGER, recordpageurl VARCHAR, picturebookrecordUrl VARCHAR, screenstatus INTEGER, recommendimgurl VARCHAR, parentisseries INTEGER, "
                    + "backupstrone VARCHAR, backupstrtwo VARCHAR, backupstrthree"
                    + " VARCHAR);";

            mDatabaseHelper.createTable(createSql);
        }
        // Closing after setup releases the database; later methods reopen it through
        // getWritableDatabase, which SQLiteOpenHelper does again after close.
        if (mDatabaseHelper != null) {
            mDatabaseHelper.close();
        }
    }


    /**
     * Inserts or overwrites by videoid, then caps the table size. Exceptions in either step are
     * swallowed, so callers cannot tell whether the row was stored.
     */
    public void insertDatas(ProgramInfoData data) {

        try {
            // 初始化Values
            ContentValues values = new ContentValues();
            values.put("parentid", data.getParentId());
            values.put("parentname", data.getParentName());
            values.put("parentimageurl", data.getParentImageUrl());
            values.put("compilationid", data.getCompilationId());
            values.put("compilationname", data.getCompilationName());
            values.put("compilationimageurl", data.getCompilationImage());
            values.put("videoid", data.getVideoId());
            values.put("videoname", data.getVideoName());
            values.put("videoimageurl", data.getVideoImageUrl());
            values.put("type", data.getType());
            values.put("mediatype", data.getMediaType());
            values.put("detailurl", data.getDetailUrl());
            values.put("programlisturl", data.getProgramListUrl());
            values.put("free", data.getFree());
            values.put("productid", data.getProductid());
            values.put("productprice", data.getProductprice());
            values.put("terminalstateurl", data.getTerminalStateUrl());
            values.put("historytime", data.getHistoryTime());
            values.put("totalTime", data.getTotalTime());
            values.put("isfromhistory", data.getIsFromHistory());
            values.put("playcount", data.getPlayCount());
            values.put("playurl", data.getPlayUrl());
            values.put("seriespageurl", data.getSeriesPageUrl());
            values.put("duration", data.getDuration());
            values.put("totalnum", data.getTotalNum());
            values.put("lookatthetime", data.getLookatthetime());
            values.put("isListener", data.getIsListener());

            values.put("isoriginalauthor", data.getIsOriginalAuthor());
            values.put("recordpageurl", data.getRecordPageUrl());
            values.put("picturebookrecordUrl", data.getPictureBookRecordUrl());
            values.put("screenstatus", data.getScreenStatus());
            values.put("recommendimgurl", data.getRecommendImgUrl());
            values.put("parentisseries", data.getParentIsSeries());

            // replace deletes any row with the same videoid and inserts a fresh one with a new,
            // higher ID. A re-saved item therefore moves to the front of getAllData's ID DESC
            // order.
            mDatabaseHelper.getWritableDatabase().replace(TABLE_NAME, null, values);

        } catch (Exception e) {
        }
        // At most one row is removed per insert. With 300 rows, inserting a new videoid gives 301,
        // and the MIN(id) row, the oldest, is deleted to bring the count back to 300. Replacing an
        // existing videoid leaves the count at 300, so nothing is deleted.
        int count = getTotalCount();
        if (count > MAX_NUM) {
            String sql =
                    "DELETE FROM " + TABLE_NAME + " WHERE id = (SELECT MIN(id) FROM " + TABLE_NAME + " );";
            try {
                mDatabaseHelper.getWritableDatabase().execSQL(sql);
            } catch (Exception e) {
            }
        }
        mDatabaseHelper.close();
    }

    /**
     * Returns every row newest first (ID DESC). The list is empty when the table is empty or the
     * query gives no cursor.
     */
    public List<ProgramInfoData> getAllData() {
        List<ProgramInfoData> listData = new ArrayList<ProgramInfoData>();
        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        Cursor results = db.query(TABLE_NAME, null, null, null, null, null, "ID DESC", null);
        try {
            if (results != null) {
                // On an empty result the cursor counts as after-last, so the loop below does not
                // run.
                results.moveToFirst();
                while (!results.isAfterLast()) {
                    ProgramInfoData data = new ProgramInfoData();

                    data.setParentId(results.getInt(ParentIdColume));
                    data.setParentName(results.getString(ParentNameColume));
                    data.setParentImageUrl(results.getString(ParentImageUrlColume));
                    data.setCompilationId(results.getInt(CompilationIdColume));
                    data.setCompilationName(results.getString(CompilationNameColume));
                    data.setCompilationImage(results.getString(CompilationImageUrlColume));
                    data.setVideoId(results.getInt(VideoIdColume));
                    data.setVideoName(results.getString(VideoNameColume));
                    data.setVideoImageUrl(results.getString(VideoImageUrlColume));
                    data.setType(results.getInt(TypeColume));
                    data.setMediaType(results.getInt(MediaTypeColume));
                    data.setDetailUrl(results.getString(DetailUrlColume));
                    data.setProgramListUrl(results.getString(ProgramListUrlColume));
                    data.setFree(results.getInt(FreeColume));
                    data.setProductid(results.getInt(ProductIdColume));
                    data.setProductprice(results.getInt(ProductPriceColume));
                    data.setTerminalStateUrl(results.getString(TerminalStateUrlColume));
                    data.setHistoryTime(results.getInt(HistoryTimeColume));
                    data.setTotalTime(results.getInt(TotalTimeColume));
                    data.setIsFromHistory(results.getInt(IsFromHistoryColume));
                    data.setPlayCount(results.getInt(PlayCountColume));
                    data.setPlayUrl(results.getString(PlayUrlColume));
                    data.setSeriesPageUrl(results.getString(SeriesPageUrlColume));
                    data.setDuration(results.getString(DurationColume));
                    data.setTotalNum(results.getInt(TotalNumColume));
                    data.setLookatthetime(results.getString(LookAtTheTimeColume));
                    data.setIsListener(results.getInt(IsListenerColume));

                    data.setIsOriginalAuthor(results.getInt(IsOriginalAuthorColume));
                    data.setRecordPageUrl(results.getString(RecordPageUrlColume));
                    data.setPictureBookRecordUrl(results.getString(PictureBookRecordUrlColume));
                    data.setScreenStatus(results.getInt(ScreenStatusColume));
                    data.setRecommendImgUrl(results.getString(RecommendImgUrlColume));
                    data.setParentIsSeries(results.getInt(ParentIsSeriesColume));
                    listData.add(data);
                    results.moveToNext();
                }
            }
        } catch (Exception e) {

        }
        if (results != null) {
            results.close();
        }
        if (mDatabaseHelper != null) {
            mDatabaseHelper.close();
        }
        return listData;
    }
    /**
     * Returns the row for videoId, or null when no row matches or the query or mapping throws.
     * videoid is unique, so at most one row can match and only the first is read.
     */
    public ProgramInfoData queryByVideoId(int videoId){

        ProgramInfoData data = new ProgramInfoData();
        Cursor cursor = null;
        // videoId is an int, so concatenating it adds only digits and an optional minus sign to
        // the statement.
        String sql = "SELECT * FROM " + TABLE_NAME + " WHERE videoid = " + videoId;
        boolean isExisted = false;
        try {
            cursor = mDatabaseHelper.getWritableDatabase().rawQuery(sql, null);
            isExisted = hasRows(cursor);
            if(isExisted) {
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

            } else {
                data = null;
            }

        } catch (Exception e) {
            data = null;
        }
        if (cursor != null) {
            cursor.close();
        }

        if (mDatabaseHelper != null) {
            mDatabaseHelper.close();
        }

        return data;
    }

    /**
     * Sets only historytime on the row with this videoid. If no row has that videoid, nothing
     * changes.
     */
    public void updatePlayTimeById(int videoId, int historyTime) {

        String execUpdateSql = "UPDATE " + TABLE_NAME + " SET " + "historytime" + " = " + historyTime
                + " WHERE " + "videoid" + "= " + videoId;
        super.execSqlStrict(execUpdateSql);
    }

    /**
     * Sets only playcount for the matching videoid and leaves the other columns as stored.
     */
    public void updatePlayCountById(int videoId, int playCount) {

        String execUpdateSql = "UPDATE " + TABLE_NAME + " SET " + "playcount" + " = " + playCount
                + " WHERE " + "videoid" + "= " + videoId;
        super.execSqlStrict(execUpdateSql);
    }


    public boolean isExistById(int videoId) {


        /* search data */
        String whereClause = "SELECT * FROM " + TABLE_NAME + " WHERE videoid = " + videoId;
        return super.existsBySql(whereClause);

    }

    /**
     * Removes the entry for videoId. It goes through execSql, while the update methods use
     * execSqlStrict.
     */
    public void deleteDataById(int videoId) {

        String whereClause = "DELETE FROM " + TABLE_NAME + " WHERE videoid = " + videoId;
        super.execSql(whereClause);

    }

    /**
     * Empties the table but keeps it. AUTOINCREMENT does not reset on DELETE, so new IDs keep
     * counting up from the previous maximum.
     */
    public void clearAllData() {

        String whereClause = "DELETE FROM " + TABLE_NAME;
        super.execSqlSilently(whereClause);

    }

    /**
     * Counts rows by selecting every id. insertDatas depends on this count for the 300-row cap.
     */
    public int getTotalCount() {

        String whereClause = "SELECT id" + " From " + TABLE_NAME;
        return super.countBySql(whereClause);
    }

    /**
     * Matches only when both the videoid and the exact videoname agree, so an entry saved under
     * another name is not found.
     */
    public boolean isExistByIdAndName(int videoId, String name) {

        /* search data */
        String safeName = name == null ? null : name.replace("\"", "\"\"");
        // The name sits between double quotes, and safeName doubles any quote inside it: a"b is
        // written as "a""b" and stays one quoted token.
        String whereClause = "SELECT * FROM " + TABLE_NAME + " WHERE videoid = " + videoId + " AND" + " videoname = "+"\""+safeName+"\"";
        return super.existsBySql(whereClause);

    }

    public void deleteDataByIdAndName(int videoId, String name) {
        // Uses the same quote doubling as isExistByIdAndName. A null name is concatenated as the
        // text null between the quotes.
        String safeName = name == null ? null : name.replace("\"", "\"\"");
        String whereClause = "DELETE FROM " + TABLE_NAME + " WHERE videoid = " + videoId + " AND videoname = " + "\""+safeName+"\"";
        super.execSql(whereClause);

    }

    /**
     * Copies only free, productid and productprice from data onto the row for videoId. The videoid
     * inside data is ignored, and a null data does nothing.
     */
    public void updatePayInfoById(int videoId, ProgramInfoData data) {

        if (data != null) {
            int free = data.getFree();
            int productId = data.getProductid();
            int productPrice = data.getProductprice();
            String execUpdateSql = "UPDATE " + TABLE_NAME + " SET " + "free = " + free + ", productid = "
                    + productId + ", productprice = " + productPrice
                    + " WHERE "+"videoid" +"= " + videoId;

            super.execSqlStrict(execUpdateSql);

        }

    }
}
