/*
 * Wraps an AdwoAppOffer instance obtained with the offer's key. getPoints reads that wall's point
 * total and hands it to MogoOffer.pointChange, showOffer opens the wall, and adding or spending
 * points do nothing here.
 */
package com.adsmogo.offers.adapters;

import android.content.Context;

import com.adsmogo.offers.MogoOffer;
import com.adsmogo.offers.obj.Offer;
import com.adsmogo.offers.util.MogoOffersUtil;
import com.adwo.appoffer.AdwoAppOffer;

import net.bradavo.show.util.L;

public class AdwoOfferAdapter extends MogoOfferAdapter{
	private AdwoAppOffer appOffer;
	public AdwoOfferAdapter(Context context, Offer offer) {
		super(context, offer);
		L.i(MogoOffersUtil.ADSMOGO, "Adwo（安沃）积分墙 loaded");
		// 初始化
		try {
			// If getInstance throws, appOffer stays null; getPoints then returns 0 and showOffer
			// only logs, since both catch the resulting exception.
			if (appOffer == null) {
				appOffer = AdwoAppOffer.getInstance(context, offer.key);
			}
		} catch (Exception e) {
			e.printStackTrace();
			L.e(MogoOffersUtil.ADSMOGO, "Adwo（安沃）积分墙，初始化错误："
					+ e.getMessage());
		}
	}

	@Override
	@Deprecated
	public void addPoints(Context context, int points) {
		// 不可操作
	}

	@Override
	public long getPoints(Context context, int adType) {
		L.i(MogoOffersUtil.ADSMOGO, "Adwo（安沃）积分墙 获取积分");
		int result = 0;
		try {
			// If this throws, result stays 0 and pointChange is skipped, so no baseline or score
			// changes.
			result = appOffer.getOfferPoints();
			MogoOffer.pointChange(context, this, offer.type, result);
		} catch (Exception e) {
			L.e(MogoOffersUtil.ADSMOGO, "Adwo（安沃）积分墙，获取积分失败："
					+ e.getMessage());
		}
		return result;
	}

	@Override
	@Deprecated
	public void handle(Context context) {

	}

	@Override
	public void showOffer(Context context) {
		L.i(MogoOffersUtil.ADSMOGO, "Adwo（安沃）积分墙 展示积分墙");
		try {
			appOffer.showOffer(context);
		} catch (Exception e) {
			L.e(MogoOffersUtil.ADSMOGO, "Adwo（安沃）积分墙，展示失败："
					+ e.getMessage());
		}
	}

	@Override
	@Deprecated
	public void spendPoints(Context context, int points) {
		// 不可操作

	}
}
