package com.belterio.ylwx.netphone.utils;

/**
 * 描 述:MD5 摘要与 JM/KL 编码，与商城的同一套
 */
public class MD5Util extends com.belterio.ylwx.lshop.utils.MD5Util {
}
