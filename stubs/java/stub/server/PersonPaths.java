// Part of ShopServer, the backend's stand-in: the paths of the Me tab and its lists.
package stub.server;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * What these paths read from the shared tables (shaped by OrderPaths and ShoppingPaths):
 * - users: a PersonInfo key stored on the row wins (balance, signmoney, salary, issuper, ...); else it is
 *   derived (username from _fldusername, userphoto from _fldphotourl, ...). Fans are users whose
 *   _fldparentid is the user's _flduserid.
 * - orders by kind: normal (my orders), zhineng (smart-device orders), week and month (discount orders;
 *   week ones are also the Sunday orders), zhigou (recharge orders); the name shown is that of the items.
 * - favorites (type "product"/"shop"), usercoupons joined with coupons (unused unless isuse is "1").
 * Own tables: points (userid, name, date, integral, ordernum), jinli (userid, adddate, fanscount, imei1,
 * imei2, mymoney, upusername), shopapplies and uploads (name, data: the bytes in Base64, served at /img/NAME.png).
 */
final class PersonPaths {
	private static final String PAY = "待付款", SEND = "待发货", RECEIVE = "待收货", DONE = "交易完成", CANCELLED = "订单已取消";

	static void register(ShopServer s) {
		s.route("/Personal/PersonalIndex.ashx", req -> {
			JsonObject user = s.user(req.p("userid"));
			return user == null ? "0" : person(s, user);
		});
		s.route("/Personal/GetIsSign.ashx", req -> {
			JsonObject user = s.user(req.p("userid"));
			return user == null || "1".equals(ShopServer.str(user, "nosign")) ? "0" : "1";
		});
		s.route("/Orders/GetOrderCount.ashx", req -> {
			List<JsonObject> orders = orders(s, req.p("userid"), "normal");
			return count(orders, PAY) + "," + count(orders, RECEIVE) + "," + count(orders, DONE);
		});
		s.route("/JinLiSuggest/GetUserInfo.ashx", req -> {
			JsonObject info = new JsonObject();
			JsonObject row = s.find("jinli", "userid", req.p("userid"));
			if (row == null) {
				info.addProperty("status", "202");
				info.addProperty("msg", "未加入");
				return info;
			}
			JsonObject data = row.deepCopy();
			data.addProperty("username", ShopServer.str(s.user(req.p("userid")), "_fldusername"));
			info.addProperty("status", "200");
			info.addProperty("msg", "");
			info.add("data", ShopServer.GSON.toJsonTree(Collections.singletonList(data)));
			return info;
		});

		// orders: lists by tab and page, and their state changes
		s.route("/Orders/MyOrders.ashx", req -> WalletPaths.isRepository(req) ? WalletPaths.repository(s, req) : infos(req, byState(orders(s, req.p("userid"), "normal"),
				req.p("ordertype", "0"), "1", PAY, "2", RECEIVE, "3", DONE)));
		s.route("/Orders/MyOrders1.ashx", req -> infos(req, byState(orders(s, req.p("userid"), "zhineng"),
				req.p("ordertype", "0"), "1", PAY, "2", RECEIVE, "3", DONE)));
		s.route("/Discount/MyOrderList.ashx", req -> infos(req, byState(orders(s, req.p("userid"),
				req.p("ordertype", "0").equals("1") ? "week" : req.p("ordertype", "0").equals("2") ? "month" : "week,month"),
				req.p("orderstate", "-1"), "1", PAY, "3", RECEIVE, "4", SEND, "2", DONE, "0", CANCELLED)));
		s.route("/Discount/SundayMyOrderList.ashx", req -> infos(req, byState(orders(s, req.p("userid"), "week"),
				req.p("orderstate", "-1"), "1", PAY, "4", RECEIVE, "2", DONE, "0", CANCELLED, "3", SEND)));
		// the lists confirm the receipt of discount and Sunday orders with "1" (OrderPaths' updateState knows only "2")
		s.route("/Orders/UpdateState1.ashx", req -> change(s.find("orders", "id", req.p("orderid")), req.p("orderstate"), "2"));
		s.route("/Discount/UpdateOrderState.ashx", req -> change(s.find("orders", "id", req.p("orderid")), req.p("orderstate"), "1"));
		s.route("/Discount/SundayUpdateOrderState.ashx", req -> change(s.find("orders", "id", req.p("orderid")), req.p("orderstate"), "1"));
		s.route("/ShopRecharge/GetOrderList.ashx", req -> {
			List<JsonObject> out = new ArrayList<JsonObject>();
			for (JsonObject o : page(req, "pagesize", orders(s, req.p("userid"), "zhigou"))) {
				JsonObject item = o.getAsJsonArray("orderdetails").get(0).getAsJsonObject();
				JsonObject to = o.getAsJsonObject("address");
				JsonObject a = s.find("addresses", "_id", ShopServer.str(to, "addressid"));
				JsonObject shop = s.find("shops", "_flduserid", ShopServer.str(item, "shopid"));
				JsonObject d = new JsonObject();
				d.addProperty("_fldproname", names(o));
				d.addProperty("_fldstate", ShopServer.str(o, "prostate"));
				d.addProperty("_fldordernum", ShopServer.str(o, "orderid"));
				d.addProperty("_fldadddate", ShopServer.str(o, "adddate"));
				d.addProperty("_fldsummoney", ShopServer.str(o, "summoney"));
				d.addProperty("_fldaddressusername", ShopServer.str(to, "username"));
				d.addProperty("_fldaddressuserphone", ShopServer.str(to, "userphone"));
				for (String k : new String[] { "province", "city", "country", "address" }) {
					d.addProperty("_fld" + k, a == null ? "" : ShopServer.str(a, "_" + k));
				}
				d.addProperty("_fldiscompany", ShopServer.str(o, "iscompany"));
				d.addProperty("_fldshopname", shop == null ? "" : ShopServer.str(shop, "_flddianname"));
				d.addProperty("_fldcolor", ShopServer.str(item, "color"));
				d.addProperty("_fldcount", ShopServer.str(item, "procount"));
				d.addProperty("_fldsize", ShopServer.str(item, "size"));
				out.add(d);
			}
			return out;
		});
		s.route("/ShopRecharge/UpdateState.ashx", req -> {
			JsonObject o = s.find("orders", "orderid", req.p("ordernum"));
			return o == null ? "0" : change(o, "2", "2");
		});

		// coupons and points
		s.route("/Coupons/GetCoupons.ashx", req -> {
			return page(req, "pagecount", coupons(s, req.p("userid"), req.p("usestate", "0")));
		});
		s.route("/Personal/IntegralHistory.ashx", req -> page(req, "pagecount", newest(s.where("points", "userid", req.p("uid")))));

		// favourites
		s.route("/Products/CollectionGet.ashx", req -> {
			List<JsonObject> out = new ArrayList<JsonObject>();
			for (JsonObject f : favorites(s, req.p("userid"), req.p("typeid"))) {
				JsonObject r = new JsonObject();
				r.addProperty("_collectionid", ShopServer.str(f, "id"));
				JsonObject shop = s.find("shops", "_flduserdetailid", ShopServer.str(f, "shopid"));
				r.addProperty("_usershopid", ShopServer.str(f, "shopid"));
				if ("2".equals(req.p("typeid"))) {
					JsonObject p = s.find("products", "_fldautoid", ShopServer.str(f, "proid"));
					r.addProperty("_spid", ShopServer.str(f, "proid"));
					if (p != null) {
						r.addProperty("productimg", ShopServer.str(p, "_fldphotourl"));
						r.addProperty("productname", ShopServer.str(p, "_fldname"));
						r.addProperty("price", ShopServer.str(p, "true".equals(ShopServer.str(p, "_fldisactivity")) ? "_fldactiveprice" : "_fldpice"));
					}
				} else if (shop != null) {
					r.addProperty("_userid", ShopServer.str(shop, "_flduserid"));
					r.addProperty("shoplogo", ShopServer.str(shop, "_fldphotourl"));
					r.addProperty("shopname", ShopServer.str(shop, "_flddianname"));
					r.addProperty("shopaddress", ShopServer.str(shop, "_flddianweizhi"));
				}
				out.add(r);
			}
			return page(req, "pagecount", out);
		});
		s.route("/Products/CollectionDel.ashx", req -> s.table("favorites").remove(s.find("favorites", "id", req.p("CollectionId"))) ? "1" : "0");

		// self-media and fans
		s.route("/SelfMedia/MediaIndex.ashx", req -> {
			JsonObject user = s.user(req.p("userid"));
			if (user == null) {
				return "";
			}
			JsonObject m = new JsonObject();
			m.addProperty("usernick", field(user, "username", "_fldusername"));
			m.addProperty("userphone", field(user, "userphone", "_fldusername"));
			m.addProperty("usersalary", field(user, "salary", null));
			m.addProperty("fanscount", String.valueOf(fans(s, ShopServer.str(user, "_flduserid")).size()));
			m.addProperty("qrcodeimg", ShopServer.img("qrcode" + ShopServer.str(user, "_flduserid")));
			m.addProperty("userphoto", field(user, "userphoto", "_fldphotourl"));
			return m;
		});
		s.route("/SelfMedia/MyFans.ashx", req -> {
			List<JsonObject> out = new ArrayList<JsonObject>();
			for (JsonObject fan : newest(fans(s, req.p("uid")))) {
				String name = field(fan, "username", "_fldusername");
				if (!req.has("uname") || name.toLowerCase(Locale.ROOT).contains(req.p("uname").toLowerCase(Locale.ROOT))) {
					JsonObject f = new JsonObject();
					f.addProperty("face", field(fan, "userphoto", "_fldphotourl"));
					f.addProperty("name", name);
					f.addProperty("phone", field(fan, "userphone", "_fldusername"));
					f.addProperty("fancount", String.valueOf(fans(s, ShopServer.str(fan, "_flduserid")).size()));
					out.add(f);
				}
			}
			return page(req, "pagecount", out);
		});

		// the open-shop application and its photos
		s.route("/Personal/SaveImg.ashx", req -> {
			byte[] file = req.file("flie");
			if (!"addImg".equals(req.p("action")) || file == null || file.length == 0) {
				return "";
			}
			String name = "upload" + s.nextId();
			JsonObject up = new JsonObject();
			up.addProperty("name", name);
			up.addProperty("data", Base64.getEncoder().encodeToString(file));
			s.table("uploads").add(up);
			return ShopServer.img(name);
		});
		s.route("/Personal/OpenShop.ashx", req -> {
			for (String k : new String[] { "DianName", "UserName", "IDNumber", "Papers", "address" }) {
				if (!req.has(k)) {
					return "fail";
				}
			}
			JsonObject apply = new JsonObject();
			for (String k : new String[] { "userid", "DianName", "UserName", "IDNumber", "logo", "Papers", "Province", "City",
					"Country", "address", "lng", "lat" }) {
				apply.addProperty(k, req.p(k));
			}
			s.table("shopapplies").add(apply);
			return "ok";
		});
	}

	/** The profile as PersonInfo reads it: the row's own value of a key, else one derived from the state. */
	private static JsonObject person(ShopServer s, JsonObject user) {
		String id = ShopServer.str(user, "_flduserid");
		double coupons = 0;
		for (JsonObject c : coupons(s, id, "0")) {
			coupons += ShopServer.num(c, "_moneys");
		}
		double point = 0;
		for (JsonObject p : s.where("points", "userid", id)) {
			point += ShopServer.num(p, "integral");
		}
		JsonObject p = new JsonObject();
		p.addProperty("username", field(user, "username", "_fldusername"));
		p.addProperty("userphoto", field(user, "userphoto", "_fldphotourl"));
		p.addProperty("userphone", field(user, "userphone", "_fldusername"));
		p.addProperty("province", field(user, "province", "_province"));
		p.addProperty("city", field(user, "city", "_city"));
		p.addProperty("country", field(user, "country", "_country"));
		p.addProperty("issuper", or(field(user, "issuper", "_fldissuper"), "0"));
		p.addProperty("collectionprocount", String.valueOf(favorites(s, id, "2").size()));
		p.addProperty("collectionshopcount", String.valueOf(favorites(s, id, "1").size()));
		p.addProperty("coupons", or(field(user, "coupons", null), String.format(Locale.ROOT, "%.2f", coupons)));
		p.addProperty("point", or(field(user, "point", null), String.valueOf((long) point)));
		for (String k : new String[] { "truename", "jobs", "isphone", "ispv", "iswater", "isele" }) {
			p.addProperty(k, field(user, k, null));
		}
		for (String k : new String[] { "balance", "signmoney", "salary", "monthmoney", "canbackmoney", "pvmoney", "watermoney",
				"electricmoney" }) {
			p.addProperty(k, or(field(user, k, null), "0.00"));
		}
		return p;
	}

	/** The row's value of key, else of fallback, else "". */
	private static String field(JsonObject row, String key, String fallback) {
		String v = ShopServer.str(row, key);
		if ((v == null || v.isEmpty()) && fallback != null) {
			v = ShopServer.str(row, fallback);
		}
		return v == null ? "" : v;
	}

	private static String or(String v, String def) {
		return v.isEmpty() ? def : v;
	}

	private static List<JsonObject> newest(List<JsonObject> rows) {
		Collections.reverse(rows);
		return rows;
	}

	/** The user's orders of the kinds (comma-separated), newest first. */
	private static List<JsonObject> orders(ShopServer s, String userid, String kinds) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject o : s.where("orders", "userid", userid)) {
			if (("," + kinds + ",").contains("," + ShopServer.str(o, "kind") + ",")) {
				out.add(o);
			}
		}
		return newest(out);
	}

	/** A page of orders as MyOrderInfo reads them. */
	private static List<JsonObject> infos(ShopServer.Req req, List<JsonObject> orders) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject o : page(req, "pagecount", orders)) {
			JsonObject r = new JsonObject();
			for (String k : new String[] { "id", "orderid", "prostate", "adddate", "summoney" }) {
				r.addProperty(k, ShopServer.str(o, k));
			}
			r.addProperty("proname", names(o));
			out.add(r);
		}
		return out;
	}

	/** The names of an order's items. */
	private static String names(JsonObject order) {
		StringBuilder sb = new StringBuilder();
		for (JsonElement e : order.getAsJsonArray("orderdetails")) {
			sb.append(sb.length() == 0 ? "" : ",").append(ShopServer.str(e.getAsJsonObject(), "proname"));
		}
		return sb.toString();
	}

	private static int count(List<JsonObject> orders, String state) {
		int n = 0;
		for (JsonObject o : orders) {
			n += state.equals(ShopServer.str(o, "prostate")) ? 1 : 0;
		}
		return n;
	}

	/** The orders in the state that a tab's code names (codeAndState: code, state, code, state, ...); other codes keep all. */
	private static List<JsonObject> byState(List<JsonObject> orders, String code, String... codeAndState) {
		for (int i = 0; i < codeAndState.length; i += 2) {
			if (codeAndState[i].equals(code)) {
				List<JsonObject> out = new ArrayList<JsonObject>();
				for (JsonObject o : orders) {
					if (codeAndState[i + 1].equals(ShopServer.str(o, "prostate"))) {
						out.add(o);
					}
				}
				return out;
			}
		}
		return orders;
	}

	/** "0" cancels an order awaiting payment, receiveCode confirms the receipt of one awaiting it: "1", or "0" when it can't. */
	private static String change(JsonObject order, String state, String receiveCode) {
		String now = order == null ? null : ShopServer.str(order, "prostate");
		if ("0".equals(state) && PAY.equals(now)) {
			order.addProperty("prostate", CANCELLED);
		} else if (receiveCode.equals(state) && RECEIVE.equals(now)) {
			order.addProperty("prostate", DONE);
		} else {
			return "0";
		}
		return "1";
	}

	/** The page the request asks for; without a page index, every row. */
	private static List<JsonObject> page(ShopServer.Req req, String sizeParam, List<JsonObject> rows) {
		return req.has("pageindex") ? ShopServer.page(rows, req.i("pageindex", 1), req.i(sizeParam, 10)) : rows;
	}

	private static List<JsonObject> favorites(ShopServer s, String userid, String typeid) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		String type = "2".equals(typeid) ? "product" : "1".equals(typeid) ? "shop" : null;
		for (JsonObject f : s.where("favorites", "userid", userid)) {
			if (type != null && type.equals(ShopServer.str(f, "type"))) {
				out.add(f);
			}
		}
		return newest(out);
	}

	/** The user's claimed coupons in a use state, as the coupon rows they name. */
	private static List<JsonObject> coupons(ShopServer s, String userid, String usestate) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject c : s.where("usercoupons", "userid", userid)) {
			JsonObject coupon = s.find("coupons", "_id", ShopServer.str(c, "couponid"));
			boolean used = "1".equals(ShopServer.str(c, "isuse"));
			if (coupon != null && usestate.equals(used ? "1" : "0")) {
				out.add(coupon);
			}
		}
		return newest(out);
	}

	private static List<JsonObject> fans(ShopServer s, String userid) {
		return s.where("users", "_fldparentid", userid);
	}
}
