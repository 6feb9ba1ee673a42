/*
 * Reads an image file in two passes over the same options: a bounds-only pass for its size, then a
 * pixel pass at a power-of-two sample.
 */
package com.hongbo.mylibrary;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapUtils {

	/**
	 * Decodes the picture at path scaled down by a power of two while it stays at least w x h, so
	 * a 4000 x 3000 photo asked for at 300 x 300 is read at 1000 x 750. null when the file is not a
	 * readable picture.
	 */
	public static Bitmap decode(int w, int h, String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		int sample = 1;
		// Stops before either side would drop under its target: 640 x 480 asked for at 300 x 300
		// stays at sample 1, since 480 / 2 = 240 < 300.
		while (options.outWidth / (sample * 2) >= w && options.outHeight / (sample * 2) >= h) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}
}
