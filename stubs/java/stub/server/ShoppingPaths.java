// Part of ShopServer, the backend's stand-in: the paths of product lists, product detail, shops, coupons, nearby shops and campaigns.
package stub.server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * Tables: products and shops (seeded, shared), warehouse (shared-warehouse products), favorites (userid, type
 * "product"/"shop", proid, shopid), coupons (ShopCoupon rows, _sumcount = how many are left), usercoupons (usercouponid,
 * userid, couponid, isuse), campaigns (Active rows), meetingprofits (MyQuan rows with username and meetingid). Cart rows
 * are written to carts (ShopCart shape plus userid, proid, shopid) and warehousecarts (SharedWareHouseCar shape plus
 * userid, shopid).
 */
final class ShoppingPaths {
	private static final String ALL_PROVINCES = "全部省份";

	static void register(ShopServer s) {
		s.route("/Products/ProductIndex.ashx", req -> {
			List<JsonObject> rows = new ArrayList<JsonObject>();
			String province = req.p("province", ALL_PROVINCES);
			for (JsonObject p : s.table("products")) {
				JsonObject shop = shopOf(s, p);
				String sp = ShopServer.str(shop, "province");
				if (!ALL_PROVINCES.equals(province) && (sp == null || !(sp.contains(province) || province.contains(sp)))) {
					continue;
				}
				if (req.has("typename") && !req.p("typename").equals(ShopServer.str(p, "_fldtypename"))) {
					continue;
				}
				if (req.has("proname") && !nameHas(p, req.p("proname"))) {
					continue;
				}
				rows.add(p);
			}
			if ("2".equals(req.p("ordertype"))) {
				rows.sort(bySales());
			}
			return products(s, ShopServer.page(rows, req.i("pageindex", 1), req.i("pagecount", 10)), req);
		});

		s.route("/Products/ProductDetail.ashx", req -> {
			JsonObject p = null;
			if (req.has("adminproductid")) {
				p = s.find("products", "_adminprouctsid", req.p("adminproductid"));
			} else if (req.has("proid")) {
				p = s.find("products", "_fldautoid", req.p("proid"));
				if (p != null && !req.p("shopdetailid", "").equals(ShopServer.str(p, "_flduserdetailid"))) {
					p = null;
				}
			} else if (req.has("productid")) {
				p = s.find("products", "_fldautoid", req.p("productid"));
			}
			JsonArray out = new JsonArray();
			if (p != null) {
				out.add(detail(s, p));
			}
			return out;
		});

		s.route("/Discount/OneProduct.ashx", req -> {
			JsonObject p = s.find("products", "_fldautoid", req.p("pid"));
			JsonArray out = new JsonArray();
			if (p != null && p.has("activetype")) {
				JsonObject d = detail(s, p);
				d.addProperty("_proname", ShopServer.str(p, "_fldname"));
				d.addProperty("_img", ShopServer.str(p, "_fldphotourl"));
				d.addProperty("_imgs", ShopServer.str(p, "_fldbackup2"));
				d.addProperty("_contents", ShopServer.str(p, "_fldcontent"));
				out.add(d);
			}
			return out;
		});

		// A product (proid, shopid, userid) or a shop (sid, uid): "1" saved, "0" saved already.
		s.route("/Products/Collection.ashx", req -> {
			boolean product = req.has("proid");
			String userid = product ? req.p("userid") : req.p("uid");
			String shopid = product ? req.p("shopid") : req.p("sid");
			if (s.user(userid) == null || s.find("shops", "_flduserdetailid", shopid) == null
					|| product && s.find("products", "_fldautoid", req.p("proid")) == null) {
				return "";
			}
			for (JsonObject f : s.where("favorites", "userid", userid)) {
				if (shopid.equals(ShopServer.str(f, "shopid")) && (product ? req.p("proid").equals(ShopServer.str(f, "proid"))
						: "shop".equals(ShopServer.str(f, "type")))) {
					return "0";
				}
			}
			JsonObject f = new JsonObject();
			f.addProperty("id", s.nextId());
			f.addProperty("userid", userid);
			f.addProperty("type", product ? "product" : "shop");
			if (product) {
				f.addProperty("proid", req.p("proid"));
			}
			f.addProperty("shopid", shopid);
			s.table("favorites").add(f);
			return "1";
		});

		// Adds to the user's cart; the same product, colour and size add up, never beyond the stock.
		s.route("/Products/AddShoppingCar.ashx", req -> {
			JsonObject p = s.find("products", "_fldautoid", req.p("proid"));
			int count = req.i("count", 0);
			if (s.user(req.p("userid")) == null || p == null || count < 1
					|| !req.p("shopid", "").equals(ShopServer.str(p, "_flduserdetailid"))) {
				return "0";
			}
			String color = req.p("color", "");
			String size = req.p("size", "");
			JsonObject row = null;
			for (JsonObject c : s.where("carts", "userid", req.p("userid"))) {
				if (req.p("proid").equals(ShopServer.str(c, "proid")) && color.equals(ShopServer.str(c, "_color"))
						&& size.equals(ShopServer.str(c, "_size"))) {
					row = c;
				}
			}
			int total = count + (row == null ? 0 : (int) ShopServer.num(row, "_quantity"));
			if (total > ShopServer.num(p, "_fldnumlists")) {
				return "0";
			}
			if (row == null) {
				boolean active = "true".equals(ShopServer.str(p, "_fldisactivity"));
				row = new JsonObject();
				row.addProperty("_shoppid", s.nextId());
				row.addProperty("userid", req.p("userid"));
				row.addProperty("proid", req.p("proid"));
				row.addProperty("shopid", req.p("shopid"));
				row.addProperty("_fldname", ShopServer.str(p, "_fldname"));
				row.addProperty("_fldpice", ShopServer.str(p, "_fldpice"));
				row.addProperty("_fldactiveprice", ShopServer.str(p, "_fldactiveprice"));
				row.addProperty("_fldisactivity", active);
				row.addProperty("price", ShopServer.str(p, active ? "_fldactiveprice" : "_fldpice"));
				row.addProperty("_color", color);
				row.addProperty("_size", size);
				row.addProperty("_fldphotourl", ShopServer.str(p, "_fldphotourl"));
				row.addProperty("_fldNumbers", ShopServer.str(p, "_fldnumlists"));
				s.table("carts").add(row);
			}
			row.addProperty("_quantity", String.valueOf(total));
			return "1";
		});

		// The shared-warehouse cart: proid is the warehouse product's _fldid, shopid the shop's _flduserid.
		s.route("/ShopRecharge/AddShopingCar.ashx", req -> {
			JsonObject w = s.find("warehouse", "_fldid", req.p("proid"));
			int count = req.i("count", 0);
			if (s.user(req.p("userid")) == null || w == null || count < 1
					|| s.find("shops", "_flduserid", req.p("shopid")) == null) {
				return "0";
			}
			JsonObject row = null;
			for (JsonObject c : s.where("warehousecarts", "userid", req.p("userid"))) {
				if (req.p("proid").equals(ShopServer.str(c, "_fldid")) && req.p("shopid").equals(ShopServer.str(c, "shopid"))
						&& req.p("color", "").equals(ShopServer.str(c, "_color"))) {
					row = c;
				}
			}
			int total = count + (row == null ? 0 : (int) ShopServer.num(row, "_quantity"));
			if (total > ShopServer.num(w, "_fldallcount")) {
				return "0";
			}
			if (row == null) {
				row = new JsonObject();
				row.addProperty("_shoppid", s.nextId());
				row.addProperty("userid", req.p("userid"));
				row.addProperty("shopid", req.p("shopid"));
				for (String f : new String[] { "_fldid", "_fldname", "_fldphoto", "_fldprice", "_fldallcount", "_fldonepersoncount" }) {
					row.addProperty(f, ShopServer.str(w, f));
				}
				row.addProperty("_color", req.p("color", ""));
				s.table("warehousecarts").add(row);
			}
			row.addProperty("_quantity", String.valueOf(total));
			row.addProperty("_total", money(total * ShopServer.num(w, "_fldprice")));
			return "1";
		});

		// types "2": all, in order (typeid narrows to one of the shop's categories); "3": the best sellers first.
		s.route("/Shops/GetShopProduct.ashx", req -> {
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (JsonObject p : s.where("products", "_flduserdetailid", req.p("sid"))) {
				if (req.has("typeid") && !req.p("typeid").equals(ShopServer.str(p, "shoptypeid"))
						|| req.has("proname") && !nameHas(p, req.p("proname"))) {
					continue;
				}
				rows.add(p);
			}
			if ("3".equals(req.p("types"))) {
				rows.sort(bySales());
			}
			return products(s, ShopServer.page(rows, req.i("pageindex", 1), req.i("pagecount", 10)), req);
		});

		// 智能大比拼: the shop's products that carry an activity price.
		s.route("/Shops/GetShopProduct1.ashx", req -> {
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (JsonObject p : s.where("products", "_flduserdetailid", req.p("sid"))) {
				if (ShopServer.str(p, "_fldactivity_pice") != null) {
					rows.add(p);
				}
			}
			return rows;
		});

		s.route("/Shops/GetProductType.ashx", req -> {
			JsonObject shop = s.find("shops", "_flduserdetailid", req.p("sid"));
			return shop == null || !shop.has("types") ? new JsonArray() : shop.get("types");
		});

		// "智能大比拼,-,月月特价,折上折,优惠星期天", each "1" open or "0" closed.
		s.route("/Discount/Switchcontrol.ashx", req -> {
			JsonObject shop = s.find("shops", "_flduserdetailid", req.p("shopid"));
			return shop == null ? "0,0,0,0,0" : ShopServer.str(shop, "switches");
		});

		// "0" no shop shared warehouse, "1" one with the search-type choice, other: shown, search in products.
		// /ShopRecharge/Switches.ashx (the shop's warehouse zone first) is served by OrderPaths.

		// activetype "1" 优惠星期天, "2" 月月特价.
		s.route("/Discount/ProductList.ashx", req -> {
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (JsonObject p : s.where("products", "activetype", req.p("activetype", "1"))) {
				JsonObject d = new JsonObject();
				d.addProperty("_id", ShopServer.str(p, "_fldautoid"));
				d.addProperty("_proname", ShopServer.str(p, "_fldname"));
				d.addProperty("_img", ShopServer.str(p, "_fldphotourl"));
				d.addProperty("_imgs", ShopServer.str(p, "_fldbackup2"));
				d.addProperty("_saleprice", ShopServer.str(p, "_saleprice"));
				d.addProperty("_supervipprice", ShopServer.str(p, "_supervipprice"));
				rows.add(d);
			}
			return ShopServer.page(rows, req.i("pageindex", 1), req.i("pagecount", 10));
		});

		// usertype "0": the company's shared warehouse; "1": the warehouse of the shop whose _flduserid is shopuserid.
		s.route("/ShopRecharge/GetProducts.ashx", req -> {
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (JsonObject w : s.where("warehouse", "usertype", req.p("usertype"))) {
				if ("1".equals(req.p("usertype")) && !req.p("shopuserid", "").equals(ShopServer.str(w, "shopuserid"))
						|| req.has("proname") && !ShopServer.str(w, "_fldname").contains(req.p("proname").trim())) {
					continue;
				}
				rows.add(w);
			}
			return ShopServer.page(rows, req.i("pageindex", 1), req.i("pagesize", 10));
		});

		// The shop's coupons and those good in every shop, each marked claimed ("1") or not ("0") for the user.
		s.route("/Coupons/GetShopCoupon.ashx", req -> {
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (JsonObject c : s.table("coupons")) {
				if ("0".equals(ShopServer.str(c, "_coupontype")) || req.p("sid", "").equals(ShopServer.str(c, "_shopid"))) {
					JsonObject out = c.deepCopy();
					out.addProperty("isling", claim(s, req.p("userid"), ShopServer.str(c, "_id")) != null ? "1" : "0");
					rows.add(out);
				}
			}
			return ShopServer.page(rows, req.i("pageindex", 1), req.i("pagecount", 10));
		});

		// "1" claimed, "taked" claimed before, "" unknown user or coupon, or none left.
		s.route("/Coupons/TakeCoupon.ashx", req -> {
			JsonObject c = s.find("coupons", "_id", req.p("couponid"));
			if (s.user(req.p("userid")) == null || c == null) {
				return "";
			}
			if (claim(s, req.p("userid"), req.p("couponid")) != null) {
				return "taked";
			}
			int left = (int) ShopServer.num(c, "_sumcount");
			if (left < 1) {
				return "";
			}
			c.addProperty("_sumcount", String.valueOf(left - 1));
			JsonObject u = new JsonObject();
			u.addProperty("usercouponid", s.nextId());
			u.addProperty("userid", req.p("userid"));
			u.addProperty("couponid", req.p("couponid"));
			u.addProperty("isuse", "0");
			s.table("usercoupons").add(u);
			return "1";
		});

		s.route("/Home/GetActive.ashx", req -> ShopServer.page(s.table("campaigns"), req.i("pageindex", 1), req.i("pagecount", 10)));

		// Shops nearest first (by the request's lng/lat), each with its distance in km and its products.
		s.route("/Shops/NearShopProduct.ashx", req -> {
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (JsonObject shop : s.table("shops")) {
				if (!req.has("shopname") || ShopServer.str(shop, "_flddianname").contains(req.p("shopname").trim())) {
					JsonObject out = shop.deepCopy();
					out.remove("types");
					out.addProperty("_flddistance", distance(shop, req));
					out.add("lipro", products(s, s.where("products", "_flduserdetailid", ShopServer.str(shop, "_flduserdetailid")), req));
					rows.add(out);
				}
			}
			rows.sort(Comparator.comparingDouble(r -> ShopServer.num(r, "_flddistance")));
			return ShopServer.page(rows, req.i("pageindex", 1), req.i("pagecount", 10));
		});

		// A meeting's coupon records of the user, and their sum as the balance.
		s.route("/MeetingNew/ProfitList", req -> ShopServer.page(profits(s, req), req.i("pageindex", 1), req.i("pagesize", 10)));
		s.route("/MeetingNew/MyProfitMoney", req -> {
			JsonObject r = new JsonObject();
			if (s.find("users", "_fldusername", req.p("username")) == null) {
				r.addProperty("status", "400");
				r.addProperty("msg", "请先登录");
				return r;
			}
			double sum = 0;
			for (JsonObject q : profits(s, req)) {
				sum += ShopServer.num(q, "FldMoney");
			}
			r.addProperty("status", "200");
			r.addProperty("msg", money(sum));
			return r;
		});
	}

	private static JsonObject shopOf(ShopServer s, JsonObject product) {
		JsonObject shop = s.find("shops", "_flduserdetailid", ShopServer.str(product, "_flduserdetailid"));
		return shop == null ? new JsonObject() : shop;
	}

	/** Product rows as the lists read them: with the shop's name and owner, and the distance to the shop. */
	private static JsonArray products(ShopServer s, List<JsonObject> rows, ShopServer.Req req) {
		JsonArray out = new JsonArray();
		for (JsonObject p : rows) {
			JsonObject shop = shopOf(s, p);
			JsonObject o = p.deepCopy();
			o.addProperty("_flddianname", ShopServer.str(shop, "_flddianname"));
			o.addProperty("_flduserid", ShopServer.str(shop, "_flduserid"));
			String km = distance(shop, req);
			o.addProperty("_flddistance", km.isEmpty() ? "" : km + "km");
			out.add(o);
		}
		return out;
	}

	/** A product as ProductDetail reads it: the shop's name, phones, delivery and logo (in _fldstorephone) added. */
	private static JsonObject detail(ShopServer s, JsonObject p) {
		JsonObject shop = shopOf(s, p);
		JsonObject d = p.deepCopy();
		d.addProperty("_fldnumlists", ShopServer.str(p, "_fldnumlists"));
		d.addProperty("_flddianname", ShopServer.str(shop, "_flddianname"));
		d.addProperty("_flduserid", ShopServer.str(shop, "_flduserid"));
		d.addProperty("_fldusername", ShopServer.str(shop, "phone"));
		d.addProperty("_contactphone", ShopServer.str(shop, "contactphone"));
		d.addProperty("_peisong", ShopServer.str(shop, "_peisong"));
		d.addProperty("_fldstorephone", ShopServer.str(shop, "_fldphotourl"));
		return d;
	}

	private static boolean nameHas(JsonObject p, String key) {
		return ShopServer.str(p, "_fldname").contains(key.trim());
	}

	private static Comparator<JsonObject> bySales() {
		return Comparator.comparingDouble((JsonObject p) -> ShopServer.num(p, "_fldnumbers")).reversed();
	}

	private static JsonObject claim(ShopServer s, String userid, String couponid) {
		for (JsonObject u : s.where("usercoupons", "userid", userid)) {
			if (couponid != null && couponid.equals(ShopServer.str(u, "couponid"))) {
				return u;
			}
		}
		return null;
	}

	private static List<JsonObject> profits(ShopServer s, ShopServer.Req req) {
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject q : s.where("meetingprofits", "meetingid", req.p("meetingid"))) {
			if (req.p("username", "").equals(ShopServer.str(q, "username"))) {
				rows.add(q);
			}
		}
		return rows;
	}

	/** Kilometres from the request's lng/lat to the shop, one decimal; "" when the request has no position. */
	private static String distance(JsonObject shop, ShopServer.Req req) {
		double lng;
		double lat;
		try {
			lng = Double.parseDouble(req.p("lng"));
			lat = Double.parseDouble(req.p("lat"));
		} catch (RuntimeException e) {
			return "";
		}
		if (lng == 0 && lat == 0 || ShopServer.str(shop, "lng") == null) {
			return "";
		}
		double la1 = Math.toRadians(lat);
		double la2 = Math.toRadians(ShopServer.num(shop, "lat"));
		double dLa = la2 - la1;
		double dLo = Math.toRadians(ShopServer.num(shop, "lng") - lng);
		double h = Math.sin(dLa / 2) * Math.sin(dLa / 2) + Math.cos(la1) * Math.cos(la2) * Math.sin(dLo / 2) * Math.sin(dLo / 2);
		return String.format(Locale.ROOT, "%.1f", 6371 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h)));
	}

	private static String money(double v) {
		return String.format(Locale.ROOT, "%.2f", v);
	}
}
