/*
 * Supplies Gallery items that each show one image URL, loading images through AsyncImageLoader and
 * caching the loaded drawables in iconMap by URL. getView tags each item's ImageView, shows the
 * default icon, and calls loadImage. Its callback finds the view again by tag inside the gallery,
 * so a late image lands only on a view that still bears that tag.
 */
package net.bradavo.show;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import java.util.HashMap;

import net.bradavo.show.util.Util;

public class GalleryAdapter extends BaseAdapter {
	Context context;
	int imgCount = 0;
	AsyncImageLoader asyncImageLoader;
	Drawable defaultIcon;
	/**
	 * Cache from URL to Drawable, filled both from the loader's immediate return and from its
	 * callback.
	 */
	HashMap iconMap;
	
	//imageview的大小
	int iconWidth = 320;
	int iconHeight = 480;
	Gallery gallery;
	String[] iconUrl;
	public GalleryAdapter(Context context, String[] iconUrl, Gallery gallery){
		asyncImageLoader = new AsyncImageLoader();
		iconMap = new HashMap();
		this.context = context;
		this.iconUrl = iconUrl;
		this.gallery = gallery;
		defaultIcon = Util.image(getClass().getResourceAsStream(
				"/net/bradavo/show/assets/detail_default_icon.png"));
	}

	private void loadImage(String url, ImageView v, int index) {
		Drawable dw = (Drawable) iconMap
				.get(url);
		 
		if (dw == null) {
			// The loader may return a drawable at once, or null and deliver the image later
			// through the callback.
			dw = asyncImageLoader.loadDrawable(index, url,
					new AsyncImageLoader.ImageCallback() {

						public void imageLoaded(Drawable imageDrawable,
								String imageUrl, int tag) {
							ImageView imageViewByTag = null;
							imageViewByTag = (ImageView) gallery
									.findViewWithTag(tag);

							// If no view still carries the tag, the loaded image is dropped and
							// not cached.
							if (imageViewByTag != null) {
								if (imageDrawable != null) {
									imageViewByTag
											.setImageDrawable(imageDrawable);
									iconMap.put(imageUrl,
											imageDrawable);
								} else {
									imageViewByTag.setImageDrawable(defaultIcon);
								}
							}
						}

					});

			if (dw != null) {
				iconMap.put(url, dw);
			}
		}

		if (v != null) {
			if (dw != null) {
				v.setImageDrawable(dw);
			} else {
				v.setImageDrawable(defaultIcon);
			}
		}
	}
	
	@Override
	public int getCount() {
		return iconUrl.length;
	}

	@Override
	public Object getItem(int position) {
		return iconUrl[position];
	}

	@Override
	public long getItemId(int position) {
		// Every item reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if(v == null)
			v = new GalleryView(context);
		GalleryView gv = (GalleryView)v;
		// Gives each position its own tag, for example position 3 gets 30001.
		int imgtag = position * 10000 + 1;
		gv.imgView.setTag(imgtag);
		gv.imgView.setImageDrawable(defaultIcon);
		loadImage(iconUrl[position], gv.imgView, imgtag);
		return v;
	}

}
