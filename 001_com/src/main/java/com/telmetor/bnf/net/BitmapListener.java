package com.telmetor.bnf.net;

import android.graphics.Bitmap;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * 图片请求的回调: only onResponse is needed; the start and failures of an image request are ignored.
 */
public abstract class BitmapListener implements Response.Listener<Bitmap> {

	@Override
	public void onStart() {
	}

	@Override
	public void onErrorResponse(VolleyError error) {
	}
}
