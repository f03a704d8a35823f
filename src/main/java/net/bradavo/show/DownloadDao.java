/*
 * Persists per-thread download progress in the download_info table, one row per thread and URL,
 * through a connection taken from DBHelper. Callers save one row per byte range when a download
 * starts, update each row's completed byte count as data arrives, read the rows back to resume,
 * and delete them by URL. The overload of isHasInfors that takes an Apps object also copies the
 * summed progress into that object.
 */
package net.bradavo.show;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import net.bradavo.show.obj.Apps;
import net.bradavo.show.util.DBHelper;

/**
 * 业务类
 */
public class DownloadDao {

	/**
	 * Every method asks this helper for its connection, and closeDb closes it.
	 */
	private DBHelper dbHelper;

	public DownloadDao(Context context) {
		dbHelper = new DBHelper(context);
	}

	public void closeDb(){
		dbHelper.close();
	}
	
	/**
	 * 删除指定的下载记录
	 * 
	 */
	public void delete(String url) {
		// Removes every row for the URL, so all threads' ranges of that download go at once.
		dbHelper.getConnection().delete("download_info", "url=?",
				new String[] { url });
	}

	/** 获取指定地址的下载记录 */
	public List getInfos(String urlstr) {
		// Raw list whose elements are DownloadInfo objects.
		List list = new ArrayList();
		SQLiteDatabase db = dbHelper.getConnection();

		Cursor cursor = null;
		try {
			// The column order must match the DownloadInfo constructor: thread id, start, end,
			// completed size, max size, url.
			cursor = db.rawQuery(
					"select thread_id, start_pos, end_pos,"
							+ "compelete_size, max_size, url from download_info "
							+ "where url=?", new String[] { urlstr });

			while (cursor.moveToNext()) {
				DownloadInfo info = new DownloadInfo(cursor.getInt(0), cursor
						.getInt(1), cursor.getInt(2), cursor.getInt(3), cursor
						.getInt(4), cursor.getString(5));
				list.add(info);
			}
		} finally {
			// The cursor is still null here when rawQuery itself threw.
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	/** 判断是否已经存在下载信息记录 有：true  无: false */
	public boolean isHasInfors(String urlstr) {
		SQLiteDatabase db = dbHelper.getConnection();
		int count = 0;

		Cursor cursor = null;
		try {
			cursor = db.rawQuery(
					"select count(_id)  from download_info where url=?",
					new String[] { urlstr });

			// A count query returns exactly one row even when nothing matches, so moveToFirst
			// always lands on a value here.
			cursor.moveToFirst();
			count = cursor.getInt(0);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		// True when at least one row exists for the URL.
		return (count == 0) ? false : true;
	}

	/** 判断是否已经存在下载信息记录 有：true  无: false */
	public boolean isHasInfors(Apps app) {
		boolean res = true;

		int compelete_size = 0;
		int max_size = 0;
		SQLiteDatabase db = dbHelper.getConnection();
		Cursor cursor = null;
		
		try {
			cursor = db.rawQuery(
					"select compelete_size, max_size from download_info where url=?",
					new String[] { app.url });
		
			
			// With no matching rows, res becomes false and the app object is left unchanged.
			if (cursor!=null &&cursor.moveToFirst()) {
				do{
				// Completed bytes are summed over all thread rows, while max_size keeps the last
				// row's value; Downloader writes the whole file size into every row.
				compelete_size += cursor.getInt(0);
				max_size = (cursor.getInt(1));	
				}while(cursor.moveToNext());
				//更新进度数据
				app.maxLength = max_size;
				app.curProgress = compelete_size;
                // The percentage is kept to two decimals, for example 1234 of 5000 gives 0.2468
                // times 10000, which rounds to 2468, then divided by 100 gives 24.68.
                app.curProgressD = Math.round(compelete_size*1.0/max_size*10000)*(1.0)/100;
                
			}else{
				res = false;
			}
			
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return res;
	}

	/** 保存下载信息 */
	public void saveInfos(List infos) {
		SQLiteDatabase db = dbHelper.getConnection();
		// Each DownloadInfo becomes its own insert, with no surrounding transaction.
		for (int i = 0; i < infos.size(); i++) {
			DownloadInfo info = (DownloadInfo) infos.get(i);
			db
					.execSQL(
							"insert into download_info(thread_id,start_pos, end_pos,"
									+ "compelete_size, max_size, url) values (?,?,?,?,?, ?)",
							new Object[] { info.getThreadId(),
									info.getStartPos(), info.getEndPos(),
									info.getCompeleteSize(), info.getMaxSize(),
									info.getUrl() });

		}
	}

	/** 更新数据库中的下载信息 */
	public void updataInfos(int threadId, int compeleteSize, String urlstr) {
		SQLiteDatabase db = dbHelper.getConnection();
		// Only the completed size changes, and the thread id together with the URL selects the
		// row.
		db
				.execSQL(
						"update download_info set compelete_size=? where thread_id=? and url=?",
						new Object[] { compeleteSize, threadId, urlstr });

	}
}
