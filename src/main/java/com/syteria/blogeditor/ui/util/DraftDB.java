/*
 * Keeps blog drafts in a per-user SmartDB table named "BlogDraft" and tracks one of them as the
 * current draft. A lazily created singleton opens the table on demand, and every method goes
 * through getDBManager(), skipping database work when opening fails. mCurrent holds the current
 * draft: getDraft() loads the newest unsent row or makes a blank one, selectBlog() and
 * insertBlog() replace it, and removeDraft() and clear() reset it so the next getDraft() reloads.
 * Rows are keyed by their create time.
 */
package com.syteria.blogeditor.ui.util;

import android.util.Log;

import com.qzonex.app.QzoneApi;
import com.tencent.component.cache.CacheManager;
import com.tencent.component.cache.smartdb.SmartDBManager;

import java.util.Collections;
import java.util.List;

public class DraftDB {
	private static final String DRAFT = "BlogDraft";
	private static final String TAG = "DraftDB";
	private static DraftDB sInstance;

	private SmartDBManager<DraftDBCache> mDBCache;
	private DraftDBCache mCurrent;

	public static synchronized DraftDB getInstance()
	{
		if(sInstance == null)
		{
			sInstance = new DraftDB();
		}
		return sInstance;
	}
	
	private SmartDBManager<DraftDBCache> getDBManager()
	{
		// The isClosed() check lets the manager reopen after clear() has closed it. A failure is
		// logged and leaves null, which callers treat as "no database".
		if(mDBCache == null || mDBCache.isClosed())
		{
			try
			{
				mDBCache = CacheManager.getDbService().getCacheManager(DraftDBCache.class, QzoneApi.getUin(), DRAFT, true);
				mDBCache.setAsyncMode(false);
			} catch (Throwable e)
			{
				Log.e(TAG, "getDBManager: ", e);
				mDBCache = null;
			}
		}
		return mDBCache;
	}
	
	public void clear()
	{
		mCurrent = null;
		if(mDBCache != null)
			mDBCache.close();
	}
	
	public int draftNum()
	{
		List<DraftDBCache> list = getShortInfos();
		return list.size();
	}
	
	public DraftDBCache getDraft()
	{
		if(mCurrent == null)
		{
			SmartDBManager<DraftDBCache> db = getDBManager();
			if(db != null)
				mCurrent = db.queryFirstData(DraftDBCache.DRAFT_SEND + "=0", DraftDBCache.DRAFT_MODI_TIME + " DESC");
		}
		
		if(mCurrent == null)
		{
			try
			{
				// If the constructor throws, mCurrent stays null and null is returned.
				mCurrent = new DraftDBCache();
			} catch (Throwable e)
			{
				Log.e(TAG, "getDraft: ", e);
			}
		}
		return mCurrent;
	}
	
	public void removeDraft(long time)
	{
		SmartDBManager<DraftDBCache> db = getDBManager();
		if(db != null)
		{
			// A time of 0 means the current draft. With no current draft nothing is deleted, but
			// mCurrent is reset either way.
			if(time != 0)
			{
				db.delete(DraftDBCache.DRAFT_CREATE_TIME + "=" + time);
			} else if(mCurrent != null)
			{
				db.delete(DraftDBCache.DRAFT_CREATE_TIME + "=" + mCurrent.mCreateTime);
			}
		}
		mCurrent = null;
	}
	
	public List<DraftDBCache> getShortInfos()
	{
		SmartDBManager<DraftDBCache> db = getDBManager();
		List<DraftDBCache> list;
		if(db != null){
			list = db.queryData(null, DraftDBCache.DRAFT_MODI_TIME +" DESC");
		} else {
			list = Collections.emptyList();
		}
		return list;
	}

	public void selectBlog(long time) {
		SmartDBManager<DraftDBCache> db = getDBManager();
		if (db != null) {
			// A draft removed since the list was shown leaves mCurrent null, so getDraft() reloads.
			mCurrent = db.queryFirstData(DraftDBCache.DRAFT_CREATE_TIME + "=" + time, null);
			if (mCurrent != null) {
				// Clearing the send flag and saving again marks the draft unsent and restamps its
				// modified time.
				mCurrent.mSend = 0;
				insertBlog(mCurrent);
			}
		}
	}

	public void insertBlog(DraftDBCache data)
	{
		SmartDBManager<DraftDBCache> db = getDBManager();
		// Drafts with neither title nor content are never stored. Create time is set only on first
		// save because it identifies the row, while modified time is restamped on every save.
		if(data != null && !data.isEmpty() && db != null)
		{
			if(data.mCreateTime == 0)
				data.mCreateTime = System.currentTimeMillis();
			data.mModifiedTime = System.currentTimeMillis();
			db.insert(data);
			mCurrent = data;
		}
	}
}
