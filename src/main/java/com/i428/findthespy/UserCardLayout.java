/*
 * Player card view that reaches its children by position: child 0 holds status text, child 1 holds
 * either the nick (TextView) or the photo (ImageView), depending on the inflated layout, and child
 * 2 holds score text. userType records which setter last matched child 1's type.
 */
package com.i428.findthespy;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class UserCardLayout extends LinearLayout {
	private int userType = 0; // 0 for nick, 1 for photo

	public UserCardLayout(Context context) {
		super(context);
	}

	public UserCardLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public int getUserType() {
		return userType;
	}
	
	public void setScoreText(String text) {
		((TextView)getChildAt(2)).setText(text);
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}

	public void setStatusText(String text) {
		((TextView) getChildAt(0)).setText(text);
		
		return;
	}
	
	public void setUserImage(Bitmap avatar) {
		View imageView = getChildAt(1);
		// When child 1 is not an ImageView, nothing changes, userType included.
		if(imageView instanceof ImageView) {	
			((ImageView) imageView).setImageBitmap(avatar);
			userType = 1;
		}
		
		return;
	}
	
	public void setUserNick(String nickName) {
		View textView = getChildAt(1);
		// When child 1 is not a TextView, the nick is dropped and userType keeps its old value.
		if(textView instanceof TextView) {
			((TextView) textView).setText(nickName);
			userType = 0;
		}
		
		return;
	}

}
