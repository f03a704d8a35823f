/*
 * Static entry point for the offer wall. init builds the shared manager, schedules InitRunnable on
 * a one-thread scheduler and opens the preferences that pointChange needs, so init must come
 * before any pointChange call, since share and edit are null until then. Points flow from each
 * wall adapter's getPoints into pointChange, which compares the wall's total with the last total
 * stored for that wall type and adds only increases to the local PointManager score. Scores reach
 * the registered callback on the handler's thread. addPoints, spendPoints and getPoints delegate
 * to the manager, and showOffer debounces taps before showing the list.
 */
package com.adsmogo.offers;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import com.adsmogo.offers.adapters.MogoOfferAdapter;
import com.adsmogo.offers.obj.Offer;
import com.adsmogo.offers.util.MogoOffersUtil;

import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import net.bradavo.show.MainLoadCavasManager;
import net.bradavo.show.util.L;

/**
 * 使用必读
 * 
 * 积分墙的开放接口
 */
public class MogoOffer {
	/**
	 * Single listener: addPointCallBack replaces any earlier one, and null turns reporting off.
	 */
	static MogoOfferPointCallBack pointCallBack = null;
	public static MogoOffersManager mogoOffersManager;
	/**
	 * Created when the class loads, so it binds to the looper of the thread that first touches
	 * MogoOffer; every post below runs on that thread.
	 */
	private static final Handler handler = new Handler();
	public static boolean isRefreshing = false;
	/**
	 * One thread, so scheduled init work runs one task at a time in order.
	 */
	public static final ScheduledExecutorService scheduler = Executors
			.newScheduledThreadPool(1);

	public static String countryCode;

	/**
	 * 用来装载积分墙adapter的集合
	 */
	public static HashMap adapterMap = new HashMap();
	/**
	 * 迭代器的文档长度
	 */
	static int iteratorSize = 0;
	/**
	 * 迭代器的循环长度
	 */
	static int iteratorIndex = 0;
	/**
	 * Holds per-wall baselines keyed by the wall type as text, plus an Init<type> flag; null until
	 * init.
	 */
	static SharedPreferences share = null;
	static SharedPreferences.Editor edit = null;

	/**
	 * Reports the stored score first, then queues one getPoints call per offer on the handler
	 * thread (none after clear). Each adapter then feeds its wall total into pointChange.
	 */
	public static void RefreshPoints(Context context) {
		updatePoints(context);
		L.i("refresh", "/refresh");
		SharedPreferences sharpreference = context.getSharedPreferences(
				"opened_offer", 0);
		sharpreference.edit();
		String offers = sharpreference.getString("offers", "");
		// clear sets the list to null: there is no wall to ask then.
		if (MogoOffersManager.offersList == null) {
			return;
		}
		L.i("offers", "/" + offers + "/" + MogoOffersManager.offersList.size());
		// Splitting on '|' gives at least one entry, even for an empty string; iteratorSize only
		// records that count, while the loop below walks offersList.
		final String[] openedOffers = offers.split("[|]");
		iteratorSize = openedOffers.length;
		L.i("size", "." + iteratorSize);
		try {

			// This loop variable shadows the static iteratorIndex, which stays untouched; each
			// adapter is looked up and polled inside the posted runnable, so getPoints runs on the
			// handler's thread.
			for (int iteratorIndex = 0; iteratorIndex < MogoOffersManager.offersList
					.size(); iteratorIndex++) {
				final Offer offer = (Offer) MogoOffersManager.offersList
						.get(iteratorIndex);
				handler.post(new Runnable() {
					@Override
					public void run() {
						MogoOfferAdapter adapter = MogoOfferAdapter
								.getAdapter(context, offer);
						if (null != adapter) {
							adapter.getPoints(context, 1);
						}
					}
				});
			}
		} catch (Error e) {

		}
	}

	/**
	 * 积分回调方法
	 */
	public static void addPointCallBack(MogoOfferPointCallBack callback) {
		pointCallBack = callback;
	}

	/**
	 * 增加积分
	 */
	public static void addPoints(Context context, int points) {
		if (mogoOffersManager != null) {
			mogoOffersManager.addPoints(points);
			updatePoints(context);
		} else {
			Log.w(MogoOffersUtil.ADSMOGO, "操作积分失败");
		}
	}

	/**
	 * 主要用于清空一些全局变量数据
	 */
	public static void clear(Context context) {
		Log.v(MogoOffersUtil.ADSMOGO, "clear data");
		// Dropping the list and emptying countryCode lets a later init start over and redo the SIM
		// lookup; URL rotation returns to the first entry; an exception here skips the remaining
		// steps silently.
		try {
			MogoOffersManager.clear(context);
			// 广告缓存置空;
			if (MogoOffersManager.offersList != null) {
				MogoOffersManager.offersList.clear(); // 清楚引用
				MogoOffersManager.offersList = null; // 赋值null；
			}
			countryCode = "";
			// 广告轮询置位置0;
			MogoOffersManager.URL_INDEX = 0;
			MogoOffersManager.offertempConfig.clear();
		} catch (Exception e) {
		}
	}

	/**
	 * 获取积分
	 */
	public static int getPoints(Context context) {
		int point = 0;
		if (mogoOffersManager != null) {
			point = mogoOffersManager.getPoints();
		} else {
			Log.w(MogoOffersUtil.ADSMOGO, "操作积分失败");
		}
		return point;
	}

	/**
	 * 初始化
	 */
	public static void init(Context context, String key) {

		mogoOffersManager = new MogoOffersManager(context, key);

		scheduler.schedule(new InitRunnable(context, key), 0, TimeUnit.SECONDS);

		share = context.getSharedPreferences("platform_tmp_score",
				Context.MODE_PRIVATE);
		edit = share.edit();
	}

	/**
	 * synchronized so reports from different threads don't interleave the read-compare-write on
	 * share.
	 */
	public static synchronized void pointChange(final Context context,
			MogoOfferAdapter adapter, int type, final int result) {
		L.d("type/point", "/" + type + "/" + result);
		// -1 means no total has been stored yet for this wall type.
		final int oriPoint = share.getInt("" + type, -1);
		L.d("type/oripoint", "/" + oriPoint);
		// The first report for a type only records a baseline and sets the flag, crediting
		// nothing.
		if (!share.getBoolean("Init" + type, false)) {
			if (oriPoint == -1) {
				edit.putInt("" + type, result);
			}
			edit.putBoolean("Init" + type, true);
			edit.commit();
		} else {
			// Flag set but no value stored: a baseline is recorded, again with no credit.
			if (oriPoint == -1) {
				edit.putInt("" + type, result);
				edit.commit();
			} else if (oriPoint != result) {
				// Example: stored 30, wall now reports 45, so 15 is added to the local score and
				// 45 becomes the baseline; a report of 20 adds nothing and keeps 30 as the
				// baseline.
				int difference = result - oriPoint;
				if (difference != 0) {
					PointManager manager = new PointManager(context);
					if (difference > 0) {
						L.d("add", "add/" + difference);
						manager.plusScore(Math.abs(difference));
						edit.putInt("" + type, result);
						edit.commit();
					} else {
						L.d("minus", "minus/" + difference);
					}
				}
				// Reached only when the total differs; the score is read inside the runnable,
				// after the commit above.
				handler.post(new Runnable() {
					@Override
					public void run() {
						PointManager pointManager = new PointManager(context);
						long point = pointManager.getScore();
						if (pointCallBack != null) {
							pointCallBack.updatePoint(point);
						}
					}
				});
			}
		}
	}

	/**
	 * 设置回调
	 */
	public static void setMogoOfferListCallback(MogoOfferListCallback callback) {
		MogoOffersManager.setMogoOfferListCallback(callback);
	}

	public static void setMogoOfferScoreVisible(boolean isVisible) {
		MainLoadCavasManager.setScoreVisibile(isVisible);
	}

	/**
	 * 设置积分墙入口文字描述
	 * 
	 * @param msg
	 *            入口文字描述
	 */
	public static void setOfferEntranceMsg(String msg) {
		MogoOffersManager.setOfferEntranceMsg(msg);
	}

	/**
	 * 设置积分墙标题
	 * 
	 * @param title
	 *            积分墙标题
	 */
	public static void setOfferListTitle(String title) {
		MogoOffersManager.setOfferListTitle(title);
	}

	/**
	 * 打开积分墙
	 */
	public static boolean offerShowed = false;

	public static void showOffer(final Context context) {
		if (offerShowed) {
			System.out.println("please don't operate too fast");
			return;
		}
		offerShowed = true;
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				offerShowed = false;
			}
		}, 500l);
		if (mogoOffersManager != null) {
			// With no offers in memory, as after clear, the manager's cache is loaded before
			// showing.
			if (MogoOffersManager.offersList == null
					|| MogoOffersManager.offersList.size() <= 0) {
				// 加载缓存数据
				mogoOffersManager.loadCache(true);
			}
			mogoOffersManager.showOffers();
		} else {
			Log.w(MogoOffersUtil.ADSMOGO, "显示积分墙失败");
		}

	}

	/**
	 * 显示单个积分墙
	 */
	public static void showSingleOffer(final Context context, int adType) {
		MogoOffersManager.showSingleOffer(context, adType);
	}

	/**
	 * 消费积分
	 */
	public static boolean spendPoints(Context context, int points) {
		boolean isOk = false;
		if (mogoOffersManager != null) {
			isOk = mogoOffersManager.spendPoints(points);
			updatePoints(context);
		} else {
			Log.w(MogoOffersUtil.ADSMOGO, "操作积分失败");
		}
		return isOk;
	}

	/**
	 * The score is read now and that snapshot is reported later on the handler thread, only if a
	 * listener is set by then.
	 */
	private static void updatePoints(Context context) {
		final PointManager pointManager = new PointManager(context);
		final long oriPoint = pointManager.getScore();
		L.e("oriPoint", "/" + oriPoint);

		handler.post(new Runnable() {
			@Override
			public void run() {
				if (pointCallBack != null) {
					pointCallBack.updatePoint(oriPoint);
				}
			}
		});
	}
}
