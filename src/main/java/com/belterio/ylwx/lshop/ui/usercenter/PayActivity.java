package com.belterio.ylwx.lshop.ui.usercenter;

/**
 * 描 述:微信支付，即个人资料"微信支付"一栏打开的 WeiXinPayTestActivity
 */
public class PayActivity extends WeiXinPayTestActivity {
}
