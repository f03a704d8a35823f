/*
 * Stand-in for the Lmmob offer-wall SDK's score callback (see cn.immob.sdk.AdUtility): result 1 is
 * a query, 2 a spend.
 */
package cn.immob.sdk.listener;

public interface AdUtilityListener {

	void onReceiveScore(int result, int score);

	void onReceiveScoreFailed(int result, int errCode);
}
