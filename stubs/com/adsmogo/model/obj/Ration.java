/*
 * Stand-in for the mediation host's ration (the AdsMogo mediation SDK is outside code that can't
 * be had here): one ad network's turn, with its key (an ad-space id, or JSON ids).
 */
package com.adsmogo.model.obj;

public class Ration {
	public String key;
}
