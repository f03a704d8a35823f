package com.ixrilix.android.ads;

import android.content.Context;

/**
 * Told when the user is done with the full-screen ad; data is what a_2.b().a(Object) showed it
 * with.
 */
public interface b {
	void finished(Context context, Object data);
}
