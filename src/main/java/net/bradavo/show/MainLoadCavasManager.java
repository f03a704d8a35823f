/*
 * Entry point for host code to read and change the offer-wall score, open the offer screen and set
 * title options. Each score method, static or instance, creates a fresh ScoreManager on the given
 * Context and forwards to it, so the two forms behave the same and keep no score state here. The
 * static fields hold keys and flags that every instance shares, and some of them are read
 * elsewhere, for example scoreVisibile during the title bar refresh.
 */
package net.bradavo.show;

import android.content.Context;
import android.content.Intent;

import net.bradavo.show.util.Util;

public class MainLoadCavasManager {
	/**
	 * 橙色主题
	 */
	public final static int OFFER_TITLE_THEME_ORANGE = 1;
	/**
	 * 黄色主题
	 */
	public final static int OFFER_TITLE_THEME_YELLOW = 2;
	/**
	 * 绿色主题
	 */
	public final static int OFFER_TITLE_THEME_GREEN = 3;
	/**
	 * 蓝色主题
	 */
	public final static int OFFER_TITLE_THEME_BLUE = 4;
	/**
	 * 黑色主题
	 */
	public final static int OFFER_TITLE_THEME_BLACK = 5;
	/**
	 * 灰色主题
	 */
	public final static int OFFER_TITLE_THEME_GRAY = 6;
	/**
	 * Read by MainLoadCavasView.refreshTitle; false hides the title score even when Config "ss" is
	 * 1.
	 */
	public static boolean scoreVisibile = true;
	Context context;
	public static int serverID = 0;
	public static String ADMOGO_KEY = "";
	public static String PLATFORM_KEY = "";

	public MainLoadCavasManager(Context context) {
		super();
		this.context = context;
		// A key set earlier through setAdMogoKey takes priority; only a null or blank key is
		// replaced by the one Util.getAdMogoKey returns for this context.
		if(ADMOGO_KEY == null || "".equals(ADMOGO_KEY.trim())) {
			ADMOGO_KEY = Util.getAdMogoKey(context);
		}
	}

	/**
	 * 获取积分墙积分
	 */
	public int getScore() {
		 ScoreManager mScoreManager = new ScoreManager(context);
		 return mScoreManager.getScore();
	}
	public static int getScore(Context context) {
		 ScoreManager mScoreManager = new ScoreManager(context);
		 return mScoreManager.getScore();
	}

	/**
	 * 增加积分墙积分
	 * 
	 * @param value
	 */
	public void plusScore(int value) {
		 ScoreManager mScoreManager = new ScoreManager(context);
		 mScoreManager.plusScore(value);
	}
	public static void plusScore(Context context, int value) {
		 ScoreManager mScoreManager = new ScoreManager(context);
		 mScoreManager.plusScore(value);
	}

	/**
	 * 减少积分墙积分
	 * 
	 * @param value
	 */
	public boolean minusScore(int value) {
		 ScoreManager mScoreManager = new ScoreManager(context);
		 // Returns ScoreManager's result unchanged; what false means is decided there.
		 return mScoreManager.minusScore(value);
	}
	public static boolean minusScore(Context context, int value) {
		 ScoreManager mScoreManager = new ScoreManager(context);
		 return mScoreManager.minusScore(value);
	}

	/**
	 * 打开积分墙界面
	 */
	public void openOffer() {
		Intent intent = new Intent(context,
				MainLoadCavasActivity.class);
		// The key is read when the intent is built, so setAdMogoKey must run before this call to
		// have any effect.
		intent.putExtra("key", ADMOGO_KEY);
		context.startActivity(intent);
	}
	public static void openOffer(Context context) {
		Intent intent = new Intent(context,
				MainLoadCavasActivity.class);
		intent.putExtra("key", ADMOGO_KEY);
		context.startActivity(intent);
	}

	/**
	 * 设置标题主题
	 * @param theme
	 */
	public void setTitleTheme(int theme) {
		Config config = new Config(context);
		// Only themes 1 to 6 are stored, and only while Config is not yet initialised. Once it is,
		// calls are ignored: setTitleTheme(3) made after that point leaves "cs" as it was.
		if (theme >= 1 && theme <= 6) {
			if (!config.isInited()) {
				config.setConfig("cs", theme);
			}
		}
	}
	public static void setTitleTheme(Context context, int theme) {
		Config config = new Config(context);
		if (theme >= 1 && theme <= 6) {
			if (!config.isInited()) {
				config.setConfig("cs", theme);
			}
		}
	}

	public static void setAdMogoKey(String aDMOGO_KEY) {
		ADMOGO_KEY = aDMOGO_KEY;
	}

	public static void setPlatformKey(String pLATFORM_KEY) {
		PLATFORM_KEY = pLATFORM_KEY;
	}
	
	/**
	 * 设置标题是否显示积分
	 * @param scoreVisibile
	 */
	public static void setScoreVisibile(boolean scoreVisibile) {
		MainLoadCavasManager.scoreVisibile = scoreVisibile;
	}
}
