/*
 * GridView that measures with a very large AT_MOST height, so it reports the height of all its
 * rows instead of a scrolling window.
 */
package com.i428.findthespy;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class MyGridView extends GridView {
	
	public MyGridView(Context context) {
		super(context);
	}
	
	public MyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public MyGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// let the grid grow as tall as all its rows need
		heightMeasureSpec = MeasureSpec.makeMeasureSpec(536870911, MeasureSpec.AT_MOST);
		// The caller's width spec is passed through unchanged.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
