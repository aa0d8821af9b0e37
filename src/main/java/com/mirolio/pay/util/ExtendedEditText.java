/*
 * EditText subclass with no behaviour of its own, usable by its class name in layouts.
 */
package com.mirolio.pay.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 积分输入框
 */
public class ExtendedEditText extends EditText {

	public ExtendedEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
