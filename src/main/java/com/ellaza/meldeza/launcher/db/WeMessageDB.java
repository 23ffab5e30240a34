/*
 * Stores messages in the we_message table keyed by id and reads them back as WeMessage objects.
 * save copies every field into a column and replaces on conflict, so saving an existing id
 * overwrites the old row instead of failing. getAll maps rows back through the private read
 * helper, which lists the same columns as save, so a new column must be added to the schema, save
 * and read together. The three delete overloads match on id; the list form deletes inside one
 * transaction.
 */
package com.ellaza.meldeza.launcher.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ellaza.meldeza.launcher.LogManager;
import com.ellaza.meldeza.launcher.bean.message.WeMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Table of received messages, one row per message id.
 */
public class WeMessageDB {
	private static final String TAG = "WeMessageDB";
	static final String TABLE = "we_message";
	/**
	 * created_time is the sort key of getAll; mute holds 0 or 1.
	 */
	static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE + " ("
			+ "id TEXT PRIMARY KEY, platform INTEGER, content_type INTEGER, source_id TEXT, source_id2 TEXT, "
			+ "source TEXT, source_group TEXT, content TEXT, created_time INTEGER, destination TEXT, "
			+ "destination_id TEXT, extra TEXT, location_name TEXT, location_address TEXT, title TEXT, mute INTEGER)";

	private final SQLiteOpenHelper mHelper;

	WeMessageDB(SQLiteOpenHelper helper) {
		mHelper = helper;
	}

	/** Inserts or replaces the message; one without an id gets a new one. */
	public boolean save(WeMessage message) {
		// The new id is set on the caller's object, so after save that object can be passed to
		// delete.
		if (message.getId() == null) {
			message.setId(UUID.randomUUID().toString());
		}
		ContentValues values = new ContentValues();
		values.put("id", message.getId());
		values.put("platform", message.getPlatform());
		values.put("content_type", message.getContentType());
		values.put("source_id", message.getSourceId());
		values.put("source_id2", message.getSourceId2());
		values.put("source", message.getSource());
		values.put("source_group", message.getSourceGroup());
		values.put("content", message.getContent());
		values.put("created_time", message.getCreatedTime());
		values.put("destination", message.getDestination());
		values.put("destination_id", message.getDestinationId());
		values.put("extra", message.getExtra());
		values.put("location_name", message.getLocationName());
		values.put("location_address", message.getLocationAddress());
		values.put("title", message.getTitle());
		values.put("mute", message.isMute() ? 1 : 0);
		try {
			// CONFLICT_REPLACE removes any row with the same id before inserting, so resaving
			// updates in place; -1 means the insert failed.
			return mHelper.getWritableDatabase().insertWithOnConflict(TABLE, null, values,
					SQLiteDatabase.CONFLICT_REPLACE) != -1;
		} catch (Exception e) {
			LogManager.e(TAG, "save failed", e);
			return false;
		}
	}

	/** All messages, oldest first. */
	public List<WeMessage> getAll() {
		List<WeMessage> list = new ArrayList<WeMessage>();
		Cursor cursor = null;
		try {
			// Oldest first by created_time; rows with equal times come back in no defined order.
			cursor = mHelper.getReadableDatabase().query(TABLE, null, null, null, null, null, "created_time ASC");
			while (cursor.moveToNext()) {
				list.add(read(cursor));
			}
		} catch (Exception e) {
			// On an error the rows read so far are still returned, so the list can be partial.
			LogManager.e(TAG, "getAll failed", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	public boolean delete(WeMessage message) {
		// A null message gives false without touching the database.
		return message != null && delete(message.getId());
	}

	public boolean delete(String id) {
		if (id == null) {
			return false;
		}
		try {
			return mHelper.getWritableDatabase().delete(TABLE, "id = ?", new String[] { id }) > 0;
		} catch (Exception e) {
			LogManager.e(TAG, "delete failed", e);
			return false;
		}
	}

	/** Deletes the messages in one transaction; true when all of them were found. */
	public boolean delete(List<WeMessage> messages) {
		// getWritableDatabase and the transaction calls sit outside any catch, so their errors
		// reach the caller, unlike the single-id delete.
		SQLiteDatabase db = mHelper.getWritableDatabase();
		int count = 0;
		// If any delete throws, endTransaction runs without setTransactionSuccessful and every
		// delete of the loop is rolled back.
		db.beginTransaction();
		try {
			for (WeMessage message : messages) {
				// Skipped entries still count in messages.size(); for example three messages, one
				// without an id and two rows found, give count 2 against size 3, so false.
				if (message != null && message.getId() != null) {
					count += db.delete(TABLE, "id = ?", new String[] { message.getId() });
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return count == messages.size();
	}

	/**
	 * Needs a cursor over all columns; getColumnIndexOrThrow throws on a missing one, which getAll
	 * logs.
	 */
	private static WeMessage read(Cursor c) {
		WeMessage m = new WeMessage();
		m.setId(c.getString(c.getColumnIndexOrThrow("id")));
		m.setPlatform(c.getInt(c.getColumnIndexOrThrow("platform")));
		m.setContentType(c.getInt(c.getColumnIndexOrThrow("content_type")));
		m.setSourceId(c.getString(c.getColumnIndexOrThrow("source_id")));
		m.setSourceId2(c.getString(c.getColumnIndexOrThrow("source_id2")));
		m.setSource(c.getString(c.getColumnIndexOrThrow("source")));
		m.setSourceGroup(c.getString(c.getColumnIndexOrThrow("source_group")));
		m.setContent(c.getString(c.getColumnIndexOrThrow("content")));
		m.setCreatedTime(c.getLong(c.getColumnIndexOrThrow("created_time")));
		m.setDestination(c.getString(c.getColumnIndexOrThrow("destination")));
		m.setDestinationId(c.getString(c.getColumnIndexOrThrow("destination_id")));
		m.setExtra(c.getString(c.getColumnIndexOrThrow("extra")));
		m.setLocationName(c.getString(c.getColumnIndexOrThrow("location_name")));
		m.setLocationAddress(c.getString(c.getColumnIndexOrThrow("location_address")));
		m.setTitle(c.getString(c.getColumnIndexOrThrow("title")));
		m.setMute(c.getInt(c.getColumnIndexOrThrow("mute")) != 0);
		return m;
	}
}
