/*
 * Shows image URLs in a Gallery. Each getView builds a new full-size, centre-fitted ImageView and
 * starts an HttpImageAsync download, whose ImageDownloadObserver is given the same URL and view.
 */
package com.weldaza.fma.views.fragments.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.weldaza.fma.util.HttpImageAsync;
import com.weldaza.fma.util.ImageDownloadObserver;

import java.util.List;

/**
 * One image a URL for a Gallery, each downloaded with {@link HttpImageAsync}.
 */
public class ImageArrayAdapter extends ArrayAdapter<String> {

	public ImageArrayAdapter(Context context, List<String> urls) {
		// Resource id 0 is never inflated, because getView is overridden.
		super(context, 0, urls);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored, so every call creates a new view and starts a new download.
		ImageView imageView = new ImageView(getContext());
		imageView.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

		String url = getItem(position);
		imageView.setTag(url);
		HttpImageAsync imageAsync = new HttpImageAsync();
		imageAsync.addObserver(new ImageDownloadObserver(url, imageView));
		imageAsync.request(url);
		return imageView;
	}
}
