package com.i428.findthespy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;

import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/** Test helpers: find and click views by their text, read the dialog on top. */
class Screens {

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Clicks the view showing text (a string resource of the app) under root. */
	static void click(View root, int text) {
		View view = find(root, root.getContext().getString(text));
		if (view == null) {
			throw new AssertionError("no view shows " + root.getContext().getString(text));
		}
		view.performClick();
		idle();
	}

	static void click(Activity activity, int text) {
		click(activity.getWindow().getDecorView(), text);
	}

	/** The first view under root that shows the text or has it as its hint. */
	static View find(View root, String text) {
		if (root instanceof TextView && (text.contentEquals(((TextView) root).getText())
				|| text.equals(String.valueOf(((TextView) root).getHint())))) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = find(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Opens the setup screen and adds players through its add-player dialog. */
	static SetupActivity setup(int players) {
		SetupActivity setup = Robolectric.buildActivity(SetupActivity.class).setup().get();
		if (players > 0) {
			add(setup, "", String.valueOf(players));
		}
		return setup;
	}

	/** Fills the add-player dialog and presses its confirming button. */
	static void add(SetupActivity setup, String nick, String count) {
		click(setup, R.string.setup_add);
		((EditText) dialog().findViewById(R.id.insertUserNickName)).setText(nick);
		((EditText) dialog().findViewById(R.id.addMultiplePlayers)).setText(count);
		press(AlertDialog.BUTTON_NEGATIVE);
	}

	/** Starts the game from the setup screen and opens the game screen it asks for. */
	static GameActivity start(SetupActivity setup) {
		click(setup, R.string.setup_start);
		return Robolectric.buildActivity(GameActivity.class, shadowOf(setup).getNextStartedActivity()).setup().get();
	}

	static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static String message() {
		return shadowOf(dialog()).getMessage().toString();
	}

	static void press(int button) {
		dialog().getButton(button).performClick();
		idle();
	}

	/** The texts shown in the grid's cards, in order. */
	static List<String> texts(List<View> cards, int child) {
		List<String> texts = new ArrayList<String>();
		for (View card : cards) {
			texts.add(((TextView) ((ViewGroup) card).getChildAt(child)).getText().toString());
		}
		return texts;
	}
}
