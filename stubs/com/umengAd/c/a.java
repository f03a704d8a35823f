/*
 * Stand-in for the Umeng ad network's listener (outside code that can't be had here).
 */
package com.umengAd.c;

import com.umengAd.android.AdView;

public interface a {
	void onRequestFail(AdView view);

	void onRequestSuccess(AdView view);
}
