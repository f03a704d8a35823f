/*
 * Connects the Momark offer wall to the MogoOfferAdapter contract. The constructor reads appKey
 * and devId from the JSON in offer.key and initialises the SDK at most once while the class is
 * loaded. showOffer opens the wall, and getPoints queries the balance synchronously and reports it
 * through MogoOffer.pointChange. Adding, spending and handle do nothing here.
 */
package com.adsmogo.offers.adapters;

import android.content.Context;

import cn.momark.sdk.wall.control.activity.MomarkAppWallActivity;
import cn.momark.sdk.wall.control.controller.MomarkInitManager;
import cn.momark.sdk.wall.control.controller.MomarkPointsManager;

import com.adsmogo.offers.MogoOffer;
import com.adsmogo.offers.obj.Offer;
import com.adsmogo.offers.util.MogoOffersUtil;

import net.bradavo.show.util.L;

import org.json.JSONObject;

/**
 * @Description: Momark 积分墙适配器。
 */
public class MomarkOfferAdapter extends MogoOfferAdapter {
	/**
	 * Set before init runs, so later instances do not retry a failed init.
	 */
	private static boolean isLoaded = false;
	private String appKey;
	private String devId;

	public MomarkOfferAdapter(Context context, Offer offer) {
		super(context, offer);
		L.i(MogoOffersUtil.ADSMOGO, "Momark积分墙 loaded");
		appKey = getIdOrKey(offer.key, "appKey");
		devId = getIdOrKey(offer.key, "devId");
		try {
			if (!isLoaded) {
				isLoaded = true;
				MomarkInitManager.init(appKey, devId);
			}
		} catch (Exception e) {
			L
					.e(MogoOffersUtil.ADSMOGO, "Momark积分墙，初始化失败："
							+ e.getMessage());
		}

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.adsmogo.offers.adapters.MogoOfferAdapter#addPoints(android.content
	 * .Context, int)
	 */
	@Deprecated
	@Override
	public void addPoints(Context context, int points) {

	}

	/**
	 * Parses input as a JSON object and returns the string stored under key. For example,
	 * {"appKey":"k1","devId":"d1"} with key "devId" gives "d1". Malformed JSON or a missing key is
	 * logged and yields an empty string, which the constructor passes to init unchanged.
	 */
	public String getIdOrKey(String input, String key) {
		String idOrKey = "";
		try {
			JSONObject jo = new JSONObject(input);
			idOrKey = jo.getString(key);
		} catch (Exception e) {
			L.e(MogoOffersUtil.ADSMOGO, "请检查您 momark 积分墙ID填写是否正确; "
					+ e.getMessage());
		}

		return idOrKey;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.adsmogo.offers.adapters.MogoOfferAdapter#getPoints(android.content
	 * .Context, int)
	 */
	@Override
	public long getPoints(Context context, int consume) {
		L.i(MogoOffersUtil.ADSMOGO, "Momark积分墙 获取积分");
		// A failed query leaves 0 as the return value and skips pointChange.
		int points = 0;
		try {
			points = MomarkPointsManager.queryPoints(context);
			MogoOffer.pointChange(context, this, offer.type, points);
		} catch (Exception e) {
			L.e(MogoOffersUtil.ADSMOGO, "Momark积分墙，获取积分失败：" + e.getMessage());
		}

		return points;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.adsmogo.offers.adapters.MogoOfferAdapter#handle(android.content
	 * .Context)
	 */
	@Deprecated
	@Override
	public void handle(Context context) {

	}

	

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.adsmogo.offers.adapters.MogoOfferAdapter#showOffer(android.content
	 * .Context)
	 */
	@Override
	public void showOffer(Context context) {
		L.i(MogoOffersUtil.ADSMOGO, "Momark积分墙 展示积分墙");
		try {
			MomarkAppWallActivity.showAppWall(context);
		} catch (Exception e) {
			L.e(MogoOffersUtil.ADSMOGO, "Momark积分墙，展示化失败：" + e.getMessage());
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.adsmogo.offers.adapters.MogoOfferAdapter#spendPoints(android.content
	 * .Context, int)
	 */
	@Deprecated
	@Override
	public void spendPoints(Context context, int points) {

	}

}
