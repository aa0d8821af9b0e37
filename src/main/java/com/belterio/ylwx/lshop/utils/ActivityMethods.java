/*
 * Creates a Dialog from a layout resource, shows it at once and returns it, so the caller can look
 * up its views and dismiss it.
 */
package com.belterio.ylwx.lshop.utils;

import android.app.Dialog;
import android.content.Context;

/**
 * 描 述:界面公用方法
 */
public class ActivityMethods {

	/**
	 * 作用:用布局创建并显示对话框
	 */
	public static Dialog getDialog(Context context, int layoutRes) {
		Dialog dialog = new Dialog(context);
		dialog.setContentView(layoutRes);
		dialog.show();
		return dialog;
	}
}
