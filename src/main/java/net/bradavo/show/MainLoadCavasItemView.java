/*
 * Builds one row of the offer list in code. The row is a pressable background holding an icon on
 * the left, an action area on the right, and a vertical text column stretched between them. The
 * public fields expose each child so that an adapter or other caller can fill in text, icon and
 * progress after construction. Whether the score text or the description shows is decided once,
 * from the Config value "ss", when the row is built. The progress bar and the progress text start
 * hidden, and nothing here makes them visible.
 */
package net.bradavo.show;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.bradavo.show.util.L;
import net.bradavo.show.util.Util;

/**
 * 推荐应用列表项
 */
public class MainLoadCavasItemView extends RelativeLayout {
	/**
	 * Inner layout that carries the padding, the minimum height and the swapped backgrounds; this
	 * view itself only wraps it.
	 */
	public RelativeLayout main;

	public ImageView iconImage; // 图标
	public TextView appNameText; // 应用名字
	public TextView scorePayText; // 奖励积分
	public LinearLayout scoreDesArea; //积分和描述区域
	public TextView desText; //描述

	public TextView progressText; //下载进度文字
	public ProgressBar progress;
	public Button actionBtn; // 操作按钮

	Context context;

	/**
	 * 初始化
	 * @param context
	 */
	public MainLoadCavasItemView(Context context) {
		super(context);
		this.context = context;
		main = new RelativeLayout(context);
		main.setPadding(Util.getScreenPixels(context, 10),
				Util.getScreenPixels(context, 5),
				Util.getScreenPixels(context, 10),
				Util.getScreenPixels(context, 3));
		// Both backgrounds are loaded once per row and captured by the touch listener below, which
		// swaps between them instead of reloading images on every touch.
		final BitmapDrawable drawableBgIcon = Util.image(getClass()
				.getResourceAsStream("/net/bradavo/show/assets/list_bg.png"));
		final BitmapDrawable drawableBgClickIcon = Util.image(getClass()
				.getResourceAsStream("/net/bradavo/show/assets/list_bg_click.png"));
		Util.image(getClass()
				.getResourceAsStream("/net/bradavo/show/assets/progressbar_empty.png"));
		Util.image(getClass()
				.getResourceAsStream("/net/bradavo/show/assets/progressbar_full.png"));

		// main
		main.setMinimumHeight(Util.getScreenPixels(context, 80));
		LayoutParams layoutParams;
		layoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		addView(main, layoutParams);
		main.setBackgroundDrawable(drawableBgIcon);
		// Gives press feedback by hand: DOWN shows the pressed image, and UP or CANCEL restore the
		// normal one, so a gesture that is cancelled, for example by list scrolling, still ends
		// unpressed. Returning false leaves the event unconsumed for other handlers.
		main.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				L.v("offer", event.getAction());
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					main.setBackgroundDrawable(drawableBgClickIcon);
					break;
				case MotionEvent.ACTION_UP:
					main.setBackgroundDrawable(drawableBgIcon);
					break;
				case MotionEvent.ACTION_CANCEL:
					main.setBackgroundDrawable(drawableBgIcon);
					break;
				}
				return false;
			}
		});

		// icon
		iconImage = new ImageView(context);
		// This id is the anchor for the text column's RIGHT_OF rule below; changing it here means
		// changing it there too.
		iconImage.setId(100001);
		layoutParams = new RelativeLayout.LayoutParams(Util.getScreenPixels(
				context, 55), Util.getScreenPixels(context, 55));
		layoutParams.addRule(RelativeLayout.ALIGN_LEFT);
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		main.addView(iconImage, layoutParams);

		// 按钮区域
		RelativeLayout actionLayout = new RelativeLayout(context);
		// This id is the anchor for the text column's LEFT_OF rule below and must stay in step
		// with it.
		actionLayout.setId(200000);
		layoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		main.addView(actionLayout, layoutParams);

		// center 积分和描述区域
		LinearLayout main2 = new LinearLayout(context);
		main2.setPadding(Util.getScreenPixels(context, 8),
				Util.getScreenPixels(context, 5),
				Util.getScreenPixels(context, 5),
				Util.getScreenPixels(context, 5));
		main2.setOrientation(LinearLayout.VERTICAL);
		main2.setGravity(Gravity.CENTER_VERTICAL);
		layoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		// With MATCH_PARENT width, the column fills whatever space is left between the icon and
		// the action area; both anchors must be children of main for the rules to resolve.
		layoutParams.addRule(RelativeLayout.LEFT_OF, 200000);
		layoutParams.addRule(RelativeLayout.RIGHT_OF, 100001);
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		main.addView(main2, layoutParams);

		// app name
		LinearLayout main2sub1 = new LinearLayout(context);
		main2sub1.setPadding(5, Util.getScreenPixels(context, 5), 5, 0);
		main2.addView(main2sub1, new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		LinearLayout desLayout = new LinearLayout(context);
		desLayout.setPadding(5, 5, 5, 5);
		layoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		main2.addView(desLayout, layoutParams);
		desLayout.setOrientation(LinearLayout.VERTICAL);

		// Horizontal by default, so the score and description texts sit side by side here, but
		// only one of them is ever visible; it reuses the MATCH_PARENT/WRAP_CONTENT params created
		// above.
		scoreDesArea = new LinearLayout(context);
		desLayout.addView(scoreDesArea, layoutParams);

		appNameText = new TextView(context);
		appNameText.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
		appNameText.setTextSize(17f);
		appNameText.setTextColor(Color.BLACK);
		appNameText.setGravity(Gravity.LEFT | Gravity.CENTER);
		appNameText.setText("");
		main2sub1.addView(appNameText, new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		// score pay
		scorePayText = new TextView(context);
		scorePayText.setMaxLines(1);
		scorePayText.setSingleLine();
		scorePayText.setTextSize(14f);
		scorePayText.setTextColor(Color.GRAY);
		scorePayText.setGravity(Gravity.LEFT | Gravity.CENTER);
		scorePayText.setText("");
		layoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		scoreDesArea.addView(scorePayText, layoutParams);
		
		desText = new TextView(context);
		desText.setMaxLines(1);
		desText.setSingleLine();
		desText.setTextSize(14f);
		desText.setTextColor(Color.GRAY);
		desText.setGravity(Gravity.LEFT | Gravity.CENTER);
		desText.setText("");
		
		// A Config "ss" value of 1 shows the score text and hides the description; any other value
		// does the reverse. GONE frees the hidden view's space so the visible one gets the full
		// width.
		Config mConfig = new Config(context);
		if(mConfig.getInt("ss") == 1) {
			scorePayText.setVisibility(View.VISIBLE);
			desText.setVisibility(View.GONE);
		} else {
			scorePayText.setVisibility(View.GONE);
			desText.setVisibility(View.VISIBLE);
		}
		scoreDesArea.addView(desText, layoutParams);
		

		// 下载进度条
		progress = new ProgressBar(context, null,
				android.R.attr.progressBarStyleHorizontal);
		layoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				Util.getScreenPixels(context, 15));
		desLayout.addView(progress, layoutParams);
		progress.setVisibility(View.GONE);

		// action button
		actionBtn = new Button(context);
		actionBtn.setTextSize(14f);
		// Anchor for progressText's BELOW rule further down.
		actionBtn.setId(200003);
		actionBtn.setText("");
		layoutParams = new RelativeLayout.LayoutParams(
				Util.getScreenPixels(context, 90),
				Util.getScreenPixels(context, 45));
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		actionLayout.addView(actionBtn, layoutParams);

		progressText = new TextView(context);
		progressText.setVisibility(View.GONE);
		progressText.setMaxLines(1);
		progressText.setSingleLine();
		progressText.setTextSize(10f);
		progressText.setTextColor(Color.GRAY);
		progressText.setGravity(Gravity.CENTER);
		// Initial text only. The label sits 15 units below the button inside the same WRAP_CONTENT
		// action area, so that area only grows once the label is made visible.
		progressText.setText("0%已下载");
		layoutParams = new RelativeLayout.LayoutParams(
				Util.getScreenPixels(context, 80),
				ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.BELOW, 200003);
		layoutParams.topMargin = Util.getScreenPixels(context, 15);
		actionLayout.addView(progressText, layoutParams);
	}
}
