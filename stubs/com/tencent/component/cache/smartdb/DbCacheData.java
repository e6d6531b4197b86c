package com.tencent.component.cache.smartdb;

import com.syteria.lib.wrapper.db.IDBCacheDataWrapper;

/**
 * Stand-in for the host's base of cached rows; each subclass has a public static DB_CREATOR.
 */
public abstract class DbCacheData implements IDBCacheDataWrapper {
}
