/*
 * Formats a playback position in milliseconds as minutes and seconds.
 */
package com.telmetor.bnf.utils;

import java.util.Locale;

public class PlayerUtil {

	/** 播放位置(毫秒)转为 "分:秒"，如 0 为 "00:00"，75000 为 "01:15" */
	public static String millsecondsToMinutes(long ms) {
		long seconds = ms / 1000;
		// Minutes keep counting past 59: 3600000 ms gives 60:00.
		return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
	}
}
