/*
 * Exercises the setup screen under Robolectric using the Screens helpers. Before each test, open()
 * builds a fresh setup activity with no players and keeps the GameData object it holds. Tests
 * drive the screen by clicking views by their text, tapping grid items, and setting spinners and
 * toggles. They then check GameData fields, the counter text and the message of the newest alert
 * dialog. Each step that goes through a dialog or a listener relies on the main looper being idled
 * before anything is asserted.
 */
package com.i428.findthespy;

import static com.i428.findthespy.Screens.click;
import static com.i428.findthespy.Screens.message;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SetupTest {

	private SetupActivity setup;
	/**
	 * The same object the activity changes, so tests can read its player cards, counts and word
	 * choice directly.
	 */
	private GameData game;

	@Before
	public void open() {
		setup = Screens.setup(0);
		game = setup.game;
	}

	/**
	 * Shows players in play over all players: one player set away out of three reads "2/3".
	 */
	private String count() {
		return ((TextView) setup.findViewById(R.id.countText)).getText().toString();
	}

	/**
	 * Resolves the app's own string, so assertions stay true whatever the resource holds.
	 */
	private String text(int id) {
		return setup.getString(id);
	}

	/** Taps a setup card and picks an item of its menu; returns the menu's items. */
	private String menu(int card, int item) {
		// A grid item click opens that card's menu as the newest alert dialog.
		shadowOf((GridView) setup.findViewById(R.id.cardList)).performItemClick(card);
		// Captured before picking, so callers can check which items the card's current state
		// offered.
		String items = Arrays.toString(shadowOf(Screens.dialog()).getItems());
		shadowOf(Screens.dialog()).clickOnItem(item);
		// Flushes the looper so the item's effect on the cards and counter is visible to the
		// caller.
		Screens.idle();
		return items;
	}

	/** Presses the add-player dialog's camera button; returns the camera request. */
	private ShadowActivity.IntentForResult camera() {
		// The photo button lives in the add-player dialog's own window, so it is searched from the
		// dialog's decor view rather than the activity's.
		click(setup, R.string.setup_add);
		click(Screens.dialog().getWindow().getDecorView(), R.string.take_photo);
		// The activity records the camera request instead of starting a camera, and the test later
		// answers it with receiveResult.
		return shadowOf(setup).getNextStartedActivityForResult();
	}

	@Test
	public void addsNamedAndNumberedPlayers() {
		// A nickname with an empty count adds one named player.
		Screens.add(setup, "小明", "");
		// Numbered players continue the numbering across batches (1 to 3, then 4 and 5), and the
		// named player takes no number.
		Screens.add(setup, "", "3");
		Screens.add(setup, "", "2");
		assertEquals(Arrays.asList("小明", "1", "2", "3", "4", "5"), Screens.texts(game.cardViews, 1));
		assertEquals("6/6", count());

		Screens.add(setup, "", "30");
		assertEquals(text(R.string.err_too_many_players), message());
		// A blank nickname with no count is refused as an empty player.
		Screens.add(setup, " ", "");
		assertEquals(text(R.string.err_empty_player), message());
		// The counter unchanged proves that neither refused add touched the list.
		assertEquals("6/6", count());
	}

	@Test
	public void addsAPhotoPlayerFromTheCamera() {
		ShadowActivity.IntentForResult camera = camera();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());

		// A small in-memory bitmap serves as the camera's thumbnail.
		Bitmap photo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		// The bitmap goes under the "data" extra, where an image-capture result carries its
		// thumbnail.
		shadowOf(setup).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		assertSame(photo, game.cardHolders.get(0));
		// On a photo player's card, child 1 is an ImageView; on numbered cards the same child is
		// read as text.
		ImageView image = (ImageView) ((ViewGroup) game.cardViews.get(0)).getChildAt(1);
		assertSame(photo, ((BitmapDrawable) image.getDrawable()).getBitmap());
		assertEquals("1/1", count());
	}

	@Test
	public void cancelledPhotoWarns() {
		ShadowActivity.IntentForResult camera = camera();
		// A cancelled capture carries no data; the screen warns and adds no player.
		shadowOf(setup).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
		assertEquals(text(R.string.err_user_canceled_photo), message());
		assertEquals("0/0", count());
	}

	@Test
	public void cardMenuSetsAwayBackRefereeAndDeletes() {
		Screens.add(setup, "", "3");
		// Item 0 on a plain card sets the player away: in play drops to 2 of 3, and the card's
		// label shows the away text.
		menu(0, 0);
		assertEquals("2/3", count());
		assertEquals(text(R.string.clamify_no_photo), Screens.texts(game.cardViews, 0).get(0));
		// The same item again brings the player back, and the label clears.
		menu(0, 0);
		assertEquals("3/3", count());
		assertEquals("", Screens.texts(game.cardViews, 0).get(0));
		// Item 1 makes the second card the referee, who also leaves the count of players in play.
		menu(1, 1);
		assertEquals("2/3", count());
		assertEquals(text(R.string.clamify_photo_ok), Screens.texts(game.cardViews, 0).get(1));

		// the referee's first item sends them away, and their next menu still opens
		assertEquals("[" + text(R.string.toggle_to_participating) + ", " + text(R.string.toggle_to_number_view)
				+ ", " + text(R.string.menu_delete) + "]", menu(1, 0));
		assertEquals(text(R.string.clamify_no_photo), Screens.texts(game.cardViews, 0).get(1));
		// An away player's menu offers other items; its third item deletes the card, leaving
		// players 1 and 3.
		assertEquals("[" + text(R.string.toggle_to_passed) + ", " + text(R.string.toggle_to_photo_view)
				+ ", " + text(R.string.menu_delete) + "]", menu(1, 2));
		assertEquals("2/2", count());
		assertEquals(Arrays.asList("1", "3"), Screens.texts(game.cardViews, 1));
	}

	@Test
	public void spyAndBlankCounts() {
		Spinner spy = (Spinner) setup.findViewById(R.id.spycount);
		Spinner blank = (Spinner) setup.findViewById(R.id.blankcount);
		assertEquals(0, spy.getSelectedItemPosition());
		assertEquals(0, blank.getSelectedItemPosition());
		// Spy position 2 means 3 spies, while blank position 1 means 1 blank: the spy list starts
		// at one and the blank list at zero.
		spy.setSelection(2);
		blank.setSelection(1);
		// The spinners' selection listeners run only once the looper is flushed.
		Screens.idle();
		assertEquals(3, game.spyCount);
		assertEquals(1, game.blankCount);
	}

	@Test
	public void builtInAndCustomWords() {
		ToggleButton toggle = (ToggleButton) setup.findViewById(R.id.wordSourceToggle);
		EditText wordA = (EditText) setup.findViewById(R.id.cunn);
		EditText wordB = (EditText) setup.findViewById(R.id.cuntsong);
		// Checked means built-in words, so the custom word fields start disabled.
		assertTrue(toggle.isChecked());
		assertFalse(wordA.isEnabled());

		// Four players, since three are refused as too few.
		Screens.add(setup, "", "4");
		toggle.performClick();
		assertTrue(wordA.isEnabled() && wordB.isEnabled());
		wordA.setText("苹果");
		wordB.setText("梨");
		// With custom words, starting uses the two typed words as the picked pair.
		click(setup, R.string.setup_start);
		assertEquals(GameActivity.class.getName(), shadowOf(setup).getNextStartedActivity().getComponent().getClassName());
		assertEquals("苹果", game.getPickedWordA());
		assertEquals("梨", game.getPickedWordB());

		// Back to built-in words, mode 0, and starting still succeeds.
		toggle.performClick();
		assertFalse(wordB.isEnabled());
		assertEquals(0, game.wordSourceMode);
		click(setup, R.string.setup_start);
		assertEquals(GameActivity.class.getName(), shadowOf(setup).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void startIsRefused() {
		Screens.add(setup, "", "3");
		click(setup, R.string.setup_start);
		assertEquals(text(R.string.err_too_few_players), message());

		// Four players; spy position 1 (2 spies) plus blank position 2 (2 blanks) would cover all
		// four, so starting is refused.
		Screens.add(setup, "", "1");
		((Spinner) setup.findViewById(R.id.spycount)).setSelection(1);
		((Spinner) setup.findViewById(R.id.blankcount)).setSelection(2);
		Screens.idle();
		click(setup, R.string.setup_start);
		assertEquals(text(R.string.err_too_many_spies), message());

		((Spinner) setup.findViewById(R.id.blankcount)).setSelection(0);
		// Custom words with both fields empty give the no-word error.
		setup.findViewById(R.id.wordSourceToggle).performClick();
		click(setup, R.string.setup_start);
		assertEquals(text(R.string.err_no_word), message());

		setup.findViewById(R.id.wordSourceToggle).performClick();
		// Marks every built-in word used until none can be picked, so the built-in source has no
		// word either.
		while (game.pickWord()) {
			game.markWordUsed();
		}
		click(setup, R.string.setup_start);
		assertEquals(text(R.string.err_no_word), message());
		// Each refused start opened nothing: the queue of started activities is still empty.
		assertNull(shadowOf(setup).getNextStartedActivity());
	}
}
