/*
 * A centred LinearLayout holding one ImageView that fits a screenshot inside a 160 by 240 dp box,
 * converted to pixels for the screen's density.
 */
package net.bradavo.show;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import net.bradavo.show.util.Util;

/**
 * 详情截图: one screenshot cell of the detail screen's gallery.
 */
public class GalleryView extends LinearLayout {
	/**
	 * Public so callers can set the screenshot drawable directly.
	 */
	public ImageView imgView;

	public GalleryView(Context context) {
		super(context);
		setGravity(Gravity.CENTER);
		imgView = new ImageView(context);
		imgView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		addView(imgView, new LinearLayout.LayoutParams(Util.getScreenPixels(context, 160),
				Util.getScreenPixels(context, 240)));
	}
}
