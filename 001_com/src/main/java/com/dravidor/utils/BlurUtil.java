package com.dravidor.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;

import com.dravidor.R;

/**
 * 高斯模糊，纯 Java 实现：三遍横竖方框模糊近似高斯。
 */
public class BlurUtil {

	/**
	 * Returns a blurred copy of src, shrunk by R.integer.downsampleFactor and blurred with
	 * R.integer.blur_radius; src itself is not changed.
	 */
	public static Bitmap apply(Context context, Bitmap src) {
		Resources res = context.getResources();
		int factor = Math.max(1, res.getInteger(R.integer.downsampleFactor));
		Bitmap small = Bitmap.createScaledBitmap(src, Math.max(1, src.getWidth() / factor), Math.max(1, src.getHeight() / factor), true);
		if (small == src || !small.isMutable()) {
			small = small.copy(Bitmap.Config.ARGB_8888, true);
		}
		return blur(small, res.getInteger(R.integer.blur_radius));
	}

	/**
	 * Blurs a mutable bitmap in place. radius is meant like a Gaussian blur radius: three box
	 * passes of radius/3 in each direction come close to it.
	 */
	public static Bitmap blur(Bitmap bitmap, int radius) {
		int r = radius / 3;
		if (r < 1) {
			return bitmap;
		}
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		int[] pix = new int[w * h], tmp = new int[w * h];
		bitmap.getPixels(pix, 0, w, 0, 0, w, h);
		for (int pass = 0; pass < 3; pass++) {
			boxBlur(pix, tmp, w, h, r);
			boxBlur(tmp, pix, h, w, r);
		}
		bitmap.setPixels(pix, 0, w, 0, 0, w, h);
		return bitmap;
	}

	// Blurs every row of in (w x h) and writes the result transposed into out (h x w), so a
	// second call blurs the columns and turns the image back.
	private static void boxBlur(int[] in, int[] out, int w, int h, int r) {
		int div = 2 * r + 1;
		for (int y = 0; y < h; y++) {
			int row = y * w;
			int a = 0, red = 0, g = 0, b = 0;
			for (int i = -r; i <= r; i++) {
				int p = in[row + clamp(i, w)];
				a += p >>> 24;
				red += (p >> 16) & 0xff;
				g += (p >> 8) & 0xff;
				b += p & 0xff;
			}
			for (int x = 0; x < w; x++) {
				out[x * h + y] = ((a / div) << 24) | ((red / div) << 16) | ((g / div) << 8) | (b / div);
				int pin = in[row + clamp(x + r + 1, w)], pout = in[row + clamp(x - r, w)];
				a += (pin >>> 24) - (pout >>> 24);
				red += ((pin >> 16) & 0xff) - ((pout >> 16) & 0xff);
				g += ((pin >> 8) & 0xff) - ((pout >> 8) & 0xff);
				b += (pin & 0xff) - (pout & 0xff);
			}
		}
	}

	private static int clamp(int i, int w) {
		return i < 0 ? 0 : (i >= w ? w - 1 : i);
	}
}
