package com.ixrilix.android.ads.banner;

import static net.bradavo.show.WallTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.ixrilix.android.ads.AdConfig;
import com.ixrilix.android.ads.AdListener;
import com.ixrilix.android.ads.AdSettings;
import com.ixrilix.android.ads.GifMaterial;
import com.ixrilix.android.ads.FullScreenAd;
import com.ixrilix.android.ads.GifMovieShadow;
import com.ixrilix.android.ads.views.AdView;
import com.ixrilix.android.ads.views.ContentView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.StandInServer;

/** The banner's jobs on the stand-in ad server, each answer a file in stubs/server/adserver.example. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GifMovieShadow.class)
public class BannerControllerTest {
	/**
	 * A concurrent list, so the listener can record calls while waitFor reads it from the test
	 * thread.
	 */
	private final List<String> heard = new CopyOnWriteArrayList<String>();
	private Activity activity;
	private AdView view;
	/**
	 * Read by load only when it first builds the banner, so it must be set before the first load.
	 */
	private boolean autoRefresh;
	/**
	 * What the proxy answers to boolean listener methods, such as the SMS callback.
	 */
	private boolean smsHandled;

	@Before
	public void setUp() throws Exception {
		StandInServer.start();
		// Cleared so that sent() counts only this test's requests.
		StandInServer.requests.clear();
		AdSettings.fixedRefresh = true;
		AdSettings.refreshInterval = AdSettings.noRefresh;
		FullScreenAd.setListener((AdListener) Proxy.newProxyInstance(AdListener.class.getClassLoader(), new Class<?>[] {AdListener.class},
				(proxy, method, args) -> {
					heard.add(method.getName());
					// Boolean methods get smsHandled; every other method gets null.
					return method.getReturnType() == boolean.class ? smsHandled : null;
				}));
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		// Null when the test never loaded an ad.
		if (BannerController.instance != null) {
			BannerController.instance.stopLoop();
			BannerController.setInstance(null);
		}
		FullScreenAd.setListener(null);
		AdConfig.adServerUrl = null;
		AdConfig.imageDir = null;
		AdSettings.fixedRefresh = false;
		AdSettings.refreshInterval = AdSettings.defaultRefresh;
	}

	/** Loads the answer (null: the SDK's default ad server) into a banner of 400 x 100 px, made with {@link #autoRefresh}. */
	private void load(String answer) {
		// Null leaves the SDK's default server URL in place.
		AdConfig.adServerUrl = answer == null ? null : "http://adserver.example/" + answer;
		// The banner is built once per test, so repeated loads reuse it and its controller.
		if (view == null) {
			view = new AdView(activity, "space-1", autoRefresh, false);
			activity.setContentView(view, new ViewGroup.LayoutParams(400, 100));
		}
		// Cleared so the wait below sees only this load's outcome.
		heard.clear();
		view.loadAd();
		waitFor(() -> heard.contains("onReceiveAd") || heard.contains("onRefreshAd")
				|| heard.contains("onFailedToReceiveAd"));
	}

	private static long sent(String regex) {
		// Copied first, so requests logged by server threads during the count do not disturb
		// iteration.
		return new ArrayList<String>(StandInServer.requests).stream().filter(r -> r.matches(regex)).count();
	}

	private ContentView content() {
		// Child 0 shows text, image or GIF ads; an HTML5 ad adds a WebView as child 1.
		return (ContentView) view.getChildAt(0);
	}

	private Intent tap(float x, float y) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
		// Null when the tap started no activity.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void textAdShowsSendsItsImpressionAndRefreshesAfterTheInterval() throws Exception {
		// a banner that keeps its first ad, then one that refreshes: the answer's 1 s interval holds
		new AdView(activity, "space-1", false, false);
		autoRefresh = true;
		load("refresh.htm");
		assertEquals("找卧底：今晚一起玩", content().getContentDescription());
		// The impression goes both to the ad server (event 2) and to the answer's tracking URL.
		waitFor(() -> sent("GET adserver\\.example/t\\.htm\\?e=2,0,0,0&sid=space-1&ts=\\d+") > 0
				&& sent("GET track\\.example/imp\\?ts=\\d+") > 0);
		waitFor(() -> heard.contains("onRefreshAd"));
		// Two posts: the first load and one refresh.
		assertEquals(2, sent("POST adserver\\.example/refresh\\.htm"));
	}

	@Test
	public void imageAdShowsTheImage() throws Exception {
		load("png.htm");
		Bitmap shown = ((BitmapDrawable) content().getDrawable()).getBitmap();
		// The 320 x 50 image is kept at its own pixel size.
		assertEquals(320, shown.getWidth());
		assertEquals(50, shown.getHeight());
	}

	@Test
	public void gifAdShowsTheGif() throws Exception {
		load("gif.htm");
		// The width comes from the GIF header, read by GifMovieShadow.
		assertEquals(320, ((GifMaterial) content().getDrawable()).getWidth());
	}

	@Test
	public void html5AdShowsThePageAndSendsItsImpressionOnceItHasLoaded() throws Exception {
		load("html5.htm");
		WebView page = (WebView) view.getChildAt(1);
		assertEquals("http://adserver.example/m/banner.html", shadowOf(page).getLastLoadedUrl());
		// The test calls the client's onPageFinished itself; only then is the single impression
		// sent.
		shadowOf(page).getWebViewClient().onPageFinished(page, "http://adserver.example/m/banner.html");
		waitFor(() -> sent("GET adserver\\.example/t\\.htm\\?e=2,0,0,0&sid=space-1&ts=\\d+") == 1);
	}

	@Test
	public void touchOpensTheClickUrlAndSendsTheClickTracks() throws Exception {
		load(null);
		// The centre of the 400 x 100 banner, away from any hotspot.
		Intent opened = tap(200, 50);
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("http://adserver.example/landing.htm", opened.getDataString());
		assertTrue(heard.contains("onClickBanner"));
		waitFor(() -> sent("GET track\\.example/clk\\?ts=\\d+") == 1);
	}

	@Test
	public void touchOnTheHotspotDoesItsAction() throws Exception {
		load("png.htm");
		// In the PNG answer, the hotspot opens an APK, sends event 200 to the ad server and calls
		// its own tracking URL.
		Intent download = tap(300, 50);
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals("http://adserver.example/app.apk", download.getDataString());
		waitFor(() -> sent("GET adserver\\.example/t\\.htm\\?e=200,0,0,0&sid=space-1&ts=\\d+") == 1
				&& sent("GET track\\.example/btn\\?ts=\\d+") == 1);
		load("gif.htm");
		// In the GIF answer, the hotspot dials a number.
		Intent call = tap(300, 50);
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		assertEquals("tel:10086", call.getDataString());
		load("sms.htm");
		Intent sms = tap(300, 50);
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:10086", sms.getDataString());
		assertEquals("SPY", sms.getStringExtra("sms_body"));
		assertTrue(heard.contains("OnRecvSms"));
	}

	@Test
	public void smsThatTheListenerHandledIsNotSentAgain() throws Exception {
		smsHandled = true;
		load("sms.htm");
		// The listener returned true, so no SMS activity is started.
		assertEquals(null, tap(300, 50));
		assertTrue(heard.contains("OnRecvSms"));
	}

	@Test
	public void closedControllerLoadsNoMoreAds() throws Exception {
		load(null);
		BannerController closed = BannerController.instance;
		closed.close();
		// A closed controller sends no further ad request, even after the 500 ms wait.
		view.loadAd();
		Thread.sleep(500);
		closed.stopLoop();
		assertEquals(1, sent("POST adserver\\.example/a\\.htm"));
	}

	@Test
	public void failingAdServerIsHeardAsFailedToReceive() throws Exception {
		load("missing.htm");
		// Only the failure callback is heard, and nothing else.
		assertEquals(List.of("onFailedToReceiveAd"), heard);
	}

	@Test
	public void hotspotLiesOnTheImageScaledToFitAndCentred() throws Exception {
		// The 320 x 50 image shows as 400 x 63 from y = 19; its right half is the download button.
		load("png.htm");
		RectF shown = new RectF(content().getDrawable().getBounds());
		content().getImageMatrix().mapRect(shown);
		// Scale is 400 / 320 = 1.25, so the height is 62.5 and the top is (100 - 62.5) / 2 =
		// 18.75.
		assertEquals(18.75f, shown.top, 0.01f);
		assertEquals(400f, shown.width(), 0.01f);
		// y = 15 is above the image; (150, 50) is in the left half; (300, 25) is inside the right
		// half; y = 85 is below the bottom at 81.25.
		assertEquals("http://adserver.example/landing.htm", tap(300, 15).getDataString());
		assertEquals("http://adserver.example/landing.htm", tap(150, 50).getDataString());
		assertEquals("http://adserver.example/app.apk", tap(300, 25).getDataString());
		assertEquals("http://adserver.example/landing.htm", tap(300, 85).getDataString());
	}

	@Test
	public void imageIsDownloadedOnceAndAnExpiredCopyIsDropped() throws Exception {
		AdConfig.imageDir = activity.getCacheDir().getPath();
		// A cached copy whose name starts with an old time stamp.
		File expired = new File(AdConfig.imageDir, "20000101000000bnImg.tmp");
		new FileOutputStream(expired).close();
		try (OutputStreamWriter list = new OutputStreamWriter(activity.openFileOutput("ixrilixBNImgs.fc", 0))) {
			// The cache list maps an image URL to a file, separated by "|||".
			list.write("http://adserver.example/m/banner.png|||" + expired.getAbsolutePath() + "\n");
		}
		load("png.htm");
		// The first load drops the expired copy.
		assertFalse(expired.exists());
		load("png.htm");
		load("png.htm");
		// Three loads cause one download: later loads use the cached file.
		assertEquals(1, sent("GET adserver\\.example/m/banner\\.png"));
	}
}
