/*
 * Loads a JSON offer configuration for an app id, caches it, and shows offers either one at a time
 * by weight or as a numbered chooser list. fetchConfig asks a config host over HTTP and, on
 * failure, falls back to the saved copy, then to a bundled asset, then (outside test mode) to up
 * to three further hosts. getConfiguration skips the request while an in-memory copy is held and
 * its saved timestamp is under 30 minutes old. Parsed offers land in the static offersList shared
 * by every instance, so showOffers, showSingleOffer and clear act on whatever the last parse
 * produced, and a new manager resets the static app id, URLs and host rotation for all.
 */
package com.adsmogo.offers;

import android.Manifest;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.adsmogo.offers.adapters.MogoOfferAdapter;
import com.adsmogo.offers.obj.Extra;
import com.adsmogo.offers.obj.Offer;
import com.adsmogo.offers.util.MogoOffersUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import net.bradavo.show.util.L;
import net.bradavo.show.util.Util;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MogoOffersManager {
	
	private static final String PREFS_STRING_TIMESTAMP = "timestamp";
	private static final String PREFS_STRING_GETINFOTIME = "getInfoTime";
	/**
	 * Used in milliseconds as both the connect and the read timeout of every config request and
	 * impression ping.
	 */
	static int GETINFO_TIMEOUT_TIME = 1000*30;		//超时30秒
	private static int index = 0;
	/**
	 * Sum of offer weights set by parseOffersJson; getRandomOffer overwrites it with 100 before
	 * drawing.
	 */
	private double totalWeight = 0;
	private Context context;
	/**
	 * Static, so every manager and the static showSingleOffer and clear see the same parsed
	 * offers.
	 */
	static List offersList;
	static MogoOfferListCallback mogoOfferListCallback;
	/**
	 * App id placed in the config and impression URLs and used as the shared-preferences file name
	 * and key prefix; each constructor call overwrites it.
	 */
	public static String keyAdMogo;
	
	public static int listSize;
	
	
	
	private static final String PREFS_STRING_TEMPCONFIG = "tempConfig";
	private static final String PREFS_STRING_CONFIG = "offer_config";
	/**
	 * Checked by getConfiguration against the saved fetch timestamp: 1,800,000 ms is 30 minutes.
	 */
	private static long configExpireTimeout = 1800000L;	//配置过期时间  30分钟
	
	
	private String deviceIDHash;
	/**
	 * Goes into the request URLs and into every cache key, so configs for different ad types are
	 * stored apart.
	 */
	private int adType = 512;		//0x0200
	
	
	/**
	 * Compared with extra.offerType in showOffers; parseExtraJson falls back to OFFER_TYPE_WEIGHT
	 * when the field is missing.
	 */
	private static final int OFFER_TYPE_WEIGHT = 1;
	private static final int OFFER_TYPE_LIST = 2;
	/**
	 * Placeholders are, in order, app id, app version, ad type and country code, filled by
	 * fetchConfig.
	 */
	private static String urlConfig = "http://cfg.primary.example/getinfo.ashx?appid=%s&appver=%d&adtype=%d&client=2&country=%s";
	private static String urlImpression = "http://imp.primary.example/exmet.ashx?appid=%s&nid=%s&type=%d&uuid=%s&client=2&adtype=%s&country=%s";

	/**
	 * Number of the current attempt: 0 is the first host, and searchURL raises it for each retry
	 * until it reaches URL_COUNT.
	 */
	public  static int URL_INDEX = 0;
	public  static int URL_COUNT = 4;
	/**
	 * Host number for each attempt, passed to changeURL; filled in the constructor.
	 */
	static int[] URL_INDEXARRAY = new int[4];
	
	/**
	 * Process-wide copy of the last valid config, which lets getConfiguration skip a request while
	 * the saved timestamp is fresh.
	 */
	public	static Hashtable offertempConfig = new Hashtable();
	
	/**
	 * A fixed text in every preference key, not the device country, which comes from
	 * MogoOffer.countryCode.
	 */
	private static String PREFS_STRING_COUNTRY = "cn";
	/**
	 * 1 when the first line of the testMode.cof file on external storage is "1"; it selects the
	 * staging URLs and turns off host retries.
	 */
	public static int testMode = 0;
	
	/**
	 * A single worker thread, so impression pings and scheduled retries run one after another off
	 * the caller's thread.
	 */
	public final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
	
	public Extra extra;
	 AlertDialog offerListDialog;
	Iterator rollovers ;
	
	/**
	 * Text of the last known config, either loaded from the cache or received from the server;
	 * used when a fetch brings nothing new.
	 */
	String jsonString = "";
	
	private static String dialogTitle = "";
	private static String entranceMsg = "";
	
	private static Handler handler		= new Handler();
	
	public MogoOffersManager(Context context, String adMogoId) {
		super();
		this.context = context;
		MogoOffersManager.keyAdMogo = adMogoId;
		
		offersList = new ArrayList();
		deviceIDHash = Util.getDeviceID(context);
		Random rdm = new Random();
		// nextDouble is below 1, so the result is 0, 1 or 2.
		int inturl_index = (int)(rdm.nextDouble() * 3);
		URL_INDEXARRAY[0] = inturl_index;
		// The first request goes to host 0; the retries take hosts 1 to 3, from a random one on.
		for (int i = 1; i < URL_INDEXARRAY.length; i++) {
			// For example a random start of 1 gives retries on hosts 3, 1 and 2; each of hosts 1
			// to 3 is tried once.
			URL_INDEXARRAY[i] = 1 + (inturl_index + i) % 3;
		}
		try{
			// The test-mode switch is read only when external storage is mounted; any failure here
			// leaves testMode as it was.
			if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
				String path = Environment.getExternalStorageDirectory().getAbsoluteFile()+"/Mogo/Offer/";
				File destFile = new File(path.toString());
				if(destFile != null && !destFile.exists()){
					destFile.mkdirs();
				}
				// An empty file is created when missing, so readLine returns null and test mode
				// stays off.
				File myCofFile = new File(path.toString()+"testMode"+".cof");
				if(myCofFile != null && !myCofFile.exists()){
					myCofFile.createNewFile();
				}
				FileReader fr = new FileReader(myCofFile);  
	            BufferedReader br = new BufferedReader(fr);  
	            String inLineData = br.readLine(); 
	            if(inLineData != null && "1".equals(inLineData.trim())){
	            	testMode = 1;
	            }
	            else{
	            	testMode = 0;
	            }
	            br.close();
	            fr.close();
			}
		}catch(Exception e ){
			
		}
		// A new manager fetches from the first host again, which also lets it read the cache and
		// the offline file.
		URL_INDEX = 0;
		if(1 == testMode){
			// With a count of 1 the first retry raises URL_INDEX to 1, which is not below 1, so no
			// other host is tried.
			URL_COUNT = 1;
			urlConfig = "http://cfg.staging.example/getinfo.ashx?appid=%s&appver=%d&adtype=%d&client=2&country=%s";
			
			urlImpression = "http://imp.staging.example/exmet.ashx?appid=%s&nid=%s&type=%d&uuid=%s&client=2&adtype=%s&country=%s";
		}
		else{
			URL_COUNT = 4;
		urlConfig = "http://cfg.primary.example/getinfo.ashx?appid=%s&appver=%d&adtype=%d&client=2&country=%s";
		urlImpression = "http://imp.primary.example/exmet.ashx?appid=%s&nid=%s&type=%d&uuid=%s&client=2&adtype=%s&country=%s";
		}
		
	}
	
	/**
	 * Points both URL templates at the host numbered hostIndex; any number outside 0 to 3 selects
	 * host 0, and test mode always selects the staging host.
	 */
	static void changeURL(int hostIndex){
		if(1 != testMode){ 
			switch(hostIndex){
			case 0:
				urlConfig = "http://cfg.primary.example/getinfo.ashx?appid=%s&appver=%d&adtype=%s&client=2&country=%s";
				urlImpression = "http://imp.primary.example/exmet.ashx?appid=%s&nid=%s&type=%d&uuid=%s&client=2&adtype=%s&country=%s";
				break;
			case 1:
				urlConfig = "http://cfg.secondary.example/getinfo.ashx?appid=%s&appver=%d&adtype=%s&client=2&country=%s";
				urlImpression = "http://imp.secondary.example/exmet.ashx?appid=%s&nid=%s&type=%d&uuid=%s&client=2&adtype=%s&country=%s";
				break;
			case 2:
				urlConfig = "http://cfg.tertiary.example/getinfo.ashx?appid=%s&appver=%d&adtype=%s&client=2&country=%s";
				urlImpression = "http://imp.tertiary.example/exmet.ashx?appid=%s&nid=%s&type=%d&uuid=%s&client=2&adtype=%s&country=%s";
				break;
			case 3:
				urlConfig = "http://cfg.quaternary.example/getinfo.ashx?appid=%s&appver=%d&adtype=%s&client=2&country=%s";
				urlImpression = "http://imp.quaternary.example/exmet.ashx?appid=%s&nid=%s&type=%d&uuid=%s&client=2&adtype=%s&country=%s";
				break;
			default:
				urlConfig = "http://cfg.primary.example/getinfo.ashx?appid=%s&appver=%d&adtype=%s&client=2&country=%s";
				urlImpression = "http://imp.primary.example/exmet.ashx?appid=%s&nid=%s&type=%d&uuid=%s&client=2&adtype=%s&country=%s";
				break;
			}
		}
		else {
			urlConfig = "http://cfg.staging.example/getinfo.ashx?appid=%s&appver=%d&adtype=%d&client=2&country=%s";
			
			urlImpression = "http://imp.staging.example/exmet.ashx?appid=%s&nid=%s&type=%d&uuid=%s&client=2&adtype=%s&country=%s";
		}
		
	}
	
	
	/**
	 * 清理对应的相关广告
	 * @param context
	 */
	public static void clear(Context context){
		// Hands each loaded offer to MogoOfferAdapter.clear; nothing happens when no list has been
		// built.
		if(offersList != null){
			for(int i = 0; i< offersList.size(); i++){
				Offer	clearOffer = (Offer)offersList.get(i);
				MogoOfferAdapter.clear(context, clearOffer);
			}
		}
	}
	
	
	/**
	 * Reads the whole stream line by line, ending every line with a newline, and closes it;
	 * returns null when reading or closing fails.
	 */
	private String convertStreamToString(InputStream is) {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is), 8192);
		StringBuilder sb = new StringBuilder();
	
		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
		} catch (IOException e) {
			Log.e(MogoOffersUtil.ADSMOGO, "Caught IOException in convertStreamToString()", e);
			return null;
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				Log.e(MogoOffersUtil.ADSMOGO, "Caught IOException in convertStreamToString()", e);
				return null;
			}
		}
	
		return sb.toString();
	}
	
	/**
	 * Returns the MD5 digest of the input as 32 lowercase hex digits, or an empty string for empty
	 * input or when MD5 is unavailable.
	 */
	public static String convertToHex(String input) {  	
		
		String resultStr = "";
		
		try {
			if(!TextUtils.isEmpty(input)){
				if(!input.equals("000000000000000")){
				MessageDigest md = MessageDigest.getInstance("MD5"); 
				byte[] buff = input.getBytes(); 
				byte[] b = md.digest(buff); 
				StringBuffer me = new StringBuffer(); 
				for(int i = 0; i < b.length; i++) { 
					int intMs = (int) b[i]; 
					// Java bytes are signed, so a byte of -1 becomes 255 and is written as "ff".
					if (intMs < 0) { 
						intMs = 256 + intMs; 
					} 
					// Pads single digits, so 10 becomes "0a" and every byte takes exactly two
					// characters.
					if (intMs < 16) { 
						me.append("0"); 
					} 

					me.append(Integer.toHexString(intMs)); 
				} 
				
				resultStr = me.toString();
				}
				else {
					// This one fixed input is not hashed but repeated twice with two zeros added,
					// which keeps the 32-character length.
					resultStr = input + input + "00";
				}
			}
		} catch (NoSuchAlgorithmException e) { 
			e.printStackTrace(); 
		} 
		
		
	    return resultStr;

	}
	
	
	/**
	 * Prefers the telephony device id when READ_PHONE_STATE is granted, falls back to the Wi-Fi
	 * MAC address, and returns an empty string when neither is available.
	 */
	public static String getDeviceID(Context context) {
		TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String imeiStr = "";
		try {
			if (isPermission(context,Manifest.permission.READ_PHONE_STATE)) {
				imeiStr = manager.getDeviceId();
			 
			}
		} catch (Exception e) {
				imeiStr = "";
			e.printStackTrace();
		}
		
		if (TextUtils.isEmpty(imeiStr)) {
			Log.w(MogoOffersUtil.ADSMOGO, "No IMEI");

			imeiStr = getIDByMAC(context);
			if (imeiStr == null) {
				Log.w(MogoOffersUtil.ADSMOGO, "Failed to take mac as IMEI");
				imeiStr = "";
			}

		}
		
		return imeiStr;
	}
	
	
	 /**
	  * Returns null when the Wi-Fi service or its connection info cannot be read.
	  */
	 private static String getIDByMAC(Context context) {
			String mac = null;

			try {
				// throws SecurityException if no ACCESS_WIFI_STATE permission
				/* 2.2< 设备 没有wifi 无权读取mac */
				WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
				mac = wm.getConnectionInfo().getMacAddress();
			} catch (Exception e) {
				Log.i(MogoOffersUtil.ADSMOGO, "Could not read MAC, forget to include ACCESS_WIFI_STATE permission?", e);
			}

			return mac;
		}
	 
	 
	 /**
	  * A config counts as usable only if it parses as a JSON object with a "rations" key; any
	  * parse error gives false.
	  */
	 private boolean isDataEnable(String json){
			try {
				JSONObject configJson = new JSONObject(json);
				
				if(configJson.has("rations")){	
					return true;
				}
				else {
					return false;
				}
				
				
	
			} catch (Exception e) {
				return false;
			}
		}
	 
	 public static boolean isPermission(Context context, String permission) {
			PackageManager pm = context.getPackageManager();
			boolean permissionFlag = (PackageManager.PERMISSION_GRANTED == pm.checkPermission(permission,context.getPackageName()));
			return permissionFlag;
		}
	 
	 private void parseConfigurationString(String json) {
		 // Parses only when no offers are loaded yet (or the text is blank), so a caller that
		 // wants to replace loaded offers must first empty offersList, as fetchConfig does.
		 if(offersList == null||"".equals(json.trim()) ||offersList.size() == 0){
				try {
					L.d("parse json", "/" + json);
					
					if(json != null && !"".equals(json.trim())){
					JSONObject configJson = new JSONObject(json);
					
					parseExtraJson(configJson.getJSONObject("extra"));
					
					
					
					parseOffersJson(configJson.getJSONArray("rations"));

		
					}
					else{
						// Blank text loads no offers but makes sure showOffers finds a non-null
						// extra.
						if(extra == null){
							extra = new Extra();
						}
					}
		
				} catch (JSONException e) {
					Log.e(MogoOffersUtil.ADSMOGO, "Unable to parse response from JSON. This may or may not be fatal.", e);
					
					// A broken config still leaves a default Extra so showOffers keeps working.
					extra = new Extra();
				} catch (NullPointerException e) {
					Log.e(MogoOffersUtil.ADSMOGO, "Unable to parse response from JSON. This may or may not be fatal.", e);
					
					extra = new Extra();
				}
			}
		}
	 
	 
		/**
		 * Reads the extra block into a new Extra and saves its timestamp and the current time to
		 * preferences; a missing "location_on" skips the save and keeps the defaults.
		 */
		private void parseExtraJson(JSONObject extraJson) {
			Extra e = new Extra();
			
			try {
	
				e.locationOn = extraJson.getInt("location_on");
				
				try {
					e.timestamp = extraJson.getString("timestamp");
					
					
				} catch (Exception e1) {
					// A missing timestamp is saved as empty, so fetchConfig will not send a
					// timestamp and gets a full config next time.
					e.timestamp = "";
				}
				
				try{
					e.offerType = extraJson.getInt("offerType");
				}
				catch(Exception e1){
					// Without "offerType" the offers are shown by weight.
					e.offerType = 1;
				}
				
				SharedPreferences settings = context.getSharedPreferences(keyAdMogo,Context.MODE_PRIVATE);
				
				Editor fEditor  = settings.edit();
				// Keys join app id, "cn", ad type and a suffix, e.g. app id "abc" gives
				// "abccn512getInfoTime"; fetchConfig reads this value back and getConfiguration
				// reads the time saved on the next line.
				fEditor.putString(keyAdMogo+PREFS_STRING_COUNTRY+adType+PREFS_STRING_GETINFOTIME,e.timestamp);
				fEditor.putLong(keyAdMogo+PREFS_STRING_COUNTRY+adType+PREFS_STRING_TIMESTAMP, System.currentTimeMillis());
				fEditor.commit();
			} catch (JSONException e1) {
				Log.e(MogoOffersUtil.ADSMOGO, "Exception in parsing config.extra JSON. This may or may not be fatal.", e1);
			}
	
			this.extra = e;
		}
		
		/**
		 * Builds Offer objects from the rations array, sums their weights and replaces offersList;
		 * a JSON error stops the loop but keeps the offers read before it.
		 */
		private void parseOffersJson(JSONArray offersJson) {
			List r = new ArrayList();
			totalWeight = 0;
			
			try {
				for (int i = 0; i < offersJson.length(); i++) {
					JSONObject rationJson = offersJson.getJSONObject(i);
					if (rationJson != null) {
						Offer ration = new Offer();
						ration.nid = rationJson.getString("nid");
						ration.type = rationJson.getInt("type");
						ration.key = rationJson.getString("key");
						ration.name = rationJson.getString("nname");
						ration.weight = rationJson.getInt("weight");
						switch (ration.type) {
						case 234:
							// this offer type expects a numeric key
							try {
								// Only checks that the key is numeric and logs a warning; the
								// offer is kept either way.
								Integer.valueOf(ration.key);
							} catch (Exception e) {
								Log.w(MogoOffersUtil.ADSMOGO, "请检查您百分通联积分墙ID填写是否正确");
							}
							break;
						default:
							break;
						}
						totalWeight += ration.weight;
						r.add(ration);
					}
				}
			} catch (JSONException e) {
				Log.e(MogoOffersUtil.ADSMOGO, "JSONException in parsing config.offer JSON. This may or may not be fatal.", e);
			}
			// Sorts by Offer's own ordering, which decides both the list labels and the cumulative
			// order used by getRandomOffer.
			Collections.sort(r);
			offersList = r;
			rollovers = offersList.iterator();
			listSize = r.size();
		}
	 
	 /**
	  * Picks the "offer_cn" block when the country code is "cn" in any case, otherwise "offer_en",
	  * saves it, and parses it directly, replacing loaded offers without the guard in
	  * parseConfigurationString.
	  */
	 private void parseOfflineConfigurationString(String json) {
			try {

				
				JSONObject configJson = new JSONObject(json);
				JSONObject offlineConfigJson = null;	
				if(MogoOffer.countryCode.equalsIgnoreCase("cn")){
					offlineConfigJson = configJson.getJSONObject("offer_cn");
				}
				else {
					offlineConfigJson = configJson.getJSONObject("offer_en");
				}
				

				SharedPreferences settings = context.getSharedPreferences(keyAdMogo, Context.MODE_PRIVATE);

				Editor fEditor  = settings.edit();
				// This key has no ad type in it, unlike the key that loadCache reads.
				fEditor.putString(keyAdMogo+PREFS_STRING_COUNTRY+PREFS_STRING_CONFIG,offlineConfigJson.toString());
				fEditor.commit();

				parseExtraJson(offlineConfigJson.getJSONObject("extra"));
				
				
				parseOffersJson(offlineConfigJson.getJSONArray("rations"));
				
				
	
			} catch (JSONException e) {
				Log.e(MogoOffersUtil.ADSMOGO, "Unable to parse response from JSON. This may or may not be fatal.", e);
				
				extra = new Extra();
			} catch (NullPointerException e) {
				Log.e(MogoOffersUtil.ADSMOGO, "Unable to parse response from JSON. This may or may not be fatal.", e);
				
				extra = new Extra();
			}
		}
	 
	/**
	 * Loads the bundled asset named after the app id plus ".config"; returns true once the asset
	 * is read, even if its JSON fails to parse.
	 */
	private boolean readOfflineFile(){
		boolean result = false;
		try{
      
			
			L.i("读取离线文件");
			String config = convertStreamToString(context.getAssets().open(keyAdMogo+".config"));
			L.i(config);
			
			parseOfflineConfigurationString(config);
			
			
			result = true;
			
		} catch(IOException e){
			Log.e(MogoOffersUtil.ADSMOGO, "No Offline File");
		}
		return result;
	}
	/**
	 * Same step as the method below, but run on the scheduler thread so the failed fetch can
	 * return first.
	 */
	private Runnable searchURL = new Runnable() {
		@Override
		public void run() 
		{
			URL_INDEX++;
			if(URL_INDEX < URL_COUNT){
				changeURL(URL_INDEXARRAY[URL_INDEX]);
				fetchConfig();
			}
		}
	};
	/**
	 * Moves to the next host and fetches again on the current thread; once URL_INDEX reaches
	 * URL_COUNT the retries stop.
	 */
	private void searchURL(){
		URL_INDEX++;
		if(URL_INDEX < URL_COUNT ){
			changeURL(URL_INDEXARRAY[URL_INDEX]);
			fetchConfig();
		}
	}
	
	static void setMogoOfferListCallback(
			MogoOfferListCallback mogoOfferListCallback) {
		MogoOffersManager.mogoOfferListCallback = mogoOfferListCallback;
	}

	static void setOfferEntranceMsg(
			String msg) {
		MogoOffersManager.entranceMsg = msg;
	}
	
	static void setOfferListTitle(
			String title) {
		MogoOffersManager.dialogTitle = title;
	}

	/**
	 * Builds a label for each offer from the entrance text and a Chinese numeral of its 1-based
	 * position, then shows them through the callback if one is set or through the built-in dialog.
	 */
	private void showOfferBySort() {
		String[] offerList = null;
		
		if(entranceMsg == null || "".equals(entranceMsg.trim())){
			entranceMsg = "入口";
		}
		
		 final String[] sortNums = {
				 													"一","二","三","四","五","六","七","八","九","十"
				 														};
		
		
		if(offersList != null && offersList.size() > 0){
		
			offerList = new String[offersList.size()];
			
			
			for(int i = 0; i < offersList.size(); i++){
				// Index 0 gets "一", index 9 gets "十".
				if(i < 10){
					offerList[i] = entranceMsg + sortNums[i];
					
				}
				else if (i >= 10 && i < 19 ){
					
					// Positions 11 to 19: "十" plus the unit, e.g. index 10 gives "十一".
					offerList[i] = entranceMsg + sortNums[9]+ sortNums[i%10];
				}
				else if(i < 99)
				{
					// Positions 20 to 99: tens digit plus "十", with the unit added unless it is
					// zero, e.g. index 19 gives "二十" and index 20 gives "二十一"; entries from index
					// 99 on get no label.
					offerList[i] = entranceMsg + sortNums[(i+1)/10 - 1] + sortNums[9];
					
					if((i+1)%10 != 0)
						offerList[i] = offerList[i] + sortNums[i%10];
				}
				
				
				
			}
			
			
		}
		
		// With no offers there is nothing to show, so no dialog opens.
		if(offerList == null || offerList.length == 0){
			return;
		}
		if(dialogTitle == null || "".equals(dialogTitle)){
			dialogTitle = "获取积分";
		}
		
		if(mogoOfferListCallback != null){
			mogoOfferListCallback.showOfferListDialog(context, dialogTitle, offerList);
		}
		else {

		showOfferListDialog( context, dialogTitle, offerList);
		
		}
		
		
	}
	/**
	 * Picks one offer by weight and hands it to the adapter; any throwable, including one from an
	 * empty list, is logged and ignored.
	 */
	private void showOfferByWeight(){
		try {
			Offer rollover = getRandomOffer();

			
			MogoOfferAdapter.handle(context, rollover);
		} catch (Throwable e) {
			Log.w(MogoOffersUtil.ADSMOGO, "Caught an exception in adapter:", e);
			return;
		}
	}
	private void showOfferListDialog(final Context context, final String title, final String[] offerList) {
	
		
		// The dialog is built only on the first call; later calls show it again with its first set
		// of labels.
		if (offerListDialog == null) {
			offerListDialog = new Builder(context).create();
			
			
			
			MogoOfferChooserAdapter adapter = new MogoOfferChooserAdapter(context, offerList);
			
			offerListDialog.setTitle(dialogTitle);
			
			ListView listView = new ListView(context);
			
			listView.setBackgroundColor(Color.WHITE);
			listView.setPadding(0, 0, 0, 0);
			listView.setCacheColorHint(Color.TRANSPARENT); 
			listView.setAdapter(adapter);
			
			listView.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					if(offerListDialog != null){
						offerListDialog.dismiss();
					}
					// List positions match offersList indices because the labels were built in
					// list order.
					showSingleOffer(context, position);
					
				}
				
				
			});
			
			offerListDialog.setView(listView);
			
			offerListDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		}
		
		offerListDialog.show();
		
		
		
	}

	/**
	 * Hands the offer at the given position to the adapter; an index outside the list is caught
	 * and logged.
	 */
	static void showSingleOffer(Context context, int position) {
		try {
			Offer rollover = (Offer) offersList.get(position);
			
			MogoOfferAdapter.handle(context, rollover);
		} catch (Throwable e) {
			Log.w(MogoOffersUtil.ADSMOGO, "Caught an exception in adapter:", e);
			return;
		}
		
	}
	
	public void countImpression(Offer ration) {
		if (ration != null) {
			// Fills app id, offer nid, offer type, device id hash, ad type and country code into
			// the impression template.
			String imURL = String.format(urlImpression, keyAdMogo,ration.nid, ration.type,deviceIDHash,adType,MogoOffer.countryCode);
			
			Log.v("ImpURL",imURL);
			
			String msg = String.format("Showing Impression:\n nid: %s\n Type: %s",
					ration.nid,ration.type);
					
			Log.d(MogoOffersUtil.ADSMOGO, msg);

			// The ping runs on the scheduler thread with no delay, so the caller does not wait for
			// the network.
			scheduler.schedule(new PingUrlRunnable(imURL), 0,TimeUnit.SECONDS);
		}
	}
	
	// 获取配置， 如果没有  进行数据拉去
	public void fetchConfig() {
		// Does nothing without a context; the HTTP request blocks the calling thread for up to 30
		// seconds to connect and 30 more to read.
		if(context != null){
			
		
		boolean dataEnable = false;
		// On the first host this copies a usable cached config into jsonString without parsing it.
		loadCache(false);
		
		SharedPreferences settings = context.getSharedPreferences(keyAdMogo, Context.MODE_PRIVATE);
		
		
		String getInfoTime = settings.getString(keyAdMogo+PREFS_STRING_COUNTRY+adType+PREFS_STRING_GETINFOTIME, null);
			
			String configURL = String.format(urlConfig, keyAdMogo,104,
					adType,MogoOffer.countryCode);
			// The timestamp is sent only when a usable cached config exists, since the server may
			// then answer that nothing changed.
			if(!TextUtils.isEmpty(getInfoTime) && isDataEnable(jsonString)){
				configURL += "&timestamp="+getInfoTime.replace(" ", "%20");
			}
			HttpGet httpGet = new HttpGet(configURL);
			Log.v("getConfigURL",configURL);
			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					GETINFO_TIMEOUT_TIME);
			HttpConnectionParams.setSoTimeout(httpParameters, GETINFO_TIMEOUT_TIME);
			DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
			String json = "";
			try {
				HttpResponse response = httpClient.execute(httpGet);
				Log.d(MogoOffersUtil.ADSMOGO, response.getStatusLine().toString());
				HttpEntity httpEntity = response.getEntity();
				
				if (httpEntity != null) {
					int code = response.getStatusLine().getStatusCode();
					if (code != 200) {
						
						dataEnable = false;
					} else {
						json = convertStreamToString(httpEntity.getContent());
						Log.i("AdsMogo Offer","GetInfo返回json");
						Log.i("AdsMogo Offer",json);
						json = (json == null) ? "" : json;
						json = json.replace("\n", "");
						json = json.trim();
						
						// no new config from the server: keep using the cached one
						if (json.equals("[\"empty\"]")||json.equals("")||!isDataEnable(json)) {
							// Counts as success: whatever config is already known is parsed and no
							// other host is tried.
							parseConfigurationString(jsonString);
							dataEnable = true;
						} else {
							jsonString = json;
							Log.d(MogoOffersUtil.ADSMOGO, "Prefs{" + keyAdMogo + "}: {\""
					                + PREFS_STRING_CONFIG + "\": \"" + jsonString + "\"}");
							dataEnable = isDataEnable(jsonString);
							if (dataEnable) {
						
					
						Editor fEditor = settings.edit();
					
								// Saved under the key with the ad type, which is the key loadCache
								// and getConfiguration read.
								fEditor.putString(keyAdMogo+PREFS_STRING_COUNTRY+adType+PREFS_STRING_CONFIG,json);
								fEditor.putLong(keyAdMogo+PREFS_STRING_COUNTRY+adType+PREFS_STRING_TIMESTAMP, System.currentTimeMillis());
								// Also kept in memory so later getConfiguration calls can skip the
								// request for 30 minutes.
								offertempConfig.put(keyAdMogo+PREFS_STRING_COUNTRY+adType+PREFS_STRING_TEMPCONFIG, json);
							
							fEditor.commit();
							
						
							// an empty list lets the new config replace the offers already loaded
							offersList = new ArrayList();
							parseConfigurationString(jsonString);
							}
						}
					}
					
					
				} else {
					dataEnable = false;
				}
			} catch (Exception e) {
				Log.w(MogoOffersUtil.ADSMOGO, "Caught Exception in fetchConfig()+/" + e.getMessage());
				dataEnable = false;
			} finally {
				httpClient.getConnectionManager().shutdown();
			}
			
			if(!dataEnable){
				Log.i("AdsMogo", "getInfo 不成功");
				
				
				// With a known config, it is parsed only on the first attempt, since later
				// attempts find it already loaded; the next host is then tried on the scheduler
				// thread.
				if(jsonString != null && !TextUtils.isEmpty(jsonString)){

					if(URL_INDEX == 0){
						parseConfigurationString(jsonString);
					}
					scheduler.schedule(searchURL, 0,TimeUnit.SECONDS);
				}
				else{
					// With no known config, the first attempt loads the bundled asset, then the
					// next host is tried right away on this thread.
					if(URL_INDEX == 0){
						readOfflineFile();	
					}
					searchURL();
				}
			}
		}
	}
	
	/**
	 * Uses the in-memory config while the saved fetch time is under 30 minutes old, otherwise
	 * fetches.
	 */
	public void getConfiguration() {
		if(context != null){
		String jsonStr = (String)offertempConfig.get(keyAdMogo+PREFS_STRING_COUNTRY+adType+PREFS_STRING_TEMPCONFIG);
		SharedPreferences settings = context.getSharedPreferences(keyAdMogo, Context.MODE_PRIVATE);
		// A missing timestamp reads as -1, which is always expired.
		long configTimestamp = settings.getLong(keyAdMogo+PREFS_STRING_COUNTRY+adType+PREFS_STRING_TIMESTAMP, -1);
		if(TextUtils.isEmpty(jsonStr)){
			fetchConfig();
		}
		else{
			
			
			jsonString = jsonStr;
		
		// For example with a save time T, T plus 1,799,999 ms reuses the copy and T plus 1,800,000
		// ms fetches again.
		if (System.currentTimeMillis() >= configTimestamp
				+ configExpireTimeout ) {
			fetchConfig();
		}
		else {
			parseConfigurationString(jsonString);
		}
		}
		
	}
	}
	
	/**
	 * Reads the saved config only on the first host or when forced; a forced load parses it,
	 * otherwise it is only stored in jsonString for fetchConfig.
	 */
	public void loadCache(boolean force) {
		SharedPreferences settings = context.getSharedPreferences(keyAdMogo, Context.MODE_PRIVATE);
		if(URL_INDEX == 0 || force){
		Log.i("AdsMogo Offer", "读取离线缓存");
		String config = settings.getString(keyAdMogo+PREFS_STRING_COUNTRY+adType+PREFS_STRING_CONFIG, "");
		Log.i("AdsMogo Offer", config);
		// A missing or unusable saved config leaves everything unchanged.
		if (config == null || TextUtils.isEmpty(config)|| !isDataEnable(config)) {
			return;
		}	
		
		
		
		if(force)	
			parseConfigurationString(config);
		else
			jsonString = config;
		
		
		}
		
		
	}
	
	

	/**
	 * Does nothing until a config has set extra; offer type 2 shows the list, any other value
	 * shows one offer by weight.
	 */
	public void showOffers(){
		if(extra != null){
		int state = extra.offerType;//1 weight, 2 list
			switch(state){
			case OFFER_TYPE_WEIGHT:
				showOfferByWeight();
				break;
			case OFFER_TYPE_LIST:
				showOfferBySort();
				break;
				default:
					showOfferByWeight();
					break;
			}
		}
	}
	/**
	 * Each points call builds a new PointManager on the context; spendPoints returns whatever
	 * minusScore reports.
	 */
	public int getPoints(){
		PointManager model = new PointManager(context);
		return model.getScore();
	}
	
	public void addPoints(int point){
		PointManager model = new PointManager(context);
		model.plusScore(point);
	}
	
	public boolean spendPoints(int point){
		PointManager model = new PointManager(context);  
	   return model.minusScore(point);
	}
	
	/**
	 * Sends one GET to the given URL and only logs the status line; a failed request leaves
	 * response null, and the error from logging it is caught by the outer catch.
	 */
	static class PingUrlRunnable implements Runnable{
		private String url;
	
		public PingUrlRunnable(String url) {
			super();
			this.url = url;
		}
	
		@Override
		public void run() {
			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					GETINFO_TIMEOUT_TIME);
			HttpConnectionParams.setSoTimeout(httpParameters, GETINFO_TIMEOUT_TIME);
			HttpClient httpClient = new DefaultHttpClient(httpParameters);
			HttpGet httpGet = new HttpGet(url);
	
			try {
				HttpResponse response = null;
				try {
					response = httpClient.execute(httpGet);
				} catch (IOException e) {
					e.printStackTrace();
				}
				Log.d(MogoOffersUtil.ADSMOGO, response.getStatusLine().toString());
	
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Shutting down the connection manager releases the connection on success and
				// failure alike.
				httpClient.getConnectionManager().shutdown();
			}
		}
	
	}
	
	/**
	 * Treats weights as percentages of 100 and walks the offers adding weights until the sum
	 * reaches a random dart.
	 */
	public Offer getRandomOffer(){
		Random rdm = new Random();
		Offer ration = null;
		totalWeight = 100;
		// The dart lies in [0, 100).
		double dart = rdm.nextDouble() * totalWeight;

		Log.d(MogoOffersUtil.ADSMOGO, "Dart is <" + dart + "> of <" + totalWeight + ">");
		double floor = 0.0;

		Iterator i = offersList.iterator();
		
		while (i.hasNext()) {
			ration = (Offer) i.next();
			floor += ration.weight;
			// For example weights 30, 50 and 20 with a dart of 42.7: the sum 30 is below it, 80
			// reaches it, so the second offer is returned.
			if (floor >= dart) {
				return ration;
			}
		}
		// When the weights add up to less than the dart, the last offer is returned; an empty list
		// returns null.
		return ration;
	}
}
