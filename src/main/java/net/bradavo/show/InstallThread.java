/*
 * Polls the service's pending-install map about once a second. For each package that is now
 * installed, it moves the package's Intent into the open map, launches the app and starts an
 * OpenThread if none is flagged running. The thread ends when the pending map empties or is
 * absent, or when 30 minutes have passed since the service's packageTime. Each exit clears the
 * service's running flag so that onStart can start a new thread.
 */
package net.bradavo.show;

import android.content.Intent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.bradavo.show.util.Util;

class InstallThread extends Thread {

	final MonitorService service;
	private boolean installFlag = true;

	InstallThread(MonitorService service) {
		this.service = service;
	}

	public void run() {
		service.installThreadIsRuning = true;
		boolean isInstalled = true;
		while (installFlag) {
			if (service.installPackageNames != null && service.installPackageNames.size() > 0) {
				Iterator iter = service.installPackageNames.entrySet().iterator();
				// Installed keys are collected here and removed after the walk, because removing
				// from the HashMap while its iterator runs would throw
				// ConcurrentModificationException.
				ArrayList remove = new ArrayList();
				while (iter.hasNext()) {
					Map.Entry entry = (Map.Entry) iter.next();
					isInstalled = Util.isAppInstalled(service, (String) entry.getKey());
					if (isInstalled) {
						remove.add((String) entry.getKey());
						if (service.openPackageNames == null)
							service.openPackageNames = new HashMap();
						service.openPackageNames.put((String) entry.getKey(), (Intent) entry
								.getValue());
						service.openProgram((String) entry.getKey());
						if (!service.openThreadIsRuning) {
							OpenThread oThread = new OpenThread(service);
							oThread.start();
						}
					}
				}
				if (remove.size() > 0) {
					for (int i = 0; i < remove.size(); i++) {
						service.installPackageNames.remove(remove.get(i));
					}
				}
				if (service.installPackageNames.size() > 0) {

				} else {
					installFlag = false;
					service.installThreadIsRuning = false;
					service.installPackageNames.clear();
					service.installPackageNames = null;
				}
			} else {
				installFlag = false;
				service.installThreadIsRuning = false;
			}
			try {
				sleep(1000);
			} catch (InterruptedException e) {

			}
			long temp = System.currentTimeMillis();
			// 1800000 ms is 30 minutes. Clearing installFlag earlier does not skip this check,
			// because the loop still sleeps once and reaches here before it ends.
			if (temp - service.packageTime > 1800000) {
				installFlag = false;
				service.installThreadIsRuning = false;
				if (service.installPackageNames != null) // this pass may have dropped it
					service.installPackageNames.clear();
				service.installPackageNames = null;
				return;
			}
		}

	}

}
