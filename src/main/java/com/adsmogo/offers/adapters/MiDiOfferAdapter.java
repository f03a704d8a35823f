/*
 * Connects the miidi offer wall SDK to the adapter framework. One object is both the adapter and
 * the listener for the SDK's award, get, spend and show callbacks, so every SDK call passes
 * `this`. Each success callback writes the reported value into the static midiPoints and forwards
 * it to MogoOffer.pointChange. SDK setup runs once per process, guarded by a static flag. That
 * flag and the points total are shared by all instances.
 */
package com.adsmogo.offers.adapters;

import android.content.Context;

import com.adsmogo.offers.MogoOffer;
import com.adsmogo.offers.obj.Offer;
import com.adsmogo.offers.util.MogoOffersUtil;

import net.bradavo.show.util.L;
import net.miidi.ad.wall.AdWall;
import net.miidi.ad.wall.AdWallManager;
import net.miidi.ad.wall.IAdWallAwardPointsNotifier;
import net.miidi.ad.wall.IAdWallGetPointsNotifier;
import net.miidi.ad.wall.IAdWallShowAppsNotifier;
import net.miidi.ad.wall.IAdWallSpendPointsNotifier;

import org.json.JSONObject;

/**
 * The Class MiDiOfferAdapter.
 */
public class MiDiOfferAdapter extends MogoOfferAdapter implements IAdWallAwardPointsNotifier
		,
		IAdWallGetPointsNotifier, IAdWallShowAppsNotifier, IAdWallSpendPointsNotifier {

	/** midi 积分墙 */
	private static boolean midiFlag = false;

	/**
	 * Last value stored by any success callback. It starts at 0 until the first callback arrives.
	 * getPoints returns it and spendPoints checks requests against it.
	 */
	public static int midiPoints = 0;

	/** The offer. */
	private Offer offer;

	/**
	 * Instantiates a new mi dioffer adapter.
	 * 
	 * @param context
	 *            the context
	 * @param offer
	 *            the offer
	 */
	public MiDiOfferAdapter(Context context, Offer offer) {
		super(context, offer);
		L.i(MogoOffersUtil.ADSMOGO, "midi积分墙 loaded");
		this.offer = offer;
		// The flag is set before parsing, so setup is tried once per process even if it fails.
		// Later instances skip parsing entirely, so their offer.key keeps the raw JSON string.
		if (!midiFlag) {
			midiFlag = true;
			try {
				JSONObject jsonObject = new JSONObject(this.offer.key);
				// Overwrites the key on the same Offer that the superclass holds, replacing the
				// JSON string with its ProductId field. The PasswordId field goes into key2.
				offer.key = jsonObject.getString("ProductId");
				offer.key2 = jsonObject.getString("PasswordId");
				AdWallManager.init(context, offer.key, offer.key2, true);
			} catch (Throwable e) {
				// Catching Throwable covers both malformed JSON and errors raised while the SDK
				// classes load or initialise.
				L.e(MogoOffersUtil.ADSMOGO, "midi积分墙 初始化失败：" + e.getMessage());
			}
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
		// The result arrives through onAwardPoints or onFailAwardPoints on this object.
		AdWall.awardPoints(points, this);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.adsmogo.offers.adapters.MogoOfferAdapter#getPoints(android.content
	 * .Context, int)
	 */
	@Override
	public long getPoints(Context context, int points) {
		L.i(MogoOffersUtil.ADSMOGO, "midi积分墙 获取积分");
		try {
			AdWall.getPoints(this);
		} catch (Exception e) {
			L.e(MogoOffersUtil.ADSMOGO, "midi积分墙 获取积分失败：" + e.getMessage());
		}
		// Returns midiPoints as it stands when AdWall.getPoints returns. The new total is
		// delivered through onReceivePoints, which updates midiPoints and notifies MogoOffer.
		return midiPoints;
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
	 * net.miidi.ad.wall.IAdWallAwardPointsNotifier#onAwardPoints
	 * (java.lang.String, int)
	 */
	public void onAwardPoints(String pointsName, int pointsAwarded) {
		// The reported value is stored as-is, replacing the cached total, and then passed on.
		midiPoints = pointsAwarded;
		MogoOffer.pointChange(context, this, offer.type, midiPoints);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * net.miidi.ad.wall.IAdWallShowAppsNotifier#onDismissApps()
	 */
	public void onDismissApps() {
		/**
		 * 积分墙关闭时的提示*
		 */
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * net.miidi.ad.wall.IAdWallAwardPointsNotifier#onFailAwardPoints
	 * ()
	 */
	public void onFailAwardPoints() {
		/**
		 * 当给玩家奖励额外积分失败 *
		 */
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * net.miidi.ad.wall.IAdWallGetPointsNotifier#onFailReceivePoints
	 * ()
	 */
	public void onFailReceivePoints() {
		/**
		 * 当获取积分失败时 *
		 */
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * net.miidi.ad.wall.IAdWallSpendPointsNotifier#onFailSpendPoints
	 * ()
	 */
	@Deprecated
	public void onFailSpendPoints() {
		/**
		 * 当消费积分失败时 *
		 */
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see net.miidi.ad.wall.IAdWallGetPointsNotifier#onReceivePoints
	 * (java.lang.String, int)
	 */
	public void onReceivePoints(String pointsName, int pointsTotal) {
		midiPoints = pointsTotal;
		MogoOffer.pointChange(context, this, offer.type, midiPoints);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * net.miidi.ad.wall.IAdWallShowAppsNotifier#onShowApps()
	 */
	public void onShowApps() {
		/***
		 * 积分墙打开时的提示*
		 */
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * net.miidi.ad.wall.IAdWallSpendPointsNotifier#onSpendPoints
	 * (java.lang.String, int)
	 */
	public void onSpendPoints(String pointsName, int pointsLeft) {
		midiPoints = pointsLeft;
		MogoOffer.pointChange(context, this, offer.type, midiPoints);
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
		L.i(MogoOffersUtil.ADSMOGO, "midi积分墙 展示积分墙");
		try {
			// Passing `this` routes the wall's open and close events to onShowApps and
			// onDismissApps.
			AdWall.showAppOffers(this);
		} catch (Exception e) {
			L.e(MogoOffersUtil.ADSMOGO, "midi积分墙 展示积分墙失败" + e.getMessage());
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
		// Spends only when the cached total covers the request. With midiPoints at 50, a request
		// for 30 goes to the SDK, while 80 is dropped with no callback and no log.
		if (points <= midiPoints) {
			AdWall.spendPoints(points, this);
		}
	}

}
