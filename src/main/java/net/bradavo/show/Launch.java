/*
 * Starts another installed app's launch activity by package name. Any failure, including a package
 * without a launch intent, is printed and otherwise ignored.
 */
package net.bradavo.show;

import android.content.Context;
import android.content.Intent;

import net.bradavo.show.util.L;

public class Launch {
	  Context context;
	  public Launch(Context context) {
		   this.context=context;
	  }
	  /**
	   * 根据包名启动相应应用
	   * @param package_name
	   */
	  public void LaunchAppByPackageName(String package_name) {
		   try {
			    L.v("offer",package_name);
			    Intent resolveIntent = context.getPackageManager().getLaunchIntentForPackage(package_name);
	                 context.startActivity(resolveIntent);
		   } catch(Exception ex) {
			    ex.printStackTrace();
		   }
	  }


}
