/*
 * Drives the two mediation adapters, IxriLixAdapter and UmengAdapter, through AdsMogoLayout.run
 * against StandInServer, checking the strings each appends to layout.results and what it adds to
 * the layout or shows. setUp starts the server and sets static fields on AdConfig and AdSettings
 * before the activity and layout are built. tearDown stops and removes any
 * BannerController.instance and puts the AdSettings statics back, because statics outlive a single
 * test in the same process. Most tests attach the layout to the activity first and then poll with
 * waitFor until a result arrives.
 */
package com.adsmogo.adapters.sdk;

import static net.bradavo.show.WallTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.adsmogo.adapters.AdsMogoAdapter;
import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.model.obj.Ration;
import com.i428.findthespy.R;
import com.ixrilix.android.ads.AdConfig;
import com.ixrilix.android.ads.AdSettings;
import com.ixrilix.android.ads.banner.BannerController;
import com.ixrilix.android.ads.views.AdView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

import standin.StandInServer;

/** The two mediation adapters in the stand-in layout, on the stand-in ad servers. */
@RunWith(RobolectricTestRunner.class)
public class AdaptersTest {
	/**
	 * Ration key for UmengAdapter, a JSON object with a client id and a slot id, shared by both
	 * Umeng tests.
	 */
	private static final String UMENG_KEY = "{\"ClientID\":\"demo\",\"SlotID\":\"1\"}";
	private Activity activity;
	private AdsMogoLayout layout;

	@Before
	public void setUp() throws Exception {
		StandInServer.start();
		AdConfig.adServerUrl = null;
		// Both statics are process-wide; tearDown resets them to false and
		// AdSettings.defaultRefresh.
		AdSettings.fixedRefresh = true;
		AdSettings.refreshInterval = AdSettings.noRefresh;
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		layout = new AdsMogoLayout(activity);
	}

	@After
	public void tearDown() {
		// Only an installed controller is stopped, and its loop is stopped before the instance is
		// cleared.
		if (BannerController.instance != null) {
			BannerController.instance.stopLoop();
			BannerController.setInstance(null);
		}
		AdSettings.fixedRefresh = false;
		AdSettings.refreshInterval = AdSettings.defaultRefresh;
	}

	/**
	 * Only the key is set; every other Ration field keeps its default.
	 */
	private static Ration ration(String key) {
		Ration ration = new Ration();
		ration.key = key;
		return ration;
	}

	@Test
	public void ixrilixAddsItsBannerAndReportsSuccess() throws Exception {
		// Attached before run: as the timeout test notes, the Umeng view's answer waits until the
		// view is on screen.
		activity.setContentView(layout);
		layout.run(new IxriLixAdapter(layout, ration("space-1")));
		waitFor(() -> !layout.results.isEmpty());
		assertEquals(List.of("success 21"), layout.results);
		assertTrue(layout.getChildAt(0) instanceof AdView);
	}

	@Test
	public void ixrilixFullScreenShowsTheAdAndReportsSuccess() throws Exception {
		activity.setContentView(layout);
		// With adType 128 the adapter shows a dialog rather than adding a child view, as the
		// assertion below checks.
		layout.configCenter.adType = 128;
		layout.run(new IxriLixAdapter(layout, ration("full-1")));
		waitFor(() -> !layout.results.isEmpty());
		assertEquals(List.of("success 21"), layout.results);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void ixrilixVideoFailureAfterTheFullScreenPathReportsTheFailure() throws Exception {
		layout.configCenter.adType = 128;
		IxriLixAdapter adapter = new IxriLixAdapter(layout, ration("full-1"));
		layout.run(adapter);
		adapter.onFailedToReceiveVideoAd();
		assertEquals(List.of("fail"), layout.results);
	}

	@Test
	public void umengAddsItsViewAndReportsSuccess() throws Exception {
		activity.setContentView(layout);
		layout.run(new UmengAdapter(layout, ration(UMENG_KEY)));
		waitFor(() -> !layout.results.isEmpty());
		assertEquals(List.of("success 55"), layout.results);
		com.umengAd.android.AdView umeng = (com.umengAd.android.AdView) layout.getChildAt(0);
		// getCreatedFromResId checks that the background was built from the uyun_banner_bg
		// drawable resource.
		assertEquals(R.drawable.uyun_banner_bg, shadowOf(umeng.getBackground()).getCreatedFromResId());
	}

	@Test
	public void adaptersWithNoAnswerInTimeReportTheFailureOnce() throws Exception {
		// The banner's loop is suspended, and the Umeng view's answer waits until it is on screen.
		BannerController suspended = new BannerController(activity.getApplicationContext(), "space-1");
		suspended.suspend();
		BannerController.setInstance(suspended);
		layout.run(new IxriLixAdapter(layout, ration("space-1")));
		layout.run(new UmengAdapter(layout, ration(UMENG_KEY)));
		// idleFor advances the main looper's clock by exactly TIMEOUT_MILLIS, so each adapter's
		// timeout fires and adds its "fail".
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AdsMogoAdapter.TIMEOUT_MILLIS));
		assertEquals(List.of("fail", "fail"), layout.results);
		// Attaching now lets the Umeng view answer; the sleep and the second idle give a late
		// answer or a second timeout the chance to appear, and the results must still hold just
		// two fails.
		activity.setContentView(layout);
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AdsMogoAdapter.TIMEOUT_MILLIS));
		assertEquals(List.of("fail", "fail"), layout.results);
	}
}
