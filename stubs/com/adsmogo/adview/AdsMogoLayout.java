/*
 * Stand-in for the mediation host's layout (the AdsMogo mediation SDK is outside code that can't
 * be had here). It holds the adapters' ad views, runs an adapter (run() calls its handle())
 * and notes each result it hears: "success <network type>" or "fail".
 */
package com.adsmogo.adview;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.adsmogo.adapters.AdsMogoAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class AdsMogoLayout extends RelativeLayout implements AdsMogoAdapter.AdsMogoCoreListener {

	/** The host's ad settings; adType 128 asks for the full-screen ad. */
	public static class ConfigCenter {
		public int adType = 1;

		public int getAdType() {
			return adType;
		}
	}

	public final WeakReference<Activity> activityReference;
	public final ConfigCenter configCenter = new ConfigCenter();
	/** The results heard, oldest first. */
	public final List<String> results = new ArrayList<String>();

	public AdsMogoLayout(Activity activity) {
		super(activity);
		activityReference = new WeakReference<Activity>(activity);
	}

	public void run(AdsMogoAdapter adapter) {
		adapter.handle();
	}

	@Override
	public void requestAdSuccess(ViewGroup view, int networkType) {
		results.add("success " + networkType);
	}

	@Override
	public void requestAdFail(ViewGroup view) {
		results.add("fail");
	}
}
