/*
 * Returns the screen density and caches it in a static float for the rest of the process. Targets
 * below SDK 4 and any lookup error give 1; otherwise it uses the display's metrics density.
 */
package net.bradavo.show.util;

import android.app.Activity;
import android.util.DisplayMetrics;

public class DensityTool {
	
	static float density=-1;
	public static double getDensity(Activity context){
		if(density==-1){
			try{
				int sdkVersion=context.getPackageManager().getApplicationInfo(context.getPackageName(), 0).targetSdkVersion;
				if(sdkVersion < 4){ //如果是老版本，则默认density=1.0
					density=1;
				}else{
					DisplayMetrics metrics = new DisplayMetrics();
					context.getWindowManager().getDefaultDisplay().getMetrics(metrics);
					density=metrics.density;	
				}
			}catch(Exception e){
				L.e("", "get density error", e);
				density=1;
			}
		}
		return density;
	}

}
