package com.dravidor.utils;

import android.graphics.BitmapFactory;

public class BitmapUtils {

	/**
	 * Sample size (a power of two, at least 1) for decoding the image whose bounds are in
	 * options, strictly: the decoded image is no wider than reqWidth and no higher than
	 * reqHeight, e.g. 1000x600 for 100x100 gives 16 (62x37).
	 */
	public static int calculateInSampleSizeStrict(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int inSampleSize = 1;
		if (reqWidth <= 0 || reqHeight <= 0) {
			return inSampleSize;
		}
		while (options.outWidth / inSampleSize > reqWidth || options.outHeight / inSampleSize > reqHeight) {
			inSampleSize *= 2;
		}
		return inSampleSize;
	}
}
