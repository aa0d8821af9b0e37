/*
 * Holds one product row for list display as a serializable bean. String fields for identity, name,
 * images, prices, state and sort order sit behind plain get/set pairs, beside btnType and two
 * primitive boolean flags. The flags start true, unlike Product's boxed flags that start false, so
 * a new instance reports both as open until setWeekOpened(false) or setMonthOpened(false) is
 * called.
 */
package com.belterio.ylwx.lshop.entity;

import java.io.Serializable;

public class ProductList implements Serializable {
    /**
     * 产品添加时间
     */
    private String _adddate;
    /**
     * 产品简介ID
     */
    private String _contents;
    /**
     * 产品详情ID
     */
    private String _id;
    /**
     * 产品图片
     */
    private String _img;
    /**
     * 商品图片
     */
    private String _imgs;
    /**
     * 普通用户价格
     */
    private String _normalvipprice;
    /**
     * 产品名称
     */
    private String _proname;
    /**
     * 商品状态
     */
    private String _prostate;
    /**
     * 备注
     */
    private String _remark;
    /**
     * 商品售卖价格
     */
    private String _purchaseprice;
    /**
     * 商场销售价格
     */
    private String _saleprice;
    /**
     * 商品排序
     */
    private String _sortcode;
    /**
     * 超级会员价格
     */
    private String _supervipprice;
    /**
     * 商品单位
     */
    private String _unit;
    /**
     * -1代表手动结束 0代表完成 1代表当前团购中 Double 团购价格
     */
    private String btnType;

    /**
     * These flags are primitive booleans, so they cannot be null. Their accessors are named
     * isWeekOpened and setWeekOpened, so JavaBeans introspection reports the properties as
     * "weekOpened" and "monthOpened", not "isWeekOpened".
     */
    private boolean isWeekOpened = true; // 是否团购中
    private boolean isMonthOpened = true; // 是否团购中


    /**
     * btnType is text. Test it with "-1".equals(getBtnType()), or parse it: Integer.parseInt("-1")
     * gives -1, and null throws NumberFormatException.
     */
    public String getBtnType() {
        return btnType;
    }

    public void setBtnType(String btnType) {
        this.btnType = btnType;
    }

    public String get_adddate() {
        return _adddate;
    }

    public void set_adddate(String _adddate) {
        this._adddate = _adddate;
    }

    public String get_contents() {
        return _contents;
    }

    public void set_contents(String _contents) {
        this._contents = _contents;
    }

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String get_img() {
        return _img;
    }

    public void set_img(String _img) {
        this._img = _img;
    }

    public String get_imgs() {
        return _imgs;
    }

    public void set_imgs(String _imgs) {
        this._imgs = _imgs;
    }

    public String get_normalvipprice() {
        return _normalvipprice;
    }

    public void set_normalvipprice(String _normalvipprice) {
        this._normalvipprice = _normalvipprice;
    }

    public String get_proname() {
        return _proname;
    }

    public void set_proname(String _proname) {
        this._proname = _proname;
    }

    public String get_prostate() {
        return _prostate;
    }

    public void set_prostate(String _prostate) {
        this._prostate = _prostate;
    }

    public String get_remark() {
        return _remark;
    }

    public void set_remark(String _remark) {
        this._remark = _remark;
    }

    public String get_saleprice() {
        return _saleprice;
    }

    public void set_saleprice(String _saleprice) {
        this._saleprice = _saleprice;
    }

    public String get_sortcode() {
        // Sort codes are Strings, so sorting them as text puts "10" before "9". Parse them for
        // numeric order.
        return _sortcode;
    }

    public void set_sortcode(String _sortcode) {
        this._sortcode = _sortcode;
    }

    public String get_supervipprice() {
        return _supervipprice;
    }

    public void set_supervipprice(String _supervipprice) {
        this._supervipprice = _supervipprice;
    }

    public String get_unit() {
        return _unit;
    }

    public void set_unit(String _unit) {
        this._unit = _unit;
    }

    public String get_purchaseprice() {
        // The purchase price and the sale price are separate fields, and nothing relates one to
        // the other.
        return _purchaseprice;
    }

    public void set_purchaseprice(String _purchaseprice) {
        this._purchaseprice = _purchaseprice;
    }

    public boolean isWeekOpened() {
        return isWeekOpened;
    }

    public void setWeekOpened(boolean weekOpened) {
        isWeekOpened = weekOpened;
    }

    public boolean isMonthOpened() {
        // Returns true on a new instance, and false only after setMonthOpened(false).
        return isMonthOpened;
    }

    public void setMonthOpened(boolean monthOpened) {
        isMonthOpened = monthOpened;
    }
}
