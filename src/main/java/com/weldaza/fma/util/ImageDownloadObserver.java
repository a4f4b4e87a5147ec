package com.weldaza.fma.util;

import android.graphics.Bitmap;
import android.widget.ImageView;

import java.util.Observable;
import java.util.Observer;

/**
 * Puts a downloaded image into its ImageView, unless the view's tag has moved on to another url.
 */
public class ImageDownloadObserver implements Observer {

	private final String url;
	private final ImageView imageView;

	public ImageDownloadObserver(String url, ImageView imageView) {
		this.url = url;
		this.imageView = imageView;
	}

	@Override
	public void update(Observable observable, Object bitmap) {
		// A view reused for another url holds that newer tag, so a late result for the old url is
		// dropped. A failed download leaves the view unchanged.
		if (bitmap != null && url.equals(imageView.getTag())) {
			imageView.clearColorFilter();
			imageView.setImageBitmap((Bitmap) bitmap);
		}
	}
}
