package com.ixrilix.android.ads;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.FrameLayout;

import com.ixrilix.android.ads.banner.BaseAdController;
import com.ixrilix.android.ads.views.ContentView;

import java.io.IOException;
import java.io.InputStream;

/**
 * The listener registry and the full-screen ad. setListener registers the host's listener, which
 * every banner and the full-screen ad call. create(Activity) makes the full-screen ad of an
 * activity and getInstance() returns it: request() requests it for the ad space set with
 * AdOptions.setFullScreenSpaceId(String), and the listener hears onReceiveFullScreenAd or
 * onFailedToReceiveFullScreenAd; show(Object) then shows it over the activity (a text or a JPG or
 * PNG image); the listener set with setFinishedListener hears, with that object, that the user
 * closed it; release() releases it.
 */
public class FullScreenAd extends BaseAdController {
	private static final String FULL_SCREEN_URL = "http://adserver.example/fs.htm";
	private static FullScreenAd instance;
	private final Activity activity;
	private FullScreenFinishedListener finished;
	private Object material;
	private Dialog dialog;
	private boolean landing;

	private FullScreenAd(Activity activity) {
		super(activity);
		this.activity = activity;
	}

	public static void create(Activity activity) {
		if (instance != null) {
			instance.release();
		}
		instance = new FullScreenAd(activity);
	}

	public static void setListener(AdListener host) {
		listener = host;
	}

	public static FullScreenAd getInstance() {
		return instance;
	}

	public void setFinishedListener(FullScreenFinishedListener callback) {
		finished = callback;
	}

	/** Requests the full-screen ad. */
	public void request() {
		material = null;
		start();
	}

	/** Shows the loaded full-screen ad; data goes to the finished callback. */
	public void show(final Object data) {
		if (material == null || activity.isFinishing()) {
			return;
		}
		ContentView view = new ContentView(activity);
		if (material instanceof Bitmap) {
			view.setImageBitmap((Bitmap) material);
		} else {
			view.setText((String) material);
		}
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FullScreenAd.this.onClick();
			}
		});
		FrameLayout frame = new FrameLayout(activity);
		frame.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen) {
			@Override
			public void onWindowFocusChanged(boolean hasFocus) {
				if (hasFocus && landing) {
					landing = false;
					if (listener != null) {
						listener.onEndFullScreenLandpage();
					}
				}
			}
		};
		if (AdOptions.fullScreenClose) {
			Button close = new Button(activity);
			close.setText("关闭");
			close.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			frame.addView(close, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
		}
		dialog.setContentView(frame);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface closed) {
				if (finished != null) {
					finished.finished(activity, data);
				}
			}
		});
		dialog.show();
		if (AdOptions.fullScreenSeconds > 0) {
			final Dialog shown = dialog;
			messageHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					shown.dismiss();
				}
			}, AdOptions.fullScreenSeconds * 1000L);
		}
		onDisplayAd();
	}

	/** Releases the full-screen ad: stops its request and closes it. */
	public void release() {
		stopLoop();
		material = null;
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/** The one request of the full-screen ad. */
	@Override
	public void runLoop(RequestTask task) {
		InputStream in = null;
		try {
			in = AdHttpClient.post(AdSettings.useAdServer() ? AdConfig.adServerUrl : FULL_SCREEN_URL,
					buildDefaultQuery());
			readResponse(in);
			if (adType == AdType.EAdTXT) {
				postStatus(1, textContent.toString());
			} else if (adType == AdType.EAdJPG || adType == AdType.EAdPNG) {
				InputStream image = AdHttpClient.openStream(materialUrl.toString());
				Bitmap bitmap = AdUtils.decodeBitmap(image);
				AdHttpClient.closeStream(image);
				if (bitmap == null) {
					throw new IOException("the full-screen image doesn't decode");
				}
				postStatus(1, bitmap);
			} else {
				throw new IOException("no full-screen ad");
			}
		} catch (Exception e) {
			AdLog.log("full-screen ad failed: " + e);
			postStatus(2, e.toString());
		} finally {
			AdHttpClient.closeStream(in);
			stopLoop();
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		if (msg.what == 1) {
			material = msg.obj;
			if (listener != null) {
				listener.onReceiveFullScreenAd();
			}
		} else if (msg.what == 2 && listener != null) {
			listener.onFailedToReceiveFullScreenAd();
		}
		return true;
	}

	@Override
	public void onDisplayAd() {
		adShown = true;
		TrackSender.sendTrack(trackUrl.toString(), "2", trackParams());
		if (listener != null) {
			listener.onDisplayFullScreenAd();
		}
	}

	@Override
	public void onClick() {
		landing = true;
		if (listener != null) {
			listener.onStartFullScreenLandPage();
		}
		openLink(clickUrl.toString(), this);
	}

	@Override
	protected void onResumeState() {
	}

	@Override
	protected String getFcFileName() {
		return getFileNameFor("ixrilixFSFC.fc");
	}

	@Override
	protected void resetQuery() {
		query.setLength(0);
		if (AdOptions.fullScreenSpaceId != null) {
			query.append(AdOptions.fullScreenSpaceId);
		}
	}
}
