/*
 * Exercises MogoOffer, the static entry point of the offer wall, and MogoOffersManager against
 * StandInServer, which records each request as "GET host/path?query" in StandInServer.requests and
 * serves files from StandInServer.root. Tests call init, which runs MogoOffer.init, waits for
 * MogoOffer.scheduler and then idles the main looper, so the config fetch and the point refresh it
 * posts are done before any assertion. serve replaces the served config with one written into a
 * TemporaryFolder. setUp and tearDown reset the statics MogoOffer keeps between tests:
 * offerShowed, the point and list callbacks, the server root and MainLoadCavasManager.serverID.
 */
package com.adsmogo.offers;

import static java.nio.charset.StandardCharsets.UTF_8;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.adsmogo.offers.adapters.AdwoOfferAdapter;
import com.adsmogo.offers.adapters.MogoOfferAdapter;
import com.adsmogo.offers.obj.Offer;
import com.adsmogo.offers.util.GetUserInfo;
import com.emar.escore.sdk.YjfSDK;
import com.emar.escore.sdk.show.ShowWallActivity;

import cn.momark.sdk.wall.control.activity.MomarkAppWallActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.bradavo.show.MainLoadCavasActivity;
import net.bradavo.show.MainLoadCavasManager;
import net.bradavo.show.MainLoadCavasView;
import net.bradavo.show.WallTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import standin.OfferWallScreen;
import standin.StandInServer;

/** The offer wall as a host app drives it, on the stand-in config and impression servers. */
@RunWith(RobolectricTestRunner.class)
public class MogoOfferTest {

	/**
	 * The app id given to init; it shows up in the config and impression queries and names the
	 * SharedPreferences file and key prefix of the cached config.
	 */
	private static final String KEY = "a1b2c3d4e5f60718293a4b5c6d7e8f90";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private Activity activity;

	/** The totals the point callback heard, oldest first. */
	private final List<Long> heard = new ArrayList<Long>();

	@Before
	public void setUp() throws Exception {
		StandInServer.start();
		StandInServer.root.set(new File("stubs/server"));
		StandInServer.requests.clear();
		// Granted so TelephonyManager values such as the device id and network country set by the
		// first test can be read.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		MogoOffer.offerShowed = false;
		// Each reported total is appended to heard, so tests can check the order of reports.
		MogoOffer.addPointCallBack(point -> heard.add(point));
		MogoOffer.setMogoOfferListCallback(null);
	}

	@After
	public void tearDown() throws Exception {
		MogoOffer.clear(activity);
		StandInServer.root.set(new File("stubs/server"));
		MainLoadCavasManager.serverID = 0;
	}

	/** Serves the given config in place of the stand-in data. */
	private void serve(String config) throws Exception {
		// The file's path mirrors the host and path of the config request, so once root points at
		// the folder the server answers cfg.primary.example/getinfo.ashx with it.
		File file = new File(folder.getRoot(), "cfg.primary.example/getinfo.ashx");
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), config.getBytes(UTF_8));
		StandInServer.root.set(folder.getRoot());
	}

	private static String config(String extra, String... rations) {
		// A non-empty extra must end with ", " as WEIGHTED does; passing "" gives a config with no
		// extra key at all.
		return "{" + extra + "\"rations\": [" + String.join(",", rations) + "]}";
	}

	/**
	 * offerType 1 is the mode in which showOffer opens one wall picked by weight; the list test
	 * uses 2, which shows a list instead.
	 */
	private static final String WEIGHTED = "\"extra\": {\"location_on\": 0, \"offerType\": 1}, ";

	private static String ration(String nid, int type, int weight) {
		// The key is left empty and the name is "w" followed by the nid.
		return "{\"nid\": \"" + nid + "\", \"type\": " + type + ", \"key\": \"\", \"nname\": \"w" + nid
				+ "\", \"weight\": " + weight + "}";
	}

	/** MogoOffer.init, then the init task and the point refresh it posts. */
	private void init() throws Exception {
		MogoOffer.init(activity, KEY);
		// Waiting on an empty task submitted after init lets init's queued task finish first; 20
		// seconds bounds a hang.
		MogoOffer.scheduler.submit(() -> { }).get(20, SECONDS);
		idle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for the impression pings and other requests the manager has queued. */
	private static void waitForManager() throws Exception {
		// Same drain as in init, on the manager's own scheduler, where the impression pings and
		// config retries run.
		MogoOffer.mogoOffersManager.scheduler.submit(() -> { }).get(20, SECONDS);
	}

	private Intent nextWall() {
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Completes one offer on the wall screen the intent opens. */
	private static void earnOn(Intent wall) throws Exception {
		// Class.forName with asSubclass turns the intent's component name into a buildable
		// Activity class, and the intent is passed so the screen gets its extras.
		Activity screen = Robolectric.buildActivity(Class.forName(wall.getComponent().getClassName())
				.asSubclass(Activity.class), wall).setup().get();
		screen.findViewById(android.R.id.button1).performClick();
	}

	private static boolean requested(String request) {
		// The list is read under its own lock; startsWith lets a test match a prefix and ignore
		// trailing query values such as the uuid.
		synchronized (StandInServer.requests) {
			return StandInServer.requests.stream().anyMatch(r -> r.startsWith(request));
		}
	}

	@Test
	public void initFetchesAndKeepsTheConfigForTheSimCountryThenRefreshesPoints() throws Exception {
		TelephonyManager phone = activity.getSystemService(TelephonyManager.class);
		shadowOf(phone).setDeviceId("866000000000001");
		shadowOf(phone).setNetworkCountryIso("CN");

		init();

		// The country is the network country from TelephonyManager, in lower case.
		assertTrue(requested("GET cfg.primary.example/getinfo.ashx?appid=" + KEY
				+ "&appver=104&adtype=512&client=2&country=cn"));
		// 13 is the number of rations in the default config under stubs/server.
		assertEquals(13, MogoOffersManager.offersList.size());
		// The cache key joins KEY, the country, the adtype and "offer_config", which is what a
		// later init falls back on.
		assertTrue(activity.getSharedPreferences(KEY, Context.MODE_PRIVATE)
				.getString(KEY + "cn512offer_config", "").contains("\"rations\""));
		// The refresh asked the walls: each one's first total is a baseline.
		SharedPreferences baselines = activity.getSharedPreferences("platform_tmp_score", 0);
		for (int type : new int[] {265, 258, 263, 261, 266, 269}) {
			assertTrue("baseline of " + type, baselines.getBoolean("Init" + type, false));
		}
		// A first total is only stored as a baseline and credits nothing, so the one report is 0.
		assertEquals(Arrays.asList(0L), heard);
	}

	@Test
	public void showOfferOpensAWallChosenByWeightAndCountsAnImpression() throws Exception {
		// Weight 0 on the first ration leaves the type 266 wall as the only pick; its screen is
		// MomarkAppWallActivity.
		serve(config(WEIGHTED, ration("1", 263, 0), ration("2", 266, 100)));
		init();

		MogoOffer.showOffer(activity);
		waitForManager();

		assertEquals(MomarkAppWallActivity.class.getName(), nextWall().getComponent().getClassName());
		// The impression query names the chosen wall's nid and type; matching stops at uuid=
		// because its value varies.
		assertTrue(requested("GET imp.primary.example/exmet.ashx?appid=" + KEY + "&nid=2&type=266&uuid="));
	}

	@Test
	public void listModeShowsOneEntryPerWallAndTheChosenEntryOpensThatWall() throws Exception {
		serve(config("\"extra\": {\"location_on\": 0, \"offerType\": 2}, ",
				ration("1", 263, 50), ration("2", 266, 30), ration("3", 261, 20)));
		init();

		MogoOffer.showOffer(activity);
		// In list mode showOffer raises an AlertDialog with one row per ration, in config order.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView list = (ListView) shadowOf(dialog).getView();
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("入口二", ((TextView) list.getAdapter().getView(1, null, list)).getText().toString());
		// Clicking row 1 closes the dialog and opens the second ration's wall, type 266,
		// regardless of the weights.
		list.performItemClick(null, 1, 1);
		waitForManager();

		assertFalse(dialog.isShowing());
		assertEquals(MomarkAppWallActivity.class.getName(), nextWall().getComponent().getClassName());
		assertTrue(requested("GET imp.primary.example/exmet.ashx?appid=" + KEY + "&nid=2&type=266"));

		// An app's own list gets the labels instead.
		List<String> labels = new ArrayList<String>();
		// With a list callback set, showOffer hands it the labels and the assertion below finds
		// all three in order.
		MogoOffer.setMogoOfferListCallback((context, title, offerList) -> labels.addAll(Arrays.asList(offerList)));
		// The first showOffer left the flag set; it is cleared so the second call runs.
		MogoOffer.offerShowed = false;
		MogoOffer.showOffer(activity);
		assertEquals(Arrays.asList("入口一", "入口二", "入口三"), labels);
	}

	@Test
	public void refreshCreditsEachRiseOfAWallAfterItsBaselineButNoDrop() throws Exception {
		// Put on the wall before init, so the first refresh stores 30 as the baseline and the
		// local total starts at 0.
		OfferWallScreen.award("Yijifen", 30);
		serve(config(WEIGHTED, ration("1", 269, 100)));
		init();
		assertEquals(0, MogoOffer.getPoints(activity));

		for (int round = 1; round <= 2; round++) {
			// Index 0 is the only ration, type 269, whose screen is ShowWallActivity.
			MogoOffer.showSingleOffer(activity, 0);
			Intent wall = nextWall();
			assertEquals(ShowWallActivity.class.getName(), wall.getComponent().getClassName());
			earnOn(wall);
			MogoOffer.RefreshPoints(activity);
			idle();
			// Each round lifts the wall's total by OFFER_POINTS over the last value seen and only
			// that rise is credited: after round 2 the wall holds 30 + 2 × OFFER_POINTS but the
			// local total is 2 × OFFER_POINTS.
			assertEquals(round * OfferWallScreen.OFFER_POINTS, MogoOffer.getPoints(activity));
			assertEquals(Long.valueOf(round * OfferWallScreen.OFFER_POINTS), heard.get(heard.size() - 1));
		}

		// Spending on the wall lowers its total, and the refresh deducts nothing for the drop.
		OfferWallScreen.spend("Yijifen", 5);
		MogoOffer.RefreshPoints(activity);
		idle();
		assertEquals(2 * OfferWallScreen.OFFER_POINTS, MogoOffer.getPoints(activity));
	}

	@Test
	public void localPointsAreAddedAndSpentButNeverBelowZero() throws Exception {
		serve(config(WEIGHTED, ration("1", 263, 100)));
		init();

		MogoOffer.addPoints(activity, 10);
		// A spend larger than the balance is refused and leaves all 10 points.
		assertFalse(MogoOffer.spendPoints(activity, 15));
		assertEquals(10, MogoOffer.getPoints(activity));
		assertTrue(MogoOffer.spendPoints(activity, 4));
		assertEquals(6, MogoOffer.getPoints(activity));
		idle();
		// The list starts with init's 0 and ends with the 6 left after the spend of 4.
		assertEquals(Arrays.asList(0L, 10L, 10L, 6L), heard);
	}

	@Test
	public void initFallsBackToTheCachedConfigWhenTheServerFails() throws Exception {
		serve(config(WEIGHTED, ration("1", 263, 60), ration("2", 266, 40)));
		init();
		// clear drops the in-memory offers, but the cached config stays in SharedPreferences for
		// the next init.
		MogoOffer.clear(activity);
		// An empty folder as root makes every config request fail.
		StandInServer.root.set(folder.newFolder("down"));
		StandInServer.requests.clear();

		init();

		assertTrue(requested("GET cfg.primary.example/getinfo.ashx"));
		// The two rations come from the cache written by the first init.
		assertEquals(2, MogoOffersManager.offersList.size());
		// Each failed retry queues the next one on the manager: let them run out.
		for (int retry = 0; retry < MogoOffersManager.URL_COUNT; retry++) {
			waitForManager();
		}
		// URL_INDEX stops at URL_COUNT once every host has failed.
		assertEquals(MogoOffersManager.URL_COUNT, MogoOffersManager.URL_INDEX);

		// The next init starts over, at the first host and the cache.
		init();
		// init resets the host index and reads the cache again, and its retries are drained so
		// none outlive the test.
		assertEquals(2, MogoOffersManager.offersList.size());
		for (int retry = 0; retry < MogoOffersManager.URL_COUNT; retry++) {
			waitForManager();
		}
	}

	@Test
	public void aFailedConfigRequestIsRetriedOnTheOtherHosts() throws Exception {
		// With nothing to serve, the first host fails and the request is made again on each other
		// host.
		StandInServer.root.set(folder.newFolder("down"));
		init();
		for (String host : new String[] {"secondary", "tertiary", "quaternary"}) {
			assertTrue(host, requested("GET cfg." + host + ".example/getinfo.ashx?appid=" + KEY));
		}
	}

	@Test
	public void clearEmptiesTheOffersAndStateAndFinishesTheYijifenWall() throws Exception {
		serve(config(WEIGHTED, ration("1", 263, 50), ration("2", 269, 50)));
		init();

		MogoOffer.clear(activity);

		// clear leaves offersList null rather than empty, blanks countryCode and empties
		// offertempConfig.
		assertNull(MogoOffersManager.offersList);
		assertEquals("", MogoOffer.countryCode);
		assertTrue(MogoOffersManager.offertempConfig.isEmpty());
		// With a type 269 ration loaded, clear writes a "closed" entry to the YjfSDK.SESSION
		// preferences.
		assertTrue(activity.getSharedPreferences(YjfSDK.SESSION, 0).contains("closed"));
	}

	@Test
	public void refreshAfterClearReportsTheLocalPoints() {
		MogoOffer.clear(activity);
		// With no offers left, the refresh still reports the local total, here 0.
		MogoOffer.RefreshPoints(activity);
		idle();
		assertEquals(Arrays.asList(0L), heard);
	}

	@Test
	public void appDriverAsksForPointsInAnAppWithoutMetaData() {
		// metaData is set to null in the package info, and the type 264 adapter's getPoints still
		// returns 0.
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
				.applicationInfo.metaData = null;
		Offer wall = new Offer();
		wall.type = 264;
		assertEquals(0, MogoOfferAdapter.getAdapter(activity, wall).getPoints(activity, 1));
	}

	@Test
	public void withoutASimOperatorTheOperatorsAreZeros() {
		shadowOf(activity.getSystemService(TelephonyManager.class)).setSimOperator(null);
		// With a null SIM operator getOperators gives five zeros.
		assertEquals("00000", GetUserInfo.getOperators(activity));
	}

	@Test
	public void memoryInfoIsNullWhenTheCatCommandGivesNothing() {
		// No /system/bin here: run gives "".
		assertNull(GetUserInfo.getMemoryInfo(activity));
	}

	@Test
	public void theLmmobWallShowsAgainOnTheSameAdapter() {
		Offer wall = new Offer();
		wall.type = 262;
		MogoOfferAdapter lmmob = MogoOfferAdapter.getAdapter(activity, wall);
		// The same adapter is shown twice; after the first dialog is dismissed the second show
		// must raise a dialog that is showing.
		lmmob.showOffer(activity);
		ShadowDialog.getLatestDialog().dismiss();
		lmmob.showOffer(activity);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void theAppWallSpendsFromItsCurrentScore() throws Exception {
		init(); // the refresh read the app wall's score: 0
		MainLoadCavasManager.plusScore(activity, 50);
		Offer wall = new Offer();
		wall.type = 270;
		// The type 270 adapter spends from MainLoadCavasManager's score: 50 - 20 = 30.
		MogoOfferAdapter.getAdapter(activity, wall).spendPoints(activity, 20);
		assertEquals(30, MainLoadCavasManager.getScore(activity));
	}

	@Test
	@Config(qualifiers = "fr-rFR")
	public void withoutASimTheCountryComesFromTheLocale() throws Exception {
		// No SIM country is set, so the fr-rFR qualifier makes the request carry country=fr.
		init();
		assertTrue(requested("GET cfg.primary.example/getinfo.ashx?appid=" + KEY
				+ "&appver=104&adtype=512&client=2&country=fr"));
	}

	@Test
	public void theAppWallsOwnWallsOpenItOnTheirServersAndTheYijifenWallReportsItsPoints() throws Exception {
		WallTestSupport.giveTheNetworkATypeName(activity);
		init();
		// The stand-in config's last three walls: 270, 267 and -1.
		String[] lists = {"wall.primary.example/wall/applist", "appuu.cn/appwallif/applist",
				"general.yijifen.example/wall/list"};
		for (int i = 0; i < lists.length; i++) {
			// Indexes 10, 11 and 12 are the last three of the default config's 13 rations.
			MogoOffer.showSingleOffer(activity, 10 + i);
			Intent intent = nextWall();
			assertEquals(MainLoadCavasActivity.class.getName(), intent.getComponent().getClassName());
			// Cleared so the list request found below comes from this wall screen.
			StandInServer.requests.clear();
			Activity wall = Robolectric.buildActivity(MainLoadCavasActivity.class, intent).setup().get();
			ListView list = ((MainLoadCavasView) ((ViewGroup) wall.findViewById(android.R.id.content))
					.getChildAt(0)).listView;
			// The list has loaded once it holds more rows than it has footer views.
			WallTestSupport.waitFor(() -> list.getCount() > list.getFooterViewsCount());
			assertTrue(lists[i], requested("GET " + lists[i]));
		}
		// init's refresh asked the Yijifen general server: its 120 points are the wall's baseline.
		SharedPreferences baselines = activity.getSharedPreferences("platform_tmp_score", 0);
		// Polled, since the test only knows the baseline for wall -1 reaches 120 at some point
		// after init.
		WallTestSupport.waitFor(() -> baselines.getInt("-1", 0) == 120);
	}

	@Test
	public void weightedChoiceFollowsTheWeightsAndLeavesTheRestToTheLastWall() throws Exception {
		// Built without init; only getRandomOffer is used.
		MogoOffersManager manager = new MogoOffersManager(activity, KEY);
		// Weights 25, 0 and 25 leave 50 of the 100 to the last wall: 25%, never, 75%.
		Offer[] walls = new Offer[3];
		for (int i = 0; i < walls.length; i++) {
			walls[i] = new Offer();
			walls[i].weight = i == 1 ? 0 : 25;
		}
		// offersList is static, so setting it feeds getRandomOffer without any config.
		MogoOffersManager.offersList = new ArrayList<Offer>(Arrays.asList(walls));
		int[] picks = new int[walls.length];
		for (int draw = 0; draw < 2000; draw++) {
			// indexOf turns each pick back into its slot so picks counts draws per wall.
			picks[Arrays.asList(walls).indexOf(manager.getRandomOffer())]++;
		}
		assertEquals(0, picks[1]);
		// 500 expected; 150 is nearly 8 standard deviations, so a fair draw never misses it.
		assertEquals(500, picks[0], 150);
		assertEquals(1500, picks[2], 150);
	}

	@Test
	public void rationsAreParsedUpToAMalformedOneAndNotAtAllWithoutExtra() throws Exception {
		// The first ration's nid is a number and is read as the string "7"; the third lacks key,
		// nname and weight, so parsing stops there and the fourth is never read.
		serve("{\"extra\": {\"location_on\": 0}, \"rations\": [{\"nid\": 7, \"type\": 263, \"key\": \"k\","
				+ " \"nname\": \"Adwo\", \"weight\": 60}, " + ration("b", 266, 40)
				+ ", {\"nid\": \"c\", \"type\": 261}, " + ration("d", 265, 0) + "]}");
		init();

		assertEquals(2, MogoOffersManager.offersList.size());
		Offer first = (Offer) MogoOffersManager.offersList.get(0);
		assertEquals("7", first.nid);
		assertEquals(263, first.type);
		assertEquals("k", first.key);
		assertEquals("Adwo", first.name);
		assertEquals(60, first.weight, 0);
		// extra has no offerType here, yet the parsed value is 1.
		assertEquals(1, MogoOffer.mogoOffersManager.extra.offerType);

		MogoOffer.clear(activity);
		// A config without extra yields an empty offers list, not a null one.
		serve(config("", ration("1", 263, 100)));
		init();
		assertEquals(0, MogoOffersManager.offersList.size());
	}

	@Test
	public void unknownRationTypesGetNoAdapter() {
		// None of these types maps to an adapter, while 263 maps to AdwoOfferAdapter.
		for (int type : new int[] {268, 224, 234, 247}) {
			Offer offer = new Offer();
			offer.type = type;
			assertNull("type " + type, MogoOfferAdapter.getAdapter(activity, offer));
		}
		Offer adwo = new Offer();
		adwo.type = 263;
		assertTrue(MogoOfferAdapter.getAdapter(activity, adwo) instanceof AdwoOfferAdapter);
	}
}
