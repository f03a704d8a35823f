/*
 * Screen-size helpers with process-wide caches. Density, the screen's short and long sides, and a
 * resolution class derived from them are each computed on the first call and reused after that.
 * Later rotation or configuration changes therefore do not refresh them.
 */
package net.bradavo.show.util;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.adsmogo.offers.util.MogoOffersUtil;

/**
 * @Description: 广告view工具类
 * 
 */
public class AdsMogoScreenCalc {

	private static int pngSize = -1;

	private static int[] widthAndHeight;

	private static double density = -1;

	/**
	 * @Description: 转成对应屏幕分辨率
	 * @param pixels
	 * @param scale
	 * @return double
	 */
	public static double convertToScreenPixels(double pixels, double scale) {
		// A zero or negative scale means no scaling, so the input comes back unchanged.
		if (scale > 0) {
			return pixels * scale;
		}
		return pixels;
	}

	/**
	 * @Description: 转成对应屏幕分辨率
	 * @param pixels
	 * @param scale
	 * @return int
	 */
	public static int convertToScreenPixels(int pixels, double scale) {
		if (scale > 0) {
			// The cast truncates: 15 pixels at scale 1.5 gives 22.5 and returns 22.
			return (int) (pixels * scale);
		}
		return pixels;
	}

	/**
	 * @Description: 获取手机density
	 * @param context
	 * @return double
	 */
	public static double getDensity(Activity context) {
		if (density == -1) {
			try {
				int sdkVersion = context.getPackageManager()
						.getApplicationInfo(context.getPackageName(), 0).targetSdkVersion;

				// Apps targeting an SDK below 4 get 1.0, and any failure reading package info or
				// metrics also falls back to 1.0.
				if (sdkVersion < 4) { // 如果是老版本，则默认density=1.0
					density = 1.0;
				} else {
					DisplayMetrics metrics = new DisplayMetrics();
					context.getWindowManager().getDefaultDisplay()
							.getMetrics(metrics);
					density = metrics.density;
				}
			} catch (Exception e) {
				Log.e(MogoOffersUtil.ADSMOGO, "get density error", e);
				density = 1.0;
			}
		}
		return density;
	}

	/**
	 * @Description: 根据手机高宽返回对应图片的大小
	 * @param context
	 * @return int 0:未知 1:低分辨率 2:中分辨率 3:高分辨率
	 */
	public static int getPngSize(Context context) {
		if (pngSize != -1) {
			return pngSize;
		}

		// The array is ordered shorter side first, so the class comes from the short side: 480x800
		// gives 480 and class 3, while 600x1024 matches no case and gives 0.
		int[] widthAndheight = getWidthAndHeight(context);
		if (widthAndheight[0] > widthAndheight[1]) { // 横屏
			switch (widthAndheight[1]) {
			case 240:
				pngSize = 1;
				break;
			case 320:
				pngSize = 2;
				break;
			case 480:
				pngSize = 3;
				break;
			default:
				pngSize = 0;
				break;
			}
		} else {
			switch (widthAndheight[0]) {
			case 240:
				pngSize = 1;
				break;
			case 320:
				pngSize = 2;
				break;
			case 480:
				pngSize = 3;
				break;
			default:
				pngSize = 0;
				break;
			}
		}
		return pngSize;
	}

	/**
	 * @Description: 获取手机分辨率高宽
	 * @param context
	 * @return int[] 第一项是较短边，第二项是较长边
	 */
	public static int[] getWidthAndHeight(Context context) {
		if (widthAndHeight != null) {
			if (widthAndHeight.length > 1) {
				return widthAndHeight;
			}
		}

		WindowManager manage = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		int width = manage.getDefaultDisplay().getWidth();
		int height = manage.getDefaultDisplay().getHeight();
		// Sorting the sides makes the result independent of orientation: a display 800 wide and
		// 480 high is stored as {480, 800}.
		if (height > width) {
			widthAndHeight = new int[] { width, height };
		} else {
			widthAndHeight = new int[] { height, width };
		}
		return widthAndHeight;
	}
}
