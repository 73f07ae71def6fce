package com.telmetor.bnf.utils;

/**
 * 字符串判空。null 也算空。
 */
public final class StringUtils {

	private StringUtils() {
	}

	/** null、"" 或只含空白字符时为 true */
	public static boolean isBlank(String s) {
		return s == null || s.trim().length() == 0;
	}

	public static boolean isNotBlank(String s) {
		return !isBlank(s);
	}

	/** null 或 "" 时为 true */
	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}
}
