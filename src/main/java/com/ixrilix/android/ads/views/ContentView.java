package com.ixrilix.android.ads.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * A banner's content: a text, or an image or GIF scaled to fit and centred. It is as wide as
 * it may be and 3/20 of that high.
 */
public class ContentView extends ImageView {
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private String text;

	public ContentView(Context context) {
		super(context);
		setScaleType(ScaleType.FIT_CENTER);
		setBackgroundColor(Color.rgb(0x26, 0x32, 0x38));
		textPaint.setColor(Color.WHITE);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(16 * getResources().getDisplayMetrics().scaledDensity);
	}

	/** Shows a text in place of the image. */
	public void setText(String text) {
		setImageDrawable(null);
		this.text = text;
		setContentDescription(text);
		invalidate();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		text = null;
		setContentDescription(null);
		super.setImageDrawable(drawable);
	}

	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		int width = MeasureSpec.getMode(widthSpec) == MeasureSpec.UNSPECIFIED
				? getResources().getDisplayMetrics().widthPixels : MeasureSpec.getSize(widthSpec);
		setMeasuredDimension(width, resolveSize(width * 3 / 20, heightSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (text != null) {
			float baseline = (getHeight() - textPaint.ascent() - textPaint.descent()) / 2;
			canvas.drawText(text, getWidth() / 2f, baseline, textPaint);
		}
	}
}
