/*
 * Settles the shared country code and loads the offer configuration, once, on the init scheduler
 * thread. run first fills countryCode from the SIM side when it is still empty, then has the
 * manager load its configuration. Only when that yields offers and extras that enable location is
 * the last known position checked, and a different country found there triggers a new config
 * fetch. Last, with offers present, it starts a points refresh through MogoOffer. countryCode and
 * mogoOffersManager are statics shared with MogoOffer.
 */
package com.adsmogo.offers;

import static com.adsmogo.offers.MogoOffer.countryCode;
import static com.adsmogo.offers.MogoOffer.mogoOffersManager;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.adsmogo.offers.util.MogoOffersUtil;

import java.util.List;
import java.util.Locale;

import net.bradavo.show.util.L;

class InitRunnable implements Runnable {
	private Context context;
	private String key;

	public InitRunnable(Context context, String key) {
		this.context = context;
		this.key = key;
	}

	/**使用GPS定位地理位置*/
	private void getGPSLocation() {
		try {
			LocationManager locationManager = (LocationManager) context
					.getSystemService(Context.LOCATION_SERVICE); // 获取位置管理服务
			Location location = locationManager
					.getLastKnownLocation(LocationManager.GPS_PROVIDER); // 获取GPS定位结果
			// GPS may have no last fix, so the network provider's last position is tried next.
			if (location == null) {
				location = locationManager
						.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
			if (location != null) { // getLastKnownLocation有可能返回null
				Geocoder gc = new Geocoder(context); // 创建Geocoder对象
				List<Address> addressList = gc.getFromLocation(
						location.getLatitude(), location.getLongitude(), 5);
				if (addressList != null && addressList.size() > 0) {
					// Only the first of up to five addresses is used, lowercased like the SIM and
					// locale values so the comparison matches; a null country code throws here and
					// lands in the catch, leaving countryCode as it was.
					String cc = addressList.get(0).getCountryCode()
							.toLowerCase();
					if (!cc.equals(countryCode)) {
						countryCode = cc;
						// 重新获取Fetch
						mogoOffersManager.fetchConfig();
					}
				} else {
					Log.e(MogoOffersUtil.ADSMOGO,
							"addressList is null or addressList.size() is 0");
				}
			} else {
				Log.w(MogoOffersUtil.ADSMOGO, "location is null");
			}
		} catch (Exception e) { // 无法获取国家信息
			Log.w(MogoOffersUtil.ADSMOGO, "get countryCode failed");
		}
	}
	/**
	 * 使用sim卡国家码作为判定
	 */
	private void getSimLocation() {
		// Only an empty code is filled, so a value set earlier is kept; clear empties it, letting
		// the next init run this lookup again.
		if (TextUtils.isEmpty(countryCode)) {
			// 获取手机未激活的情况下依然可以获取相应的国家码
			TelephonyManager telephonyManager = ((TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE));
			// 是否未激活
			String imei = telephonyManager.getDeviceId();
			// A null id, or the one constant id checked here, routes to the locale's country
			// instead of the network's.
			boolean noImei = (imei == null || imei
					.equals("000000000000000"));
			if (noImei) {
				countryCode = Locale.getDefault().getCountry()
						.toLowerCase(); // 获取系统语言国家码,注意,可能语言与国家并不一致
			} else {
				countryCode = telephonyManager.getNetworkCountryIso()
						.toLowerCase(); // 通过运营cn nl 等得到国家信息
				// An empty network country falls back to the locale as well.
				if (TextUtils.isEmpty(countryCode)) {
					countryCode = Locale.getDefault().getCountry()
							.toLowerCase(); // 获取系统语言国家码,注意,可能语言与国家并不一致
				}
			}
		}
	}
	@Override
	public void run() {
		if (mogoOffersManager != null) {
			// 首先获取SIM卡国家码作为判定
			getSimLocation();
			// 其次首先控制参数,以及离线的积分墙广告数据
			mogoOffersManager.getConfiguration();
			// GPS is consulted only when the configuration produced offers and its extras enable
			// it with locationOn == 1; null extras is just logged.
			if (MogoOffersManager.listSize > 0) {
				if (mogoOffersManager.extra != null) {
					// 控制GPS
					if (mogoOffersManager.extra.locationOn == 1) {
						// 使用gps获取地理位置
						getGPSLocation();
					}
				} else {
					Log.v(MogoOffersUtil.ADSMOGO, "网络异常");
				}
			} else {
				Log.d(MogoOffersUtil.ADSMOGO, "积分墙列表为null");
			}
			// With offers, RefreshPoints reports the stored score and polls each wall's points.
			if(MogoOffersManager.listSize>0){
				L.e("init over, refresh");
				MogoOffer.RefreshPoints(context);
			}
		}
	}
}
