/*
 * Static helpers that query the soft-input state and flip the keyboard's visibility through
 * InputMethodManager.
 */
package com.belterio.ylwx.lshop.utils;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

public class InputMethod {

	public static boolean getInputState(Context c) {
		InputMethodManager imm = (InputMethodManager) c
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		return imm.isActive();
	}

	/**
	 * Because this toggles rather than hides, calling it while the keyboard is hidden would show
	 * it.
	 */
	public static void hidIuput(Context c) {
		((InputMethodManager) c.getSystemService(Context.INPUT_METHOD_SERVICE))
				.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS); // 切换软键盘显示状态
	}
}
