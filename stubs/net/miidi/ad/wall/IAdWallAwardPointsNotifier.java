/* Stand-in for a MiDi offer-wall SDK callback (see AdWall). */
package net.miidi.ad.wall;

public interface IAdWallAwardPointsNotifier {

	void onAwardPoints(String pointsName, int pointsTotal);

	void onFailAwardPoints();
}
