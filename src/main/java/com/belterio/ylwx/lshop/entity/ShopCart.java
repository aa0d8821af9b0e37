/*
 * Holds one shopping-cart row: server fields for name, prices, activity flag, size, color, photo
 * and stock, plus view state kept only on the client. Quantity and stock are strings, so checking
 * a quantity against the _fldNumbers limit needs parsing first. isClearing, isShowEdit and
 * operationType start as false, false and "del", so a new row is unselected, not in edit mode, and
 * shows the delete action.
 */
package com.belterio.ylwx.lshop.entity;

/**
 * 描 述:购物车中的一行(/Products/ShoppingCar.ashx)
 */
public class ShopCart {
	/** 购物车记录ID */
	private String _shoppid;
	private String _fldname;
	private String _fldpice;
	private String _fldactiveprice;
	private boolean _fldisactivity;
	private String _size;
	private String _color;
	/** 购买数量 */
	private String _quantity;
	/** 最后一次确认的数量(客户端) */
	private String _quantityTmp;
	private String _fldphotourl;
	/** 库存,数量的上限 */
	private String _fldNumbers;
	/** 是否选中结算 */
	private boolean isClearing = false;
	/** 是否显示编辑(加减)栏 */
	private boolean isShowEdit = false;
	/** 删除按钮(del)或确认数量按钮(sumcount) */
	private String operationType = "del";

	public String get_shoppid() {
		return _shoppid;
	}

	public String get_fldname() {
		return _fldname;
	}

	public String get_fldpice() {
		return _fldpice;
	}

	public String get_fldactiveprice() {
		return _fldactiveprice;
	}

	public boolean is_fldisactivity() {
		return _fldisactivity;
	}

	public String get_size() {
		return _size;
	}

	public String get_color() {
		return _color;
	}

	public String get_quantity() {
		return _quantity;
	}

	/**
	 * Among the server fields, only _quantity and _quantityTmp have setters. The count can
	 * therefore be edited in place while every other server field stays read-only.
	 */
	public void set_quantity(String _quantity) {
		this._quantity = _quantity;
	}

	public String get_quantityTmp() {
		return _quantityTmp;
	}

	public void set_quantityTmp(String _quantityTmp) {
		this._quantityTmp = _quantityTmp;
	}

	public String get_fldphotourl() {
		return _fldphotourl;
	}

	public String get_fldNumbers() {
		return _fldNumbers;
	}

	public boolean isClearing() {
		return isClearing;
	}

	public void setClearing(boolean isClearing) {
		this.isClearing = isClearing;
	}

	public boolean isShowEdit() {
		return isShowEdit;
	}

	public void setShowEdit(boolean isShowEdit) {
		this.isShowEdit = isShowEdit;
	}

	public String getOperationType() {
		return operationType;
	}

	public void setOperationType(String operationType) {
		this.operationType = operationType;
	}
}
