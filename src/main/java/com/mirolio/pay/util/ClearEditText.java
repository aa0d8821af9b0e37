/*
 * Adds a clear icon to the PassGuard input. A text watcher shows the system delete drawable on the
 * right while there is text and removes it when the field is empty. A touch released over the
 * right padding area clears the text.
 */
package com.mirolio.pay.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;

import cn.passguard.PassGuardEdit;

/**
 * 带清除按钮的密码输入框：有内容时右侧显示清除图标，点击图标清空
 */
public class ClearEditText extends PassGuardEdit {
	private final Drawable clearDrawable;

	public ClearEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		clearDrawable = context.getResources().getDrawable(android.R.drawable.ic_delete);
		// setCompoundDrawables needs explicit bounds, unlike the WithIntrinsicBounds variant, so
		// they are set once here.
		clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(), clearDrawable.getIntrinsicHeight());
		addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The left, top and bottom drawables are kept; only the right slot changes.
				Drawable[] drawables = getCompoundDrawables();
				setCompoundDrawables(drawables[0], drawables[1], s.length() > 0 ? clearDrawable : null,
						drawables[3]);
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A non-null right drawable means text is present. The touch counts only when it ends
		// between the right padding's inner edge (getWidth minus getTotalPaddingRight) and the
		// view's edge.
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
				&& event.getX() > getWidth() - getTotalPaddingRight()) {
			// Clearing the text fires the watcher, which hides the icon again.
			setText("");
			return true;
		}
		return super.onTouchEvent(event);
	}
}
