/*
 * Keeps the local point score as one int in private preferences, committing each change
 * synchronously; minusScore rejects an amount larger than the balance and leaves it unchanged,
 * while plusScore adds without any bound.
 */
package com.adsmogo.offers;

import android.content.Context;
import android.content.SharedPreferences;

public class PointManager {
	Context context;
	SharedPreferences share = null;

	public PointManager(Context context) {
		this.context = context;
		share = context.getSharedPreferences("Mogo_Offers_Point",
				Context.MODE_PRIVATE);
	}

	private void setScore(int result) {
		SharedPreferences.Editor editor = share.edit();
		editor.putInt("Point", result);
		editor.commit();
	}

	public int getScore() {
		return share.getInt("Point", 0);
	}

	public boolean minusScore(int points) {
		int result = getScore();
		if (result < points) {
			return false;
		} else {
			setScore(result - points);
			return true;
		}
	}

	public void plusScore(int plus) {
		setScore(getScore() + plus);
	}
}
