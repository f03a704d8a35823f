/*
 * Bridges AppDriverDeveloper into MogoOfferAdapter. The constructor writes fixed SITE_ID and
 * SITE_KEY values into a copy of the app's meta-data, attaches it to the ApplicationInfo it
 * fetched and builds the SDK object from the context, which must be an Activity. getPoints logs
 * the meta-data ids with the key masked, reads the SDK's point total and reports it through
 * MogoOffer.pointChange. Adding and spending points do nothing.
 */
package com.adsmogo.offers.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.adsmogo.offers.MogoOffer;
import com.adsmogo.offers.obj.Offer;
import com.adsmogo.offers.util.MogoOffersUtil;

import net.adways.appdriver.sdk.AppDriverDeveloper;

import org.json.JSONObject;

public class AppDriverOfferAdapter extends MogoOfferAdapter {

	private AppDriverDeveloper ad;
	private String siteID, siteKEY;

	public AppDriverOfferAdapter(Context context, Offer offer) {
		super(context, offer);

		try {
			PackageManager manager = context.getPackageManager();
			ApplicationInfo info = manager.getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			// Cloned so the fetched bundle isn't edited in place; a null metaData throws here and
			// the catch logs, leaving ad null.
			Bundle bundle = (Bundle) info.metaData.clone();
			// 移除原有数据
			bundle.remove("SITE_ID");
			bundle.remove("SITE_KEY");
			// 放入新数据
			bundle.putString("SITE_ID", "1");
			bundle.putString("SITE_KEY", "1");
			info.metaData = bundle;
			// A context that isn't an Activity fails this cast and lands in the same catch.
			ad = new AppDriverDeveloper((Activity) context);
		} catch (Exception e) {
			Log.e(MogoOffersUtil.ADSMOGO, "请检查您爱普动力积分墙信息填写是否正确:" + e.getMessage());
		}
	}

	@Override
	@Deprecated
	public void addPoints(Context context, int points) {

		// 不可操作

	}

	/**
	 * Returns the named string field of the JSON text, or an empty string when parsing fails or
	 * the field is missing.
	 */
	public String getIdOrKey(String sjson, String type) {
		String value = "";
		try {
			value = new JSONObject(sjson).getString(type);
		} catch (Exception e) {
			Log.w(MogoOffersUtil.ADSMOGO, "请检查您爱普动力积分墙ID填写是否正确; " + e);
		}
		return value;
	}

	@Override
	public long getPoints(Context context, int adType) {
		ApplicationInfo info = null;
		try {
			PackageManager manager = context.getPackageManager();
			info = manager.getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}

		// SITE_KEY 不写入日志; nothing to log without the app's meta-data
		if (info != null && info.metaData != null) {
			// Only whether SITE_KEY is present shows, as ***; a missing key prints null.
			Log.e(MogoOffersUtil.ADSMOGO,
					"xinxi :"+info.metaData.getString("SITE_ID")+" "+(info.metaData.getString("SITE_KEY") == null ? null : "***")+" "+info.metaData.getString("MEDIA_ID"));
		}

		int result = 0;
		try {
			// With ad null after a failed construction, the exception is caught, result stays 0
			// and nothing is reported.
			result = ad.getPoint();
			MogoOffer.pointChange(context, this, offer.type, result);
		} catch (Exception e) {

			Log.e(MogoOffersUtil.ADSMOGO, "爱普动力积分墙 获取积分失败:" + e.getMessage());
		}
		return result;
	}

	@Override
	@Deprecated
	public void handle(Context context) {

	}

	@Override
	public void showOffer(Context context) {
		try {

			// A static call, so showing the wall doesn't depend on ad having been built.
			AppDriverDeveloper.showPromotions(context);

		} catch (Exception e) {
			Log.e(MogoOffersUtil.ADSMOGO, "爱普动力积分墙 展示失败:" + e.getMessage());
		}
	}

	@Override
	@Deprecated
	public void spendPoints(Context context, int points) {

		// 不可操作

	}

}
