package com.ixrilix.android.ads.banner;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.ixrilix.android.ads.AdConfig;
import com.ixrilix.android.ads.AdListener;
import com.ixrilix.android.ads.AdLog;
import com.ixrilix.android.ads.AdOptions;
import com.ixrilix.android.ads.AdState;
import com.ixrilix.android.ads.AdType;
import com.ixrilix.android.ads.AdUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.Locale;

/**
 * The common part of the SDK's ad controllers: the request loop on a worker thread (runLoop,
 * driven by the state), the messages to the UI thread (postStatus, taken by handleMessage), the
 * ad request and the ad server's answer, and the actions of a touched ad.
 * <p>
 * The ad server answers a JSON object whose members fill the fields of the same name: adType
 * ("TXT", "JPG", "PNG", "GIF", "HTML5" or "IHTML5"; else no ad), materialUrl, textContent,
 * clickUrl, trackUrl, thdImpTrackUrl, thdClkTrackUrl, btnTrackUrl (the last three are tracker
 * lists: URLs separated by white space), actionType ("down", "sms", "call" or none), hotspotX,
 * hotspotY, hotspotWidth, hotspotHeight (the action's button, in percent of the material),
 * downloadUrl, smsNumber, smsContent, phoneNumber, adFlag ("0": the ad server turns the ads off
 * after this one), refreshInterval (seconds), and fc: a frequency-cap token that the next requests
 * send back.
 */
public abstract class BaseAdController implements Handler.Callback {

	/** One run of runLoop on the worker thread; stopLoop cancels it. */
	public final class RequestTask implements Runnable {
		public volatile boolean cancelled;

		@Override
		public void run() {
			runLoop(this);
		}
	}

	/** The host's listener, one for every controller: FullScreenAd.setListener sets it. */
	protected static AdListener listener;

	protected final Context context;
	protected final AdLog debugLog = new AdLog();
	protected final Handler messageHandler;
	protected volatile AdState state = AdState.EIdle;
	protected volatile boolean stopped = true;
	private RequestTask task;

	protected volatile AdType adType = AdType.EAdNONE;
	protected final StringBuffer materialUrl = new StringBuffer();
	protected final StringBuffer textContent = new StringBuffer();
	protected final StringBuffer clickUrl = new StringBuffer();
	protected final StringBuffer trackUrl = new StringBuffer();
	protected final StringBuffer thdImpTrackUrl = new StringBuffer();
	protected final StringBuffer thdClkTrackUrl = new StringBuffer();
	protected final StringBuffer btnTrackUrl = new StringBuffer();
	protected final StringBuffer actionType = new StringBuffer();
	protected final StringBuffer hotspotX = new StringBuffer();
	protected final StringBuffer hotspotY = new StringBuffer();
	protected final StringBuffer hotspotWidth = new StringBuffer();
	protected final StringBuffer hotspotHeight = new StringBuffer();
	protected final StringBuffer downloadUrl = new StringBuffer();
	protected final StringBuffer smsNumber = new StringBuffer();
	protected final StringBuffer smsContent = new StringBuffer();
	protected final StringBuffer phoneNumber = new StringBuffer();
	protected final StringBuffer adFlag = new StringBuffer();
	protected final StringBuffer refreshIntervalStr = new StringBuffer();
	protected final LinkedList thdImpTracks = new LinkedList();
	protected final LinkedList thdClkTracks = new LinkedList();
	protected final LinkedList btnThdClkTracks = new LinkedList();

	/** The ad-space id that the requests ask for; resetQuery puts it in. */
	protected final StringBuffer query = new StringBuffer();
	protected boolean adShown;
	/** False once the ad server turned the ads off: no refresh follows. */
	protected volatile boolean adEnabled = true;
	/** Whether an ad was shown, so that the next ones are refreshes. */
	protected boolean displayed;

	protected BaseAdController(Context context) {
		this.context = context;
		messageHandler = new Handler(Looper.getMainLooper(), this);
		if (AdConfig.imageDir == null) {
			AdConfig.imageDir = context.getDir("ixrilixImgs", Context.MODE_PRIVATE).getAbsolutePath();
		}
	}

	/** Shows that the ad is on screen: counts its impression. */
	public abstract void onDisplayAd();

	/** A touch on the ad: opens its landing page. */
	public abstract void onClick();

	/** Lets a paused controller request again. */
	protected abstract void onResumeState();

	/** The worker thread's loop, until the task is cancelled. */
	public abstract void runLoop(RequestTask task);

	/** The file that keeps the frequency-cap token. */
	protected abstract String getFcFileName();

	/** Puts the ad-space id in {@link #query}. */
	protected abstract void resetQuery();

	/** Called on the worker thread after a failed request; nothing more is needed here. */
	protected void handleReceiveError() {
	}

	/** Starts the request loop, or has the running one request an ad now. */
	public void start() {
		onResumeState();
		resetQuery();
		adEnabled = true;
		setState(AdState.EReceiveAd);
		if (task == null || task.cancelled) {
			task = new RequestTask();
			stopped = false;
			Thread worker = new Thread(task, "IxriLixAd");
			worker.setDaemon(true);
			worker.start();
		}
	}

	public void stopLoop() {
		stopped = true;
		if (task != null) {
			task.cancelled = true;
		}
	}

	protected void setState(AdState next) {
		state = next == AdState.ERefreshAd && !adEnabled ? AdState.EIdle : next;
	}

	/** Hands a status to the UI thread: 1 an ad to show, 2 an error, 3 time to refresh. */
	protected void postStatus(int what, Object obj) {
		messageHandler.sendMessage(messageHandler.obtainMessage(what, obj));
	}

	/** The ad request's form: ad-space id, frequency-cap token and the settings' targeting. */
	protected String buildDefaultQuery() {
		String fc = "";
		try {
			fc = new String(readAll(new FileInputStream(getFcFileName())), "UTF-8");
		} catch (IOException none) {
			// no token yet
		}
		return AdUtils.concat("sid=", AdUtils.encode(query.toString()), "&fc=", AdUtils.encode(fc),
				AdOptions.targeting());
	}

	/** The same form for the host's ad server, or null while there is no ad-space id. */
	protected String buildAdServerQuery() {
		return query.length() == 0 ? null : buildDefaultQuery();
	}

	/** Reads the ad server's answer into the fields; no answer throws. */
	protected void readResponse(InputStream in) throws IOException, JSONException {
		if (in == null) {
			throw new IOException("no answer from the ad server");
		}
		JSONObject ad = new JSONObject(new String(readAll(in), "UTF-8"));
		try {
			adType = AdType.valueOf("EAd" + ad.optString("adType").toUpperCase(Locale.US));
		} catch (IllegalArgumentException unknown) {
			adType = AdType.EAdNONE;
		}
		fill(materialUrl, ad, "materialUrl");
		fill(textContent, ad, "textContent");
		fill(clickUrl, ad, "clickUrl");
		fill(trackUrl, ad, "trackUrl");
		fill(thdImpTrackUrl, ad, "thdImpTrackUrl");
		fill(thdClkTrackUrl, ad, "thdClkTrackUrl");
		fill(btnTrackUrl, ad, "btnTrackUrl");
		fill(actionType, ad, "actionType");
		fill(hotspotX, ad, "hotspotX");
		fill(hotspotY, ad, "hotspotY");
		fill(hotspotWidth, ad, "hotspotWidth");
		fill(hotspotHeight, ad, "hotspotHeight");
		fill(downloadUrl, ad, "downloadUrl");
		fill(smsNumber, ad, "smsNumber");
		fill(smsContent, ad, "smsContent");
		fill(phoneNumber, ad, "phoneNumber");
		fill(adFlag, ad, "adFlag");
		fill(refreshIntervalStr, ad, "refreshInterval");
		String fc = ad.optString("fc");
		if (fc.length() > 0) {
			try (FileOutputStream out = new FileOutputStream(getFcFileName())) {
				out.write(fc.getBytes("UTF-8"));
			}
		}
	}

	private static void fill(StringBuffer field, JSONObject ad, String name) {
		field.setLength(0);
		field.append(ad.optString(name));
	}

	private static byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} finally {
			AdUtils.closeQuietly(in);
		}
	}

	/** The tracking parameters that follow an event on a tracking URL. */
	protected String trackParams() {
		return AdUtils.concat("&sid=", AdUtils.encode(query.toString()), "&ts=", System.currentTimeMillis());
	}

	/** Opens an ad's landing page in the browser, from the given controller's context. */
	protected void openLink(String url, BaseAdController from) {
		from.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	protected void openBrowser(String url) {
		openLink(url, this);
	}

	protected void sendSms(String number, String text) {
		startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + number)).putExtra("sms_body", text));
	}

	protected void makeCall(String number) {
		startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
	}

	private void startActivity(Intent intent) {
		context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	/** The path of one of the SDK's private files. */
	protected String getFileNameFor(String name) {
		return new File(context.getFilesDir(), name).getAbsolutePath();
	}
}
