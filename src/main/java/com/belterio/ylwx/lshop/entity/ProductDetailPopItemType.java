/*
 * Holds one option of the product spec popup: its label and its checked flag. Both have setters,
 * so the selection can be changed in place.
 */
package com.belterio.ylwx.lshop.entity;

/**
 * 描 述:商品详情规格弹窗中的一个选项(颜色或规格)
 */
public class ProductDetailPopItemType {
	/** 选项文字 */
	private String text;
	/** 是否选中 */
	private boolean check;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public boolean isCheck() {
		return check;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}
}
