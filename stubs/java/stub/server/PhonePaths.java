// Part of ShopServer, the backend's stand-in: the paths of the phone module's call-back, conference, account and order servers.
package stub.server;

import java.math.BigDecimal;

import com.google.gson.JsonObject;

/**
 * The phone platform answers {@code <response><ret>CODE</ret><val>VALUE</val></response>}, ret 0 = success.
 * Tables kept here:
 * <ul>
 * <li>{@code phoneaccounts}: {@code regnum} (the phone number), {@code regpwd} (as typed), {@code balance}, {@code acct}.</li>
 * <li>{@code phonecards}: recharge cards {@code cardno}, {@code cardpwd}, {@code money} (face value), {@code used} ("1" once
 * spent), {@code disabled} ("1" = refused); WalletPaths' /Personal/PhoneRecharge.ashx spends the same cards.</li>
 * <li>{@code callbacknumbers}: the platform's call-back numbers {@code _number}, as GetCallBackNumber.ashx lists them.</li>
 * <li>{@code callrequests}: each accepted call-back or conference request: {@code caller}, {@code called}
 * (a conference's numbers joined by ","), {@code kind} (call, conference), {@code time} (ms).</li>
 * </ul>
 */
final class PhonePaths {
	/** A caller's requests closer together than this are refused with ret 5. */
	static final long CALL_INTERVAL = 10000;

	static void register(ShopServer s) {
		s.route("/api/userregister.php", req -> {
			if (!req.has("regnum") || !req.has("regpwd")) {
				return ret("1", null);
			}
			if (s.find("phoneaccounts", "regnum", req.p("regnum")) != null) {
				return ret("2", null);
			}
			JsonObject account = new JsonObject();
			account.addProperty("regnum", req.p("regnum"));
			account.addProperty("regpwd", req.p("regpwd"));
			account.addProperty("balance", "0.00");
			account.addProperty("acct", req.p("acct"));
			s.table("phoneaccounts").add(account);
			return ret("0", null);
		});
		s.route("/api/userlogin.php", req -> ret(signedIn(s, req.p("regnum"), req.p("regpwd")) != null ? "0" : "1", null));
		s.route("/api/editpassword.php", req -> {
			JsonObject account = signedIn(s, req.p("regnum"), req.p("oldpwd"));
			if (account == null || !req.has("newpwd")) {
				return ret("1", null);
			}
			account.addProperty("regpwd", req.p("newpwd"));
			return ret("0", null);
		});
		s.route("/api/queryaccount.php", req -> {
			JsonObject account = s.find("phoneaccounts", "regnum", req.p("regnum"));
			return account == null ? ret("1", null) : ret("0", ShopServer.str(account, "balance"));
		});
		s.route("/api/addaccount.php", req -> {
			JsonObject account = s.find("phoneaccounts", "regnum", req.p("regnum"));
			JsonObject card = s.find("phonecards", "cardno", req.p("cardno"));
			if (account == null) {
				return ret("1", null);
			}
			if (card == null || !ShopServer.str(card, "cardpwd").equals(req.p("addpwd")) || "1".equals(ShopServer.str(card, "used"))
					|| "1".equals(ShopServer.str(card, "disabled"))) {
				return ret("3", null);
			}
			BigDecimal money = new BigDecimal(ShopServer.str(card, "money"));
			if (!req.has("money") || new BigDecimal(req.p("money").trim()).compareTo(money) != 0) {
				return ret("4", null);
			}
			card.addProperty("used", "1");
			account.addProperty("balance", new BigDecimal(ShopServer.str(account, "balance")).add(money).setScale(2).toPlainString());
			return ret("0", ShopServer.str(account, "balance"));
		});
		s.route("/api/subcalltask.php", req -> call(s, req.p("caller"), req.p("called"), "call"));
		s.route("/api/submitconference.php", req -> call(s, req.p("caller"), req.p("callee"), "conference"));
		s.route("/WPhone/GetCallBackNumber.ashx", req -> s.table("callbacknumbers"));
		// The order server of the shop owners' app: the orders still to be shipped, on the first line.
		// the new orders of the shop whose phone is the number the reminder sends as its cookie
		s.route("/interface/GetExistNewOrders", req -> {
			JsonObject shop = s.find("shops", "phone", req.header("Cookie"));
			int count = 0;
			for (JsonObject order : s.where("orders", "prostate", OrderPaths.TOSEND)) {
				boolean ours = false;
				for (com.google.gson.JsonElement detail : order.getAsJsonArray("orderdetails")) {
					ours |= shop != null && ShopServer.str(shop, "_flduserdetailid").equals(ShopServer.str(detail.getAsJsonObject(), "shopid"));
				}
				count += ours ? 1 : 0;
			}
			return String.valueOf(count);
		});
	}

	private static JsonObject signedIn(ShopServer s, String regnum, String regpwd) {
		JsonObject account = s.find("phoneaccounts", "regnum", regnum);
		return account != null && ShopServer.str(account, "regpwd").equals(regpwd) ? account : null;
	}

	/** A call-back (one number) or conference (numbers joined by ",") request from the caller's account. */
	private static String call(ShopServer s, String caller, String called, String kind) {
		JsonObject account = s.find("phoneaccounts", "regnum", caller);
		if (account == null || ShopServer.num(account, "balance") <= 0) {
			return ret("401", null);
		}
		if (called == null || !called.replaceAll("[ -]", "").matches("\\+?[0-9*#]{3,20}(,\\+?[0-9*#]{3,20})*")) {
			return ret("2", null);
		}
		long now = System.currentTimeMillis();
		for (JsonObject request : s.where("callrequests", "caller", caller)) {
			if (now - request.get("time").getAsLong() < CALL_INTERVAL) {
				return ret("5", null);
			}
		}
		JsonObject request = new JsonObject();
		request.addProperty("caller", caller);
		request.addProperty("called", called);
		request.addProperty("kind", kind);
		request.addProperty("time", now);
		s.table("callrequests").add(request);
		return ret("0", null);
	}

	private static String ret(String code, String val) {
		return "<response><ret>" + code + "</ret>" + (val == null ? "" : "<val>" + val + "</val>") + "</response>";
	}
}
