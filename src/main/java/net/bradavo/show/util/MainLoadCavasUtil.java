package net.bradavo.show.util;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.adsmogo.offers.util.MogoOffersUtil;

/**
 * The app wall's log tag and its country lookup.
 */
public class MainLoadCavasUtil {

	public static final String ADMOGO = MogoOffersUtil.ADSMOGO;

	/** The SIM's country code, else the locale's, e.g. "CN". */
	public static String getCountryCode(Context context) {
		String country = null;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			country = tm.getSimCountryIso();
		} catch (Exception e) {
			L.w(ADMOGO, "no SIM country");
		}
		if (TextUtils.isEmpty(country)) {
			country = context.getResources().getConfiguration().locale.getCountry();
		}
		return country.toUpperCase();
	}
}
