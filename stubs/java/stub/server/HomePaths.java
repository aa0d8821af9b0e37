// Part of ShopServer, the backend's stand-in: the paths of Home tab, categories, notices and web pages.
package stub.server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import com.google.gson.JsonObject;

/**
 * Tables: notices (Notice rows plus type, "1" shop / "3" phone, and area, "" = everywhere or a province, city or district
 * name), banners (Banner rows plus bannertype and photo, an image name; _pathurl is a path on this server or ""),
 * producttypes (ProductType rows), webgoods (kind "deposer": proid, total, joined, winner; kind "auction": proid, point).
 * Reads products (home = the home lists a product is on, "1" hot, "2" discount), shops, coupons and usercoupons.
 */
final class HomePaths {
	private static final int NEARBY = 6;

	static void register(ShopServer s) {
		// Notices of one type for the caller's area: citys = "province|city|district" (parts may be "null").
		s.route("/Home/GetAnnouncement.ashx", req -> {
			List<String> area = Arrays.asList(req.p("citys", "").split("\\|"));
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (JsonObject n : s.where("notices", "type", req.p("type", "1"))) {
				String a = ShopServer.str(n, "area");
				if (a.isEmpty() || area.contains(a)) {
					rows.add(n);
				}
			}
			return rows;
		});

		s.route("/Home/GetBanner.ashx", req -> {
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (JsonObject b : s.where("banners", "bannertype", req.p("bannertype"))) {
				JsonObject banner = b.deepCopy();
				banner.addProperty("_photourl", ShopServer.img(ShopServer.str(b, "photo")));
				String path = ShopServer.str(b, "_pathurl");
				banner.addProperty("_pathurl", path.isEmpty() ? "" : ShopServer.BASE + path);
				rows.add(banner);
			}
			return rows;
		});

		// typeid 1 hot and 2 discount products (the home lists), 3 the products of the nearest shops, 5 the nearest shops.
		s.route("/Home/GetProducts.ashx", req -> {
			String typeid = req.p("typeid", "");
			List<JsonObject> rows = new ArrayList<JsonObject>();
			if (typeid.equals("1") || typeid.equals("2")) {
				for (JsonObject p : s.table("products")) {
					if (Arrays.asList(ShopServer.str(p, "home").split(",")).contains(typeid)) {
						rows.add(p);
					}
				}
				return rows;
			}
			List<JsonObject> shops = new ArrayList<JsonObject>(s.table("shops"));
			double lng = Double.parseDouble(req.p("lng", "0"));
			double lat = Double.parseDouble(req.p("lat", "0"));
			shops.sort(Comparator.comparingDouble(
					shop -> Math.hypot(ShopServer.num(shop, "lng") - lng, ShopServer.num(shop, "lat") - lat)));
			if (typeid.equals("5")) {
				return ShopServer.page(shops, 1, NEARBY);
			}
			if (typeid.equals("3")) {
				for (JsonObject shop : shops) {
					rows.addAll(s.where("products", "_flduserdetailid", ShopServer.str(shop, "_flduserdetailid")));
				}
				return ShopServer.page(rows, 1, NEARBY);
			}
			return rows;
		});

		// "1,<shopId>" for the first shop coupon still left that the user hasn't claimed, else "0,".
		s.route("/Coupons/CouponSwitch.ashx", req -> {
			for (JsonObject c : s.table("coupons")) {
				if ("1".equals(ShopServer.str(c, "_coupontype")) && ShopServer.num(c, "_sumcount") > 0
						&& !claimed(s, req.p("userid", ""), ShopServer.str(c, "_id"))) {
					return "1," + ShopServer.str(c, "_shopid");
				}
			}
			return "0,";
		});

		s.route("/Products/ProductType.ashx", req -> {
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (JsonObject t : s.table("producttypes")) {
				JsonObject type = t.deepCopy();
				type.addProperty("_fldphoeourl", ShopServer.img("type" + ShopServer.str(t, "_fldautoid")));
				rows.add(type);
			}
			return rows;
		});

		// The web pages of 一元夺宝 (rounds still open), 夺宝记录 (rounds drawn) and 积分商城.
		s.route("/Web/Deposer.aspx", req -> page(s, "一元夺宝", "deposer", false));
		s.route("/Web/DeposerRecord.aspx", req -> page(s, "夺宝记录", "deposer", true));
		s.route("/Web/Auction.aspx", req -> page(s, "积分商城", "auction", false));
	}

	private static boolean claimed(ShopServer s, String userid, String couponid) {
		for (JsonObject u : s.where("usercoupons", "userid", userid)) {
			if (couponid.equals(ShopServer.str(u, "couponid"))) {
				return true;
			}
		}
		return false;
	}

	private static String page(ShopServer s, String title, String kind, boolean drawn) {
		StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>"
				+ title + "</h3><ul>");
		for (JsonObject g : s.where("webgoods", "kind", kind)) {
			JsonObject p = s.find("products", "_fldautoid", ShopServer.str(g, "proid"));
			if (p == null || kind.equals("deposer") && drawn != ShopServer.num(g, "joined") >= ShopServer.num(g, "total")) {
				continue;
			}
			html.append("<li><img src=\"").append(ShopServer.str(p, "_fldphotourl")).append("\" width=\"64\"> ")
					.append(ShopServer.str(p, "_fldname")).append(" ");
			if (kind.equals("auction")) {
				html.append(ShopServer.str(g, "point")).append(" 积分");
			} else if (drawn) {
				html.append("中奖者 ").append(ShopServer.str(g, "winner"));
			} else {
				html.append("1元 已参与 ").append(ShopServer.str(g, "joined")).append("/").append(ShopServer.str(g, "total"));
			}
			html.append("</li>");
		}
		return html.append("</ul></body></html>").toString();
	}
}
