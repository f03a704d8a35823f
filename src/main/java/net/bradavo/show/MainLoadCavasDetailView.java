/*
 * Builds a detail screen entirely in code: a themed title bar with a back button, a title and a
 * score, above a scroll area. The scroll area shows an icon, a name line, a score/pay line, a
 * download button, a description and an optional gallery block. The constructor creates every view
 * with empty text and hides the gallery block. showGallery and hideGallery toggle that block,
 * refreshDownloadBtn passes state to the MyButton, and refreshTitle reloads the title, score and
 * bar theme from Config and ScoreManager. Call refreshTitle after construction, because the
 * constructor leaves the title and score blank and the bar on the orange image.
 */
package net.bradavo.show;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import net.bradavo.show.util.Util;

public class MainLoadCavasDetailView extends RelativeLayout {
	Context context;
	RelativeLayout topLayout;
	public Button backBtn;
	public TextView scoreText;
	public TextView titleText;
	/**
	 * Within this class these package-private views are only created, laid out and given empty
	 * text, and the gallery gets no adapter here.
	 */
	Gallery gallery;
	ImageView iconImage;
	TextView appNameText;
	TextView scorePayText;
	TextView descText;
	LinearLayout contentBottomLayout;
	LinearLayout iconLinear;
	/**
	 * Custom button whose appearance refreshDownloadBtn updates through refreshBackground.
	 */
	MyButton downloadBtn ;
	
	public MainLoadCavasDetailView(Context context) {
		super(context);
		this.context=context;
		
		topLayout =new RelativeLayout(context);
		topLayout.setPadding(Util.getScreenPixels(context, 2), 0, Util.getScreenPixels(context, 10), 0);
		// Id 100001 lets the content column be placed below this bar by the RelativeLayout.BELOW
		// rule added later to its params.
		topLayout.setId(100001);
		BitmapDrawable bm = Util.image(getClass().getResourceAsStream("/net/bradavo/show/assets/title_bg_orange.png"));
		topLayout.setBackgroundDrawable(bm);
		// The bar spans the full width at a height of Util.getScreenPixels(context, 50) and is
		// pinned to the top of this view.
		RelativeLayout.LayoutParams topLayout_param = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, Util.getScreenPixels(context, 50));
		topLayout_param.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		addView(topLayout,topLayout_param);
		
		backBtn = new Button(context);
		backBtn.setTextColor(Color.rgb(187, 187, 187));
		backBtn.setGravity(Gravity.CENTER);
		backBtn.setId(200001);
		backBtn.setText("");
		final BitmapDrawable backNormal = Util.image(getClass().getResourceAsStream("/net/bradavo/show/assets/back_normal.png"));
		final BitmapDrawable backClick = Util.image(getClass().getResourceAsStream("/net/bradavo/show/assets/back_click.png"));
		backBtn.setBackgroundDrawable(backNormal);
		 
		// Shows the pressed image on DOWN and the normal one on UP or CANCEL. Returning false lets
		// the Button's own touch handling, and so its clicks, still run.
		backBtn.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()){
				case MotionEvent.ACTION_DOWN:
					backBtn.setBackgroundDrawable(backClick);
					break;
				case MotionEvent.ACTION_UP:
					backBtn.setBackgroundDrawable(backNormal);
					break;
				case MotionEvent.ACTION_CANCEL:
					backBtn.setBackgroundDrawable(backNormal);
					break;
				}
				return false;
			}
		});
		RelativeLayout.LayoutParams backBtn_param = new RelativeLayout.LayoutParams(Util.getScreenPixels(context, 75), Util.getScreenPixels(context, 80));
		backBtn_param.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		backBtn_param.addRule(RelativeLayout.CENTER_VERTICAL);
		topLayout.addView(backBtn,backBtn_param);
		
		scoreText = new TextView(context);
		scoreText.setTextSize(16);
		scoreText.setTextColor(Color.WHITE);
		scoreText.setGravity(Gravity.CENTER);
		scoreText.setId(200002);
		scoreText.setText("");
		RelativeLayout.LayoutParams scoreTextParam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, Util.getScreenPixels(context, 40));
		scoreTextParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		scoreTextParam.addRule(RelativeLayout.CENTER_VERTICAL);
		topLayout.addView(scoreText,scoreTextParam);
		
		titleText = new TextView(context);
		titleText.setTextColor(Color.rgb(238, 238, 238));
		titleText.setTextSize(18);
		titleText.setGravity(Gravity.CENTER);
		titleText.setId(200003);
		titleText.setText("");
		// The title spans the whole bar and centers its text, so it stays centered whatever the
		// width of the right-aligned score.
		RelativeLayout.LayoutParams titleTextParam = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, Util.getScreenPixels(context, 40));
		titleTextParam.addRule(RelativeLayout.CENTER_IN_PARENT);
		topLayout.addView(titleText,titleTextParam);
		
		
		// The content column fills the parent and sits under the title bar only through the BELOW
		// rule added to these same params further down.
		LinearLayout contentLayout =new LinearLayout(context);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		RelativeLayout.LayoutParams contentLayout_param = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		addView(contentLayout,contentLayout_param);
		
		// One params object, with a height of Util.getScreenPixels(context, 1), serves both strips
		// here and the gray rule in leftLayout. LinearLayout does not accept RelativeLayout
		// params, so on each add it converts them to its own copy.
		RelativeLayout.LayoutParams downSplit_top =new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, Util.getScreenPixels(context, 1));
		LinearLayout downSplit = new LinearLayout(context);
		downSplit.setBackgroundColor(Color.rgb(170, 170, 170));
		RelativeLayout downSplit_bottom = new RelativeLayout(context);
		downSplit_bottom.setBackgroundColor(Color.rgb(204, 204, 204));
		
		contentLayout.addView(downSplit,downSplit_top);
		contentLayout.addView(downSplit_bottom,downSplit_top);
		
		final ScrollView scrollView = new ScrollView(context);
		scrollView.setBackgroundColor(Color.rgb(238, 238, 238));
		scrollView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				scrollView.onTouchEvent(event);
				return false;
			}
		});
		// contentLayout_param was already handed to contentLayout in addView, so this BELOW 100001
		// rule still places contentLayout under the title bar. The scroll view added next gets a
		// converted LinearLayout copy, in which the rule has no effect.
		contentLayout_param.addRule(RelativeLayout.BELOW, 100001);
		contentLayout.addView(scrollView,contentLayout_param);
		
		LinearLayout scrollLayout =new LinearLayout(context);
		scrollLayout.setOrientation(LinearLayout.VERTICAL);
		RelativeLayout.LayoutParams scrollLayout_param = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		scrollView.addView(scrollLayout,scrollLayout_param);
		
		// leftLayout holds the app header, the download button and the description in vertical
		// order. contentBottomLayout follows it in the scroll column and carries the gallery
		// block.
		LinearLayout leftLayout =new LinearLayout(context);
		leftLayout.setOrientation(LinearLayout.VERTICAL);
		leftLayout.setPadding(Util.getScreenPixels(context, 10), 5,Util.getScreenPixels(context, 10), 5);
		contentBottomLayout =new LinearLayout(context);
		contentBottomLayout.setOrientation(LinearLayout.VERTICAL);
		RelativeLayout.LayoutParams leftLayout_param = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		scrollLayout.addView(leftLayout,leftLayout_param);
		scrollLayout.addView(contentBottomLayout,leftLayout_param);
		
		RelativeLayout loadLayout = new RelativeLayout(context);
		loadLayout.setPadding(Util.getScreenPixels(context, 0), Util.getScreenPixels(context, 0),Util.getScreenPixels(context, 0), Util.getScreenPixels(context, 0));
		RelativeLayout.LayoutParams loadLayout_param = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		loadLayout_param.topMargin=5;
		loadLayout_param.bottomMargin=5;
		LinearLayout downloadLayout =new LinearLayout(context);
		RelativeLayout.LayoutParams downloadLayout_param = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, Util.getScreenPixels(context, 5));
		downloadLayout.setBackgroundColor(Color.rgb(187, 187, 187));
		LinearLayout downDescLayout =new LinearLayout(context);
		RelativeLayout.LayoutParams downDescLayout_param = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, Util.getScreenPixels(context, 10));
		LinearLayout topHeight = new LinearLayout(context);
		topHeight.setBackgroundColor(Color.TRANSPARENT);
		LinearLayout bottomHeight = new LinearLayout(context);
		bottomHeight.setBackgroundColor(Color.TRANSPARENT);
		// Order inside leftLayout: a transparent spacer of getScreenPixels(5), the icon and name
		// row, a spacer of getScreenPixels(10) and a one-unit gray rule. The button row and the
		// description row are added after these.
		leftLayout.addView(topHeight,downloadLayout_param);
		leftLayout.addView(loadLayout,loadLayout_param);
		leftLayout.addView(bottomHeight,downDescLayout_param);
		leftLayout.addView(downloadLayout,downSplit_top);
		
		LinearLayout btnLayout = new LinearLayout(context);
		btnLayout.setPadding(Util.getScreenPixels(context, 0), Util.getScreenPixels(context, 3), Util.getScreenPixels(context, 0), 0);
		LinearLayout descLayout = new LinearLayout(context);
		descLayout.setPadding(Util.getScreenPixels(context, 5), 0, Util.getScreenPixels(context, 5), Util.getScreenPixels(context, 5));
		leftLayout.addView(btnLayout,loadLayout_param);
		leftLayout.addView(descLayout,loadLayout_param);
		
		iconImage = new ImageView(context);
		// This reuses id 100001, which the title bar also has. RelativeLayout resolves rules among
		// siblings of the same parent, so the RIGHT_OF rule for linear_1 inside loadLayout finds
		// this icon.
		iconImage.setId(100001);
		RelativeLayout.LayoutParams iconImage_param = new RelativeLayout.LayoutParams(Util.getScreenPixels(context, 55), Util.getScreenPixels(context, 55));
		iconImage_param.addRule(RelativeLayout.ALIGN_LEFT);
		iconImage_param.addRule(RelativeLayout.CENTER_VERTICAL);
		loadLayout.addView(iconImage,iconImage_param);
		
		// Text column to the right of the icon, holding the bold app name on top and the
		// single-line gray score/pay line under it.
		LinearLayout linear_1 = new LinearLayout(context);
		linear_1.setPadding(Util.getScreenPixels(context, 8), Util.getScreenPixels(context, 5), Util.getScreenPixels(context, 5), Util.getScreenPixels(context, 0));
		linear_1.setOrientation(LinearLayout.VERTICAL);
		RelativeLayout.LayoutParams linear_1_param = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		linear_1_param.addRule(RelativeLayout.RIGHT_OF, 100001);
		linear_1_param.addRule(RelativeLayout.CENTER_VERTICAL);
		linear_1_param.leftMargin =5;
		loadLayout.addView(linear_1,linear_1_param);
		
		appNameText = new TextView(context);
		appNameText.setTypeface(Typeface.DEFAULT,Typeface.BOLD);
		appNameText.setTextSize(17);
		appNameText.setTextColor(Color.BLACK);
		appNameText.setGravity(Gravity.LEFT | Gravity.CENTER);
		appNameText.setText("");
		RelativeLayout.LayoutParams name_param = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		linear_1.addView(appNameText,name_param);
		
		scorePayText = new TextView(context);
		scorePayText.setSingleLine();
		scorePayText.setTextSize(14);
		scorePayText.setTextColor(Color.GRAY);
		scorePayText.setGravity(Gravity.LEFT | Gravity.CENTER);
		scorePayText.setText("");
		RelativeLayout.LayoutParams scorePayText_param = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		linear_1.addView(scorePayText,scorePayText_param);
		
		// The button fills the width of btnLayout, which adds only a small scaled top padding.
		downloadBtn = new MyButton(context);
		downloadBtn.setText("");
		downloadBtn.setTextColor(Color.WHITE);
		downloadBtn.setTextSize(17);
		RelativeLayout.LayoutParams loadBtn_param = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
		btnLayout.addView(downloadBtn,loadBtn_param);
		
		descText = new TextView(context);
		descText.setTextSize(16);
		descText.setTextColor(Color.GRAY);
		descText.setGravity(Gravity.LEFT | Gravity.CENTER);
		descText.setText("");
		RelativeLayout.LayoutParams descText_param = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		descLayout.addView(descText,descText_param);
		
		
		// Gallery block: three strips in light, dark and mid gray, then the gallery on a gray
		// background with scaled vertical padding of 5 units. All of it lives in
		// contentBottomLayout.
		gallery = new Gallery(context);
		gallery.setBackgroundColor(Color.rgb(170, 170, 170));
		gallery.setGravity(Gravity.CENTER);
		gallery.setSpacing(0);
		RelativeLayout.LayoutParams gallery_param = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		gallery.setPadding(Util.getScreenPixels(context, 0), Util.getScreenPixels(context, 0), Util.getScreenPixels(context, 0), Util.getScreenPixels(context, 0));
		LinearLayout linear_1_2 = new LinearLayout(context);
		linear_1_2.setBackgroundColor(Color.rgb(204, 204, 204));
		LinearLayout linear_2_2 = new LinearLayout(context);
		linear_2_2.setBackgroundColor(Color.rgb(119, 119, 119));
		LinearLayout linear_3_2 = new LinearLayout(context);
		linear_3_2.setBackgroundColor(Color.rgb(153, 153, 153));
		// The height of 2 is in raw pixels and does not go through Util.getScreenPixels.
		RelativeLayout.LayoutParams linear_2_param = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, 2);
		contentBottomLayout.addView(linear_1_2,linear_2_param);
		contentBottomLayout.addView(linear_2_2,linear_2_param);
		contentBottomLayout.addView(linear_3_2,linear_2_param);
		LinearLayout galleryLayout = new LinearLayout(context);
		galleryLayout.setBackgroundColor(Color.rgb(170, 170, 170));
		galleryLayout.setPadding(Util.getScreenPixels(context, 0), Util.getScreenPixels(context, 5), Util.getScreenPixels(context, 0), Util.getScreenPixels(context, 5));
		galleryLayout.setGravity(Gravity.CENTER);
		RelativeLayout.LayoutParams galleryLayout_param = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		galleryLayout.addView(gallery,gallery_param);
		contentBottomLayout.addView(galleryLayout,galleryLayout_param);
		
		
		// GONE means the block takes no space until showGallery is called; hideGallery returns it
		// to this state.
		contentBottomLayout.setVisibility(View.GONE);
	}
	
	public void hideGallery(){
		contentBottomLayout.setVisibility(View.GONE);
	}
	
	public void showGallery(){
		contentBottomLayout.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Passes both values unchanged to MyButton.refreshBackground, which defines what they mean.
	 */
	public void refreshDownloadBtn(int type,int size){
		downloadBtn.refreshBackground(type, size);
	}
	
	/**
	 * On each call this creates new Config and ScoreManager instances. It replaces the title text
	 * and the score label, then sets the bar image and text colors from the stored "cs" value.
	 */
	public void refreshTitle(){
		Config config = new Config(context);
		titleText.setText(config.getString("tit"));
		ScoreManager sm = new ScoreManager(context);
	    int score = sm.getScore();
	    String scoreName = config.getString("sn");
		// Worked example: for score 120 and unit name "pts" the text is "120 pts". The first span
		// covers indices 0 to 3 ("120") at getScreenPixels(16) pixels, and the second covers 3 to
		// 7 (" pts", space included) at getScreenPixels(12).
		String text = score+" "+scoreName;
		SpannableString spannableString = new SpannableString(text);
	    AbsoluteSizeSpan span = new AbsoluteSizeSpan(Util.getScreenPixels(context, 16));
	    spannableString.setSpan(span, 0, (score+"").length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	    span = new AbsoluteSizeSpan(Util.getScreenPixels(context, 12));
	    spannableString.setSpan(span, (score+"").length(),text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	    scoreText.setText(spannableString);
	    // A value matching no case leaves the previous background and colors in place. The yellow
	    // and gray images get black text and the other four get white.
	    switch (config.getInt("cs")) {
		case MainLoadCavasManager.OFFER_TITLE_THEME_ORANGE:
			BitmapDrawable bm = Util.image(getClass().getResourceAsStream("/net/bradavo/show/assets/title_bg_orange.png"));
			topLayout.setBackgroundDrawable(bm);
			titleText.setTextColor(Color.WHITE);
			scoreText.setTextColor(Color.WHITE);
			break;
		case MainLoadCavasManager.OFFER_TITLE_THEME_YELLOW:
			bm = Util.image(getClass().getResourceAsStream("/net/bradavo/show/assets/title_bg_yellow.png"));
			topLayout.setBackgroundDrawable(bm);
			titleText.setTextColor(Color.BLACK);
			scoreText.setTextColor(Color.BLACK);
			break;
			case MainLoadCavasManager.OFFER_TITLE_THEME_GREEN:
			bm = Util.image(getClass().getResourceAsStream("/net/bradavo/show/assets/title_bg_green.png"));
			topLayout.setBackgroundDrawable(bm);
			titleText.setTextColor(Color.WHITE);
			scoreText.setTextColor(Color.WHITE);
			break;
			case MainLoadCavasManager.OFFER_TITLE_THEME_BLUE:
			bm = Util.image(getClass().getResourceAsStream("/net/bradavo/show/assets/title_bg_blue.png"));
			topLayout.setBackgroundDrawable(bm);
			titleText.setTextColor(Color.WHITE);
			scoreText.setTextColor(Color.WHITE);
			break;
		case MainLoadCavasManager.OFFER_TITLE_THEME_BLACK:
			bm = Util.image(getClass().getResourceAsStream("/net/bradavo/show/assets/title_bg_black.png"));
			topLayout.setBackgroundDrawable(bm);
			titleText.setTextColor(Color.WHITE);
			scoreText.setTextColor(Color.WHITE);
			break;
		case MainLoadCavasManager.OFFER_TITLE_THEME_GRAY:
			bm = Util.image(getClass().getResourceAsStream("/net/bradavo/show/assets/title_bg_gray.png"));
			topLayout.setBackgroundDrawable(bm);
			titleText.setTextColor(Color.BLACK);
			scoreText.setTextColor(Color.BLACK);
			break;
		}
	    // The score shows only when config "ss" is 1 and the static
	    // MainLoadCavasManager.scoreVisibile flag is true. INVISIBLE rather than GONE keeps its
	    // slot, and the full-width title is unaffected either way.
	    if(config.getInt("ss")==1 && MainLoadCavasManager.scoreVisibile){
	    	scoreText.setVisibility(View.VISIBLE);
	    }else{
	    	scoreText.setVisibility(View.INVISIBLE);
	    }
	}

}
