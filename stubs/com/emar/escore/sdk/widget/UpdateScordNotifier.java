/* Stand-in for the Yijifen offer-wall SDK's score callback (see com.emar.escore.sdk.YjfSDK). */
package com.emar.escore.sdk.widget;

public interface UpdateScordNotifier {

	void updateScoreFailed(int status, int changedScore, String message);

	void updateScoreSuccess(int status, int changedScore, int totalScore, String message);
}
