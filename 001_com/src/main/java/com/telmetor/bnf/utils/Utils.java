/*
 * Debug logging, toasts from any thread, dp-to-px conversion, keeping the screen on, and rounded
 * percentages.
 */
package com.telmetor.bnf.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.WindowManager;
import android.widget.Toast;

public class Utils {

	/** 调试日志，仅开发模式输出 */
	public static void Log(String tag, String msg) {
		// When DEBUG is false nothing is logged at all.
		if (Constant.DEBUG)
			android.util.Log.d(tag, String.valueOf(msg));
	}

	/** 可在任意线程调用，提示总在主线程弹出 */
	public static void showToast(final Context ctx, final String msg) {
		// A toast has to be shown on the main thread. On that thread it is shown at once, and from
		// other threads it is posted through a main-looper handler.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public static int dip2px(Context ctx, float dp) {
		// Adding 0.5 before the cast rounds to nearest: 3 dp at density 1.5 gives 4.5 + 0.5 = 5.
		return (int) (dp * ctx.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** 播放时保持屏幕常亮 */
	public static void keepScreenOn(Activity a) {
		a.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	/** part 占 total 的百分比，四舍五入 */
	public static int calPercentInt(int total, int part) {
		// Float division keeps the fraction: part 41 of total 84 gives 48.8, which rounds to 49.
		return Math.round(part * 100f / total);
	}
}
