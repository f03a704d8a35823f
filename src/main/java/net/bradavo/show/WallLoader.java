package net.bradavo.show;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import net.bradavo.show.obj.AppDetail;
import net.bradavo.show.obj.Apps;
import net.bradavo.show.util.AdsMogoNetWorkHelper;
import net.bradavo.show.util.L;
import net.bradavo.show.util.MainLoadCavasUtil;
import net.bradavo.show.util.Util;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the loaders of the main, Zhuanlifang and Yijifen general walls share, as their siblings
 * DataLoaderForAduu and DataLoaderForYijifen do it: the list on its own thread (what=1 with the
 * list and the page size, what=-1 with the HTTP status or, as -1, the exception), the detail
 * (what=1 with an AppDetail, -1 on failure), and the rules of a list entry. Their entries share
 * one plain form: {id, name, package, icon, url, desc, score, action, actdes, size}.
 */
abstract class WallLoader {
	static final String[] ACTIONS = { "", "下载", "下载并安装", "下载并运行", "二次运行" };

	Context context;
	Handler handler;

	WallLoader(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	abstract ArrayList parseAppListJsonString(String body) throws JSONException;

	static DefaultHttpClient client() {
		BasicHttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, DataLoader.connectTimeout);
		HttpConnectionParams.setSoTimeout(params, DataLoader.socketTimeout);
		return new DefaultHttpClient(params);
	}

	/** GET url: the status, and the body when it is 200. */
	static Object[] get(String url) throws Exception {
		DefaultHttpClient client = client();
		try {
			HttpResponse response = client.execute(new HttpGet(Util.urlEncode(url)));
			int status = response.getStatusLine().getStatusCode();
			return new Object[] { status, status == 200 ? EntityUtils.toString(response.getEntity(), "UTF-8") : null };
		} finally {
			client.getConnectionManager().shutdown();
		}
	}

	void requestList(final String url) {
		new Thread(new Runnable() {
			public void run() {
				Message message = new Message();
				message.what = -1;
				try {
					Object[] answer = get(url);
					message.arg1 = (Integer) answer[0];
					if (answer[1] != null) {
						message.obj = parseAppListJsonString((String) answer[1]);
						message.arg1 = new Config(context).getInt("ps");
						message.what = 1;
						if (L.debug) {
							Bundle b = new Bundle();
							b.putString("ServerURL", Uri.parse(url).getHost());
							message.setData(b);
						}
					}
				} catch (Exception e) {
					L.e(MainLoadCavasUtil.ADMOGO, "Caught Exception in getJsonString()", e);
					message.arg1 = -1;
					message.obj = e;
				}
				handler.sendMessage(message);
			}
		}).start();
	}

	void requestDetail(final String url) {
		new Thread(new Runnable() {
			public void run() {
				String body = new AdsMogoNetWorkHelper().getContentByGetType(Util.urlEncode(url));
				try {
					handler.sendMessage(handler.obtainMessage(1, parseAppDetail(body)));
				} catch (Exception e) {
					L.e(MainLoadCavasUtil.ADMOGO, "Caught Exception in getDetailJsonString()", e);
					handler.sendEmptyMessage(-1);
				}
			}
		}).start();
	}

	/**
	 * The apps of a list answer, recorded apps first: entries already recorded, installed or
	 * without an action are left out; sorted by status, highest first.
	 */
	ArrayList parseApps(JSONArray entries, int serverID) throws JSONException {
		StringBuilder recorded = new StringBuilder();
		AppRecordDao recordDao = new AppRecordDao(context);
		ArrayList list = recordDao.getRecordAppList(recorded);
		String installed = Util.getInstalledPackages(context);
		for (int i = 0; i < entries.length(); i++) {
			JSONObject entry = entries.getJSONObject(i);
			Apps app = new Apps();
			app.pkName = entry.getString("package").trim();
			app.action = entry.getInt("action");
			if (recorded.toString().toLowerCase().contains("|" + app.pkName.toLowerCase() + "|")
					|| Util.isAppInstalled(context, app.pkName, installed) || app.action == 0) {
				continue;
			}
			app.id = entry.getString("id");
			app.appName = entry.getString("name");
			app.pkNameServer = app.pkName;
			app.icon = Util.urlEncode(entry.getString("icon"));
			app.url = Util.urlEncode(entry.getString("url"));
			app.desction = entry.getString("desc");
			app.score = entry.getInt("score");
			app.asize = entry.optInt("size");
			app.hash = "";
			app.serverID = serverID;
			app.actdes = entry.optString("actdes").trim();
			if (("".equals(app.actdes) || "null".equalsIgnoreCase(app.actdes)) && app.action >= 1 && app.action <= 4) {
				app.actdes = ACTIONS[app.action];
			}
			fill(app, entry);
			app.status = recordDao.getAppStatus(app, installed);
			list.add(app);
		}
		Collections.sort(list, new Comparator<Apps>() {
			public int compare(Apps a, Apps b) {
				return b.status - a.status;
			}
		});
		return list;
	}

	/** Takes a wall's own fields of an entry. */
	void fill(Apps app, JSONObject entry) throws JSONException {
	}

	/** {version, desc, shots: comma list, size} */
	static AppDetail detail(JSONObject json) {
		AppDetail detail = new AppDetail();
		detail.version = json.optString("version");
		detail.appDes = json.optString("desc");
		detail.appIcon = Util.urlEncode(json.optString("shots"));
		detail.asize = json.optInt("size");
		return detail;
	}

	AppDetail parseAppDetail(String body) throws JSONException {
		return detail(new JSONObject(body));
	}

	abstract String countURL(Apps app, int type);

	public void sendCount(Apps app, int type) {
		new DataSubmitor(context).submitGet(new String[] { countURL(app, type) });
		new AppTraceDao(context).traceApp(app, type);
	}

	public void sendCountForInstallAndActive(Apps app) {
		new DataSubmitor(context).submitGet(new String[] { countURL(app, 2), countURL(app, 3) });
		AppTraceDao traceDao = new AppTraceDao(context);
		traceDao.traceApp(app, 2);
		traceDao.traceApp(app, 3);
	}

	/** The device id DataLoader found, or, before any DataLoader ran, the device's own. */
	String uuid() {
		return DataLoader.uuid.length() > 0 ? DataLoader.uuid : Util.getDeviceID(context);
	}

	/** A URL query value. */
	static String encode(Object value) {
		try {
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}
}
