/*
 * Custom button built from three image slices: a fixed-width left piece, a fixed-width right piece
 * and a text view stretched between them. refreshBackground picks the slice images and the label
 * for one of four states. The TouchListener set in the constructor swaps between the normal and
 * pressed slices. All slices are null until refreshBackground has run, so a newly built button
 * shows no images.
 */
package net.bradavo.show;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.bradavo.show.util.Util;

public class MyButton extends RelativeLayout {
	RelativeLayout leftLayout;
	RelativeLayout rightLayout;
	TextView textView;
	Context context;
	/**
	 * Normal-state slices for left, right and centre, filled by refreshBackground and reapplied on
	 * every size change.
	 */
	Drawable btnBgL = null;
	Drawable btnBgR = null;
	Drawable btnBgC = null;

	/**
	 * Pressed-state slices, applied by setClickBackground when a touch goes down.
	 */
	Drawable btnBgClickL = null;
	Drawable btnBgClickR = null;
	Drawable btnBgClickC = null;

	/**
	 * Last state passed to refreshBackground; only 0 to 3 select a look.
	 */
	int action = 0;

	public MyButton(Context context) {
		super(context);
		this.context = context;
		leftLayout = new RelativeLayout(context);
		// These fixed ids let the text view anchor to both side pieces with RIGHT_OF and LEFT_OF.
		leftLayout.setId(100001);
		// The side pieces are 16 and 76 units wide and all three pieces are 52 units tall, each
		// converted for the screen by Util.getScreenPixels.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Util
				.getScreenPixels(context, 16), Util.getScreenPixels(context, 52));
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		this.addView(leftLayout, params);
		rightLayout = new RelativeLayout(context);
		rightLayout.setId(100002);
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(Util
				.getScreenPixels(context, 76), Util.getScreenPixels(context, 52));
		params1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		this.addView(rightLayout, params1);
		textView = new TextView(context);
		textView.setSingleLine();
		textView.setGravity(Gravity.CENTER);
		textView.setText("");

		// FILL_PARENT width is narrowed by the LEFT_OF and RIGHT_OF rules, so the label fills
		// exactly the gap between the two side slices.
		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, Util.getScreenPixels(context, 52));
		params2.addRule(RelativeLayout.LEFT_OF, 100002);
		params2.addRule(RelativeLayout.RIGHT_OF, 100001);
		this.addView(textView, params2);
		this.setOnTouchListener(new TouchListener(this));
	}

	/**
	 * Reapplies the normal slices whenever the view is resized, so a layout pass restores them;
	 * any failure is only printed.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		try {
			leftLayout.setBackgroundDrawable(btnBgL);
			rightLayout.setBackgroundDrawable(btnBgR);
			textView.setBackgroundDrawable(btnBgC);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onSizeChanged(w, h, oldw, oldh);
	}

	/**
	 * Selects one of four looks. States 0 (download) and 1 (continue download) share the first
	 * image set and show a size suffix. State 2 (downloaded, tap to install) uses the second set,
	 * and state 3 (tap to run) uses the third. Any other value only updates action. Each call
	 * reloads all six images from class-path resources and switches to the normal slices.
	 */
	public void refreshBackground(int action, int size) {
		this.action = action;
		switch (action) {
		case 0:
			btnBgL = Util.image(getClass().getResourceAsStream(
					"/net/bradavo/show/assets/detail_btn_left_1.png"));
			btnBgR = Util.image(getClass().getResourceAsStream(
					"/net/bradavo/show/assets/detail_btn_right_1.png"));
			btnBgC = Util.image(getClass().getResourceAsStream(
					"/net/bradavo/show/assets/detail_btn_center_1.png"));
			btnBgClickL = Util.image(getClass().getResourceAsStream(
					"/net/bradavo/show/assets/detail_btn_click_left_1.png"));
			btnBgClickR = Util.image(getClass().getResourceAsStream(
					"/net/bradavo/show/assets/detail_btn_click_right_1.png"));
			btnBgClickC = Util.image(getClass().getResourceAsStream(
					"/net/bradavo/show/assets/detail_btn_click_center_1.png"));
			this.setNormalBackground();
			// size is divided by 1024 and rounded to two decimals. For example, 2560 gives 2.5,
			// shown as "(大小:2.5M)". A size of 5 gives round(48.8)/100 = 0.49.
			double mSize = Math.round(size * 1.0 / 1024 * 100) * 1.0 / 100;
			String text = "(大小:" + mSize + "M)";
			// Only sizes 0 to 5 round to zero, since size*100/1024 must stay below 0.5. In that
			// case only the label is shown, with no suffix.
			if (mSize == 0) {
				Spannable textspan = new SpannableString("点击下载 ");
				// The label is drawn at 16 units; in the else branch, the size suffix that follows
				// it is drawn at 12 units.
				textspan.setSpan(new AbsoluteSizeSpan(Util.getScreenPixels(context, 16)), 0, "点击下载 ".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				this.setText(textspan);
			} else {
				text = "点击下载 " + text;
				Spannable textspan = new SpannableString(text);
				textspan.setSpan(new AbsoluteSizeSpan(Util.getScreenPixels(context, 16)), 0, "点击下载 ".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				textspan.setSpan(new AbsoluteSizeSpan(Util.getScreenPixels(context, 12)), "点击下载 ".length(), text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				this.setText(textspan);
			}
			break;
		case 1:
			btnBgL = Util.image(getClass().getResourceAsStream(
					"/net/bradavo/show/assets/detail_btn_left_1.png"));
			btnBgR = Util.image(getClass().getResourceAsStream(
					"/net/bradavo/show/assets/detail_btn_right_1.png"));
			btnBgC = Util.image(getClass().getResourceAsStream(
					"/net/bradavo/show/assets/detail_btn_center_1.png"));
			btnBgClickL = Util.image(getClass().getResourceAsStream(
					"/net/bradavo/show/assets/detail_btn_click_left_1.png"));
			btnBgClickR = Util.image(getClass().getResourceAsStream(
					"/net/bradavo/show/assets/detail_btn_click_right_1.png"));
			btnBgClickC = Util.image(getClass().getResourceAsStream(
					"/net/bradavo/show/assets/detail_btn_click_center_1.png"));
			this.setNormalBackground();
			// Same rounding, zero case and two-size layout as state 0, only with the
			// continue-download label.
			double mSize2 = Math.round(size * 1.0 / 1024 * 100) * 1.0 / 100;
			String text2 = "(大小:" + mSize2 + "M)";
			if (mSize2 == 0){
				Spannable textspan = new SpannableString("继续下载 ");
				textspan.setSpan(new AbsoluteSizeSpan(Util.getScreenPixels(context, 16)), 0, "继续下载 ".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				this.setText(textspan);
			} else {
				text2 = "继续下载 " + text2;
				Spannable textspan = new SpannableString(text2);
				textspan.setSpan(new AbsoluteSizeSpan(Util.getScreenPixels(context, 16)), 0, "继续下载 ".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				textspan.setSpan(new AbsoluteSizeSpan(Util.getScreenPixels(context, 12)), "继续下载 ".length(), text2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				this.setText(textspan);
			}
			break;
		case 2:
			btnBgL = Util.image(getClass().getResourceAsStream(
					"/net/bradavo/show/assets/detail_btn_left_2.png"));
			btnBgR = Util.image(getClass().getResourceAsStream(
					"/net/bradavo/show/assets/detail_btn_right_2.png"));
			btnBgC = Util.image(getClass().getResourceAsStream(
					"/net/bradavo/show/assets/detail_btn_center_2.png"));
			btnBgClickL = Util.image(getClass().getResourceAsStream(
					"/net/bradavo/show/assets/detail_btn_click_left_2.png"));
			btnBgClickR = Util.image(getClass().getResourceAsStream(
					"/net/bradavo/show/assets/detail_btn_click_right_2.png"));
			btnBgClickC = Util.image(getClass().getResourceAsStream(
					"/net/bradavo/show/assets/detail_btn_click_center_2.png"));
			this.setNormalBackground();
			
			// The installed-and-waiting state has no size suffix, so size is ignored here.
			Spannable textspan = new SpannableString("已下载，点击安装");
			textspan.setSpan(new AbsoluteSizeSpan(Util.getScreenPixels(context, 16)), 0, "已下载，点击安装".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			this.setText(textspan);
			
			
			break;
		case 3:
			btnBgL = Util.image(getClass().getResourceAsStream(
					"/net/bradavo/show/assets/detail_btn_left_3.png"));
			btnBgR = Util.image(getClass().getResourceAsStream(
					"/net/bradavo/show/assets/detail_btn_right_3.png"));
			btnBgC = Util.image(getClass().getResourceAsStream(
					"/net/bradavo/show/assets/detail_btn_center_3.png"));
			btnBgClickL = Util.image(getClass().getResourceAsStream(
					"/net/bradavo/show/assets/detail_btn_click_left_3.png"));
			btnBgClickR = Util.image(getClass().getResourceAsStream(
					"/net/bradavo/show/assets/detail_btn_click_right_3.png"));
			btnBgClickC = Util.image(getClass().getResourceAsStream(
					"/net/bradavo/show/assets/detail_btn_click_center_3.png"));
			this.setNormalBackground();
			Spannable textspan2 = new SpannableString("点击运行");
			textspan2.setSpan(new AbsoluteSizeSpan(Util.getScreenPixels(context, 16)), 0, "点击运行".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			this.setText(textspan2);
			break;
		}

	}

	/**
	 * Pressed look; any failure is only printed, and the slices may still be null if
	 * refreshBackground was never called.
	 */
	public void setClickBackground() {
		try {
			leftLayout.setBackgroundDrawable(btnBgClickL);
			rightLayout.setBackgroundDrawable(btnBgClickR);
			textView.setBackgroundDrawable(btnBgClickC);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void setNormalBackground() {
		try {
			leftLayout.setBackgroundDrawable(btnBgL);
			rightLayout.setBackgroundDrawable(btnBgR);
			textView.setBackgroundDrawable(btnBgC);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Null text is ignored, so the current label stays.
	 */
	public void setText(CharSequence text) {
		if (textView != null && text != null)
			textView.setText(text);
	}

	public void setTextColor(int color) {
		if (textView != null)
			textView.setTextColor(color);
	}

	public void setTextSize(float size) {
		if (textView != null)
			textView.setTextSize(size);
	}

}
