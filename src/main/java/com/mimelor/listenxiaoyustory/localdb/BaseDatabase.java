/*
 * Base for table classes: it holds one DatabaseHelper built from the given context and offers
 * helpers that run raw SQL on its writable database. Each helper closes the DatabaseHelper after
 * its work, on both the success and the exception path, so every call opens the database again.
 * Exceptions are caught and not rethrown. Queries then report false or 0, and statements stop
 * without any effect visible to the caller.
 */
package com.mimelor.listenxiaoyustory.localdb;

import android.content.Context;
import android.database.Cursor;

/**
 * 数据库基类
 */
public class BaseDatabase {
    /**
     * Created once in the constructor; every helper below goes through this instance.
     */
    private DatabaseHelper mDatabaseHelper = null;

    public BaseDatabase(Context context) {
        if (mDatabaseHelper == null)
            mDatabaseHelper = new DatabaseHelper(context);
    }

    /**
     * 通过语句查询表里数据是否存在
     *
     * @param sql sql语句
     * @return 是否存在
     */
    protected final boolean existsBySql(String sql) {
        int count = 0;
        try {
            Cursor cursor = mDatabaseHelper.getWritableDatabase().rawQuery(sql, null);
            if (cursor == null) {
                if (mDatabaseHelper != null) {
                    mDatabaseHelper.close();
                }
                return false;
            }
            // The count is taken only when at least one row exists. With zero rows, count stays 0
            // and the method returns false.
            if (cursor.moveToFirst()) {
                count = cursor.getCount();
            }
            if (cursor != null) {
                cursor.close();
            }
            if (mDatabaseHelper != null) {
                mDatabaseHelper.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (mDatabaseHelper != null) {
                mDatabaseHelper.close();
            }
            count = 0;
        }
        // Any positive row count gives true. For example, two matching rows give count 2, so the
        // result is true.
        return count != 0;
    }

    /**
     * 通过语句查询数据库，判断是否返回行数。
     *
     * @param cursor 结果集
     * @return 是否有一行或多行结果
     */
    protected static boolean hasRows(Cursor cursor) {
        // Checks only the row count; the cursor is not moved or closed, so the caller still owns
        // it.
        return cursor != null && cursor.getCount() > 0;
    }

    /**
     * 通过语句执行数据库
     *
     * @param sql sql语句
     */
    protected final void execSql(String sql) {
        // Failures here are dropped without logging; the only cleanup is closing the helper.
        try {
            mDatabaseHelper.getWritableDatabase().execSQL(sql);
            mDatabaseHelper.close();
        } catch (Exception e) {
            if (mDatabaseHelper != null) {
                mDatabaseHelper.close();
            }
        }
    }

    /**
     * 执行sql，发生异常时直接关闭数据库
     *
     * @param sql sql
     */
    protected final void execSqlStrict(String sql) {
        try {
            mDatabaseHelper.getWritableDatabase().execSQL(sql);
            mDatabaseHelper.close();
        } catch (Exception e) {
            mDatabaseHelper.close();
        }
    }

    /**
     * 执行SQLite数据库命令，
     * 发生异常时忽略。
     *
     * @param sql sql语句
     */
    protected final void execSqlSilently(String sql) {
        try {
            mDatabaseHelper.getWritableDatabase().execSQL(sql);
            mDatabaseHelper.close();
        } catch (Exception e) {
            if (mDatabaseHelper != null) {
                mDatabaseHelper.close();
            }
        }
    }

    /**
     * 通过语句查询数据库行数
     *
     * @param sql sql
     * @return 数据库行数
     */
    protected final int countBySql(String sql) {
        // Returns the number of rows the query yields, not a value read from the result. A "SELECT
        // COUNT(*)" query therefore returns 1, while a query matching three rows returns 3. Errors
        // give 0.
        int count = 0;
        try {
            Cursor cursor = mDatabaseHelper.getWritableDatabase().rawQuery(sql, null);
            if (cursor.moveToFirst()) {
                count = cursor.getCount();
            }
            if (cursor != null) {
                cursor.close();
            }
            if (mDatabaseHelper != null) {
                mDatabaseHelper.close();
            }
        } catch (Exception e) {
            if (mDatabaseHelper != null) {
                mDatabaseHelper.close();
            }
            count = 0;
        }
        return count;
    }

    /**
     * 根据表名删除表
     *
     * @param tableName 要删除的表名
     */
    public void deleteTableByTableName(String tableName) {
        // The table name is inserted as given, and there is no IF EXISTS clause. Dropping a table
        // that does not exist throws, and the catch absorbs it.
        String sql = "DROP TABLE " + tableName;
        try {
            mDatabaseHelper.getWritableDatabase().execSQL(sql);
            mDatabaseHelper.close();
        } catch (Exception e) {
            if (mDatabaseHelper != null) {
                mDatabaseHelper.close();
            }
        }
    }
}
