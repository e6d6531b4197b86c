package com.syteria.lib.wrapper.db;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * Stand-in for the host's cache-row contract: a row writes its columns, and its class's
 * DB_CREATOR describes the table and reads rows back.
 */
public interface IDBCacheDataWrapper {

    void writeTo(ContentValues values);

    interface DbCreator<T> {
        Structure[] structure();

        int version();

        String sortOrder();

        T createFromCursor(Cursor cursor);
    }

    class Structure {
        public final String name;
        public final String type;

        public Structure(String name, String type) {
            this.name = name;
            this.type = type;
        }
    }
}
