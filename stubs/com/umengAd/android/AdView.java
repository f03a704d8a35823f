/*
 * Stand-in for the Umeng ad network's banner view (outside code that can't be had here). a()
 * asks the stand-in ad server for the ad of a client and slot, GET
 * http://umeng.example/ad/<clientId>/<slotId>, whose answer is the ad's text; the view shows it and
 * tells its listener of success, or of failure when there is no answer. Like any view's post, the
 * result comes once the view is attached to a window.
 */
package com.umengAd.android;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.umengAd.c.a;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AdView extends android.widget.FrameLayout {
	private final TextView text;
	private a listener;

	public AdView(Context context) {
		super(context);
		text = new TextView(context);
		text.setGravity(Gravity.CENTER);
		addView(text);
	}

	public void setBannerResource(int drawableId) {
		setBackgroundResource(drawableId);
	}

	public void setUmengAdListener(a listener) {
		this.listener = listener;
	}

	public void a(final String clientId, final String slotId) {
		new Thread("UmengAd") {
			@Override
			public void run() {
				final String ad = fetch("http://umeng.example/ad/" + clientId + "/" + slotId);
				post(new Runnable() {
					@Override
					public void run() {
						if (ad != null) {
							text.setText(ad);
						}
						if (listener != null) {
							if (ad != null) {
								listener.onRequestSuccess(AdView.this);
							} else {
								listener.onRequestFail(AdView.this);
							}
						}
					}
				});
			}
		}.start();
	}

	private static String fetch(String url) {
		try {
			HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
			if (con.getResponseCode() != 200) {
				return null;
			}
			try (InputStream in = con.getInputStream()) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				for (int n; (n = in.read(buffer)) != -1;) {
					out.write(buffer, 0, n);
				}
				return out.toString("UTF-8").trim();
			}
		} catch (Exception e) {
			return null;
		}
	}
}
