package com.ixrilix.android.ads;

import android.content.Context;

/**
 * Told when the user is done with the full-screen ad; data is what FullScreenAd.show(Object)
 * showed it with.
 */
public interface FullScreenFinishedListener {
	void finished(Context context, Object data);
}
