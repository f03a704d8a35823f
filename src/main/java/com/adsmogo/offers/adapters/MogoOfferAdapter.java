/*
 * Chooses, builds and drives the offer-wall adapter for an Offer, and defines the operations each
 * adapter implements. getAdapter maps offer.type to an adapter class. It first probes for a class
 * of that vendor's SDK, then calls the (Context, Offer) constructor by reflection, and yields null
 * when the type or SDK is unavailable. The static handle stores the result in the shared `adapter`
 * field, counts an impression and shows the wall. The static single-offer methods delegate to that
 * stored adapter, so handle must run first or they throw "Invalid adapter". Failures from these
 * entry points are rethrown unchecked through rethrow.
 */
package com.adsmogo.offers.adapters;

import android.content.Context;
import android.util.Log;

import com.adsmogo.offers.MogoOffer;
import com.adsmogo.offers.obj.Offer;
import com.adsmogo.offers.util.MogoOffersUtil;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/**
 * the MogoOfferAdapter class.
 */
public abstract class MogoOfferAdapter {

	
	/** The adapter currently in use. */
	static MogoOfferAdapter adapter;

	/** The context. */
	protected Context context;
	
	/**
	 * Single-thread scheduler.
	 */
	protected final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);

	/** The offer. */
	public Offer offer;


	/**
	 * Instantiates a new mogo offers adapter.
	 * 
	 * @param context
	 *            the context
	 * @param offer
	 *            the offer
	 */
	public MogoOfferAdapter(Context context, Offer offer) {
		this.context = context;
		this.offer = offer;
	}
	
	/**
	 * add single score value
	 * 
	 * @param context
	 * @param points
	 */
	public static void addSinglePoints(Context context,int points) {
		try {
			// Guard shared by the static single-offer methods. The checked Exception reaches the
			// caller through rethrow below.
			if (adapter == null) {
				throw new Exception("Invalid adapter");
			}
			adapter.addPoints(context, points);
		} catch (Throwable t) {
			throw MogoOfferAdapter.<RuntimeException>rethrow(t);
		}
	}

	/**
	 * add score for single offerwall
	 * 
	 * @param context
	 * @param points
	 */
	public abstract void addPoints(Context context, int points);
	/**
	 * clear status
	 * @param context
	 * @param offer
	 */
	public static void clear(Context context, Offer offer) {
		try {
			YiJiFenSDKOfferAdapter yijifenAdapter;
			// Only type 269 has teardown. It builds a fresh adapter by reflection rather than
			// using the stored one and calls finish on it. Any failure is swallowed, including a
			// missing SDK class or a null result from getOfferAdapter, which makes the finish call
			// throw NullPointerException.
			if(offer.type == 269) {
				Class.forName("com.emar.escore.sdk.YjfSDK");
				yijifenAdapter = (YiJiFenSDKOfferAdapter) MogoOfferAdapter.getOfferAdapter(
						"com.adsmogo.offers.adapters.YiJiFenSDKOfferAdapter", context, offer);
				yijifenAdapter.finish(context);
			}
		} catch (Exception e) {
		}
	}
	/**
	 * Gets the ration adapter.
	 * 
	 * @param context
	 *            the context
	 * @param offer
	 *            the offer
	 * @return the ration adapter
	 */
	public static MogoOfferAdapter getAdapter(Context context, Offer offer) {
		MogoOfferAdapter adapter;
		try {
			// Class.forName either returns a class or throws, so an absent SDK shows up as
			// ClassNotFoundException, caught below, and the result is null. For example, type 257
			// without the miidi classes gives null, and a type with no case goes to default, which
			// logs a warning and also gives null.
			switch (offer.type) {
			case -1:
				if (Class.forName("com.adsmogo.offers.adapters.YJFOfferAdapter") != null) {
					adapter = getOfferAdapter("com.adsmogo.offers.adapters.YJFOfferAdapter", context, offer);
				} else {
					adapter = unknownOffer(offer);
				}
				break;

			case 270:
				adapter = new MogoOffersAdapter(context, offer);
				break;
				
			case 224:
				if (Class.forName("net.youmi.android.appoffers.YoumiOffersActivity") != null) {
					adapter = getOfferAdapter("com.adsmogo.offers.adapters.YoumiOfferAdapter", context, offer);
				} else {
					adapter = unknownOffer(offer);
				}
				break;
				
			case 258:
				if (Class.forName("com.adsmogo.offers.adapters.WanpuAdView") != null) {
					adapter = getOfferAdapter("com.adsmogo.offers.adapters.WanpuOfferAdapter", context, offer);
				} else {
					adapter = unknownOffer(offer);
				}
				break;
				
			case 234:
				if (Class.forName("com.l.adlib_android.AdBrowseActivity") != null) {
					adapter = getOfferAdapter("com.adsmogo.offers.adapters.BaifenOfferAdapter", context, offer);
				} else {
					adapter = unknownOffer(offer);
				}
				break;
				
			case 257:
				
				if (Class.forName("net.miidi.ad.wall.AdWallActivity") != null) {
					adapter = getOfferAdapter("com.adsmogo.offers.adapters.MiDiOfferAdapter", context, offer);
				} else {
					adapter = unknownOffer(offer);
				}
				break;
				
			case 247:
				if (Class.forName("com.zestadz.android.ZestADZAdView") != null) {
					adapter = getOfferAdapter("com.admogo.adapters.ZestAdzAdapter", context, offer);
					break;
				} else {
					adapter = unknownOffer(offer);
					break;
				}

			case 264:
				if (Class.forName("net.adways.appdriver.sdk.AppDriverPromotionActivity") != null) {
					adapter = getOfferAdapter("com.adsmogo.offers.adapters.AppDriverOfferAdapter", context, offer);
				} else {
					adapter = unknownOffer(offer);
				}
				break;

				
				
			case 265:
				if (Class.forName("com.tapjoy.TJCOffersWebView") != null) {
					adapter = getOfferAdapter("com.adsmogo.offers.adapters.TapjoyOfferAdapter", context, offer);
				} else {
					adapter = unknownOffer(offer);
				}
				break;
				
				
				
			case 266:
				if (Class.forName("cn.momark.sdk.wall.control.activity.MomarkAppWallActivity") != null) {
					adapter = getOfferAdapter("com.adsmogo.offers.adapters.MomarkOfferAdapter", context, offer);
				} else {
					adapter = unknownOffer(offer);
				}
				break;
				
				
			case 222:
				if (Class.forName("com.wiyun.offer.OfferList") != null) {
					adapter = getOfferAdapter("com.adsmogo.offers.adapters.WiYunOfferAdapter", context, offer);
				} else {
					adapter = unknownOffer(offer);
				}
				break;

				
			case 263:
				if (Class.forName("com.adwo.appoffer.AdActivity") != null) {
					adapter = getOfferAdapter("com.adsmogo.offers.adapters.AdwoOfferAdapter", context, offer);
				} else {
					adapter = unknownOffer(offer);
				}
				break;
			
			case 261:
				if (Class.forName("com.nd.dianjin.activity.OfferAppActivity") != null) {
					adapter = getOfferAdapter("com.adsmogo.offers.adapters.DianJinOfferAdapter", context, offer);
				} else {
					adapter = unknownOffer(offer);
				}
				break;
				
			case 262:
				if (Class.forName("cn.immob.sdk.util.LMActionHandler") != null) {
					adapter = getOfferAdapter("com.adsmogo.offers.adapters.LmmobOfferAdapter", context, offer);
				} else {
					adapter = unknownOffer(offer);
				}
				break;
				
			case 267:
				if (Class.forName("com.adsmogo.offers.adapters.AduuOfferAdapter") != null) {
					adapter = getOfferAdapter("com.adsmogo.offers.adapters.AduuOfferAdapter", context, offer);
				} else {
					adapter = unknownOffer(offer);
				}
				break;


				
				//易积分
			case 269:
				if (Class.forName("com.emar.escore.sdk.show.ShowWallActivity") != null) {
					adapter = getOfferAdapter("com.adsmogo.offers.adapters.YiJiFenSDKOfferAdapter", context, offer);
				} else {
					adapter = unknownOffer(offer);
				}
				break;
			default:
				adapter = unknownOffer(offer);
				break;
			}
			return adapter;
		} catch (ClassNotFoundException e) {
			// Reached when a probed SDK class is absent. Callers see null, not an exception.
			adapter = unknownOffer(offer); 
		} catch (VerifyError e) {
			// Raised when a class fails bytecode verification while loading. It is logged and
			// treated like an unsupported type.
			Log.e(MogoOffersUtil.ADSMOGO, "Caught VerifyError", e);
			adapter = unknownOffer(offer); 
		}
		return adapter;
	}

	/**
	 * Every listed reflection failure returns null, including InvocationTargetException, which
	 * wraps an exception thrown inside the adapter's constructor. So a failed construction looks
	 * the same to callers as a missing class.
	 */
	private static MogoOfferAdapter getOfferAdapter(String name, Context context, Offer offer) {
		Class<?> adapterClass;
		MogoOfferAdapter adapter = null;
		try {
			adapterClass = Class.forName(name);
			Constructor<?> constructor = adapterClass.getConstructor(new Class[] { Context.class, Offer.class });
			adapter = (MogoOfferAdapter) constructor.newInstance(new Object[] { context, offer });
		} catch (ClassNotFoundException e) {
		} catch (SecurityException e) {
		} catch (NoSuchMethodException e) {
		} catch (InstantiationException e) {
		} catch (IllegalAccessException e) {
		} catch (InvocationTargetException e) {
		}
		return adapter;
	} 

	/**
	 * Get the current points of the adapter in use.
	 * 
	 * @param context
	 * @return the points
	 */
	public static int getSinglePoints(Context context) {
		// Like the other static entry points, this throws "Invalid adapter" without one. The long
		// result is narrowed to int.
		if (adapter == null) {
			throw MogoOfferAdapter.<RuntimeException>rethrow(new Exception("Invalid adapter"));
		}
		return (int) adapter.getPoints(context, 0);
	}

	/**
	 * Get the current points.
	 * 
	 * @param context
	 *            the context
	 * @param points
	 *            the points
	 * @return the points
	 */
	public abstract long getPoints(Context context, int points);

	/**
	 * handler offerwalls.
	 * 
	 * @param context
	 *            the context
	 * @param offer
	 *            the offer
	 */
	public static void handle(Context context, Offer offer) {
		try {
			// The stored adapter is replaced before the null check, so a failed lookup leaves it
			// null and later single-offer calls throw as well.
			adapter = getAdapter(context, offer);
			if (adapter == null) {
				throw new Exception("Invalid adapter");
			}
			Log.d(MogoOffersUtil.ADSMOGO, "Valid adapter, calling handle()");
			adapter.handle(context);
			// The impression is counted before showOffer. A show failure that the adapter catches
			// and logs itself still counts.
			MogoOffer.mogoOffersManager.countImpression(adapter.offer);
			adapter.showOffer(context);

			//易积分
			if(offer.type == 269) {
		        // Type 269 also queries points right after the wall is shown.
		        adapter.getPoints(context, offer.type);
			}
		} catch (Throwable t) {
			throw MogoOfferAdapter.<RuntimeException>rethrow(t);
		}
	}

	/**
	 * handler offerwalls.
	 * 
	 */
	public abstract void handle(Context context);

	/**
	 * Always returns null after logging. Each caller relies on that null to mean an unsupported
	 * type.
	 */
	private static MogoOfferAdapter unknownOffer(Offer offer) {
		Log.w(MogoOffersUtil.ADSMOGO, "Unsupported ration type: " + offer.type);
		return null;
	}

	/**
	 * 展示
	 * 
	 * @param context
	 */
	public static void showSingleOffer(Context context) {
		try {
			if (adapter == null) {
				throw new Exception("Invalid adapter");
			}
			adapter.showOffer(context);
		} catch (Throwable t) {
			throw MogoOfferAdapter.<RuntimeException>rethrow(t);
		}
	}
	/**
	 * 展示offer
	 * 
	 * @param context
	 */
	public abstract void showOffer(Context context);
	/**
	 * spend score for single offerwall.
	 * 
	 * @param context
	 * @param points
	 */
	public static void spendSinglePoints(Context context, int points) {
		try {
			if (adapter == null) {
				throw new Exception("Invalid adapter");
			}
			// Adapters decide for themselves whether to act. Some have empty bodies, and
			// MiDiOfferAdapter drops requests larger than its cached total.
			adapter.spendPoints(context, points);
		} catch (Throwable t) {
			throw MogoOfferAdapter.<RuntimeException>rethrow(t);
		}
	}

	/**
	 * decrease certain score.
	 * 
	 * @param context
	 * @param points
	 */
	public abstract void spendPoints(Context context, int points);

	/**
	 * Rethrows the given throwable without declaring it.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The cast to T is unchecked and erased, so there is no runtime check and the original
		// throwable propagates unchanged, even a checked one. The RuntimeException return type
		// only lets callers write `throw rethrow(t)` so the compiler treats that branch as ending.
		throw (T) thrown;
	}
}
