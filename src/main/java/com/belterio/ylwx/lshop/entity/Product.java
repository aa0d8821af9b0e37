/*
 * Holds one product record as a mutable bean. Each private field is read and written through a
 * public get/set pair that stores or returns the value as given, with no checks, conversion or
 * side effects. Prices, counts, codes, flags and timestamps are kept as Strings, so the code that
 * reads the bean must parse, format and compare them. The one exception is the stock count, a
 * primitive int. Four boxed Boolean flags start as false. The class implements Serializable and
 * every field type is itself serializable, so an instance can pass through Java object
 * serialization whole.
 */
package com.belterio.ylwx.lshop.entity;

import java.io.Serializable;

/**
 * Many field names match fields in ProductDetail, so values can be copied name by name. The stock
 * count _fldnumlists is the exception: it is an int here and a String there, so the copy needs a
 * conversion.
 */
public class Product implements Serializable {
    /**
     * _id is kept apart from _fldid, _fldautoid and _adminprouctsid. Nothing in the class links
     * them, so setting one leaves the others as they were.
     */
    private String _id;
    /**
     * No set of values is enforced for btnType. Any String, including null, is stored as passed to
     * setBtnType.
     */
    private String btnType;
    /**
     * 商品规格
     */
    private String _fldsize;

    /**
     * 商品简介
     */
    private String _fldcontent;
    /**
     * 自动编号,主键，产品管理
     */
    private String _adminprouctsid;
    /**
     * 颜色
     */
    private String _flcolor;
    /**
     * 会员价
     */
    private String _fldactiveprice;
    /**
     * 系统编号
     */
    private String _fldautoid;
    /**
     * 店名
     */
    private String _flddianname;
    /**
     * 距离
     */
    private String _flddistance;
    /**
     * _fldid has no accessor logic beyond its get/set pair and is unrelated in code to _id.
     */
    private String _fldid;
    /**
     * 活动中 （ 1 否  2是）
     */
    private String _fldisactivity;
    /**
     * 产品名称
     */
    private String _fldname;
    /**
     * 库存数量
     */
    private int _fldnumlists;
    /**
     * _fldphoto, _fldphotourl and _fldphotourls are three separate fields. Setting one does not
     * update the other two.
     */
    private String _fldphoto;
    /**
     * 图片url
     */
    private String _fldphotourl;
    /**
     * 进货价
     */
    private String _fldpice;
    /**
     * _fldprice is held apart from _fldpice, _fldactiveprice, _fldactivity_pice and
     * _supervipprice. As Strings, "10" and "10.00" are not equal, so compare prices after parsing:
     * new BigDecimal("10").compareTo(new BigDecimal("10.00")) gives 0.
     */
    private String _fldprice;
    /**
     * 所属店
     */
    private String _flduserdetailid;
    /**
     * 所属用户
     */
    private String _flduserid;
    /**
     * 活动价
     */
    private String _fldactivity_pice;
    /**
     * 创建时间
     */
    private String _fldcreatedate;
    /**
     * 创建人
     */
    private String _fldcreateuserid;
    /**
     * 创建人名称
     */
    private String _fldcreateusername;
    /**
     * 多图片路径，图片以逗号分开
     */
    private String _fldphotourls;
    /**
     * 积分，默认0
     */
    private String _fldpoint;
    /**
     * 排序码，注意，默认0，超级会员，可以修改
     */
    private String _fldsortcode;
    /**
     * 状态，0，为下架，1为上架，待售中
     */
    private String _fldstatus;
    /**
     * 附近的人，附近的10个店
     */
    private String _fldtomeid;
    /**
     * 类型
     */
    private String _fldtypeid;
    /**
     * 用户类型：0，普通，用不到,1为超级会员，2，为门店
     */
    private String _fldusertypeid;
    /**
     * 超级会员价
     */
    private String _supervipprice;
    /**
     * 销售总量
     */
    private String _fldsalecount;
    /**
     * 总数量
     */
    private String _fldallcount;
    /**
     * 商品code
     */
    private String _fldcode;
    /**
     * 备注
     */
    private String _fldbackup2;
    /**
     * 供货企业:供货企业名称
     */
    private String iscompany;

    /**
     * The field is a boxed Boolean. setIszhinengbipin(null) makes the getter return null, and
     * unboxing that in an if statement throws NullPointerException.
     * Boolean.TRUE.equals(getIszhinengbipin()) treats null as false.
     */
    private Boolean iszhinengbipin = false; // 智能比拼
    /**
     * Like iszhinengbipin, this flag can be set to null. A caller should not unbox getIsZhiGou()
     * directly.
     */
    private Boolean isZhiGou = false; // 店中直购

    /**
     * The getter uses the "get" prefix on a boxed Boolean, so JavaBeans introspection reports the
     * property as "isWeekDiscount".
     */
    private Boolean isWeekDiscount = false; // 周团是否有折扣
    /**
     * The getter also uses the "get" prefix, so introspection reports "isMonthDiscount". The flag
     * starts false and accepts null.
     */
    private Boolean isMonthDiscount = false; // 月团是否有折扣


    public String get_id() {
        // Returns null until set_id has been called on this instance.
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public Boolean getIsWeekDiscount() {
        // Can return null after setIsWeekDiscount(null), even though the field starts as false.
        return isWeekDiscount;
    }

    public void setIsWeekDiscount(Boolean isWeekDiscount) {
        this.isWeekDiscount = isWeekDiscount;
    }

    public Boolean getIsMonthDiscount() {
        return isMonthDiscount;
    }

    public void setIsMonthDiscount(Boolean isMonthDiscount) {
        this.isMonthDiscount = isMonthDiscount;
    }

    /**
     * 得到商品简介
     */
    public String get_fldcontent() {
        return _fldcontent;
    }

    /**
     * 设置商品简介
     */
    public void set_fldcontent(String _fldcontent) {
        this._fldcontent = _fldcontent;
    }

    /**
     * 得到自动编号,主键，产品管理
     */
    public String get_adminprouctsid() {
        return _adminprouctsid;
    }

    /**
     * 设置自动编号,主键，产品管理
     */
    public void set_adminprouctsid(String _adminprouctsid) {
        this._adminprouctsid = _adminprouctsid;
    }

    /**
     * 得到颜色
     */
    public String get_flcolor() {
        return _flcolor;
    }

    /**
     * 设置颜色
     */
    public void set_flcolor(String _flcolor) {
        this._flcolor = _flcolor;
    }

    /**
     * 得到会员价
     */
    public String get_fldactiveprice() {
        return _fldactiveprice;
    }

    /**
     * 设置会员价
     */
    public void set_fldactiveprice(String _fldactiveprice) {
        this._fldactiveprice = _fldactiveprice;
    }

    /**
     * 得到系统编号
     */
    public String get_fldautoid() {
        return _fldautoid;
    }

    /**
     * 设置系统编号
     */
    public void set_fldautoid(String _fldautoid) {
        this._fldautoid = _fldautoid;
    }

    /**
     * 得到店名
     */
    public String get_flddianname() {
        return _flddianname;
    }

    /**
     * 设置店名
     */
    public void set_flddianname(String _flddianname) {
        this._flddianname = _flddianname;
    }

    /**
     * 得到距离
     */
    public String get_flddistance() {
        return _flddistance;
    }

    /**
     * 设置距离
     */
    public void set_flddistance(String _flddistance) {
        this._flddistance = _flddistance;
    }

    /**
     * 得到活动中 （ 1 否  2是）
     */
    public String get_fldisactivity() {
        // The value is a String, so test it with "2".equals(get_fldisactivity()). That expression
        // returns false for null rather than throwing.
        return _fldisactivity;
    }

    /**
     * 设置活动中 （ 1 否  2是）
     */
    public void set_fldisactivity(String _fldisactivity) {
        this._fldisactivity = _fldisactivity;
    }

    /**
     * 得到产品名称
     */
    public String get_fldname() {
        return _fldname;
    }

    /**
     * 设置产品名称
     */
    public void set_fldname(String _fldname) {
        this._fldname = _fldname;
    }

    /**
     * 得到库存数量
     */
    public int get_fldnumlists() {
        // Because the field is a primitive int, a new instance returns 0. That cannot be told
        // apart from a stock count explicitly set to 0.
        return _fldnumlists;
    }

    /**
     * 设置库存数量
     */
    public void set_fldnumlists(int _fldnumlists) {
        // Stores any int, including negative values, with no bounds applied.
        this._fldnumlists = _fldnumlists;
    }

    /**
     * 得到图片url
     */
    public String get_fldphotourl() {
        return _fldphotourl;
    }

    /**
     * 设置图片url
     */
    public void set_fldphotourl(String _fldphotourl) {
        this._fldphotourl = _fldphotourl;
    }

    /**
     * 得到进货价
     */
    public String get_fldpice() {
        return _fldpice;
    }

    /**
     * 设置进货价
     */
    public void set_fldpice(String _fldpice) {
        this._fldpice = _fldpice;
    }

    /**
     * 得到规格
     */
    public String get_fldsize() {
        return _fldsize;
    }

    /**
     * 设置规格
     */
    public void set_fldsize(String _fldsize) {
        this._fldsize = _fldsize;
    }

    /**
     * 得到所属店
     */
    public String get_flduserdetailid() {
        return _flduserdetailid;
    }

    /**
     * 设置所属店
     */
    public void set_flduserdetailid(String _flduserdetailid) {
        this._flduserdetailid = _flduserdetailid;
    }

    /**
     * 得到所属用户
     */
    public String get_flduserid() {
        return _flduserid;
    }

    /**
     * 设置所属用户
     */
    public void set_flduserid(String _flduserid) {
        this._flduserid = _flduserid;
    }

    /**
     * 得到活动价
     */
    public String get_fldactivity_pice() {
        return _fldactivity_pice;
    }

    /**
     * 设置活动价
     */
    public void set_fldactivity_pice(String _fldactivity_pice) {
        this._fldactivity_pice = _fldactivity_pice;
    }

    /**
     * 得到创建时间
     */
    public String get_fldcreatedate() {
        return _fldcreatedate;
    }

    /**
     * 设置创建时间
     */
    public void set_fldcreatedate(String _fldcreatedate) {
        this._fldcreatedate = _fldcreatedate;
    }

    /**
     * 得到创建人
     */
    public String get_fldcreateuserid() {
        return _fldcreateuserid;
    }

    /**
     * 设置创建人
     */
    public void set_fldcreateuserid(String _fldcreateuserid) {
        this._fldcreateuserid = _fldcreateuserid;
    }

    /**
     * 得到创建人名称
     */
    public String get_fldcreateusername() {
        return _fldcreateusername;
    }

    /**
     * 设置创建人名称
     */
    public void set_fldcreateusername(String _fldcreateusername) {
        this._fldcreateusername = _fldcreateusername;
    }

    /**
     * 得到多图片路径，图片以逗号分开
     */
    public String get_fldphotourls() {
        // The value holds several image paths separated by commas. For example,
        // "a.jpg,b.jpg".split(",") yields two entries, and calling split on a null value throws
        // NullPointerException.
        return _fldphotourls;
    }

    /**
     * 设置多图片路径，图片以逗号分开
     */
    public void set_fldphotourls(String _fldphotourls) {
        this._fldphotourls = _fldphotourls;
    }

    /**
     * 得到积分，默认0
     */
    public String get_fldpoint() {
        return _fldpoint;
    }

    /**
     * 设置积分，默认0
     */
    public void set_fldpoint(String _fldpoint) {
        // A new instance holds null here, not "0". Any default value must be written by the
        // caller.
        this._fldpoint = _fldpoint;
    }

    /**
     * 得到排序码，注意，默认0，超级会员，可以修改
     */
    public String get_fldsortcode() {
        // Sort codes are Strings, so sorting them as text puts "10" before "9". Parse them with
        // Integer.parseInt for numeric order.
        return _fldsortcode;
    }

    /**
     * 设置排序码，注意，默认0，超级会员，可以修改
     */
    public void set_fldsortcode(String _fldsortcode) {
        this._fldsortcode = _fldsortcode;
    }

    /**
     * 得到状态，0，为下架，1为上架，待售中
     */
    public String get_fldstatus() {
        // Compare the status with "1".equals(get_fldstatus()) rather than ==, since separately
        // built Strings with equal text need not be the same object.
        return _fldstatus;
    }

    /**
     * 设置状态，0，为下架，1为上架，待售中
     */
    public void set_fldstatus(String _fldstatus) {
        this._fldstatus = _fldstatus;
    }

    /**
     * 得到附近的人，附近的10个店
     */
    public String get_fldtomeid() {
        return _fldtomeid;
    }

    /**
     * 设置附近的人，附近的10个店
     */
    public void set_fldtomeid(String _fldtomeid) {
        this._fldtomeid = _fldtomeid;
    }

    /**
     * 得到类型
     */
    public String get_fldtypeid() {
        return _fldtypeid;
    }

    /**
     * 设置类型
     */
    public void set_fldtypeid(String _fldtypeid) {
        this._fldtypeid = _fldtypeid;
    }

    /**
     * 得到用户类型：0，普通，用不到,1为超级会员，2，为门店
     */
    public String get_fldusertypeid() {
        return _fldusertypeid;
    }

    /**
     * 设置用户类型：0，普通，用不到,1为超级会员，2，为门店
     */
    public void set_fldusertypeid(String _fldusertypeid) {
        this._fldusertypeid = _fldusertypeid;
    }

    /**
     * 得到超级会员价
     */
    public String get_supervipprice() {
        return _supervipprice;
    }

    /**
     * 设置超级会员价
     */
    public void set_supervipprice(String _supervipprice) {
        this._supervipprice = _supervipprice;
    }

    public Boolean getIszhinengbipin() {
        // Can return null after setIszhinengbipin(null).
        return iszhinengbipin;
    }

    public void setIszhinengbipin(Boolean iszhinengbipin) {
        this.iszhinengbipin = iszhinengbipin;
    }


    public String getBtnType() {
        return btnType;
    }

    public void setBtnType(String btnType) {
        this.btnType = btnType;
    }

    public String get_fldcode() {
        return _fldcode;
    }

    public void set_fldcode(String _fldcode) {
        this._fldcode = _fldcode;
    }

    public String get_fldbackup2() {
        return _fldbackup2;
    }

    public void set_fldbackup2(String _fldbackup2) {
        this._fldbackup2 = _fldbackup2;
    }

    public String get_fldid() {
        return _fldid;
    }

    public void set_fldid(String _fldid) {
        this._fldid = _fldid;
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

    public String get_fldallcount() {
        // The total count is a String, unlike the int stock count. Converting with
        // Integer.parseInt throws NumberFormatException on null or on a value such as "3.0".
        return _fldallcount;
    }

    public void set_fldallcount(String _fldallcount) {
        this._fldallcount = _fldallcount;
    }

    public String get_fldsalecount() {
        // The sales count is also a String. For example, Integer.parseInt("12") gives 12.
        return _fldsalecount;
    }

    public void set_fldsalecount(String _fldsalecount) {
        this._fldsalecount = _fldsalecount;
    }

    public String getIscompany() {
        // iscompany is a String, not a boolean. The getter returns the stored text, or null if it
        // was never set.
        return iscompany;
    }

    public void setIscompany(String iscompany) {
        this.iscompany = iscompany;
    }

    public Boolean getIsZhiGou() {
        // Can return null after setIsZhiGou(null), although the field starts as false.
        return isZhiGou;
    }

    public void setIsZhiGou(Boolean isZhiGou) {
        this.isZhiGou = isZhiGou;
    }
}
