package com.tencent.component.cache;

import com.syteria.lib.wrapper.db.IDBCacheDataWrapper;
import com.tencent.component.cache.smartdb.DbCacheData;
import com.tencent.component.cache.smartdb.SmartDBManager;
import com.tencent.component.plugin.PluginManager;

/**
 * Stand-in for the host's cache service. Its database service keeps each account's tables in the
 * database file "cache_<uin>.db" of the host's global context (PluginManager's).
 */
public class CacheManager {

    private static final DbService sDbService = new DbService();

    public static DbService getDbService() {
        return sDbService;
    }

    public static class DbService {

        @SuppressWarnings("unchecked")
        public <T extends DbCacheData> SmartDBManager<T> getCacheManager(Class<T> type, long uin, String table, boolean perAccount) {
            IDBCacheDataWrapper.DbCreator<T> creator;
            try {
                creator = (IDBCacheDataWrapper.DbCreator<T>) type.getField("DB_CREATOR").get(null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException(type + " has no DB_CREATOR", e);
            }
            return new SmartDBManager<T>(PluginManager.getInstance(null).getGlobalContext(),
                    "cache_" + uin + ".db", table, creator);
        }
    }
}
