package com.ixrilix.android.ads.views.animation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Turns a view about the vertical axis through (centerX, centerY) from one angle to another, in
 * degrees. Turning away, the view also recedes; else it comes back from that depth.
 */
public class Rotate3dAnimation extends Animation {
	private static final float DEPTH = 300f;
	private final float from;
	private final float to;
	private final float centerX;
	private final float centerY;
	private final boolean away;
	private final Camera camera = new Camera();

	public Rotate3dAnimation(float from, float to, float centerX, float centerY, boolean away) {
		this.from = from;
		this.to = to;
		this.centerX = centerX;
		this.centerY = centerY;
		this.away = away;
	}

	@Override
	protected void applyTransformation(float time, Transformation t) {
		Matrix matrix = t.getMatrix();
		camera.save();
		camera.translate(0, 0, DEPTH * (away ? time : 1 - time));
		camera.rotateY(from + (to - from) * time);
		camera.getMatrix(matrix);
		camera.restore();
		matrix.preTranslate(-centerX, -centerY);
		matrix.postTranslate(centerX, centerY);
	}
}
