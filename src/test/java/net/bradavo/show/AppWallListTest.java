/*
 * Robolectric tests of the offer wall as a host app opens it through MainLoadCavasManager: the
 * first page of the list, paging with the footer, the detail screen, the score and the title, a
 * city lookup without location permission, the icon cache, and a failing server with its retry.
 * Every test starts from the state that WallTestSupport resets. The wall loads on its own threads,
 * so each check first waits with waitFor, which keeps running the main looper until the posted
 * results have reached the views.
 */
package net.bradavo.show;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInServer;

/** Jobs 1, 2, 3, 6 and 7: the list, its pages, the detail screen, the score and title, errors. */
public class AppWallListTest extends WallTestSupport {

	@Test
	public void openOfferShowsTheAppsWithTheirRewardsAndTheScore() {
		// The score is credited on the host before the wall opens, and the wall later shows it as
		// 5.
		MainLoadCavasManager.plusScore(host, 5);
		MainLoadCavasActivity wall = openWall();

		// Only the first page of three rows is in the adapter; the footer brings in the rest.
		assertEquals(3, wall.adapter.getCount());
		String[][] shown = { { "随手记事", "随时记下想法", "下载送10金币" }, { "天气预报", "一周天气早知道", "下载并安装送20金币" },
				{ "拼图游戏", "轻松拼一拼", "安装并打开送30金币" } };
		for (int i = 0; i < 3; i++) {
			MainLoadCavasItemView row = row(wall, i);
			assertEquals(shown[i][0], row.appNameText.getText().toString());
			assertEquals(shown[i][1], row.desText.getText().toString());
			assertEquals(shown[i][2], row.scorePayText.getText().toString());
			assertEquals(View.VISIBLE, row.scorePayText.getVisibility());
		}
		// Icons load asynchronously, so the row first shows the adapter's default icon until the
		// loaded one replaces it.
		waitFor(() -> row(wall, 0).iconImage.getDrawable() != wall.adapter.defaultIcon);
		assertEquals("下载应用赚金币", wall.titleText.getText().toString());
		assertEquals("5 金币", wall.scoreText.getText().toString());
		assertEquals(View.VISIBLE, wall.scoreText.getVisibility());
		// The list request went to the primary host and carried the key as a query parameter.
		assertTrue(StandInServer.requests.toString().contains("wall.primary.example/wall/applist?key=a1b2c3d4e5f60718293a4b5c6d7e8f90"));
	}

	@Test
	public void theFooterPagesOnThroughTheList() {
		MainLoadCavasActivity wall = openWall();
		assertEquals(3, wall.adapter.getCount());
		// The single footer is there while more of the list remains to be loaded.
		assertEquals(1, wall.listView.getFooterViewsCount());

		wall.offerView.footerView.performClick();
		// The click loads the next page, which takes the count from 3 to 5.
		waitFor(() -> wall.adapter.getCount() == 5);
		assertEquals("相机", item(wall, 4).appName);
		// With the last page loaded, the footer is removed.
		assertEquals(0, wall.listView.getFooterViewsCount());
	}

	@Test
	public void theFooterLooksPressedOnlyWhileItIsTouched() {
		MainLoadCavasActivity wall = openWall();
		MainLoadCavasFooterView footer = wall.offerView.footerView;
		// Scrolling to the last row lays out the footer. Touch coordinates need its measured size,
		// hence the wait for a height above zero.
		wall.listView.setSelection(2);
		waitFor(() -> footer.getHeight() > 0);
		float x = footer.getWidth() / 2f, y = footer.getHeight() / 2f;
		// ACTION_DOWN swaps in the pressed background, and ACTION_UP puts back the normal one.
		footer.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		assertEquals(footer.btnBgClickC, footer.textView.getBackground());
		footer.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
		assertEquals(footer.btnBgC, footer.textView.getBackground());
		// The UP also counts as a click, so the next page loads. Waiting for it here keeps that
		// load from running into the next test.
		waitFor(() -> wall.adapter.getCount() == 5);
	}

	@Test
	public void tappingARowShowsTheDetailWithSizeAndScreenshots() {
		MainLoadCavasActivity wall = openWall();
		row(wall, 0).main.performClick();
		// Robolectric records the started intent instead of launching it, so the detail activity
		// is built by hand from that intent.
		Intent intent = shadowOf(wall).getNextStartedActivity();
		assertEquals(MainLoadCavasDetailActivity.class.getName(), intent.getComponent().getClassName());

		MainLoadCavasDetailActivity detail = Robolectric.buildActivity(MainLoadCavasDetailActivity.class, intent).setup().get();
		// The gallery adapter is set only once the detail data has arrived.
		waitFor(() -> detail.offerDetailView.gallery.getAdapter() != null);
		assertEquals("随手记事", detail.offerDetailView.appNameText.getText().toString());
		assertEquals("一款小巧的应用：打开就能用，不占空间。", detail.offerDetailView.descText.getText().toString());
		assertEquals("点击下载 (大小:2.0M)", detail.offerDetailView.downloadBtn.textView.getText().toString());
		// The detail lists two screenshots.
		assertEquals(2, detail.offerDetailView.gallery.getAdapter().getCount());
		assertEquals(View.VISIBLE, detail.offerDetailView.contentBottomLayout.getVisibility());
		GalleryAdapter shots = (GalleryAdapter) detail.offerDetailView.gallery.getAdapter();
		waitFor(() -> {
			// The screenshot view tagged 1 counts as loaded once its drawable is no longer the
			// gallery's default icon.
			ImageView first = (ImageView) detail.offerDetailView.gallery.findViewWithTag(1);
			return first != null && first.getDrawable() != shots.defaultIcon;
		});
	}

	@Test
	public void scoreAndTitleFollowTheManager() {
		// The instance and static calls act on the same stored score for the host. After +30,
		// taking 31 is refused and leaves 30. Taking 10 then succeeds, which leaves 20.
		MainLoadCavasManager manager = new MainLoadCavasManager(host);
		manager.plusScore(30);
		assertFalse(manager.minusScore(31));
		assertEquals(30, manager.getScore());
		assertTrue(MainLoadCavasManager.minusScore(host, 10));
		assertEquals(20, MainLoadCavasManager.getScore(host));

		// The yellow title theme turns the title text black.
		MainLoadCavasManager.setTitleTheme(host, MainLoadCavasManager.OFFER_TITLE_THEME_YELLOW);
		MainLoadCavasActivity wall = openWall();
		assertEquals(Color.BLACK, wall.titleText.getCurrentTextColor());
		assertEquals("20 金币", wall.scoreText.getText().toString());
		assertEquals(View.VISIBLE, wall.scoreText.getVisibility());

		// setScoreVisibile is a static flag that reset() turns back on. It makes a newly opened
		// wall hide the score as INVISIBLE rather than GONE.
		MainLoadCavasManager.setScoreVisibile(false);
		wall = openWall();
		assertEquals(View.INVISIBLE, wall.scoreText.getVisibility());
	}

	@Test
	public void withoutTheLocationPermissionTheCityLookupEndsQuietly() {
		// The subclass is built from the real service's private mService field. Its
		// getLastKnownLocation throws SecurityException, as it does when the permission is
		// missing.
		final LocationManager denied = new LocationManager(app,
				ReflectionHelpers.getField(app.getSystemService(Context.LOCATION_SERVICE), "mService")) {
			@Override
			public Location getLastKnownLocation(String provider) {
				throw new SecurityException("no location permission");
			}
		};
		// It runs on the loader's own thread, where an exception would end the app.
		new DataLoader(new ContextWrapper(app) {
			@Override
			public Object getSystemService(String name) {
				// Only the location service is swapped. Every other service still comes from the
				// application.
				return Context.LOCATION_SERVICE.equals(name) ? denied : super.getSystemService(name);
			}
		}).getCityName();
	}

	@Test
	public void imagesThatArriveTogetherAreAllCached() {
		// Until arrive is set, each loadImageFromUrl spins, so all 200 requests are started before
		// any image comes back and then they finish together.
		final AtomicBoolean arrive = new AtomicBoolean();
		AsyncImageLoader loader = new AsyncImageLoader() {
			protected Drawable loadImageFromUrl(String imageUrl) {
				while (!arrive.get()) {
					Thread.yield();
				}
				return new ColorDrawable();
			}
		};
		for (int i = 0; i < 98250; i++) {
			loader.imageCache.put("seen" + i, null); // a few more make the cache grow while the images arrive
		}
		// A one-element array lets the lambda count the callbacks.
		final int[] loaded = { 0 };
		for (int i = 0; i < 200; i++) {
			loader.loadDrawable(i, "http://wall.primary.example/icon/" + i + ".png", (drawable, url, tag) -> loaded[0]++);
		}
		arrive.set(true);
		waitFor(() -> loaded[0] == 200);
		for (int i = 0; i < 200; i++) {
			// Every URL must have its entry: no image may be lost when the puts overlap.
			assertTrue(loader.imageCache.containsKey("http://wall.primary.example/icon/" + i + ".png"));
		}
	}

	@Test
	public void aServerThatFailsShowsTheErrorAndItsRetryLoadsTheList() throws Exception {
		// The new folder is empty, so every request the wall makes finds no data.
		StandInServer.root.set(folder.newFolder("empty"));
		MainLoadCavasActivity wall = openWall();
		assertEquals(View.VISIBLE, wall.offerView.emptyErrorText.getVisibility());
		assertEquals("请求失败，请检查您的设备，重新加载", wall.offerView.emptyErrorText.getText().toString());
		// After the failure, the list was also asked for from the secondary host.
		assertTrue(StandInServer.requests.toString().contains("wall.secondary.example/wall/applist"));

		// Two levels up from APKS is the normal data folder, so the retry now finds the list.
		StandInServer.root.set(APKS.getParentFile().getParentFile());
		wall.offerView.emptyErrorText.performClick();
		waitFor(() -> wall.adapter.getCount() == 3);
		// Once the list has loaded, the error text is removed with GONE.
		assertEquals(View.GONE, wall.offerView.emptyErrorText.getVisibility());
	}
}
