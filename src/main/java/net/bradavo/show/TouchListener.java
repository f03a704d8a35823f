/*
 * Gives MyButton its pressed feedback: touch down shows the pressed slices, and lifting or
 * cancelling restores the normal ones.
 */
package net.bradavo.show;

import android.view.MotionEvent;
import android.view.View;

import net.bradavo.show.util.L;

class TouchListener implements View.OnTouchListener {
	final MyButton button;

	TouchListener(MyButton button) {
		this.button = button;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		L.v("offer", event.getAction());
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			button.setClickBackground();
			break;
		case MotionEvent.ACTION_UP:
			button.setNormalBackground();
			break;
		case MotionEvent.ACTION_CANCEL:
			button.setNormalBackground();
			break;
		}
		// Returning false leaves the event unconsumed, so the view's own touch handling still
		// runs.
		return false;
	}
}
