package com.i428.findthespy;

import android.view.View;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.TreeSet;

/**
 * The players, the settings, the word list and the current round, one instance per process.
 * Words are stored as Properties entries "wordA,wordB" = "1" when used, "0" when not.
 */
public class GameData {

	static final int MAX_PLAYERS = 100;

	// Setup cards: index i of each list and array is the same player.
	List<View> cardViews = new ArrayList<View>();
	List<Object> cardHolders = new ArrayList<Object>();
	int[] flagsArray = new int[MAX_PLAYERS];
	int[] statusArray = new int[MAX_PLAYERS];
	int playerSlots = 0;
	int aliveCount = 0;
	int lastPlayerNumber = 0;

	int spyCount = 1;
	int blankCount = 0;
	int wordSourceMode = 0;

	String pickedWordA = null;
	String pickedWordB = null;

	// The round: one word card per dealt player.
	List<View> wordCardViews = new ArrayList<View>();
	int playerCount = 0;
	int roundState = 0;

	private final List<String[]> words = new ArrayList<String[]>();
	private final List<Boolean> used = new ArrayList<Boolean>();

	public String getPickedWordA() {
		return pickedWordA;
	}

	public String getPickedWordB() {
		return pickedWordB;
	}

	/**
	 * Runs before statusArray[index] is written, so it still sees the old status.
	 */
	public void setPlayerStatus(int index, int status, String label) {
		if (statusArray[index] == SetupActivity.STATUS_PLAYING && status != SetupActivity.STATUS_PLAYING) {
			aliveCount--;
		} else if (statusArray[index] != SetupActivity.STATUS_PLAYING && status == SetupActivity.STATUS_PLAYING) {
			aliveCount++;
		}
		((UserCardLayout) cardViews.get(index)).setStatusText(label);
	}

	public void removePlayer(int index) {
		if (statusArray[index] == SetupActivity.STATUS_PLAYING) {
			aliveCount--;
		}
		cardViews.remove(index);
		cardHolders.remove(index);
		for (int i = index; i < playerSlots - 1; i++) {
			flagsArray[i] = flagsArray[i + 1];
			statusArray[i] = statusArray[i + 1];
		}
		playerSlots--;
		flagsArray[playerSlots] = 0;
		statusArray[playerSlots] = 0;
	}

	public void loadFromProperties(Properties properties) {
		words.clear();
		used.clear();
		for (String key : new TreeSet<String>(properties.stringPropertyNames())) {
			String[] pair = key.split(",");
			if (pair.length == 2) {
				words.add(pair);
				used.add("1".equals(properties.getProperty(key).trim()));
			}
		}
	}

	public void saveToXml(OutputStream out) throws IOException {
		Properties properties = new Properties();
		for (int i = 0; i < words.size(); i++) {
			properties.setProperty(words.get(i)[0] + "," + words.get(i)[1], used.get(i) ? "1" : "0");
		}
		properties.storeToXML(out, null, "UTF-8");
	}

	/** The number of pairs not used yet. */
	public int getWordCount() {
		int count = 0;
		for (boolean u : used) {
			if (!u) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Picks the next unused pair into pickedWordA/B; false when every pair is used.
	 */
	boolean pickWord() {
		for (int i = 0; i < words.size(); i++) {
			if (!used.get(i)) {
				pickedWordA = words.get(i)[0];
				pickedWordB = words.get(i)[1];
				return true;
			}
		}
		return false;
	}

	/** Marks the picked pair used; custom words not in the list change nothing. */
	public void markWordUsed() {
		for (int i = 0; i < words.size(); i++) {
			if (words.get(i)[0].equals(pickedWordA) && words.get(i)[1].equals(pickedWordB)) {
				used.set(i, true);
			}
		}
	}

	public void resetUsedWords() {
		for (int i = 0; i < used.size(); i++) {
			used.set(i, false);
		}
	}
}
