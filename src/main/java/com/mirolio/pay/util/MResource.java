/*
 * Looks up a resource id by type and name in the running app's package; returns 0 when no such
 * resource exists.
 */
package com.mirolio.pay.util;

import android.content.Context;

/**
 * 按名称查找应用中的资源id
 */
public class MResource {

	public static int getIdByName(Context context, String type, String name) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
