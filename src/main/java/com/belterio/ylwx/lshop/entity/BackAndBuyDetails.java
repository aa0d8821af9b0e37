package com.belterio.ylwx.lshop.entity;

import com.belterio.ylwx.lshop.ui.usercenter.MyRebatesInfo;

/**
 * 描 述:补贴与消费记录的一条(光伏、净水站、电费)，字段同返款记录
 */
public class BackAndBuyDetails extends MyRebatesInfo {
}
