/*
 * Player setup screen. It builds the card list in the shared GameData from nick cards, numbered
 * batches and camera photos, lets each card's status be toggled or the card deleted through a
 * menu, and sets spy and blank counts from spinners. Every add updates five pieces of state
 * together: flagsArray at the slot index, cardHolders, cardViews, playerSlots and aliveCount. It
 * then refreshes the count text and the grid adapter. onStartGame checks the player and role
 * counts, plus either the word list or the two typed words, before starting GameActivity.
 */
package com.i428.findthespy;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

public class SetupActivity extends MyBaseActivity implements AdapterView.OnItemSelectedListener {

	GameData game = null;

	private AlertDialog addUserDialog = null;
	private TextView countText = null;
	private GridView cardGrid;
	private CardAdapter cardAdapter;
	private int selectedCard = 0;

	void addPlayers(int playerCount) {
	
		// The limit applies to each call, not to the players already added; a request for 30 or
		// more adds none.
		if(playerCount < 30) {
			for(int i = 0; i<playerCount; i++) {
				UserCardLayout ucl = (UserCardLayout)this.getLayoutInflater().inflate(R.layout.usercard, null);
				// lastPlayerNumber is incremented before naming, so numbers continue from the last
				// numbered player. With lastPlayerNumber 3, adding 2 players gives "4" and "5".
				game.lastPlayerNumber++;
				ucl.setUserNick(String.valueOf(game.lastPlayerNumber));
				
				// Flag 0 marks a nick card (photo cards get 1). It is written at playerSlots
				// before the increment, so it lines up with the new card's list position.
				game.flagsArray[game.playerSlots] = 0;
				game.cardHolders.add(String.valueOf(game.lastPlayerNumber));
				game.cardViews.add(ucl);
				game.playerSlots++;
				game.aliveCount++;				
			}
			
			// Shown as alive count over total slots; for example, two players added to an empty
			// game give "2/2".
			countText.setText(String.format("%d/%d", game.aliveCount, game.playerSlots));
			
			refreshCards();
		}
		else {
			showWarning(getString(R.string.err_too_many_players));
		}
	}
	
	/**
	 * Adds one card with the given nick; unlike addPlayers it leaves lastPlayerNumber unchanged.
	 */
	final void addUser(String nick){
		UserCardLayout ucl = (UserCardLayout)this.getLayoutInflater().inflate(R.layout.usercard, null);
		ucl.setUserNick(nick);
		
		game.flagsArray[game.playerSlots] = 0;
		game.cardHolders.add(nick);
		game.cardViews.add(ucl);
		game.playerSlots++;
		game.aliveCount++;
		
		countText.setText(String.format("%d/%d", game.aliveCount, game.playerSlots));
		
		refreshCards();
	}
	
	private void refreshCards() {
		cardAdapter.notifyDataSetChanged();
	}


	/**
	 * These values are the positions of the three menu items built in showCardMenu.
	 */
	final static int ACTION_TOGGLE_AWAY = 0;
	final static int ACTION_TOGGLE_REFEREE = 1;
	final static int ACTION_DELETE = 2;

	/**
	 * Request codes for startActivityForResult; only SELECT_PHOTO leads to any work in
	 * onActivityResult.
	 */
	final static int SELECT_NICK = 1;
	final static int SELECT_PHOTO = 2;
	
	/**
	 * PLAYING and AWAY are 0 and 1, which onCardAction swaps; REFEREE goes to 1.
	 */
	final static int STATUS_PLAYING = 0;
	final static int STATUS_AWAY = 1;
	final static int STATUS_REFEREE = 2;
	
	public void showCardMenu(int index) {
	
		// Taps past the last card are ignored. selectedCard is saved here because onCardAction
		// runs later, once an item is picked.
		if(index < game.cardViews.size()) {
			selectedCard = index;
			
			String actions[] = new String[3];
			if(game.statusArray[index] == STATUS_AWAY) {
				actions[0] = getString(R.string.toggle_to_passed);
				actions[1] = getString(R.string.toggle_to_photo_view);
			}
			else if(game.statusArray[index] == STATUS_PLAYING) {
				actions[0] = getString(R.string.toggle_to_participating);
				actions[1] = getString(R.string.toggle_to_photo_view);
			}
			else if(game.statusArray[index] == STATUS_REFEREE) {
				actions[0] = getString(R.string.toggle_to_participating);
				actions[1] = getString(R.string.toggle_to_number_view);
			}
			
			actions[2] = getString(R.string.menu_delete);

			new AlertDialog.Builder(this)            
		    .setIcon(android.R.drawable.ic_dialog_info)             
		    .setTitle(getString(R.string.modify_card))
		    .setItems(actions, new SetupSelectDialogListener(this))
		    .setPositiveButton(this.getResources().getString(R.string.confim_ok), new SetupDismissListener(this))            
		    .show();
		}
	}
	
	/**
	 * Acts on the card stored by the last showCardMenu. For the referee toggle, REFEREE becomes
	 * PLAYING and any other status becomes REFEREE.
	 */
	public void onCardAction(int action) {
		
		int newStatus = 0;
		
		if(action == ACTION_TOGGLE_AWAY) {
			// 1 becomes 0; 0 and 2 become 1.
			newStatus = game.statusArray[selectedCard] == STATUS_AWAY ? STATUS_PLAYING : STATUS_AWAY;
		}
		else if(action == ACTION_TOGGLE_REFEREE) {
			newStatus = game.statusArray[selectedCard] != STATUS_REFEREE ? 
					STATUS_REFEREE : STATUS_PLAYING;
		}
		else if(action == ACTION_DELETE) {
			// Delete returns early, so none of the status bookkeeping below runs for it.
			game.removePlayer(selectedCard);
			countText.setText(String.format("%d/%d", game.aliveCount, game.playerSlots));
			cardAdapter.notifyDataSetChanged();
			
			return;
		}
		
		// Each status passes its own label to setPlayerStatus; PLAYING passes an empty label.
		if(newStatus == STATUS_PLAYING) {
			game.setPlayerStatus(selectedCard, newStatus, "");
		}
		else if(newStatus == STATUS_AWAY){
			game.setPlayerStatus(selectedCard, newStatus, getString(R.string.clamify_no_photo));
		}
		else if(newStatus == STATUS_REFEREE){
			game.setPlayerStatus(selectedCard, newStatus, getString(R.string.clamify_photo_ok));
		}
		
		// Refreshed after setPlayerStatus, so it shows the counts that call leaves.
		countText.setText(String.format("%d/%d", game.aliveCount, game.playerSlots));
		
		// Written after setPlayerStatus, so that call still sees the old status in the array.
		game.statusArray[selectedCard] = newStatus;
		
		cardAdapter.notifyDataSetChanged();
		
		return;
	}
	
	@Override
  	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Any non-OK result shows the canceled-photo warning, whatever the request code.
		if(resultCode != RESULT_OK) {
			showWarning(getString(R.string.err_user_canceled_photo));
		}
		else if(requestCode == SELECT_NICK) {
			// nothing to do for nick requests
		}
		else if (requestCode == SELECT_PHOTO) {
	        // Without an output uri the camera returns its picture as a Bitmap in the "data"
	        // extra.
	        Bundle extras = data.getExtras();
	        Bitmap bitmap = (Bitmap) extras.get("data");
        	
        	UserCardLayout ucl = (UserCardLayout)this.getLayoutInflater().inflate(R.layout.usercard_photo, null);
        	ucl.setUserImage(bitmap);
        	
        	// Flag 1 marks a photo card. cardHolders then holds a Bitmap rather than a String, so
        	// readers must check the flag before casting.
        	game.flagsArray[game.playerSlots] = 1;
        	game.cardHolders.add(bitmap);
        	game.cardViews.add(ucl);
        	
        	game.playerSlots++;
        	game.aliveCount++;
        	
        	countText.setText(String.format("%d/%d", game.aliveCount, game.playerSlots));
        	
        	refreshCards();
        }
	}

	public void onAddUser(View view){
    	// The dialog is built once and reused; later calls only clear both text fields before
    	// showing it again.
    	if(addUserDialog == null) {
	    	LayoutInflater factory = this.getLayoutInflater();        
	    	View textEntryView = factory.inflate(R.layout.photodialog, null);
	    	EditText nickName = (EditText)textEntryView.findViewById(R.id.insertUserNickName);
	    	nickName.setText("");
	    	EditText playerCount = (EditText)textEntryView.findViewById(R.id.addMultiplePlayers);
	    	playerCount.setText("");
	    	
	    	addUserDialog = new AlertDialog.Builder(this)          
	    	.setIcon(getResources().getDrawable(R.drawable.nick_icon))
	    	.setTitle(getResources().getString(R.string.newuser))
	    	.setView(textEntryView)
	    	.setNegativeButton(getResources().getString(R.string.confim_cancel), new SetupInputDialogListener(this, textEntryView))            
	    	.setPositiveButton(R.string.confim_ok, new SetupCancelListener(this))
	    	.create();  
    	} else {
    		// The dialog has been shown by now, so its content is installed and findViewById can
    		// reach the fields.
    		EditText nickName = (EditText)addUserDialog.findViewById(R.id.insertUserNickName);
	    	nickName.setText("");
	    	EditText playerCount = (EditText)addUserDialog.findViewById(R.id.addMultiplePlayers);
	    	playerCount.setText("");
    	}
	    	addUserDialog.show();
    }
	    
    public void onTakeUserImage(View view) {
    	// addUserDialog must already exist, so this is reached from a view inside that dialog; the
    	// photo result comes back in onActivityResult.
    	addUserDialog.cancel();
    	Intent i=new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	    startActivityForResult(i, SELECT_PHOTO);
	    
	    return;
	}

    
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.setup);
		
		setupPromoButton();
		
		game = ((MyApplication)this.getApplication()).getGame();
		
		Spinner spy = (Spinner)this.findViewById(R.id.spycount);
		ArrayAdapter<CharSequence> spyAdapter;
		spyAdapter = ArrayAdapter.createFromResource(this, R.array.spy_count, android.R.layout.simple_spinner_item);
		spyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spy.setAdapter(spyAdapter);
		spy.setOnItemSelectedListener(this);
		// Spinner position p means p + 1 spies, so spyCount 2 selects position 1; blank positions
		// equal the count. onItemSelected applies the reverse mapping.
		spy.setSelection(game.spyCount - 1);

		Spinner blank = (Spinner)this.findViewById(R.id.blankcount);
		ArrayAdapter<CharSequence> blankAdapter;
	    blankAdapter = ArrayAdapter.createFromResource(this, R.array.blank_count, android.R.layout.simple_spinner_item);
	    blankAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    blank.setAdapter(blankAdapter);
	    blank.setOnItemSelectedListener(this);
	    blank.setSelection(game.blankCount);
	    
	    EditText wordB = (EditText)findViewById(R.id.cuntsong);
	    // With wordSourceMode 0, words come from the list, so both word fields are disabled.
	    if( game.wordSourceMode == 0){
	    	wordB.setEnabled(false);	
	    	wordB.clearFocus();
	    }
	    
	    EditText word = (EditText)findViewById(R.id.cunn);
	    if( game.wordSourceMode == 0){
	    	word.setEnabled(false);	
	    	word.clearFocus();
	    }
	    
	    ToggleButton wordSourceToggle = (ToggleButton)this.findViewById(R.id.wordSourceToggle);
	    // The toggle is checked exactly when wordSourceMode is 0.
	    if(game.wordSourceMode == 0) {
			wordSourceToggle.setChecked(true);
		}
		else {
			wordSourceToggle.setChecked(false);
		}
		wordSourceToggle.setOnCheckedChangeListener(new WordSourceToggleListener(this));
		
		countText = (TextView)this.findViewById(R.id.countText);
		countText.setText(String.format("%d/%d", game.aliveCount, game.playerSlots));
		
		cardGrid = ((GridView)this.findViewById(R.id.cardList));
		cardAdapter = new CardAdapter(game, CardAdapter.KIND_ALL_CARDS);
		cardGrid.setAdapter(cardAdapter);
		cardGrid.setOnItemClickListener(new SetupItemClickListener(this));
		
		return;
	}

	@Override
	public void onItemSelected(AdapterView parentView, View childView, int position, long id) {
		
		// One listener serves both spinners; any spinner other than spycount is treated as the
		// blank-count spinner.
		if(parentView.getId() == R.id.spycount) {
			game.spyCount = position + 1;
		}
		else {
			game.blankCount = position;
		}
		
		return;
	}

	@Override
	public void onNothingSelected(AdapterView parentView) {
	}
	
	public void onStartGame(View view) {
		
		if(game.aliveCount < 4) {
			showMessage(getString(R.string.err_too_few_players));
		}
		else if(game.aliveCount < game.spyCount + game.blankCount + 1) {
			showMessage(getString(R.string.err_too_many_spies));
		}
		else if(game.spyCount < 1) {
			showMessage(getString(R.string.err_no_spy));
		}
		else {
			if(game.wordSourceMode == 0) {
				if(game.getWordCount() < 1) {
					showMessage(getString(R.string.err_no_word));
					
					return;
				}
			}
			else {
				EditText wordB = (EditText)findViewById(R.id.cuntsong);
				String wordBValue = wordB.getText().toString();
				// Blank input leaves the picked word as it was, so a word left from earlier still
				// passes the null check below.
				if(wordBValue != null && wordBValue.trim().length() > 0) {
					game.pickedWordB = wordBValue;
				}

				EditText word = (EditText)findViewById(R.id.cunn);
				String wordValue = word.getText().toString();
				if(wordValue != null && wordValue.trim().length() > 0) {
					game.pickedWordA = wordValue;
				}

				if(game.getPickedWordA() == null || game.getPickedWordB() == null) {
					showMessage(getString(R.string.err_no_word));
					
					return;
				}
			}
			
			// Setup stays on the back stack under the game screen.
			startActivity(new Intent(this, GameActivity.class));
		}
		
		return;
			
	}
	
}
