/*
 * Stand-in for the mediation host's adapter base class (the AdsMogo mediation SDK is outside
 * code that can't be had here). It keeps what the adapters call: the layout and the ration, the
 * core listener that hears one result, and the timer that calls requestTimeOut.
 */
package com.adsmogo.adapters;

import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.model.obj.Ration;

import java.lang.ref.WeakReference;

public abstract class AdsMogoAdapter {

	/** Hears an adapter's result. */
	public interface AdsMogoCoreListener {
		void requestAdSuccess(ViewGroup view, int networkType);

		void requestAdFail(ViewGroup view);
	}

	/** How long an ad network has to answer. */
	public static final long TIMEOUT_MILLIS = 15000;

	protected final WeakReference<AdsMogoLayout> adMogoLayoutReference;
	protected AdsMogoCoreListener adsMogoCoreListener;
	private final Ration ration;
	private final Handler timer = new Handler(Looper.getMainLooper());
	private final Runnable timeOut = new Runnable() {
		@Override
		public void run() {
			requestTimeOut();
		}
	};

	public AdsMogoAdapter(AdsMogoLayout layout, Ration ration) {
		adMogoLayoutReference = new WeakReference<AdsMogoLayout>(layout);
		adsMogoCoreListener = layout;
		this.ration = ration;
	}

	public abstract void handle();

	public abstract void finish();

	public abstract Ration click();

	public Ration getRation() {
		return ration;
	}

	public void clearCache() {
	}

	protected void startTimer() {
		timer.postDelayed(timeOut, TIMEOUT_MILLIS);
	}

	protected void shoutdownTimer() {
		timer.removeCallbacks(timeOut);
	}

	/** The timer ran out; the adapter reports the failure. */
	public void requestTimeOut() {
	}
}
