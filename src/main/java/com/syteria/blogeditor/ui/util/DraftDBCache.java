/*
 * Describes one stored blog draft and maps it to and from its table row. The column constants, the
 * structure list in DB_CREATOR, createFromCursor and writeTo all name the same eleven columns. A
 * column added to one must be added to all of them, or reads and writes stop matching. DraftDB
 * builds its selection and sort strings from the protected column names. isEmpty gates saving, and
 * the has* checks count media markers that RichEditText finds inside mContent.
 */
package com.syteria.blogeditor.ui.util;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.syteria.blogeditor.ui.widget.RichEditText;
import com.syteria.lib.wrapper.db.IDBCacheDataWrapper;
import com.tencent.component.cache.smartdb.DbCacheData;

public class DraftDBCache extends DbCacheData {

	/**
	 * These are protected so DraftDB, in the same package, can build query strings from them.
	 */
	protected static final String DRAFT_ID = "draft_id";
	protected static final String DRAFT_SEND = "draft_send";
	protected static final String DRAFT_TITLE = "draft_title";
	protected static final String DRAFT_CONTENT = "draft_content";
	protected static final String DRAFT_VERIFY = "draft_verify";
	protected static final String DRAFT_UGC_KEY = "draft_ugc_key";
	protected static final String DRAFT_PRIV_MODE = "draft_priv_mode";
	protected static final String DRAFT_PRIV_UINS = "draft_priv_uins";
	/**
	 * This column is declared UNIQUE below and serves as the row key in DraftDB's delete and
	 * select queries.
	 */
	protected static final String DRAFT_CREATE_TIME = "draft_create_time";
	protected static final String DRAFT_MODI_TIME = "draft_modified_time";
	protected static final String DRAFT_CLIENT_KEY = "draft_client_key";

	public String mId;
	/**
	 * 0 marks an unsent draft. DraftDB picks the current draft with draft_send=0 and resets this
	 * to 0 when a draft is selected from the list.
	 */
	public int mSend;
	public String mTitle;
	public String mContent;
	public int mVerify;
	public String mUGCKey;
	public int mMode;
	public String mPriUins;
	/**
	 * DraftDB.insertBlog sets this once, on first save, and never changes it afterwards, so it
	 * stays usable as the row identity.
	 */
	public long mCreateTime;
	/**
	 * This is restamped on every save and drives the newest-first ordering of the draft list.
	 */
	public long mModifiedTime;
	public String mClientKey;

	/**
	 * Schema hook handed to SmartDB: the column list with SQLite types, the version, a null
	 * default sort order and the row-to-object mapping.
	 */
	public static final IDBCacheDataWrapper.DbCreator<DraftDBCache> DB_CREATOR = new IDBCacheDataWrapper.DbCreator<DraftDBCache>() {
		public IDBCacheDataWrapper.Structure[] structure() {
			return new IDBCacheDataWrapper.Structure[]{new IDBCacheDataWrapper.Structure(DRAFT_ID, "TEXT"),
					new IDBCacheDataWrapper.Structure(DRAFT_SEND, "INTEGER"),
					new IDBCacheDataWrapper.Structure(DRAFT_TITLE, "TEXT"),
					new IDBCacheDataWrapper.Structure(DRAFT_CONTENT, "TEXT"),
					new IDBCacheDataWrapper.Structure(DRAFT_VERIFY, "INTEGER"),
					new IDBCacheDataWrapper.Structure(DRAFT_UGC_KEY, "TEXT"),
					new IDBCacheDataWrapper.Structure(DRAFT_PRIV_MODE, "INTEGER"),
					new IDBCacheDataWrapper.Structure(DRAFT_PRIV_UINS, "TEXT"),
					new IDBCacheDataWrapper.Structure(DRAFT_CREATE_TIME, "INTEGER UNIQUE"),
					new IDBCacheDataWrapper.Structure(DRAFT_MODI_TIME, "INTEGER"),
					new IDBCacheDataWrapper.Structure(DRAFT_CLIENT_KEY, "TEXT")};
		}

		@Override
		public int version() {
			// Reports VERSION, declared further down.
			return VERSION;
		}

		@Override
		public String sortOrder() {
			return null;
		}

		@Override
		public DraftDBCache createFromCursor(Cursor c) {
			DraftDBCache data = new DraftDBCache();
			// Columns are looked up by name, so the order of the structure list does not matter to
			// this mapping.
			data.mId = c.getString(c.getColumnIndex(DRAFT_ID));
			data.mSend = c.getInt(c.getColumnIndex(DRAFT_SEND));
			data.mTitle = c.getString(c.getColumnIndex(DRAFT_TITLE));
			data.mContent = c.getString(c.getColumnIndex(DRAFT_CONTENT));
			data.mVerify = c.getInt(c.getColumnIndex(DRAFT_VERIFY));
			data.mUGCKey = c.getString(c.getColumnIndex(DRAFT_UGC_KEY));
			data.mMode = c.getInt(c.getColumnIndex(DRAFT_PRIV_MODE));
			data.mPriUins = c.getString(c.getColumnIndex(DRAFT_PRIV_UINS));
			data.mCreateTime = c.getLong(c.getColumnIndex(DRAFT_CREATE_TIME));
			data.mModifiedTime = c.getLong(c.getColumnIndex(DRAFT_MODI_TIME));
			data.mClientKey = c.getString(c.getColumnIndex(DRAFT_CLIENT_KEY));

			return data;
		}
	};

	/**
	 * True only when both title and content are null or empty. DraftDB.insertBlog refuses to store
	 * such drafts.
	 */
	public boolean isEmpty() {
		return TextUtils.isEmpty(mTitle) && TextUtils.isEmpty(mContent);
	}

	public boolean hasImg() {
		// Counts the image markers that RichEditText recognises in the raw content.
		return RichEditText.getImgsNum(mContent) > 0;
	}
	
	public boolean hasAudio(){
		return RichEditText.getAudiosNum(mContent) > 0;
	}
	
	public boolean hasVideo(){
		return RichEditText.getVideosNum(mContent) > 0;
	}


	public static final int VERSION = 3;

	/**
	 * Writes the same columns that createFromCursor reads, so a saved draft reads back with the
	 * same field values.
	 */
	public void writeTo(ContentValues cv) {
		cv.put(DRAFT_ID, mId);
		cv.put(DRAFT_SEND, mSend);
		cv.put(DRAFT_TITLE, mTitle);
		cv.put(DRAFT_CONTENT, mContent);
		cv.put(DRAFT_VERIFY, mVerify);
		cv.put(DRAFT_UGC_KEY, mUGCKey);
		cv.put(DRAFT_PRIV_MODE, mMode);
		cv.put(DRAFT_PRIV_UINS, mPriUins);
		cv.put(DRAFT_CREATE_TIME, mCreateTime);
		cv.put(DRAFT_MODI_TIME, mModifiedTime);
		cv.put(DRAFT_CLIENT_KEY, mClientKey);
	}

	@Override
	public String toString() {
		// Leaves out the id, verify flag, UGC key, mode and private list.
		return " send = " + mSend + " title = " + mTitle + " content = " + mContent
				+ " createTime = " + mCreateTime + " modifiedTime = " + mModifiedTime
				+ " clientKey=" + mClientKey;
	}
}
