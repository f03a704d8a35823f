package net.bradavo.show.obj;

import java.io.Serializable;

/**
 * An app's detail page. Serializable: it rides inside Apps in Intents.
 */
public class AppDetail implements Serializable {
	public String version;
	//详细描述
	public String appDes;
	//截图地址, 逗号分隔
	public String appIcon;
	//大小 KB
	public int asize;
}
