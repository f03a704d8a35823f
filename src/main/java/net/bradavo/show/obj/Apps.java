/*
 * Serializable record of one advertised app, holding its identity, package names, download
 * progress and a status that moves through the INIT to RUNED constants. The status starts at INIT.
 */
package net.bradavo.show.obj;

import java.io.Serializable;

public class Apps implements Serializable,Comparable{
	//广告ID
	public String id;
	//广告名
	public String appName;
	//广告包名
	public String pkName;
	//广告大小
	public int asize;
	//广告服务包名
	public String pkNameServer;
	//广告描述
	public String desction;
	//广告状态(0.初始,1.下载中,2.已暂停,3.准备就绪,4.已安装,5.已运行)
	public int status = INIT;
	//广告当前下载进度
	public int curProgress;
	public double curProgressD;
	//广告最大下载
	public int maxLength;
	//广告网络id客户端
	public int nwid;
	//广告网络id服务器端
	public int serverID;
	//广告后续动作
	public int action;
	//评分奖励
	public int score;
	public String url;
	//广告session hash
	public String hash;
	//广告当前动作
	public int curact;
	//icon图片地址
	public String icon;
	public boolean hasPic = true;
	/**
	 * Every pair compares equal, so a stable sort such as Collections.sort keeps the list in its
	 * existing order.
	 */
	@Override
	public int compareTo(Object another) {
		return 0;
	}
	public AppDetail appDetail;
	
	public String actdes;
	
	public static final int INIT=0;
	public static final int DOWNLOADING=1;
	public static final int PAUSED=2;
	public static final int PREPARED=3;
	public static final int INSTALLED=4;
	public static final int RUNED=5;
	
	
	public String ownerId;
}
