package com.belterio.ylwx.lshop.entity;

/**
 * 描 述:可提取的薪酬与银行卡信息，字段同可提现信息
 */
public class MyTakeSalary extends RechargeFetch {
}
