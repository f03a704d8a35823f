/* Stand-in for the Lmmob offer-wall SDK's view callback (see ImmobView). */
package cn.immob.sdk;

public interface LMAdListener {

	void onAdReceived(ImmobView adView);

	void onDismissScreen(ImmobView adView);

	void onFailedToReceiveAd(ImmobView adView, int errCode);

	void onLeaveApplication(ImmobView adView);

	void onPresentScreen(ImmobView adView);
}
