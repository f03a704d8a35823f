package com.adsmogo.offers.adapters;

import android.content.Context;

import com.adsmogo.offers.MogoOffer;
import com.adsmogo.offers.obj.Offer;
import com.adsmogo.offers.util.MogoOffersUtil;
import com.nd.dianjin.DianJinPlatform;
import com.nd.dianjin.webservice.WebServiceListener;

import net.bradavo.show.util.L;

import org.json.JSONObject;

/**
 * The Class DianJinOfferAdapter.
 */
public class DianJinOfferAdapter extends MogoOfferAdapter {

	/** The offer. */
	Offer offer;
	
	/*
	 * used to get dianjin points
	 */
	public static int dianjinPoints = 0;

	/**
	 * Instantiates a new dianjin offer adapter.
	 * 
	 * @param context
	 *            the context
	 * @param offer
	 *            the offer
	 */
	public DianJinOfferAdapter(Context context, Offer offer) {
		super(context, offer);
		L.i(MogoOffersUtil.ADSMOGO, "金积分墙 loaded");
		this.offer = offer;
		// id stays -1 when AppId is missing or not a number. getIdOrKey then returns "",
		// parseInt("") throws, and the exception is swallowed, so initialize still runs with -1.
		int id = -1;
		try {
			id = Integer.parseInt(getIdOrKey(offer.key, "AppId"));
		} catch (Exception e) {
		}
		try {
			DianJinPlatform.initialize(context, id, getIdOrKey(offer.key, "AppKey"));
		} catch (Exception e) {
			L.e(MogoOffersUtil.ADSMOGO,"请检查您点金积分墙初始化失败:" +  e.getMessage());
		}
	}

	/**
	 * Reads one field from the JSON key string.
	 * 
	 * @param key
	 *            the JSON key string
	 * @param info
	 *            the field name
	 * @return the field value, or an empty string on error
	 */
	public String getIdOrKey(String key,String info) {
		// A missing field or an unparsable key string yields "", after the error is logged.
		String value = "";
		try {
			JSONObject jsonObj = new JSONObject(key);
			value = jsonObj.getString(info);
		} catch (Exception e) {
			L.e(MogoOffersUtil.ADSMOGO,"请检查您点金积分墙ID填写是否正确; " + e);
		}
		return value;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.adsmogo.offers.adapters.MogoOfferAdapter#addPoints(android.content
	 * .Context, int)
	 */
	@Override
	@Deprecated
	public void addPoints(Context context, int points) {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.adsmogo.offers.adapters.MogoOfferAdapter#getPoints(android.content
	 * .Context, int)
	 */
	@Override
	public long getPoints(final Context context, int points) {
		L.i(MogoOffersUtil.ADSMOGO, "点金 获得 当前积分");

		// The balance arrives asynchronously. The listener caches it in dianjinPoints and reports
		// it through MogoOffer.pointChange.
		DianJinPlatform.getBalance(context, new WebServiceListener() {
			@Override
			public void onResponse(int responseCode, Float balance) {
				// 0: balance received, -1: error
				switch (responseCode) {
				case 0:
					// intValue truncates the Float balance toward zero, e.g. 12.9 becomes 12.
					DianJinOfferAdapter.dianjinPoints = balance.intValue();
					MogoOffer.pointChange(context, DianJinOfferAdapter.this, DianJinOfferAdapter.this.offer.type,
							DianJinOfferAdapter.dianjinPoints);
					return;

				case -1:
					L.e(MogoOffersUtil.ADSMOGO, "点金 获得 当前积分失败");
					return;

				default:
					return;
				}
			}
		});

		// This is always 0 and returns before the balance arrives. Read the result from the
		// callback or from dianjinPoints instead.
		return 0L;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.adsmogo.offers.adapters.MogoOfferAdapter#handle(android.content
	 * .Context)
	 */
	@Override
	@Deprecated
	public void handle(Context context) {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.adsmogo.offers.adapters.MogoOfferAdapter#showOffer(android.content
	 * .Context)
	 */
	@Override
	public void showOffer(Context context) {
		L.i(MogoOffersUtil.ADSMOGO, "点金 展示积分墙");
		try {
			DianJinPlatform.showOfferWall(context, DianJinPlatform.Oriention.SENSOR, DianJinPlatform.OfferWallStyle.BROWN);
		} catch (Exception e) {
			L.e(MogoOffersUtil.ADSMOGO, "点金 展示积分墙失败：" + e.getMessage());
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.adsmogo.offers.adapters.MogoOfferAdapter#spendPoints(android.content
	 * .Context, int)
	 */
	@Override
	@Deprecated
	public void spendPoints(Context context, int points) {
	}

}
