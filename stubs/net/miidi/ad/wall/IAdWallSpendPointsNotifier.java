/* Stand-in for a MiDi offer-wall SDK callback (see AdWall). */
package net.miidi.ad.wall;

public interface IAdWallSpendPointsNotifier {

	void onSpendPoints(String pointsName, int pointsLeft);

	void onFailSpendPoints();
}
