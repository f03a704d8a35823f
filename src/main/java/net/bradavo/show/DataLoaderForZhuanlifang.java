/*
 * Loads the Zhuanlifang wall through WallLoader. getJsonString formats the list URL from the key,
 * device id, model, province and city, and WallLoader.requestList fetches it on its own thread and
 * posts the parsed apps to the handler. parseAppListJsonString takes the "list" array and hands it
 * to parseApps tagged with this server's id. getDetailJsonString fetches one app's detail, parsed
 * by WallLoader's shared rules, and countURL builds the action report that sendCount submits.
 */
package net.bradavo.show;

import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;

import net.bradavo.show.obj.Apps;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 赚利房接口 (serverID 3). List: {"list": [entry, ...]}; detail: {version, desc, shots, size}.
 */
public class DataLoaderForZhuanlifang extends WallLoader {

	public static final String appListURL = "http://api.zhuanlifang.example/wall/list?key=%s&uuid=%s&model=%s&prov=%s&city=%s";
	public static final String appDetailURL = "http://api.zhuanlifang.example/wall/detail?key=%s&uuid=%s&id=%s";
	public static final String submitURL = "http://api.zhuanlifang.example/wall/action?key=%s&uuid=%s&id=%s&type=%d";

	public DataLoaderForZhuanlifang(Context context, Handler handler) {
		super(context, handler);
	}

	public String getJsonString() {
		requestList(String.format(appListURL, encode(MainLoadCavasManager.ADMOGO_KEY), encode(uuid()),
				encode(DataLoader.deviceName), encode(DataLoader.provinceName), encode(DataLoader.cityName)));
		// The list reaches the caller only through the handler message; the returned string is
		// always empty.
		return "";
	}

	public void getDetailJsonString(String adId, int type) {
		requestDetail(String.format(appDetailURL, encode(MainLoadCavasManager.ADMOGO_KEY), encode(uuid()), encode(adId)));
	}

	ArrayList parseAppListJsonString(String body) throws JSONException {
		// A body without a "list" array throws JSONException, which requestList turns into a
		// what=-1 message with arg1 set to -1.
		return parseApps(new JSONObject(body).getJSONArray("list"), DataLoader.SERVER_ZHUANLIFANG);
	}

	String countURL(Apps app, int type) {
		// The action type is formatted with %d, so type 2 ends the URL with "type=2".
		return String.format(submitURL, encode(MainLoadCavasManager.ADMOGO_KEY), encode(uuid()), encode(app.id), type);
	}
}
