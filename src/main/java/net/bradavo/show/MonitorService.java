/*
 * Background service that tracks packages handed to it by start intents. onStart stores each
 * intent under its package name and starts an InstallThread. That thread launches each app once it
 * is installed and hands it to an OpenThread, which reports a count when the app reaches the
 * foreground. The threads share the two maps, the two running flags and packageTime through
 * package-private fields, and the flags stop a second thread of either kind from being started
 * while one is flagged running.
 */
package net.bradavo.show;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import java.util.HashMap;

import net.bradavo.show.obj.Apps;
import net.bradavo.show.util.L;
import net.bradavo.show.util.MainLoadCavasUtil;

public class MonitorService extends Service {

	ActivityManager mActivityManager;

	HashMap openPackageNames;
	HashMap installPackageNames;

	boolean 	openThreadIsRuning = false;
	boolean 	installThreadIsRuning = false;

	public IBinder onBind(Intent intent) {
		return null;
	}

	public void onCreate() {
		super.onCreate();
		mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
	}

	public void onDestroy() {
		super.onDestroy();
		L.v("CountService", "on destroy");
	}

	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		L.e("service start","service start");
		if (intent == null) { // restarted by the system: nothing is tracked any more
			stopThisService();
			return;
		}
		if (installPackageNames == null)
			installPackageNames = new HashMap();
		installPackageNames.put(intent.getStringExtra("package_name"), intent);
		// If the intent lacks package_time, packageTime is 0, so both threads' 30-minute check
		// trips after their first sleep.
		packageTime = intent.getLongExtra("package_time", 0);
		startOpenThread();
	}


	final void openProgram(String packageName) {
		Launch launch = new Launch(this);
		launch.LaunchAppByPackageName(packageName);
	}

	long packageTime;

	final void sendOpenCount(Intent intent) {
		L.d(MainLoadCavasUtil.ADMOGO, "send Open Count");
		sendCount(intent, 3);
	}

	/**
	 * Reads the Apps object from the intent's "apps" extra, reports it, and stores state 3 for its
	 * package. It then broadcasts the Apps object if the score check for 2 passes, or else the
	 * check for 3.
	 */
	private void sendCount(Intent intent, int cur) {
		final Apps apps = (Apps) intent.getSerializableExtra("apps");
		DataLoader loader = new DataLoader(this);
		loader.sendCountsForInstallAndActive(apps);
		AppRecordDao dao = new AppRecordDao(this);
		dao.updateCurAct(apps.pkName, 3);
		apps.curact = 3;
		ScoreManager scoreManager = new ScoreManager(MonitorService.this);
		if (scoreManager.checkPlusScore(apps, 2) || scoreManager.checkPlusScore(apps, 3)) {
			Intent action = new Intent("com.admogo.offer.broadcastreceiverregister.SENDBROADCAST");
			action.putExtra("Apps", apps);
			sendBroadcast(action);
		}

	}

	/**
	 * Starts an InstallThread, not an OpenThread, and only when none is flagged running.
	 */
	private void startOpenThread() {
		if (!installThreadIsRuning) {
			InstallThread iThread = new InstallThread(this);
			iThread.start();
		}
	}

	final void stopThisService() {
		stopSelf();
	}
	
}
