package com.ixrilix.android.ads.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.ixrilix.android.ads.AdOptions;
import com.ixrilix.android.ads.GifMaterial;
import com.ixrilix.android.ads.banner.BannerController;
import com.ixrilix.android.ads.views.animation.EntranceEffects;

/**
 * The banner: shows the ads of the shared BannerController (a text, an image or a GIF in a
 * ContentView with an entrance effect, or an HTML5 page) and hands touches to it.
 */
public class AdView extends FrameLayout {
	private final ContentView content;
	private WebView web;
	private boolean pageTakesTouches;
	private boolean pageShown;
	private BannerController controller;

	/**
	 * A banner for an ad space. autoRefresh false keeps the first ad; testMode asks for test
	 * ads. loadAd() starts loading.
	 */
	public AdView(Context context, String adSpaceId, boolean autoRefresh, boolean testMode) {
		super(context);
		AdOptions.setAutoRefresh(autoRefresh);
		AdOptions.setTestMode(testMode);
		content = new ContentView(context);
		addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		BannerController shared = BannerController.instance;
		if (shared == null) {
			shared = new BannerController(context.getApplicationContext(), adSpaceId);
			BannerController.setInstance(shared);
		} else {
			shared.setAdSpaceId(adSpaceId);
		}
		shared.addAdView(this);
	}

	public void setController(BannerController controller) {
		this.controller = controller;
	}

	/** Starts loading ads. */
	public void loadAd() {
		controller.start();
	}

	public void setContent(String text) {
		content.setText(text);
		showContent();
	}

	public void setContent(Bitmap image) {
		content.setImageBitmap(image);
		showContent();
	}

	public void setContent(GifMaterial gif) {
		content.setImageDrawable(gif);
		showContent();
	}

	/** Shows an HTML5 page; touches on it open the ad's landing page. */
	public void setContent_html5(String url) {
		showPage(url, false);
	}

	/** Shows an interactive HTML5 page, which takes its own touches. */
	public void setContent_ihtml5(String url) {
		showPage(url, true);
	}

	private void showContent() {
		if (web != null) {
			web.setVisibility(GONE);
		}
		pageTakesTouches = false;
		content.setVisibility(VISIBLE);
		EntranceEffects.play(content);
	}

	private void showPage(String url, boolean takesTouches) {
		if (web == null) {
			web = new WebView(getContext());
			web.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageFinished(WebView view, String loaded) {
					// The page's impression counts once it shows.
					if (!pageShown) {
						pageShown = true;
						controller.onDisplayAd();
					}
				}
			});
			addView(web, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
		pageTakesTouches = takesTouches;
		pageShown = false;
		content.setVisibility(INVISIBLE);
		web.setVisibility(VISIBLE);
		web.loadUrl(url);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return !pageTakesTouches;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && controller != null) {
			controller.onAdViewTouch(this, event);
		}
		return true;
	}

	@Override
	protected void onVisibilityChanged(View changed, int visibility) {
		super.onVisibilityChanged(changed, visibility);
		if (changed == this && controller != null) {
			if (visibility == VISIBLE) {
				controller.resume();
			} else {
				controller.pause();
			}
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (controller != null) {
			controller.removeAdView(this);
		}
	}
}
