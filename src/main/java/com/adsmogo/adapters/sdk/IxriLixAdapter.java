/*
 * Adapts the mediation layout to the IxriLix ad SDK, asking for either a full-screen ad or a
 * centred banner. handle() starts the request timer, writes the shared static AdOptions from
 * targeting data and the device, then starts the request. The SDK callbacks and requestTimeOut all
 * report through sendResult. sendResult stops the timer, reports to adsMogoCoreListener and then
 * nulls it, so only the first outcome of a request reaches the mediation core. Later callbacks
 * find no listener and do nothing.
 */
package com.adsmogo.adapters.sdk;

import android.app.Activity;
import android.content.Context;
import android.location.LocationManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ixrilix.android.ads.AdListener;
import com.ixrilix.android.ads.AdOptions;
import com.ixrilix.android.ads.FullScreenAd;
import com.ixrilix.android.ads.FullScreenFinishedListener;
import com.ixrilix.android.ads.views.AdView;
import com.adsmogo.adapters.AdsMogoAdapter;
import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.model.obj.Ration;
import com.adsmogo.util.AdsMogoTargeting;
import net.bradavo.show.util.L;

/**
 * IxriLix Adapter.
 */
public class IxriLixAdapter extends AdsMogoAdapter implements AdListener {

	/**
	 * Set in handle() from the layout's weak activity reference. sendResult and the callbacks skip
	 * reporting while this activity is finishing.
	 */
	private Activity activity;

	/**
	 * Banner view made only in the non-full-screen path. It stays null for full-screen requests
	 * unless an earlier banner request set it, and is dropped by clearCache and
	 * onFailedToReceiveVideoAd.
	 */
	private AdView adView;

	/**
	 * Makes onRefreshAd report success only once per banner request. handle() sets it back to true
	 * just before loadAd.
	 */
	private boolean firstRefresh = true;

	public IxriLixAdapter(AdsMogoLayout adMogoLayout, Ration ration) {
		super(adMogoLayout, ration);
	}

	/**
	 * Stopping the timer first keeps requestTimeOut from firing after a result. When the activity
	 * is gone or finishing, it returns before clearing the listener.
	 */
	private void sendResult(boolean success, ViewGroup viewGroup) {
		shoutdownTimer();
		if (activity == null || activity.isFinishing()) {
			return;
		}
		if (adsMogoCoreListener == null) {
			return;
		}
		if (!success) {
			adsMogoCoreListener.requestAdFail(viewGroup);
		} else {
			adsMogoCoreListener.requestAdSuccess(viewGroup, 21);
		}
		// Clearing the listener makes reporting one-shot: the first of success, failure or timeout
		// wins.
		adsMogoCoreListener = null;
	}

	@Override
	public boolean OnRecvSms(AdView adView, String data) {
		return false;
	}

	@Override
	public void clearCache() {
		super.clearCache();
		L.d("AdsMOGO SDK", "IxriLix Finished");
		if (adView != null) {
			adView = null;
		}
		if (adsMogoCoreListener != null) {
			adsMogoCoreListener = null;
		}
	}
	
	@Override
	public Ration click() {
		return getRation();
	}
	
	@Override
	public void finish() {
	}

	@Override
	public void handle() {
		// The timer starts before the layout and activity lookups, so each early return below has
		// to stop it again.
		startTimer();
		AdsMogoLayout adsMogoLayout = adMogoLayoutReference
				.get();
		if (adsMogoLayout == null) {
			shoutdownTimer();
			return;
		} else {
			activity = adsMogoLayout.activityReference.get();

			if (activity == null) {
				shoutdownTimer();
				return;
			}

			// AdOptions holds static, SDK-wide settings, so they are written here before any ad
			// object is created.
			AdOptions.setAnimationOn(false);
			AdOptions.setLocationOn(true);
			AdOptions.setLocationManager((LocationManager)activity.getSystemService(Context.LOCATION_SERVICE));
			AdOptions.setDebug(false);
			AdOptions.setTestMode(false);
			AdOptions.setAnimationRule(-1);
			
			AdOptions.setAutoRefresh(true);
			
			String appName = AdsMogoTargeting.getAppName();
			// TextUtils.isEmpty is true for both null and "", so a missing targeting value leaves
			// the matching option as it was.
			if (!TextUtils.isEmpty(appName)) {
				AdOptions.setAppName(appName);
			}

			String keyword = AdsMogoTargeting.getKeywords();
			if (!TextUtils.isEmpty(keyword)) {
				AdOptions.setKeywords(keyword);
			}
			
			String birthday = AdsMogoTargeting.getBirthday();
			if (!TextUtils.isEmpty(birthday)) {
				AdOptions.setBirthday(birthday);
			}


			String postcode = AdsMogoTargeting.getPostalCode();
			if (!TextUtils.isEmpty(postcode)) {
				AdOptions.setPostcode(postcode);
			}


			TelephonyManager telManager = (TelephonyManager) activity
					.getSystemService(Context.TELEPHONY_SERVICE);
			// getLine1Number may give null or an empty string. The phone option is then skipped.
			String phone = telManager.getLine1Number();
			if (!TextUtils.isEmpty(phone)) {
				AdOptions.setPhone(phone);
			}

			try {

				int adType = adsMogoLayout.configCenter.getAdType();
				// For layout ad type 128 the static FullScreenAd singleton is used and no view is
				// added to the layout. The result arrives in onReceiveFullScreenAd or
				// onFailedToReceiveFullScreenAd.
				if (adType == 128) {
					FullScreenAd.create(activity);
					FullScreenAd.setListener(this);
					AdOptions.setFullScreenSeconds(-1);
					AdOptions.setFullScreenClose(true);
					AdOptions.setFullScreenSpaceId(getRation().key);

					// When the shown full-screen ad finishes, the singleton is released.
					FullScreenAd.getInstance().setFinishedListener(new FullScreenFinishedListener() {

						@Override
						public void finished(Context context, Object data) {
							FullScreenAd.getInstance().release();
							L.d("AdsMOGO SDK", "IxriLix full screen ad finish");
						}
					});

					FullScreenAd.getInstance().request();

				} else {
					// Banner path: the view is centred in the layout and loaded. Success can
					// arrive either through onReceiveAd or through the first onRefreshAd.
					FullScreenAd.setListener(this);
					adView = new AdView(activity, getRation().key, true, false);
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
					adsMogoLayout.addView(adView, params);

					firstRefresh = true;

					adView.loadAd();
				}

			} catch (IllegalArgumentException e) {
				// In the full-screen path adView is usually null here, so the failure is reported
				// with no view.
				sendResult(false, adView);
				L.e("AdsMOGO SDK", "ixrilix err :" + e);
			}
		}
	}

	@Override
	public void onClickBanner(AdView view) {
	}

	@Override
	public void onDisplayFullScreenAd() {
	}

	@Override
	public void onEndFullScreenLandpage() {
	}

	@Override
	public void onFailedToPlayVideoAd() {
		L.d("AdsMOGO SDK", "IxriLix onFailedToPlayVideoAd");
	}

	@Override
	public void onFailedToReceiveAd(AdView view) {
		L.d("AdsMOGO SDK", "IxriLix onFailedToReceiveAd");
		// Each outcome callback detaches this adapter from FullScreenAd before reporting.
		FullScreenAd.setListener(null);
		sendResult(false, adView);
		view.destroyDrawingCache();
	}

	@Override
	public void onFailedToReceiveFullScreenAd() {
		L.d("AdsMOGO SDK", "IxriLix onFailedToReceiveFullScreenAd");
		FullScreenAd.setListener(null);
		if (!activity.isFinishing()) {
			sendResult(false, adView);
		}
	}

	@Override
	public void onFailedToReceiveVideoAd() {
		L.d("AdsMOGO SDK", "IxriLix onFailedToReceiveVideoAd");
		FullScreenAd.setListener(null);
		if (activity.isFinishing()) {
			return;
		}
		AdsMogoLayout adsMogoLayout = adMogoLayoutReference
				.get();
		if (adsMogoLayout != null) {
			sendResult(false, adView);
			// After a video failure the banner reference is cleared as well as reported.
			if (adView != null) {
				adView.destroyDrawingCache();
				adView = null;
			}
		}
	}

	@Override
	public void onFailedToRefreshAd(AdView view) {
	}

	@Override
	public void onPlayVideoAd() {
		L.d("AdsMOGO SDK", "IxriLix PlayVideoAd success");
	}

	@Override
	public void onReceiveAd(AdView adView) {
		L.d("AdsMOGO SDK", "IxriLix BannerAd success");
		FullScreenAd.setListener(null);
		if (!activity.isFinishing()) {
			sendResult(true, adView);
		}
	}

	@Override
	public void onReceiveFullScreenAd() {
		L.d("AdsMOGO SDK", "IxriLix FullScreenAd success");
		FullScreenAd.setListener(null);

		if (activity.isFinishing()) {
			return;
		}
		AdsMogoLayout adsMogoLayout = adMogoLayoutReference
				.get();
		if (adsMogoLayout != null) {
			// The full-screen ad is shown before success is reported with a null view, because
			// nothing was added to the layout.
			FullScreenAd.getInstance().show(null);
			sendResult(true, null);
		}
	}

	@Override
	public void onReceiveVideoAd() {
	}

	@Override
	public void onRefreshAd(AdView adView) {
		// Only the first refresh after handle() counts as success. Later refreshes of the same
		// view are ignored.
		if (firstRefresh) {
			L.d("AdsMOGO SDK", "IxriLix onRefreshAd");
			firstRefresh = false;
			FullScreenAd.setListener(null);

			if (!activity.isFinishing()) {
				sendResult(true, adView);
			}
		}
	}

	@Override
	public void onStartFullScreenLandPage() {
	}

	@Override
	public void requestTimeOut() {
		super.requestTimeOut();
		L.e("AdsMOGO SDK", "IxriLix Time out");
		// The super call runs the base timeout handling first. Failure is then reported unless
		// some callback has already cleared the listener.
		sendResult(false, adView);
	}
}
