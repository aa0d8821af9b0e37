package com.belterio.ylwx.netphone.utils;

/**
 * 描 述:JSON 转对象，与商城的同一套
 */
public class JsonUtil extends com.belterio.ylwx.lshop.utils.JsonUtil {
}
