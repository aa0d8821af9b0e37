package com.belterio.ylwx.lshop.entity;

/**
 * 描 述:直购支付接口的返回结果,与Result同形(status为"200"表示成功,msg为提示)
 */
public class ResultCode extends Result {
}
