package com.i428.findthespy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import standin.StandInServer;

/**
 * Starts the app in its host: the stand-in server up, the permissions that the manifest asks for
 * granted as installing does, the launcher activity run under Robolectric, and the home screen
 * written to target/home.png. Run it with `mvn -B test -Dtest=Start -Drobolectric.graphicsMode=NATIVE`;
 * Robolectric draws for real only in that mode, whose native runtime for SDK 35 android-all
 * carries for x86-64 and Arm Linux alike. Without it (as in the plain `mvn -B test`) the app
 * starts and no picture is written.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

	@BeforeClass
	public static void server() throws IOException {
		StandInServer.start();
	}

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		PackageManager packages = app.getPackageManager();
		shadowOf(app).grantPermissions(packages.getPackageInfo(app.getPackageName(),
				PackageManager.GET_PERMISSIONS).requestedPermissions);
		// the first start's update check comes back before the screen is drawn
		UpdateCheckTest.awaitUpdateCheck();

		Intent launcher = packages.getLaunchIntentForPackage(app.getPackageName());
		Activity home = Robolectric.buildActivity(
				Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher).setup().get();
		Screens.idle();

		if (!ShadowView.useRealGraphics()) {
			System.out.println("Started " + home.getClass().getName() + "; no picture: not in native graphics mode");
			return;
		}
		View screen = home.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		OutputStream out = new FileOutputStream("target/home.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Started " + home.getClass().getName() + "; home screen written to target/home.png");
	}
}
