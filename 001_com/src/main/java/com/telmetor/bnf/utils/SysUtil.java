/*
 * Reports screen and status bar sizes in pixels. The window size comes from resource display
 * metrics, and the full display size comes from the real metrics of the default display.
 */
package com.telmetor.bnf.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class SysUtil {

	/** 应用窗口宽度(px) */
	public static int getScreenWidth(Context ctx) {
		return ctx.getResources().getDisplayMetrics().widthPixels;
	}

	/** 应用窗口高度(px) */
	public static int getScreenHeight(Context ctx) {
		return ctx.getResources().getDisplayMetrics().heightPixels;
	}

	/** 整块屏幕宽度(px)，含系统栏 */
	public static int getAbsoluteScreenWidth(Context ctx) {
		return getRealMetrics(ctx).widthPixels;
	}

	/** 整块屏幕高度(px)，含系统栏 */
	public static int getAbsoluteScreenHeight(Context ctx) {
		return getRealMetrics(ctx).heightPixels;
	}

	private static DisplayMetrics getRealMetrics(Context ctx) {
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
		// getRealMetrics includes the system bars, unlike the resource metrics used by
		// getScreenWidth and getScreenHeight.
		wm.getDefaultDisplay().getRealMetrics(dm);
		return dm;
	}

	/** 状态栏高度(px)，取不到时为 0 */
	public static int getStatusHeight(Context ctx) {
		// The platform dimen is looked up by name, and an id of 0 means it was not found, which
		// gives 0.
		int id = ctx.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? ctx.getResources().getDimensionPixelSize(id) : 0;
	}

	/**
	 * Returns the same value as getStatusHeight.
	 */
	public static int getStatusBarHeight(Context ctx) {
		return getStatusHeight(ctx);
	}
}
