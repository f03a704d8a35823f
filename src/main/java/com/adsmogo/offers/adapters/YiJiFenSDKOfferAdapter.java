/*
 * Bridges the offer framework to the YjfSDK points wall: the constructor initialises the SDK,
 * showOffer opens its ad list, getPoints requests the score and finish records the app close. Each
 * SDK call passes this adapter as the UpdateScordNotifier, so score results come back through
 * updateScoreSuccess, which forwards the new total to MogoOffer.pointChange under the offer's
 * type. The context and the init flag are static and shared by every instance.
 */
package com.adsmogo.offers.adapters;

import android.content.Context;

import com.adsmogo.offers.MogoOffer;
import com.adsmogo.offers.obj.Offer;
import com.adsmogo.offers.util.MogoOffersUtil;
import com.emar.escore.sdk.YjfSDK;
import com.emar.escore.sdk.widget.UpdateScordNotifier;

import net.bradavo.show.util.L;

public class YiJiFenSDKOfferAdapter extends MogoOfferAdapter implements UpdateScordNotifier{

	public static int yijifenPoints;
	/**
	 * Static, so initInstance runs once per stored context across all instances, not once per
	 * adapter.
	 */
	private static Boolean yijifenFlag=false ;
	private Offer offer;
	
	/**
	 * Last context given to a constructor; updateScoreSuccess reports point changes against it.
	 */
	private static Context context;
	
	public YiJiFenSDKOfferAdapter(Context context, Offer offer) {
		super(context, offer);
		L.i(MogoOffersUtil.ADSMOGO, "midi积分墙 loaded");
		this.offer=offer;
		// a new context needs the SDK to be initialised again
		if (YiJiFenSDKOfferAdapter.context==null||context!=YiJiFenSDKOfferAdapter.context) {
			YiJiFenSDKOfferAdapter.context=context;
			yijifenFlag=false;
		}
		if (!yijifenFlag) {
			yijifenFlag=true;
			L.e("YjfSDK.getInstance(context).initInstance(this);","YjfSDK.getInstance(context).initInstance(this);");
			YjfSDK.getInstance(context, this).initInstance();
		}
	}

	@Deprecated
	@Override
	public void addPoints(Context context, int points) {
	}

	@Deprecated
	@Override
	public void handle(Context context) {
		
	}

	@Deprecated
	@Override
	public void spendPoints(Context context, int points) {
	}

	@Override
	public long getPoints(Context context,int type) {
		L.i(MogoOffersUtil.ADSMOGO, "yijifen 积分墙 获取积分");
		try {
			YjfSDK.getInstance(context, this).getScore();
		} catch (Exception e) {
			L.e(MogoOffersUtil.ADSMOGO, "yijifen 积分墙 获取积分失败："+e.getMessage());
		}
		// The getScore answer is not read here; this returns the static field as it stands when
		// the call ends.
		return yijifenPoints;
	}

	@Override
	public void showOffer(Context context) {
		L.i(MogoOffersUtil.ADSMOGO, "yijifen 积分墙 展示积分墙");
		try {
			YjfSDK.getInstance(context, this).showAdlist(context, 0);
		} catch (Exception e) {
			L.e(MogoOffersUtil.ADSMOGO, "yijifen积分墙 展示积分墙失败"+e.getMessage());
		}
	}

	public void finish(Context context) {
		YjfSDK.getInstance(context, this).recordAppClose();
	}
	
	@Deprecated
	public void onFailSpendPoints() {
		
	}

	@Override
	public void updateScoreFailed(int status, int changedScore, String message) {
		L.e("yijifen, update score failed");
	}

	@Override
	public void updateScoreSuccess(int status, int changedScore, int totalScore, String message) {
		L.e("yijifen, update score success/"+changedScore);
		// Passes totalScore, the new balance, rather than the changed amount.
		MogoOffer.pointChange(context, this, offer.type, totalScore);
	}
	
	
	

}
