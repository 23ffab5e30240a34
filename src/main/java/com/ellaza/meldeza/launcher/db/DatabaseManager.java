package com.ellaza.meldeza.launcher.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The message database: received WeChat messages (WeMessageDB) and the contacts whose
 * conversations are shown (WXContactDB), so the conversation list survives a restart.
 */
public class DatabaseManager {
	private static final String DB_NAME = "welink_message.db";
	private static final int DB_VERSION = 1;

	private static volatile DatabaseManager sInstance;

	private final SQLiteOpenHelper mHelper;
	private final WeMessageDB mWeMessageDB;
	private final WXContactDB mWXContactDB;

	private DatabaseManager(Context context) {
		Context app = context.getApplicationContext() == null ? context : context.getApplicationContext();
		mHelper = new SQLiteOpenHelper(app, DB_NAME, null, DB_VERSION) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL(WeMessageDB.CREATE_TABLE);
				db.execSQL(WXContactDB.CREATE_TABLE);
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				db.execSQL("DROP TABLE IF EXISTS " + WeMessageDB.TABLE);
				db.execSQL("DROP TABLE IF EXISTS " + WXContactDB.TABLE);
				onCreate(db);
			}
		};
		mWeMessageDB = new WeMessageDB(mHelper);
		mWXContactDB = new WXContactDB(mHelper);
	}

	public static DatabaseManager getInstance(Context context) {
		if (sInstance == null) {
			synchronized (DatabaseManager.class) {
				if (sInstance == null) {
					sInstance = new DatabaseManager(context);
				}
			}
		}
		return sInstance;
	}

	public WeMessageDB getWeMessageDB() {
		return mWeMessageDB;
	}

	public WXContactDB getWXContactDB() {
		return mWXContactDB;
	}

	/**
	 * User names of the shown conversations, oldest activity first (the list view puts each
	 * conversation it adds on top, so the newest ends up first).
	 */
	public String[] getSourceIdsByTimestamp() {
		List<String> ids = new ArrayList<String>();
		Cursor cursor = null;
		try {
			cursor = mHelper.getReadableDatabase().query(WXContactDB.TABLE, new String[] { "username" },
					"status_show = ?", new String[] { "1" }, null, null, "timestamp ASC");
			while (cursor.moveToNext()) {
				ids.add(cursor.getString(0));
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return ids.toArray(new String[0]);
	}
}
