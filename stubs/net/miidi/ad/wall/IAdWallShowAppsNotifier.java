/* Stand-in for a MiDi offer-wall SDK callback (see AdWall). */
package net.miidi.ad.wall;

public interface IAdWallShowAppsNotifier {

	void onShowApps();

	void onDismissApps();
}
