// Part of ShopServer, the backend's stand-in: the paths of wallet, recharge, withdraw, salary, rebates, daily sign-in and league construction.
package stub.server;

import static stub.server.ShopServer.BASE;
import static stub.server.ShopServer.md5;
import static stub.server.ShopServer.num;
import static stub.server.ShopServer.str;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonObject;

/**
 * Money lives on the users row under PersonInfo's names ({@code balance}, {@code signmoney}, {@code salary}) and
 * {@code telbalance}, {@code backmoney}, {@code suggestmoney}, {@code capmoney}, with the pay password ({@code paypwd},
 * AccountPaths'), the bank card ({@code bankname}, {@code bankcardnum}, {@code bankusername}), {@code userphone},
 * {@code username} (nickname) and {@code nosign}; shop recharges credit OrderPaths' {@code directbalance} and
 * directrecharges. Own tables: walletrecords (userid, type 1 recharge / 2 transfer / 3 withdraw / 4 sign-in, name,
 * date, money, ordernum), recharges, salaryrecords, rebaterecords, imeis (IMEIRebates' fields + userid, lastmonth),
 * backrecords (kind pv / water / electric), amounttips, signs, repository, fans, profits; league members are
 * PersonPaths' jinli rows, phone cards PhonePaths' phonecards; seeds: devicetypes (GamePaths reads it too) and says.
 */
public final class WalletPaths {
	private static final String TYPE = "type";

	static void register(ShopServer s) {
		// ---- balance and its records -------------------------------------------------------
		s.route("/Personal/MyRecharge.ashx", req -> {
			String type = req.p("ordertype", "0");
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (JsonObject r : newestFirst(s.where("walletrecords", "userid", req.p("uid")))) {
				if (type.equals("0") || type.equals(str(r, TYPE))) {
					rows.add(r);
				}
			}
			return ShopServer.page(rows, req.i("pageindex", 1), req.i("pagecount", 10));
		});
		s.route("/Suggest/GetBackMoney.ashx", req -> money(s.user(req.p("userid")), "backmoney"));
		s.route("/Personal/GetSignMoney.ashx", req -> money(s.user(req.p("userid")), "capmoney"));
		s.route("/Suggest/SuggestBuyPhoneUpUser.ashx", req -> {
			JsonObject u = s.user(req.p("userid"));
			if (u == null) {
				return "";
			}
			List<JsonObject> fans = s.where("fans", "upuserid", req.p("userid"));
			return str(u, "_flduserid") + "," + str(u, "_fldusername") + "," + fans.size() + "," + 2 * fans.size() + ","
					+ money(u, "suggestmoney");
		});
		s.route("/Personal/GetPhoneMoney.ashx", req -> {
			JsonObject u = s.find("users", "userphone", req.p("userphone"));
			return u == null ? "nouser" : money(u, "telbalance");
		});
		s.route("/Personal/GetRechargeLantern.ashx", req -> s.where("amounttips", "userid", req.p("userid")));

		// ---- recharge: the order, the bank's pay page, the payment ----------------------------
		s.route("/Personal/AddRecharge.ashx", req -> {
			String sign = req.p("userid") + req.p("paymethod") + req.p("moneys");
			if (s.user(req.p("userid")) == null || !md5(sign).equalsIgnoreCase(req.p("sign", ""))) {
				return "";
			}
			JsonObject order = recharge(s, req.p("userid"), req.p("paymethod"), req.p("moneys"), "");
			return payReply(order);
		});
		s.route("/ShopRecharge/AddRecharge.ashx", req -> {
			String method = req.p("paymethod", "");
			String sign = req.p("userid") + req.p("shopusername", "") + req.p("moneys") + req.p("phonetype") + method;
			boolean ok = s.user(req.p("userid")) != null && md5(sign).equals(req.p("sign"));
			if (method.equals("微信支付")) {
				return ok ? Map.of("result_code", "SUCCESS", "prepay_id",
						"wx" + str(recharge(s, req.p("userid"), method, req.p("moneys"), req.p("shopusername", "")), "ordernum"))
						: "-1";
			}
			if (!ok) {
				return Map.of("status", 0, "msg", "签名错误");
			}
			JsonObject order = recharge(s, req.p("userid"), method, req.p("moneys"), req.p("shopusername", ""));
			if (method.equals("支付宝支付")) {
				return Map.of("status", 200, "msg", "out_trade_no=" + str(order, "ordernum") + "&total_amount="
						+ str(order, "moneys") + "&subject=充值&notify_url=" + BASE + "/ShopRecharge/AlipayNotify.ashx");
			}
			return payReply(order);
		});
		s.route("/Recharge/Pay.aspx", req -> {
			JsonObject order = s.find("recharges", "ordernum", req.p("ordernum"));
			if (order == null) {
				return "<html><body>订单不存在</body></html>";
			}
			// the bank's page, a billing stand-in: the order stays unpaid unless a test's own call pays it (bankPays)
			return "<html><body><p>" + str(order, "paymethod") + " 订单 " + str(order, "ordernum") + " 金额 ￥"
					+ str(order, "moneys") + " " + ("paid".equals(str(order, "status")) ? "已支付" : "待支付")
					+ "</p></body></html>";
		});
		s.route("/ShopRecharge/AlipayNotify.ashx", req -> "TRADE_SUCCESS".equals(req.p("trade_status"))
				&& paid(s, req.p("out_trade_no"), req.p("total_amount")) ? "success" : "fail");
		s.route("/pay/unifiedorder", req -> {
			// Signs every parameter except sign, sorted by name, and keeps parameters whose value
			// is empty, unlike WeChat Pay's unified order, which leaves empty values out of the
			// signature string. Only the signature and out_trade_no are checked here, while WeChat
			// Pay also rejects a request that lacks fields such as appid, mch_id or total_fee.
			Map<String, String> sorted = new java.util.TreeMap<String, String>(req.params);
			sorted.remove("sign");
			StringBuilder sb = new StringBuilder();
			for (Map.Entry<String, String> e : sorted.entrySet()) {
				sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
			}
			boolean ok = md5(sb + "key=YOUR_WECHAT_API_KEY").equals(req.p("sign")) && req.has("out_trade_no");
			// The prepay_id is built as "wx" plus the caller's out_trade_no, so the same order
			// number always gives the same id, whereas WeChat Pay issues its own prepay_id.
			return ok ? Map.of("result_code", "SUCCESS", "prepay_id", "wx" + req.p("out_trade_no"))
					: Map.of("result_code", "FAIL");
		});

		// ---- withdraw and transfer ---------------------------------------------------------------
		s.route("/Personal/WantTakeMoney.ashx", req -> {
			JsonObject u = s.user(req.p("userid"));
			if (u == null) {
				return "";
			}
			Map<String, String> r = new LinkedHashMap<String, String>();
			r.put("cantakemoney", money(u, "balance"));
			r.put("cantakesign", money(u, "signmoney"));
			for (String f : new String[] { "bankname", "bankcardnum", "bankusername" }) {
				r.put(f, str(u, f) == null ? "" : str(u, f));
			}
			return r;
		});
		s.route("/Personal/TakeMoney.ashx", req -> {
			JsonObject u = s.user(req.p("userid"));
			String sign = req.p("userid") + req.p("takemoney") + req.p("bankname") + req.p("banknum") + req.p("username");
			if (u == null || !md5(sign).equalsIgnoreCase(req.p("sign", ""))) {
				return "0";
			}
			if (!req.p("pwd", "").equals(str(u, "paypwd"))) {
				return "pwderror";
			}
			JsonObject holder = s.find("users", "bankcardnum", req.p("banknum"));
			if (holder != null && holder != u) {
				return "havecard";
			}
			String field = "1".equals(req.p("taketype")) ? "signmoney" : "balance";
			BigDecimal take = amount(req.p("takemoney"));
			if (take == null || take.signum() <= 0 || take.remainder(BigDecimal.valueOf(100)).signum() != 0
					|| take.compareTo(BigDecimal.valueOf(num(u, field))) > 0) {
				return "0";
			}
			add(u, field, take.negate());
			u.addProperty("bankname", req.p("bankname"));
			u.addProperty("bankcardnum", req.p("banknum"));
			u.addProperty("bankusername", req.p("username"));
			record(s, u, "3", "提现", take.negate());
			return "1";
		});
		s.route("/Personal/WantTrans.ashx", req -> {
			JsonObject u = s.user(req.p("uid"));
			return u == null ? "" : money(u, "balance");
		});
		s.route("/Personal/TransMoney.ashx", req -> {
			JsonObject u = s.user(req.p("uid"));
			String sign = req.p("uid") + req.p("otherphone") + req.p("othername") + req.p("moneys");
			if (u == null || !md5(sign).equalsIgnoreCase(req.p("sign", ""))) {
				return "0";
			}
			if (!req.p("pwd", "").equals(str(u, "paypwd"))) {
				return "pwderror";
			}
			JsonObject other = s.find("users", "_fldusername", req.p("otherphone"));
			if (other == null) {
				return "nouser";
			}
			if (other == u || !req.p("othername", "").equals(str(other, "username"))) {
				return "othererror";
			}
			BigDecimal moneys = amount(req.p("moneys"));
			if (moneys == null || moneys.signum() <= 0 || moneys.compareTo(BigDecimal.valueOf(num(u, "balance"))) > 0) {
				return "nomoney";
			}
			add(u, "balance", moneys.negate());
			add(other, "balance", moneys);
			record(s, u, "2", "转让给" + req.p("otherphone"), moneys.negate());
			record(s, other, "2", "转入自" + str(u, "_fldusername"), moneys);
			return "1";
		});

		// ---- salary ------------------------------------------------------------------------------
		s.route("/Personal/RedPaper_Detail.ashx", req -> ShopServer.page(
				newestFirst(s.where("salaryrecords", "userid", req.p("uid"))), req.i("pageindex", 1), req.i("pagecount", 10)));
		s.route("/SelfMedia/WantTakeMoney.ashx", req -> {
			JsonObject u = s.user(req.p("userid"));
			if (u == null) {
				return "";
			}
			Map<String, String> r = new LinkedHashMap<String, String>();
			r.put("cantakemoney", String.valueOf((int) num(u, "salary")));
			for (String f : new String[] { "bankname", "bankcardnum", "bankusername" }) {
				r.put(f, str(u, f) == null ? "" : str(u, f));
			}
			return r;
		});
		s.route("/SelfMedia/TakeMoney.ashx", req -> {
			JsonObject u = s.user(req.p("userid"));
			boolean bank = "1".equals(req.p("taketype"));
			String sign = req.p("userid") + req.p("taketype") + req.p("takemoney")
					+ (bank ? req.p("bankname") + req.p("banknum") + req.p("username") : "");
			BigDecimal take = amount(req.p("takemoney"));
			if (u == null || !md5(sign).equalsIgnoreCase(req.p("sign", "")) || take == null || take.signum() <= 0
					|| take.remainder(BigDecimal.valueOf(3000)).signum() != 0
					|| take.compareTo(BigDecimal.valueOf(num(u, "salary"))) > 0) {
				return "0";
			}
			add(u, "salary", take.negate());
			if (!bank) {
				add(u, "balance", take);
				record(s, u, "1", "工资转入", take);
			}
			JsonObject r = new JsonObject();
			r.addProperty("userid", str(u, "_flduserid"));
			r.addProperty("paymethod", bank ? "银行卡提现" : "转入余额");
			r.addProperty("date", now());
			r.addProperty("money", take.negate().toPlainString());
			r.addProperty("takemoney", take.toPlainString());
			s.table("salaryrecords").add(r);
			return "1";
		});

		// ---- phone and device rebates, subsidy records -----------------------------------------
		s.route("/Personal/GetPhoneBackRecord.ashx", req -> {
			List<JsonObject> rows = ShopServer.page(newestFirst(s.where("rebaterecords", "userid", req.p("uid"))),
					req.i("pageindex", 1), req.i("pagecount", 5));
			return rows.isEmpty() ? "" : rows;
		});
		s.route("/Personal/GetAllImei.ashx", req -> s.where("imeis", "userid", req.p("userid")));
		s.route("/Personal/PhoneBack.ashx", req -> {
			JsonObject u = s.user(req.p("userid"));
			if (u == null) {
				return "usererr";
			}
			JsonObject device = null;
			for (JsonObject d : s.where("imeis", "userid", req.p("userid"))) {
				if (req.p("typesid", "").equals(str(d, "typeid"))) {
					device = d;
				}
			}
			if (device == null) {
				return "nouser";
			}
			if (!req.p("phoneIMEI", "").equals(str(device, "phoneimei"))) {
				return "usererr";
			}
			int left = (int) num(device, "counts") - (int) num(device, "haveback");
			if (left <= 0) {
				return "havefinish";
			}
			String month = LocalDate.now().toString().substring(0, 7);
			if (month.equals(str(device, "lastmonth"))) {
				return "haveback";
			}
			BigDecimal back = BigDecimal.valueOf(num(device, "subback")).divide(BigDecimal.valueOf(left), 2,
					java.math.RoundingMode.DOWN);
			device.addProperty("lastmonth", month);
			device.addProperty("haveback", String.valueOf((int) num(device, "haveback") + 1));
			device.addProperty("subback", BigDecimal.valueOf(num(device, "subback")).subtract(back).toPlainString());
			add(u, "balance", back);
			JsonObject r = new JsonObject();
			r.addProperty("userid", str(u, "_flduserid"));
			r.addProperty("ordernum", "FK" + s.nextId());
			r.addProperty("moneys", back.toPlainString());
			r.addProperty("paymethod", str(device, "typename") + "返款");
			r.addProperty("adddate", now());
			s.table("rebaterecords").add(r);
			return "1";
		});
		for (String[] kind : new String[][] { { "/Personal/PVRecord.ashx", "pv" }, { "/Personal/WaterRecord.ashx", "water" },
				{ "/Personal/electricRecord.ashx", "electric" } }) {
			s.route(kind[0], req -> {
				List<JsonObject> rows = new ArrayList<JsonObject>();
				for (JsonObject r : newestFirst(s.where("backrecords", "userid", req.p("userid")))) {
					if (kind[1].equals(str(r, "kind"))) {
						rows.add(r);
					}
				}
				return ShopServer.page(rows, req.i("pageindex", 1), req.i("pagesize", 20));
			});
		}

		// ---- daily sign-in and the phone-credit agent ------------------------------------------
		s.route("/Personal/Sign.ashx", req -> {
			JsonObject u = s.user(req.p("userid"));
			if (u == null || "1".equals(str(u, "nosign"))) {
				return "no";
			}
			if (str(u, "_fldimei") != null && !str(u, "_fldimei").equals(req.p("IMEI"))) {
				return "noimei";
			}
			JsonObject sign = s.find("signs", "userid", req.p("userid"));
			int days = streak(sign);
			Map<String, Object> r = new LinkedHashMap<String, Object>();
			r.put("Days", days);
			r.put("IsSign", sign != null && LocalDate.now().toString().equals(str(sign, "lastdate")));
			r.put("Rule", str(u, "userphone") == null ? "0" : "1");
			r.put("Calling", String.valueOf(days % 7 + 1));
			return r;
		});
		s.route("/Personal/UpdateSign.ashx", req -> {
			if (!req.has("userid") || !req.has("Days") || !req.has("Rule")) {
				return "1";
			}
			JsonObject u = s.user(req.p("userid"));
			if (u == null) {
				return "4";
			}
			if (!md5(req.p("phone", "") + req.p("Days") + req.p("userid") + req.p("Rule")).equalsIgnoreCase(req.p("sign", ""))) {
				return "5";
			}
			JsonObject sign = s.find("signs", "userid", req.p("userid"));
			String today = LocalDate.now().toString();
			if (sign == null) {
				sign = new JsonObject();
				sign.addProperty("userid", req.p("userid"));
				s.table("signs").add(sign);
			} else if (today.equals(str(sign, "lastdate"))) {
				return "0";
			}
			int days = streak(sign);
			BigDecimal calling = BigDecimal.valueOf(days % 7 + 1);
			sign.addProperty("days", days + 1);
			sign.addProperty("lastdate", today);
			add(u, "signmoney", calling);
			record(s, u, "4", "签到分红", calling);
			return "yes";
		});
		s.route("/api/acctpay.php", req -> {
			String sign = md5("YOUR_ACCT" + req.p("acctpwd") + req.p("acctname") + req.p("fee") + "YOUR_SIGN_KEY");
			JsonObject u = s.find("users", "userphone", req.p("acctname"));
			String ret = !"your_acct".equals(req.p("acct")) ? "2" : !"YOUR_ACCT_PWD".equals(req.p("acctpwd")) ? "3"
					: u == null ? "4" : !sign.equalsIgnoreCase(req.p("sign", "")) ? "6" : "0";
			BigDecimal fee = amount(req.p("fee"));
			if (ret.equals("0") && fee != null) {
				add(u, "telbalance", fee);
			}
			return "<response><ret>" + ret + "</ret></response>";
		});
		s.route("/Personal/PhoneRecharge.ashx", req -> {
			JsonObject card = s.find("phonecards", "cardno", req.p("cardno"));
			JsonObject u = s.find("users", "_fldusername", req.p("userphone"));
			if (card == null) {
				return "nocard";
			}
			if (!req.p("cardpwd", "").equals(str(card, "cardpwd"))) {
				return "pwdfalse";
			}
			if ("1".equals(str(card, "disabled"))) {
				return "carddisabled";
			}
			if ("1".equals(str(card, "used"))) {
				return "cardused";
			}
			BigDecimal money = amount(req.p("money"));
			if (u == null || money == null || money.compareTo(BigDecimal.valueOf(num(card, "money"))) != 0) {
				return "typeerror";
			}
			card.addProperty("used", "1");
			add(u, "telbalance", money);
			return "1";
		});

		// ---- league construction -----------------------------------------------------------------
		s.route("/JinLiSuggest/Suggest.ashx", req -> {
			if (s.user(req.p("upuserid")) == null || !req.has("fansphone") || !req.has("imei1") || !req.has("imei2")) {
				return Map.of("status", "202", "msg", "信息不完整");
			}
			if (s.find("fans", "fansname", req.p("fansphone")) != null) {
				return Map.of("status", "201", "msg", "该粉丝已提交");
			}
			JsonObject f = new JsonObject();
			f.addProperty("upuserid", req.p("upuserid"));
			f.addProperty("fansname", req.p("fansphone"));
			f.addProperty("adddate", now());
			f.addProperty("imei1", req.p("imei1"));
			f.addProperty("imei2", req.p("imei2"));
			s.table("fans").add(f);
			JsonObject member = s.find("jinli", "userid", req.p("upuserid"));
			if (member != null) {
				member.addProperty("fanscount", String.valueOf(s.where("fans", "upuserid", req.p("upuserid")).size()));
			}
			return Map.of("status", "200", "msg", "提交成功");
		});
		s.route("/JinLiSuggest/MySuggest.ashx", req -> newestFirst(s.where("fans", "upuserid", req.p("userid"))));
		s.route("/JinLiSuggest/MyProfit.ashx", req -> newestFirst(s.where("profits", "userid", req.p("userid"))));
		s.route("/JinLiSuggest/tixianbank.ashx", req -> {
			JsonObject u = s.user(req.p("userid"));
			JsonObject member = s.find("jinli", "userid", req.p("userid"));
			BigDecimal take = amount(req.p("takemoney"));
			if (u == null || !req.p("paypwd", "").equals(str(u, "paypwd"))) {
				return Map.of("status", "201", "msg", "支付密码错误");
			}
			if (member == null || take == null || take.signum() <= 0
					|| take.compareTo(BigDecimal.valueOf(num(member, "mymoney"))) > 0) {
				return Map.of("status", "202", "msg", "可提现收益不足");
			}
			add(member, "mymoney", take.negate());
			JsonObject p = new JsonObject();
			p.addProperty("userid", str(u, "_flduserid"));
			p.addProperty("fansname", req.p("username"));
			p.addProperty("moneys", take.negate().toPlainString());
			p.addProperty("paymethod", "提现到" + req.p("bankname") + req.p("banknum"));
			p.addProperty("adddate", now());
			s.table("profits").add(p);
			return Map.of("status", "200", "msg", "提现成功");
		});
	}

	/** The repository's goods for /Orders/MyOrders.ashx's ordertypes 4 (stock), 5 (on sale) and 6 (sold). */
	static Object repository(ShopServer s, ShopServer.Req req) {
		String state = "4".equals(req.p("ordertype")) ? "仓库" : "5".equals(req.p("ordertype")) ? "在售" : "已售";
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject r : s.where("repository", "userid", req.p("userid"))) {
			if (state.equals(str(r, "prostate"))) {
				rows.add(r);
			}
		}
		return ShopServer.page(rows, req.i("pageindex", 1), req.i("pagecount", 10));
	}

	static boolean isRepository(ShopServer.Req req) {
		return "4".equals(req.p("ordertype")) || "5".equals(req.p("ordertype")) || "6".equals(req.p("ordertype"));
	}

	/** A new unpaid recharge order. */
	private static JsonObject recharge(ShopServer s, String userid, String method, String moneys, String shopusername) {
		JsonObject order = new JsonObject();
		order.addProperty("ordernum", "CZ" + s.nextId());
		order.addProperty("userid", userid);
		order.addProperty("paymethod", method);
		order.addProperty("moneys", moneys);
		order.addProperty("shopusername", shopusername);
		order.addProperty("status", "unpaid");
		s.table("recharges").add(order);
		return order;
	}

	/** The bank's pay page for an order: 邢银e付 hands an HTML form, the other banks a page address. */
	private static Object payReply(JsonObject order) {
		String url = BASE + "/Recharge/Pay.aspx";
		if ("邢银e付".equals(str(order, "paymethod"))) {
			return "<html><body onload=\"document.forms[0].submit()\"><form action=\"" + url + "\">"
					+ "<input type=\"hidden\" name=\"ordernum\" value=\"" + str(order, "ordernum") + "\"/></form></body></html>";
		}
		return Map.of("status", 200, "msg", url + "?ordernum=" + str(order, "ordernum"));
	}

	/** For tests only: the bank takes the payment of this recharge order, as if its user had paid on its page. */
	public static boolean bankPays(String ordernum) {
		ShopServer s = ShopServer.get();
		synchronized (s) {
			return paid(s, ordernum, null);
		}
	}

	/** Marks an unpaid order paid (checking the amount when one is given) and credits the balance. */
	private static boolean paid(ShopServer s, String ordernum, String amount) {
		JsonObject order = s.find("recharges", "ordernum", ordernum);
		BigDecimal moneys = order == null ? null : amount(str(order, "moneys"));
		if (order == null || moneys == null || !"unpaid".equals(str(order, "status"))
				|| (amount != null && (amount(amount) == null || amount(amount).compareTo(moneys) != 0))) {
			return false;
		}
		order.addProperty("status", "paid");
		String shop = str(order, "shopusername");
		JsonObject u = s.user(str(order, "userid"));
		if (shop == null || shop.isEmpty()) {
			add(u, "balance", moneys);
			record(s, u, "1", str(order, "paymethod") + "充值", moneys);
		} else {
			add(u, "directbalance", moneys);
			if (!u.has("directaccount")) {
				u.addProperty("directaccount", shop);
			}
			JsonObject r = new JsonObject();
			r.addProperty("userid", str(u, "_flduserid"));
			r.addProperty("adddate", now());
			r.addProperty("moneys", moneys.toPlainString());
			r.addProperty("ordernum", ordernum);
			r.addProperty("paymethod", str(order, "paymethod"));
			s.table("directrecharges").add(r);
		}
		return true;
	}

	private static void record(ShopServer s, JsonObject u, String type, String name, BigDecimal money) {
		JsonObject r = new JsonObject();
		r.addProperty("userid", str(u, "_flduserid"));
		r.addProperty(TYPE, type);
		r.addProperty("name", name);
		r.addProperty("date", now());
		r.addProperty("money", (money.signum() > 0 ? "+" : "") + money.toPlainString());
		r.addProperty("ordernum", "QB" + s.nextId());
		s.table("walletrecords").add(r);
	}

	/** Days signed in a row up to yesterday or today; 0 when the run is broken. */
	private static int streak(JsonObject sign) {
		if (sign == null || str(sign, "lastdate") == null) {
			return 0;
		}
		LocalDate last = LocalDate.parse(str(sign, "lastdate"));
		return last.isBefore(LocalDate.now().minusDays(1)) ? 0 : (int) num(sign, "days");
	}

	private static void add(JsonObject u, String field, BigDecimal delta) {
		u.addProperty(field, BigDecimal.valueOf(num(u, field)).add(delta).setScale(2, java.math.RoundingMode.HALF_UP).toPlainString());
	}

	private static String money(JsonObject u, String field) {
		return u == null ? "" : BigDecimal.valueOf(num(u, field)).setScale(2, java.math.RoundingMode.HALF_UP).toPlainString();
	}

	private static BigDecimal amount(String s) {
		try {
			return new BigDecimal(s.trim());
		} catch (RuntimeException e) {
			return null;
		}
	}

	private static List<JsonObject> newestFirst(List<JsonObject> rows) {
		Collections.reverse(rows);
		return rows;
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
