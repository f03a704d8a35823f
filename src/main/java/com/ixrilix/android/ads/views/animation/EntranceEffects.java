/*
 * Plays one randomly chosen entrance animation on an ad ContentView, unless animations are
 * switched off in AdOptions. The animation rule is a bit mask whose low five bits each allow one
 * effect: 1 is a 3D flip, 2 a horizontal bounce-in, 4 a vertical bounce-in, 8 a fade and 16 a
 * zoom. The allowed list is built once on the first call and kept in a static field for all later
 * calls.
 */
package com.ixrilix.android.ads.views.animation;

import android.view.animation.AccelerateInterpolator;

import com.ixrilix.android.ads.AdOptions;
import com.ixrilix.android.ads.views.ContentView;

import java.util.ArrayList;

public class EntranceEffects {
	/*=======存放允许出现的动画效果===========*/
	private static ArrayList allowed;

	/**
	 * 从允许的动画效果中随机选择一种播放
	 * 
	 * @param sContent
	 *            View
	 */
	public static void play(ContentView sContent) {
		if (!AdOptions.isAnimationOn())
			return;
		// The rule is read only on the first call, so later changes to the animation rule do not
		// change the allowed set.
		if (allowed == null) {
			allowed = new ArrayList();
			int tRule = AdOptions.getAnimationRule();
			// A rule of zero or less means all five effects (0x1f). Bits above 16 are ignored, so
			// a rule of 32 leaves the list empty and every call returns early.
			tRule = tRule <= 0 ? 0x1f : tRule;

			// 每一位对应一种动画效果
			if ((1 & tRule) > 0)
				allowed.add(Integer.valueOf(1));
			if ((2 & tRule) > 0)
				allowed.add(Integer.valueOf(2));
			if ((4 & tRule) > 0)
				allowed.add(Integer.valueOf(4));
			if ((8 & tRule) > 0)
				allowed.add(Integer.valueOf(8));
			if ((16 & tRule) > 0)
				allowed.add(Integer.valueOf(16));

		}
		if (allowed.size() == 0)
			return;
		// Example: with rule 6 the list is [2, 4]. A random draw of 0.73 gives 7300 % 2 = 0, so
		// effect 2 plays.
		int index = (int) (Math.random() * 10000) % allowed.size();
		switch ((Integer) allowed.get(index)) {
		case 2: {
			try {
				// The view starts one width to the right, or one screen width if it is not yet
				// laid out. Over 1.5 s it passes through offsets -60, 50, -40 and 30 before
				// settling at 0.
				final OffsetAnimation slide = new OffsetAnimation(
						Axis.EHorizontal, new int[] { sContent.getWidth() != 0 ? sContent
								.getWidth() : sContent.getContext()
								.getResources().getDisplayMetrics().widthPixels,
						-60, 50, -40, 30, 0 });

				slide.setDuration(1500L);
				slide.setFillAfter(true);
				slide.setInterpolator(new AccelerateInterpolator());
				sContent.startAnimation(slide);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			break;
		}
		case 4: {
			try {
				// The view starts above by its height, or by 3/20 of the screen width before
				// layout (162 px on a 1080 px screen). It then swings through 40, -30, 20 and -10
				// to 0.
				final OffsetAnimation slide = new OffsetAnimation(
						Axis.EVertical,
						new int[] { -(sContent.getHeight() != 0 ? sContent.getHeight()
								: (int) (sContent.getContext().getResources()
										.getDisplayMetrics().widthPixels * 3f / 20f)),
						40, -30, 20, -10, 0 });

				slide.setDuration(1500L);
				slide.setFillAfter(true);
				slide.setInterpolator(new AccelerateInterpolator());
				sContent.startAnimation(slide);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			break;
		}
		case 1: {
			float centerX;
			if (sContent.getWidth() != 0)
				centerX = sContent.getWidth() / 2f;
			else {
				centerX = sContent.getContext().getResources()
						.getDisplayMetrics().widthPixels / 2f;
			}
			final float centerY = sContent.getHeight() / 2f;
			// Turns the view from 0 to 90 degrees about its centre in 750 ms. FlipBackListener
			// receives the same centre for the next stage.
			Rotate3dAnimation rotation = new Rotate3dAnimation(0, 90, centerX,
					centerY, true);
			rotation.setDuration(750L);
			rotation.setFillAfter(true);
			rotation.setInterpolator(new AccelerateInterpolator());
			rotation.setAnimationListener(new FlipBackListener(sContent,
					centerX, centerY));
			sContent.startAnimation(rotation);
			break;
		}
		case 8: {
			new FadeInEffect(sContent).play();
			break;
		}
		case 16: {
			new ZoomInEffect(sContent).play();
			break;
		}
		}
	}

}
