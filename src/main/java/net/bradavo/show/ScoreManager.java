package net.bradavo.show;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import net.bradavo.show.obj.Apps;
import net.bradavo.show.util.DBHelper;

/**
 * The wall's score, in the "Mogo_Offer_Score" preferences (apart from the offer wall's
 * PointManager). An app's reward is credited once: score_record_info remembers each app paid.
 */
public class ScoreManager {
	SharedPreferences share;
	Context context;

	public ScoreManager(Context context) {
		this.context = context;
		share = context.getSharedPreferences("Mogo_Offer_Score", Context.MODE_PRIVATE);
	}

	public int getScore() {
		return share.getInt("score", 0);
	}

	/** The score the Yijifen general server last reported (DataLoaderForYijifenGeneral.getPoints). */
	public int getYJFScore() {
		return share.getInt("yjf_score", 0);
	}

	void setYJFScore(int score) {
		share.edit().putInt("yjf_score", score).commit();
	}

	public void plusScore(int value) {
		share.edit().putInt("score", getScore() + value).commit();
	}

	/** Refuses, and changes nothing, when the score is short. */
	public boolean minusScore(int value) {
		int score = getScore();
		if (score < value) {
			return false;
		}
		share.edit().putInt("score", score - value).commit();
		return true;
	}

	/**
	 * Credits the app's reward (score times the wall's rate "st") when the action reached, curAct
	 * (1 download, 2 install, 3 open, 4 second run), fulfils the app's action, and only the first
	 * time. True when points were added.
	 */
	public boolean checkPlusScore(Apps app, int curAct) {
		if (app.action == 0 || curAct < app.action) {
			return false;
		}
		synchronized (ScoreManager.class) {
			return credit(app);
		}
	}

	private boolean credit(Apps app) {
		SQLiteDatabase db = new DBHelper(context).getConnection();
		Cursor c = db.rawQuery("SELECT count(_id) FROM score_record_info WHERE pk_name = ? AND nwid = ?",
				new String[] { app.pkName, String.valueOf(app.nwid) });
		try {
			if (c.moveToFirst() && c.getInt(0) > 0) {
				return false;
			}
		} finally {
			c.close();
		}
		int reward = (int) (new Config(context).getFloat("st") * app.score);
		db.execSQL("INSERT INTO score_record_info (pk_name, nwid, score) VALUES (?, ?, ?)",
				new Object[] { app.pkName, app.nwid, reward });
		plusScore(reward);
		return true;
	}
}
