/*
 * Application object that holds app-wide state: one lazily built GameData and a config map read
 * from the private config.xml. In onCreate the map is created before loadConfig writes into it.
 * The stored update_time then decides whether an update check is due, the game is built, and the
 * check thread starts if needed. Word lists come from the private words.xml, falling back to the
 * bundled raw resource, and saveWords writes words.xml, so after the first save the saved copy
 * replaces the bundled list.
 */
package com.i428.findthespy;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class MyApplication extends Application {

	final private String configFileName = "config.xml";
	private boolean needUpdate;
	GameData game;
	Map config;

	/**
	 * Every call while needUpdate is true starts a new thread.
	 */
	public void checkUpdate() {
		if (needUpdate) {
			UpdateCheckThread updateCheckThread = new UpdateCheckThread(this);
			updateCheckThread.start();
		}
	}

	/**
	 * The current word is always marked used; the word list is saved only when save is
	 * true.
	 */
	public void resetGame(boolean save) {

		// game is set by getGame during onCreate, which runs before any screen can call this.
		game.markWordUsed();
		if (save) {
			saveWords();
		}

	}

	public GameData getGame() {
		// game is assigned before loadWords because loadWords fills that field; if loading fails,
		// the game keeps its freshly constructed state.
		if (game == null) {
			game = new GameData();
			loadWords();
		}
		return game;
	}

	public boolean loadWords() {
		InputStream settings = null;
		Properties properties;
		try {
			try {
				// openFileInput throws FileNotFoundException until a copy has been saved, which
				// selects the bundled list.
				settings = openFileInput("words.xml");
			} catch (FileNotFoundException fnfe) {
				settings = getResources().openRawResource(R.raw.wordspairs);
			}
			properties = new Properties();
			properties.loadFromXML(settings);
			settings.close();
		} catch (Exception e) {
			Log.e("APPLICATION", "OPEN Words.xml fail");
			// On failure the stream is closed quietly and the game is left untouched.
			try { if (settings != null) settings.close(); } catch (IOException ignored) { }
			return false;
		}

		// Placed outside the try, so exceptions from loadFromProperties reach the caller instead
		// of returning false.
		game.loadFromProperties(properties);

		return true;
	}

	public void saveWords() {
		FileOutputStream settings = null;
		try {
			// MODE_PRIVATE overwrites any earlier words.xml.
			settings = openFileOutput("words.xml", MODE_PRIVATE);
			game.saveToXml(settings);
			settings.flush();
			settings.close();
		} catch (IOException ioe) {
			Log.e("MYApplication", ioe.toString());
			try { if (settings != null) settings.close(); } catch (IOException ignored) { }
		}
	}

	public boolean loadConfig() {
		InputStream settings = null;
		Properties properties;

		try {
			// There is no bundled fallback: on a first run the file is missing, this returns false
			// and the map stays empty.
			settings = openFileInput(configFileName);
			properties = new Properties();
			properties.loadFromXML(settings);
			settings.close();

			// Keys absent from the file store null, which HashMap accepts; get then returns null
			// just as for a missing key.
			config.put("update_time",
					properties.getProperty("update_time"));
			config.put("version", properties.getProperty("version"));
			config.put("url", properties.getProperty("url"));
			config.put("desc", properties.getProperty("desc"));
			config.put("info", properties.getProperty("info"));
			config.put("show_tuijian",
					properties.getProperty("show_tuijian"));
			config.put("show_update", properties.getProperty("show_update"));
			config.put("show_vote", properties.getProperty("show_vote"));

		} catch (Exception e) {
			Log.e("APPLICATION", "OPEN config.xml fail");
			try { if (settings != null) settings.close(); } catch (IOException ignored) { }
			return false;
		}

		return true;
	}

	public String getAppVersion() {
		// "0.9" is returned only when the package lookup fails.
		String version = "0.9";

		try {
			PackageInfo info = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			version = info.versionName;
		} catch (PackageManager.NameNotFoundException nme) {
			// skip
		}

		return version;
	}

	public Map getConfig() {
		return config;
	}

	public boolean isNeedUpdate() {
		return needUpdate;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		config = new HashMap();

		// check for an update only when the last check is more than a day old
		if (loadConfig()
				&& config.get("update_time") != null) {
			try {
				// 24 * 3600 * 1000 = 86,400,000 ms, so no check is needed while now is earlier
				// than the stored time plus one day. A parse failure, a failed load or a missing
				// update_time all force a check.
				if ((new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).parse(
						(String) config.get("update_time")).getTime()
						+ 24 * 3600 * 1000 > (new Date()).getTime()) {
					needUpdate = false;
				} else {
					needUpdate = true;
				}
			} catch (ParseException pe) {
				Log.e("app", pe.toString());
				needUpdate = true;
			}
		} else {
			needUpdate = true;
		}

		// The game is built before checkUpdate so the words are loaded before the thread starts.
		getGame(); // just init the game

		checkUpdate();
	}
}
