/*
 * Lazily creates one shared BitmapUtils and hands it out to every caller.
 */
package com.belterio.ylwx.lshop.utils;

import android.content.Context;

import com.lidroid.xutils.BitmapUtils;

/**
 * 描    述:BitmapUtilsHelp
 */
public class BitmapHelp {

	private static BitmapUtils bitmapUtils;

	private BitmapHelp() {
	};

	public static BitmapUtils getBitmapUtils(Context c) {

		// Built from the first caller's Context; Contexts passed later are ignored.
		if (bitmapUtils == null) {
			bitmapUtils = new BitmapUtils(c);
		}
		return bitmapUtils;
	}
}
