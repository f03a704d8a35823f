/*
 * Plain record of one tracked app action, whose toString renders all seven fields as a JSON-style
 * object.
 */
package net.bradavo.show.obj;

public class Traces {
	//广告id
	public String aid;
	//用户id
	public String uuid;
	//网络id
	public int nwid;
	public String adid;
	//包名称
	public String adpk;
	//动作
	public int type;
	//时间
	public String date;
	/**
	 * Every value is wrapped in quotes, numbers included, so nwid 3 comes out as "nwid":"3" and a
	 * null field as "null".
	 */
	@Override
	public String toString(){
		StringBuilder sb= new StringBuilder();
		sb.append("{");
		sb.append("\"aid\":"+"\""+this.aid+"\""+",");
		sb.append("\"uuid\":"+"\""+this.uuid+"\""+",");
		sb.append("\"nwid\":"+"\""+this.nwid+"\""+",");
		sb.append("\"adid\":"+"\""+this.adid+"\""+",");
		sb.append("\"adpk\":"+"\""+this.adpk+"\""+",");
		sb.append("\"type\":"+"\""+this.type+"\""+",");
		sb.append("\"date\":"+"\""+this.date+"\"");
		sb.append("}");
		return sb.toString();
	}
}
