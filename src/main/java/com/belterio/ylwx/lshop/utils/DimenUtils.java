/*
 * Converts dp to pixels by delegating to TopBar.dip2px, so both give the same value for the same
 * context.
 */
package com.belterio.ylwx.lshop.utils;

import android.content.Context;

import com.belterio.ylwx.lshop.controls.TopBar;

/**
 * 描 述:尺寸换算，与 TopBar 同一算法
 */
public class DimenUtils {

	public static int dip2px(Context context, float dpValue) {
		return TopBar.dip2px(context, dpValue);
	}
}
