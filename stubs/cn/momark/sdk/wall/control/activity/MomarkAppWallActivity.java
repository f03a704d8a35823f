/*
 * Stand-in for the Momark offer wall's screen (see
 * cn.momark.sdk.wall.control.controller.MomarkInitManager).
 */
package cn.momark.sdk.wall.control.activity;

import android.content.Context;

import cn.momark.sdk.wall.control.controller.MomarkPointsManager;

import standin.OfferWallScreen;

public class MomarkAppWallActivity extends OfferWallScreen {

	public MomarkAppWallActivity() {
		super(MomarkPointsManager.NETWORK);
	}

	public static void showAppWall(Context context) {
		open(context, MomarkAppWallActivity.class.getName());
	}
}
