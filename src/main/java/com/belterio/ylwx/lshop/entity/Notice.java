package com.belterio.ylwx.lshop.entity;

/**
 * 公告类：与 netphone 的公告同一实体（_fldautoid, _fldtitle, _fldcontent），同一接口返回
 */
public class Notice extends com.belterio.ylwx.netphone.entity.Notice {
}
