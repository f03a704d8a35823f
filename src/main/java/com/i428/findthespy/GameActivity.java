/*
 * Deals a round from the setup's playing cards and moves it through the ROUND_* states kept in
 * game.roundState. deal() fills roles, seen and out by dealt position and rebuilds
 * game.wordCardViews in the same order. Card taps go to showCardMenu, which reveals words until
 * every card is seen and then offers votes that lead to voteOut. Restart and exit first ask
 * through confirm().
 */
package com.i428.findthespy;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One round: the playing cards of the setup get a word each (spies the other word, blanks none),
 * every player looks at their word once, then the players vote each other out until a side wins.
 * game.roundState holds the round's state.
 */
public class GameActivity extends MyBaseActivity {

	/**
	 * Values of game.roundState: ROUND_WORDS while words are handed out, ROUND_VOTE once every
	 * card has been seen, ROUND_OVER when a side has won or no word was left.
	 */
	static final int ROUND_WORDS = 0;
	static final int ROUND_VOTE = 1;
	// Set by RestartGameListener: the restart is confirmed, deal without asking again.
	static final int ROUND_RESTART = 2;
	static final int ROUND_OVER = 3;

	/**
	 * Role values also index R.array.roles when a card is stamped, so that array's order must
	 * match them.
	 */
	static final int ROLE_CIVILIAN = 0;
	static final int ROLE_SPY = 1;
	static final int ROLE_BLANK = 2;

	MyApplication app;
	GameData game;

	private CardAdapter cardAdapter;
	private TextView statusText;
	/**
	 * All three are indexed by dealt position, the index that showCardMenu and voteOut take.
	 */
	private List<Integer> roles = new ArrayList<Integer>();
	private boolean[] seen = new boolean[0];
	private boolean[] out = new boolean[0];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.game);

		app = (MyApplication) getApplication();
		game = app.getGame();
		statusText = (TextView) findViewById(R.id.gameStatus);

		GridView grid = (GridView) findViewById(R.id.gameGrid);
		cardAdapter = new CardAdapter(game, CardAdapter.KIND_VOTE);
		grid.setAdapter(cardAdapter);
		grid.setOnItemClickListener(new CardClickListener(this));

		deal();
	}

	private void deal() {
		// Mode 0 takes the next unused pair from the built-in list; in any other mode the words
		// already in pickedWordA and pickedWordB are dealt.
		if (game.wordSourceMode == 0 && !game.pickWord()) {
			game.roundState = ROUND_OVER;
			showStatus();
			showWarning(getString(R.string.err_no_word));
			return;
		}

		List<Integer> players = new ArrayList<Integer>();
		for (int i = 0; i < game.playerSlots; i++) {
			if (game.statusArray[i] == SetupActivity.STATUS_PLAYING) {
				players.add(i);
			}
		}

		roles.clear();
		// The first spyCount positions are spies and the next blankCount are blanks before the
		// shuffle; with 6 players, 1 spy and 1 blank that is spy, blank, then 4 civilians.
		for (int k = 0; k < players.size(); k++) {
			roles.add(k < game.spyCount ? ROLE_SPY
					: k < game.spyCount + game.blankCount ? ROLE_BLANK : ROLE_CIVILIAN);
		}
		Collections.shuffle(roles);
		// New arrays on each deal, so no card starts as seen or out.
		seen = new boolean[players.size()];
		out = new boolean[players.size()];

		game.wordCardViews.clear();
		for (int k = 0; k < players.size(); k++) {
			int i = players.get(k);
			WordCardLayout card = (WordCardLayout) getLayoutInflater().inflate(R.layout.wordcard, null);
			card.setSnText(k + 1);
			// flagsArray 1 means the setup holder is a Bitmap; otherwise it is the nick String.
			if (game.flagsArray[i] == 1) {
				card.setUserImage((Bitmap) game.cardHolders.get(i));
			} else {
				card.setUserNick((String) game.cardHolders.get(i));
			}
			game.wordCardViews.add(card);
		}
		game.playerCount = players.size();
		game.roundState = ROUND_WORDS;

		cardAdapter.notifyDataSetChanged();
		showStatus();
	}

	private void showStatus() {
		int seenCount = 0;
		for (boolean s : seen) {
			seenCount += s ? 1 : 0;
		}
		if (game.roundState == ROUND_WORDS) {
			statusText.setText(String.format(getString(R.string.game_status_words), seenCount, game.playerCount));
		} else {
			statusText.setText(game.roundState == ROUND_VOTE ? R.string.game_status_vote : R.string.game_status_over);
		}
	}

	/**
	 * A tap shows the player's word once while the words go round, then asks to vote the player out.
	 */
	void showCardMenu(int index) {
		if (game.roundState == ROUND_WORDS) {
			// A second tap while words go round only warns, so each player sees their word once.
			if (seen[index]) {
				showWarning(getString(R.string.game_word_seen));
				return;
			}
			seen[index] = true;
			// Blanks get no word; spies get pickedWordB and civilians pickedWordA.
			String message = roles.get(index) == ROLE_BLANK ? getString(R.string.game_word_blank)
					: String.format(getString(R.string.game_word_msg),
							roles.get(index) == ROLE_SPY ? game.pickedWordB : game.pickedWordA);
			new AlertDialog.Builder(this)
			.setTitle(getString(R.string.game_word_title))
			.setMessage(message)
			.setPositiveButton(R.string.confim_cancel, new CloseDialogListener(this))
			.show();

			boolean all = true;
			for (boolean s : seen) {
				all &= s;
			}
			if (all) {
				game.roundState = ROUND_VOTE;
			}
			showStatus();
		} else if (game.roundState == ROUND_VOTE && !out[index]) {
			confirm(String.format(getString(R.string.game_vote_msg), index + 1), new ConfirmVoteListener(this, index));
		}
	}

	/**
	 * Votes the player out; the round ends when no spy or blank is left, or when they are as many
	 * as the civilians.
	 */
	void voteOut(int cardIndex) {
		// Marked out before the count, so the voted player is not counted among those remaining.
		out[cardIndex] = true;
		stamp(cardIndex);

		int civilians = 0;
		int others = 0;
		for (int k = 0; k < out.length; k++) {
			if (!out[k]) {
				if (roles.get(k) == ROLE_CIVILIAN) {
					civilians++;
				} else {
					others++;
				}
			}
		}
		// With 1 spy and 4 civilians, voting out two civilians leaves 1 against 2 and play goes
		// on; a third leaves 1 against 1 and the spies win; voting out the spy leaves others at 0
		// and the civilians win.
		if (others == 0 || others >= civilians) {
			game.roundState = ROUND_OVER;
			for (int k = 0; k < out.length; k++) {
				stamp(k);
			}
			new AlertDialog.Builder(this)
			.setTitle(getString(R.string.game_result_title))
			.setMessage(String.format(getString(others == 0 ? R.string.game_result_civilians : R.string.game_result_spies),
					game.pickedWordA, game.pickedWordB))
			.setPositiveButton(R.string.confim_cancel, new DismissDialogListener(this))
			.show();
		}
		showStatus();
	}

	private void stamp(int index) {
		// The role label is child 3 of the word card.
		TextView stamp = (TextView) ((WordCardLayout) game.wordCardViews.get(index)).getChildAt(3);
		stamp.setText(getResources().getStringArray(R.array.roles)[roles.get(index)]);
		stamp.setVisibility(View.VISIBLE);
	}

	public void onRestartGame(View v) {
		if (game.roundState == ROUND_RESTART) {
			// deal() sets roundState back to ROUND_WORDS, so the next restart asks again.
			deal();
		} else {
			confirm(getString(R.string.game_restart_msg), new RestartGameListener(this));
		}
	}

	public void onExitGame(View v) {
		confirm(getString(R.string.game_exit_msg), new ExitGameListener(this));
	}

	private void confirm(String message, DialogInterface.OnClickListener yes) {
		new AlertDialog.Builder(this)
		.setIcon(android.R.drawable.ic_dialog_info)
		.setTitle(getString(R.string.title_message))
		.setMessage(message)
		.setPositiveButton(R.string.confim_cancel, yes)
		.setNegativeButton(R.string.confim_ok, new CancelDialogListener(this))
		.show();
	}
}
