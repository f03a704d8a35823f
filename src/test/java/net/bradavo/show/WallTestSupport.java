package net.bradavo.show;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.IOException;
import java.net.ContentHandler;
import java.net.URLConnection;
import java.util.function.BooleanSupplier;

import net.bradavo.show.obj.Apps;
import net.bradavo.show.util.DBOpenHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInServer;

/**
 * What the app-wall tests share: the stand-in server, a mounted card and a wifi network on the
 * host, an empty wall database, the wall opened through MainLoadCavasManager, and waiting for the
 * wall's threads while the main looper runs.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class WallTestSupport {
	static final String NOTES = "com.example.wall.notes";
	static final String WEATHER = "com.example.wall.weather";
	static final File APKS = new File("stubs/server/wall.primary.example/apk");

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	Application app;
	Activity host;

	static {
		// As on Android, URL.getContent() gives the body's stream (the JVM would make images ImageProducers).
		try {
			URLConnection.setContentHandlerFactory(type -> new ContentHandler() {
				public Object getContent(URLConnection connection) throws IOException {
					return connection.getInputStream();
				}
			});
		} catch (Error alreadySet) {
			// another test class set it
		}
	}

	@Before
	public void setUpWall() throws Exception {
		StandInServer.start();
		app = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		giveTheNetworkATypeName(app);
		reset();
		host = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDownWall() {
		synchronized (DataSubmitor.class) {
			// waits for counts still being sent
		}
		reset();
	}

	/**
	 * Puts back the server's data folder and the wall's static settings, empties the request log.
	 * The wall keeps its database at a fixed path, here on the host, and one static connection:
	 * closes it and deletes the file and the folders made for it.
	 */
	void reset() {
		StandInServer.root.set(new File("stubs/server"));
		StandInServer.requests.clear();
		MainLoadCavasManager.serverID = 0;
		DataLoader.serverID = 0;
		MainLoadCavasManager.ADMOGO_KEY = "";
		MainLoadCavasManager.scoreVisibile = true;
		new DBOpenHelper(app).closeConnection();
		File db = new File("/data/data/" + app.getPackageName() + "/databases/mogo_offer.db");
		new File(db.getPath() + "-journal").delete();
		for (File f = db; f.getParentFile() != null; f = f.getParentFile()) {
			f.delete();
		}
	}

	/** Opens the wall as the host app does and waits for the list or the error. */
	MainLoadCavasActivity openWall() {
		new MainLoadCavasManager(host).openOffer();
		final MainLoadCavasActivity wall = Robolectric.buildActivity(MainLoadCavasActivity.class,
				shadowOf(host).getNextStartedActivity()).setup().get();
		waitFor(() -> wall.adapter.getCount() > 0 || wall.offerView.emptyErrorText.getVisibility() == View.VISIBLE);
		return wall;
	}

	static MainLoadCavasItemView row(MainLoadCavasActivity wall, int position) {
		return (MainLoadCavasItemView) wall.listView.findViewWithTag(position);
	}

	static Apps item(MainLoadCavasActivity wall, int position) {
		return (Apps) wall.adapter.getItem(position);
	}

	/** The host's package manager is told that the package is installed. */
	void install(String pkg) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		shadowOf(app.getPackageManager()).installPackage(info);
	}

	/** A device's network has a type name, which the wall sends; Robolectric's default one has none. */
	public static void giveTheNetworkATypeName(Context context) {
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
	}

	/** Runs the main looper until the condition holds, for 10 s at most. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}
}
