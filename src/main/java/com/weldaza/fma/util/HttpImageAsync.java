package com.weldaza.fma.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Observable;

/**
 * Downloads an image off the main thread and hands the Bitmap (null on failure) to its observers
 * on the main thread.
 */
public class HttpImageAsync extends Observable {

	public void request(final String url) {
		new AsyncTask<Void, Void, Bitmap>() {

			@Override
			protected Bitmap doInBackground(Void... params) {
				try {
					// A malformed url is also an IOException, so it too ends as null.
					InputStream in = new URL(url).openStream();
					try {
						// Data that can't be decoded gives null, so observers see it the same way
						// as a network failure.
						return BitmapFactory.decodeStream(in);
					} finally {
						in.close();
					}
				} catch (IOException e) {
					return null;
				}
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				// notifyObservers does nothing unless setChanged is called first.
				setChanged();
				notifyObservers(bitmap);
			}
		}.execute();
	}
}
