/*
 * Loads Drawables from URLs on background threads and hands them back through a Handler, keeping
 * soft references in a synchronized map keyed by URL. loadDrawable returns a cached image at once.
 * Otherwise it returns null and starts a thread that fetches the image, caches it and posts it to
 * the handler. The handler passes the image, its URL and the caller's tag to the most recently
 * registered ImageCallback. imageCallBack is a single field overwritten by every call, so results
 * of earlier calls reach the latest callback.
 */
package net.bradavo.show;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AsyncImageLoader {
	public Map imageCache = Collections.synchronizedMap(new HashMap());
	ImageCallback imageCallBack;
	private ExecutorService executorService = Executors.newFixedThreadPool(5);
	/**
	 * The no-argument Handler binds to the Looper of the thread that creates this loader, so that
	 * thread must have one; callbacks then run on it.
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			String imageUrl = message.getData().getString("URL");
			if (imageCallBack != null) {
				imageCallBack.imageLoaded((Drawable) message.obj, imageUrl,
						message.arg1);
			}
		}
	};

	/**
	 * tag comes back unchanged in arg1, so the callback can match the image to its view.
	 */
	public Drawable loadDrawable(final int tag, final String imageUrl,
			final ImageCallback imageCall) {
		imageCallBack = imageCall;
		if (imageCache.containsKey(imageUrl)) {
			SoftReference softReference = (SoftReference) imageCache
					.get(imageUrl);
			// A cleared soft reference means the image was reclaimed under memory pressure; the
			// stale entry is removed and the image is fetched again.
			if (softReference.get() != null) {
				return (Drawable) softReference.get();
			} else {
				imageCache.remove(imageUrl);
			}
		}

		new Thread(new Runnable() {
			public void run() {
				try {
					final Drawable drawable = loadImageFromUrl(imageUrl);
					imageCache.put(imageUrl, new SoftReference(drawable));
					Message message = new Message();
					message.what = 1;
					message.obj = drawable;
					message.arg1 = tag;
					Bundle bundle = new Bundle();
					bundle.putString("URL", imageUrl);
					message.setData(bundle);
					handler.sendMessage(message);
				} catch (Exception e) {
					// The view keeps the default image it was given.
					e.printStackTrace();
				}
			}
		}).start();
		return null;
	}

	/**
	 * Errors while opening the URL are only printed. Errors while decoding or closing are rethrown
	 * as RuntimeException, which the thread in loadDrawable catches, so no message is sent.
	 */
	protected Drawable loadImageFromUrl(String imageUrl) {
		InputStream in = null;
		try {
			in = (InputStream) new URL(imageUrl).getContent();
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			Drawable drawable = Drawable.createFromStream(in, "src");
			if (in != null) {
				in.close();
			}
			return drawable;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}

	}

	public interface ImageCallback {
		public void imageLoaded(Drawable imageDrawable, String imageUrl, int tag);
	}

}
