/*
 * Holds the fields of a unified order for the bank payment as plain strings. Only getters are
 * declared, so no method in this class assigns the fields, and any field not filled from outside
 * reads as null.
 */
package com.belterio.ylwx.lshop.bankpay.entity;

/**
 * 邢银e付统一下单的订单信息
 */
public class XTBankOrderDetails {
	private String deliveryaddr;
	private String body;
	private String trade_mode;
	private String subject;
	private String cust_memberno;
	private String notify_url;
	private String devno;
	/**
	 * Times are kept as raw text; nothing here parses or compares time_start and time_expire.
	 */
	private String time_start;
	private String out_trade_no;
	private String return_url;
	private String phoneno;
	/**
	 * The fee fields are strings too; no arithmetic or cross-check between total_fee, product_fee
	 * and transport_fee is done here.
	 */
	private String total_fee;
	private String product_fee;
	private String transport_fee;
	private String show_url;
	private String trans_channel;
	private String time_expire;
	private String batch_num;
	private String trade_details;

	public String getDeliveryaddr() {
		return deliveryaddr;
	}

	public String getBody() {
		return body;
	}

	public String getTrade_mode() {
		return trade_mode;
	}

	public String getSubject() {
		return subject;
	}

	public String getCust_memberno() {
		return cust_memberno;
	}

	public String getNotify_url() {
		return notify_url;
	}

	public String getDevno() {
		return devno;
	}

	public String getTime_start() {
		return time_start;
	}

	public String getOut_trade_no() {
		return out_trade_no;
	}

	public String getReturn_url() {
		return return_url;
	}

	public String getPhoneno() {
		return phoneno;
	}

	public String getTotal_fee() {
		return total_fee;
	}

	public String getProduct_fee() {
		return product_fee;
	}

	public String getTransport_fee() {
		return transport_fee;
	}

	public String getShow_url() {
		return show_url;
	}

	public String getTrans_channel() {
		return trans_channel;
	}

	public String getTime_expire() {
		return time_expire;
	}

	public String getBatch_num() {
		return batch_num;
	}

	public String getTrade_details() {
		return trade_details;
	}
}
