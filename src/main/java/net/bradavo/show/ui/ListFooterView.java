/*
 * Footer row built in code with no layout file. A left-hand frame stacks an arrow image over a
 * hidden progress bar, and a black, centred tip text of size 16 fills the rest of a
 * RelativeLayout. The three widgets are kept in package-visible fields so other code in the
 * package can change them after construction.
 */
package net.bradavo.show.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.bradavo.show.util.Util;

public class ListFooterView extends LinearLayout {
	Context context;
	ImageView arrowImage;
	ProgressBar progressBar;
	TextView tipText;

	public ListFooterView(Context context) {
		super(context);
		this.context = context;

		RelativeLayout relativeLayout = new RelativeLayout(context);

		// set the arrow and progressBar
		FrameLayout frameLayout = new FrameLayout(context);
		frameLayout.setId(100001);

		arrowImage = new ImageView(context);

		progressBar = new ProgressBar(context);
		// The progress bar starts hidden, so only the arrow shows in the shared frame until
		// something switches them.
		progressBar.setVisibility(View.GONE);

		frameLayout.addView(arrowImage);
		frameLayout.addView(progressBar);

		// set tip text
		tipText = new TextView(context);
		tipText.setTextColor(Color.BLACK);
		tipText.setGravity(Gravity.CENTER);
		tipText.setTextSize(16);

		// add to Layout
		RelativeLayout.LayoutParams relativeParamsA = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		relativeParamsA.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		// The left margin comes from Util.getScreenPixels applied to 20 rather than from a raw 20
		// pixels.
		relativeParamsA.leftMargin = Util.getScreenPixels(context, 20);
		relativeLayout.addView(frameLayout, relativeParamsA);

		RelativeLayout.LayoutParams relativeParamsB = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

		relativeParamsB.addRule(RelativeLayout.CENTER_HORIZONTAL);
		relativeLayout.addView(tipText, relativeParamsB);

		LinearLayout.LayoutParams paramsRG = new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		this.addView(relativeLayout, paramsRG);

	}

}
