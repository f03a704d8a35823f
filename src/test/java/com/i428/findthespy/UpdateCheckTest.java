package com.i428.findthespy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

	/**
	 * The pattern update_time is stored in, used both to parse it and to backdate it.
	 */
	static final SimpleDateFormat TIME = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/** Starts the stand-in server on the project's stand-in data (another test may have pointed it elsewhere). */
	@BeforeClass
	public static void server() throws IOException {
		StandInServer.start();
		// Set after start, so requests are answered from the project's stub directory even if
		// another test pointed the server elsewhere.
		StandInServer.root.set(new File("stubs/server"));
	}

	/** Waits for the update checks that the application's start began. */
	static void awaitUpdateCheck() throws InterruptedException {
		// The threads are found by scanning every live thread. A check that has already ended is
		// simply not found, and the 10 s join keeps a hung check from blocking the test.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread instanceof UpdateCheckThread) {
				thread.join(10000);
			}
		}
	}

	/** Runs the start's update check against the stand-in server, to its end. */
	static void fetchConfig() throws Exception {
		server();
		// The check begun by the application's creation ends first, so it cannot race the explicit
		// check.
		awaitUpdateCheck();
		((MyApplication) RuntimeEnvironment.getApplication()).checkUpdate();
		awaitUpdateCheck();
	}

	static Properties config(Context context) throws IOException {
		Properties config = new Properties();
		InputStream in = context.openFileInput("config.xml");
		// config.xml is in the XML format of Properties.storeToXML.
		config.loadFromXML(in);
		in.close();
		return config;
	}

	@Test
	public void theCheckWritesConfigOnceADayAndThePromoButtonAppears() throws Exception {
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		awaitUpdateCheck();
		Properties config = config(app);
		assertEquals("1.1", config.getProperty("version"));
		// The time was written within the last minute.
		assertTrue(new Date().getTime() - TIME.parse(config.getProperty("update_time")).getTime() < 60000);
		// The request count is taken here so later checks are counted from this point.
		int requests = StandInServer.requests.size();

		View promo = Robolectric.buildActivity(ReadMeActivity.class).setup().get().findViewById(R.id.promo_button);
		assertEquals(View.VISIBLE, promo.getVisibility());

		// the next start within a day asks nothing
		app.onCreate();
		assertFalse(app.isNeedUpdate());

		// a day later it checks again
		config.setProperty("update_time", TIME.format(new Date(new Date().getTime() - 25 * 3600 * 1000)));
		OutputStream out = app.openFileOutput("config.xml", Context.MODE_PRIVATE);
		config.storeToXML(out, null);
		out.close();
		app.onCreate();
		assertTrue(app.isNeedUpdate());
		awaitUpdateCheck();
		// Exactly one new request, and it is for config.xml.
		assertEquals(requests + 1, StandInServer.requests.size());
		assertEquals("GET www.developer.example/findthespy/config.xml", StandInServer.requests.get(requests));
		assertTrue(new Date().getTime() - TIME.parse(config(app).getProperty("update_time")).getTime() < 60000);
	}
}
