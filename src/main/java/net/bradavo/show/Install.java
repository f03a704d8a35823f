/*
 * Opens the system installer for a downloaded APK with an ACTION_VIEW intent whose type is the
 * Android package archive.
 */
package net.bradavo.show;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * Hands a downloaded APK to the system's package installer.
 */
public class Install {
	Context context;

	public Install(Context context) {
		this.context = context;
	}

	public void install(File apk) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		// Needed when the context is not an Activity, because startActivity from such a context
		// fails without a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
