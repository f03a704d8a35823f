package com.ixrilix.android.ads;

/**
 * The kind of ad material the ad server answers: none, a text, a JPG or PNG image, a GIF, or an
 * HTML5 page (IHTML5: one that takes its own touches).
 */
public enum AdType {
	EAdNONE, EAdTXT, EAdJPG, EAdPNG, EAdGIF, EAdHTML5, EAdIHTML5
}
