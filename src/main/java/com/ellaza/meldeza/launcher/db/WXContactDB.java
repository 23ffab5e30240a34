/*
 * Reads and writes single rows of the wx_contact table by user name, asking the given
 * SQLiteOpenHelper for a database on every call. getByUsername rebuilds a ContactInfo from a row,
 * while save and update both build their columns through the private values helper, so the
 * timestamp text and show flag are stored the same way on both paths. save only inserts, so saving
 * a user name that already has a row fails and returns false; update is the path for existing
 * rows. getByUsername, save, update and delete log failures and report null or false, while the
 * two single-column getters let errors reach the caller.
 */
package com.ellaza.meldeza.launcher.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import com.ellaza.meldeza.launcher.LogManager;
import com.meldeza.android.welink.wechat.model.ContactInfo;

/**
 * Table of WeChat contacts seen in messages: their names for the conversation list when they
 * are not (yet) loaded, the time of their last message, and whether their conversation is shown
 * (status_show; group members who only spoke in a group are kept with it off).
 */
public class WXContactDB {
	private static final String TAG = "WXContactDB";
	static final String TABLE = "wx_contact";
	/**
	 * username is the primary key, so each contact has at most one row; muted and status_show hold
	 * 0 or 1, and timestamp holds milliseconds as a long.
	 */
	static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE + " ("
			+ "username TEXT PRIMARY KEY, nickname TEXT, remark_name TEXT, head_img_url TEXT, muted INTEGER, "
			+ "timestamp INTEGER, status_show INTEGER)";

	/**
	 * Supplied by the caller; no method here closes it or the databases it returns.
	 */
	private final SQLiteOpenHelper mHelper;

	WXContactDB(SQLiteOpenHelper helper) {
		mHelper = helper;
	}

	/** Null when the user name is unknown. */
	public ContactInfo getByUsername(String username) {
		// A null key is answered as not found without running a query.
		if (username == null) {
			return null;
		}
		Cursor cursor = null;
		try {
			cursor = mHelper.getReadableDatabase().query(TABLE, null, "username = ?", new String[] { username },
					null, null, null);
			// Only the first row is read, since the primary key allows no second; timestamp and
			// status_show are not copied into the ContactInfo and have their own getters.
			if (cursor.moveToFirst()) {
				ContactInfo info = new ContactInfo();
				info.setUserName(cursor.getString(cursor.getColumnIndexOrThrow("username")));
				info.setNickName(cursor.getString(cursor.getColumnIndexOrThrow("nickname")));
				info.setRemarkName(cursor.getString(cursor.getColumnIndexOrThrow("remark_name")));
				info.setHeadImgUrl(cursor.getString(cursor.getColumnIndexOrThrow("head_img_url")));
				info.setMuted(cursor.getInt(cursor.getColumnIndexOrThrow("muted")) != 0);
				return info;
			}
		} catch (Exception e) {
			LogManager.e(TAG, "getByUsername failed", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	/** timestamp: milliseconds as text. */
	public boolean save(ContactInfo info, String timestamp, boolean show) {
		try {
			// insert returns -1 when the row cannot be added, for example when the username
			// already exists.
			return mHelper.getWritableDatabase().insert(TABLE, null, values(info, timestamp, show)) != -1;
		} catch (Exception e) {
			LogManager.e(TAG, "save failed", e);
			return false;
		}
	}

	public boolean update(ContactInfo info, String timestamp, boolean show) {
		try {
			// Rewrites every column of the row matching info's user name; with no such row nothing
			// is inserted and the result is false.
			return mHelper.getWritableDatabase().update(TABLE, values(info, timestamp, show), "username = ?",
					new String[] { info.getUserName() }) > 0;
		} catch (Exception e) {
			LogManager.e(TAG, "update failed", e);
			return false;
		}
	}

	public boolean getStatusShowByUsername(String username) {
		Cursor cursor = null;
		try {
			cursor = mHelper.getReadableDatabase().query(TABLE, new String[] { "status_show" }, "username = ?",
					new String[] { username }, null, null, null);
			// A missing row reads as false, the same as a stored 0.
			return cursor.moveToFirst() && cursor.getInt(0) != 0;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/** Time of the last message in milliseconds, 0 when unknown. */
	public long getTimestampByUsername(String username) {
		Cursor cursor = null;
		try {
			cursor = mHelper.getReadableDatabase().query(TABLE, new String[] { "timestamp" }, "username = ?",
					new String[] { username }, null, null, null);
			// A missing row gives 0, the same value values() stores for an unparsable timestamp.
			return cursor.moveToFirst() ? cursor.getLong(0) : 0;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	public boolean delete(String username) {
		try {
			return mHelper.getWritableDatabase().delete(TABLE, "username = ?", new String[] { username }) > 0;
		} catch (Exception e) {
			LogManager.e(TAG, "delete failed", e);
			return false;
		}
	}

	/**
	 * Shared by save and update so both write the same columns with the same encoding.
	 */
	private static ContentValues values(ContactInfo info, String timestamp, boolean show) {
		ContentValues values = new ContentValues();
		values.put("username", info.getUserName());
		values.put("nickname", info.getNickName());
		values.put("remark_name", info.getRemarkName());
		values.put("head_img_url", info.getHeadImgUrl());
		values.put("muted", info.isMuted() ? 1 : 0);
		long time = 0;
		try {
			// For example "12345" is stored as 12345; null or "abc" throws NumberFormatException,
			// which is logged and leaves 0.
			time = Long.parseLong(timestamp);
		} catch (NumberFormatException e) {
			LogManager.e(TAG, "bad timestamp " + timestamp);
		}
		values.put("timestamp", time);
		values.put("status_show", show ? 1 : 0);
		return values;
	}
}
