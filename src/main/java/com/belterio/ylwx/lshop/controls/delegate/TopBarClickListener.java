/*
 * Callbacks for taps on a top bar's left button, right button and text.
 */
package com.belterio.ylwx.lshop.controls.delegate;

public interface TopBarClickListener {
	/**
	 * 左按钮点击事件
	 */
	public void leftBtnClick();

	/**
	 * 右按钮点击事件
	 */
	public void rightBtnClick();

	/**
	 * 文字点击
	 */
	public void textClick(String type);
}
