/*
 * Collects device, network, app and hardware details as strings, from Android system services,
 * Build fields, Settings tables, the locale and shell reads of /proc. Many getters cache their
 * first successful result in a static field and return it on later calls, while most telephony,
 * location and network getters query the system on every call. The IMEI, IMSI and combined device
 * ID pad missing parts with zeros. getMemoryInfo and GetCPUInfo get their text through run, which
 * executes a command and returns its collected output.
 */
package com.adsmogo.offers.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;
import android.view.WindowManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.bradavo.show.util.L;

@SuppressWarnings("deprecation")
public class GetUserInfo {
	/**
	 * Cached ID; stays null if both lookups give null, so the next call tries again.
	 */
	private static String mAndroidId;
	private static String languageCountry;
	private static String versionName;
	/**
	 * -1 marks "not read yet"; a missing package stores 1.
	 */
	private static int versionCode = -1;
	private static String packageName;
	private static String applicationName;
	private static String screenSize;
	private static String deviceName;
	@SuppressWarnings("unused")
	private static String ipAddress;
	private static String memoryInfo;
	private static String CPUInfo;
	/**
	 * mcc and mnc are cached separately, each filled from the network operator code on its own
	 * first successful call.
	 */
	private static String mcc;
	private static String mnc;
	public static String getAndroidId(Context paramContext)
	{
		if (mAndroidId != null)
			return mAndroidId;
		mAndroidId = Settings.Secure.getString(paramContext
				.getContentResolver(), "android_id");

		// The Secure table is read first; the System table is only a fallback when Secure returns
		// null.
		if (mAndroidId == null) {
			mAndroidId = Settings.System.getString(paramContext
					.getContentResolver(), "android_id");
		}
		return mAndroidId;
	}
	
	public static String getApplicationName(Context paramContext) {
		if (applicationName == null) {
			try {
				PackageManager pm = paramContext.getPackageManager();
				ApplicationInfo ai = paramContext.getApplicationInfo();
				applicationName = pm.getApplicationLabel(ai).toString();
			} catch (Exception e) {
				// Failure stores "", which is non-null, so the lookup is never retried.
				applicationName = "";
			}
		}
		return applicationName;
	}


	public static String getNetworkType(Context paramContext) {
		ConnectivityManager connectivityManager = (ConnectivityManager) paramContext
				.getSystemService("connectivity");

		NetworkInfo currentActiveNetworkInfo = connectivityManager
				.getActiveNetworkInfo();
		// Codes: "0" no active network, "1" mobile, "2" Wi-Fi; any other type name is returned
		// unchanged.
		String nType = "0";
		if (currentActiveNetworkInfo != null) {
			nType = currentActiveNetworkInfo.getTypeName();
			if (nType.equalsIgnoreCase("mobile"))
				nType = "1";
			else if (nType.equalsIgnoreCase("wifi"))
				nType = "2";
		}

		return nType;
	}

	public static String getDeviceID(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		StringBuffer sbDeviceID = new StringBuffer();
		try {
			// IMEI padded to 15 chars, then the MAC, padded to 32 chars in total
			if (isPermission(context, "android.permission.READ_PHONE_STATE"))
				sbDeviceID.append(tm.getDeviceId());
			while (sbDeviceID.length() < 15)
				sbDeviceID.append("0");
			sbDeviceID.append(":");
			String macAddress = getIDByMAC(context);
			if (!TextUtils.isEmpty(macAddress)) {
				macAddress = macAddress.replace(":", "");
			} else {
				macAddress = "000000000000";
			}
			sbDeviceID.append(macAddress);
			sbDeviceID.append(":");
			while (sbDeviceID.length() < 32)
				sbDeviceID.append("0");
		} catch (Exception e) {
			e.printStackTrace();
			L.w(MogoOffersUtil.ADSMOGO, "Failed to take mac as IMEI");
		}
		// Trace without READ_PHONE_STATE and MAC AA:BB:CC:DD:EE:FF: 15 zeros, ":" (16 chars),
		// "AABBCCDDEEFF" (28), ":" (29), then three zeros to reach 32. If getDeviceId gives null,
		// the buffer holds the text "null" padded by 11 zeros, and this replace turns it into
		// "0000", keeping 15 characters before the first colon.
		return sbDeviceID.toString().replace("null", "0000");
	}


	public static String getIDByMAC(Context context) {
		String mac = null;
		try {
			WifiManager wifi = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi.getConnectionInfo();
			mac = info.getMacAddress();
		} catch (Exception e) {
			L.i(MogoOffersUtil.ADSMOGO,
					"Could not read MAC, forget to include ACCESS_WIFI_STATE permission?",
					e);
		}
		// Null when the read throws; getDeviceID then substitutes twelve zeros.
		return mac;
	}

	public static String getLocalIPAddress() {
		try {
			Enumeration<NetworkInterface> networkInterfaces = NetworkInterface
					.getNetworkInterfaces();
			while (networkInterfaces.hasMoreElements()) {
				Enumeration<InetAddress> addresses = networkInterfaces
						.nextElement().getInetAddresses();
				while (addresses.hasMoreElements()) {
					InetAddress address = addresses.nextElement();
					// Returns the first non-loopback address in the order the interfaces list
					// them, IPv4 or IPv6; "" when none is found.
					if (!address.isLoopbackAddress()) {
						return address.getHostAddress().toString();
					}
				}
			}
		} catch (SocketException e) {
			L.e("Error", e.toString());
		}
		return "";
	}
	
	public static String getLocationFromGPSOrNET(Activity activity) {
		LocationManager locationManager = (LocationManager) activity
				.getSystemService(Context.LOCATION_SERVICE);
		Location gpsLocation = null;
		Location netLocation = null;
		String sCoordinate = "";
		try {
			gpsLocation = locationManager
					.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			// The network provider is asked only when GPS has no last fix; the result is "latitude
			// longitude" with one space, or "" when neither has a fix or the lookup throws.
			if (null == gpsLocation) {
				netLocation = locationManager
						.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
			sCoordinate = (null != gpsLocation) ? gpsLocation.getLatitude()
					+ " " + gpsLocation.getLongitude()
					: (null != netLocation) ? netLocation.getLatitude() + " "
							+ netLocation.getLongitude() : "";
		} catch (Exception e) {
		}
		return sCoordinate;
	}

	public static String getImei(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		StringBuffer sbDeviceID = new StringBuffer();
		try {
			if (isPermission(context, "android.permission.READ_PHONE_STATE"))
				sbDeviceID.append(tm.getDeviceId());
			while (sbDeviceID.length() < 15)
				sbDeviceID.append("0");
		} catch (Exception e) {
			L.w(MogoOffersUtil.ADSMOGO, "Failed to as IMEI：" + e.getMessage());
		}

		// As in getDeviceID, a null device ID becomes "null" plus 11 zeros, and the replace turns
		// it into fifteen characters.
		return sbDeviceID.toString().replace("null", "0000");
	}

	public static String getImsi(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		StringBuffer sbIMSI = new StringBuffer();
		try {
			if (isPermission(context, "android.permission.READ_PHONE_STATE")) {
				// Null is mapped to "" here, so no "null" text can reach the output; without the
				// permission the result is fifteen zeros.
				String imsi = tm.getSubscriberId() == null ? "" : tm
						.getSubscriberId();
				sbIMSI.append(imsi);
			}
			while (sbIMSI.length() < 15)
				sbIMSI.append("0");
		} catch (Exception e) {
			e.printStackTrace();
			L.w(MogoOffersUtil.ADSMOGO, "Failed Get IMSI");
		}
		return sbIMSI.toString();
	}

	

	public static String getLanguageCountry() {
		if (!TextUtils.isEmpty(languageCountry))
			return languageCountry;
		// The result always contains "_", so it is non-empty and cached from the first call, e.g.
		// "en_US".
		languageCountry = Locale.getDefault().getLanguage() + "_"
				+ Locale.getDefault().getCountry();
		return languageCountry;
	}

	public static String getLineNumber(Context context) {
		// Null or an exception both give "".
		String linNum = "";
		try {
			TelephonyManager phoneMgr = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			linNum = phoneMgr.getLine1Number();
			if (linNum == null) {
				linNum = "";
				return linNum;
			}
		} catch (Exception e) {
			L.e(MogoOffersUtil.ADSMOGO, "get getLineNumber err:" + e.getMessage());
		}
		return linNum;
	}

	public static String getMccInfo(Context context) {
		String mccMnc = "";
		try {
			if (mcc == null) {
				TelephonyManager telephonyManager = (TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE);
				mccMnc = telephonyManager.getNetworkOperator();
				if (mccMnc != null) {
					// E.g. operator "12345" gives mcc "123" and mnc "45". An empty or shorter code
					// makes substring throw; the catch returns "" and leaves the cache null for a
					// retry.
					mcc = mccMnc.substring(0, 3);
				}
			}
			return mcc == null ? "" : mcc;
		} catch (Exception e) {
		}
		return "";
	}

	public static String getMncInfo(Context context) {
		String mccMnc = "";
		try {
			if (mnc == null) {
				TelephonyManager telephonyManager = (TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE);
				mccMnc = telephonyManager.getNetworkOperator();
				if (mccMnc != null) {
					mnc = mccMnc.substring(3);
				}
			}
			return mnc == null ? "" : mnc;
		} catch (Exception e) {
		}
		return "";
	}
	public static String getProvidersName(Context context) {
		String ProvidersName = "";
		String imsi = getImsi(context);
		// getImsi zero-pads the IMSI, so a missing one matches no prefix and yields "".
		if ((imsi.startsWith("46000")) || (imsi.startsWith("46002"))) {
			ProvidersName = "China Mobile";
		} else {
			if (imsi.startsWith("46001"))
				ProvidersName = "China Unicom";
			else if (imsi.startsWith("46003")) {
				ProvidersName = "China Telecom";
			}
		}
		return ProvidersName;
	}

	public static String getOperators(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String operators = telephonyManager.getSimOperator();
		// A null or empty SIM operator is reported as "00000".
		if (operators == null || operators.equals("")) {
			operators = "00000";
		}
		return operators;
	}
	
	
	public static String getVersionName(Context paramContext)
	{
		if (versionName == null) {
			try {
				versionName = paramContext.getPackageManager()
						.getPackageInfo(getPackageName(paramContext), 0).versionName;
				// Spaces are URL-escaped, e.g. "1.2 beta" becomes "1.2%20beta"; a missing package
				// stores "1.0".
				versionName = versionName.replace(" ", "%20");
			} catch (PackageManager.NameNotFoundException e) {
				versionName = "1.0";
			}
		}
		return versionName;
	}
	
	public static int getVersionCode(Context paramContext)
	{
		if (versionCode == -1) {
			try {
				versionCode = paramContext.getPackageManager().getPackageInfo(
						getPackageName(paramContext), 0).versionCode;
			} catch (PackageManager.NameNotFoundException e) {
				versionCode = 1;
			}
		}
		return versionCode;
	}

	public static String getPackageName(Context context) {
		// Cached on first call; later calls ignore their context argument.
		packageName = packageName == null ? context.getPackageName()
				: packageName;
		return packageName;
	}

	public static boolean isPermission(Context context, String permission) {
		PackageManager pm = context.getPackageManager();

		// Checks the permission for the context's own package.
		return pm.checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
	}

	
	public static String getScreenSize(Context context) {
		if (screenSize == null) {
			WindowManager wm = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);

			int width = wm.getDefaultDisplay().getWidth();

			int height = wm.getDefaultDisplay().getHeight();

			// Shorter side first, so 1920x1080 in landscape and in portrait both give "1080*1920";
			// the first value is kept for the process lifetime even if the display changes.
			if (width < height)
				screenSize = width + "*" + height;
			else {
				screenSize = height + "*" + width;
			}
		}
		return screenSize;
	}
	
	

	public static String getBrand() {
		return Build.BRAND;
	}
	
	public static String getDeviceName() {
		// Re-read from Build.MODEL on each call; the static field only mirrors the last value.
		deviceName = Build.MODEL;
		return deviceName;
	}

	
	public static String getOS() {
		return Build.VERSION.RELEASE;
	}
	
	public static String getScreenHeight(Context context) {
		String h = "";
		try {
			// The "*" is escaped because split takes a regex; since getScreenSize puts the shorter
			// side first, height is the longer side whatever the orientation. Any failure gives
			// "".
			h = getScreenSize(context).split("\\*")[1];
		} catch (Exception e) {
		}
		return h;
	}

	public static String getScreenWidth(Context context) {
		String w = "";
		try {
			// Index 0 is the shorter side of the display.
			w = getScreenSize(context).split("\\*")[0];
		} catch (Exception e) {
		}
		return w;
	}
	
	private static boolean mathStr(String status, String value) {
		// The whole value must match the pattern in status; the pattern is compiled afresh on each
		// call.
		Pattern pattern = Pattern.compile(status);
		Matcher match = pattern.matcher(value);
		return match.matches();
	}
	
	public static boolean IsCanUseSdCard() {
		try {
			// Only exactly MEDIA_MOUNTED counts; a read-only mount returns false.
			return Environment.getExternalStorageState().equals(
					android.os.Environment.MEDIA_MOUNTED);
		} catch (Exception e) {
			L.e(MogoOffersUtil.ADSMOGO, "get IsCanUseSdCard err:" + e);
		}
		return false;
	}
	
	
	public static String getCell(Context context) {
		String cellid = null;
		try {
			// Set to "" before the lookup, so a null location or a failing cast (the location is
			// not a GsmCellLocation) returns "" rather than null.
			cellid = "";
			TelephonyManager telManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			GsmCellLocation gcLoc = (GsmCellLocation) telManager
					.getCellLocation();
			if (gcLoc != null)
				cellid = cellid + gcLoc.getCid();
		} catch (Exception ignored) {
		}
		return cellid;
	}

	public static String getLac(Context context) {
		String lac = null;
		try {
			// Same handling as getCell: "" when there is no GSM cell location or the lookup
			// throws.
			lac = "";
			TelephonyManager telManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			GsmCellLocation gcLoc = (GsmCellLocation) telManager
					.getCellLocation();
			if (gcLoc != null)
				lac = lac + gcLoc.getLac();
		} catch (Exception ignored) {
		}
		return lac;
	}

	/**
	 * Parses the first line of /proc/meminfo, with tabs and spaces removed and the text
	 * lowercased; for example "MemTotal:  1024000 kB" gives "1024000kb". Null when the command
	 * gives no such line; the next call then tries again.
	 */
	public static synchronized String getMemoryInfo(Context _context) {
		if (memoryInfo == null) {
			String path = "/proc/meminfo";
			String memTotal = "";
			ActivityManager am = (ActivityManager) _context
					.getSystemService(Context.ACTIVITY_SERVICE);
			ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
			am.getMemoryInfo(mi);
			try {
				// run() handles its own errors; this keeps the IOException handler valid
				if (false) {
					throw new IOException();
				}
				String[] lines = run(new String[] { "/system/bin/cat",
						path }, "/system/bin/").split("\n");

				// If run failed it returns "", which splits to one empty line with no ":" part;
				// indexing [1] then throws ArrayIndexOutOfBoundsException, the catch logs it and
				// memoryInfo stays null.
				memTotal = lines[0].split(":")[1].replace("\t", "")
						.replace(" ", "").toLowerCase();
				memoryInfo = memTotal;
			} catch (IOException | ArrayIndexOutOfBoundsException e) {
				L.i("fetch_process_info",
						"ex=" + e.toString());
			}
		}
		return memoryInfo;
	}
	
	public static synchronized String GetCPUInfo() {
		if (CPUInfo == null)
			try {
				// run() handles its own errors; this keeps the IOException handler valid
				if (false) {
					throw new IOException();
				}
				String cpuInfo = run(new String[] { "/system/bin/cat",
						"/proc/cpuinfo" }, "/system/bin/");
				String[] lines = cpuInfo.split("\n");
				int cores = 0;
				String cMips = "";
				for (int i = 0; i < lines.length; ++i) {
					String[] tempArray = null;
					// Keys and values are split on a tab followed by ": ", the layout of lines
					// such as "processor\t: 3".
					tempArray = lines[i].split("\t: ");

					if (tempArray[0].equals("processor")) {
						// Each processor line overwrites cores, so it ends as the last processor
						// index; the later increment turns index 3 into a count of 4.
						cores = Integer.parseInt(tempArray[1]);
					}

					if (tempArray[0].equals("BogoMIPS")) {
						// Only the last BogoMIPS value is kept.
						cMips = tempArray[1];
					}
				}
				++cores;
				// Built as a query-string fragment, e.g. "&cc=4&cm=38.40"; empty output still
				// gives "&cc=1&cm=" and is cached.
				CPUInfo = "&cc=" + cores + "&cm=" + cMips;
			} catch (IOException e) {
			e.printStackTrace();
		}
		return CPUInfo;
	}
	
	/**
	 * Runs the command with stderr merged into stdout and returns the text read so far; the
	 * working directory is set only when one is given. Being static synchronized, it shares one
	 * class lock with getMemoryInfo and GetCPUInfo, which call it while holding that lock.
	 */
	public static synchronized String run(String[] cmd, String workdirectory) {
		String result = "";
		try {
			ProcessBuilder builder = new ProcessBuilder(cmd);
			if (workdirectory != null)
				builder.directory(new File(workdirectory));
			builder.redirectErrorStream(true);
			InputStream in = builder.start()
					.getInputStream();
			byte[] buffer = new byte[1024];
			int count;
			// Each chunk of up to 1024 bytes is decoded with the platform default charset and
			// appended until end of stream.
			while ((count = in.read(buffer)) != -1) {
				result = result + new String(buffer, 0, count);
			}
			if (in != null)
				in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
