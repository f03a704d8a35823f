/*
 * Word card view with three positional children: 0 the sequence number, 1 a nick TextView and 2 a
 * photo ImageView. Each identity setter makes its own child visible and hides the other, so
 * exactly one of children 1 and 2 shows afterwards; hideContent hides both. userType records which
 * setter last found the expected view type.
 */
package com.i428.findthespy;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class WordCardLayout extends LinearLayout {
	private Paint paint;
	private int userType = 0; // 0 for nick, 1 for photo

	public WordCardLayout(Context context) {
		super(context);
		
		paint = new Paint();
		paint.setAntiAlias(true);
	}

	public WordCardLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		paint = new Paint();
		paint.setAntiAlias(true);
	}

	public void hideContent() {
		getChildAt(1).setVisibility(View.GONE);
		getChildAt(2).setVisibility(View.GONE);
	}
	
	public int getUserType() {
		return userType;
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}

	public void setSnText(int sn) {
		((TextView) getChildAt(0)).setText(String.valueOf(sn));
		
		return;
	}
	
	public void setUserImage(Bitmap avatar) {
		View imageView = getChildAt(2);
		// The child is made visible even when it is not an ImageView; in that case userType is
		// left as it was.
		imageView.setVisibility(View.VISIBLE);
		if(imageView instanceof ImageView) {	
			((ImageView) imageView).setImageBitmap(avatar);
			userType = 1;
		}
		
		getChildAt(1).setVisibility(View.GONE);
		
		return;
	}
	
	public void setUserNick(String nickName) {
		View textView = getChildAt(1);
		// Visibility changes before the type check, so a non-TextView child is still shown and
		// child 2 hidden.
		textView.setVisibility(View.VISIBLE);
		
		if(textView instanceof TextView) {
			((TextView) textView).setText(nickName);
			userType = 0;
		}
		
		getChildAt(2).setVisibility(View.GONE);
		
		return;
	}
}
