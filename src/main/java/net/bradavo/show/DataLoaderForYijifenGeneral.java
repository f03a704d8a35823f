package net.bradavo.show;

import android.content.Context;
import android.os.Handler;

import java.io.IOException;
import java.util.ArrayList;

import net.bradavo.show.obj.Apps;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 积分墙通用接口 (serverID 4), with the partner key MainLoadCavasManager.PLATFORM_KEY. List:
 * {"apps": [entry with "detail": {version, desc, shots, size}, ...]}, so an app brings its
 * detail; the user's points: {"points": n}, which the server keeps.
 */
public class DataLoaderForYijifenGeneral extends WallLoader {

	public static final String appListURL = "http://general.yijifen.example/wall/list?appId=%s&partner=%s&udId=%s&model=%s&city=%s";
	public static final String submitURL = "http://general.yijifen.example/wall/action?appId=%s&partner=%s&udId=%s&adId=%s&action=%d";
	public static final String pointsURL = "http://general.yijifen.example/wall/points?appId=%s&partner=%s&udId=%s";

	// 是否有详情
	public static final boolean hasDetail = true;

	public DataLoaderForYijifenGeneral(Context context, Handler handler) {
		super(context, handler);
	}

	public String getJsonString() {
		requestList(String.format(appListURL, encode(MainLoadCavasManager.ADMOGO_KEY), encode(MainLoadCavasManager.PLATFORM_KEY),
				encode(uuid()), encode(DataLoader.deviceName), encode(DataLoader.provinceName + "," + DataLoader.cityName)));
		return "";
	}

	/** The detail came with the list (Apps.appDetail): only tells the handler. */
	public void getDetailJsonString(String adId, int type) {
		handler.sendEmptyMessage(1);
	}

	ArrayList parseAppListJsonString(String body) throws JSONException {
		return parseApps(new JSONObject(body).getJSONArray("apps"), DataLoader.SERVER_YIJIFEN_GENERAL);
	}

	void fill(Apps app, JSONObject entry) throws JSONException {
		app.appDetail = detail(entry.getJSONObject("detail"));
	}

	String countURL(Apps app, int type) {
		return String.format(submitURL, encode(MainLoadCavasManager.ADMOGO_KEY), encode(MainLoadCavasManager.PLATFORM_KEY),
				encode(uuid()), encode(app.id), type);
	}

	/** Asks the server for the user's points and keeps them as the wall's YJF score; blocks. */
	public int getPoints() throws Exception {
		Object[] answer = get(String.format(pointsURL, encode(MainLoadCavasManager.ADMOGO_KEY),
				encode(MainLoadCavasManager.PLATFORM_KEY), encode(uuid())));
		if (answer[1] == null) {
			throw new IOException("points: HTTP " + answer[0]);
		}
		int points = new JSONObject((String) answer[1]).getInt("points");
		new ScoreManager(context).setYJFScore(points);
		return points;
	}
}
