/*
 * Checks MoreFuncActivity against the app config fetched by UpdateCheckTest. With that config, the
 * version line names the newer version and the update dialog's negative button opens the download.
 * With the config cleared, it covers the no-update message, the word reset, the iOS dialog,
 * feedback logging and the website link.
 */
package com.i428.findthespy;

import static com.i428.findthespy.Screens.click;
import static com.i428.findthespy.Screens.message;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MoreFuncTest {

	private MoreFuncActivity more;

	private MoreFuncActivity open() {
		return more = Robolectric.buildActivity(MoreFuncActivity.class).setup().get();
	}

	private String text(int id) {
		return ((TextView) more.findViewById(id)).getText().toString();
	}

	private String title() {
		// The title of the most recently shown dialog.
		return shadowOf(Screens.dialog()).getTitle().toString();
	}

	@Test
	public void versionLineAndUpdateDialogFollowTheFetchedConfig() throws Exception {
		UpdateCheckTest.fetchConfig();
		open();
		// The fetched config gives the current 1.0 and the offered 1.1.
		assertEquals(String.format(more.getString(R.string.current_version_info_2), "1.0", "1.1"), text(R.id.version_info));
		assertEquals(View.VISIBLE, more.findViewById(R.id.app_desc).getVisibility());
		click(more, R.string.more_update);
		assertEquals(more.getString(R.string.title_update), title());
		// The negative button starts a view intent on the new apk.
		Screens.press(AlertDialog.BUTTON_NEGATIVE);
		Intent page = shadowOf(more).getNextStartedActivity();
		assertEquals("http://www.developer.example/findthespy/findthespy-1.1.apk", page.getDataString());
	}

	@Test
	public void noUpdateResetUsedWordsIosFeedbackAndWebsite() throws Exception {
		// as on a start that fetched no config
		UpdateCheckTest.awaitUpdateCheck();
		((MyApplication) RuntimeEnvironment.getApplication()).getConfig().clear();
		open();
		assertEquals(String.format(more.getString(R.string.current_version_info), "1.0"), text(R.id.version_info));
		click(more, R.string.more_update);
		assertEquals(more.getString(R.string.no_update_needed), message());

		GameData game = ((MyApplication) more.getApplication()).getGame();
		game.pickWord();
		game.markWordUsed();
		click(more, R.string.more_reset);
		// Reset makes all 12 pairs unused again, undoing the one just marked.
		assertEquals(12, game.getWordCount());
		assertEquals(more.getString(R.string.words_resetted), message());

		click(more, R.string.more_ios);
		assertEquals(more.getString(R.string.opening_ios_app), title());

		click(more, R.string.more_feedback);
		// The feedback field is found by its displayed text in the dialog's decor view.
		EditText feedback = (EditText) Screens.find(Screens.dialog().getWindow().getDecorView(), "请输入您的意见");
		feedback.setText("好玩");
		Screens.press(AlertDialog.BUTTON_POSITIVE);
		// Entry 1 under the feedback log tag holds the typed text.
		assertEquals("好玩", ShadowLog.getLogsForTag("feedback stand-in").get(1).msg);

		click(more, R.string.more_website);
		assertEquals("http://www.developer.example/", shadowOf(more).getNextStartedActivity().getDataString());
	}
}
