/*
 * Carries one shopping-cart line: product id, name, photo, unit price, chosen and total counts,
 * spec and owning shop, all kept as strings, plus three view-state values. Nothing here parses or
 * checks a value, and no value is derived from another. Whoever fills the object must keep price,
 * quantity and total consistent with each other.
 */
package com.belterio.ylwx.lshop.entity;

/**
 * 购物车
 */
public class SharedWareHouseCar {
	/** 商品ID */
	private String _fldid; 
	/** 商品名称 */
	private String _fldname; 
	/** 商品Url */
	private String _fldphoto; 
	/** 商品价格 */
	private String _fldprice;
	/** 商品选择数量 */
	private String _quantity; 
	
	/**
	 * A second quantity string kept apart from _quantity. Nothing in this class copies one into
	 * the other, so each must be set on its own.
	 */
	private String _quantityTmp;
	
	/** 商品总价格 */
	private String _total;
	/** 规格 */
	private String _color;
	/** 总数量 */
	private String _fldallcount;
	/** 单独数量 */
	private String _fldonepersoncount;
	/** 商品所属的店ID */
	private String _shoppid;
	/** 购物车是否清空--默认是未清空*/
	private boolean isClearing = false;
	/** 购物车中是否需要给我是删除还是清空按钮*/
	private boolean isShowEdit = false;
	/**
	 * Every new line starts with "del". Only setOperationType changes it, and it accepts any
	 * string.
	 */
	private String operationType = "del";//默认是删除商品
	
	public String get_color() {
		return _color;
	}

	public void set_color(String _color) {
		this._color = _color;
	}

	public String get_fldallcount() {
		return _fldallcount;
	}

	public void set_fldallcount(String _fldallcount) {
		this._fldallcount = _fldallcount;
	}

	public String get_fldid() {
		return _fldid;
	}

	public void set_fldid(String _fldid) {
		this._fldid = _fldid;
	}

	public String get_fldname() {
		return _fldname;
	}

	public void set_fldname(String _fldname) {
		this._fldname = _fldname;
	}

	public String get_fldonepersoncount() {
		return _fldonepersoncount;
	}

	public void set_fldonepersoncount(String _fldonepersoncount) {
		this._fldonepersoncount = _fldonepersoncount;
	}

	public String get_fldphoto() {
		return _fldphoto;
	}

	public void set_fldphoto(String _fldphoto) {
		this._fldphoto = _fldphoto;
	}

	public String get_fldprice() {
		return _fldprice;
	}

	public void set_fldprice(String _fldprice) {
		this._fldprice = _fldprice;
	}

	public String get_quantity() {
		return _quantity;
	}

	public void set_quantity(String _quantity) { 
		this._quantity = _quantity;
	}

	public String get_total() {
		return _total;
	}

	/**
	 * Stored as given, not computed from price times quantity. Changing either of those leaves
	 * this value stale until it is set again.
	 */
	public void set_total(String _total) {
		this._total = _total;
	}

	public String get_shoppid() {
		return _shoppid;
	}

	public void set_shoppid(String _shoppid) {
		this._shoppid = _shoppid;
	}

	public boolean isClearing() {
		return isClearing;
	}

	public void setIsClearing(boolean isClearing) {
		this.isClearing = isClearing;
	}

	public String get_quantityTmp() {
		return _quantityTmp;
	}

	public void set_quantityTmp(String _quantityTmp) {
		this._quantityTmp = _quantityTmp;
	}

	public boolean isShowEdit() {
		return isShowEdit;
	}

	public void setIsShowEdit(boolean isShowEdit) {
		this.isShowEdit = isShowEdit;
	}

	public String getOperationType() {
		return operationType;
	}

	public void setOperationType(String operationType) {
		this.operationType = operationType;
	}
	
}
