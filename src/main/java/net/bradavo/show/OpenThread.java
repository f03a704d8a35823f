/*
 * Checks about once a second which app is in the foreground. When it is one of the service's
 * tracked packages, sends that package's open count and drops it from the map. When the map
 * empties, or 30 minutes after packageTime, it clears its flag and nulls the map. It stops the
 * service only if the install map has nothing pending; otherwise the InstallThread is left
 * running.
 */
package net.bradavo.show;

import android.content.Intent;

class OpenThread extends Thread {
	final MonitorService service;
	private boolean openFlag = true;

	public OpenThread(MonitorService service) {
		this.service = service;
	}

	public void run() {
		service.openThreadIsRuning = true;
		while (openFlag) {
			// getRunningTasks(1) asks for only the top task, so this is the package of the
			// foreground activity.
			String curPackageName = service.mActivityManager.getRunningTasks(1).get(0).topActivity
					.getPackageName();
			if (service.openPackageNames.size() > 0) {
				if (service.openPackageNames.containsKey(curPackageName)) {
					service.sendOpenCount((Intent) service.openPackageNames
							.get(curPackageName));
					service.openPackageNames.remove(curPackageName);
					if (service.openPackageNames.size() > 0) {

					} else {
						openFlag = false;
						service.openThreadIsRuning = false;
						service.openPackageNames.clear();
						service.openPackageNames = null;
						// While installs are still pending, the service is kept alive and the
						// InstallThread's flag is left set.
						if (service.installPackageNames != null && service.installPackageNames.size() > 0)
							return;
						else
							service.installThreadIsRuning = false;
						service.stopThisService();
						return;
					}
				}
			} else {
				openFlag = false;
				service.openThreadIsRuning = false;
				service.openPackageNames.clear();
				service.openPackageNames = null;
				if (service.installPackageNames == null || service.installPackageNames.size() <= 0) {
					service.installThreadIsRuning = false;
					service.stopThisService();
				}
				
			}
			try {
				sleep(1000);
			} catch (InterruptedException e) {

			}
			long temp = System.currentTimeMillis();
			// Same 30-minute limit as the InstallThread, measured from the same packageTime.
			if (temp - service.packageTime > 1800000) {
				openFlag = false;
				service.openThreadIsRuning = false;
				if (service.openPackageNames != null) // an earlier pass may have dropped it
					service.openPackageNames.clear();
				service.openPackageNames = null;
				if (service.installPackageNames != null && service.installPackageNames.size() > 0)
					return;
				else
					service.installThreadIsRuning = false;
				service.stopThisService();
				return;
			}
		}
	}
}
