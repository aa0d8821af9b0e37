// Part of ShopServer, the backend's stand-in: the paths of the payment cashier library's bank gateway, a billing service's stand-in.
package stub.server;

import static stub.server.ShopServer.BASE;
import static stub.server.ShopServer.md5;
import static stub.server.ShopServer.num;
import static stub.server.ShopServer.str;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mirolio.pay.common.Common;

/**
 * The bank's pay gateway of com.mirolio.pay, under FRONT + the service names of its Common. A request is the JSON
 * envelope {"xxxReqMsg": {"msghead", "msgreq"}}, in which card no., name, ID no. and (mostly) the phone are
 * AES(Base64(text)) under Common's key; the answer is {"msg": AES(Base64({"xxxRspMsg": {"msghead", "msgrsp"}}))}.
 * Every payment is answered unpaid ("0003") unless a test's own call to {@link #payNext()} sets it paid.
 * Tables: paymembers (memberNo, memberName, idNo, phoneNo, paypass as the PassGuard field sends it, points,
 * balance); paycards (memberAccRes-shaped, plus memberno, bankName, cardName); payorders (platTransNo, out_trade_no,
 * total_fee, body, pointRate, payserviceNo, status unpaid / paid, prepayId); paysms (key: the seqId, seqid or token
 * a code belongs to, phone, code, and what a bind waits for). No SMS goes out: tests read the code in paysms.
 * Card numbers tell their type: 6217 own debit, 5217 own credit, other 62 other bank's debit, 4/5 its credit.
 */
public final class PayGatewayPaths {
	static final String FRONT = "/emallapp/ESB/PAYDBF/PAYJFYFRONT/";
	private static final String PAID = "paid";
	private static final String OWN_BANK = "汇通商行";
	/** The merchant's WeChat pay account, as the gateway hands it to the app. */
	private static final String MCH_ID = "1230000109";
	private static final String API_KEY = "stand-in-wechat-api-key-00000000";
	private static final Random RANDOM = new Random();
	private static volatile boolean payNext;

	/** A test's own call: the next payment the gateway takes is paid. */
	public static void payNext() {
		payNext = true;
	}

	static void register(ShopServer s) {
		payNext = false;
		s.route(FRONT + "checkMemberAndBind", req -> {
			JsonObject m = msgreq(req, "memberBindReqMsg");
			JsonObject order = s.find("payorders", "platTransNo", str(m, "plateTransNo"));
			if (order == null) {
				return answer("memberBindRspMsg", rsp("0001", "订单不存在"));
			}
			if (PAID.equals(str(order, "status"))) {
				return answer("memberBindRspMsg", rsp("0002", "订单已支付"));
			}
			// a member known by number continues with its cards; one found by phone alone, on the member path
			JsonObject member = s.find("paymembers", "memberNo", str(m, "memberNo"));
			JsonObject r = rsp("0000", "会员验证成功");
			if (member == null) {
				member = s.find("paymembers", "phoneNo", str(m, "phoneNo"));
				r = rsp("9998", "会员已存在");
			}
			if (member == null) {
				return answer("memberBindRspMsg", rsp("9999", "会员信息不存在"));
			}
			for (String f : new String[] { "payserviceNo", "pointRate", "total_fee", "out_trade_no", "body" }) {
				r.addProperty(f, str(order, f));
			}
			r.addProperty("retPhoneNo", str(member, "phoneNo"));
			r.addProperty("pointAvailabl", str(member, "points"));
			r.addProperty("ppswstate", str(member, "paypass").isEmpty() ? "0" : "1");
			r.addProperty("memberNo", str(member, "memberNo"));
			if ("0000".equals(str(r, "retcode"))) {
				r.addProperty("pointAvailable", str(member, "points"));
				r.addProperty("balanceAvailable", str(member, "balance"));
				r.addProperty("isGroupPay", "1");
				r.addProperty("memberName", str(member, "memberName"));
				r.addProperty("idNo", str(member, "idNo"));
				r.addProperty("phoneNo", str(member, "phoneNo"));
				JsonArray items = new JsonArray();
				for (JsonObject card : s.where("paycards", "memberno", str(member, "memberNo"))) {
					JsonObject item = new JsonObject();
					item.addProperty("bankName", str(card, "bankName"));
					item.addProperty("cardName", str(card, "cardName"));
					item.add("memberAccRes", card);
					items.add(item);
				}
				r.addProperty("totalrecs", String.valueOf(items.size()));
				JsonObject accounts = new JsonObject();
				accounts.add("memberBankInfoList", items.size() == 1 ? items.get(0) : items);
				r.add("memberAccList", accounts);
			}
			return answer("memberBindRspMsg", r);
		});
		s.route(FRONT + "queryCardType", req -> {
			String type = cardType(msgreq(req, "cardInfoReqMsg").get("accountNo").getAsString());
			if (type == null) {
				return answer("cardInfoRspMsg", rsp("1001", "无法识别的卡号，请核对后重新输入"));
			}
			JsonObject r = rsp("0000", "成功");
			r.addProperty("cardType", type);
			return answer("cardInfoRspMsg", r);
		});

		// ---- binding a card, and the check before a new pay password ----
		s.route(FRONT + "boundSendCode", req -> {
			JsonObject m = msgreq(req, "sendCodeReqMsg");
			JsonObject member = s.find("paymembers", "memberNo", str(m, "memberNo"));
			String accountno = open(str(m, "accountNo"));
			if (member == null) {
				return answer("sendCodeRspMsg", rsp("0003", "会员信息不存在"));
			}
			JsonObject bound = null;
			for (JsonObject card : s.where("paycards", "accountno", accountno)) {
				bound = str(member, "memberNo").equals(str(card, "memberno")) ? card : bound;
			}
			boolean forgot = "1".equals(str(m, "isBind"));
			if (forgot && (bound == null || !str(member, "memberName").equals(open(str(m, "name")))
					|| !str(member, "idNo").equals(open(str(m, "idNo"))))) {
				return answer("sendCodeRspMsg", rsp("0005", "银行卡信息与会员信息不符"));
			}
			if (!forgot && bound != null) {
				return answer("sendCodeRspMsg", rsp("0006", "该银行卡已绑定"));
			}
			JsonObject code = sms(s, s.nextId(), open(str(m, "phoneNo")));
			code.addProperty("memberNo", str(member, "memberNo"));
			code.addProperty("accountno", accountno);
			JsonObject r = rsp("0000", "短信验证码已发送");
			r.addProperty("seqId", str(code, "key"));
			r.addProperty("seqToken", "ST" + str(code, "key"));
			return answer("sendCodeRspMsg", r);
		});
		s.route(FRONT + "boundCheckCode", req -> {
			JsonObject m = msgreq(req, "checkCodeReqMsg");
			JsonObject code = sent(s, str(m, "seqId"), str(m, "code"));
			if (code == null) {
				return answer("checkCodeRspMsg", rsp("0001", "验证码错误，请重新输入"));
			}
			JsonObject r = rsp("0000", "验证成功");
			if (!"1".equals(str(m, "isBind"))) {
				String type = cardType(str(code, "accountno"));
				JsonObject card = new JsonObject();
				card.addProperty("memberno", str(code, "memberNo"));
				card.addProperty("accountno", str(code, "accountno"));
				card.addProperty("acctype", type.equals("0") || type.equals("1") ? "0" : "1");
				card.addProperty("cardtype", type.equals("0") || type.equals("2") ? "0" : "1");
				card.addProperty("bankName", card.get("acctype").getAsString().equals("0") ? OWN_BANK : "他行");
				card.addProperty("mobile", str(code, "phone"));
				card.addProperty("token", "T" + str(code, "accountno"));
				card.addProperty("seqid", s.nextId());
				card.addProperty("isquickpay", "1");
				s.table("paycards").add(card);
				r.addProperty("bankName", str(card, "bankName"));
				r.addProperty("pointAvailable", str(s.find("paymembers", "memberNo", str(code, "memberNo")), "points"));
				r.add("memberAccRes", card);
			}
			return answer("checkCodeRspMsg", r);
		});
		s.route(FRONT + "updateMemberInfo", req -> {
			JsonObject m = msgreq(req, "memberBindReqMsg");
			JsonObject member = s.find("paymembers", "memberNo", str(m, "memberNo"));
			if (member == null) {
				return answer("memberBindRspMsg", rsp("0003", "会员信息不存在"));
			}
			if (!str(member, "phoneNo").equals(open(str(m, "phoneNo")))) {
				return answer("memberBindRspMsg", rsp("0007", "手机号与会员信息不符"));
			}
			if (str(m, "paypass") == null || str(m, "paypass").isEmpty()) {
				return answer("memberBindRspMsg", rsp("0008", "支付密码不能为空"));
			}
			member.addProperty("paypass", str(m, "paypass"));
			return answer("memberBindRspMsg", rsp("0000", "支付密码设置成功"));
		});

		// ---- paying ----
		s.route(FRONT + "quickPaySendCode", req -> {
			JsonObject m = msgreq(req, "quickPaySendCodeReqMsg");
			if (s.find("payorders", "platTransNo", str(m, "platTransNo")) == null) {
				return answer("quickPaySendCodeRspMsg", rsp("0001", "订单不存在"));
			}
			if (cardType(open(str(m, "accountNo"))) == null) {
				return answer("quickPaySendCodeRspMsg", rsp("1001", "无法识别的卡号，请核对后重新输入"));
			}
			JsonObject code = sms(s, s.nextId(), open(str(m, "phone")));
			JsonObject r = rsp("0000", "短信验证码已发送");
			r.addProperty("seqid", str(code, "key"));
			r.addProperty("seqToken", "ST" + str(code, "key"));
			return answer("quickPaySendCodeRspMsg", r);
		});
		s.route(FRONT + "unionTokenOpenCardBack", req -> {
			JsonObject m = msgreq(req, "openCardBackReqMsg");
			if (s.find("payorders", "platTransNo", str(m, "orderId")) == null) {
				return answer("openCardBackRspMsg", rsp("0001", "订单不存在"));
			}
			String accountno = open(str(m, "accNo"));
			String type = cardType(accountno);
			if (type == null || type.equals("0") || type.equals("1")) {
				return answer("openCardBackRspMsg", rsp("1001", type == null ? "无法识别的卡号" : "本行卡请选择银行卡支付"));
			}
			JsonObject code = sms(s, "UT" + accountno, open(str(m, "phone")));
			code.addProperty("name", open(str(m, "username")));
			return answer("openCardBackRspMsg", smsAnswer(code, m));
		});
		s.route(FRONT + "unionTokenConsumeSMS", req -> {
			JsonObject m = msgreq(req, "openCardBackReqMsg");
			if (str(m, "token") == null || s.find("payorders", "platTransNo", str(m, "orderId")) == null) {
				return answer("openCardBackRspMsg", rsp("0001", "订单或支付标记不存在"));
			}
			return answer("openCardBackRspMsg", smsAnswer(sms(s, str(m, "token"), open(str(m, "phone"))), m));
		});
		s.route(FRONT + "unionTokenConsume", req -> {
			JsonObject m = msgreq(req, "openCardBackReqMsg");
			JsonObject order = s.find("payorders", "platTransNo", str(m, "orderId"));
			if (order == null) {
				return answer("openCardBackRspMsg", rsp("0001", "订单不存在"));
			}
			if (sent(s, str(m, "token"), str(m, "smsCode")) == null) {
				return answer("openCardBackRspMsg", rsp("0001", "验证码错误"));
			}
			return answer("openCardBackRspMsg", pay(order));
		});
		s.route(FRONT + "plugPay", req -> {
			JsonObject m = msgreq(req, "plugPayReqMsg");
			JsonObject order = s.find("payorders", "platTransNo", str(m, "platTransNo"));
			if (order == null) {
				return answer("plugPayRspMsg", rsp("0005", "订单不存在"));
			}
			if ("0001".equals(str(m, "payType"))) {
				// quick pay with the card the SMS was sent for
				JsonObject code = sent(s, str(m, "seqid"), str(m, "msgCode"));
				boolean ok = code != null && ("ST" + str(code, "key")).equals(str(m, "seqToken"));
				return answer("plugPayRspMsg", ok ? pay(order) : rsp("0001", "验证码错误，请重新输入"));
			}
			// common pay: the member's card and/or points, with the pay password
			JsonObject member = s.find("paymembers", "memberNo", str(m, "buyerId"));
			if (member == null) {
				return answer("plugPayRspMsg", rsp("0004", "会员信息不存在"));
			}
			if ("1".equals(str(m, "isCheckMsgCode")) && sent(s, str(m, "seqToken"), str(m, "msgCode")) == null) {
				return answer("plugPayRspMsg", rsp("0001", "验证码错误，请重新输入"));
			}
			if (str(member, "paypass").isEmpty() || !str(member, "paypass").equals(str(m, "password"))) {
				return answer("plugPayRspMsg", rsp("0002", "支付密码错误"));
			}
			double points = num(m, "payTotalPoint");
			if (points > num(member, "points")) {
				return answer("plugPayRspMsg", rsp("0004", "积分余额不足"));
			}
			String cardNo = str(m, "cardNo");
			if (cardNo != null && !cardNo.isEmpty() && s.where("paycards", "accountno", cardNo).stream()
					.noneMatch(c -> str(member, "memberNo").equals(str(c, "memberno")))) {
				return answer("plugPayRspMsg", rsp("0006", "银行卡未绑定"));
			}
			JsonObject r = pay(order);
			if (PAID.equals(str(order, "status"))) {
				member.addProperty("points", String.valueOf((long) (num(member, "points") - points)));
			}
			return answer("plugPayRspMsg", r);
		});

		// ---- WeChat and Alipay: the gateway prepares the order, their stand-ins pay it ----
		s.route(FRONT + "pushOrder", req -> {
			JsonObject m = msgreq(req, "pushOrderReqMsg");
			JsonObject order = s.find("payorders", "platTransNo", str(m, "platTransNo"));
			if (order == null || PAID.equals(str(order, "status"))) {
				return answer("pushOrderRspMsg", rsp("0001", order == null ? "订单不存在" : "订单已支付"));
			}
			JsonObject r = rsp("0000", "成功");
			if ("0002".equals(str(m, "pushType"))) {
				order.addProperty("prepayId", "wx" + s.nextId());
				r.addProperty("pushTranNo", str(order, "prepayId"));
				r.addProperty("retshow", MCH_ID + "#" + str(m, "appid") + "#Sign=WXPay#" + md5(str(order, "prepayId"))
						+ "#" + System.currentTimeMillis() / 1000 + "#" + API_KEY);
			} else {
				String alipay = "partner=\"" + MCH_ID + "\"&out_trade_no=\"" + str(order, "platTransNo")
						+ "\"&subject=\"" + str(order, "body") + "\"&total_fee=\"" + str(order, "total_fee")
						+ "\"&notify_url=\"" + BASE + FRONT + "alipayNotify\"&service=\"mobile.securitypay.pay\"";
				r.addProperty("alipayStr", alipay);
				r.addProperty("sign", md5(alipay + API_KEY));
			}
			return answer("pushOrderRspMsg", r);
		});
		s.route(FRONT + "alipayNotify", req -> {
			JsonObject order = s.find("payorders", "platTransNo", req.p("out_trade_no"));
			// This stub marks an order paid on out_trade_no and trade_status alone and ignores the
			// sign and notify_id that Alipay's asynchronous notifications carry. A receiver of
			// real Alipay notifications is expected to verify those before trusting the status.
			if (order == null || !"TRADE_SUCCESS".equals(req.p("trade_status"))) {
				return "fail";
			}
			order.addProperty("status", PAID);
			return "success";
		});

		// ---- download addresses (not encrypted) ----
		s.route(FRONT + "queryVersionInfo", req -> {
			Matcher asked = Pattern.compile("\"remark2\":\"([^\"]*)\"").matcher(req.body);
			String remark2 = asked.find() ? asked.group(1) : "";
			JsonArray records = new JsonArray();
			for (String no : new String[] { "8", "10", "11", "12", "13", "14", "15" }) {
				if (remark2.isEmpty() || remark2.equals(no)) {
					JsonObject record = new JsonObject();
					record.addProperty("remark2", no);
					record.addProperty("updateurl", BASE + "/download/pay_" + no + ".apk");
					records.add(record);
				}
			}
			JsonObject r = rsp(records.size() == 0 ? "0001" : "0000", records.size() == 0 ? "无此地址" : "成功");
			r.add("visionRecord", records.size() == 1 ? records.get(0) : records);
			JsonObject msg = new JsonObject();
			msg.add("msgrsp", r);
			JsonObject envelope = new JsonObject();
			envelope.add("versionRspMsg", msg);
			return envelope;
		});
	}

	/** The bank's debit: unpaid unless a test's own call set the next payment paid. */
	private static JsonObject pay(JsonObject order) {
		if (!payNext) {
			return rsp("0003", "支付未完成：银行未扣款");
		}
		payNext = false;
		order.addProperty("status", PAID);
		return rsp("0000", "支付成功");
	}

	/** A new code "sent" to the phone for the key. */
	private static JsonObject sms(ShopServer s, String key, String phone) {
		JsonObject code = new JsonObject();
		code.addProperty("key", key);
		code.addProperty("phone", phone);
		code.addProperty("code", String.format("%06d", RANDOM.nextInt(1000000)));
		s.table("paysms").add(code);
		return code;
	}

	/** The last code sent for the key, when it is the one given; else null. */
	private static JsonObject sent(ShopServer s, String key, String given) {
		List<JsonObject> codes = s.where("paysms", "key", key);
		JsonObject last = codes.isEmpty() ? null : codes.get(codes.size() - 1);
		return last != null && str(last, "code").equals(given) ? last : null;
	}

	private static JsonObject smsAnswer(JsonObject code, JsonObject m) {
		JsonObject r = rsp("0000", "短信验证码已发送");
		r.addProperty("token", str(code, "key"));
		r.addProperty("orderId", str(m, "orderId"));
		r.addProperty("txnAmt", str(m, "txnAmt"));
		return r;
	}

	/** 0 own debit, 1 own credit, 2 other bank's debit, 3 other bank's credit; null for no card's number. */
	private static String cardType(String no) {
		if (no == null || !no.matches("\\d{16,19}")) {
			return null;
		}
		if (no.startsWith("6217")) {
			return "0";
		}
		if (no.startsWith("5217")) {
			return "1";
		}
		if (no.startsWith("62")) {
			return "2";
		}
		return no.startsWith("4") || no.startsWith("5") ? "3" : null;
	}

	private static JsonObject rsp(String retcode, String retshow) {
		JsonObject r = new JsonObject();
		r.addProperty("retcode", retcode);
		r.addProperty("retshow", retshow);
		return r;
	}

	/** {"msg": the sealed {"xxxRspMsg": {"msghead", "msgrsp"}}}. */
	private static Object answer(String service, JsonObject msgrsp) throws Exception {
		JsonObject head = new JsonObject();
		head.addProperty("servicename", service);
		head.addProperty("trandatetime", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
		JsonObject msg = new JsonObject();
		msg.add("msghead", head);
		msg.add("msgrsp", msgrsp);
		JsonObject envelope = new JsonObject();
		envelope.add(service, msg);
		String text = Base64.getEncoder().encodeToString(envelope.toString().getBytes(StandardCharsets.UTF_8));
		return Map.of("msg", Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes())));
	}

	/** The text of an AES(Base64(text)) field; a field sent in plain is taken as it is. */
	private static String open(String sealed) {
		try {
			byte[] text = cipher(Cipher.DECRYPT_MODE).doFinal(Base64.getDecoder().decode(sealed));
			return new String(Base64.getDecoder().decode(new String(text)), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return sealed;
		}
	}

	private static Cipher cipher(int mode) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(Common.SecretKey.getBytes(), "AES"), new IvParameterSpec(Common.iv.getBytes()));
		return cipher;
	}

	private static JsonObject msgreq(ShopServer.Req req, String service) {
		JsonElement message = JsonParser.parseString(req.body);
		return message.getAsJsonObject().getAsJsonObject(service).getAsJsonObject("msgreq");
	}
}
