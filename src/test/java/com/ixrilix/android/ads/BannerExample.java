package com.ixrilix.android.ads;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.LinearLayout;

import com.adsmogo.adapters.sdk.IxriLixAdapter;
import com.adsmogo.adapters.sdk.UmengAdapter;
import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.model.obj.Ration;
import com.ixrilix.android.ads.banner.BannerController;
import com.ixrilix.android.ads.views.AdView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/**
 * The README's example, the host's part: an activity holding a banner for an ad space, and the
 * (stand-in) mediation layout running both adapters. Run it with mvn -B test -Dtest=BannerExample.
 */
@RunWith(RobolectricTestRunner.class)
public class BannerExample {

	@Test
	public void run() throws Exception {
		StandInServer.start();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		LinearLayout page = new LinearLayout(activity);
		page.setOrientation(LinearLayout.VERTICAL);
		activity.setContentView(page);

		AdView banner = new AdView(activity, "space-1", true, false);
		page.addView(banner);
		banner.loadAd();

		AdsMogoLayout mediation = new AdsMogoLayout(activity);
		page.addView(mediation);
		mediation.run(new IxriLixAdapter(mediation, ration("space-2")));
		mediation.run(new UmengAdapter(mediation, ration("{\"ClientID\":\"demo\",\"SlotID\":\"1\"}")));

		for (int i = 0; i < 200 && mediation.results.size() < 2; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		System.out.println("mediation results: " + mediation.results);
	}

	/** Not the host's part: ends the banners' request loop and drops them, for the tests that follow. */
	@After
	public void stopBanners() {
		BannerController.instance.stopLoop();
		BannerController.setInstance(null);
	}

	private static Ration ration(String key) {
		Ration ration = new Ration();
		ration.key = key;
		return ration;
	}
}
