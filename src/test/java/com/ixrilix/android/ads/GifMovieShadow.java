package com.ixrilix.android.ads;

import android.graphics.Movie;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Robolectric has no GIF decoder behind android.graphics.Movie; this shadow stands in for it:
 * it reads a GIF's size from its header (frames are not drawn).
 */
@Implements(Movie.class)
public class GifMovieShadow {
	private int width;
	private int height;

	@Implementation
	protected static Movie decodeByteArray(byte[] data, int offset, int length) {
		if (length < 10 || data[offset] != 'G' || data[offset + 1] != 'I' || data[offset + 2] != 'F') {
			return null;
		}
		Movie movie = ReflectionHelpers.callConstructor(Movie.class, ClassParameter.from(long.class, 1L));
		GifMovieShadow shadow = Shadow.extract(movie);
		shadow.width = (data[offset + 6] & 0xff) | (data[offset + 7] & 0xff) << 8;
		shadow.height = (data[offset + 8] & 0xff) | (data[offset + 9] & 0xff) << 8;
		return movie;
	}

	@Implementation
	protected int width() {
		return width;
	}

	@Implementation
	protected int height() {
		return height;
	}

	@Implementation
	protected int duration() {
		return 0;
	}
}
