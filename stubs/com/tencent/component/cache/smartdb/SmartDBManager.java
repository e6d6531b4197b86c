package com.tencent.component.cache.smartdb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.syteria.lib.wrapper.db.IDBCacheDataWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the host's cache table over Android's SQLite: one table, its columns from the row
 * class's DB_CREATOR; a row whose UNIQUE column matches an old row replaces it. Selections and
 * orders are SQL given by the caller.
 */
public class SmartDBManager<T extends DbCacheData> {

    private final SQLiteOpenHelper mHelper;
    private final String mTable;
    private final IDBCacheDataWrapper.DbCreator<T> mCreator;
    private boolean mClosed;

    public SmartDBManager(Context context, String dbName, String table, IDBCacheDataWrapper.DbCreator<T> creator) {
        mTable = table;
        mCreator = creator;
        mHelper = new SQLiteOpenHelper(context, dbName, null, creator.version()) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + mTable
                        + " (_id INTEGER PRIMARY KEY AUTOINCREMENT");
                for (IDBCacheDataWrapper.Structure column : mCreator.structure()) {
                    sql.append(", ").append(column.name).append(' ').append(column.type);
                }
                db.execSQL(sql.append(')').toString());
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                db.execSQL("DROP TABLE IF EXISTS " + mTable);
                onCreate(db);
            }
        };
    }

    /** Every call here runs at once on the caller's thread, whatever the mode. */
    public void setAsyncMode(boolean async) {
    }

    public boolean isClosed() {
        return mClosed;
    }

    public void close() {
        mHelper.close();
        mClosed = true;
    }

    public void insert(T data) {
        ContentValues values = new ContentValues();
        data.writeTo(values);
        mHelper.getWritableDatabase().insertWithOnConflict(mTable, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public int delete(String whereClause) {
        return mHelper.getWritableDatabase().delete(mTable, whereClause, null);
    }

    public T queryFirstData(String selection, String orderBy) {
        List<T> rows = query(selection, orderBy, "1");
        return rows.isEmpty() ? null : rows.get(0);
    }

    public List<T> queryData(String selection, String orderBy) {
        return query(selection, orderBy, null);
    }

    private List<T> query(String selection, String orderBy, String limit) {
        List<T> rows = new ArrayList<T>();
        try (Cursor cursor = mHelper.getReadableDatabase().query(mTable, null, selection, null, null, null,
                orderBy != null ? orderBy : mCreator.sortOrder(), limit)) {
            while (cursor.moveToNext()) {
                rows.add(mCreator.createFromCursor(cursor));
            }
        }
        return rows;
    }
}
