/*
 * TextView that draws its text and a red 4-pixel rectangle outline, both rotated 45 degrees
 * counter-clockwise around the middle of the left edge.
 */
package com.i428.findthespy;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

public class MyRotateTextView extends TextView {

	private Paint paint;
	private Rect bounds = null;
	
    public MyRotateTextView(Context context) {
           super(context);
           
           paint = new Paint();
           paint.setAntiAlias(true);
           
           return;
    }

    public MyRotateTextView(Context context, AttributeSet attrs) {
           super(context, attrs);
           
           paint = new Paint();
           paint.setAntiAlias(true);
           
           return;
    }
   
    protected void onDraw(Canvas canvas) {
    	// Bounds are fixed on the first draw: the lower half and left three quarters. A 200x80
    	// view gives Rect(0, 40, 150, 80).
    	if (bounds == null) {
    		bounds = new Rect(0, getHeight() / 2, getWidth()*3/4, getHeight());
    	}
    	
        // The save/restore pair keeps the rotation from affecting later drawing on this canvas.
        canvas.save();
        
        canvas.rotate(-45, 0, getHeight() / 2);
        
        super.onDraw(canvas);
        
        paint.setStyle(Paint.Style.STROKE);
	    paint.setStrokeWidth(4);
	    paint.setColor(Color.RED);
	    canvas.drawRect(bounds, paint);
       
        canvas.restore();
    }
    
    
}
