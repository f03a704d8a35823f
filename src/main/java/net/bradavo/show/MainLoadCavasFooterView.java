/*
 * Draws a footer that switches between a three-part button face and a loading row with a spinner
 * and a fixed loading text. load() shows the loading row and hides the button face, complete()
 * does the reverse, and the constructor starts in the button state. The button face is a left cap,
 * a right cap and a center label stretched between them. Six drawables loaded once in the
 * constructor supply their normal and pressed images, which are applied on size changes and by the
 * touch listener.
 */
package net.bradavo.show;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.bradavo.show.util.L;
import net.bradavo.show.util.Util;

public class MainLoadCavasFooterView extends RelativeLayout {
	Context context;
	TextView textView;
	RelativeLayout leftLayout;
	RelativeLayout rightLayout;
	RelativeLayout loadArea;
	RelativeLayout btnArea;
	/**
	 * Normal (btnBg*) and pressed (btnBgClick*) images for the left cap, right cap and center
	 * label. They are loaded once and reused on every switch of state.
	 */
	Drawable btnBgL=null;
	Drawable btnBgR=null;
	Drawable btnBgC=null;
	Drawable btnBgClickL=null;
	Drawable btnBgClickR=null;
	Drawable btnBgClickC=null;
	public MainLoadCavasFooterView(Context context) {
		super(context);
		this.context = context;
		
		btnBgL = Util.image(getClass().getResourceAsStream("/net/bradavo/show/assets/footer_btn_left.png"));
		btnBgR = Util.image(getClass().getResourceAsStream("/net/bradavo/show/assets/footer_btn_right.png"));
		btnBgC = Util.image(getClass().getResourceAsStream("/net/bradavo/show/assets/footer_btn_center.png"));
		btnBgClickL = Util.image(getClass().getResourceAsStream("/net/bradavo/show/assets/footer_btn_click_left.png"));
		btnBgClickR = Util.image(getClass().getResourceAsStream("/net/bradavo/show/assets/footer_btn_click_right.png"));
		btnBgClickC = Util.image(getClass().getResourceAsStream("/net/bradavo/show/assets/footer_btn_click_center.png"));
		
		btnArea = new RelativeLayout(context);
		RelativeLayout.LayoutParams btnArea_param = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		addView(btnArea,btnArea_param);
		
		loadArea = new RelativeLayout(context);
		// Hidden at first, so the footer opens showing the button face.
		loadArea.setVisibility(View.INVISIBLE);
		loadArea.setPadding(Util.getScreenPixels(context, 20), Util.getScreenPixels(context, 10), Util.getScreenPixels(context, 10), Util.getScreenPixels(context, 10));
		RelativeLayout.LayoutParams loadArea_param = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		addView(loadArea,loadArea_param);
		
		ProgressBar bar = new ProgressBar(context);
		bar.setId(500001);
		RelativeLayout.LayoutParams bar_param = new RelativeLayout.LayoutParams(Util.getScreenPixels(context, 45),Util.getScreenPixels(context, 45));
		bar_param.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		bar_param.addRule(RelativeLayout.CENTER_VERTICAL);
		loadArea.addView(bar,bar_param);
		
		TextView loadText = new TextView(context);
		loadText.setPadding(Util.getScreenPixels(context, 20), 0, 0, 0);
		loadText.setTextSize(16);
		loadText.setTextColor(Color.BLACK);
		loadText.setText("加载中...");
		RelativeLayout.LayoutParams loadText_param = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		loadText_param.addRule(RelativeLayout.RIGHT_OF, 500001);
		loadText_param.addRule(RelativeLayout.CENTER_VERTICAL);
		loadArea.addView(loadText,loadText_param);

		leftLayout = new RelativeLayout(context);
		// Ids 100001 and 100002 let the center label anchor RIGHT_OF the left cap and LEFT_OF the
		// right cap.
		leftLayout.setId(100001);
		// Each cap is getScreenPixels(24) wide and getScreenPixels(72) tall, the same height as
		// the label.
		RelativeLayout.LayoutParams leftLayout_param = new RelativeLayout.LayoutParams(Util.getScreenPixels(context, 24),Util.getScreenPixels(context, 72));
		leftLayout_param.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		btnArea.addView(leftLayout,leftLayout_param);
		
		rightLayout = new RelativeLayout(context);
		rightLayout.setId(100002);
		RelativeLayout.LayoutParams rightLayout_param = new RelativeLayout.LayoutParams(Util.getScreenPixels(context, 24),Util.getScreenPixels(context, 72));
		rightLayout_param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		btnArea.addView(rightLayout,rightLayout_param);

		textView = new TextView(context);
		textView.setTextSize(18);
		textView.setTextColor(Color.BLACK);
		textView.setSingleLine();
		textView.setGravity(Gravity.CENTER);
		textView.setText("");
		// The two anchor rules bound this FILL_PARENT width to the space between the caps. For a
		// footer W wide, the label gets W minus two cap widths of getScreenPixels(24).
		RelativeLayout.LayoutParams textView_param = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, Util.getScreenPixels(context, 72));
		textView_param.addRule(RelativeLayout.LEFT_OF, 100002);
		textView_param.addRule(RelativeLayout.RIGHT_OF, 100001);
		btnArea.addView(textView,textView_param);
		
		// Pressed images on DOWN, normal ones on UP or CANCEL. The footer itself takes the gesture
		// (btnArea does not), so it hears all of them; returning false leaves the click to it.
		setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event){
				L.v("offer", event.getAction());
				switch(event.getAction()){
				case MotionEvent.ACTION_DOWN:
					setClickBackground();
					break;
				case MotionEvent.ACTION_UP:
					setNormalBackground();
					break;
				case MotionEvent.ACTION_CANCEL:
					setNormalBackground();
					break;
				}
				return false;
			}
		});
	}
	
	/**
	 * Returns to the button face by swapping which of the two overlaid areas is visible.
	 */
	public void complete(){
		btnArea.setVisibility(View.VISIBLE);
		loadArea.setVisibility(View.INVISIBLE);
	}

	/**
	 * Swaps in the spinner and loading text. INVISIBLE keeps the button area's size, so the
	 * footer's layout does not change.
	 */
	public void load(){
		btnArea.setVisibility(View.INVISIBLE);
		loadArea.setVisibility(View.VISIBLE);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		try{
			leftLayout.setBackgroundDrawable(btnBgL);
			rightLayout.setBackgroundDrawable(btnBgR);
			textView.setBackgroundDrawable(btnBgC);
		}catch (Exception e){
			e.printStackTrace();
		}
		super.onSizeChanged(w, h, oldw, oldh);
	}
	
	public void setClickBackground(){
		try{
			leftLayout.setBackgroundDrawable(btnBgClickL);
			rightLayout.setBackgroundDrawable(btnBgClickR);
			textView.setBackgroundDrawable(btnBgClickC);
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	
	public void setNormalBackground(){
		try{
			leftLayout.setBackgroundDrawable(btnBgL);
			rightLayout.setBackgroundDrawable(btnBgR);
			textView.setBackgroundDrawable(btnBgC);
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * 设置按钮文字
	 * @param text
	 */
	public void setText(CharSequence text){
		// A null text is ignored and the current label stays.
		if(textView != null && text != null)
			textView.setText(text);
	}
	
	
	/**
	 * 设置字体颜色
	 * @param color
	 */
	public void setTextColor(int color){
		if(textView != null){
			textView.setTextColor(color);
		}
	}
	
	/**
	 * 设置字体大小
	 * @param size
	 */
	public void setTextSize(float size){
		if(textView != null){
			textView.setTextSize(size);
		}
	}
	
}
