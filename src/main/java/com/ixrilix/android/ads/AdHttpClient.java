package com.ixrilix.android.ads;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The SDK's HTTP requests.
 */
public class AdHttpClient {
	private static final int TIMEOUT_MILLIS = 15000;

	/** Posts a form and returns the answer's body; an answer other than 200 throws. */
	public static InputStream post(String url, String form) throws IOException {
		HttpURLConnection con = open(url);
		con.setDoOutput(true);
		con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = con.getOutputStream()) {
			out.write(form.getBytes("UTF-8"));
		}
		return body(con);
	}

	/** The body of a GET, or null when it can't be had. */
	public static InputStream openStream(String url) {
		try {
			return body(open(url));
		} catch (IOException e) {
			AdLog.log("GET " + url + " failed: " + e);
			return null;
		}
	}

	/** Sends a GET in the background and drops the answer (trackers). */
	public static void sendRequest(final String url) {
		new Thread("IxriLixTrack") {
			@Override
			public void run() {
				closeStream(openStream(url));
			}
		}.start();
	}

	public static void closeStream(InputStream in) {
		AdUtils.closeQuietly(in);
	}

	private static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		con.setConnectTimeout(TIMEOUT_MILLIS);
		con.setReadTimeout(TIMEOUT_MILLIS);
		return con;
	}

	private static InputStream body(HttpURLConnection con) throws IOException {
		int code = con.getResponseCode();
		if (code != HttpURLConnection.HTTP_OK) {
			con.disconnect();
			throw new IOException("HTTP " + code + " from " + con.getURL());
		}
		return con.getInputStream();
	}
}
