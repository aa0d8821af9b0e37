package com.belterio.ylwx.netphone.utils;

/**
 * 描 述:配置文件读写，与商城共用同一个配置文件（绑定的号码即商城登录的号码）
 */
public class SPUtils extends com.belterio.ylwx.lshop.utils.SPUtils {
}
