package com.ixrilix.android.ads;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.Locale;

/**
 * Small helpers of the SDK.
 */
public class AdUtils {
	/** How long a downloaded image is kept, from the time stamp that begins its file name. */
	static final long IMAGE_KEEP_MILLIS = 7L * 24 * 3600 * 1000;
	private static final String STAMP = "yyyyMMddHHmmss";

	public static String concat(Object... parts) {
		StringBuilder s = new StringBuilder();
		for (Object part : parts) {
			s.append(part);
		}
		return s.toString();
	}

	/** The image in the stream, or null when there is none or it doesn't decode. */
	public static Bitmap decodeBitmap(InputStream in) {
		return in == null ? null : BitmapFactory.decodeStream(in);
	}

	/**
	 * Puts the tracker URLs of a list, separated by white space, into the given list in their
	 * order, in place of what it held.
	 */
	public static void parseTrackUrls(String urls, LinkedList list) {
		list.clear();
		for (String url : urls.trim().split("\\s+")) {
			if (url.length() > 0) {
				list.add(url);
			}
		}
	}

	/**
	 * Whether a downloaded image's file is only a passing one: its name, that begins with the
	 * download's time stamp, is older than the time images are kept, or carries no stamp.
	 */
	public static boolean isTempFile(String fileName) {
		if (fileName.length() < STAMP.length()) {
			return true;
		}
		SimpleDateFormat format = new SimpleDateFormat(STAMP, Locale.US);
		format.setLenient(false);
		try {
			Date saved = format.parse(fileName.substring(0, STAMP.length()));
			return System.currentTimeMillis() - saved.getTime() > IMAGE_KEEP_MILLIS;
		} catch (ParseException e) {
			return true;
		}
	}

	public static String timeStamp(String pattern) {
		return new SimpleDateFormat(pattern, Locale.US).format(new Date());
	}

	public static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				// nothing left to do
			}
		}
	}

	public static String encode(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
