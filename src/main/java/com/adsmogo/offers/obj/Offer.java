/*
 * Holds one offer source's settings (ids, name, keys, weight, test flag) and orders offers by
 * priority, so a sort puts lower priority values first and equal priorities compare as 0.
 */
package com.adsmogo.offers.obj;

import java.io.Serializable;

public class Offer implements Serializable,Comparable<Offer>{
	public String nid = "";
	public int type = 0;
	public String name = "";
	public double weight= 0;
    public String key="";
    public String key2="";
    public boolean isTestModel;
	public int priority = 0;
	public boolean isGetPoint = false;
	
	@Override
	public int compareTo(Offer another) {
		
		if (priority < another.priority) {
			return -1;
		} else if (priority > another.priority) {
			return 1;
		}
		return 0;
	}

}
