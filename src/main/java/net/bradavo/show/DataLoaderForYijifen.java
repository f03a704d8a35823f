/*
 * Fetches an ad-wall app list and per-app details from a remote JSON service, turns them into Apps
 * and AppDetail objects, and reports user actions back to the same service. getJsonString and
 * getDetailJsonString each start a background thread that builds a URL from shared DataLoader
 * values and runs an HTTP GET. The body is parsed with parseAppListJsonString or parseAppDetail,
 * and the result or a failure is posted to the handler given at construction. The list parser
 * merges fresh entries into the locally recorded apps and drops any already recorded or installed.
 * sendCount and sendCountForInstallAndActive submit action URLs and copy each action into the
 * trace store.
 */
package net.bradavo.show;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import net.bradavo.show.obj.AppDetail;
import net.bradavo.show.obj.Apps;
import net.bradavo.show.util.L;
import net.bradavo.show.util.MainLoadCavasUtil;
import net.bradavo.show.util.Util;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataLoaderForYijifen{
	
	// 渠道被下载app列表接口
	public static final String appListURL = "http://www.yijifen.com/EScore_SDK/common/manGoAdWall/getList.do?appId=%s&appName=&udId=%s&cpId=%s&appType=&phoneType=%s&city=%s"; 
	
	// 上报用户行为数据接口
	public static final String submitURL = "http://www.yijifen.com/EScore_SDK/common/mango/actionLog.do?udId=%s&adId=%s&appId=%s&action=%d&cpId=%s"; 
	
	// 应用详情接口
	public static final String appDetailURL = "http://www.yijifen.com/EScore_SDK/common/manGoAdWall/getAppDetail.do?appId=%s&udId=%s&adId=%s"; 
	
	// 渠道id
	public static final String partnerID = "yjf_mango";
	
	// 兑换比例
	public final double rate = 75.00;
	
	// 网络id
	public static final int nwid = 3;
	
	// 是否有详情
	public static final boolean hasDetail = true;
	
	/**
	 * Used to build Config and the record and trace DAOs, and to query installed packages.
	 */
	Context context;
	
	/**
	 * Receives every result; messages are posted from worker threads, so they are delivered on the
	 * handler's own looper thread.
	 */
	Handler handler;

	public DataLoaderForYijifen(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}
	
	/**
	   功能说明: 	在后台线程请求应用详情数据，解析后通过handler返回AppDetail
	 */
	public void getDetailJsonString(final String appID, final int type){
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				// A fresh client with the shared DataLoader timeouts is created for each request
				// and shut down in the finally block, so no connection state carries across calls.
				BasicHttpParams httpParameters = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParameters, DataLoader.connectTimeout);
				HttpConnectionParams.setSoTimeout(httpParameters, DataLoader.socketTimeout);
				HttpClient httpClient = new DefaultHttpClient(httpParameters);
				String url = String.format(appDetailURL, MainLoadCavasManager.ADMOGO_KEY, DataLoader.uuid, appID);
				// Formatted values are inserted unencoded, so spaces are escaped here to keep the
				// request line valid.
				url = url.replace(" ", "%20");
				HttpGet httpGet = new HttpGet(url);
				AppDetail appDetail = null;
				try {
					HttpResponse httpResponse = httpClient.execute(httpGet);
					HttpEntity entity = httpResponse.getEntity();

					int statu = httpResponse.getStatusLine().getStatusCode();
					L.v("offer", statu);
					// Success posts what 1 with the AppDetail in obj; non-200 statuses and every
					// exception post an empty what -1 that carries no status or exception.
					if (statu == 200) {// 响应返回值顺利
						if (entity != null) {// 响应返回值不为空
							String retSrc = EntityUtils.toString(entity);
							L.v("offer", retSrc);
							appDetail = parseAppDetail(retSrc);
							Message msg = new Message();
							msg.what = 1;
							msg.obj = appDetail;
							handler.sendMessage(msg);
						}
					} else {
						handler.sendEmptyMessage(-1);
					}
				} catch (ClientProtocolException e) {
					handler.sendEmptyMessage(-1);
					L.e(MainLoadCavasUtil.ADMOGO,"Caught ClientProtocolException in getAd()", e);

				} catch (IOException e) {
					handler.sendEmptyMessage(-1);
					L.e(MainLoadCavasUtil.ADMOGO,"Caught IOException in getAd()", e);
				} catch (Exception e) {
					handler.sendEmptyMessage(-1);
				} finally {
					httpClient.getConnectionManager().shutdown();
				}
				L.e("finish","finish");
			}

		});
		thread.start();
	}
	
	/**
	   功能说明: 	在后台线程请求渠道的应用程序列表，解析后通过handler返回
	   返回结果：   空字符串。
	 */
	public String getJsonString(){
		
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				BasicHttpParams httpParameters = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParameters, DataLoader.connectTimeout);
				HttpConnectionParams.setSoTimeout(httpParameters, DataLoader.socketTimeout);
				HttpClient httpClient = new DefaultHttpClient(httpParameters);
				// The device name and the "province,city" pair pass through WallLoader.encode; the
				// other arguments are inserted as they are.
				String url = String.format(appListURL, MainLoadCavasManager.ADMOGO_KEY,DataLoader.uuid, partnerID, WallLoader.encode(DataLoader.deviceName), WallLoader.encode(DataLoader.provinceName+","+DataLoader.cityName)); 
				url = url.replace(" ", "%20");
				HttpGet httpGet = new HttpGet(url);

				try {
					HttpResponse httpResponse = httpClient.execute(httpGet);
					HttpEntity entity = httpResponse.getEntity();

					int statu = httpResponse.getStatusLine().getStatusCode();
					L.v("offer", statu);
					if (statu == 200) {// 响应返回值顺利
						if (entity != null) {// 响应返回值不为空
							String retSrc = EntityUtils.toString(entity);
							L.v("offer", retSrc);
							ArrayList appList = parseAppListJsonString(retSrc);
							
							// The stored "ps" setting rides along in arg1 of the success message.
							Config config = new Config(context);
							int ps = config.getInt("ps");
							
							Message msg = new Message();
							
							if (L.debug) {
								String[] urlParts = appListURL.split("/");
								String target = urlParts.length > 2 ? urlParts[2] : "";
								Bundle bundle = new Bundle();
								bundle.putString("ServerURL", target);
								msg.setData(bundle);
							}
							
							msg.what = 1;
							msg.obj = appList;
							msg.arg1 = ps;
							handler.sendMessage(msg);
						}
					} else {// 响应状态码不是200
						// Failure messages use what -1. Here arg1 holds the HTTP status; when the
						// request throws, arg1 is -1 and the exception is in obj.
						Message msg = new Message();
						msg.what = -1;
						msg.arg1 = statu;
						msg.obj = null;
						handler.sendMessage(msg);
					}

				} catch (ClientProtocolException e) {
					Message msg = new Message();
					msg.what = -1;
					msg.arg1 = -1;
					msg.obj = e;
					handler.sendMessage(msg);
					L.e(MainLoadCavasUtil.ADMOGO, "Caught ClientProtocolException in getAd()",
							e);
				} catch (IOException e) {
					Message msg = new Message();
					msg.what = -1;
					msg.arg1 = -1;
					msg.obj = e;
					handler.sendMessage(msg);
					L.e(MainLoadCavasUtil.ADMOGO, "Caught IOException in getAd()",
							e);
				} catch (Exception e) {
					Message msg = new Message();
					msg.what = -1;
					msg.arg1 = -1;
					msg.obj = e;
					handler.sendMessage(msg);
				} finally {
					httpClient.getConnectionManager().shutdown();
				}
				L.e("finish","finish");
			}

		});
		thread.start();

		// Results arrive only through the handler; the return value is always an empty string.
		return "";
	}
	
	/**
	 * Reads version, appDesc and iconsDesc from the "data" object. On a JSON error the fields
	 * already filled are kept and the object is still returned, and a null input yields an empty
	 * AppDetail.
	 */
	public AppDetail parseAppDetail(String retSrc){
		AppDetail appDetail = new AppDetail();
		JSONObject jo;
		try {
			if (retSrc != null) {
				jo = new JSONObject(retSrc);

				jo = jo.getJSONObject("data");

				appDetail.version = jo.getString("version");

				appDetail.appDes = jo.getString("appDesc");

				appDetail.appIcon = Util.urlEncode(jo.getString("iconsDesc"));

				appDetail.asize = 0;

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return appDetail;
	}
	
	/**
	 * Starts from the locally recorded apps, appends each list entry that passes the filters, then
	 * sorts everything by status. If jsonResult is null, the recorded apps are returned unsorted.
	 * If parsing fails part way, the entries added so far are kept and still sorted.
	 */
	public ArrayList parseAppListJsonString(String jsonResult) {
		// Filled by getRecordAppList with recorded package names, which are matched below as
		// "|name|" tokens.
		StringBuilder recorded = new StringBuilder();
		AppRecordDao recordDao = new AppRecordDao(context);
		ArrayList<Apps> records = recordDao.getRecordAppList(recorded);
		JSONObject jo;
		JSONArray ja = null;

		if (jsonResult != null) {
			try {
				jo = new JSONObject(jsonResult);
				jo = jo.getJSONObject("data");
				ja = jo.getJSONArray("adWallListData");
				String installed = Util.getInstalledPackages(context);
				for (int i = 0; i < ja.length(); i++) {
					jo = ja.getJSONObject(i);

					Apps app = new Apps();

					String pkName = jo.getString("packageName").trim();
					int action = jo.getInt("pointDesc_statu");
					// An entry is skipped when its package is already recorded (compared
					// case-insensitively) or installed, or when its action is 0.
					if (recorded.toString().toLowerCase()
							.contains("|" + pkName.toLowerCase() + "|")
							|| Util.isAppInstalled(context, pkName, installed)
							|| action == 0) {
						continue;
					}

					String url = Util.urlEncode(jo.getString("resourceUrl"));
					String iconUrl = Util.urlEncode(jo.getString("iconUrl"));
					
					app.id = jo.getString("adId");
					app.appName = jo.getString("title");
					app.pkName = pkName;
					app.pkNameServer = pkName;
					app.icon = iconUrl;
					app.url = url;
					app.desction = jo.getString("description");
					// Score is price times rate, truncated toward zero: a price of 0.5 gives 37.5,
					// stored as 37.
					app.score = (int) (jo.getDouble("price") * rate);
					app.nwid = 0;
					app.asize = jo.getInt("resourceSize");
					app.action = action;
					app.curact = 0;
					app.hash = "";
					app.status = recordDao.getAppStatus(app, installed);
					app.serverID = DataLoader.SERVER_YIJIFEN;
					// 活动描述
					String actdesc = jo.getString("pointDesc");
					// A missing, blank or literal "null" description gets a label from the action
					// code; codes outside 1 to 4 keep the original text.
					if (actdesc == null || "".equals(actdesc.trim()) || "null".equalsIgnoreCase(actdesc.trim())) {

						switch (action) {
						case 1:
							actdesc = "下载";
							break;
						case 2:
							actdesc = "下载并安装";
							break;
						case 3:
							actdesc = "下载并运行";
							break;
						case 4:
							actdesc = "二次运行";
							break;
						}

					}
					
					app.actdes = actdesc;
					records.add(app);
				}
			} catch (JSONException e) {
				L.w(MainLoadCavasUtil.ADMOGO, "parsePublicCustomJson Exception or not have ads");
			}

			// Sorts in descending order of status, so status 2 comes before 1 and 1 before 0.
			// Collections.sort is stable, so equal statuses keep their recorded-then-fetched
			// order.
			Collections.sort(records, new Comparator<Apps>() {
				@Override
				public int compare(Apps lhs, Apps rhs) {
					// 按照status从大到小排序
					return lhs.status < rhs.status ? 1 : (lhs.status > rhs.status ? -1
							: 0);
				}
			});
		}
		return records;
	}
	
	// 上报用户行为
	public void sendCount(Apps app, int action) {
		// One action URL is submitted, then the same action is written to the trace list.
		new DataSubmitor(context).submitGet(new String[] { 
				String.format(submitURL, DataLoader.uuid, app.id, MainLoadCavasManager.ADMOGO_KEY,
				action, partnerID) });
		// 存入追踪列表
		AppTraceDao traceDao = new AppTraceDao(context);
		traceDao.traceApp(app, action);
	}
	
	// 同时上报行为2和3
	public void sendCountForInstallAndActive(Apps app) {
		// Actions 2 and 3 are submitted together in one array and traced in that order.
		new DataSubmitor(context).submitGet(new String[] {
				String.format(submitURL,
						DataLoader.uuid, app.id, MainLoadCavasManager.ADMOGO_KEY, 2, partnerID),
				String.format(submitURL,
						DataLoader.uuid, app.id, MainLoadCavasManager.ADMOGO_KEY, 3, partnerID) });
		// 存入追踪列表
		AppTraceDao traceDao = new AppTraceDao(context);
		traceDao.traceApp(app, 2);
		traceDao.traceApp(app, 3);
	}
}
