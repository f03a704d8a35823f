/*
 * Wraps a private SharedPreferences file of settings. It provides typed getters with fixed
 * defaults, single-key setters that commit synchronously, and setParams. setParams stores a Params
 * object's fields under short keys and marks the config as initialized.
 */
package net.bradavo.show;

import android.content.Context;
import android.content.SharedPreferences;

import net.bradavo.show.obj.Params;

public class Config {
	Context context;
	SharedPreferences share;

	public Config(Context c) {
		context = c;
		share = context.getSharedPreferences("Mogo_Offer_Config",
				Context.MODE_PRIVATE);
	}

	/**
	 * The default is 1. If the key holds an int, getFloat throws ClassCastException, and the int
	 * value (default 1) is returned as a float instead.
	 */
	public float getFloat(String key) {
		float r;
		try {
			r = share.getFloat(key, 1);
		} catch (Exception e) {
			r = share.getInt(key, 1);
		}
		return r;
	}

	public int getInt(String key) {
		return share.getInt(key, 0);
	}

	public String getString(String key) {
		return share.getString(key, "");
	}

	/**
	 * setParams is the only method here that sets this flag.
	 */
	public boolean isInited() {
		return share.getBoolean("inited", false);
	}

	public void setConfig(String key, int value) {
		SharedPreferences.Editor e = share.edit();
		e.putInt(key, value);
		e.commit();
	}

	public void setConfig(String key, String value) {
		SharedPreferences.Editor e = share.edit();
		e.putString(key, value);
		e.commit();
	}

	/**
	 * All nine values are committed in one edit, so "inited" becomes true together with the
	 * parameters.
	 */
	public void setParams(Params p) {
		SharedPreferences.Editor e = share.edit();
		e.putString("tit", p.title);
		e.putInt("cs", p.cs);
		e.putInt("ss", p.ss);
		e.putString("sn", p.scoreName);
		e.putFloat("st", p.scoreRate);
		e.putInt("ps", p.pageSize);
		e.putString("sd", p.sd);
		e.putInt("us", p.us);
		e.putBoolean("inited", true);
		e.commit();
	}

}
