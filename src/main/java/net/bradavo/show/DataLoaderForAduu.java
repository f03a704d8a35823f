/*
 * Fetches an offer list and offer details from one ad server on background threads, turns the JSON
 * into Apps and AppDetail objects, and reports both results and events. Request URLs come from the
 * format templates, filled with MainLoadCavasManager.ADMOGO_KEY, the fixed partner and version
 * values, and device data from DataLoader's static fields. Results go to the caller's Handler:
 * what 1 carries the parsed object, and what -1 reports a failed request. The list parser merges
 * locally recorded apps with new offers, drops those already recorded or installed, and sorts by
 * status. Event counts are sent through DataSubmitor and logged locally by AppTraceDao.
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

public class DataLoaderForAduu {

	public static final String ver = "1.0";
	/**
	 * Read by DataLoader.hasDetail when an offer comes from this server.
	 */
	public static final boolean hasDetail = true;
	public final static String partnerID = "YOUR_PARTNER_ID";
	
	/**
	 * String.format fills the placeholders in order; the event type in submitURL is the only
	 * numeric slot, which is why it uses %d.
	 */
	public final static String appDetailURL = "http://appuu.cn/appwallif/appdetail?pid=%s&uuid=%s&partnerId=%s&ver=%s&adId=%s";
	public final static String appListURL = "http://appuu.cn/appwallif/applist?pid=%s&uuid=%s&partnerId=%s&ver=%s&imei=%s&imsi=%s&ua=%s&appName=%s&appType=%s&appMemo=%s&pos=&country=%s&prov=%s";
	public final static String submitURL = "http://appuu.cn/appwallif/logevent?pid=%s&uuid=%s&partnerId=%s&ver=%s&adid=%s&type=%d";
	
	/**
	 * Multiplied into each offer's price to give its score.
	 */
	public final double rate = 0.75;
	
	public final static int nwid = 2;
	
	Context context;
	Handler handler;
	public DataLoaderForAduu(Context c, Handler h)
	{   
		this.context = c;
		this.handler = h;
	}

	
	/**
	 * Posts what 1 with the AppDetail, or an empty what -1 for a non-200 status or a protocol or
	 * I/O error. A 200 response with no body posts nothing.
	 */
	public void getDetailJsonString(final String adId, final int type){
		new Thread(new Runnable() {
            public void run() {
    			
    			BasicHttpParams params = new BasicHttpParams();
    			HttpConnectionParams.setConnectionTimeout(params,
    					DataLoader.connectTimeout);
    			HttpConnectionParams.setSoTimeout(params,
    					DataLoader.socketTimeout);    			
    			HttpClient client = new DefaultHttpClient(params);
        		String strUrl = String.format(appDetailURL, MainLoadCavasManager.ADMOGO_KEY, 
	            		DataLoader.uuid, partnerID, ver, adId);
        		// HttpGet parses the string as a URI, which rejects raw spaces. Only spaces are
        		// escaped here, so the inserted values must not carry other characters a URI
        		// forbids.
        		strUrl = strUrl.replace(" ", "%20");
    			HttpGet get = new HttpGet(strUrl);	
    			
    			try {
    				HttpResponse response = client.execute(get);
    				HttpEntity entity = response.getEntity();
    				int statusCode = response.getStatusLine().getStatusCode();
    				if (statusCode == 200) {
    					if (entity != null) {
    						String returnString = "";
        					returnString = EntityUtils.toString(entity);
       						L.v("offer", returnString);
       						
       						AppDetail detail = parseAppDetail(returnString);
       						
       						Message message = new Message();
        					message.what = 1;
        					message.obj = detail;
        					handler.sendMessage(message);
    					}
    				} else {
    					handler.sendEmptyMessage(-1);
    				}
    			} catch (ClientProtocolException e) {
    				handler.sendEmptyMessage(-1);
    				L.e(MainLoadCavasUtil.ADMOGO, "Caught ClientProtocolException in getAd()", e);
    			} catch (IOException e) {
    				handler.sendEmptyMessage(-1);
    				L.e(MainLoadCavasUtil.ADMOGO, "Caught IOException in getAd()", e);
    			} finally {
    				// Each call creates its own client, so shutting down its connection manager
    				// here releases the connections on every path.
    				client.getConnectionManager().shutdown();
    			}
    			
    			L.e("finish", "finish");
    		}
        }).start();
	}
	
	/**
	 * Returns an empty string at once; the list arrives later as a message, so callers must wait
	 * on the handler.
	 */
	public String getJsonString(){
		new Thread(new Runnable() {
            public void run() {
    			
    			BasicHttpParams params = new BasicHttpParams();
    			HttpConnectionParams.setConnectionTimeout(params,
    					DataLoader.connectTimeout);
    			HttpConnectionParams.setSoTimeout(params,
    					DataLoader.socketTimeout);  
    			HttpClient client = new DefaultHttpClient(params);
    			// The appName, appType and appMemo slots are sent empty. provinceName may still be
    			// empty if the location thread has not finished.
    			String strUrl = String.format(appListURL, 
    					MainLoadCavasManager.ADMOGO_KEY,  DataLoader.uuid, partnerID, ver, 
    					DataLoader.imei, DataLoader.imsi, WallLoader.encode(DataLoader.deviceName), "", "", "",
    					DataLoader.countryCode, WallLoader.encode(DataLoader.provinceName));
    			strUrl = strUrl.replace(" ", "%20");
    			HttpGet get = new HttpGet(strUrl);
    			
    			try {
    				HttpResponse response = client.execute(get);
    				HttpEntity entity = response.getEntity();
    				int statusCode = response.getStatusLine().getStatusCode();
    				L.v("offer", statusCode);
    				if (statusCode == 200) {
    					if (entity != null) {
    						String returnString = "";
        					returnString = EntityUtils.toString(entity);
       						L.v("offer", returnString);
       						
       						ArrayList list = parseAppListJsonString(returnString);
        					// The page size stored under "ps" travels in arg1 together with the
        					// list.
        					Config config = new Config(context);
        					int pageSize = config.getInt("ps");
        					
        					Message message = new Message();
        					if(L.debug){
        						String[] url = strUrl.split("/");            					
            					String serverUrl = "";
            					if(url.length>2)
            					serverUrl = url[2];
            					
            					Bundle b = new Bundle();
                            	b.putString("ServerURL", serverUrl);
                            	message.setData(b);
        					}
        					message.what = 1;
        					message.obj = list;
        					message.arg1 = pageSize;
        					handler.sendMessage(message);
    					}
    				} else {
    					// Here arg1 carries the HTTP status, while the exception branches use -1,
    					// so a handler can tell the two apart.
    					Message message = new Message();
    					message.what = -1;
    					message.arg1 = statusCode;
    					message.obj = null;
    					handler.sendMessage(message);
    				}
    			} catch (ClientProtocolException e) {
    				Message message = new Message();
    				message.what = -1;
    				message.arg1 = -1;
					message.obj = e;
					handler.sendMessage(message);
    				L.e(MainLoadCavasUtil.ADMOGO, "Caught ClientProtocolException in getAd()", e);
    			} catch (IOException e) {
    				Message message = new Message();
    				message.what = -1;
    				message.arg1 = -1;
					message.obj = e;
					handler.sendMessage(message);
    				L.e(MainLoadCavasUtil.ADMOGO, "Caught IOException in getAd()", e);
    			} catch (Exception e){
    				Message message = new Message();
    				message.what = -1;
    				message.arg1 = -1;
					message.obj = e;
					handler.sendMessage(message);
    				L.e(MainLoadCavasUtil.ADMOGO, "Caught IOException in getAd()", e);
    			} finally {
    				client.getConnectionManager().shutdown();
    			}
    			
    			L.e("finish", "finish");
    		}
        }).start();
		return "";
	}
	
	/**
	 * Always returns an AppDetail. Null input gives an empty one, and after a JSONException the
	 * fields read before it stay set while the rest keep their defaults.
	 */
	public AppDetail parseAppDetail(String jsonStr){
		AppDetail appDetail = new AppDetail();
		if (jsonStr != null){
			try {
				JSONObject jsonObj = new JSONObject(jsonStr);
				appDetail.version = jsonObj.getString("ver");
				appDetail.appDes 	= jsonObj.getString("detailMemo");
				appDetail.appIcon 	= Util.urlEncode(jsonObj.getString("imageUrl")); 
				String fileSize = jsonObj.getString("fileSize");
				// Both cases of the unit letter are stripped, so "12M" and "12m" parse alike.
				if(fileSize.contains("M")){
					fileSize = fileSize.replace("M", "");
				}
				if(fileSize.contains("m")){
					fileSize = fileSize.replace("m", "");
				}
				double megabytes = Util.parseDouble(fileSize);
				// Converts megabytes to kilobytes and truncates; "3.5M" becomes 3.5, then 3584.
				appDetail.asize = (int)(megabytes * 1024.0);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return appDetail;
	}
	
	/**
	 * Builds the result on top of the recorded apps from AppRecordDao. recordIds is passed to that
	 * call and then searched for each package name below.
	 */
	public ArrayList parseAppListJsonString(String jsonStr){
		StringBuilder recordIds = new StringBuilder();
		AppRecordDao recordDao = new AppRecordDao(context);
		ArrayList list = recordDao.getRecordAppList(recordIds);
		if (jsonStr != null){
			try {
				JSONObject jsonObj = new JSONObject(jsonStr);
				JSONArray saArray = jsonObj.getJSONArray("applist");
				String allApps = Util.getInstalledPackages(context);
				for (int i = 0; i < saArray.length(); i++) {
					JSONObject obj = saArray.getJSONObject(i);
					Apps adapp = new Apps();
					String packageName = obj.getString("packageName").trim();
					
					int validActionType = obj.getInt("validActionType");
					
					// An offer is kept only if three things hold: its package, wrapped in pipes
					// and compared case-insensitively, is not in recordIds; it is not installed;
					// and its validActionType is not 0.
					boolean idealApp = (!(recordIds.toString().toLowerCase().contains("|"+packageName.toLowerCase()+"|"))
							&& !(Util.isAppInstalled(context, packageName, allApps))  
							&& (validActionType != 0));

					if(idealApp){
						String url = obj.getString("downUrl");
						url = Util.urlEncode(url);
						String icon_url = obj.getString("iconUrl");
						icon_url = Util.urlEncode(icon_url);
						
						adapp.id = obj.getString("id");
						adapp.appName = obj.getString("name");
						adapp.pkName = packageName;
						adapp.pkNameServer = packageName;
						adapp.icon = icon_url;
						adapp.url = url;
						adapp.desction = obj.getString("memo");
						// Truncated toward zero, so a price of 10 gives 7.5 and a score of 7.
						adapp.score = (int) (obj.getDouble("price")*rate);
						adapp.nwid = 0;
						adapp.asize = 0;
						adapp.action = validActionType;
						adapp.curact = 0;
						adapp.hash = "";
						// Status comes from the record store and the installed-package list, and
						// it decides the sort order below.
						adapp.status = recordDao.getAppStatus(adapp, allApps);
						adapp.serverID = DataLoader.SERVER_ADUU;
						
						String actDesc = obj.getString("validActionDesc");
						// A JSON null reads back from getString as the text "null", so that text
						// also counts as missing.
						if(actDesc == null || "".equals(actDesc.trim()) || "null".equalsIgnoreCase(actDesc.trim())){
							// Types 1 to 4 get a default description; any other type keeps the
							// empty or "null" text.
							switch(validActionType){
								case 1:
									actDesc = "下载";
									break;
								case 2:
									actDesc = "下载并安装";
									break;
								case 3:
									actDesc = "下载并运行";
									break;
								case 4:
									actDesc = "二次运行";
									break;
								default:
									break;
							}
						}
						adapp.actdes = actDesc;						
						list.add(adapp);
					}
				}
			} catch (JSONException e){
				// A parse error stops the loop, but the offers added before it stay in the list.
				L.w(MainLoadCavasUtil.ADMOGO, "parsePublicCustomJson Exception or not have ads");
			}
			// Sorts highest status first. Collections.sort is stable, so entries with equal status
			// keep their merged order, with recorded apps ahead of new offers.
			Collections.sort(list, new Comparator<Apps>() {
				@Override
				public int compare(Apps lhs, Apps rhs) {
					if (lhs.status < rhs.status) {
						return 1;
					} else if (lhs.status > rhs.status) {
						return -1;
					} else
						return 0;
				}
			});
		}
		return list;
	}
	
	//发送计数
	public void sendCount(Apps data, int type){	
		// Submits the event to the server and records it locally; type fills the %d slot of
		// submitURL.
		DataSubmitor submitor = new DataSubmitor(context);
		String url = String.format(DataLoaderForAduu.submitURL, 
				MainLoadCavasManager.ADMOGO_KEY, DataLoader.uuid, DataLoaderForAduu.partnerID, DataLoaderForAduu.ver, 
        		data.id, type);
		submitor.submitGet(new String[]{url});
		AppTraceDao traceDao = new AppTraceDao(context);
		traceDao.traceApp(data, type);
	}
	
	/**
	 * Sends event types 2 and 3 in one submitGet call, then traces both locally in the same order.
	 */
	public void sendCountForInstallAndActive(Apps data){
		DataSubmitor submitor = new DataSubmitor(context);
		String installUrl = String.format(DataLoaderForAduu.submitURL, 
				MainLoadCavasManager.ADMOGO_KEY, DataLoader.uuid, DataLoaderForAduu.partnerID, DataLoaderForAduu.ver, 
        		data.id, 2);
		
		String activeUrl = String.format(DataLoaderForAduu.submitURL, 
				MainLoadCavasManager.ADMOGO_KEY, DataLoader.uuid, DataLoaderForAduu.partnerID, DataLoaderForAduu.ver, 
        		data.id, 3);
		
		submitor.submitGet(new String[]{installUrl, activeUrl});
		
		AppTraceDao traceDao = new AppTraceDao(context);
		traceDao.traceApp(data, 2);
		traceDao.traceApp(data, 3);
	}
}
