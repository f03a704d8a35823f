package com.adsmogo.offers.adapters;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.immob.sdk.AdUtility;
import cn.immob.sdk.ImmobView;
import cn.immob.sdk.LMAdListener;
import cn.immob.sdk.listener.AdUtilityListener;

import com.adsmogo.offers.MogoOffer;
import com.adsmogo.offers.obj.Offer;
import com.adsmogo.offers.util.MogoOffersUtil;

import net.bradavo.show.util.L;

/**
 * The Class LmmobOfferAdapter.
 */
public class LmmobOfferAdapter extends MogoOfferAdapter {

	/** The lm view. */
	protected static ImmobView lmView;

	/** The ad id. */
	private String adUnitID;

	/** The dialog. */
	Dialog dialog;

	/**
	 * Instantiates a new lmmob offer adapter.
	 * 
	 * @param context
	 *            the context
	 * @param offer
	 *            the offer
	 */
	public LmmobOfferAdapter(Context context, Offer offer) {
		super(context, offer);
		L.i(MogoOffersUtil.ADSMOGO, "lmmob（力美）积分墙 loaded");
		adUnitID = offer.key;
		try {
			// lmView is static, so each new adapter replaces the view shared by all instances. If
			// this line throws, dialog stays null on this instance.
			lmView = new ImmobView(context, adUnitID);
			lmView.setAdListener(new AdsMogoLMAdListener());
			dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
		} catch (Exception e) {
			L.e(MogoOffersUtil.ADSMOGO, "lmmob（力美）积分墙，初始化错误：" + e.getMessage());
		}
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
	public long getPoints(Context context, int points) {
		L.i(MogoOffersUtil.ADSMOGO, "lmmob（力美）积分墙 获取积分");
		try {
			// The score is delivered to AdsMogoAdUtilityListener. The return value below is always
			// 0, whatever the score is.
			AdUtility.getScore(adUnitID, context, new AdsMogoAdUtilityListener(), null);
		} catch (Exception e) {
			L.e(MogoOffersUtil.ADSMOGO, "lmmob（力美）积分墙， 查询积分错误：" + e.getMessage());
		}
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
		L.i(MogoOffersUtil.ADSMOGO, "lmmob（力美）积分墙 展示积分墙");
		try {
			// The wall fills the translucent, title-less dialog in both directions.
			FrameLayout.LayoutParams frame = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
					FrameLayout.LayoutParams.FILL_PARENT);
			FrameLayout container = new FrameLayout(context);
			// The shared view may still sit in the container of an earlier showing.
			if (lmView.getParent() != null) {
				((ViewGroup) lmView.getParent()).removeView(lmView);
			}
			container.addView(lmView, frame);
			dialog.addContentView(container, frame);
			// display() runs only after the dialog holding the view is shown. Any failure in these
			// steps is only logged, e.g. when the constructor left dialog or lmView unset.
			dialog.show();
			lmView.display();
		} catch (Exception e) {
			L.e(MogoOffersUtil.ADSMOGO, "lmmob（力美）积分墙，展示错误：" + e.getMessage());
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

	/**
	 * Receives score results from the lmmob SDK.
	 */
	class AdsMogoAdUtilityListener implements AdUtilityListener {

		/**
		 * 
		 * @param result
		 *            状态码: 1—查询, 2—减少
		 * @param myScore
		 *            the score
		 */
		@Override
		public void onReceiveScore(int result, int myScore) {
			// Result codes 1 (query) and 2 (spend) both report the returned score the same way.
			// Any other code is ignored.
			switch (result) {
			case 1:
				MogoOffer.pointChange(context, LmmobOfferAdapter.this, offer.type, myScore);
				break;
			case 2:
				MogoOffer.pointChange(context, LmmobOfferAdapter.this, offer.type, myScore);
				break;
			default:
				break;
			}

		}

		/**
		 * 
		 * @param result
		 *            状态码: 1—查询, 2—减少
		 * @param errCode
		 *            the error code
		 */
		@Override
		public void onReceiveScoreFailed(int result, int errCode) {
			// Failures are only logged, and no point change is reported for them.
			switch (result) {
			case 1:
				L.e(MogoOffersUtil.ADSMOGO, "lmmob（力美）积分墙，查询积分错误，错误码是：" + errCode);
				break;
			case 2:
				L.e(MogoOffersUtil.ADSMOGO, "lmmob（力美）积分墙，减少积分错误，错误码是：" + errCode);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Closes the dialog when the lmmob wall is dismissed.
	 */
	class AdsMogoLMAdListener implements LMAdListener {

		@Override
		public void onAdReceived(ImmobView adView) {
		}

		@Override
		public void onDismissScreen(ImmobView adView) {
			// dialog is null when the constructor failed before creating it.
			if (dialog != null) {
				dialog.dismiss();
			}
		}

		@Override
		public void onFailedToReceiveAd(ImmobView adView, int errCode) {

		}

		@Override
		public void onLeaveApplication(ImmobView adView) {

		}

		@Override
		public void onPresentScreen(ImmobView adView) {
		}
	}

}
