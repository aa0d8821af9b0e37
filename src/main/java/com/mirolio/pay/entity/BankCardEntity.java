/*
 * Serializable value object for one bound bank card. It is filled either through the 25-argument
 * constructor or field by field through setters. Most fields are strings as received; only
 * memberno and seqid are ints. Serializable lets a card be placed in an Intent or Bundle extra.
 */
package com.mirolio.pay.entity;

import java.io.Serializable;

/**
 * 会员绑定的银行卡(网关memberAccRes)
 */
public class BankCardEntity implements Serializable {
	/**
	 * An explicit id keeps the serialized form readable across rebuilds in which the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String bankName;
	private String cardName;
	private String acctype;
	private String cardtype;
	private String expired;
	private String isdefault;
	private String status;
	private String idtype;
	private String isquickpay;
	private String openbankno;
	private String accountno;
	private String cvn2;
	private String bankcode;
	private String mobile;
	private String payservice;
	private String token;
	private String tokenBegin;
	private String tokenEnd;
	private String tokentransId;
	private int memberno;
	private int seqid;

	/**
	 * Leaves every field null or zero, to be filled in with setters.
	 */
	public BankCardEntity() {
	}

	/**
	 * reserve1~reserve4为网关保留字段，本库不使用
	 */
	public BankCardEntity(String bankName, String acctype, String expired, String isdefault,
			String isquickpay, String cardtype, String status, String idtype, String openbankno,
			int memberno, int seqid, String accountno, String cvn2, String bankcode, String mobile,
			String payservice, String reserve1, String reserve2, String cardName, String reserve3,
			String reserve4, String token, String tokenBegin, String tokenEnd, String tokentransId) {
		// Arguments are positional and mostly Strings, so swapping two of them still compiles.
		// Follow the parameter order, which differs from the field order: isquickpay comes before
		// cardtype, and cardName sits between reserve2 and reserve3.
		this.bankName = bankName;
		this.acctype = acctype;
		this.expired = expired;
		this.isdefault = isdefault;
		this.isquickpay = isquickpay;
		this.cardtype = cardtype;
		this.status = status;
		this.idtype = idtype;
		this.openbankno = openbankno;
		this.memberno = memberno;
		this.seqid = seqid;
		this.accountno = accountno;
		this.cvn2 = cvn2;
		this.bankcode = bankcode;
		this.mobile = mobile;
		this.payservice = payservice;
		this.cardName = cardName;
		this.token = token;
		this.tokenBegin = tokenBegin;
		this.tokenEnd = tokenEnd;
		this.tokentransId = tokentransId;
	}

	public String getBankName() {
		return bankName;
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}

	public String getCardName() {
		return cardName;
	}

	public void setCardName(String cardName) {
		this.cardName = cardName;
	}

	public String getAcctype() {
		return acctype;
	}

	public void setAcctype(String acctype) {
		this.acctype = acctype;
	}

	public String getCardtype() {
		return cardtype;
	}

	public void setCardtype(String cardtype) {
		this.cardtype = cardtype;
	}

	public void setExpired(String expired) {
		this.expired = expired;
	}

	public void setIsdefault(String isdefault) {
		this.isdefault = isdefault;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setIdtype(String idtype) {
		this.idtype = idtype;
	}

	public void setIsquickpay(String isquickpay) {
		this.isquickpay = isquickpay;
	}

	public void setOpenbankno(String openbankno) {
		this.openbankno = openbankno;
	}

	public String getAccountno() {
		return accountno;
	}

	public void setAccountno(String accountno) {
		this.accountno = accountno;
	}

	public void setCvn2(String cvn2) {
		this.cvn2 = cvn2;
	}

	public void setBankcode(String bankcode) {
		this.bankcode = bankcode;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setPayservice(String payservice) {
		this.payservice = payservice;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setTokenBegin(String tokenBegin) {
		this.tokenBegin = tokenBegin;
	}

	public void setTokenEnd(String tokenEnd) {
		this.tokenEnd = tokenEnd;
	}

	public void setTokentransId(String tokentransId) {
		this.tokentransId = tokentransId;
	}

	public void setMemberno(int memberno) {
		this.memberno = memberno;
	}

	public void setSeqid(int seqid) {
		this.seqid = seqid;
	}
}
