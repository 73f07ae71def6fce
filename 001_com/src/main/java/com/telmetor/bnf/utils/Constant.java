/*
 * Build-wide switches: the debug flag that gates Utils.Log, and the bitmap decode format.
 */
package com.telmetor.bnf.utils;

import android.graphics.Bitmap;

public class Constant {

	/** 开发模式：打开调试日志、服务器切换、退出登录按钮和声音开关 */
	public static final boolean DEBUG = true;

	/** 图片解码格式 */
	public static final Bitmap.Config BITMAP_CONFIG = Bitmap.Config.ARGB_8888;
}
