/*
 * Tests the app wall's download, pause, continue and install flow, its refusals when external
 * storage is unmounted, and MonitorService's counting of an install and open with the reward it
 * credits. Wall helpers, package names and waitFor come from WallTestSupport, and server counts
 * come from StandInServer's request log. SlowServer answers one test's download on a local port,
 * holding its first ranged answer at the halfway mark so that a pause can land mid-download.
 */
package net.bradavo.show;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Message;
import android.view.View;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

import net.bradavo.show.obj.Apps;
import net.bradavo.show.util.Util;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** Jobs 4 and 5: download with pause and continue, install, counts and rewards. */
public class AppWallDownloadTest extends WallTestSupport {

	/** Serves one APK in small slices, holding the first ranged answer at half until released. */
	static class SlowServer {
		final byte[] body;
		/**
		 * Handler threads add to this list, so it is synchronized.
		 */
		final List<String> ranges = Collections.synchronizedList(new ArrayList<String>());
		/**
		 * Counted down once the first ranged answer reaches half the body.
		 */
		final CountDownLatch halfway = new CountDownLatch(1);
		/**
		 * Counted down by the test to let the held answer go on.
		 */
		final CountDownLatch release = new CountDownLatch(1);
		/**
		 * Counted down once the first ranged exchange has ended.
		 */
		final CountDownLatch firstDone = new CountDownLatch(1);
		final HttpServer server;

		SlowServer(byte[] body) throws Exception {
			this.body = body;
			// Port 0 takes a free port, which the test reads back from getAddress.
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			server.createContext("/", this::answer);
			// A pool, so the continuing request is served while another exchange may still be
			// held.
			server.setExecutor(Executors.newCachedThreadPool());
			server.start();
		}

		void answer(HttpExchange exchange) {
			String range = exchange.getRequestHeaders().getFirst("Range");
			try (OutputStream out = exchange.getResponseBody()) {
				if (range == null) {
					exchange.sendResponseHeaders(200, body.length);
					out.write(body);
					return;
				}
				ranges.add(range);
				// Takes N from "bytes=N-...", for example "bytes=0-1023" gives 0.
				int from = Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1"));
				exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (body.length - 1) + "/" + body.length);
				// 206 with the remaining length; from 0 this is the whole body.
				exchange.sendResponseHeaders(206, body.length - from);
				// Slices of 8 bytes, 5 ms apart, so progress is visible and a pause lands
				// mid-stream.
				for (int at = from; at < body.length; at += 8) {
					// Holds only until release is counted down; after that, no answer blocks.
					if (at >= body.length / 2 && release.getCount() > 0) {
						halfway.countDown();
						release.await();
					}
					out.write(body, at, Math.min(8, body.length - at));
					out.flush();
					Thread.sleep(5);
				}
			} catch (Exception e) {
				// the paused download hangs up
			} finally {
				// Only the first ranged exchange signals firstDone.
				if (range != null && ranges.size() == 1) {
					firstDone.countDown();
				}
				exchange.close();
			}
		}
	}

	@Test
	public void theRowButtonDownloadsPausesContinuesAndInstalls() throws Exception {
		byte[] apk = Files.readAllBytes(new File(APKS, NOTES + ".apk").toPath());
		SlowServer slow = new SlowServer(apk);
		MainLoadCavasActivity wall = openWall();
		Apps notes = item(wall, 0);
		notes.url = "http://localhost:" + slow.server.getAddress().getPort() + "/notes.apk";
		MainLoadCavasItemView row = row(wall, 0);

		row.actionBtn.performClick();
		// Status 1 is downloading, and the button shows pause.
		assertEquals(1, notes.status);
		assertSame(wall.pauseNormal, row.actionBtn.getBackground());
		// Waits until the download is held at half, has shown progress and the buttons are enabled
		// again.
		waitFor(() -> slow.halfway.getCount() == 0 && row.progress.getProgress() > 0 && wall.actionBtnEnable);
		assertEquals(View.VISIBLE, row.progress.getVisibility());
		assertTrue(row.progressText.getText().toString().endsWith("% 已下载"));

		row.actionBtn.performClick();
		// Status 2 is paused, and the button shows continue.
		assertEquals(2, notes.status);
		assertSame(wall.continueNormal, row.actionBtn.getBackground());
		slow.release.countDown();
		// Lets the first exchange run to its end before continuing.
		slow.firstDone.await();
		// A paused download still counts as downloading.
		assertTrue(Util.isAppDownloading(wall, notes));

		row.actionBtn.performClick();
		waitFor(() -> notes.status == 3);
		assertEquals("bytes=0-" + (apk.length - 1), slow.ranges.get(0));
		// The continuation asks from a nonzero offset to the end.
		assertTrue(slow.ranges.get(1).matches("bytes=[1-9]\\d*-" + (apk.length - 1)));
		Intent installer = shadowOf(wall).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals("application/vnd.android.package-archive", installer.getType());
		File file = new File(installer.getData().getPath());
		assertEquals(NOTES + ".apk", file.getName());
		// The saved file equals the served APK, so the two parts join correctly.
		assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
		assertSame(wall.installNormal, row.actionBtn.getBackground());
		// Action record 1, a score of 10 and a count request follow a finished download.
		assertEquals(1, new AppRecordDao(wall).getCurAct(NOTES));
		assertEquals(10, new ScoreManager(wall).getScore());
		waitFor(() -> StandInServer.requests.toString().contains("wall/count?key=a1b2c3d4e5f60718293a4b5c6d7e8f90"));
		slow.server.stop(0);
	}

	@Test
	public void monitorServiceCountsTheInstallAndOpenAndCreditsTheReward() {
		MainLoadCavasActivity wall = openWall();
		Apps weather = item(wall, 1);
		row(wall, 1).actionBtn.performClick();
		waitFor(() -> weather.status == 3);
		Intent monitor = shadowOf(wall).getNextStartedService();
		assertEquals(WEATHER, monitor.getStringExtra("package_name"));
		// The finished download only starts the monitor; no reward is credited yet.
		assertEquals(0, new ScoreManager(wall).getScore());

		install(WEATHER);
		MonitorService service = Robolectric.buildService(MonitorService.class, monitor).create().get();
		ActivityManager.RunningTaskInfo front = new ActivityManager.RunningTaskInfo();
		front.topActivity = new ComponentName(WEATHER, WEATHER + ".Main");
		// The weather package is made the front task, as though it had been opened.
		shadowOf(service.mActivityManager).setTasks(Collections.singletonList(front));
		service.onStartCommand(monitor, 0, 1);

		waitFor(() -> "20 金币".equals(wall.scoreText.getText().toString()));
		assertEquals(20, new ScoreManager(wall).getScore());
		// Record 3 after the open is seen; requests of type 2 and type 3 are sent.
		assertEquals(3, new AppRecordDao(wall).getCurAct(WEATHER));
		waitFor(() -> StandInServer.requests.toString().contains("id=m2&nwid=5&hash=a2&type=3"));
		assertTrue(StandInServer.requests.toString().contains("id=m2&nwid=5&hash=a2&type=2"));
	}

	@Test
	public void installingWithoutTheCardSaysSoAndKeepsTheButtonsWorking() {
		MainLoadCavasActivity wall = openWall();
		Apps notes = item(wall, 0);
		// Status 3 means downloaded, so a click asks to install.
		notes.status = 3;
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		row(wall, 0).actionBtn.performClick();
		assertEquals("您没有安装SD卡, 无法安装", ShadowToast.getTextOfLatestToast());
		// Without storage, the status stays 3 and the buttons stay enabled.
		assertEquals(3, notes.status);
		assertTrue(wall.actionBtnEnable);
	}

	@Test
	public void aDownloadFinishingWithoutTheCardIsOfferedAgain() {
		MainLoadCavasActivity wall = openWall();
		Apps notes = item(wall, 0);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		// Delivers the done message directly.
		wall.mHandler.handleMessage(Message.obtain(wall.mHandler, 3, notes)); // done, row 0
		// With no storage, the row drops back to status 0 and shows the download button.
		assertEquals(0, notes.status);
		assertSame(wall.downloadNormal, row(wall, 0).actionBtn.getBackground());
	}

	@Test
	public void theDetailsInstallButtonWithoutTheCardSaysSo() {
		MainLoadCavasActivity wall = openWall();
		Apps notes = item(wall, 0);
		notes.status = 3;
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		MainLoadCavasDetailActivity detail = Robolectric.buildActivity(MainLoadCavasDetailActivity.class,
				new Intent(wall, MainLoadCavasDetailActivity.class).putExtra("Apps", notes)).setup().get();
		detail.offerDetailView.downloadBtn.performClick();
		assertEquals("您没有安装SD卡, 无法安装", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theMonitorServiceRestartedWithoutAnIntentStops() {
		MonitorService service = Robolectric.buildService(MonitorService.class).create().get();
		// A null intent is what a restarted service gets; the service stops itself.
		service.onStartCommand(null, 0, 1);
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void theOpenThreadWithNothingToOpenEndsPastTheCutoff() {
		MonitorService service = Robolectric.buildService(MonitorService.class).create().get();
		ActivityManager.RunningTaskInfo front = new ActivityManager.RunningTaskInfo();
		front.topActivity = new ComponentName(WEATHER, WEATHER + ".Main");
		shadowOf(service.mActivityManager).setTasks(Collections.singletonList(front));
		// An empty map: there is nothing to open.
		service.openPackageNames = new HashMap();
		new OpenThread(service).run(); // packageTime 0: the 30 minutes are long past
		assertFalse(service.openThreadIsRuning);
	}
}
