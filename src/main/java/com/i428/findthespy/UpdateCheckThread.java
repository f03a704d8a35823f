package com.i428.findthespy;

import android.content.Context;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

/**
 * Fetches the app's config (Properties XML) from the developer's server, stores it in config.xml
 * with update_time now, then reloads the config.
 */
class UpdateCheckThread extends Thread {

	private final MyApplication app;

	UpdateCheckThread(MyApplication app) {
		this.app = app;
	}

	@Override
	public void run() {
		try {
			Properties config = new Properties();
			InputStream in = new URL(app.getString(R.string.config_url)).openStream();
			config.loadFromXML(in);
			in.close();

			config.setProperty("update_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));

			FileOutputStream out = app.openFileOutput("config.xml", Context.MODE_PRIVATE);
			config.storeToXML(out, null, "UTF-8");
			out.close();

			app.loadConfig();
		} catch (Exception e) {
			Log.e("UpdateCheckThread", e.toString());
		}
	}
}
