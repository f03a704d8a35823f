/* Stand-in for the Wanpu offer-wall SDK's points callback (see AppConnect). */
package com.waps;

public interface UpdatePointsNotifier {

	void getUpdatePoints(String currencyName, int pointTotal);

	void getUpdatePointsFailed(String error);
}
