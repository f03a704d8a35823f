/*
 * Lays out the offer-wall screen in code. At the top is a fixed-height title bar with a back
 * button, a centred title and a score on the right. Below it is a list area with separator lines,
 * a ListView with a non-selectable footer, and an empty-state layout that the ListView swaps in
 * while it has no items. The constructor only builds views with placeholder text; refreshTitle
 * must be called to fill in the title, score, theme and score visibility from Config, ScoreManager
 * and the shared flags. Callers drive the list and the empty-state widgets through the public
 * fields.
 */
package net.bradavo.show;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.bradavo.show.util.Util;

public class MainLoadCavasView extends RelativeLayout {
	Context context;
	public RelativeLayout topLayout; //标题层
	public Button backBtn; // 返回按钮
	public TextView titleText; // 标题
	public TextView scoreText; // 分值
	public ListView listView; //列表层
	public TextView emptyText; // 空列表提示文字
	public TextView emptyErrorText; // 错误文字信息
	public ProgressBar emptyProgress;
	public MainLoadCavasFooterView footerView;

	public MainLoadCavasView(Context context) {
		super(context);
		this.context = context;
		// 标题层
		topLayout = new RelativeLayout(context);
		topLayout.setBackgroundColor(Color.BLACK);
		topLayout.setPadding(Util.getScreenPixels(context, 2), 0,
				Util.getScreenPixels(context, 10), 0);
		// The list area's BELOW rule refers to this id, so the list starts under the bar.
		topLayout.setId(100001);
		LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				Util.getScreenPixels(context, 50));
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

		// Orange is the starting background; refreshTitle replaces it only when Config "cs" holds
		// a known theme.
		BitmapDrawable drawable = Util.image(getClass()
				.getResourceAsStream("/net/bradavo/show/assets/title_bg_orange.png"));
		
		topLayout.setBackgroundDrawable(drawable);
		addView(topLayout, layoutParams);
		
		
		// 返回按钮
		backBtn = new Button(context);
		backBtn.setGravity(Gravity.CENTER);
		backBtn.setId(200002);
		backBtn.setText("");
		// Same hand-made press feedback as the list rows: the pressed image on DOWN, the normal
		// one on UP or CANCEL. Returning false leaves normal click handling to the button.
		final BitmapDrawable drawableIcon = Util.image(
				getClass()
				.getResourceAsStream("/net/bradavo/show/assets/exit_normal.png"));
		final BitmapDrawable drawableIconD = Util.image(
				getClass()
				.getResourceAsStream("/net/bradavo/show/assets/exit_click.png"));
		backBtn.setBackgroundDrawable(drawableIcon);
		backBtn.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					backBtn.setBackgroundDrawable(drawableIconD);
					break;
				case MotionEvent.ACTION_UP:
					backBtn.setBackgroundDrawable(drawableIcon);
					break;
				case MotionEvent.ACTION_CANCEL:
					backBtn.setBackgroundDrawable(drawableIcon);
					break;
				}
				return false;
			}
		});
		layoutParams = new RelativeLayout.LayoutParams(
				Util.getScreenPixels(context, 75),
				Util.getScreenPixels(context, 80));
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		topLayout.addView(backBtn, layoutParams);

		// 分值
		scoreText = new TextView(context);
		scoreText.setTextSize(16f);
		scoreText.setTextColor(Color.WHITE);
		scoreText.setGravity(Gravity.CENTER);
		scoreText.setId(200001); 
		scoreText.setText("");
		layoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				Util.getScreenPixels(context, 40));
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		topLayout.addView(scoreText, layoutParams);


		//标题
		titleText = new TextView(context);
		titleText.setTextColor(0xFFEEEEEE);
		titleText.setTextSize(18f);
		titleText.setGravity(Gravity.CENTER);
		titleText.setId(200003);
		titleText.setText("");
		layoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				Util.getScreenPixels(context, 40));
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		topLayout.addView(titleText, layoutParams);

		//列表层
		LinearLayout listlayout = new LinearLayout(context);
		listlayout.setOrientation(LinearLayout.VERTICAL);
		listlayout.setBackgroundColor(0xffeeeeee);
		layoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		layoutParams.addRule(RelativeLayout.BELOW, 100001);
		addView(listlayout, layoutParams);

		// One params object is shared by two lines, each 1 unit high and in a different grey,
		// stacked at the top of the list area as a separator.
		layoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 
				Util.getScreenPixels(context, 1));
		LinearLayout listlayoutline1 = new LinearLayout(context);
		listlayoutline1.setBackgroundColor(0xffaaaaaa);
		RelativeLayout listlayoutline2 = new RelativeLayout(context);
		listlayoutline2.setBackgroundColor(0xffcccccc);
		listlayout.addView(listlayoutline1, layoutParams);
		listlayout.addView(listlayoutline2, layoutParams);
		
		//列表
		listView = new ListView(context);
		// A cache colour hint of 0 (transparent) and no fading edge let the grey background of
		// listlayout show through while scrolling.
		listView.setCacheColorHint(0);
		listView.setDividerHeight(2);
		listView.setDivider(null);
		listView.setFadingEdgeLength(0);
		
		// The footer is added as not selectable, so it never acts as a clickable list item;
		// setFooterViewEnable removes and re-adds this same instance.
		footerView = new MainLoadCavasFooterView(context);
		footerView.setText("更 多 推 荐");
		listView.addFooterView(footerView, null, false);
		
		LinearLayout emptyListLayout = new LinearLayout(context);
		emptyListLayout.setGravity(Gravity.CENTER);
		emptyListLayout.setOrientation(LinearLayout.HORIZONTAL);
		
		// Only the spinner is visible at first, while the empty and error texts start GONE.
		// Callers switch between the loading, empty and error states by toggling these three
		// views.
		emptyProgress = new ProgressBar(context);
		emptyText = new TextView(context);
		emptyText.setTextColor(0xffaaaaaa);
		emptyText.setTextSize(18f);
		emptyText.setGravity(Gravity.CENTER);
		emptyText.setVisibility(View.GONE);
		emptyText.setText("暂时没有适合您的应用，请稍后再试！");
		emptyErrorText = new TextView(context);
		emptyErrorText.setTextColor(Color.BLUE);
		emptyErrorText.setTextSize(18f);
		emptyErrorText.setGravity(Gravity.CENTER);
		emptyErrorText.setVisibility(View.GONE);
		
		emptyListLayout.addView(emptyProgress, new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		emptyListLayout.addView(emptyText, new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		emptyListLayout.addView(emptyErrorText, new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		layoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		listlayout.addView(emptyListLayout, layoutParams);
		// setEmptyView makes the ListView show this layout and hide itself while its adapter is
		// empty or missing, and switch back once items exist.
		listView.setEmptyView(emptyListLayout);
		
		layoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 
				LayoutParams.WRAP_CONTENT);
		listlayout.addView(listView, layoutParams);
	}

	/**
	 * 刷新标题栏
	 */
	public void refreshTitle() {
		Config mConfig = new Config(context);
		titleText.setText(mConfig.getString("tit"));
		
		ScoreManager mScoreManager = new ScoreManager(context);
		// The score stays 0 unless DataLoader.serverID matches one of the two known servers, and
		// each of those reads its own balance from ScoreManager.
		int score = 0;
		if(DataLoader.serverID == DataLoader.SERVER_MOGO) { 
			score = mScoreManager.getScore();
		} else if(DataLoader.serverID == DataLoader.SERVER_YIJIFEN_GENERAL) {
			score = mScoreManager.getYJFScore();
		}
		
		String text = mConfig.getString("sn");
		
		// The score comes first so the first span covers exactly its digits. For example, score
		// 120 and an "sn" text of "pts" give "120 pts": characters 0 to 3 get the pixel size from
		// getScreenPixels(16), and characters 3 to 7, the space and the label, get the size for
		// 12.
		text = score + " " + text;
		Spannable span = new SpannableString(text);
		span.setSpan(new AbsoluteSizeSpan(Util.getScreenPixels(
				context, 16)), 0, ("" + score).length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		span.setSpan(new AbsoluteSizeSpan(Util.getScreenPixels(
				context, 12)), ("" + score).length(),
				text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		scoreText.setText(span);
		
		// Known theme values set the matching background and text colours; any other value leaves
		// the background and colours as they were, which is orange on a first refresh.
		int theme = mConfig.getInt("cs");
		switch (theme) {
		case MainLoadCavasManager.OFFER_TITLE_THEME_ORANGE:
			BitmapDrawable drawable = Util.image(
					getClass()
					.getResourceAsStream("/net/bradavo/show/assets/title_bg_orange.png"));
			topLayout.setBackgroundDrawable(drawable);
			titleText.setTextColor(Color.WHITE);
			scoreText.setTextColor(Color.WHITE);
			break;
		case MainLoadCavasManager.OFFER_TITLE_THEME_YELLOW:
			drawable = Util.image(
					getClass()
					.getResourceAsStream("/net/bradavo/show/assets/title_bg_yellow.png"));
			topLayout.setBackgroundDrawable(drawable);
			titleText.setTextColor(Color.BLACK);
			scoreText.setTextColor(Color.BLACK);
			break;
		case MainLoadCavasManager.OFFER_TITLE_THEME_GREEN:
			drawable = Util.image(
					getClass()
					.getResourceAsStream("/net/bradavo/show/assets/title_bg_green.png"));
			topLayout.setBackgroundDrawable(drawable);
			titleText.setTextColor(Color.WHITE);
			scoreText.setTextColor(Color.WHITE);
			break;
		case MainLoadCavasManager.OFFER_TITLE_THEME_BLUE:
			drawable = Util.image(
					getClass()
					.getResourceAsStream("/net/bradavo/show/assets/title_bg_blue.png"));
			topLayout.setBackgroundDrawable(drawable);
			titleText.setTextColor(Color.WHITE);
			scoreText.setTextColor(Color.WHITE);
			break;
		case MainLoadCavasManager.OFFER_TITLE_THEME_BLACK:
			drawable = Util.image(
					getClass()
					.getResourceAsStream("/net/bradavo/show/assets/title_bg_black.png"));
			topLayout.setBackgroundDrawable(drawable);
			titleText.setTextColor(Color.WHITE);
			scoreText.setTextColor(Color.WHITE);
			break;
		case MainLoadCavasManager.OFFER_TITLE_THEME_GRAY:
			drawable = Util.image(
					getClass()
					.getResourceAsStream("/net/bradavo/show/assets/title_bg_gray.png"));
			topLayout.setBackgroundDrawable(drawable);
			titleText.setTextColor(Color.BLACK);
			scoreText.setTextColor(Color.BLACK);
			break;
		}
		
		// INVISIBLE rather than GONE keeps the score's space reserved, so the bar's layout does
		// not shift when the score is toggled.
		int style = mConfig.getInt("ss");
		if(style == 1 && MainLoadCavasManager.scoreVisibile) {
			scoreText.setVisibility(View.VISIBLE);
		} else {
			scoreText.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 是否显示列表底部视图
	 * @param enable
	 */
	public void setFooterViewEnable(boolean enable) {
		// Removing first stops the footer being added twice when it is enabled repeatedly;
		// disabling when it is already off only makes removeFooterView return false.
		if(enable) {
			listView.removeFooterView(footerView);
			listView.addFooterView(footerView, null, false);
		} else {
			listView.removeFooterView(footerView);
		}
	}
}
