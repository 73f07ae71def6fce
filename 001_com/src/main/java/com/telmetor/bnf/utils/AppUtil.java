/*
 * Static helpers for window flags, exiting the process, and reading device or manifest
 * identifiers. The manifest-metadata and IMEI lookups return null when they fail instead of
 * throwing.
 */
package com.telmetor.bnf.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Process;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.Window;
import android.view.WindowManager;

public class AppUtil {

	/** 清单 application 下记录渠道来源的 meta-data 名 */
	public static final String META_APP_SOURCE = "APP_SOURCE";

	/** 沉浸式状态栏：内容延伸到状态栏下面 */
	public static void setTranslucentStatus(Activity a, boolean on) {
		Window win = a.getWindow();
		WindowManager.LayoutParams params = win.getAttributes();
		// Only the translucent-status bit is set or cleared, and every other window flag is kept.
		// setAttributes then applies the changed flags to the window.
		if (on)
			params.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		else
			params.flags &= ~WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		win.setAttributes(params);
	}

	/**
	 * 退出客户端：结束进程。finish 为 true 时先关闭当前界面；
	 * 调用方已自行销毁界面时传 false。
	 */
	public static void exitApp(Activity a, boolean finish) {
		// finish has to come before killProcess, because nothing after the kill runs in this
		// process.
		if (finish)
			a.finish();
		Process.killProcess(Process.myPid());
	}

	public static String getDeviceId(Context ctx) {
		return Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/** 渠道来源，清单中没有时为 null */
	public static String getMetaData(Context ctx) {
		try {
			// GET_META_DATA is needed, because without it the metaData bundle is not filled in.
			ApplicationInfo info = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(),
					PackageManager.GET_META_DATA);
			Bundle meta = info.metaData;
			// A manifest with no meta-data block leaves metaData null, and this also gives null.
			return meta == null ? null : meta.getString(META_APP_SOURCE);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/** 没有电话权限或取不到时为 null */
	@SuppressWarnings("deprecation")
	public static String getIMEI(Context ctx) {
		try {
			TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
			// getDeviceId throws SecurityException when the app lacks phone-state permission, and
			// that case is caught below and returns null.
			return tm == null ? null : tm.getDeviceId();
		} catch (SecurityException e) {
			return null;
		}
	}
}
