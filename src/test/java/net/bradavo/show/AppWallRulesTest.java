/*
 * Tests of the rules the wall's jobs rest on. Installed apps are dropped from the list, and a
 * reward is credited once. A download left half done resumes from its temp file. A POST with no
 * body returns the server's answer. Two other walls are chosen through
 * MainLoadCavasManager.serverID: 4 reads points and details from its own list, and 2 shows rewards
 * by price.
 */
package net.bradavo.show;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;

import net.bradavo.show.obj.Apps;
import net.bradavo.show.util.AdsMogoNetWorkHelper;

import org.junit.Test;
import org.robolectric.Robolectric;

import standin.StandInServer;

/** The rules the jobs rest on. */
public class AppWallRulesTest extends WallTestSupport {

	@Test
	public void installedAppsAreLeftOut() {
		// The host is told NOTES is installed before the wall opens.
		install(NOTES);
		MainLoadCavasActivity wall = openWall();
		assertEquals(WEATHER, item(wall, 0).pkName);
		for (int i = 0; i < wall.appList.size(); i++) {
			assertFalse(NOTES.equals(((Apps) wall.appList.get(i)).pkName));
		}
		// Of the five apps the server lists, four remain, because the installed one is left out.
		assertEquals(4, wall.appList.size());
	}

	@Test
	public void aRewardIsCreditedOnceWhenTheActionIsReached() {
		Apps weather = new Apps();
		weather.pkName = WEATHER;
		weather.action = 2;
		weather.score = 20;
		ScoreManager scores = new ScoreManager(app);
		// A reward of 20 is credited only when the reported step equals the app's action 2. Step 1
		// comes too early. Step 3 and a second report of step 2 find it already credited.
		assertFalse(scores.checkPlusScore(weather, 1));
		assertTrue(scores.checkPlusScore(weather, 2));
		assertFalse(scores.checkPlusScore(weather, 3));
		// A fresh ScoreManager also refuses, so the record of the credit is stored outside the
		// instance.
		assertFalse(new ScoreManager(app).checkPlusScore(weather, 2));
		assertEquals(20, scores.getScore());
	}

	@Test
	public void aPartialDownloadLeftEarlierResumesWhereItStopped() throws Exception {
		// The served copy differs in its first half: only a resumed download ends up whole.
		Path root = folder.newFolder("resume").toPath();
		// The served files follow the layout of host folder, then path.
		Path served = root.resolve("wall.primary.example/apk/" + NOTES + ".apk");
		Files.createDirectories(served.getParent());
		// The list file is copied in too, so the wall still finds its apps under this new root.
		Files.copy(new File(APKS.getParentFile(), "wall/applist").toPath(),
				Files.createDirectories(root.resolve("wall.primary.example/wall")).resolve("applist"));
		byte[] apk = Files.readAllBytes(new File(APKS, NOTES + ".apk").toPath());
		int half = apk.length / 2;
		byte[] changed = apk.clone();
		Arrays.fill(changed, 0, half, (byte) 0);
		Files.write(served, changed);
		StandInServer.root.set(root.toFile());

		// The wall keeps a partial download under this path, in a .apk.tmp file that carries the
		// package name.
		File tmp = new File(Environment.getExternalStorageDirectory(), "Mogo/Offer/Cache//" + app.getPackageName() + "/" + NOTES + ".apk.tmp");
		tmp.getParentFile().mkdirs();
		// The temp file holds the true APK, so its first half is correct. Only the bytes after
		// half are taken from the server, and those match the original.
		Files.copy(new File(APKS, NOTES + ".apk").toPath(), tmp.toPath(), StandardCopyOption.REPLACE_EXISTING);
		String url = "http://wall.primary.example/apk/" + NOTES + ".apk";
		// The wall database records a download of the URL that has reached half of apk.length. The
		// row shows this as 50.0%.
		new DownloadDao(app).saveInfos(Arrays.asList(new DownloadInfo(0, 0, apk.length - 1, half, apk.length, url)));

		MainLoadCavasActivity wall = openWall();
		Apps notes = item(wall, 0);
		// Status 2 goes with the visible progress of the partial download.
		assertEquals(2, notes.status);
		MainLoadCavasItemView row = row(wall, 0);
		assertEquals(View.VISIBLE, row.progress.getVisibility());
		assertEquals("50.0% 已下载", row.progressText.getText().toString());

		row.actionBtn.performClick();
		// Status 3 marks the finished download, and the installer intent is started.
		waitFor(() -> notes.status == 3);
		Intent installer = shadowOf(wall).getNextStartedActivity();
		// The installed file equals the original byte for byte. A restart from zero would have
		// brought in the zeroed first half.
		assertArrayEquals(apk, Files.readAllBytes(new File(installer.getData().getPath()).toPath()));
		// Once finished, the temp file is no longer there.
		assertFalse(tmp.exists());
	}

	@Test
	public void aPostWithNoContentGetsTheServersAnswer() {
		// The answer comes back as the raw body, including its trailing newline.
		assertEquals("{\"code\": 0}\n", new AdsMogoNetWorkHelper().getContentByPostType("http://wall.primary.example/wall/trace"));
	}

	@Test
	public void theYijifenGeneralWallBringsItsDetailsAndShowsTheServersPoints() throws Exception {
		// Server ID 4 makes both the loader and the wall use the Yijifen general list. Points come
		// from the server (120), not from the local score.
		MainLoadCavasManager.serverID = 4;
		assertEquals(120, new DataLoaderForYijifenGeneral(app, null).getPoints());
		MainLoadCavasActivity wall = openWall();
		assertEquals(3, wall.adapter.getCount());
		assertEquals("120 分", wall.scoreText.getText().toString());
		// Its list request carries the key as appId, on the general host.
		assertTrue(StandInServer.requests.toString().contains("general.yijifen.example/wall/list?appId=a1b2c3d4e5f60718293a4b5c6d7e8f90"));

		row(wall, 0).main.performClick();
		MainLoadCavasDetailActivity detail = Robolectric.buildActivity(MainLoadCavasDetailActivity.class,
				shadowOf(wall).getNextStartedActivity()).setup().get();
		waitFor(() -> detail.offerDetailView.gallery.getAdapter() != null);
		assertEquals("易积分通用墙上的应用。", detail.offerDetailView.descText.getText().toString());
	}

	@Test
	public void theAduuWallScoresByPriceAndReadsTheSizeOfItsDetail() {
		// Server ID 2 selects the Aduu wall. The reward text of each row shows the points for that
		// app's action.
		MainLoadCavasManager.serverID = 2;
		MainLoadCavasActivity wall = openWall();
		assertEquals("下载送15分", row(wall, 0).scorePayText.getText().toString());
		assertEquals("下载并运行送45分", row(wall, 2).scorePayText.getText().toString());

		row(wall, 0).main.performClick();
		MainLoadCavasDetailActivity detail = Robolectric.buildActivity(MainLoadCavasDetailActivity.class,
				shadowOf(wall).getNextStartedActivity()).setup().get();
		waitFor(() -> detail.offerDetailView.gallery.getAdapter() != null);
		// The size on the button is read from the Aduu detail, giving 2.0M here.
		assertEquals("点击下载 (大小:2.0M)", detail.offerDetailView.downloadBtn.textView.getText().toString());
	}
}
