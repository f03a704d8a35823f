/*
 * Logs events about offered apps into app_trace and reads them back as Traces objects. traceApp
 * writes one row holding the current local time, a network id chosen from the offer's server, the
 * offer's id and server-side package name, and the caller's type code. getTraces returns every
 * row, and removeAll empties the table. Errors are printed and swallowed.
 */
package net.bradavo.show;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import net.bradavo.show.obj.Apps;
import net.bradavo.show.obj.Traces;
import net.bradavo.show.util.DBHelper;

public class AppTraceDao {
	DBHelper helper;
	Context context;

	public AppTraceDao(Context context) {
		this.context = context;
		helper = new DBHelper(context);
	}

	/**
	 * Columns are looked up by name, so the order in the SELECT does not matter. An empty table or
	 * a failed query gives an empty list.
	 */
	public ArrayList getTraces() {
		Cursor c = null;
		ArrayList traces = new ArrayList();
		SQLiteDatabase sdb = helper.getConnection();

		StringBuilder sql = new StringBuilder();
		sql.setLength(0);
		sql.append("SELECT aid, uuid, nwid, adid, adpk, type, date ");
		sql.append("FROM app_trace ");

		try {
			c = sdb.rawQuery(sql.toString(), null);
			if (c != null && c.moveToFirst()) {
				do {
					Traces trace = new Traces();
					trace.aid = c.getString(c
							.getColumnIndex("aid"));
					trace.uuid = c.getString(c
							.getColumnIndex("uuid"));
					trace.nwid = c.getInt(c
							.getColumnIndex("nwid"));
					trace.adid = c.getString(c
							.getColumnIndex("adid"));
					trace.adpk = c.getString(c
							.getColumnIndex("adpk"));
					trace.type = c.getInt(c
							.getColumnIndex("type"));
					trace.date = c.getString(c
							.getColumnIndex("date"));
					traces.add(trace);
				} while (c.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return traces;
	}

	public void removeAll() {
		SQLiteDatabase sdb = helper.getConnection();
		StringBuilder sql = new StringBuilder();

		sql.setLength(0);
		sql.append("DELETE FROM app_trace");

		try {
			sdb.execSQL(sql.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void traceApp(Apps offer, int type) {

		SQLiteDatabase sdb = helper.getConnection();

		StringBuilder sql = new StringBuilder();
		sql.setLength(0);
		sql.append("INSERT INTO app_trace (aid, uuid, nwid, adid, adpk, type, date) ");
		sql.append("VALUES (?, ?, ?, ?, ?, ?, ?)");

		// Stored as text in the device's default time zone. The order of this pattern lets string
		// comparison follow time order.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		String date = null;
		Date d = new Date();
		date = sdf.format(d);
		// nwid stays 0 when serverID matches none of the four server constants. One server uses
		// the offer's own nwid, two use static nwid fields of their loader classes, and one is
		// fixed at 14.
		int nwid = 0;
		switch (offer.serverID) {
		case DataLoader.SERVER_MOGO:
			nwid = offer.nwid;
			break;
		case DataLoader.SERVER_YIJIFEN:
			nwid = DataLoaderForYijifen.nwid;
			break;
		case DataLoader.SERVER_ADUU:
			nwid = DataLoaderForAduu.nwid;
			break;
		case DataLoader.SERVER_ZHUANLIFANG:
			nwid = 14;
			break;
		}

		// aid and uuid come from static fields of other classes, so every row written at the same
		// moment carries the same pair.
		Object[] bindArgs = new Object[] { MainLoadCavasManager.ADMOGO_KEY,
				DataLoader.uuid, nwid, offer.id, offer.pkNameServer, type, date };

		try {
			sdb.execSQL(sql.toString(), bindArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
