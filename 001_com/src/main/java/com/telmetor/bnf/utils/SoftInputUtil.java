/*
 * Hides or shows the soft keyboard for a given view through the InputMethodManager.
 */
package com.telmetor.bnf.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class SoftInputUtil {

	/** 收起软键盘 */
	public static void hideShow(View v) {
		InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// This uses the view's window token, so v must be attached to a window for the keyboard to
		// be hidden.
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	/** 为 v 弹出软键盘 */
	public static void showSoftInput(View v) {
		InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
	}
}
