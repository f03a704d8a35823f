/*
 * Wraps a decoded GIF as a drawable that animates itself: decode returns null for bytes that don't
 * decode, and each draw picks the frame from the time since creation and scales it to the bounds.
 */
package com.ixrilix.android.ads;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Movie;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

/**
 * A GIF ad material: decoded and played by android.graphics.Movie, shown as a drawable that
 * plays itself.
 */
public class GifMaterial extends Drawable {
	private final Movie movie;
	private final long start = SystemClock.uptimeMillis();

	private GifMaterial(Movie movie) {
		this.movie = movie;
	}

	/** The GIF in the bytes, or null when they don't decode. */
	public static GifMaterial decode(byte[] data) {
		Movie movie = Movie.decodeByteArray(data, 0, data.length);
		return movie == null ? null : new GifMaterial(movie);
	}

	public int getWidth() {
		return movie.width();
	}

	public int getHeight() {
		return movie.height();
	}

	@Override
	public int getIntrinsicWidth() {
		return getWidth();
	}

	@Override
	public int getIntrinsicHeight() {
		return getHeight();
	}

	@Override
	public void draw(Canvas canvas) {
		int duration = movie.duration();
		// Loops playback: with a 1000 ms GIF, 2500 ms after creation shows the frame at 500 ms,
		// and a zero duration keeps frame 0.
		movie.setTime(duration > 0 ? (int) ((SystemClock.uptimeMillis() - start) % duration) : 0);
		canvas.save();
		canvas.translate(getBounds().left, getBounds().top);
		canvas.scale(getBounds().width() / (float) getWidth(), getBounds().height() / (float) getHeight());
		movie.draw(canvas, 0, 0);
		canvas.restore();
		if (duration > 0) {
			// Asks for another draw so the GIF keeps moving; a still image draws only once.
			invalidateSelf();
		}
	}

	@Override
	public void setAlpha(int alpha) {
	}

	@Override
	public void setColorFilter(ColorFilter filter) {
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
