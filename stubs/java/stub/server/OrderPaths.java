// Part of ShopServer, the backend's stand-in: the paths of carts, checkout, orders and direct purchase.
package stub.server;

import static stub.server.ShopServer.result;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

/**
 * Tables: carts (rows as ShoppingPaths' add-to-cart writes them, entity.ShopCart's shape plus userid, proid, shopid;
 * the stock bound _fldNumbers is refreshed from the product's _fldnumlists when read), warehousecarts (likewise,
 * SharedWareHouseCar's shape plus userid and shopid = the shop's _flduserid), orders (id, orderid = the order number,
 * userid, kind normal / zhineng / week (优惠星期天) / month (月月特价) / zhigou (direct purchase), adddate, summoney,
 * deliverymethod, paymethod, orderremark, plusprice, couponuserid, prostate 待付款 / 待发货 / 待收货 / 交易完成 /
 * 订单已取消, address (object addressid/username/userphone/useraddress; for week orders the line
 * "part,...,name(phone)"), orderdetails (pid, shopid, proname, price, procount, color, size, photourl)), settings
 * (name, value: pay switches and the checkout prompt), says (saystype, FldContent) and billing, the payment
 * stand-in's ledger: an order number is paid only once a test's own call billingPays put it there.
 * Money on the users row: balance (balance methods), prepay (云支付), directbalance and directaccount (direct
 * purchase), paypwd (MD5 of the pay password); direct-purchase recharges are rows of directrecharges (userid, adddate,
 * moneys, ordernum, paymethod). Stock is the product's _fldnumlists (warehouse: _fldallcount), sales its _fldnumbers.
 * A used coupon claim (usercoupons) has isuse "1".
 */
public final class OrderPaths {
	static final String TOPAY = "待付款", TOSEND = "待发货", TORECEIVE = "待收货", DONE = "交易完成", CANCELLED = "订单已取消";

	static void register(ShopServer s) {
		// ---- cart tab ----
		s.route("/Products/ShoppingCar.ashx", req -> {
			List<JsonObject> out = new ArrayList<JsonObject>();
			for (JsonObject row : s.where("carts", "userid", req.p("userid"))) {
				JsonObject r = row.deepCopy();
				JsonObject p = s.find("products", "_fldautoid", ShopServer.str(row, "proid"));
				r.addProperty("_fldNumbers", p == null ? "0" : ShopServer.str(p, "_fldnumlists"));
				out.add(r);
			}
			return out;
		});
		s.route("/Products/ShoppingCarDel.ashx", req -> s.table("carts").remove(s.find("carts", "_shoppid", req.p("shopcarid"))) ? "1" : "0");
		s.route("/Products/ShoppingCarUpdate.ashx", req -> {
			JsonObject row = s.find("carts", "_shoppid", req.p("shopcarid"));
			JsonObject p = row == null ? null : s.find("products", "_fldautoid", ShopServer.str(row, "proid"));
			int count = req.i("sumcount", 0);
			if (p == null || count < 1 || count > ShopServer.num(p, "_fldnumlists")) {
				return "0";
			}
			row.addProperty("_quantity", String.valueOf(count));
			return "1";
		});

		// ---- shared-warehouse cart ----
		s.route("/ShopRecharge/ShoppingCarList.ashx", req -> {
			List<JsonObject> out = new ArrayList<JsonObject>();
			for (JsonObject row : s.where("warehousecarts", "userid", req.p("userid"))) {
				JsonObject r = row.deepCopy();
				r.addProperty("_total", money(dec(row, "_fldprice").multiply(dec(row, "_quantity"))));
				out.add(r);
			}
			return out;
		});
		s.route("/ShopRecharge/ShoppingCarDel.ashx", req -> s.table("warehousecarts").remove(s.find("warehousecarts", "_shoppid", req.p("shopcarid"))) ? "1" : "0");
		s.route("/ShopRecharge/ShoppingCarUpdate.ashx", req -> {
			JsonObject row = s.find("warehousecarts", "_shoppid", req.p("shopcarid"));
			int count = req.i("sumcount", 0);
			if (row == null || count < 1 || count > ShopServer.num(row, "_fldallcount")) {
				return "0";
			}
			row.addProperty("_quantity", String.valueOf(count));
			return "1";
		});

		// ---- checkout: switches, coupons, texts ----
		s.route("/Orders/GetOrderPaymethod.ashx", req -> flag(s.user(req.p("userid")), "isphone") + "," + flag(s.user(req.p("userid")), "iskuaizhuan"));
		s.route("/Orders/GetIsPV.ashx", req -> {
			JsonObject u = s.user(req.p("userid"));
			return flag(u, "ispv") + "," + flag(u, "iswater") + "," + flag(u, "isele");
		});
		s.route("/Orders/OffLinePaySwitch.ashx", req -> setting(s, "offline"));
		s.route("/login/GetOnXTEpay.ashx", req -> setting(s, "xtepay"));
		s.route("/Orders/GetOrderTishi.ashx", req -> setting(s, "prompt"));
		s.route("/Personal/GetSays.ashx", req -> s.where("says", "saystype", req.p("saystype")));
		s.route("/Orders/GetOrderCoupons.ashx", req -> {
			List<JsonObject> items = items(s, req);
			List<JsonObject> out = new ArrayList<JsonObject>();
			if (items == null) {
				return out;
			}
			for (JsonObject claim : s.where("usercoupons", "userid", req.p("userid"))) {
				JsonObject c = usable(s, claim, items);
				if (c != null) {
					JsonObject r = new JsonObject();
					r.addProperty("usercouponid", ShopServer.str(claim, "usercouponid"));
					r.addProperty("coupontype", ShopServer.str(c, "_coupontype"));
					r.addProperty("minmoney", ShopServer.str(c, "_minmoney"));
					r.addProperty("moneys", ShopServer.str(c, "_moneys"));
					out.add(r);
				}
			}
			return out;
		});

		// ---- submitting orders ----
		s.route("/Orders/SubOrderNew.ashx", req -> {
			JsonObject user = s.user(req.p("userid"));
			List<JsonObject> items = items(s, req);
			if (user == null) {
				return "";
			}
			if (items == null) {
				return req.has("shopcartids") ? "noshopcar" : "nopro";
			}
			String paymethod = req.p("paymethod", "");
			if (paymethod.equals("直购支付") || paymethod.equals("线下支付") && !"1".equals(setting(s, "offline"))) {
				return "paymethodErr";
			}
			JsonObject order = newOrder(s, req, "normal", address(s, req.p("addressid")));
			BigDecimal sum = BigDecimal.ZERO;
			JsonArray details = new JsonArray();
			for (JsonObject item : items) {
				details.add(item);
				sum = sum.add(dec(item, "price").multiply(dec(item, "procount")));
			}
			JsonObject claim = s.find("usercoupons", "usercouponid", req.p("couponuserid"));
			JsonObject coupon = claim == null || !req.p("userid").equals(ShopServer.str(claim, "userid")) ? null : usable(s, claim, items);
			if (coupon != null) {
				claim.addProperty("isuse", "1");
				sum = sum.subtract(dec(coupon, "_moneys"));
				order.addProperty("couponuserid", ShopServer.str(claim, "usercouponid"));
				order.addProperty("plusprice", ShopServer.str(coupon, "_moneys"));
			}
			if (paymethod.equals("云支付")) {
				if (dec(user, "prepay").compareTo(sum) < 0) {
					return "nomoney";
				}
				user.addProperty("prepay", money(dec(user, "prepay").subtract(sum)));
				order.addProperty("prostate", TOSEND);
			}
			order.addProperty("deliverymethod", req.p("deliverymethod"));
			order.addProperty("summoney", money(sum));
			if (req.has("shopcartids")) {
				for (String id : req.p("shopcartids").split(",")) {
					s.table("carts").remove(s.find("carts", "_shoppid", id));
				}
			}
			return save(s, order, details);
		});
		s.route("/Orders/SubOrderNew1.ashx", req -> {
			JsonObject user = s.user(req.p("userid"));
			JsonObject p = s.find("products", "_fldautoid", req.p("proid"));
			if (user == null) {
				return "usererr";
			}
			if (s.find("shops", "_flduserdetailid", req.p("shopid")) == null) {
				return "noshop";
			}
			if (p == null) {
				return "nopro";
			}
			if (!req.has("paymethod") || !Arrays.asList("股本支付", "分红支付", "手机返款支付", "快赚返款支付").contains(req.p("paymethod"))) {
				return "nopaymethod";
			}
			if (ShopServer.str(p, "_fldactivity_pice") == null) {
				return "noactive";
			}
			for (JsonObject o : s.where("orders", "userid", req.p("userid"))) {
				if ("zhineng".equals(ShopServer.str(o, "kind")) && req.p("proid").equals(ShopServer.str(o.getAsJsonArray("orderdetails").get(0).getAsJsonObject(), "pid"))) {
					return "havejoin";
				}
			}
			if (!req.p("paypwd", "").equals(ShopServer.str(user, "paypwd"))) {
				return "pwdfalse";
			}
			if (ShopServer.num(p, "_fldnumlists") < 1) {
				return "havefinish";
			}
			BigDecimal price = dec(p, "_fldactivity_pice");
			if (dec(user, "balance").compareTo(price) < 0) {
				return "nomoney";
			}
			user.addProperty("balance", money(dec(user, "balance").subtract(price)));
			take(p, 1);
			JsonObject order = newOrder(s, req, "zhineng", address(s, req.p("addressid")));
			order.addProperty("prostate", TOSEND);
			order.addProperty("summoney", money(price));
			save(s, order, one(item(p, req.p("shopid"), price, 1, null, null)));
			return "1";
		});
		s.route("/Discount/SubSundayOrder.ashx", req -> discountOrder(s, req, "1", "week"));
		s.route("/Discount/SubOrder.ashx", req -> discountOrder(s, req, req.p("activetype", "2"), "month"));
		s.route("/ShopRecharge/SubAndPayOrder.ashx", req -> {
			JsonObject p = s.find("warehouse", "_fldid", req.p("pid"));
			if (p == null) {
				return result("201", "商品不存在");
			}
			int count = req.i("procount", 0);
			if (count < 1 || count > ShopServer.num(p, "_fldallcount")) {
				return result("201", "库存不足");
			}
			JsonObject detail = item(p, req.p("shopuserid"), dec(p, "_fldprice"), count, req.p("color"), req.p("size"));
			detail.addProperty("pid", ShopServer.str(p, "_fldid"));
			detail.addProperty("photourl", ShopServer.str(p, "_fldphoto"));
			JsonObject r = payDirect(s, req, one(detail), req.p("remark"));
			if ("200".equals(ShopServer.str(r, "status"))) {
				p.addProperty("_fldallcount", String.valueOf((int) ShopServer.num(p, "_fldallcount") - count));
			}
			return r;
		});
		s.route("/ShopRecharge/PayOrder.ashx", req -> {
			List<JsonObject> rows = new ArrayList<JsonObject>();
			JsonArray details = new JsonArray();
			for (String id : req.p("cids", "").split(",")) {
				JsonObject row = s.find("warehousecarts", "_shoppid", id);
				if (row == null || !req.p("userid", "").equals(ShopServer.str(row, "userid"))) {
					return result("201", "购物车中的商品不存在");
				}
				rows.add(row);
				JsonObject d = new JsonObject();
				d.addProperty("pid", ShopServer.str(row, "_fldid"));
				d.addProperty("shopid", ShopServer.str(row, "shopid"));
				d.addProperty("proname", ShopServer.str(row, "_fldname"));
				d.addProperty("price", ShopServer.str(row, "_fldprice"));
				d.addProperty("procount", ShopServer.str(row, "_quantity"));
				d.addProperty("color", ShopServer.str(row, "_color"));
				d.addProperty("photourl", ShopServer.str(row, "_fldphoto"));
				details.add(d);
			}
			JsonObject r = payDirect(s, req, details, "");
			if ("200".equals(ShopServer.str(r, "status"))) {
				for (JsonObject row : rows) {
					JsonObject w = s.find("warehouse", "_fldid", ShopServer.str(row, "_fldid"));
					if (w != null) {
						w.addProperty("_fldallcount", String.valueOf((int) (ShopServer.num(w, "_fldallcount") - ShopServer.num(row, "_quantity"))));
					}
				}
				s.table("warehousecarts").removeAll(rows);
			}
			return r;
		});

		// ---- order detail, stock, cancel, pay ----
		s.route("/Orders/OrderDetail.ashx", req -> detail(s, req.p("ordernum")));
		// The smart-ranking lists open it by order number or by the order's id.
		s.route("/Orders/OrderDetail1.ashx", req -> s.find("orders", "id", req.p("orderid")) != null
				? s.find("orders", "id", req.p("orderid")) : detail(s, req.p("orderid")));
		s.route("/Discount/SundayOrderDetail.ashx", req -> detail(s, req.p("ordernum")));
		s.route("/Discount/OrderDetail.ashx", req -> detail(s, req.p("ordernum")));
		// "0" cancels an order awaiting payment, "2" (my orders' receipt) finishes one awaiting receipt; "1" when done.
		s.route("/Orders/UpdateState.ashx", req -> {
			JsonObject o = s.find("orders", "id", req.p("orderid"));
			String state = o == null ? null : ShopServer.str(o, "prostate");
			if ("0".equals(req.p("orderstate")) && TOPAY.equals(state)) {
				o.addProperty("prostate", CANCELLED);
			} else if ("2".equals(req.p("orderstate")) && TORECEIVE.equals(state)) {
				o.addProperty("prostate", DONE);
			} else {
				return "0";
			}
			return "1";
		});
		s.route("/Orders/IsProductNumber.ashx", req -> {
			JsonObject o = s.find("orders", "id", req.p("orderid"));
			if (o == null) {
				return "no";
			}
			if (!TOPAY.equals(ShopServer.str(o, "prostate"))) {
				return "orderErr";
			}
			StringBuilder shortOf = new StringBuilder();
			for (JsonElement e : o.getAsJsonArray("orderdetails")) {
				JsonObject d = e.getAsJsonObject();
				JsonObject p = s.find("products", "_fldautoid", ShopServer.str(d, "pid"));
				if (p == null || ShopServer.num(p, "_fldnumlists") < ShopServer.num(d, "procount")) {
					shortOf.append(shortOf.length() == 0 ? "" : ",").append(ShopServer.str(d, "proname"));
				}
			}
			return shortOf.toString();
		});
		// The billing stand-in: answers unpaid ("0") unless a test's own call approved the order (billingPays).
		s.route("/Orders/PayOrder.ashx", req -> {
			JsonObject o = s.find("orders", "id", req.p("orderid"));
			if (o == null || !TOPAY.equals(ShopServer.str(o, "prostate")) || s.find("billing", "orderid", ShopServer.str(o, "orderid")) == null) {
				return "0";
			}
			for (JsonElement e : o.getAsJsonArray("orderdetails")) {
				JsonObject p = s.find("products", "_fldautoid", ShopServer.str(e.getAsJsonObject(), "pid"));
				if (p != null) {
					take(p, (int) ShopServer.num(e.getAsJsonObject(), "procount"));
				}
			}
			o.addProperty("prostate", TOSEND);
			return "1";
		});

		// ---- direct purchase ----
		s.route("/ShopRecharge/Switches.ashx", req -> {
			JsonObject shop = s.find("shops", "_flduserdetailid", req.p("shopid"));
			String zone = shop == null ? "0" : ShopServer.str(shop, "warehouse");
			return zone + "," + setting(s, "recharge") + "," + setting(s, "abc") + "," + setting(s, "unionpay") + ","
					+ setting(s, "wechat") + "," + setting(s, "alipay");
		});
		s.route("/ShopRecharge/MyInfo.ashx", req -> {
			JsonObject u = s.user(req.p("userid"));
			return u == null ? "" : money(dec(u, "directbalance")) + "," + (u.has("directaccount") ? ShopServer.str(u, "directaccount") : "无");
		});
		s.route("/ShopRecharge/MyRecharge.ashx", req -> ShopServer.page(s.where("directrecharges", "userid", req.p("userid")),
				req.i("pageindex", 1), req.i("pagesize", 10)));
	}

	/** The billing stand-in's approval: from now on paying this order number succeeds. Only tests call it. */
	public static void billingPays(String ordernum) {
		JsonObject row = new JsonObject();
		row.addProperty("orderid", ordernum);
		ShopServer.get().table("billing").add(row);
	}

	/** The order's items as detail rows (pid, shopid, proname, price, procount, color, size, photourl), or null when a cart row or product is missing. */
	private static List<JsonObject> items(ShopServer s, ShopServer.Req req) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		if (req.has("shopcartids")) {
			for (String id : req.p("shopcartids").split(",")) {
				JsonObject row = s.find("carts", "_shoppid", id);
				JsonObject p = row == null ? null : s.find("products", "_fldautoid", ShopServer.str(row, "proid"));
				if (p == null || !req.p("userid", "").equals(ShopServer.str(row, "userid"))) {
					return null;
				}
				out.add(item(p, ShopServer.str(row, "shopid"), price(p), (int) ShopServer.num(row, "_quantity"), ShopServer.str(row, "_color"),
						ShopServer.str(row, "_size")));
			}
		} else {
			JsonObject p = s.find("products", "_fldautoid", req.p("proid"));
			if (p == null) {
				return null;
			}
			out.add(item(p, req.p("shopid"), price(p), req.i("procount", 1), req.p("color"), req.p("size")));
		}
		return out;
	}

	private static JsonObject item(JsonObject p, String shopid, BigDecimal price, int count, String color, String size) {
		JsonObject d = new JsonObject();
		d.addProperty("pid", ShopServer.str(p, "_fldautoid"));
		d.addProperty("shopid", shopid);
		d.addProperty("proname", ShopServer.str(p, "_fldname"));
		d.addProperty("price", money(price));
		d.addProperty("procount", String.valueOf(count));
		d.addProperty("color", color);
		d.addProperty("size", size);
		d.addProperty("photourl", ShopServer.str(p, "_fldphotourl"));
		return d;
	}

	/** The price a buyer pays: the active price while the product is in an activity, else the normal one. */
	private static BigDecimal price(JsonObject p) {
		return "true".equals(ShopServer.str(p, "_fldisactivity")) ? dec(p, "_fldactiveprice") : dec(p, "_fldpice");
	}

	/** The coupon of a claim when it is unused and fits the items (all, the shop's or the product's, minimum spend), else null. */
	private static JsonObject usable(ShopServer s, JsonObject claim, List<JsonObject> items) {
		JsonObject c = s.find("coupons", "_id", ShopServer.str(claim, "couponid"));
		if (c == null || "1".equals(ShopServer.str(claim, "isuse"))) {
			return null;
		}
		String type = ShopServer.str(c, "_coupontype");
		BigDecimal spend = BigDecimal.ZERO;
		for (JsonObject d : items) {
			if ("0".equals(type) || "1".equals(type) && ShopServer.str(d, "shopid").equals(ShopServer.str(c, "_shopid"))
					|| "2".equals(type) && ShopServer.str(d, "pid").equals(ShopServer.str(c, "_proid"))) {
				spend = spend.add(dec(d, "price").multiply(dec(d, "procount")));
			}
		}
		return spend.signum() > 0 && spend.compareTo(dec(c, "_minmoney")) >= 0 ? c : null;
	}

	private static JsonObject newOrder(ShopServer s, ShopServer.Req req, String kind, JsonElement address) {
		JsonObject o = new JsonObject();
		Date now = new Date();
		String id = s.nextId();
		o.addProperty("id", id);
		o.addProperty("orderid", new SimpleDateFormat("yyyyMMdd").format(now) + id);
		o.addProperty("userid", req.p("userid"));
		o.addProperty("kind", kind);
		o.addProperty("adddate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now));
		o.addProperty("paymethod", req.p("paymethod"));
		o.addProperty("orderremark", req.p("orderremark", req.p("remark")));
		o.addProperty("prostate", TOPAY);
		o.add("address", address);
		return o;
	}

	/** The delivery address row (of the addresses table) as an order carries it. */
	private static JsonObject address(ShopServer s, String addressid) {
		JsonObject a = s.find("addresses", "_id", addressid);
		JsonObject out = new JsonObject();
		out.addProperty("addressid", addressid);
		if (a != null) {
			out.addProperty("username", ShopServer.str(a, "_username"));
			out.addProperty("userphone", ShopServer.str(a, "_phone"));
			out.addProperty("useraddress", ShopServer.str(a, "_province") + ShopServer.str(a, "_city") + ShopServer.str(a, "_country")
					+ ShopServer.str(a, "_address"));
		}
		return out;
	}

	/** 优惠星期天 (activetype "1") and 月月特价 (activetype "2") orders: the discount price, paid by balance methods only. */
	private static String discountOrder(ShopServer s, ShopServer.Req req, String activetype, String kind) {
		JsonObject p = s.find("products", "_fldautoid", req.p("proid"));
		if (p == null || s.user(req.p("userid")) == null) {
			return "nopro";
		}
		if (!activetype.equals(ShopServer.str(p, "activetype"))) {
			return "noactive";
		}
		int count = req.i("procount", 1);
		if (count < 1 || count > ShopServer.num(p, "_fldnumlists")) {
			return "productover";
		}
		if (!"股本支付".equals(req.p("paymethod")) && !"分红支付".equals(req.p("paymethod"))) {
			return "paymethoderr";
		}
		JsonObject a = s.find("addresses", "_id", req.p("addressid"));
		JsonElement address = address(s, req.p("addressid"));
		if (kind.equals("week")) {
			address = new JsonPrimitive(a == null ? "" : ShopServer.str(a, "_province") + "," + ShopServer.str(a, "_city") + ","
					+ ShopServer.str(a, "_country") + "," + ShopServer.str(a, "_address") + "," + ShopServer.str(a, "_username") + "("
					+ ShopServer.str(a, "_phone") + ")");
		}
		JsonObject order = newOrder(s, req, kind, address);
		order.addProperty("activetype", activetype);
		if (kind.equals("month")) {
			order.addProperty("deliverymethod", "上门自提"); // 月月特价 is only picked up
		}
		BigDecimal price = dec(p, "_saleprice");
		order.addProperty("summoney", money(price.multiply(BigDecimal.valueOf(count))));
		return save(s, order, one(item(p, req.p("shopid"), price, count, null, null)));
	}

	/** Pays a direct-purchase order from the direct-purchase balance after checking the pay password. */
	private static JsonObject payDirect(ShopServer s, ShopServer.Req req, JsonArray details, String remark) {
		JsonObject user = s.user(req.p("userid"));
		if (user == null) {
			return result("201", "用户不存在");
		}
		if (!req.p("paypwd", "").equals(ShopServer.str(user, "paypwd"))) {
			return result("201", "支付密码错误");
		}
		BigDecimal sum = BigDecimal.ZERO;
		for (JsonElement e : details) {
			sum = sum.add(dec(e.getAsJsonObject(), "price").multiply(dec(e.getAsJsonObject(), "procount")));
		}
		if (dec(user, "directbalance").compareTo(sum) < 0) {
			return result("201", "余额不足");
		}
		user.addProperty("directbalance", money(dec(user, "directbalance").subtract(sum)));
		JsonObject order = newOrder(s, req, "zhigou", address(s, req.p("addressid")));
		order.addProperty("iscompany", req.p("iscompany"));
		order.addProperty("orderremark", remark);
		order.addProperty("prostate", TOSEND);
		order.addProperty("summoney", money(sum));
		save(s, order, details);
		return result("200", "支付成功");
	}

	/** Stores the order with its items; answers the order number. */
	private static String save(ShopServer s, JsonObject order, JsonArray details) {
		order.add("orderdetails", details);
		s.table("orders").add(order);
		return ShopServer.str(order, "orderid");
	}

	/** The order (any kind) as its detail screen reads it, or "0" when there is none. */
	private static Object detail(ShopServer s, String ordernum) {
		JsonObject o = s.find("orders", "orderid", ordernum);
		return o == null ? "0" : o;
	}

	/** Sells count pieces: less stock, more sales. */
	private static void take(JsonObject p, int count) {
		p.addProperty("_fldnumlists", (int) ShopServer.num(p, "_fldnumlists") - count);
		p.addProperty("_fldnumbers", String.valueOf((int) ShopServer.num(p, "_fldnumbers") + count));
	}

	private static JsonArray one(JsonObject item) {
		JsonArray a = new JsonArray();
		a.add(item);
		return a;
	}

	private static String flag(JsonObject user, String field) {
		return user != null && "1".equals(ShopServer.str(user, field)) ? "1" : "0";
	}

	/** A value of the settings table (name, value): pay switches and the checkout prompt. */
	private static String setting(ShopServer s, String name) {
		JsonObject row = s.find("settings", "name", name);
		return row == null ? "0" : ShopServer.str(row, "value");
	}

	private static BigDecimal dec(JsonObject row, String field) {
		String v = row == null ? null : ShopServer.str(row, field);
		return v == null || v.trim().isEmpty() ? BigDecimal.ZERO : new BigDecimal(v.trim());
	}

	private static String money(BigDecimal v) {
		return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
	}
}
