/*
 * Stand-in for the feedback SDK, which can't be had here: a plain feedback dialog whose text is
 * logged when it is sent.
 */
package com.umeng.fb;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.EditText;

public class FeedbackAgent {

	static final String TAG = "feedback stand-in";

	/** Checks for replies to earlier feedback; the stand-in has none. */
	public static void checkReplies() {
		Log.d(TAG, "no replies");
	}

	/** Opens the feedback screen. */
	public static void openFeedback(Context context) {
		final EditText text = new EditText(context);
		text.setHint("请输入您的意见");
		new AlertDialog.Builder(context)
		.setTitle("意见反馈")
		.setView(text)
		.setPositiveButton("发送", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Log.i(TAG, text.getText().toString());
			}
		})
		.show();
	}
}
