package net.bradavo.show;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.util.ArrayList;

import net.bradavo.show.obj.Apps;
import net.bradavo.show.obj.Params;
import net.bradavo.show.util.AdsMogoNetWorkHelper;
import net.bradavo.show.util.L;
import net.bradavo.show.util.MainLoadCavasUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主接口 (serverID 0): the main wall server, asked on each of SERVERS in turn until one answers.
 * The list request carries the device data DataLoader collected. List answer:
 * {"code": 0, "score": n (optional), "settings": {tit, cs, ss, sn, st, ps, sd, us} (optional),
 * "apps": [entry with nwid, hash and "detail": whether it has a detail page, ...]}; a code of
 * 601 to 605 is the server's refusal. Detail: {version, desc, shots, size}. The app traces
 * (app_trace) are posted, as a JSON array, to the server that answered the list.
 */
public class DataLoaderForMainLoadCavas extends WallLoader {

	public static final String[] SERVERS = { "wall.primary.example", "wall.secondary.example" };
	public static final String appListURL = "http://%s/wall/applist?key=%s&uuid=%s&imei=%s&imsi=%s&model=%s&screen=%s"
			+ "&operator=%s&net=%s&os=%s&ip=%s&country=%s&prov=%s&city=%s&lat=%s&lng=%s&page=%d&ver=%d";
	public static final String appDetailURL = "http://%s/wall/appdetail?key=%s&uuid=%s&id=%s";
	public static final String submitURL = "http://%s/wall/count?key=%s&uuid=%s&id=%s&nwid=%d&hash=%s&type=%d";
	public static final String traceURL = "http://%s/wall/trace?key=%s&uuid=%s";

	/** The server that answered last. */
	static volatile String server = SERVERS[0];

	public int serverPage;

	public DataLoaderForMainLoadCavas(Context context, Handler handler) {
		super(context, handler);
	}

	public String getJsonString() {
		new Thread(new Runnable() {
			public void run() {
				load();
			}
		}).start();
		return "";
	}

	/** Sends the list, or the error, and then the user's score when the server gave one. */
	void load() {
		long start = System.currentTimeMillis();
		ArrayList<String> passed = new ArrayList<String>();
		ArrayList<String> errors = new ArrayList<String>();
		Message message = new Message();
		message.what = -1;
		message.arg1 = -1;
		Integer score = null;
		for (String host : SERVERS) {
			try {
				Object[] answer = get(String.format(appListURL, host, encode(MainLoadCavasManager.ADMOGO_KEY), encode(uuid()),
						encode(DataLoader.imei), encode(DataLoader.imsi), encode(DataLoader.deviceName), encode(DataLoader.screenSize),
						encode(DataLoader.operator), encode(DataLoader.netType), encode(DataLoader.osInfo), encode(DataLoader.ipAddress),
						encode(DataLoader.countryCode), encode(DataLoader.provinceName), encode(DataLoader.cityName),
						encode(DataLoader.latitude), encode(DataLoader.longitude), serverPage, DataLoader.ver));
				if (answer[1] == null) {
					throw new IOException(host + ": HTTP " + answer[0]);
				}
				server = host;
				JSONObject json = new JSONObject((String) answer[1]);
				if (json.optInt("code") != 0) {
					message.arg1 = json.optInt("code");
					message.obj = null;
					break;
				}
				if (json.has("score")) {
					score = json.getInt("score");
				}
				message.obj = parseAppListJsonString((String) answer[1]);
				message.arg1 = new Config(context).getInt("ps");
				message.what = 1;
				uploadTraces();
				break;
			} catch (Exception e) {
				L.e(MainLoadCavasUtil.ADMOGO, "Caught Exception in getJsonString()", e);
				passed.add(host);
				errors.add(e.toString());
				message.obj = e;
			}
		}
		if (L.debug) {
			Bundle b = new Bundle();
			b.putString("Error", errors.isEmpty() ? "" : errors.get(errors.size() - 1));
			b.putString("ServerURL", message.what == 1 ? server : "");
			b.putLong("Time", System.currentTimeMillis() - start);
			b.putStringArrayList("PassServerList", passed);
			b.putStringArrayList("PassServerExceptionList", errors);
			message.setData(b);
		}
		handler.sendMessage(message);
		if (score != null) {
			handler.sendMessage(handler.obtainMessage(2, score));
		}
	}

	ArrayList parseAppListJsonString(String body) throws JSONException {
		JSONObject json = new JSONObject(body);
		JSONObject settings = json.optJSONObject("settings");
		if (settings != null) {
			Config config = new Config(context);
			Params p = new Params();
			p.title = settings.optString("tit", config.getString("tit"));
			p.cs = settings.optInt("cs", config.getInt("cs"));
			p.ss = settings.optInt("ss", config.getInt("ss"));
			p.scoreName = settings.optString("sn", config.getString("sn"));
			p.scoreRate = (float) settings.optDouble("st", config.getFloat("st"));
			p.pageSize = settings.optInt("ps", config.getInt("ps"));
			p.sd = settings.optString("sd", config.getString("sd"));
			p.us = settings.optInt("us", config.getInt("us"));
			config.setParams(p);
		}
		return parseApps(json.getJSONArray("apps"), DataLoader.SERVER_MOGO);
	}

	void fill(Apps app, JSONObject entry) {
		app.nwid = entry.optInt("nwid");
		app.hash = entry.optString("hash");
		app.hasPic = entry.optBoolean("detail", true);
	}

	/** Posts the app traces; they are cleared once the server took them. */
	void uploadTraces() {
		AppTraceDao traceDao = new AppTraceDao(context);
		ArrayList traces = traceDao.getTraces();
		if (traces.isEmpty()) {
			return;
		}
		StringBuilder json = new StringBuilder("[");
		for (int i = 0; i < traces.size(); i++) {
			json.append(i > 0 ? "," : "").append(traces.get(i));
		}
		String answer = new AdsMogoNetWorkHelper().getContentByPostType(String.format(traceURL, server,
				encode(MainLoadCavasManager.ADMOGO_KEY), encode(uuid())), json.append("]").toString(), null);
		if (answer != null) {
			traceDao.removeAll();
		}
	}

	/** Whether the server gave the app a detail page. */
	public boolean hasDetail(Apps offer) {
		return offer.hasPic;
	}

	public void getDetailJsonString(String adId, int type) {
		requestDetail(String.format(appDetailURL, server, encode(MainLoadCavasManager.ADMOGO_KEY), encode(uuid()), encode(adId)));
	}

	String countURL(Apps app, int type) {
		return String.format(submitURL, server, encode(MainLoadCavasManager.ADMOGO_KEY), encode(uuid()), encode(app.id), app.nwid,
				encode(app.hash), type);
	}
}
