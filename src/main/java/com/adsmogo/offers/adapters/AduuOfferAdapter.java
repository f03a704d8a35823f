/*
 * Adapts MainLoadCavasManager's wall to MogoOfferAdapter. Construction sets serverID and, once per
 * process, passes the keys. getPoints reads that wall's score, keeps it in aduuPoint and feeds it
 * to MogoOffer.pointChange. The deprecated add and spend methods change the wall's score directly,
 * then report the new total the same way.
 */
package com.adsmogo.offers.adapters;

import android.content.Context;

import com.adsmogo.offers.MogoOffer;
import com.adsmogo.offers.MogoOffersManager;
import com.adsmogo.offers.obj.Offer;
import com.adsmogo.offers.util.MogoOffersUtil;

import net.bradavo.show.MainLoadCavasManager;
import net.bradavo.show.util.L;

public class AduuOfferAdapter extends MogoOfferAdapter {
	/**
	 * Static, so only the first adapter in the process sets the keys, and only if the manager
	 * existed then; later instances skip this even if it failed.
	 */
	private static boolean aduuFlag = false;
	public static int aduuPoint;

	public AduuOfferAdapter(Context context, Offer offer) {
		super(context, offer);
		L.i(MogoOffersUtil.ADSMOGO, "aduu积分墙 loaded");
		MainLoadCavasManager.serverID = 2;
		if (!aduuFlag) {
			aduuFlag = true;
			try {
				if (MogoOffer.mogoOffersManager != null) {
					MainLoadCavasManager.setAdMogoKey(MogoOffersManager.keyAdMogo); // 必填
					MainLoadCavasManager.setPlatformKey("xxx"); // 必填
				}
			} catch (Exception e) {
				L.e(MogoOffersUtil.ADSMOGO, "aduu积分墙 初始化失败："
						+ e.getMessage());
			}
		}

	}

	@Override
	@Deprecated
	public void addPoints(Context context, int points) {
		MainLoadCavasManager.plusScore(context, points);
		// 增加积分
		MogoOffer.pointChange(context, this, offer.type, MainLoadCavasManager.getScore(context));

	}

	@Override
	public long getPoints(Context context, int adType) {
		L.i(MogoOffersUtil.ADSMOGO, "获取 aduu积分墙 积分");
		int result = 0;
		try {
			result = MainLoadCavasManager.getScore(context);
			// Cached so spendPoints can check a balance without another read.
			aduuPoint = result;
			// 获取积分
			MogoOffer.pointChange(context, this, offer.type, result);
		} catch (Exception e) {
			L.e(MogoOffersUtil.ADSMOGO, "aduu积分墙,获取  积分失败："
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
		MainLoadCavasManager.openOffer(context);
	}

	@Override
	@Deprecated
	public void spendPoints(Context context, int points) {
		// 消费积分
		System.out.println("Mogo消费积分 外" + points);
		// Only amounts up to the total last seen by getPoints are spent; larger ones are ignored
		// without notice.
		if (points <= aduuPoint) {
			System.out.println("Mogo消费积分 内");
			MainLoadCavasManager.minusScore(context, points);
			// 减少积分
			MogoOffer.pointChange(context, this, offer.type, MainLoadCavasManager.getScore(context));
		}
	}

}
