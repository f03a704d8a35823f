/*
 * Stores URLs whose submission failed in app_submit_fail_url, together with their parameter data,
 * so they can be listed later and removed one at a time or all at once. record adds a URL only
 * when no row already holds it, getURLs returns the url column of every row, and remove and
 * removeAll delete rows. Database errors are printed and swallowed.
 */
package net.bradavo.show;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import net.bradavo.show.util.DBHelper;

public class AppSubmitFailDao {
	DBHelper helper;
	Context context;
	
	public AppSubmitFailDao(Context context){
		this.context = context;
		helper = new DBHelper(context);
	}
	
	/**
	 * Returns URL strings in cursor order. Only the url column is read, so the stored data is not
	 * returned. An empty table or a failed query gives an empty list.
	 */
	public ArrayList getURLs(){
		Cursor c = null;
		ArrayList urls = new ArrayList();
		SQLiteDatabase sdb = helper.getConnection();
		
		StringBuilder sql = new StringBuilder();
		sql.setLength(0);
		sql.append("SELECT url ");
		sql.append("FROM app_submit_fail_url ");

		try {
			c = sdb.rawQuery(sql.toString(), null);
			if(c != null && c.moveToFirst()){
				do{
					String url = c.getString(0);
					urls.add(url); 
				}while(c.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(c != null){
				c.close();
			}
		}
		return urls;
	}
	
	/**
	 * A second call with the same URL keeps the first urlParam. If the existence check fails,
	 * isnew stays true and an insert is attempted.
	 */
	public void record(String url, String urlParam){

		SQLiteDatabase sdb = helper.getConnection();
		
		StringBuilder sql = new StringBuilder();
		boolean isnew = true;
		
		sql.setLength(0);
		sql.append("SELECT count(_id) FROM app_submit_fail_url  ");
		sql.append("WHERE url = ? ");
		
		Cursor c = null;
		try{
			c = sdb.rawQuery(sql.toString(), new String[]{url});
			if(c != null && c.moveToFirst()){
				if(c.getInt(0) != 0){
					isnew = false;
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(c != null)c.close();
		}
		if(isnew){
			sql.setLength(0);
			sql.append("INSERT INTO app_submit_fail_url (url, data) ");
			sql.append("VALUES (?, ?)");
			
			Object[] bindArgs = new Object[]{url, urlParam};
			
			try {
				sdb.execSQL(sql.toString(), bindArgs);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Deletes every row whose url equals this string exactly.
	 */
	public void remove(String url){
		SQLiteDatabase sdb = helper.getConnection();
		StringBuilder sql = new StringBuilder();
		
		sql.setLength(0);
		sql.append("DELETE FROM app_submit_fail_url WHERE url = ? ");
		
		Object[] bindArgs = new Object[]{url};
		try {
			sdb.execSQL(sql.toString(), bindArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void removeAll(){
		SQLiteDatabase sdb = helper.getConnection();
		StringBuilder sql = new StringBuilder();
		
		sql.setLength(0);
		sql.append("DELETE FROM app_submit_fail_url");
		
		try {
			sdb.execSQL(sql.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
