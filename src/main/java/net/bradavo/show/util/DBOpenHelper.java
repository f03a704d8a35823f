/*
 * Opens the app's SQLite file under the package's databases folder, creates its six tables when
 * the connection is first opened, and keeps a schema version in row 1 of config. The database
 * handle is static, so every instance shares one connection. closeConnection clears it, and the
 * next getConnection reopens it and reruns the create statements, which leave existing tables
 * untouched. The version check compares that row against DataLoader.ver and adds the missing
 * tables and the server_id column for older files.
 */
package net.bradavo.show.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

import net.bradavo.show.DataLoader;

public class DBOpenHelper {
	/**
	 * Static and set by the constructor, so it is empty until the first DBOpenHelper is built.
	 */
	public static String DATABASE_NAME = "";
	private static SQLiteDatabase db;
	private String dbPath;
	private Context context;

	public DBOpenHelper(Context context) {
		this.context = context;
		// The path is built from the package name rather than asked from Context, and
		// getConnection creates the folder if it is missing.
		dbPath = "/data/data/"
				+ context.getApplicationContext().getPackageName()
				+ "/databases/";
		DATABASE_NAME = "mogo_offer.db";

	}

	private boolean containField(String table_name, String field) {
		boolean flag = false;
		Cursor cursor = null;
		try {
			String sql = "select sql from sqlite_master where tbl_name=? and type='table' ";
			cursor = db.rawQuery(sql, new String[] { table_name });
			String lowerTableInfo = "";
			if (cursor != null && cursor.moveToFirst()) {
				lowerTableInfo = cursor.getString(0);
				if (lowerTableInfo != null && field != null) {
					// Matching is a case-insensitive substring test on the table's CREATE text, so
					// a field "id" would also match "_id" or "app_id".
					flag = lowerTableInfo.toLowerCase().contains(
							field.toLowerCase());
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return flag;
	}

	public void closeConnection() {
		if (db != null && db.isOpen()) {
			db.close();
			db = null;
		}
	}

	/**
	 * Opens the database only when it is closed and creates all tables then. The version row is
	 * rewritten on every call whose upgrade step did not fail.
	 */
	public SQLiteDatabase getConnection() {

		// 100 is used when config has no row 1, as in a freshly created file; the value is only
		// compared with DataLoader.ver.
		int version = 100;
		Cursor cursor = null;

		File f = new File(dbPath);
		if (!f.exists()) {
			f.mkdirs();
		}

		StringBuilder sql = new StringBuilder();
		if (null == db || !db.isOpen()) {
			db = SQLiteDatabase.openDatabase(dbPath + DATABASE_NAME, null,
					SQLiteDatabase.CREATE_IF_NECESSARY
							| SQLiteDatabase.NO_LOCALIZED_COLLATORS);

			// 配置信息
			db.execSQL("create table if not exists config(_id integer PRIMARY KEY AUTOINCREMENT, key char, value char)");
			// 下载管理表
			// thread_id:线程下标 url所属ID 从0－－－N
			db.execSQL("create table if not exists download_info(_id integer PRIMARY KEY AUTOINCREMENT, thread_id integer, start_pos integer, end_pos integer, compelete_size integer, max_size integer, url char)");

			// 应用详细信息表
			sql.setLength(0);
			sql.append("create table if not exists app_record_info(")
					.append("_id integer PRIMARY KEY AUTOINCREMENT, ")
					.append("app_id char,")
					.append("app_name char,").append("pk_name,  ")
					.append("icon char, ").append("url char,").append("des char, ")			
					.append("score integer, ").append("nwid integer, ")
					.append("asize integer, ").append("action integer, ")
					.append("actdes char, ").append("hash char, ")
					.append("curact integer, ").append("server_id integer")
					.append(")");
			db.execSQL(sql.toString());
			// 应用当前任务的评分表
			db.execSQL("create table if not exists score_record_info(_id integer PRIMARY KEY AUTOINCREMENT, pk_name char, nwid integer, score integer)");
			// 应用追踪表
			db.execSQL("create table if not exists app_trace(_id integer PRIMARY KEY AUTOINCREMENT, aid char, uuid char, nwid integer, adid char, adpk char, type integer, date char)");
			// 提交失败返回地址表
			db.execSQL("create table if not exists app_submit_fail_url(_id integer PRIMARY KEY AUTOINCREMENT, url char, data char)");
			db.setLockingEnabled(false);
		}

		// 查询数据库版本
		sql.setLength(0);
		sql.append("SELECT value FROM config WHERE _id = 1 ");
		try {
			cursor = db.rawQuery(sql.toString(), null);
			version = cursor != null && cursor.moveToFirst() ? cursor.getInt(0)
					: version;

			if (version < DataLoader.ver) { // 强制更新表结构
				db.execSQL("create table if not exists app_trace(_id integer PRIMARY KEY AUTOINCREMENT, aid char, uuid char, nwid integer, adid char, adpk char, type integer, date char)");
				db.execSQL("create table if not exists app_submit_fail_url(_id integer PRIMARY KEY AUTOINCREMENT, url char, data char)");
				// The column is added only when absent, because ALTER TABLE ADD fails on an
				// existing column and the failure would skip the version write below.
				if (!containField("app_record_info", "server_id")) {
					db.execSQL("ALTER TABLE app_record_info ADD server_id ");
				}

			}

		} catch (Exception e) {
			// A failure here is logged and the version row is left as it was, so the upgrade is
			// tried again on the next call.
			e.printStackTrace();
			return db;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// 更新或者插入配置信息
		sql.setLength(0);
		// Row 1 is removed and rewritten, so config always holds the version under _id 1 with the
		// key 'version'.
		sql.append("DELETE FROM config WHERE _id = ? ");
		db.execSQL(sql.toString(), new Object[] { 1 });

		sql.setLength(0);
		sql.append(
				"INSERT OR REPLACE INTO config (_id, key, value) values(1, 'version', ?)")
				.append("");
		db.execSQL(sql.toString(), new Object[] { DataLoader.ver }); // 将数据库版本号置为DataLoader.ver

		return db;
	}

}
