/*
 * Adapts the mediation layout to the Umeng banner SDK. handle() reads the client and slot ids from
 * the ration key's JSON and builds the SDK view. It can apply a banner background drawable found
 * by reflection in the host app's resources, then registers itself as the SDK listener and adds
 * the view centred in the layout. The two SDK callbacks and requestTimeOut report through
 * sendResult, which stops the timer and reports only once by clearing adsMogoCoreListener.
 */
package com.adsmogo.adapters.sdk;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.adsmogo.adapters.AdsMogoAdapter;
import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.model.obj.Ration;
import com.adsmogo.offers.util.GetUserInfo;
import net.bradavo.show.util.L;
import com.umengAd.android.AdView;
import com.umengAd.c.a;

import java.lang.reflect.Field;

import org.json.JSONObject;

public class UmengAdapter extends AdsMogoAdapter implements a {
	
	private String clientId;
	private String slotId;
	private Activity activity;
	private AdView adView;
	private AdsMogoLayout adsMogoLayout;
	
	
	public UmengAdapter(AdsMogoLayout adMogoLayout, Ration ration) {
		super(adMogoLayout, ration);
	}
	
	/**
	 * Returns without reporting while the activity is missing or finishing. Otherwise it reports
	 * once and nulls the listener, so a later callback or timeout is ignored.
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
			adsMogoCoreListener.requestAdSuccess(viewGroup, 55);
		}
		adsMogoCoreListener = null;
	}

	@Override
	public Ration click() {
		return getRation();
	}

	@Override
	public void finish() {
		if (adView != null) {
			adView = null;
		}
	}

	@Override
	public void handle() {
		adsMogoLayout = adMogoLayoutReference.get();
		if (adsMogoLayout == null)
			return;
		activity = adsMogoLayout.activityReference.get();
		if (activity == null) {
			return;
		}
		// Unlike in the IxriLix adapter, the timer starts only after the layout and activity are
		// found. The early returns above therefore need no timer cleanup.
		startTimer();
		try {
			// The ration key must be a JSON object with "ClientID" and "SlotID" strings. On a
			// parse error it is only logged, and the request goes on with whatever ids these
			// fields already hold.
			JSONObject jsonObject = new JSONObject(getRation().key);
			clientId = jsonObject.getString("ClientID");
			slotId = jsonObject.getString("SlotID");
		} catch (Exception e) {
			L.e("AdsMOGO SDK", "get Umeng key error", e);
		}
		adView = new AdView(activity);
		String packageName = GetUserInfo.getPackageName(activity);
		try {
			// Looks up the host app's generated R$drawable class by package name. If the class or
			// the uyun_banner_bg field is missing, the exception is logged and the SDK's own
			// banner background stays.
			Class<?> rClass = Class.forName(packageName + ".R$drawable");
			if (rClass != null) {
				Field field = rClass.getDeclaredField("uyun_banner_bg");
				int id = field.getInt(null);
				if (id > 0) {
					adView.setBannerResource(id);
				}
			}
		} catch (Exception e) {
			L.e("AdsMOGO SDK", "get Umeng drawable error", e);
		}
		
		// The ids are passed and the listener registered before the view is added to the layout.
		adView.a(clientId, slotId);
		adView.setUmengAdListener(this);
		RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		relativeLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT,
				RelativeLayout.TRUE);
		adsMogoLayout.addView(adView, relativeLayoutParams);
	}
	
	@Override
	public void onRequestFail(AdView adView) {
		L.e("AdsMOGO SDK", "Umeng Fail");
		sendResult(false, adView);
	}
	
	@Override
	public void onRequestSuccess(AdView adView) {
		L.d("AdsMOGO SDK", "Umeng success");
		sendResult(true, adView);
	}
	
	@Override
	public void requestTimeOut() {
		L.e("AdsMOGO SDK", "Umeng time out");
		sendResult(false, adView);
	}
}
