/*
 * Single-line text that scrolls as a marquee. Reporting focus from isFocused lets the marquee run
 * without real focus, and a repeat limit of -1 repeats it indefinitely.
 */
package com.belterio.ylwx.netphone.ctrl;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 描 述:一直滚动的单行文字（公告），不需要获得焦点
 */
public class AlwaysMarqueeTextView extends TextView {

	public AlwaysMarqueeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSingleLine(true);
		setEllipsize(TextUtils.TruncateAt.MARQUEE);
		setMarqueeRepeatLimit(-1);
	}

	@Override
	public boolean isFocused() {
		return true;
	}
}
