package com.dravidor.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * ImageSpan whose bitmap is scaled to the given text height (keeping its aspect ratio) and sits
 * on the text baseline.
 */
public class ExtendImageSpan extends ImageSpan {

	public ExtendImageSpan(Context context, Bitmap bitmap, float textHeight) {
		super(context, bitmap, ALIGN_BASELINE);
		Drawable d = getDrawable();
		int h = Math.max(1, Math.round(textHeight));
		int w = bitmap.getHeight() > 0 ? Math.round(bitmap.getWidth() * (float) h / bitmap.getHeight()) : h;
		d.setBounds(0, 0, w, h);
	}
}
