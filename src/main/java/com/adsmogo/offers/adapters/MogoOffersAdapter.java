/*
 * Offer adapter whose points live in MainLoadCavasManager's score store rather than in a
 * third-party SDK. Each point operation reads or changes that score and then reports the resulting
 * total through MogoOffer.pointChange. Construction sets the shared MainLoadCavasManager.serverID
 * to 0, so whichever of this class and YJFOfferAdapter was built last decides that value.
 */
package com.adsmogo.offers.adapters;

import android.content.Context;
import android.util.Log;

import com.adsmogo.offers.MogoOffer;
import com.adsmogo.offers.MogoOffersManager;
import com.adsmogo.offers.obj.Offer;
import com.adsmogo.offers.util.MogoOffersUtil;

import net.bradavo.show.MainLoadCavasManager;

public class MogoOffersAdapter extends MogoOfferAdapter {
	/**
	 * Guards the one-time key setup. It is set before the attempt, so later instances do not retry
	 * a failed attempt.
	 */
	private static boolean mogoFlag = false;
	public static  int mogoPoint;
	public MogoOffersAdapter(Context context, Offer offer) {
		super(context, offer);
		MainLoadCavasManager.serverID = 0;
		
		if (!mogoFlag) {
			mogoFlag = true;
			try {
				// Without MogoOffer.mogoOffersManager the key is not set here, and since the flag
				// is already true, no later instance of this class sets it either.
				if (MogoOffer.mogoOffersManager != null) {
					MainLoadCavasManager
							.setAdMogoKey(MogoOffersManager.keyAdMogo);
				}
			} catch (Exception e) {
				 Log.w(MogoOffersUtil.ADSMOGO, "请检查您MogoID填写是否正确");
			}
		}
	}
	
	@Override
	public void addPoints(Context context, int points) {
		MainLoadCavasManager.plusScore(context,points);
		MogoOffer.pointChange(context, this, offer.type, MainLoadCavasManager.getScore(context));
	}
	@Override
	public void handle(Context context) {
		
	}
	@Override
	public long getPoints(Context context,int consume) {
		int score = MainLoadCavasManager.getScore(context);
		mogoPoint = score;
		MogoOffer.pointChange(context, this, offer.type, mogoPoint);
		return score;
	}
	
	@Override
	public void showOffer(Context context) {
		MainLoadCavasManager.openOffer(context);
	}

	@Override
	public void spendPoints(Context context, int points) {
		System.out.println("Mogo消费积分 外" + points);
		// The spend is applied only if the current total covers it; e.g. total 50, spend 80 does
		// nothing.
		mogoPoint = MainLoadCavasManager.getScore(context);
		if (points <= mogoPoint) {
			System.out.println("Mogo消费积分 内");
			MainLoadCavasManager.minusScore(context, points);
			MogoOffer.pointChange(context, this, offer.type, MainLoadCavasManager.getScore(context));
		}
	}

}
