/*
 * Item-click handler that passes the tapped grid position to the game activity, which opens that
 * card's menu; the row id is ignored.
 */
package com.i428.findthespy;

import android.view.View;
import android.widget.AdapterView;

class CardClickListener implements AdapterView.OnItemClickListener {
    final GameActivity activity;
    
    CardClickListener(GameActivity activity) {
    	this.activity = activity;
    }

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int index,
			long id) {
		
		activity.showCardMenu(index);
		
		return;
	}
   
}
