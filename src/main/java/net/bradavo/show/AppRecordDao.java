/*
 * Keeps one row per package name in the app_record_info table and derives a numeric status for
 * each recorded app by combining that row with download and install checks from Util and
 * DownloadDao. recoredApp inserts or updates a row keyed by pk_name, updateCurAct changes only its
 * curact column, and removeApp deletes it. getRecordAppList reads every row, drops rows whose
 * package is neither installed nor downloaded, and builds Apps objects whose status comes from
 * getAppStatus. Each method gets its connection from the shared DBHelper, and database errors are
 * printed and swallowed, so callers see false, 0, an empty list or no change instead of an
 * exception.
 */
package net.bradavo.show;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import net.bradavo.show.obj.Apps;
import net.bradavo.show.util.DBHelper;
import net.bradavo.show.util.L;
import net.bradavo.show.util.Util;

public class AppRecordDao {
	DBHelper helper;
	Context context;

	public AppRecordDao(Context context) {
		this.context = context;
		helper = new DBHelper(context);
	}

	/**
	 * Returns true only when at least one row has this package name; an empty cursor or a failed
	 * query gives false.
	 */
	public boolean existApp(String pkName) {
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT count(app_id) ");
		sql.append("FROM app_record_info ");
		sql.append("WHERE pk_name = ? ");

		SQLiteDatabase sdb = helper.getConnection();

		Cursor c = null;
		try {
			c = sdb.rawQuery(sql.toString(), new String[] { pkName });
			if (c != null && c.moveToFirst()) {
				if (c.getInt(0) > 0) {
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return false;
	}

	/**
	 * Status starts at 0. An active download gives 2 only when DownloadDao has info for the offer;
	 * otherwise the downloading entry is deleted and status stays 0. A finished download gives 3.
	 * Installation overrides both results: curact 3 or 4 gives 5, any other curact gives 4. For
	 * example, an installed app with curact 2 gets 4 whatever its download state.
	 */
	public int getAppStatus(Apps offers) {

		boolean isDownloading = Util.isAppDownloading(context, offers);
		boolean isDownloadeds = Util.isAppDownloadeds(context, offers);
		boolean isHasInfors = new DownloadDao(context).isHasInfors(offers);
		int status = 0;

		if (isDownloading) {
			if (isHasInfors) {
				status = 2;
			} else {
				Util.deleteDownloadingApp(context, offers);
			}
		} else if (isDownloadeds) {
			status = 3;
		}
		if (Util.isAppInstalled(context, offers.pkName)) {
			if (offers.curact == 3
					|| offers.curact == 4)
				status = 5;
			else
				status = 4;
		}
		return status;
	}

	/**
	 * Same decision as the one-argument overload, but installation is checked against the packages
	 * string passed in, and a finished download counts as 3 only when DownloadDao has no info for
	 * the offer.
	 */
	public int getAppStatus(Apps offers, String packages) {

		boolean isDownloading = Util.isAppDownloading(context, offers);
		boolean isDownloadeds = Util.isAppDownloadeds(context, offers);
		boolean isHasInfors = new DownloadDao(context).isHasInfors(offers);
		int status = 0;

		if (isDownloading) {
			if (isHasInfors) {
				status = 2;
			} else {
				Util.deleteDownloadingApp(context, offers);
			}
		} else if (isDownloadeds && !isHasInfors) {
			status = 3;
		}
		if (Util.isAppInstalled(context, offers.pkName, packages)) {
			// With curact 3 or 4 the install check is repeated to choose between 5 and 4; other
			// curact values give 4.
			if (offers.curact == 3
					|| offers.curact == 4)
				status = Util.isAppInstalled(context, offers.pkName, packages) ? 5 : 4;
			else
				status = 4;
		}
		return status;
	}

	/**
	 * Reads curact from the first row for the package; gives 0 when there is no row or the query
	 * fails.
	 */
	public int getCurAct(String pkName) {

		int curact = 0;

		SQLiteDatabase sdb = helper.getConnection();
		StringBuilder sql = new StringBuilder();
		sql.setLength(0);
		sql.append("SELECT curact FROM app_record_info ");
		sql.append("WHERE pk_name = ? ");

		L.v("offer", sql.toString());

		Cursor c = null;
		try {
			c = sdb.rawQuery(sql.toString(), new String[] { pkName });
			if (c != null && c.moveToFirst()) {
				curact = c.getInt(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return curact;
	}

	/**
	 * pks is both input and output: a '|'-separated list of package names already handled. Each
	 * package accepted here is appended to it, so a later row with the same name, or a later call
	 * using the same builder, skips that package. The returned raw list holds Apps objects.
	 */
	public ArrayList getRecordAppList(StringBuilder pks) {
		Cursor c = null;
		L.e("getlis", "/get");
		ArrayList listOffers = new ArrayList();

		StringBuilder sql = new StringBuilder();
		sql.append("SELECT app_id, app_name, pk_name, icon, url, des, "
				+ "score, nwid, asize, action, actdes, hash, curact, server_id ");
		sql.append("FROM app_record_info ");

		SQLiteDatabase sdb = helper.getConnection();
		try {
			c = sdb.rawQuery(sql.toString(), null);
			if (c != null && c.moveToFirst()) {
				// The leading '|' lets even the first name match as '|name|'; starting from an
				// empty builder, adding com.a leaves it reading '|com.a|'.
				pks.append("|");
				// Fetched once per call, so every row's install check and its getAppStatus call
				// use the same package string.
				String packages = Util.getInstalledPackages(context);
				do {
					String pkName = c.getString(c
							.getColumnIndex("pk_name"));
					int action = c.getInt(c.getColumnIndex("action"));
					int curact = c.getInt(c.getColumnIndex("curact"));
					L.v("offer", "1/" + pkName);
					// Round off duplication.

					if (!pks.toString().contains("|" + pkName + "|")) {
						boolean isInstalled = Util.isAppInstalled(context,
								pkName, packages);
						// && binds tighter than ||: an installed package is skipped unless action
						// is 4 and curact is at least 3, and a row with action 0 is skipped even
						// when not installed. Skipped rows are neither added to pks nor deleted.
						if (isInstalled && !(action == 4 && curact >= 3)
								|| action == 0) {
							continue;
						}
						// A package that is neither installed nor downloaded has its row deleted
						// in the else branch.
						if (isInstalled
								|| Util.isAppDownloaded(context, pkName)) {
							// The name goes into pks even when the server filter below rejects the
							// row, so later duplicates are still skipped.
							pks.append(pkName);
							pks.append("|");
							String serve_id = c.getString(c
									.getColumnIndex("server_id"));
							// An Apps object is built only when DataLoader.serverID is 0 or the
							// row has a non-empty server_id; Util.parseInt turns that text into
							// offers.serverID.
							if (DataLoader.serverID == 0
									|| (serve_id != null && !""
											.equals(serve_id))) {
								int serveID = Util.parseInt(serve_id);
								Apps offers = new Apps();

								offers.id = c.getString(c
										.getColumnIndex("app_id"));
								offers.appName = c.getString(c
										.getColumnIndex("app_name"));
								offers.pkName = pkName;
								offers.pkNameServer = pkName;
								offers.icon = c.getString(c
										.getColumnIndex("icon"));
								offers.url = c.getString(c
										.getColumnIndex("url"));
								offers.desction = c.getString(c
										.getColumnIndex("des"));
								offers.score = c.getInt(c
										.getColumnIndex("score"));
								offers.nwid = c.getInt(c
										.getColumnIndex("nwid"));
								offers.asize = c.getInt(c
										.getColumnIndex("asize"));
								offers.action = action;
								offers.actdes = c.getString(c
										.getColumnIndex("actdes"));
								offers.hash = c.getString(c
										.getColumnIndex("hash"));
								offers.curact = curact;
								offers.serverID = serveID;

								// Passing the same packages string keeps the status in line with
								// the isInstalled test above.
								offers.status = getAppStatus(offers, packages);
								L.v("offer", "2/" + offers.status);
								listOffers.add(offers);
							}
						} else {
							removeApp(pkName);
						}
					}
				} while (c.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return listOffers;

	}

	/**
	 * Upsert keyed by pk_name: counts matching rows, inserts all fourteen columns when there are
	 * none, otherwise updates every column except pk_name on the matching rows. If the count query
	 * fails, isNewOffers stays true and an insert is attempted.
	 */
	public void recoredApp(Apps offers) {
		SQLiteDatabase sdb = helper.getConnection();
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT count(_id) ");
		sql.append("FROM app_record_info ");
		sql.append("WHERE pk_name = ? ");

		Cursor c = null;
		boolean isNewOffers = true;
		try {
			c = sdb.rawQuery(sql.toString(), new String[] { offers.pkName });
			if (c != null && c.moveToFirst()) {
				if (c.getInt(0) > 0) {
					isNewOffers = false;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}

		if (isNewOffers) {
			sql.setLength(0);
			sql.append("INSERT INTO app_record_info (app_id, app_name, pk_name, icon, url, des, score, nwid, asize, action, actdes, hash, curact, server_id) ");
			sql.append("VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? )");

			L.v("offer", sql.toString());
			Object[] bindArgs = new Object[] { offers.id, offers.appName,
					offers.pkName, offers.icon, offers.url, offers.desction,
					offers.score, offers.nwid, offers.asize, offers.action,
					offers.actdes, offers.hash, offers.curact, offers.serverID };

			try {
				sdb.execSQL(sql.toString(), bindArgs);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			sql.setLength(0);
			sql.append("UPDATE app_record_info SET ");
			sql.append("app_id = ?, app_name = ?, icon = ?, url = ?, des = ?, score = ?,  ");
			sql.append("nwid = ?, asize = ?, action = ?, actdes = ?, hash = ?, curact = ?, server_id = ? ");
			sql.append("WHERE pk_name = ? ");

			L.v("offer", sql.toString());
			// Bind order must follow the SET clause, with pkName last for the WHERE placeholder.
			Object[] bindArgs = new Object[] { offers.id, offers.appName,
					offers.icon, offers.url, offers.desction, offers.score,
					offers.nwid, offers.asize, offers.action, offers.actdes,
					offers.hash, offers.curact, offers.serverID, offers.pkName };

			try {
				sdb.execSQL(sql.toString(), bindArgs);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void removeApp(String pkname) {
		SQLiteDatabase sdb = helper.getConnection();
		StringBuilder sql = new StringBuilder();
		sql.append("DELETE FROM app_record_info WHERE pk_name = ? ");

		Object[] bindArgs = new Object[] { pkname };
		try {
			sdb.execSQL(sql.toString(), bindArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Changes only curact; when no row has this package name, nothing changes.
	 */
	public void updateCurAct(String pkName, int cur) {
		SQLiteDatabase sdb = helper.getConnection();
		StringBuilder sql = new StringBuilder();
		sql.setLength(0);
		sql.append("UPDATE app_record_info SET ");
		sql.append("curact = ? ");
		sql.append("WHERE pk_name = ? ");

		L.v("offer", sql.toString() + "//" + cur);
		Object[] bindArgs = new Object[] { cur, pkName };

		try {
			sdb.execSQL(sql.toString(), bindArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
