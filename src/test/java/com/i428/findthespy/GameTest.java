/*
 * Plays whole rounds through GameActivity under Robolectric, driving the screens with the Screens
 * helpers and reading the GameData held in game.game. start picks a player count and a blank-count
 * spinner position on SetupActivity and opens the game. seeWords taps every card in turn, reads
 * its word dialog, sorts the card into civilians, spies or blanks and closes the dialog, after
 * which votes tap a card and confirm. Outcomes are read from the status line and the result
 * dialog.
 */
package com.i428.findthespy;

import static com.i428.findthespy.Screens.click;
import static com.i428.findthespy.Screens.message;
import static com.i428.findthespy.Screens.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

@RunWith(RobolectricTestRunner.class)
public class GameTest {

	private GameActivity game;

	private GameActivity start(int players, int blanks) {
		SetupActivity setup = Screens.setup(players);
		((Spinner) setup.findViewById(R.id.blankcount)).setSelection(blanks);
		// Idled so the selection is handled before the game opens.
		Screens.idle();
		return game = Screens.start(setup);
	}

	private void tap(int card) {
		shadowOf((GridView) game.findViewById(R.id.gameGrid)).performItemClick(card);
		Screens.idle();
	}

	private String status() {
		return ((TextView) game.findViewById(R.id.gameStatus)).getText().toString();
	}

	/** Each player taps their card and reads their word; returns the cards of civilians, spies, blanks. */
	private List<List<Integer>> seeWords() {
		GameData data = game.game;
		List<List<Integer>> sides = new ArrayList<List<Integer>>();
		for (int side = 0; side < 3; side++) {
			sides.add(new ArrayList<Integer>());
		}
		for (int card = 0; card < data.playerCount; card++) {
			tap(card);
			String word = message();
			// A card is a blank when its message is game_word_blank, a spy when it shows
			// pickedWordB, and a civilian otherwise.
			sides.get(word.equals(game.getString(R.string.game_word_blank)) ? 2
					: word.equals(String.format(game.getString(R.string.game_word_msg), data.pickedWordB)) ? 1 : 0).add(card);
			press(AlertDialog.BUTTON_POSITIVE);
		}
		return sides;
	}

	private void vote(int card) {
		tap(card);
		assertEquals(String.format(game.getString(R.string.game_vote_msg), card + 1), message());
		press(AlertDialog.BUTTON_POSITIVE);
	}

	@Test
	public void aRoundShowsEveryWordOnceThenVotesUntilTheCiviliansWin() {
		// Five players with one blank give three civilians, one spy and one blank.
		start(5, 1);
		assertEquals(String.format(game.getString(R.string.game_status_words), 0, 5), status());
		List<List<Integer>> sides = seeWords();
		assertEquals(3, sides.get(0).size());
		assertEquals(1, sides.get(1).size());
		assertEquals(1, sides.get(2).size());
		assertEquals(game.getString(R.string.game_status_vote), status());

		vote(sides.get(1).get(0));
		// Child 3 of the voted-out spy's card layout is the stamp naming its role.
		TextView stamp = (TextView) ((WordCardLayout) game.game.wordCardViews.get(sides.get(1).get(0))).getChildAt(3);
		assertEquals("卧底", stamp.getText().toString());
		// With the blank out as well, only civilians remain and they win.
		vote(sides.get(2).get(0));
		assertEquals(String.format(game.getString(R.string.game_result_civilians), game.game.pickedWordA, game.game.pickedWordB),
				message());
		assertEquals(game.getString(R.string.game_status_over), status());
	}

	@Test
	public void restartDealsTheNextUnusedPairAndExitMarksTheWordUsed() throws Exception {
		start(4, 0);
		GameData data = game.game;
		String wordA = data.pickedWordA;
		seeWords();
		click(game, R.string.game_restart);
		press(AlertDialog.BUTTON_POSITIVE);
		assertNotEquals(wordA, data.pickedWordA);
		// Of the 12 pairs in the default list, restart marked the first as used, leaving 11.
		assertEquals(11, data.getWordCount());
		assertEquals(String.format(game.getString(R.string.game_status_words), 0, 4), status());

		click(game, R.string.game_exit);
		press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(game.isFinishing());
		Properties saved = new Properties();
		InputStream in = game.openFileInput("words.xml");
		saved.loadFromXML(in);
		in.close();
		// Exit marked the second pair used: 10 are left, and the saved words.xml flags two pairs
		// with "1".
		assertEquals(10, data.getWordCount());
		int used = 0;
		for (String pair : saved.stringPropertyNames()) {
			used += saved.getProperty(pair).equals("1") ? 1 : 0;
		}
		assertEquals(2, used);
	}

	@Test
	public void restartWithCustomWordsAsksForNewWords() {
		SetupActivity setup = Screens.setup(4);
		setup.findViewById(R.id.wordSourceToggle).performClick();
		((TextView) setup.findViewById(R.id.cunn)).setText("苹果");
		((TextView) setup.findViewById(R.id.cuntsong)).setText("梨");
		game = Screens.start(setup);
		click(game, R.string.game_restart);
		press(AlertDialog.BUTTON_POSITIVE);
		// Restarting with custom words asks for new ones and keeps the old pair meanwhile.
		assertEquals(game.getString(R.string.old_word_message), message());
		assertEquals("苹果", game.game.pickedWordA);
	}

	@Test
	public void onlyPlayingCardsAreDealtAndTheSpiesWinWhenAsManyAsTheCivilians() {
		SetupActivity setup = Screens.setup(5);
		// Tapping card 4 and choosing item 1 leaves four playing cards, numbered 1 to 4 as
		// asserted below.
		shadowOf((GridView) setup.findViewById(R.id.cardList)).performItemClick(4);
		shadowOf(Screens.dialog()).clickOnItem(1);
		game = Screens.start(setup);
		assertEquals(Arrays.asList("1", "2", "3", "4"), Screens.texts(game.game.wordCardViews, 1));

		List<Integer> civilians = seeWords().get(0);
		vote(civilians.get(0));
		// One civilian out does not end the game.
		assertEquals(game.getString(R.string.game_status_vote), status());
		vote(civilians.get(1));
		assertEquals(String.format(game.getString(R.string.game_result_spies), game.game.pickedWordA, game.game.pickedWordB),
				message());
	}

	@Test
	public void aRestartWithNoUnusedPairLeftWarns() {
		start(4, 0);
		// Marks every remaining pair used, so restart finds none.
		while (game.game.pickWord()) {
			game.game.markWordUsed();
		}
		click(game, R.string.game_restart);
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(game.getString(R.string.err_no_word), message());
		assertEquals(game.getString(R.string.game_status_over), status());
	}
}
