/*
 * Creates a DBOpenHelper on the first getConnection and hands back its database with locking
 * turned off. close drops the helper so the next getConnection builds a new one.
 */
package net.bradavo.show.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class DBHelper {
	Context context;
	public DBOpenHelper helper;

	public DBHelper(Context context) {
		this.context = context;
	}

	/**
	 * Callers go through getConnection, which makes sure helper is set first.
	 */
	private synchronized SQLiteDatabase getWritableDatabase() {
		SQLiteDatabase sqlite = helper.getConnection();
		if (sqlite != null) {
			sqlite.setLockingEnabled(false);
		}
		return sqlite;
	}

	public void close() {
		try {
			if (helper != null) {
				helper.closeConnection();
				helper = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public SQLiteDatabase getConnection() {

		if (helper == null) {
			helper = new DBOpenHelper(context);
		}
		return getWritableDatabase();
	}
}
