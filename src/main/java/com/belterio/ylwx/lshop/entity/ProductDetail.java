/*
 * Carries a detailed product view as a mutable bean. Every field is a String, read and written
 * through a plain get/set pair that stores or returns the value with no checks or side effects.
 * Many field names match Product's _fld* fields, and every String field of ProductList except
 * btnType appears here under the same name, so an instance can be filled from either shape, or
 * feed either, by copying values name by name. Dates, prices, counts, coordinates and flags are
 * all Strings, so callers must parse and compare them. Unlike the other two classes, it does not
 * implement Serializable, so ObjectOutputStream.writeObject on an instance throws
 * NotSerializableException.
 */
package com.belterio.ylwx.lshop.entity;

/**
 * 产品详情
 */
public class ProductDetail {
    /**
     * 自动编号,主键，产品管理
     */
    private String _adminprouctsid;
    /**
     * 经销商代理ID
     */
    private String _agentid;
    /**
     * 颜色
     */
    private String _flcolor;
    /**
     * 会员价
     */
    private String _fldactiveprice;
    /**
     * 活动截至
     */
    private String _fldactivity_end;
    /**
     * 活动价
     */
    private String _fldactivity_pice;
    /**
     * 活动开始时间
     */
    private String _fldactivity_strat;
    /**
     * 系统编号
     */
    private String _fldautoid;
    /**
     * 备注字段1
     */
    private String _fldbackup1;
    /**
     * 备注字段2
     */
    private String _fldbackup2;
    /**
     * 备注字段3
     */
    private String _fldbackup3;
    /**
     * 城市名称
     */
    private String _fldcityname;
    /**
     * kcode扫描的
     */
    private String _fldcode;
    /**
     * 产品介绍
     */
    private String _fldcontent;
    /**
     * 创建时间
     */
    private String _fldcreatedate;
    /**
     * 创建人用户ID
     */
    private String _fldcreateuserid;
    /**
     * 创建人名称
     */
    private String _fldcreateusername;
    /**
     * _flddianname is held apart from _flddianweizhi. Setting one leaves the other as it was.
     */
    private String _flddianname;
    /**
     * 店铺位置
     */
    private String _flddianweizhi;
    /**
     * 距离
     */
    private String _flddistance;
    /**
     * 秒杀结束时间
     */
    private String _fldflash_end;
    /**
     * 秒杀开始时间
     */
    private String _fldflash_strat;
    /**
     * 身份证号码
     */
    private String _fldidnumber;
    /**
     * 积分
     */
    private String _fldintegral;
    /**
     * 活动中 （ 1 否  2是）
     */
    private String _fldisactivity;
    /**
     * 是否秒杀
     */
    private String _fldisflashsale;
    /**
     * 超级粉？是否超级粉丝
     */
    private String _fldissuper;
    /**
     * 纬度
     */
    private String _fldlatitude;
    /**
     * 修改时间
     */
    private String _fldmodifydate;
    /**
     * 可提现余额
     */
    private String _fldmonery;
    /**
     * 会员名字
     */
    private String _fldname;
    /**
     * 已售
     */
    private String _fldnumbers;
    /**
     * Here the stock count is a String, while Product holds it as an int. Copying into Product
     * needs Integer.parseInt, which turns "12" into 12 but throws NumberFormatException for null
     * or for "12.0".
     */
    private String _fldnumlists;
    /**
     * 营业执照
     */
    private String _fldpapers;
    /**
     * 图片url
     */
    private String _fldphotourl;
    /**
     * 进货价
     */
    private String _fldpice;
    /**
     * 没有意义
     */
    private String _fldprecision;
    /**
     * 规格
     */
    private String _fldsize;
    /**
     * 排序码
     */
    private String _fldsortcode;
    /**
     * 状态 '0：为下架，1为上架，待售中',
     */
    private String _fldstatus;
    /**
     * _fldstorephone and _contactphone are separate fields, and nothing in the class keeps them
     * equal.
     */
    private String _fldstorephone;
    /**
     * _fldtomeid is stored and returned as given, with no format enforced.
     */
    private String _fldtomeid;
    /**
     * The town id and the town name below are set separately. Changing the id does not refresh the
     * name.
     */
    private String _fldtownid;
    private String _fldtownname;
    /**
     * 类型
     */
    private String _fldtypeid;
    /**
     * 所属店
     */
    private String _flduserdetailid;
    /**
     * 所属用户
     */
    private String _flduserid;
    /**
     * 会员用户名
     */
    private String _fldusername;
    /**
     * 用户类型 '0, 普通',
     */
    private String _fldusertypeid;
    /**
     * _contents is independent of _fldcontent, and both have their own get/set pairs.
     */
    private String _contents;
    /**
     * _id is independent of _adminprouctsid and _fldautoid. A copy into Product or ProductList
     * moves each one only under its own name.
     */
    private String _id;
    /**
     * _img, _imgs, _fldphotourl and _fldphotourls are four separate image fields. Setting one
     * leaves the rest unchanged.
     */
    private String _img;
    private String _imgs;
    /**
     * 普通价格
     */
    private String _normalvipprice;
    /**
     * 产品名称
     */
    private String _proname;
    /**
     * 产品状态：0 已上架    1 已下架火可卖 2：
     */
    private String _prostate;
    /**
     * _purchaseprice sits beside _fldpice, _saleprice, _normalvipprice, _supervipprice,
     * _fldactiveprice and _fldactivity_pice. As Strings, "10" and "10.00" compare unequal, so
     * parse with BigDecimal before comparing.
     */
    private String _purchaseprice;
    private String _remark;
    private String _saleprice;
    /**
     * Both _sortcode and _fldsortcode exist, and each has its own accessors. Sorting on either one
     * as text puts "10" before "9".
     */
    private String _sortcode;
    private String _supervipprice;
    /**
     * _typename is not derived from _fldtypeid. Setting the type id leaves the name as it was.
     */
    private String _typename;
    private String _unit;
    /**
     * _adddate is separate from _fldcreatedate and _fldmodifydate. The class keeps no ordering
     * between these values.
     */
    private String _adddate;
    private String _contactphone;
    /**
     * _peisong is stored and returned unchanged, with no values defined in this class.
     */
    private String _peisong;
    /**
     * The value uses the same comma-separated form as Product's field of the same name, so it can
     * be copied across directly.
     */
    private String _fldphotourls;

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
     * 得到经销商代理ID
     */
    public String get_agentid() {
        return _agentid;
    }

    /**
     * 设置经销商代理ID
     */
    public void set_agentid(String _agentid) {
        this._agentid = _agentid;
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
     * 得到活动截至
     */
    public String get_fldactivity_end() {
        // The end time is text. Comparing times as Strings puts "10:00" before "9:30", so parse
        // them before checking that the end comes after the start.
        return _fldactivity_end;
    }

    /**
     * 设置活动截至
     */
    public void set_fldactivity_end(String _fldactivity_end) {
        this._fldactivity_end = _fldactivity_end;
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
     * 得到活动开始时间
     */
    public String get_fldactivity_strat() {
        // The start and end values are set independently, and nothing checks that the start
        // precedes the end.
        return _fldactivity_strat;
    }

    /**
     * 设置活动开始时间
     */
    public void set_fldactivity_strat(String _fldactivity_strat) {
        this._fldactivity_strat = _fldactivity_strat;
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
     * 得到备注字段1
     */
    public String get_fldbackup1() {
        return _fldbackup1;
    }

    /**
     * 设置 备注字段1
     */
    public void set_fldbackup1(String _fldbackup1) {
        this._fldbackup1 = _fldbackup1;
    }

    /**
     * 得到备注字段2
     */
    public String get_fldbackup2() {
        return _fldbackup2;
    }

    /**
     * 设置备注字段2
     */
    public void set_fldbackup2(String _fldbackup2) {
        this._fldbackup2 = _fldbackup2;
    }

    /**
     * 得到备注字段3
     */
    public String get_fldbackup3() {
        return _fldbackup3;
    }

    /**
     * 设置备注字段3
     */
    public void set_fldbackup3(String _fldbackup3) {
        this._fldbackup3 = _fldbackup3;
    }

    /**
     * 得到城市名称
     */
    public String get_fldcityname() {
        return _fldcityname;
    }

    /**
     * 设置城市名称
     */
    public void set_fldcityname(String _fldcityname) {
        this._fldcityname = _fldcityname;
    }

    /**
     * 得到kcode
     */
    public String get_fldcode() {
        return _fldcode;
    }

    /**
     * 设置kcode扫描的
     */
    public void set_fldcode(String _fldcode) {
        this._fldcode = _fldcode;
    }

    /**
     * 得到产品介绍
     */
    public String get_fldcontent() {
        return _fldcontent;
    }

    /**
     * 设置产品介绍
     */
    public void set_fldcontent(String _fldcontent) {
        this._fldcontent = _fldcontent;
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
     * 得到创建人用户ID
     */
    public String get_fldcreateuserid() {
        return _fldcreateuserid;
    }

    /**
     * 设置创建人用户ID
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

    public String get_flddianname() {
        return _flddianname;
    }

    public void set_flddianname(String _flddianname) {
        this._flddianname = _flddianname;
    }

    /**
     * 得到店铺位置
     */
    public String get_flddianweizhi() {
        return _flddianweizhi;
    }

    /**
     * 设置店铺位置
     */
    public void set_flddianweizhi(String _flddianweizhi) {
        this._flddianweizhi = _flddianweizhi;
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
     * 得到秒杀结束时间
     */
    public String get_fldflash_end() {
        // The flash-sale end is also a String, so the same parsing rule applies as for the
        // activity times.
        return _fldflash_end;
    }

    /**
     * 设置秒杀结束时间
     */
    public void set_fldflash_end(String _fldflash_end) {
        this._fldflash_end = _fldflash_end;
    }

    /**
     * 得到秒杀开始时间
     */
    public String get_fldflash_strat() {
        // The flash-sale start and end are independent fields with no ordering enforced.
        return _fldflash_strat;
    }

    /**
     * 设置秒杀开始时间
     */
    public void set_fldflash_strat(String _fldflash_strat) {
        this._fldflash_strat = _fldflash_strat;
    }

    /**
     * 得到身份证号码
     */
    public String get_fldidnumber() {
        // Because the value is a String, leading zeros and non-digit characters are kept, which a
        // numeric type would lose.
        return _fldidnumber;
    }

    /**
     * 设置身份证号码
     */
    public void set_fldidnumber(String _fldidnumber) {
        this._fldidnumber = _fldidnumber;
    }

    /**
     * 得到积分
     */
    public String get_fldintegral() {
        return _fldintegral;
    }

    /**
     * 设置积分
     */
    public void set_fldintegral(String _fldintegral) {
        this._fldintegral = _fldintegral;
    }

    /**
     * 得到活动中
     */
    public String get_fldisactivity() {
        // The value is a String, so test it with "2".equals(get_fldisactivity()). That expression
        // is false for null rather than throwing.
        return _fldisactivity;
    }

    /**
     * 设置活动中 （ 1 否  2是）
     */
    public void set_fldisactivity(String _fldisactivity) {
        this._fldisactivity = _fldisactivity;
    }

    /**
     * 得到是否秒杀
     */
    public String get_fldisflashsale() {
        // The code defines no fixed values for this flag. The setter stores whatever String it
        // receives.
        return _fldisflashsale;
    }

    /**
     * 设置 是否秒杀
     */
    public void set_fldisflashsale(String _fldisflashsale) {
        this._fldisflashsale = _fldisflashsale;
    }

    /**
     * 得到超级粉？是否超级粉丝
     */
    public String get_fldissuper() {
        return _fldissuper;
    }

    /**
     * 设置超级粉？是否超级粉丝
     */
    public void set_fldissuper(String _fldissuper) {
        this._fldissuper = _fldissuper;
    }

    /**
     * 得到纬度
     */
    public String get_fldlatitude() {
        // Double.parseDouble on this value throws NullPointerException for null and
        // NumberFormatException for non-numeric text.
        return _fldlatitude;
    }

    /**
     * 设置纬度
     */
    public void set_fldlatitude(String _fldlatitude) {
        this._fldlatitude = _fldlatitude;
    }

    /**
     * 得到修改时间
     */
    public String get_fldmodifydate() {
        return _fldmodifydate;
    }

    /**
     * 设置修改时间
     */
    public void set_fldmodifydate(String _fldmodifydate) {
        this._fldmodifydate = _fldmodifydate;
    }

    /**
     * 得到可提现余额
     */
    public String get_fldmonery() {
        // Parse money amounts with BigDecimal, not double. new BigDecimal("0.1").add(new
        // BigDecimal("0.2")) equals 0.3 exactly, while 0.1 + 0.2 as doubles gives
        // 0.30000000000000004.
        return _fldmonery;
    }

    /**
     * 设置可提现余额
     */
    public void set_fldmonery(String _fldmonery) {
        this._fldmonery = _fldmonery;
    }

    /**
     * 得到会员名字
     */
    public String get_fldname() {
        return _fldname;
    }

    /**
     * 设置会员名字
     */
    public void set_fldname(String _fldname) {
        this._fldname = _fldname;
    }

    /**
     * 得到已售
     */
    public String get_fldnumbers() {
        // The sold count is a String. For example, Integer.parseInt("5") gives 5, and null or
        // decimal text throws.
        return _fldnumbers;
    }

    /**
     * 设置已售
     */
    public void set_fldnumbers(String _fldnumbers) {
        this._fldnumbers = _fldnumbers;
    }

    public String get_fldnumlists() {
        // Returns the stock count as text. Product's matching getter returns an int instead.
        return _fldnumlists;
    }

    public void set_fldnumlists(String _fldnumlists) {
        this._fldnumlists = _fldnumlists;
    }

    /**
     * 得到营业执照
     */
    public String get_fldpapers() {
        return _fldpapers;
    }

    /**
     * 设置营业执照
     */
    public void set_fldpapers(String _fldpapers) {
        this._fldpapers = _fldpapers;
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
     * 得到没有意义
     */
    public String get_fldprecision() {
        return _fldprecision;
    }

    /**
     * 设置没有意义
     */
    public void set_fldprecision(String _fldprecision) {
        this._fldprecision = _fldprecision;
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
     * 得到排序码
     */
    public String get_fldsortcode() {
        return _fldsortcode;
    }

    /**
     * 设置排序码
     */
    public void set_fldsortcode(String _fldsortcode) {
        this._fldsortcode = _fldsortcode;
    }

    /**
     * 得到状态
     */
    public String get_fldstatus() {
        // The status is a String. Compare it with "1".equals(get_fldstatus()) rather than ==.
        return _fldstatus;
    }

    /**
     * 设置状态 '0：为下架，1为上架，待售中',
     */
    public void set_fldstatus(String _fldstatus) {
        this._fldstatus = _fldstatus;
    }

    public String get_fldstorephone() {
        return _fldstorephone;
    }

    public void set_fldstorephone(String _fldstorephone) {
        this._fldstorephone = _fldstorephone;
    }

    public String get_fldtomeid() {
        return _fldtomeid;
    }

    public void set_fldtomeid(String _fldtomeid) {
        this._fldtomeid = _fldtomeid;
    }

    public String get_fldtownid() {
        return _fldtownid;
    }

    public void set_fldtownid(String _fldtownid) {
        this._fldtownid = _fldtownid;
    }

    public String get_fldtownname() {
        return _fldtownname;
    }

    public void set_fldtownname(String _fldtownname) {
        this._fldtownname = _fldtownname;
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
     * 得到会员用户名
     */
    public String get_fldusername() {
        return _fldusername;
    }

    /**
     * 设置会员用户名
     */
    public void set_fldusername(String _fldusername) {
        this._fldusername = _fldusername;
    }

    /**
     * 得到用户类型
     */
    public String get_fldusertypeid() {
        return _fldusertypeid;
    }

    /**
     * 设置用户类型 '0, 普通',
     */
    public void set_fldusertypeid(String _fldusertypeid) {
        this._fldusertypeid = _fldusertypeid;
    }

    public String get_typename() {
        return _typename;
    }

    public void set_typename(String _typename) {
        this._typename = _typename;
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

    /**
     * 得到普通价格
     */
    public String get_normalvipprice() {
        return _normalvipprice;
    }

    /**
     * 设置普通价格
     */
    public void set_normalvipprice(String _normalvipprice) {
        this._normalvipprice = _normalvipprice;
    }

    /**
     * 得到产品名称
     */
    public String get_proname() {
        return _proname;
    }

    /**
     * 设置产品名称
     */
    public void set_proname(String _proname) {
        this._proname = _proname;
    }

    /**
     * 得到产品状态
     */
    public String get_prostate() {
        // _prostate and _fldstatus are both kept, and neither one updates the other.
        return _prostate;
    }

    /**
     * 设置 产品状态：0 已上架    1 已下架火可卖 2：
     */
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
        // The sale price is returned as stored text, with no formatting or rounding applied.
        return _saleprice;
    }

    public void set_saleprice(String _saleprice) {
        this._saleprice = _saleprice;
    }

    public String get_sortcode() {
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
        return _purchaseprice;
    }

    public void set_purchaseprice(String _purchaseprice) {
        this._purchaseprice = _purchaseprice;
    }

    public String get_contactphone() {
        return _contactphone;
    }

    public void set_contactphone(String _contactphone) {
        this._contactphone = _contactphone;
    }

    public String get_peisong() {
        return _peisong;
    }

    public void set_peisong(String _peisong) {
        this._peisong = _peisong;
    }

    public String get_fldphotourls() {
        // "a.jpg,b.jpg".split(",") yields two paths, and calling split on a null value throws
        // NullPointerException.
        return _fldphotourls;
    }

    public void set_fldphotourls(String _fldphotourls) {
        this._fldphotourls = _fldphotourls;
    }
}
