package com.adsmogo.offers.obj;

/**
 * The "extra" block of the offer-wall config. A default-constructed Extra stands for a config that
 * could not be read.
 */
public class Extra {
	/** 1 turns on the location lookup of the country. */
	public int locationOn = 0;
	/** The config's timestamp, sent back with the next config request. */
	public String timestamp = "";
	/** 1 opens a wall chosen by weight, 2 shows the list of walls. */
	public int offerType = 0;
}
