/*
 * Gathers device, network and location details into static fields that every server-specific
 * loader reads, and routes each request to one of five loaders chosen by a server ID. The
 * two-argument constructor fills those fields through getBasicInfo. The location lookup and
 * reverse geocoding run on a separate thread, so the city fields can still be empty when a loader
 * reads them. Each routing method builds a fresh loader with this object's context and handler, so
 * results come back as messages to that handler. getJsonString picks its loader from the static
 * serverID, copied from MainLoadCavasManager at construction; the other routing methods take the
 * ID from the offer or an argument.
 */
package net.bradavo.show;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import net.bradavo.show.obj.Apps;
import net.bradavo.show.util.L;
import net.bradavo.show.util.MainLoadCavasUtil;
import net.bradavo.show.util.Util;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataLoader {
	
	//cavas
	public static final String ADMOGO_KEY = "ADMOGO_KEY";

	/**
	 * In milliseconds; the loaders pass both values to HttpConnectionParams, so 30000 gives each
	 * request up to 30 seconds to connect and up to 30 seconds of silence while reading.
	 */
	public final static int connectTimeout = 30000; 	 // 连接广告API服务器超时时间ms
	public final static int socketTimeout  = 30000; 	 // Socket读取超时时间ms
	
	//server id
	public final static int SERVER_MOGO            = 0;  //主接口
	public final static int SERVER_YIJIFEN         = 1;  //易积分接口
	public final static int SERVER_ADUU            = 2;  //Aduu接口
	public final static int SERVER_ZHUANLIFANG     = 3;  //赚利房接口
	public final static int SERVER_YIJIFEN_GENERAL = 4;  //积分墙通用接口
	
	public static final int[] OTHER_SERVER_ARRAY = {SERVER_YIJIFEN, SERVER_ZHUANLIFANG};
	
	Context context;
	Handler handler;
	/**
	 * Static, so constructing any DataLoader overwrites it for every instance with the manager's
	 * current value.
	 */
	public static int serverID = SERVER_MOGO;
	
	//appserver upload
	public static int ver = 104;
	/**
	 * Written by getBasicInfo and getCityName and read directly by the loaders when they build
	 * request URLs; the strings stay empty and the coordinates stay 0.0 until those methods run.
	 */
	public static String uuid = "", imei = "", imsi = "", countryCode = "";
	public static double latitude = 0.0, longitude = 0.0;
	public static String provinceName = "";
	public static String cityName = "";
	public static String areaName = "";
	public static String deviceName = "", screenSize = "", operator = "", netType = "", osInfo = "";
	public static String ipAddress = "";
	
	//是否是测试模式查看服务器
    public static int testMode = 0;
	/**
	 * Shared by all instances; setServerPage writes it, and getJsonString copies it into the
	 * main-server loader only.
	 */
	public static int serverPage = 0;
	
	
	public DataLoader(Context c){
		this.context = c;
		serverID = MainLoadCavasManager.serverID;
	}
	
	public DataLoader(Context c, Handler h)
	{   
		this.context = c;
		this.handler = h;
		serverID = MainLoadCavasManager.serverID;
		// Starts the background location lookup and fills the device fields before any request is
		// routed through this instance.
		getBasicInfo();
	}

	/**
	 * Runs on the thread started by getBasicInfo. It uses the fix the system has cached, trying
	 * GPS first and the network provider second, and never asks for a new one. With no cached fix,
	 * latitude, longitude and the names keep their earlier values.
	 */
	final void getCityName(){
		      LocationManager locationManager = (LocationManager) context.getSystemService (Context.LOCATION_SERVICE);
		       
		      Location location = null;
		      try{
		      //获取GPS信息
		      location = locationManager.getLastKnownLocation (LocationManager.GPS_PROVIDER);
		       
		      //如果gps无效
		      if (location == null) {
		       
			        //改用网络获取位置信息
			        location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		       
		      }
		      }catch(SecurityException e){} // no location permission: no city
		      
		      // A missing location permission leaves location null, so no geocoding request is
		      // sent.
		      if(null!=location){
		         //获取纬度
		         latitude= location.getLatitude();
		         //获取经度
		         longitude = location.getLongitude();
		         
		         //向Google地图引擎发送请求
		         String urlStr = "http://maps.google.com/maps/api/geocode/json?" +
		          "latlng=" + latitude + "," + longitude + "&sensor=false&" +
		          "language=zh-cn";//使用谷歌地图API
		         
		         // Any network or parse failure is dropped here and leaves the earlier city values
		         // in place.
		         try{
			          HttpGet request = new HttpGet(urlStr);
			          BasicHttpParams params = new BasicHttpParams();
			          HttpClient httpClient = new DefaultHttpClient(params);
			          HttpResponse response = httpClient.execute(request);

			         //发送成功
			          HttpEntity httpEntity = response.getEntity();
			          // Only a 200 response that has a body is parsed.
			          if(null != httpEntity && response.getStatusLine().getStatusCode()
			           == HttpStatus.SC_OK){
			           String rsp = EntityUtils.toString(httpEntity);
			           parseCityJsonString(rsp);

			          }
		         }catch(Exception e){}
		      }
	}
	/**
	 * Reads only the first entry of results and, within it, only the first type listed for each
	 * address component.
	 */
	private void parseCityJsonString(String jsonStr) {
		// Cleared first, so a failed lookup leaves them empty; areaName is not cleared and keeps
		// its last combined value.
		provinceName = "";
		cityName = "";
		
		String locality = "", province = "";
		
		try {
			JSONObject jsonObj = new JSONObject(jsonStr);
			JSONArray addressArray = jsonObj.getJSONArray("results");
			// An empty results array throws JSONException here, which is logged, and both names
			// stay empty.
			JSONObject rlt = addressArray.getJSONObject(0);
			JSONArray types = rlt.getJSONArray("address_components");
			
			for(int i=0; i<types.length(); ++i){
				JSONObject addressObj = types.getJSONObject(i);
				JSONArray typeArray = addressObj.getJSONArray("types");
				String type = typeArray.getString(0);
				if(type.equals("locality")){
					locality = addressObj.getString("long_name");
				}else if(type.equals("administrative_area_level_1")){
					province = addressObj.getString("long_name");
				}
			} 
			
		} catch (JSONException e) {  
			L.e(MainLoadCavasUtil.ADMOGO, 
				"Caught JSONException in parseCityJsonString()", e);
		}
		
		// Both parts must be found. With province "P" and locality "C", areaName becomes "P,C"; a
		// response with only one of them leaves all three fields as they were after the reset
		// above.
		if (!TextUtils.isEmpty(locality) && !TextUtils.isEmpty(province)){
			provinceName = province;
			cityName = locality;
			areaName = provinceName+","+cityName;
		}
	}
	
	/**
	 * The device fields are set synchronously on the caller's thread; only the location lookup
	 * runs in the background.
	 */
	public void getBasicInfo(){
		
		new Thread(new Runnable() {
            public void run() {
            	getCityName();
            }
        }).start();
        
        
		countryCode = MainLoadCavasUtil.getCountryCode(context);
		uuid = Util.getDeviceID(context);
		imei = Util.getImei(context);
        imsi = Util.getImsi(context);
        deviceName 	= Build.MODEL;
        screenSize  = Util.getScreenSize(context);
        operator    = Util.getOperator(context, imsi);
        netType     = Util.getNetType(context);
        osInfo      = Util.getOSInfo(context);
        ipAddress   = Util.getLocalIpAddress();
        L.v(ipAddress);
	}
	
	/**
	 * Forwards an event count to the loader that matches the offer's own serverID; an unknown ID
	 * sends nothing.
	 */
	public void sendCount(Apps data, int what){
		
		switch(data.serverID)
		{
		case SERVER_MOGO:
			DataLoaderForMainLoadCavas dataLoaderForMainCavas = new DataLoaderForMainLoadCavas(context, handler);
			dataLoaderForMainCavas.sendCount(data, what);
			break;
		case SERVER_YIJIFEN:
			DataLoaderForYijifen dataLoaderForYijifen = new DataLoaderForYijifen(context, handler);
			dataLoaderForYijifen.sendCount(data, what);
			break;
		case SERVER_ADUU:
			DataLoaderForAduu dataLoaderForAduu = new DataLoaderForAduu(context, handler);
			dataLoaderForAduu.sendCount(data, what);
			break;
		case SERVER_ZHUANLIFANG:
			DataLoaderForZhuanlifang dataLoaderForZhuanlifang = new DataLoaderForZhuanlifang(context, handler);
			dataLoaderForZhuanlifang.sendCount(data, what);
			break;
		case SERVER_YIJIFEN_GENERAL:
			DataLoaderForYijifenGeneral dataLoaderForYijtifenGeneral = new DataLoaderForYijifenGeneral(context, handler);
			dataLoaderForYijtifenGeneral.sendCount(data, what);
			break;
		default:
		}
	}
	
	/**
	 * Uses the same routing as sendCount, but each loader submits the install and activation
	 * events together.
	 */
	public void sendCountsForInstallAndActive(Apps data) {

		switch (data.serverID) {
		case SERVER_MOGO:
			DataLoaderForMainLoadCavas dataLoaderForMainCavas = new DataLoaderForMainLoadCavas(
					context, handler);
			dataLoaderForMainCavas.sendCountForInstallAndActive(data);
			break;
		case SERVER_YIJIFEN:
			DataLoaderForYijifen dataLoaderForYijifen = new DataLoaderForYijifen(
					context, handler);
			dataLoaderForYijifen.sendCountForInstallAndActive(data);
			break;
		case SERVER_ADUU:
			DataLoaderForAduu dataLoaderForAduu = new DataLoaderForAduu(
					context, handler);
			dataLoaderForAduu.sendCountForInstallAndActive(data);
			break;
		case SERVER_ZHUANLIFANG:
			DataLoaderForZhuanlifang dataLoaderForZhuanlifang = new DataLoaderForZhuanlifang(
					context, handler);
			dataLoaderForZhuanlifang.sendCountForInstallAndActive(data);
			break;
		case SERVER_YIJIFEN_GENERAL:
			DataLoaderForYijifenGeneral dataLoaderForYijtifenGeneral = new DataLoaderForYijifenGeneral(context, handler);
			dataLoaderForYijtifenGeneral.sendCountForInstallAndActive(data);
			break;
		default:
		}
	}
	
	/**
	 * Two servers always report details, and two read a static flag from their loader class. Only
	 * the main server is asked per offer, and an unknown ID returns false.
	 */
	public boolean hasDetail(Apps offer){
		boolean ret = false;
		switch(offer.serverID){
		case SERVER_MOGO:
			DataLoaderForMainLoadCavas dataLoaderForMainCavas = new DataLoaderForMainLoadCavas(context, handler);
			ret = dataLoaderForMainCavas.hasDetail(offer);
			break;
		case SERVER_YIJIFEN:
			ret = true;
			break;
		case SERVER_ADUU:
			ret = DataLoaderForAduu.hasDetail;
			break;
		case SERVER_ZHUANLIFANG:
			ret = true;
			break;
		case SERVER_YIJIFEN_GENERAL:
			ret = DataLoaderForYijifenGeneral.hasDetail;
			break;
		}
		return ret;
	}
	
	/**
	 * The chosen loader fetches in the background and posts its result to the handler, so nothing
	 * is returned here.
	 */
	public void getDetailJsonString(final String adIds, final int type, int serverId){
		switch(serverId){
		case SERVER_MOGO:
			DataLoaderForMainLoadCavas dataLoaderForMainCavas = new DataLoaderForMainLoadCavas(context, handler);
			dataLoaderForMainCavas.getDetailJsonString(adIds, type);
			break;
		case SERVER_YIJIFEN:
			DataLoaderForYijifen dataLoaderForYijifen = new DataLoaderForYijifen(context, handler);
			dataLoaderForYijifen.getDetailJsonString(adIds, type);
			break;
		case SERVER_ADUU:
			DataLoaderForAduu dataLoaderForAduu = new DataLoaderForAduu(context, handler);
			dataLoaderForAduu.getDetailJsonString(adIds, type);
			break;
		case SERVER_ZHUANLIFANG:
			DataLoaderForZhuanlifang dataLoaderForZhuanlifang = new DataLoaderForZhuanlifang(context, handler);
			dataLoaderForZhuanlifang.getDetailJsonString(adIds, type);
			break;
		case SERVER_YIJIFEN_GENERAL:
			DataLoaderForYijifenGeneral dataLoaderForYijtifenGeneral = new DataLoaderForYijifenGeneral(context, handler);
			dataLoaderForYijtifenGeneral.getDetailJsonString(adIds, type);
			break;
		}
	}
	
	public void getJsonString(){
		switch(serverID){
		case SERVER_MOGO:
			DataLoaderForMainLoadCavas dataLoaderForMainCavas = new DataLoaderForMainLoadCavas(context, handler);
			// Only the main-server loader is given the page number.
			dataLoaderForMainCavas.serverPage = DataLoader.serverPage;
			dataLoaderForMainCavas.getJsonString();
			break;
		case SERVER_YIJIFEN:
			DataLoaderForYijifen dataLoaderForYijifen = new DataLoaderForYijifen(context, handler);
			dataLoaderForYijifen.getJsonString();
			break;
		case SERVER_ADUU:
			DataLoaderForAduu dataLoaderForAduu = new DataLoaderForAduu(context, handler);
			dataLoaderForAduu.getJsonString();
			break;
		case SERVER_ZHUANLIFANG:
			DataLoaderForZhuanlifang dataLoaderForZhuanlifang = new DataLoaderForZhuanlifang(context, handler);
			dataLoaderForZhuanlifang.getJsonString();
			break;
		case SERVER_YIJIFEN_GENERAL:
			DataLoaderForYijifenGeneral dataLoaderForYijtifenGeneral = new DataLoaderForYijifenGeneral(context, handler);
			dataLoaderForYijtifenGeneral.getJsonString();
			break;
		}
	}

	/**
	 * This is a static write, so the page applies to every DataLoader until it is changed again.
	 */
	public void setServerPage(int serverPage) {
		DataLoader.serverPage = serverPage;
	}
}
