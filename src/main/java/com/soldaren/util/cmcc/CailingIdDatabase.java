/*
 * Assigns each cid string a numeric rid and keeps the pair in a SQLite table, so the same cid gets
 * back the same rid later. One shared instance is built on the first call with a non-null Context.
 * Its constructor makes the table and counts the rows, and that count seeds the next rid. Every
 * database access locks on TAG, and each method opens the writable database and closes it before
 * returning.
 */
package com.soldaren.util.cmcc;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.soldaren.base.log.Logger;

public class CailingIdDatabase extends SQLiteOpenHelper {
	private static final String TAG = "b";
	
	private static final String TABLE_NAME = "cailing_id_table";
	
	/**
	 * Tracks the number of rows; the next new rid is 900000000 plus this value.
	 */
	private int cailingCount = 0;

	private static CailingIdDatabase instance = null;
	
	private CailingIdDatabase(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
		Logger.debug(TAG, "constructor!");

		// The table is made here, with IF NOT EXISTS, because onCreate is empty. It must exist
		// before countCailings queries it.
		createTable();

		cailingCount = countCailings();
	}
	
	/**
	 * Returns null if the first call passes a null Context; once built, later calls ignore their
	 * argument.
	 */
	public static CailingIdDatabase getInstance(Context context) {
		synchronized (TAG) {
			if (instance == null && context != null) {
				instance = new CailingIdDatabase(context, "melnodex.ringtone.database", null, 3);
			}
			return instance;
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		
	}

	private void createTable() {
		synchronized (TAG) {
			SQLiteDatabase db = getWritableDatabase();
			try {
				db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME
						+ " (id INTEGER PRIMARY KEY AUTOINCREMENT, cid VARCHAR, rid VARCHAR);");
				Logger.debug(TAG, "Create cailing_id_table");
	
			} catch (SQLException e) {
				e.printStackTrace();
				Logger.error(TAG, "Create cailing_id_table failed!");
			}
			db.close();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Logger.debug(TAG, "CailingIDManager.onUpgrade.");
	}

	private int countCailings() {
		synchronized (TAG) {
			int result = 0;
			SQLiteDatabase db = getWritableDatabase();
			Cursor c = db.rawQuery("select count(*) from " + TABLE_NAME + ";", null);
			c.moveToFirst();
			result = c.getInt(0);
			c.close();
			db.close();
			Logger.debug(TAG, "current cailing count = " + result);

			return result;
		}
	}

	public String getCailingRid(String cid) {
		if (cid == null)
			return null;
		
		synchronized (TAG) {
			SQLiteDatabase db = getWritableDatabase();
			String rid = null;
			
			try {
				Cursor c=db.rawQuery("select * from "+TABLE_NAME+" where cid=? order by id;", new String[]{cid});
				// An empty result falls through to the insert below, which assigns a new rid.
				if (c != null && c.getCount() != 0) {
					// Two or more rows for one cid return null, and no new row is added.
					if (c.getCount() != 1) {
						c.close();
						Logger.error(TAG, "getCailingRid: c.getCount() != 1");
						db.close();

						Logger.error(TAG, "return cailing rid = null.");
						return null;
					}
					if (c.moveToNext()) {
						// Column 2 is rid, after id and cid, as in the CREATE TABLE statement.
						rid = c.getString(2);
						c.close();
						db.close();

						Logger.error(TAG, "exists in table. return cailing rid = " + rid);
						return rid;
					}
					c.close();
					db.close();
					Logger.error(TAG, "return cailing rid = null111111.");
					return null;
				} 
				if (c != null) {
					c.close();
				}
				
				// 新的 rid 从 900000000 开始依次递增
				rid = String.valueOf(900000000 + cailingCount);
				db.execSQL("insert into " + TABLE_NAME + " (cid, rid)" + "VALUES (?,?);",
						new Object[]{cid, rid});
				db.close();
				
				// Counted only after the insert succeeds, so a failed insert does not skip a
				// number.
				cailingCount ++;
				Logger.error(TAG, "insert into table. return cailing rid = " + rid);
				return rid;
			} catch (SQLiteException e) {
				e.printStackTrace();
			}
			Logger.error(TAG, "return cailing rid = null222222222.");
			// A SQLiteException ends here with null and leaves cailingCount unchanged.
			return null;
		}
	}
}
