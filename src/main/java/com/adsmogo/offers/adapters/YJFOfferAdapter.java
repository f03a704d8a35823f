/*
 * Connects the YJF offer wall, which runs through MainLoadCavasManager and a
 * DataLoaderForYijifenGeneral. Each construction stores offer.key as the platform key and sets the
 * shared serverID to 4, so whichever of this class and MogoOffersAdapter was built last decides
 * that value. The first instance also sets the AdMogo key and creates the data loader, but only
 * when MogoOffer.mogoOffersManager exists. getPoints fetches on a background thread and reports
 * through MogoOffer.pointChange, while addPoints and spendPoints change the local score.
 */
package com.adsmogo.offers.adapters;

import android.content.Context;

import com.adsmogo.offers.MogoOffer;
import com.adsmogo.offers.MogoOffersManager;
import com.adsmogo.offers.obj.Offer;
import com.adsmogo.offers.util.MogoOffersUtil;

import net.bradavo.show.DataLoaderForYijifenGeneral;
import net.bradavo.show.MainLoadCavasManager;
import net.bradavo.show.util.L;

/**
 * @Description: 易积分 积分墙适配器。
 */
public class YJFOfferAdapter extends MogoOfferAdapter {
	private static boolean YJFFlag = false;

	/**
	 * Static, so one loader serves every instance. It stays null if the manager was missing at
	 * first construction; getPoints then fails inside its thread and only logs the error.
	 */
	static DataLoaderForYijifenGeneral dataLoaderForYijifenGeneral;

	public static int YJFPoint;

	public YJFOfferAdapter(Context context, Offer offer) {
		super(context, offer);
		L.i(MogoOffersUtil.ADSMOGO, "易积分 积分墙 loaded");

		MainLoadCavasManager.setPlatformKey(offer.key);
		MainLoadCavasManager.serverID = 4;
		
		if (!YJFFlag) {
			YJFFlag = true;
			try {
				if (MogoOffer.mogoOffersManager != null) {
					MainLoadCavasManager.setAdMogoKey(MogoOffersManager.keyAdMogo);
					dataLoaderForYijifenGeneral = new DataLoaderForYijifenGeneral(
							context, null);
				}
			} catch (Exception e) {
				L.e(MogoOffersUtil.ADSMOGO, "易积分 积分墙 初始化失败："+e.getMessage()+"  StackTrace:  " + e.getStackTrace());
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
	@Deprecated
	@Override
	public void addPoints(Context context, int points) {
		MainLoadCavasManager.plusScore(context, points);
		MogoOffer.pointChange(context, this, offer.type, MainLoadCavasManager
				.getScore(context));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.adsmogo.offers.adapters.MogoOfferAdapter#getPoints(android.content
	 * .Context, int)
	 */
	@Override
	public long getPoints(final Context context, int consume) {
		L.i(MogoOffersUtil.ADSMOGO, "获取 易积分 积分墙 积分");

		// The fetch runs off the calling thread, so pointChange is called from this worker thread,
		// not the caller's.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					int points = dataLoaderForYijifenGeneral.getPoints();

					MogoOffer.pointChange(context,
							YJFOfferAdapter.this, offer.type, points);
					L.i(MogoOffersUtil.ADSMOGO, "易积分 通用积分墙  获取积分 adapter："+points);
				} catch (Exception e) {
					L.e(MogoOffersUtil.ADSMOGO, "易积分 积分墙,获取  积分失败："+e.getMessage()+"  StackTrace:  " + e.getStackTrace());
				}

			}
		}).start();
		// Always 0; the real total is delivered only through pointChange once the thread finishes.
		return 0;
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
	 * @see
	 * com.adsmogo.offers.adapters.MogoOfferAdapter#showOffer(android.content
	 * .Context)
	 */
	@Override
	public void showOffer(Context context) {
		MainLoadCavasManager.openOffer(context);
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

		System.out.println("Mogo消费积分 外" + points);
		// A spend larger than YJFPoint is dropped. The total reported afterwards is read back from
		// MainLoadCavasManager.
		if (points <= YJFPoint) {
			System.out.println("Mogo消费积分 内");
			MainLoadCavasManager.minusScore(context, points);
			MogoOffer.pointChange(context, this, offer.type, MainLoadCavasManager
					.getScore(context));
		}
	}

}
