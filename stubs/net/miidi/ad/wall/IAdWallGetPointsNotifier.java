/* Stand-in for a MiDi offer-wall SDK callback (see AdWall). */
package net.miidi.ad.wall;

public interface IAdWallGetPointsNotifier {

	void onReceivePoints(String pointsName, int pointsTotal);

	void onFailReceivePoints();
}
