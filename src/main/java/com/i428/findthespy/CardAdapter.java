/*
 * Adapter that feeds a grid from the shared GameData. The kind chosen at construction picks one of
 * two lists: all player cards (cardViews, counted by playerSlots) or word cards (wordCardViews,
 * counted by playerCount). getItem and getView both return the prebuilt view at that position, so
 * convertView is never reused and each position always maps to the same card.
 */
package com.i428.findthespy;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public class CardAdapter extends BaseAdapter {
    
    private GameData game;
    private int kind;
    public static final int KIND_ALL_CARDS = 0;
    public static final int KIND_VOTE = 1;
    
    public CardAdapter(GameData game, int kind) {
    	this.game = game;
    	this.kind = kind;
    }

    public int getCount() {
        // The count must match the list read: playerSlots for cardViews and playerCount for
        // wordCardViews. Otherwise get(position) goes out of range.
        return kind == KIND_ALL_CARDS ? game.playerSlots : game.playerCount;
    }

    public Object getItem(int position) {
        return kind == KIND_ALL_CARDS ? 
        		game.cardViews.get(position) : game.wordCardViews.get(position);
    }

    /**
     * The position doubles as the id, so ids change when cards are removed.
     */
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        return kind == KIND_ALL_CARDS ? game.cardViews.get(position) : game.wordCardViews.get(position);
    }
}
