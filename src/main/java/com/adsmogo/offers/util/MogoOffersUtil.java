package com.adsmogo.offers.util;

/** Constants shared by the offer wall and the app wall. */
public class MogoOffersUtil {

	/** Log tag. */
	public static final String ADSMOGO = "AdsMOGO SDK";
}
