package net.bradavo.show.obj;

/**
 * The wall's settings as Config stores them: written as defaults on the first run and from the
 * main server's answer.
 */
public class Params {
	//标题 ("tit")
	public String title;
	//标题配色 1-6 ("cs")
	public int cs;
	//1: 显示积分 ("ss")
	public int ss;
	//积分名称 ("sn")
	public String scoreName;
	//积分倍率 ("st")
	public float scoreRate;
	//每页条数 ("ps")
	public int pageSize;
	public String sd;
	//0: 不显示列表 ("us")
	public int us;
}
